package com.qd.smreader.zone.style.view;

/** A row's sub tab changed. */
public interface StyleItemStateListener {
    void onItemStateChanged(int position, int subTabIndex);
}
