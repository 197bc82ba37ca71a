package com.qd.smreader.zone.account;

/** Told when sign-in is done. */
public interface LoginCallback {
    void logined();
}
