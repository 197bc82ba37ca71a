package com.qd.smreader.zone.style.view;

import com.qd.smreader.common.ImageSize;
import com.qd.smreader.util.CacheStore;

/** Avatar sizes: SMALL in lists and messages, DEFAULT in member grids. */
public enum AvatarStyle {
    SMALL(40), DEFAULT(56);

    private final int dip;

    AvatarStyle(int dip) {
        this.dip = dip;
    }

    public static ImageSize getImageSize(AvatarStyle style) {
        int px = CacheStore.dipToPx(style.dip);
        return new ImageSize(px, px);
    }
}
