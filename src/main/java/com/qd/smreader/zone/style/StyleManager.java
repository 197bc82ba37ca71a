package com.qd.smreader.zone.style;

import java.util.HashMap;

/** Shared values of the style pages (per-page view data), dropped when the pages reset. */
public final class StyleManager {
    private static final StyleManager INSTANCE = new StyleManager();
    private final HashMap<String, Object> values = new HashMap<String, Object>();

    public static StyleManager getInstance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        values.clear();
    }
}
