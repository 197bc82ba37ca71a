/*
 * Pull-to-refresh header hook for the chat room: a refresh calls the activity's resetLatestTime
 * and clearInitialLoad helpers, then requestRoomLoad, while scroll changes are ignored.
 */
package com.qd.smreader.chat;

import com.qd.smreader.common.view.HeaderRefreshListener;

final class ChatMessageRefreshListener implements HeaderRefreshListener {
    final ChatRoomActivity activity;

    ChatMessageRefreshListener(ChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        ChatRoomActivity.resetLatestTime(activity);
        ChatRoomActivity.clearInitialLoad(activity);
        activity.requestRoomLoad();
    }

    @Override
    public final void onScrollChanged(int top) {
    }
}
