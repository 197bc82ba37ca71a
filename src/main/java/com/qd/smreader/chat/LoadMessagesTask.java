/*
 * Runs the message request for RoomLoadCallback off the UI thread. roomId, roomType and latestTime
 * are read from the activity when doInBackground runs, not when the task is built, so values set
 * in between are the ones sent.
 */
package com.qd.smreader.chat;

import android.os.AsyncTask;

import com.qd.smreader.chat.socket.ChatSocket;

/**
 * Sends the timed message request in the background. Only a false result is reported, through
 * refreshRoom.
 */
final class LoadMessagesTask extends AsyncTask {
    final RoomLoadCallback callback;

    LoadMessagesTask(RoomLoadCallback listener) {
        this.callback = listener;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return Boolean.valueOf(ChatSocket.getInstance().sendTimedRequest(this.callback.chatActivity.roomId,
                this.callback.chatActivity.roomType, this.callback.chatActivity.latestTime));
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (!((Boolean) result).booleanValue()) {
            this.callback.chatActivity.refreshRoom(this.callback.chatActivity.roomId);
        }
    }
}
