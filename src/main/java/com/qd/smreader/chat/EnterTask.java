package com.qd.smreader.chat;

import android.os.AsyncTask;

import com.qd.smreader.chat.socket.ChatSocket;

/**
 * Sends the enter-room request in the background. A false result calls notifyUserLeft; a true
 * result does nothing here.
 */
final class EnterTask extends AsyncTask {
    final RoomEnterCallback callback;

    EnterTask(RoomEnterCallback listener) {
        this.callback = listener;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return Boolean.valueOf(ChatSocket.getInstance().sendEnterRoom(this.callback.chatActivity.roomId));
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (!((Boolean) result).booleanValue()) {
            this.callback.chatActivity.notifyUserLeft(this.callback.chatActivity.roomId);
        }
    }
}
