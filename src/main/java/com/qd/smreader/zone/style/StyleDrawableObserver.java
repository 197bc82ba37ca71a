package com.qd.smreader.zone.style;

/** Watches the images of style views. */
public interface StyleDrawableObserver {
}
