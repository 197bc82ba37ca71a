package com.qd.smreader.bookshelf;

import com.qd.smreader.favorite.model.FavoriteBook;

/** The panel's host: told when a history book with a net URL was opened. */
public interface BookshelfListener {
    void onBookOpened(FavoriteBook book);
}
