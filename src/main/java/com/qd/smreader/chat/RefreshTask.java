package com.qd.smreader.chat;

import android.os.AsyncTask;

import com.qd.smreader.chat.socket.ChatSocket;

/**
 * Calls sendRequest in the background. A false result reports the room id to onRequestFailed; a
 * true result does nothing here.
 */
final class RefreshTask extends AsyncTask {
    final RoomRefreshCallback callback;

    RefreshTask(RoomRefreshCallback listener) {
        this.callback = listener;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return Boolean.valueOf(ChatSocket.getInstance().sendRequest(this.callback.chatActivity.roomId,
                this.callback.chatActivity.requestType));
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (!((Boolean) result).booleanValue()) {
            this.callback.chatActivity.onRequestFailed(this.callback.chatActivity.roomId);
        }
    }
}
