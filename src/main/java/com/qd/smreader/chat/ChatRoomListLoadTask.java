/*
 * Background task that sends a heartbeat over the chat socket and tells the activity on the UI
 * thread when sending failed. A successful send reports nothing from here.
 */
package com.qd.smreader.chat;

import android.os.AsyncTask;

import com.qd.smreader.chat.socket.ChatSocket;

/**
 * 聊天室列表数据加载任务
 */
final class ChatRoomListLoadTask extends AsyncTask<Object, Object, Object> {
    /** activity */
    final ChatRoomListActivity activity;

    ChatRoomListLoadTask(ChatRoomListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return ChatSocket.getInstance().sendHeartbeat();
    }

    @Override
    protected void onPostExecute(Object result) {
        // The result is unboxed as Boolean. Only false triggers onRefreshFailed.
        if (!(Boolean) result) {
            this.activity.onRefreshFailed();
        }
    }
}
