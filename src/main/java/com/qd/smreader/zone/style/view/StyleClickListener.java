package com.qd.smreader.zone.style.view;

/** A click on a style item: its href. */
public interface StyleClickListener {
    void onStyleClick(String href);
}
