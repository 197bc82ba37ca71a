package com.qd.smreader.zone.novelzone;

/** The online novel being read from the store, if any; reset before a local book opens. */
public final class NovelZoneState {
    public static volatile String bookId;

    private NovelZoneState() {
    }

    public static void reset() {
        bookId = null;
    }
}
