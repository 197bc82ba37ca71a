/*
 * Passes the message list's scroll state to the room's adapter and redraws the list when scrolling
 * stops.
 */
package com.qd.smreader.chat;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/** The room's message list: avatars are not fetched while it flings, and rebound once it rests. */
final class ChatMessageScrollListener implements OnScrollListener {
    final ChatRoomActivity activity;

    ChatMessageScrollListener(ChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scroll events that arrive before the activity sets messageAdapter are dropped.
        if (activity.messageAdapter != null) {
            activity.messageAdapter.setScrollState(scrollState);
            // The adapter receives every state, but only the return to idle redraws, so rows bound
            // mid-fling are bound again in the idle state.
            if (scrollState == SCROLL_STATE_IDLE) {
                activity.messageAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
