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

    /** Gives the views of a named style the theme's colours: ListenStyle is the reader's listen panel. */
    public void apply(Class<?> style, android.app.Activity activity) {
        if (style == com.qd.smreader.util.style.ListenStyle.class) {
            com.qd.smreader.util.style.ViewStyler.getInstance()
                    .apply(activity.findViewById(com.qd.smreaderlt.R.id.LinearLayoutListener));
        }
    }
}
