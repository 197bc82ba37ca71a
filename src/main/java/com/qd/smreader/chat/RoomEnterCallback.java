/*
 * Enters a chat room. onPrepare shows the waiting view and sends the enter request on EnterTask.
 * onComplete updates the input panel and then requests a room load. Cancel does nothing.
 */
package com.qd.smreader.chat;

final class RoomEnterCallback implements ChatActionListener {
    final ChatRoomActivity chatActivity;

    RoomEnterCallback(ChatRoomActivity activity) {
        this.chatActivity = activity;
    }

    @Override
    public final void onPrepare(Object param) {
        this.chatActivity.showWaiting(false, 1);
        new EnterTask(this).execute(new Void[0]);
    }

    @Override
    public final void onComplete(Object param) {
        this.chatActivity.updateInputPanel(false, true);
        this.chatActivity.requestRoomLoad();
    }

    @Override
    public final void onCancel(Object param) {
    }
}
