package com.qd.smreader.common.guide;

/** The one-time hints the app shows. */
public enum GuideType {
    book_room
}
