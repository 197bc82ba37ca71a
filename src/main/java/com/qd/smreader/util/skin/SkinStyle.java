package com.qd.smreader.util.skin;

import com.qd.smreaderlt.R;

/** The store's skin: its page background. */
public final class SkinStyle {
    public static final int BACKGROUND = R.color.store_background;

    private SkinStyle() {
    }
}
