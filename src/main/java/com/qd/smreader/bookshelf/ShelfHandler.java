package com.qd.smreader.bookshelf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Message 1: the reading history changed; the panel reloads it on the main thread. */
final class ShelfHandler extends Handler {
    private final BookshelfPanel panel;

    ShelfHandler(BookshelfPanel panel) {
        super(Looper.getMainLooper());
        this.panel = panel;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            panel.loadBookshelf(true, false);
        }
    }
}
