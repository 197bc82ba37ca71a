/*
 * Moves one outgoing chat message through its send states. onPrepare adds the message to the room
 * list when it is flagged, then starts SendMessageTask. onComplete and onCancel find the message
 * by its send tag and set its state to 0 or to 2. Both searches run from the newest message
 * backward and stop at the first match, so among duplicate tags only the latest message changes.
 */
package com.qd.smreader.chat;

import android.text.TextUtils;

import com.qd.smreader.chat.model.ChatMessage2;
import com.qd.smreaderlib.util.ErrorLogger;

import org.json.JSONObject;

final class MessageStatusCallback implements ChatActionListener {
    final ChatRoomActivity chatActivity;

    MessageStatusCallback(ChatRoomActivity activity) {
        this.chatActivity = activity;
    }

    @Override
    public final void onPrepare(Object param) {
        if (param != null && (param instanceof ChatMessage2)) {
            ChatMessage2 message = (ChatMessage2) param;
            // The flag is cleared after addLocalMessage so a later resend does not repeat it.
            if (message.needsRefresh()) {
                ChatRoomActivity.addLocalMessage(this.chatActivity, message);
                message.setNeedsRefresh(false);
            }
            new SendMessageTask(this, message).execute(new Void[0]);
        }
    }

    @Override
    public final void onComplete(Object param) {
        // param is either the sent ChatMessage2, which gives only its tag and an id of 0, or the
        // JSON reply holding sendtag and messageid. A message that already has an id keeps it. For
        // example, a message with id 0 and a reply id of 57 ends with id 57 and id text "57". The
        // tag is read before the id, so a reply without messageid still matches, with id 0.
        long messageId = 0;
        String tag = "";
        if (param != null && (param instanceof ChatMessage2)) {
            tag = ((ChatMessage2) param).getSendTag();
        }
        if (param != null && (param instanceof JSONObject)) {
            try {
                JSONObject reply = (JSONObject) param;
                tag = reply.getString("sendtag");
                messageId = reply.getLong("messageid");
            } catch (Exception e) {
                ErrorLogger.error(e);
            }
        }
        if (!TextUtils.isEmpty(tag) && this.chatActivity.messages != null && this.chatActivity.messageAdapter != null) {
            for (int i = this.chatActivity.messages.size(); i > 0; i--) {
                ChatMessage2 message = this.chatActivity.messages.get(i - 1);
                if (message != null && tag.equals(message.getSendTag())) {
                    message.setSendState(0);
                    message.setMessageId(message.getMessageId() > 0 ? message.getMessageId() : messageId);
                    message.setMessageIdText( ""+message.getMessageId());
                    break;
                }
            }
            this.chatActivity.messageAdapter.notifyDataSetChanged();
            // Runs whenever a tag was found and the lists exist, even if no message matched.
            ChatRoomActivity.jumpToBottom(this.chatActivity);
        }
    }

    @Override
    public final void onCancel(Object param) {
        String tag = "";
        if (param != null && (param instanceof ChatMessage2)) {
            tag = ((ChatMessage2) param).getSendTag();
        }
        // A String param is taken as the send tag itself.
        if (param != null && (param instanceof String)) {
            tag =  (String) param ;
        }
        if (!TextUtils.isEmpty(tag) && this.chatActivity.messages != null && this.chatActivity.messageAdapter != null) {
            for (int i = this.chatActivity.messages.size(); i > 0; i--) {
                ChatMessage2 message = this.chatActivity.messages.get(i - 1);
                if (message != null && tag.equals(message.getSendTag())) {
                    message.setSendState(2);
                    break;
                }
            }
            this.chatActivity.messageAdapter.notifyDataSetChanged();
        }
    }
}
