package com.qd.smreader.chat;

import android.view.View;

final class ChatRoomOtherUserClickListener implements View.OnClickListener {
    final ChatRoomActivity activity;

    ChatRoomOtherUserClickListener(ChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Opens the detail of the room's first other user. Nothing happens if none is stored.
        if (activity.otherUser != null) {
            ChatRoomActivity.openUserDetail(activity, activity.otherUser.getUserId(),
                    activity.otherUser.getUserName(), activity.otherUser.getUserPictureUrl());
        }
    }
}
