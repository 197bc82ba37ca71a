package com.qd.smreader.util.style;

/** Names the read-aloud (listen) panel's style, which the reader hands to StyleManager. */
public final class ListenStyle {
    private ListenStyle() {
    }
}
