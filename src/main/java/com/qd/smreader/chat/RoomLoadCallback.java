/*
 * Loads a room's messages. onPrepare shows the loading view and starts LoadMessagesTask. Both
 * outcomes call markListDirty first; completion then updates the list state, while cancel ends any
 * pull-down refresh and shows the empty state.
 */
package com.qd.smreader.chat;

final class RoomLoadCallback implements ChatActionListener {
    final ChatRoomActivity chatActivity;

    RoomLoadCallback(ChatRoomActivity activity) {
        this.chatActivity = activity;
    }

    @Override
    public final void onPrepare(Object param) {
        if (chatActivity.refreshGroup != null) {
            chatActivity.refreshGroup.showLoadingView();
        }
        new LoadMessagesTask(this).execute(new Void[0]);
    }

    @Override
    public final void onComplete(Object param) {
        ChatRoomActivity.markListDirty(chatActivity);
        chatActivity.updateListState();
    }

    @Override
    public final void onCancel(Object param) {
        ChatRoomActivity.markListDirty(chatActivity);
        if (chatActivity.refreshGroup != null && chatActivity.refreshGroup.isHeaderViewRefresh()) {
            chatActivity.refreshGroup.doHeaderViewRefreshComplete();
        }
        chatActivity.showEmptyState();
    }
}
