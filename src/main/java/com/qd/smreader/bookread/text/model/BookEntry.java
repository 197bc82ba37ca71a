package com.qd.smreader.bookread.text.model;

import com.qd.smreader.favorite.model.FavoriteBook;

import java.io.File;

/** A book to list: a favorite (history row) or, when that is null, a file found on the storage. */
public class BookEntry {
    public final FavoriteBook favorite;
    public final File file;

    public BookEntry(FavoriteBook favorite, File file) {
        this.favorite = favorite;
        this.file = file;
    }
}
