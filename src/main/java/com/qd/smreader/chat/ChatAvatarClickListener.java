package com.qd.smreader.chat;

import android.view.View;

import com.qd.smreader.chat.model.ChatMessage2;

/** An avatar in the room (its tag is the message) opens its user's detail. */
final class ChatAvatarClickListener implements View.OnClickListener {
    final ChatRoomActivity activity;

    ChatAvatarClickListener(ChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof ChatMessage2) {
            ChatMessage2 message = (ChatMessage2) v.getTag();
            ChatRoomActivity.openUserDetail(activity, message.getUserId(), message.getUserName(), message.getAvatarUrl());
        }
    }
}
