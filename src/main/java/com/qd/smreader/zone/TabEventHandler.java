package com.qd.smreader.zone;

import com.qd.smreader.zone.style.view.StyleClickListener;

/** A clicked item whose href is no page runs as an nd-action. */
final class TabEventHandler implements StyleClickListener {
    private final BookStoreActivity activity;

    TabEventHandler(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStyleClick(String href) {
        BookStoreActivity.runNdAction(activity, href);
    }
}
