/*
 * Gives an activity's store tabs their text colour list, read from that activity's resources, and
 * the drawable resource id for their background.
 */
package com.qd.smreader.view;

import android.app.Activity;
import android.content.res.ColorStateList;

import com.qd.smreaderlt.R;

/** The store's tab colours. */
public class StyleHelper {
    private final Activity activity;

    public StyleHelper(Activity activity) {
        this.activity = activity;
    }

    public ColorStateList getTabTextColor() {
        return activity.getResources().getColorStateList(R.color.store_tab_text);
    }

    public int getTabBackground() {
        return R.drawable.store_tab_bg;
    }
}
