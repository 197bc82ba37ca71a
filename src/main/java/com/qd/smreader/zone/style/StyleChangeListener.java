package com.qd.smreader.zone.style;

/** Told when the style templates change. */
public interface StyleChangeListener {
    void onStyleChanged();
}
