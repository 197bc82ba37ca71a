package com.qd.smreader.bookread.text.textpanel;

/** The reading setting that changed. */
public enum SettingChange {
    textSizeChange,
    fontTypeChange,
    schemeChange
}
