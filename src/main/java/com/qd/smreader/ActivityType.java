package com.qd.smreader;

/** What kind of screen an activity is. */
public enum ActivityType {
    normal, chat
}
