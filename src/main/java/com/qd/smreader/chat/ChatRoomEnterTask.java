/*
 * Background task that asks the chat socket to open a chat with the user shown in
 * ChatUserDetailActivity. If the request fails, it reports a load failure on the UI thread.
 */
package com.qd.smreader.chat;

import android.os.AsyncTask;

import com.qd.smreader.chat.socket.ChatSocket;

/**
 * 聊天室加载任务
 */
final class ChatRoomEnterTask extends AsyncTask<Object, Object, Object> {
    final ChatUserCallback owner;

    ChatRoomEnterTask(ChatUserCallback owner) {
        this.owner = owner;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // 请求进入聊天室
        owner.activity.enterPending = true;
        // The pending flag is raised before the request goes out, so ChatUserCallback.onComplete
        // will act on the reply.
        return ChatSocket.getInstance().sendUserRequest(null, owner.activity.userId);
    }

    @Override
    protected void onPostExecute(Object result) {
        if (!(Boolean) result) {
            owner.activity.showLoadFailed();
        }
    }
}
