package com.qd.smreader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the analytics service: events are recorded locally, in memory, and sent nowhere. */
public final class Analytics {
    private static final List<String> events = new ArrayList<>();

    private Analytics() {
    }

    public static void onEvent(Context context, int eventId, String label) {
        synchronized (events) {
            events.add(eventId + " " + label);
        }
    }

    /** The events recorded so far, oldest first, each as "id label". */
    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
