package com.qd.smreader.bookshelf;

import com.qd.smreader.favorite.FavoriteDatabase;
import com.qd.smreaderlib.util.file.PathUtils;

/** Shelf book helpers: where a net book's cover is kept, and marking a book read now when it is opened. */
final class ShelfBookUtils {
    private ShelfBookUtils() {
    }

    static String getCoverPath(String bookId) {
        return PathUtils.getStoragePath("/covers/" + bookId + ".png");
    }

    static void markOpened(String absPath, String bookId) {
        markLocalOpened(absPath);
    }

    /** The book's history row gets the current time as its read time. */
    static void markLocalOpened(String absPath) {
        FavoriteDatabase db = new FavoriteDatabase();
        if (db.open()) {
            db.touchEntry(absPath, System.currentTimeMillis());
            db.close();
        }
    }
}
