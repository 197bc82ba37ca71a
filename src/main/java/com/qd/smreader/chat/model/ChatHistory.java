/*
 * Serializable holder of a room's cached state: the paging flag, the current and first other user,
 * the user count, the message list and whether input is hidden. Setters keep the references they
 * are given, and messages stays null until it is set.
 */
package com.qd.smreader.chat.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A room's cached history. */
public class ChatHistory implements Serializable {
    /**
     * Fixed so that saved histories keep deserializing. Changing it makes any already stored
     * history unreadable.
     */
    private static final long serialVersionUID = 1L;
    private boolean hasMore;
    // The current user and the first other user; the fields keep their names, which saved histories hold.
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
    public ChatRoomMarker getCurrentUser() {
        return lastMessage;
    }

    public void setCurrentUser(ChatRoomMarker currentUser) {
        this.lastMessage = currentUser;
    }

    /** The first other user. */
    public ChatRoomMarker getOtherUser() {
        return firstMessage;
    }

    public void setOtherUser(ChatRoomMarker otherUser) {
        this.firstMessage = otherUser;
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

    /**
     * The list itself is kept, so later changes the caller makes to it show in the history.
     */
    public void setMessages(ArrayList<ChatMessage2> messages) {
        this.messages = messages;
    }

    public void setInputHidden(boolean inputHidden) {
        this.inputHidden = inputHidden;
    }
}
