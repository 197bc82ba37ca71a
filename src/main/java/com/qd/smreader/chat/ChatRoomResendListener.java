package com.qd.smreader.chat;

import android.os.Message;

import com.qd.smreader.chat.model.ChatMessage2;

/** A failed message's resend button: shows it sending again and hands it to its tag's handler. */
final class ChatRoomResendListener implements ResendListener {
    final ChatRoomActivity activity;

    ChatRoomResendListener(ChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResend(ChatMessageViewHolder holder, ChatMessage2 item) {
        ChatRequestHandler handler = activity.getHandlerForTag(item.getSendTag());
        if (handler != null) {
            item.setSendState(1);
            activity.messageAdapter.notifyDataSetChanged();
            Message msg = new Message();
            msg.what = 0;
            msg.obj = item;
            handler.sendMessage(msg);
        }
    }
}
