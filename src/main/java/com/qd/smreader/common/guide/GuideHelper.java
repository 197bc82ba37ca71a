/*
 * Shows a guide toast the first time each hint type is asked for, remembering it in a private
 * preferences file keyed by the enum constant's name; the text is one string resource for every
 * type.
 */
package com.qd.smreader.common.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.qd.smreaderlt.R;

/** Shows each guide hint once, remembered in the preferences. */
public final class GuideHelper {
    private GuideHelper() {
    }

    public static void showGuide(Activity activity, GuideType type) {
        SharedPreferences preferences = activity.getSharedPreferences("guide", Context.MODE_PRIVATE);
        if (!preferences.getBoolean(type.name(), false)) {
            // The flag is set before the toast shows, so a repeat call finds it true and shows
            // nothing.
            preferences.edit().putBoolean(type.name(), true).apply();
            Toast.makeText(activity, R.string.guide_book_room, Toast.LENGTH_LONG).show();
        }
    }
}
