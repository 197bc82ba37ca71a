package com.qd.smreader.chat;

import android.view.View;

final class ChatRoomRetryClickListener implements View.OnClickListener {
    final ChatRoomActivity activity;

    ChatRoomRetryClickListener(ChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Resends the stored first message's text, type and extra. Nothing happens if none is
        // stored.
        if (activity.firstMessage != null) {
            ChatRoomActivity.sendMessage(activity, activity.firstMessage.getText(),
                    activity.firstMessage.getType(), activity.firstMessage.getExtra());
        }
    }
}
