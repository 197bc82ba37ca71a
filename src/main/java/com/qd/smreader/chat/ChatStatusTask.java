/*
 * Background task, started by ChatMoreDetailCallback.onPrepare, that sends a room request over the
 * shared ChatSocket: sendEnterRoom when joined is true and sendRequest(roomId, 0) otherwise.
 */
package com.qd.smreader.chat;

import android.os.AsyncTask;

import com.qd.smreader.chat.socket.ChatSocket;

final class ChatStatusTask extends AsyncTask<Void, Void, Boolean> {
    final ChatMoreDetailCallback callback;

    ChatStatusTask(ChatMoreDetailCallback callback) {
        this.callback = callback;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        ChatSocket socket = ChatSocket.getInstance();
        if (callback.activity.joined) {
            return (socket.sendEnterRoom(callback.activity.roomId));
        }

        return (socket.sendRequest(callback.activity.roomId, 0));
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // Runs on the UI thread. A false result calls onMemberRemoved. A true result calls
        // onMemberAdded only when not joined, and does nothing when joined.
        if (!result) {
            callback.activity.onMemberRemoved(callback.activity.roomId);
        } else {
            if (!callback.activity.joined) {
                callback.activity.onMemberAdded(callback.activity.roomId);
            }
        }
    }
}
