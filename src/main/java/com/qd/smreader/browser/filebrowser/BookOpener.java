package com.qd.smreader.browser.filebrowser;

import android.app.Activity;

import com.qd.smreader.bookshelf.BookshelfPanel;
import com.qd.smreader.favorite.FavoriteDatabase;
import com.qd.smreader.favorite.model.FavoriteBook;

import java.io.File;

/** Opens a book of the reading history, or a book file, in its viewer as the shelf does. */
public final class BookOpener {
    private final Activity activity;

    private BookOpener(Activity activity) {
        this.activity = activity;
    }

    public static BookOpener getInstance(Activity activity) {
        return new BookOpener(activity);
    }

    public void openFavorite(FavoriteBook book) {
        BookshelfPanel panel = new BookshelfPanel(activity);
        // Only the panel's opening is used: it shows no shelf, so it does not follow the history.
        FavoriteDatabase.unregisterObserver(panel);
        BookshelfPanel.openBook(panel, book);
    }

    /** A file opens as a history book at its start. */
    public void openFile(File file) {
        FavoriteBook book = new FavoriteBook();
        book.setAbsolutePath(file.getAbsolutePath());
        openFavorite(book);
    }
}
