package com.qd.smreader.chat;

import android.os.AsyncTask;

import com.qd.smreader.chat.socket.ChatSocket;

/**
 * Calls sendTimedRequest in the background. A false result reports the room id to
 * notifyRoomRefresh; a true result does nothing here.
 */
final class RefreshTask extends AsyncTask {
    final RoomRefreshCallback callback;

    RefreshTask(RoomRefreshCallback listener) {
        this.callback = listener;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Asks for the messages before pivotTime, the oldest one shown.
        return Boolean.valueOf(ChatSocket.getInstance().sendTimedRequest(this.callback.chatActivity.roomId,
                this.callback.chatActivity.requestType, this.callback.chatActivity.pivotTime));
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (!((Boolean) result).booleanValue()) {
            this.callback.chatActivity.notifyRoomRefresh(this.callback.chatActivity.roomId);
        }
    }
}
