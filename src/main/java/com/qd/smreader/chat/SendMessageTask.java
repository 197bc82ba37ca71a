package com.qd.smreader.chat;

import android.os.AsyncTask;

import com.qd.smreader.chat.model.ChatMessage2;
import com.qd.smreader.chat.socket.ChatSocket;

/**
 * Sends one message's content and send tag for the activity's room and type in the background. A
 * false result passes the tag to onSendStatus so that message can be marked failed.
 */
final class SendMessageTask extends AsyncTask {
    final MessageStatusCallback callback;
    private final ChatMessage2  message;

    SendMessageTask(MessageStatusCallback listener, ChatMessage2 message) {
        this.callback = listener;
        this.message = message;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return Boolean.valueOf(ChatSocket.getInstance().sendCommand(this.callback.chatActivity.roomId,
                this.callback.chatActivity.roomType, this.message.getContent(), this.message.getSendTag()));
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (!((Boolean) result).booleanValue()) {
            this.callback.chatActivity.onSendStatus(this.callback.chatActivity.roomId, this.message.getSendTag());
        }
    }
}
