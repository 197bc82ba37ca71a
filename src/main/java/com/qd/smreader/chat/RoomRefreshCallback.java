/*
 * Unlike RoomLoadCallback, it shows the waiting view instead of the loading view before starting
 * RefreshTask. It never calls markListDirty on either outcome, and completion only updates the
 * list state.
 */
package com.qd.smreader.chat;

/**
 * Refreshes a room through sendTimedRequest with requestType. Cancel ends any header refresh and shows
 * the empty state.
 */
final class RoomRefreshCallback implements ChatActionListener {
    final ChatRoomActivity chatActivity;

    RoomRefreshCallback(ChatRoomActivity activity) {
        this.chatActivity = activity;
    }

    @Override
    public final void onPrepare(Object param) {
        this.chatActivity.showWaiting(true, 1);
        new RefreshTask(this).execute(new Void[0]);
    }

    @Override
    public final void onComplete(Object param) {
        this.chatActivity.updateListState();
    }

    @Override
    public final void onCancel(Object param) {
        if (this.chatActivity.refreshGroup != null && this.chatActivity.refreshGroup.isHeaderViewRefresh()) {
            this.chatActivity.refreshGroup.doHeaderViewRefreshComplete();
        }
        this.chatActivity.showEmptyState();
    }
}
