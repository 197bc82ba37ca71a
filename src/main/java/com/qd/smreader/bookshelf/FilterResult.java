package com.qd.smreader.bookshelf;

/** Whether a file or folder is shown on the shelf (and walked into, for a folder). */
public enum FilterResult {
    NeedDisplay,
    NoDisplay
}
