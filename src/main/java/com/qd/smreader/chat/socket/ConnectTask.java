/*
 * Runs ChatSocket.connect on an AsyncTask background thread so the blocking socket work stays off
 * the main thread.
 */
package com.qd.smreader.chat.socket;

import android.os.AsyncTask;

final class ConnectTask extends AsyncTask<Void, Void, Boolean> {
    final ChatSocket owner;

    ConnectTask(ChatSocket instance) {
        owner = instance;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        return Boolean.valueOf(owner.connect());
    }
}
