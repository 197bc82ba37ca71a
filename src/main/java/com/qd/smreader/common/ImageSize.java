package com.qd.smreader.common;

/** A width and a height in pixels. */
public class ImageSize {
    public int width;
    public int height;
    /** Whether the screen is wider than high (getInstance only). */
    public boolean landscape;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The screen's size now, and whether it is in landscape. */
    public static ImageSize getInstance() {
        android.content.res.Resources res = com.qd.smreader.ApplicationInit.appContext.getResources();
        ImageSize screen = new ImageSize(res.getDisplayMetrics().widthPixels, res.getDisplayMetrics().heightPixels);
        screen.landscape = res.getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        return screen;
    }
}
