package com.qd.smreader.zone;

import android.view.View;

import com.qd.smreader.zone.style.view.StyleLayout;

/** The title bar's back button: back to the page before in the tab, else back to the bookshelf. */
final class HistoryStack implements View.OnClickListener {
    private final BookStoreActivity activity;

    HistoryStack(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        StyleLayout page = activity.tabController == null ? null : activity.tabController.getCurrentPage();
        if ((page == null || !page.back()) && !activity.isInShuChengActivityGroup()) {
            activity.finish();
        }
    }
}
