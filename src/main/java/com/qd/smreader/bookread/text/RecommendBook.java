package com.qd.smreader.bookread.text;

/** A store book the content server recommends at the end of a book ("guess you like"). */
public final class RecommendBook {
    public String resId;
    public String name;
    public String author;
    /** The cover image's href on the content server. */
    public String img;
    /** An action url to open instead of the book's own text; empty for the book itself. */
    public String link;
}
