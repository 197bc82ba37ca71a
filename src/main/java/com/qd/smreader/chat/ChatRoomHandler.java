/*
 * Handler for the chat room that acts only on message what 1000, by finishing the activity; every
 * other code is ignored.
 */
package com.qd.smreader.chat;

import android.os.Handler;
import android.os.Message;

final class ChatRoomHandler extends Handler {
    final ChatRoomActivity activity;

    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread.
     */
    ChatRoomHandler(ChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                activity.finish();
                break;
            default:
                break;
        }
    }
}
