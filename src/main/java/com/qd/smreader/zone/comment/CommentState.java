package com.qd.smreader.zone.comment;

/** Whether a comment is being written: the comment screen sets it, the reader asks before it leaves. */
public final class CommentState {

    private static volatile boolean editing;

    private CommentState() {
    }

    public static boolean isEditing() {
        return editing;
    }

    public static void setEditing(boolean value) {
        editing = value;
    }
}
