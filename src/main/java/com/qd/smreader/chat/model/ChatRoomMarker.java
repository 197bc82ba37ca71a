package com.qd.smreader.chat.model;

import org.json.JSONObject;

import java.io.Serializable;

/** A user of a room, as the chat server lists it under "users". */
public class ChatRoomMarker implements Serializable {
    private static final long serialVersionUID = 1L;
    private long userId;
    private String userName;
    private String userPictureUrl;
    private boolean self;
    private boolean inputHidden;

    public void parse(JSONObject json) {
        userId = json.optLong("userid");
        userName = json.optString("username");
        userPictureUrl = json.optString("userpictureurl");
        self = json.optInt("isself") == 1;
        inputHidden = json.optInt("inputhidden") == 1;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPictureUrl() {
        return userPictureUrl;
    }

    public boolean isSelf() {
        return self;
    }

    /** The user may read but not write here (not a member of the group). */
    public boolean isInputHidden() {
        return inputHidden;
    }
}
