/*
 * Handles entering a one-to-one chat from the user detail screen. onPrepare shows the waiting view
 * and starts ChatRoomEnterTask. onComplete, given a room id string while a request is pending,
 * closes the detail screens and opens ChatRoomActivity.
 */
package com.qd.smreader.chat;

import android.content.Intent;

/**
 * 好友聊天进入回调
 */
final class ChatUserCallback implements ChatActionListener {
    /** activity */
    final ChatUserDetailActivity activity;

    ChatUserCallback(ChatUserDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepare(Object data) {
        activity.showWaiting(true, 1);
        // 开启发送任务
        new ChatRoomEnterTask(this).execute();
    }

    @Override
    public void onComplete(Object data) {
        // The room opens only for a String reply while enterPending is true. After a timeout has
        // cleared the flag, a late reply is ignored.
        if (activity.enterPending && data != null && data instanceof String) {
            String roomId = (String) data;
            ChatUserDetailActivity.closeMoreDetailActivity(activity);
            Intent it = new Intent(activity, ChatRoomActivity.class);
            it.putExtra("room_id", roomId);
            // Type 1 is passed, which the list adapter treats as a non-group room.
            it.putExtra("room_type", 1);
            it.putExtra("room_name", activity.userName);
            activity.startActivity(it);
            activity.finish();

            activity.enterPending = false;
        }
    }

    @Override
    public void onCancel(Object data) {
        activity.enterPending = false;
    }

}
