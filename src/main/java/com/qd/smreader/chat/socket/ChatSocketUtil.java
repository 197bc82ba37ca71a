package com.qd.smreader.chat.socket;

import com.qd.smreader.zone.sessionmanage.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the chat socket's request lines: one JSON object per line, "action" naming the request. */
public final class ChatSocketUtil {
    private ChatSocketUtil() {
    }

    private static String line(String action, Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json + "\n";
    }

    public static String buildLoginRequest() {
        return line("login", "userid", SessionManager.getUserId());
    }

    public static String buildLogoutRequest() {
        return line("logout");
    }

    public static String buildEnterRoomRequest(String roomID) {
        return line("enter", "roomid", roomID);
    }

    /** Without a time the server drops the room from the user's list (deleting it, leaving a group). */
    public static String buildPageRequest(String topicID, int pageNum) {
        return line("page", "roomid", topicID, "page", pageNum);
    }

    /** The room's users and the messages after timeTag (a message id), or before it when pageNum is 10011. */
    public static String buildTimedPageRequest(String topicID, int pageNum, long timeTag) {
        return line("page", "roomid", topicID, "page", pageNum, "time", timeTag);
    }

    public static String buildCommandRequest(String roomID, int commandID, String commandValue, String commandData) {
        return line("command", "roomid", roomID, "command", commandID, "value", commandValue, "data", commandData);
    }

    public static String buildLeaveRequest(String roomID) {
        return line("leave", "roomid", roomID);
    }

    public static String buildSubscribeRequest(String topicID) {
        return line("subscribe", "roomid", topicID);
    }

    public static String buildHeartbeatRequest() {
        return line("heartbeat");
    }

    public static String buildAckRequest(long messageID) {
        return line("ack", "messageid", messageID);
    }

    /** "1" (or "true") is true. */
    public static boolean isTrue(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public static String buildUserRequest(String topicID, long userID) {
        return line("user", "roomid", topicID, "userid", userID);
    }
}
