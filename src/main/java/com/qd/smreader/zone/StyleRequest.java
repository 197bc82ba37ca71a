package com.qd.smreader.zone;

/** Told when a store tab is selected. */
interface StyleRequest {
    void onTabSelected(int index);
}
