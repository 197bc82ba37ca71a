/*
 * Holds one left-behind page as plain public fields, which the history stack and the saved state
 * fill and read.
 */
package com.qd.smreader.zone.style.view;

import android.os.Bundle;
import android.util.SparseArray;

/** A page left behind: its url, list position and per-page values. */
public class HistoryState {
    public int historyIndex;
    public String url;
    public int position;
    public int offset;
    public Bundle pageBundle;
    public SparseArray<Object> itemStates;

    /**
     * Sets only the four scalar fields. pageBundle and itemStates stay null until the caller fills
     * them.
     */
    public static HistoryState create(int historyIndex, String url, int position, int offset) {
        HistoryState state = new HistoryState();
        state.historyIndex = historyIndex;
        state.url = url;
        state.position = position;
        state.offset = offset;
        return state;
    }
}
