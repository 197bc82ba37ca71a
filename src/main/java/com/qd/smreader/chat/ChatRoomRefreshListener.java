/*
 * Starts a reload of the room list when the pull-down header triggers a refresh. Scroll changes of
 * the header are ignored.
 */
package com.qd.smreader.chat;

import com.qd.smreader.common.view.HeaderRefreshListener;

/**
 * 聊天室刷新监听
 */
final class ChatRoomRefreshListener implements HeaderRefreshListener {
    /** Activity */
    final ChatRoomListActivity activity;

    ChatRoomRefreshListener(ChatRoomListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.requestLoad();
    }

    @Override
    public void onScrollChanged(int scroll) {

    }

}
