package com.qd.smreader.bookshelf;

import com.qd.smreader.zone.ndaction.OnlineBookOpener;
import com.qd.smreader.zone.style.view.StyleClickListener;

/** A tap on a broadcast item or a recommendation runs its href in the store. */
final class ShelfStyleClickListener implements StyleClickListener {
    private final BookshelfPanel panel;

    ShelfStyleClickListener(BookshelfPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onStyleClick(String href) {
        OnlineBookOpener.getInstance(panel.activity).open(href);
    }
}
