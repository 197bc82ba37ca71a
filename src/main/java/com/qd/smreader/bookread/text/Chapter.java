package com.qd.smreader.bookread.text;

/**
 * A chapter of the book being read: the book file itself, or one text/HTML entry of its archive
 * (entryName, and entryId, the entry's index in the archive). Its end offset is known once read.
 */
public final class Chapter {
    private final String name;
    private final String entryName;
    private final int entryId;
    private long endOffset;

    public Chapter(String name, String entryName, int entryId) {
        this.name = name;
        this.entryName = entryName;
        this.entryId = entryId;
    }

    public String getName() {
        return name;
    }

    public String getEntryName() {
        return entryName;
    }

    public int getEntryId() {
        return entryId;
    }

    /** The length of the chapter's text: it ends there. */
    public long getEndOffset() {
        return endOffset;
    }

    void setEndOffset(long offset) {
        endOffset = offset;
    }
}
