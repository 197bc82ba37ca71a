package com.qd.smreader.zone.style.view;

import com.qd.smreader.zone.style.StyleChangeListener;

/** A change of the style templates redraws the layout's rows. */
final class StyleChangeHandler implements StyleChangeListener {
    private final StyleLayout layout;

    StyleChangeHandler(StyleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onStyleChanged() {
        layout.notifyAdapterChanged();
    }
}
