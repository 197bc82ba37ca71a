package com.qd.smreader.zone.style.view;

/** The "more" link of a row was clicked. */
public interface StyleLayoutMoreListener {
    void onMore(String href);
}
