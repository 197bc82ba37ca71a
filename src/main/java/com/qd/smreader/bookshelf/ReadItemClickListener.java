package com.qd.smreader.bookshelf;

import android.view.View;

import com.qd.smreader.favorite.model.FavoriteBook;

/** A slot: a history book opens in its viewer, a recommendation runs its href. */
final class ReadItemClickListener implements View.OnClickListener {
    private final BookshelfPanel panel;
    private final String href;
    private final FavoriteBook book;

    ReadItemClickListener(BookshelfPanel panel, String href, FavoriteBook book) {
        this.panel = panel;
        this.href = href;
        this.book = book;
    }

    @Override
    public void onClick(View v) {
        if (book != null) {
            BookshelfPanel.openBook(panel, book);
        } else {
            panel.styleClickListener.onStyleClick(href);
        }
    }
}
