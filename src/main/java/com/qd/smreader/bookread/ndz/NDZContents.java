package com.qd.smreader.bookread.ndz;

/**
 * Stand-in: the contents of the NDZ/QDZ book open in the reader. The NDZ viewer is a stand-in
 * (NdzReader) that loads no contents, so there is nothing to free when another book opens.
 */
public final class NDZContents {
    private NDZContents() {
    }

    /** Frees the contents of the open NDZ/QDZ book before another book opens. */
    public static void release() {
    }
}
