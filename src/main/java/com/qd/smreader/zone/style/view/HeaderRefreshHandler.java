package com.qd.smreader.zone.style.view;

import com.qd.smreader.common.view.HeaderRefreshListener;

/** Pull-to-refresh reloads the page from the server, keeping the list position. */
final class HeaderRefreshHandler implements HeaderRefreshListener {
    private final StyleLayout layout;

    HeaderRefreshHandler(StyleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onRefresh() {
        layout.refresh(true, false);
    }

    @Override
    public void onScrollChanged(int dy) {
    }
}
