package com.qd.smreader.common;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.widget.SeekBar;

import com.qd.smreader.ApplicationInit;
import com.qd.smreader.setting.SettingManager;

/**
 * The reader's theme resources, looked up by name among the app's own resources (the one built-in
 * theme); a name the app does not hold gives the caller's fallback. Colours follow the day/night mode.
 */
public final class ThemeResources {
    private ThemeResources() {
    }

    /** Colours the seek bar's progress for the theme mode. */
    public static void applySeekBarStyle(SeekBar seekBar) {
        if (seekBar != null) {
            seekBar.setProgressTintList(ColorStateList.valueOf(
                    SettingManager.getInstance().isDayMode() ? 0xFF3F7FBF : 0xFF5F6F7F));
        }
    }

    /** The id of the resource name of type type ("drawable", "color"...), or fallback. */
    public static int getResourceId(String type, String name, int fallback) {
        int id = ApplicationInit.appContext.getResources().getIdentifier(name, type,
                ApplicationInit.appContext.getPackageName());
        return id != 0 ? id : fallback;
    }

    /** The colour resource name, or the theme's text colour when there is none. */
    @SuppressWarnings("deprecation")
    public static int getColor(String name) {
        Resources resources = ApplicationInit.appContext.getResources();
        int id = getResourceId("color", name, 0);
        if (id != 0) {
            return resources.getColor(id);
        }
        return SettingManager.getInstance().isDayMode() ? 0xFF222222 : 0xFF8A8A8A;
    }
}
