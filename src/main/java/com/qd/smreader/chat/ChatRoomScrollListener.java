/*
 * Passes each scroll state change to the activity's adapter. When the list comes to rest, it asks
 * the activity's image cache to pull images for each visible row whose tag is a ViewHolder. This
 * lets rows that were bound during a fling, which requested nothing at that time, get their
 * images.
 */
package com.qd.smreader.chat;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.qd.smreader.zone.personal.adapter.ViewHolder;

/**
 * 聊天室滑动监听
 */
final class ChatRoomScrollListener implements OnScrollListener {
    /** activity */
    final ChatRoomListActivity activity;

    ChatRoomScrollListener(ChatRoomListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if (activity.adapter != null) {
            activity.adapter.setScrollState(scrollState);
        }

        // Only the idle state triggers loading. Touch scrolling and flinging just record the
        // state.
        if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
            return;
        }
        if (view.getChildCount() <= 0) {
            return;
        }

        if (activity.imageCache == null) {
            return;
        }
        int start = view.getFirstVisiblePosition();
        int end = view.getLastVisiblePosition();
        for (int i = start; i <= end; i++) {
            // The child index is the position minus the first visible position. For example, with
            // first visible 10, position 12 maps to child 2.
            View itemView = view.getChildAt(i - start);
            if (itemView == null) {
                continue;
            }
            Object tag = itemView.getTag();
            if (tag == null || !(tag instanceof ViewHolder)) {
                continue;
            }

            activity.imageCache.pullDrawable(null, (ViewHolder) tag, 0, true);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

}
