/*
 * A serializable room-list entry, filled once by parse from the server's JSON. Afterwards only its
 * unread count can change.
 */
package com.qd.smreader.chat.model;

import org.json.JSONObject;

import java.io.Serializable;

/** A chat room of the room list, as the chat server sends it under "chatinfos". */
public class ChatRoom implements Serializable {
    private static final long serialVersionUID = 1L;
    private String roomId;
    private int roomType;
    private String roomName;
    private String avatarUrl;
    private long time;
    private String content;
    private int unreadCount;
    private boolean undeletable;

    /**
     * Every key is optional: a missing string becomes "" and a missing number becomes 0, so a
     * blank entry parses without error.
     */
    public void parse(JSONObject json) {
        roomId = json.optString("roomid");
        roomType = json.optInt("roomtype");
        roomName = json.optString("roomname");
        avatarUrl = json.optString("avatarurl");
        time = json.optLong("time");
        content = json.optString("content");
        unreadCount = json.optInt("unreadcount");
        // Only the value 1 marks a room undeletable; 0, 2 or a missing key leave it deletable.
        undeletable = json.optInt("undeletable") == 1;
    }

    public String getRoomId() {
        return roomId;
    }

    /** 0 group, 1 private, 2 read-only. */
    public int getRoomType() {
        return roomType;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /** Time of the last message, in milliseconds. */
    public long getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Zeroes only this object's count; nothing is sent to the server.
     */
    public void clearUnread() {
        unreadCount = 0;
    }

    public boolean isUndeletable() {
        return undeletable;
    }
}
