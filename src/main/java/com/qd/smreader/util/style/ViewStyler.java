package com.qd.smreader.util.style;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qd.smreader.setting.SettingManager;

/** Gives the texts of a view tree the colour of the theme mode: dark by day, grey by night. */
public final class ViewStyler {
    private static final int DAY_TEXT = 0xFF222222;
    private static final int NIGHT_TEXT = 0xFF8A8A8A;
    private static final ViewStyler instance = new ViewStyler();

    private ViewStyler() {
    }

    public static ViewStyler getInstance() {
        return instance;
    }

    /** Styles view and its children; a null view is left alone. */
    public void apply(View view) {
        if (view != null) {
            apply(view, SettingManager.getInstance().isDayMode() ? DAY_TEXT : NIGHT_TEXT);
        }
    }

    private static void apply(View view, int textColor) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(textColor);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), textColor);
            }
        }
    }
}
