package com.qd.smreader.bookread.text.textpanel;

/** What the reading-settings panel tells the reader, and the progress it reads from it. */
public interface TextPanelCallback {
    void onSettingChanged(SettingChange change);

    void onReset();

    boolean onProgressChanged(float per);

    /** The read position as a percentage with two decimals. */
    float getProgress();

    /** The end of the current chapter as a 0-1 fraction of the book, -1 for none. */
    float getCurrentChapterProgress();

    float getNextChapterProgress();
}
