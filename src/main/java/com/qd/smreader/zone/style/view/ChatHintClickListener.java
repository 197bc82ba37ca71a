/*
 * Handles a tap on a page's chat hint by hiding the hint, clearing the stored unread count for the
 * chat id, and then starting the chat room screen by class name with the room's details.
 */
package com.qd.smreader.zone.style.view;

import android.content.Intent;
import android.view.View;

import com.qd.smreader.chat.model.ChatMessage;
import com.qd.smreader.chat.socket.ChatSocket;
import com.qd.smreaderlib.util.ErrorLogger;

/** The chat hint marks the book's room read and opens the room. */
final class ChatHintClickListener implements View.OnClickListener {
    private final StyleLayout layout;
    private final View hintView;
    private final String chatId;

    ChatHintClickListener(StyleLayout layout, View hintView, String chatId) {
        this.layout = layout;
        this.hintView = hintView;
        this.chatId = chatId;
    }

    @Override
    public void onClick(View v) {
        // The hint view may be null, and the rest still runs.
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
        ChatMessage message = ChatSocket.loadMessage(chatId);
        // With no stored message for this chat id there is no room to open, so the tap only hides
        // the hint.
        if (message == null) {
            return;
        }
        message.setUnreadMessageCount(0);
        // Saved before the room opens, so the cleared count persists even if the start fails.
        ChatSocket.saveMessage(message);
        // FLAG_ACTIVITY_NEW_TASK lets the start work from the layout's context even when that
        // context is not an activity.
        Intent intent = new Intent().setClassName(layout.getContext(), "com.qd.smreader.chat.ChatRoomActivity")
                .putExtra("room_id", message.getRoomId()).putExtra("room_name", message.getRoomName())
                .putExtra("user_count", message.getUserCount()).putExtra("room_type", 0)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A failed start, such as a class name that cannot be found, is logged instead of ending
        // the tap with an exception.
        try {
            layout.getContext().startActivity(intent);
        } catch (RuntimeException e) {
            ErrorLogger.error(e);
        }
    }
}
