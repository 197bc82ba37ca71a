package com.qd.smreader.zone.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.qd.smreader.ApplicationInit;

/** The books subscribed to new-chapter push, by resource id, as the content server last confirmed. */
public final class ChapterPushStore {
    private ChapterPushStore() {
    }

    private static SharedPreferences prefs() {
        return ApplicationInit.appContext.getSharedPreferences("chapter_push", Context.MODE_PRIVATE);
    }

    public static boolean isSubscribed(String resourceId) {
        return resourceId != null && prefs().getBoolean(resourceId, false);
    }

    public static void setSubscribed(String resourceId, boolean subscribed) {
        if (resourceId != null) {
            prefs().edit().putBoolean(resourceId, subscribed).apply();
        }
    }
}
