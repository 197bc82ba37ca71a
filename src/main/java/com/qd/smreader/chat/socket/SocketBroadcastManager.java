package com.qd.smreader.chat.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qd.smreader.BaseActivity;
import com.qd.smreader.chat.ChatMoreDetailActivity;
import com.qd.smreader.chat.ChatRoomActivity;
import com.qd.smreader.chat.ChatRoomListActivity;
import com.qd.smreader.chat.ChatUserDetailActivity;
import com.qd.smreader.chat.model.ChatMessage;
import com.qd.smreaderlib.util.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the chat socket's lines (broadcast by ChatSocket.onResult, extra "params") and turns
 * each into the callback of the activity it was registered for. The line's "action" names its kind:
 * rooms (the room list), room (a room's users and messages), message (a push), sent (the ack of a
 * send), sendfailed, entered, privateroom (the id of a private room asked for), removed.
 */
public class SocketBroadcastManager extends BroadcastReceiver {
    public static final String ACTION = "com.qd.smreader.chat.socket.SocketBroadcastManager";
    private final BaseActivity activity;

    public SocketBroadcastManager(BaseActivity activity) {
        this.activity = activity;
    }

    public IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            JSONObject json = new JSONObject(intent.getStringExtra("params"));
            ChatSocket.getInstance().updateActiveTime();
            String action = json.optString("action");
            String roomId = json.optString("roomid", null);
            ChatRoomManager.getInstance().onResult(action, json);
            if (activity instanceof ChatRoomListActivity) {
                if ("rooms".equals(action)) {
                    saveBookRooms(json.getJSONArray("chatinfos"));
                    ((ChatRoomListActivity) activity).onRoomListReceived(json);
                }
            } else if (activity instanceof ChatRoomActivity) {
                ChatRoomActivity room = (ChatRoomActivity) activity;
                if ("room".equals(action)) {
                    room.onRoomInfoReceived(json);
                } else if ("message".equals(action)) {
                    room.onNewMessage(json);
                } else if ("sent".equals(action)) {
                    room.onChatEvent(json);
                } else if ("sendfailed".equals(action)) {
                    room.onSendStatus(roomId, json.optString("sendtag"));
                } else if ("entered".equals(action)) {
                    room.notifyUserEntered(roomId);
                }
            } else if (activity instanceof ChatMoreDetailActivity) {
                if ("entered".equals(action)) {
                    ((ChatMoreDetailActivity) activity).onMemberAdded(roomId);
                }
            } else if (activity instanceof ChatUserDetailActivity) {
                if ("privateroom".equals(action)) {
                    ((ChatUserDetailActivity) activity).onPrivateRoomReceived(roomId);
                }
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
    }

    /** Rooms of a book ("bookid") are kept in ChatDatabase for the book page's chat hint. */
    private static void saveBookRooms(JSONArray rooms) {
        for (int i = 0; i < rooms.length(); i++) {
            JSONObject room = rooms.optJSONObject(i);
            if (room != null && room.has("bookid")) {
                ChatMessage message = new ChatMessage();
                message.setBookId(room.optLong("bookid"));
                message.setRoomId(room.optString("roomid"));
                message.setUserCount(room.optInt("usercount"));
                message.setUnreadMessageCount(room.optInt("unreadcount"));
                message.setRoomName(room.optString("roomname"));
                ChatSocket.saveMessage(message);
            }
        }
    }
}
