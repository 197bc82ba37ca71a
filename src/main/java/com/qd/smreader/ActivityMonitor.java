/*
 * One static field holds the activity last resumed and not yet paused.
 */
package com.qd.smreader;

import android.app.Activity;

/** Knows which activity is in the foreground. */
public final class ActivityMonitor {
    private static Activity current;

    private ActivityMonitor() {
    }

    public static void resume(Activity activity) {
        current = activity;
    }

    public static void pause(Activity activity) {
        // A stale pause from another activity leaves the newer one in place.
        if (current == activity) {
            current = null;
        }
    }
}
