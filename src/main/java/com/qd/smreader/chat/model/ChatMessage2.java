/*
 * Holds one chat message, filled either by parse from a server line or field by field through the
 * setters for a message written locally. compareTo sorts messages in send order. sendTag,
 * sendState and the local flag track a message from its local creation through sending.
 */
package com.qd.smreader.chat.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

/**
 * A message of a chat room. The chat server's keys are messageid, userid, content, sendtime and
 * messagetype (1 a system message). sendStatus/sendState are one field: 0 sent, 1 sending, 2 failed.
 */
public class ChatMessage2 implements Comparable<ChatMessage2>, Serializable {
    /**
     * Fixed so that serialized messages, such as those held in a cached ChatHistory, keep
     * deserializing.
     */
    private static final long serialVersionUID = 1L;
    public static final int TYPE_SYSTEM = 1;
    private long messageId;
    private String messageIdText;
    private long userId;
    private String userName;
    private String avatarUrl;
    private String content;
    private long sendTime;
    private int messageType;
    private int userCount;
    private boolean self;
    private boolean showTime;
    private int sendState;
    private String sendTag;
    private boolean local;

    public void parse(JSONObject json) throws JSONException {
        // getLong throws JSONException when messageid is missing or is not a number, so a line
        // without an id is rejected. The other keys fall back to 0 or an empty string.
        messageId = json.getLong("messageid");
        // The text form follows the parsed id; for example, 42 becomes "42".
        messageIdText = String.valueOf(messageId);
        // parse sets no user name or avatar. Those keep any earlier values and come only from the
        // setters.
        userId = json.optLong("userid");
        content = json.optString("content");
        sendTime = json.optLong("sendtime");
        messageType = json.optInt("messagetype");
    }

    /** Oldest first: by send time, then by id. */
    @Override
    public int compareTo(ChatMessage2 other) {
        // For example, two messages sent at 1000 with ids 7 and 5 tie on time and fall back to the
        // id, so 5 comes first. Long.compare avoids the overflow that a subtraction could give.
        int byTime = Long.compare(sendTime, other.sendTime);
        return byTime != 0 ? byTime : Long.compare(messageId, other.messageId);
    }

    public long getSendTime() {
        return sendTime;
    }

    /**
     * Returns the same value as getSendTime.
     */
    public long getTime() {
        return sendTime;
    }

    /**
     * Stores the date as epoch milliseconds; a null date throws.
     */
    public void setSendDate(Date date) {
        sendTime = date.getTime();
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setUserPictureUrl(String url) {
        avatarUrl = url;
    }

    public boolean isMine() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public boolean isSystemMessage() {
        // Any type other than 1, including the default 0 of a message that was never parsed,
        // counts as a user message.
        return messageType == TYPE_SYSTEM;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setMessageIdText(String text) {
        messageIdText = text;
    }

    public int getSendStatus() {
        return sendState;
    }

    public void setSendStatus(int status) {
        sendState = status;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int state) {
        sendState = state;
    }

    public String getSendTag() {
        return sendTag;
    }

    public void setSendTag(String sendTag) {
        this.sendTag = sendTag;
    }

    /** A message written here and not yet shown: MessageStatusCallback adds it to the list once. */
    public void setLocal(boolean local) {
        this.local = local;
    }

    /**
     * Reads the same flag that setLocal writes, so setNeedsRefresh(false) marks the message as
     * already shown.
     */
    public boolean needsRefresh() {
        return local;
    }

    public void setNeedsRefresh(boolean refresh) {
        local = refresh;
    }
}
