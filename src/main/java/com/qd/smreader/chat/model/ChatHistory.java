package com.qd.smreader.chat.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A room's cached history. */
public class ChatHistory implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean hasMore;
    private ChatRoomMarker lastMessage;
    private ChatRoomMarker firstMessage;
    private int userCount;
    private ArrayList<ChatMessage2> messages;
    private boolean inputHidden;

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /** The current user. */
    public ChatRoomMarker getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(ChatRoomMarker lastMessage) {
        this.lastMessage = lastMessage;
    }

    /** The first other user. */
    public ChatRoomMarker getFirstMessage() {
        return firstMessage;
    }

    public void setFirstMessage(ChatRoomMarker firstMessage) {
        this.firstMessage = firstMessage;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public ArrayList<ChatMessage2> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<ChatMessage2> messages) {
        this.messages = messages;
    }

    public void setInputHidden(boolean inputHidden) {
        this.inputHidden = inputHidden;
    }
}
