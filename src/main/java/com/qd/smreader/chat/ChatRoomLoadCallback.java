/*
 * Callback for the list screen's load wait. Starting the wait loads the rooms, completion redraws
 * the list, and a timeout stops the loading and pull-to-refresh indicators.
 */
package com.qd.smreader.chat;

/**
 * 聊天室加载回调
 */
final class ChatRoomLoadCallback implements ChatActionListener {

    /** 所属Activity */
    final ChatRoomListActivity activity;

    /**
     * 构造函数
     * @param activity activity
     */
    ChatRoomLoadCallback(ChatRoomListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepare(Object data) {
        ChatRoomListActivity.loadRooms(activity);
    }

    @Override
    public void onComplete(Object data) {
        activity.refreshListView();
    }

    @Override
    public void onCancel(Object data) {
        // 超时，结束刷新
        if (activity.refreshGroup != null) {
            activity.refreshGroup.hideLoadingView();
            if (activity.refreshGroup.isHeaderViewRefresh()) {
                activity.refreshGroup.doHeaderViewRefreshComplete();
            }
        }

        // The error page appears only when there are no rooms to show. A refresh that times out
        // keeps any rooms already listed.
        if (activity.chatRooms == null || activity.chatRooms.size() == 0) {
            activity.showErrorPage();
        }
    }

}
