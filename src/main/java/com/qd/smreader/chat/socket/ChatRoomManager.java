/*
 * Keeps a process-wide set of joined group room ids. It is updated from each socket line that
 * SocketBroadcastManager passes to onResult, and read through isJoined. Both methods lock the
 * singleton's set, so an update from the receiver and a read elsewhere do not interleave.
 */
package com.qd.smreader.chat.socket;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/** Which group rooms the user has joined, as the chat server's lines tell. */
public class ChatRoomManager {
    private static final ChatRoomManager INSTANCE = new ChatRoomManager();
    private final Set<String> joined = new HashSet<String>();

    public static ChatRoomManager getInstance() {
        return INSTANCE;
    }

    public static boolean isJoined(String roomId) {
        synchronized (INSTANCE.joined) {
            return INSTANCE.joined.contains(roomId);
        }
    }

    /** The room list holds the joined rooms; a room's own user says if input is hidden (not joined). */
    void onResult(String action, JSONObject json) {
        synchronized (joined) {
            String roomId = json.optString("roomid");
            // A room list only adds ids. An id missing from a later list stays in the set until a
            // "room" or "removed" line drops it.
            if ("rooms".equals(action)) {
                JSONArray rooms = json.optJSONArray("chatinfos");
                for (int i = 0; rooms != null && i < rooms.length(); i++) {
                    joined.add(rooms.optJSONObject(i).optString("roomid"));
                }
            } else if ("room".equals(action)) {
                JSONArray users = json.optJSONArray("users");
                for (int i = 0; users != null && i < users.length(); i++) {
                    JSONObject user = users.optJSONObject(i);
                    // Only the entry with isself 1 decides. For example, isself 1 with inputhidden
                    // 1 removes the room, isself 1 with inputhidden 0 adds it, and other users'
                    // entries are skipped.
                    if (user.optInt("isself") == 1 && user.optInt("inputhidden") == 1) {
                        joined.remove(roomId);
                    } else if (user.optInt("isself") == 1) {
                        joined.add(roomId);
                    }
                }
            } else if ("entered".equals(action)) {
                joined.add(roomId);
            } else if ("removed".equals(action)) {
                joined.remove(roomId);
            }
        }
    }
}
