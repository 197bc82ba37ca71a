/*
 * Ties the chat hint's visibility to the list's scroll state through the layout's chatHintLayout
 * field.
 */
package com.qd.smreader.zone.style.view;

import android.view.View;
import android.widget.AbsListView;

/** The chat hint steps aside while the list scrolls. */
final class ChatScrollListener implements AbsListView.OnScrollListener {
    private final StyleLayout layout;

    ChatScrollListener(StyleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch scrolling and flinging both hide the hint, and it shows again once scrolling
        // stops.
        layout.chatHintLayout.setVisibility(scrollState == SCROLL_STATE_IDLE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
