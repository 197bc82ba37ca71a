package com.qd.smreader.bookshelf;

/** Book names as the shelf shows them. */
public final class BookNames {
    private BookNames() {
    }

    /** The file name without its folder and its ending: "/a/Three Kingdoms.txt" gives "Three Kingdoms". */
    public static String getDisplayName(String fileName) {
        if (fileName == null) {
            return "";
        }
        String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
