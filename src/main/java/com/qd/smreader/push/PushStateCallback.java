package com.qd.smreader.push;

/** Told whether new-chapter push is on for a book. */
public interface PushStateCallback {
    void onPushChecked(boolean enabled);
}
