/*
 * Keeps one shared TCP connection to the chat server, sends each kind of chat request over it and
 * stores chat data locally. connect() closes any earlier socket and picks the address: the
 * resource setting, or the zone config when it holds "host:port". It opens the socket with a
 * two-second timeout, then sendLogin sets connected and starts a ReaderThread that passes each
 * reply line to onResult, which broadcasts it. Most send methods call checkConnection first, which
 * reconnects when needed; sendSubscribe does not. Static helpers keep rooms in ChatDatabase and
 * history in CacheStore, keyed by the current user.
 */
package com.qd.smreader.chat.socket;

import android.content.Intent;
import android.text.TextUtils;

import com.qd.netprotocol.NdZoneConfigData;
import com.qd.smreader.ApplicationInit;
import com.qd.smreader.chat.ChatDatabase;
import com.qd.smreader.chat.model.ChatHistory;
import com.qd.smreader.chat.model.ChatMessage;
import com.qd.smreader.chat.model.ChatRoom;
import com.qd.smreader.common.ToastUtil;
import com.qd.smreader.download.DownloadNetworkUtil;
import com.qd.smreader.home.ShuCheng;
import com.qd.smreader.util.CacheStore;
import com.qd.smreader.zone.sessionmanage.SessionManager;
import com.qd.smreader.zone.style.StyleViewBuilder;
import com.qd.smreaderlib.util.ErrorLogger;
import com.qd.smreaderlt.R;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

public class ChatSocket extends ChatSocketBase {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built object.
     */
    private static volatile ChatSocket instance;

    /**
     * Overwritten by the static block, and again by connect whenever the zone config gives a
     * usable address; the last value stays for later reconnects.
     */
    private static String host = "socket.host.example";
    private static int port = 8889;

    static {
        // The address to use until a zone config names one is a setting ("host:port").
        String[] setting = ApplicationInit.appContext.getString(R.string.setting_chat_socket_url).split(":");
        // The setting must hold a colon with a numeric port after it, or class initialisation
        // throws.
        host = setting[0];
        port = Integer.parseInt(setting[1]);
    }
    /**
     * Read directly by ReaderThread, which compares it with the socket it reads to tell whether a
     * reconnect replaced it.
     */
    Socket socket;

    /**
     * Set true by sendLogin and false by sendLogout or markDisconnected; ReaderThread keeps
     * reading only while it is true.
     */
    boolean connected = false;
    /**
     * Compared with the clock in checkConnection to detect an idle connection.
     */
    private long lastActiveTime = -1;

    public static ChatSocket getInstance() {
        if (instance == null) {
            synchronized (ChatSocket.class) {
                if (instance == null) {
                    instance = new ChatSocket();
                }
            }
        }
        return instance;
    }

    /**
     * The Boolean that connect returns is not used by ConnectTask.
     */
    public final void connectAsync() {
        new ConnectTask(this).execute();
    }

    /**
     * Resets the idle clock, so checkConnection's ten-minute reconnect is counted from this call.
     */
    public final void updateActiveTime() {
        this.lastActiveTime = System.currentTimeMillis();
    }

    /**
     * Blocks on network I/O, so it belongs off the main thread (see connectAsync). Returns true
     * only when the login request was written without an IOException.
     */
    public final boolean connect() {
        boolean ok = false;
        // Drops the previous socket without a logout; closing it makes the old ReaderThread's read
        // fail, so that thread exits.
        close(false);
        try {
            // The server address may be overridden by the zone configuration ("host:port").
            try {
                NdZoneConfigData configData = StyleViewBuilder.getZoneConfig();
                // A value with exactly one colon, such as "a:9000", gives host "a" and port 9000.
                // A value with more colons splits into more than two parts and is ignored. If the
                // port is not numeric, the error is logged and the address keeps the new host with
                // the previous port.
                if (configData != null && !TextUtils.isEmpty(configData.chatSocketUrl) && configData.chatSocketUrl.contains(":")) {
                    String[] sets = configData.chatSocketUrl.split(":");
                    if (sets != null && sets.length == 2) {
                        host = sets[0];
                        port = Integer.parseInt(sets[1]);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.error(e);
            }

            Socket socket = new Socket();
            // A timeout or refusal throws an IOException, which is logged below, and connect
            // returns false.
            socket.connect(new InetSocketAddress(host, port), 2000);
            socket.setKeepAlive(true);
            lastActiveTime = System.currentTimeMillis();
            // Stored only after the connect succeeds, so send and ReaderThread never see a socket
            // that is still connecting.
            this.socket = socket;
            ok = sendLogin();
        } catch (IOException e) {
            ErrorLogger.error(e);
        }
        return ok;
    }

    /**
     * Always returns true. The field is cleared even when shutdown throws, so the next connect
     * starts fresh.
     */
    public final boolean close(boolean sendLogout) {
        try {
            if (socket != null) {
                if (sendLogout) {
                    // The logout must go out before the shutdown, because send writes only to an
                    // open socket.
                    sendLogout();
                }
                socket.shutdownInput();
                socket.shutdownOutput();
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            ErrorLogger.error(e);
            socket = null;
        }
        return true;
    }

    // Probes the socket and reconnects when the probe fails or the connection has been idle too long.
    private boolean checkConnection() {
        // Without a network it shows a toast and fails, and makes no attempt to reconnect.
        if (!DownloadNetworkUtil.isNetworkAvailable()) {
            ToastUtil.showToast(R.string.common_message_netConnectFail);
            return false;
        }
        try {
            // The probe byte throws on a broken or null socket (NullPointerException is caught
            // too), and either case triggers a reconnect.
            socket.sendUrgentData(0xFF);
        } catch (Exception ex) {
            return connect();
        }
        if (connected && socket != null && socket.isConnected() && !socket.isClosed()) {
            long time = System.currentTimeMillis() - lastActiveTime;
            // 10 * 60 * 1000 = 600000 ms. Ten minutes without connect or updateActiveTime forces a
            // fresh connection and login.
            if (time > 10 * 60 * 1000) {
                return connect();
            }
            return true;
        }
        return connect();
    }

    /**
     * Silently does nothing when the socket is unusable or the request is empty, so callers cannot
     * tell a skipped write from a sent one. The writer is flushed but not closed, because closing
     * it would close the socket's stream.
     */
    private void send(String request) throws IOException {
        if (socket != null && socket.isConnected() && !socket.isClosed() && !TextUtils.isEmpty(request)) {
            ErrorLogger.error("===============request:" + request);
            OutputStreamWriter out = new OutputStreamWriter(socket.getOutputStream());
            BufferedWriter writer = new BufferedWriter(out);
            writer.write(request);
            writer.flush();
        }
    }

    /**
     * Runs on the ReaderThread. Each non-empty line goes out as a broadcast with action
     * SocketBroadcastManager.ACTION and extra "params". Lines are dropped while ShuCheng.instance
     * is null.
     */
    static void onResult(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                ErrorLogger.error("===============result:" + result);
                if (ShuCheng.instance != null) {
                    Intent intent = new Intent(SocketBroadcastManager.ACTION);
                    intent.putExtra("params", result);
                    ShuCheng.instance.sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
    }

    /**
     * Opens a new ChatDatabase for each call and closes it in finally. Any exception is logged and
     * gives false.
     */
    public static boolean saveMessage(ChatMessage message) {
        ChatDatabase chatDatabase = null;
        boolean ok = false;
        try {
            chatDatabase = new ChatDatabase(ApplicationInit.appContext);
            chatDatabase.open();
            ok = chatDatabase.saveRoom(message);
        } catch (Exception e) {
            ErrorLogger.error(e);
        } finally {
            if (chatDatabase != null) {
                chatDatabase.close();
            }
        }
        return ok;
    }

    /**
     * Returns null when no row exists or on any error; the database is closed either way.
     */
    public static ChatMessage loadMessage(String bookId) {
        ChatMessage message = null;
        ChatDatabase chatDatabase = null;
        try {
            chatDatabase = new ChatDatabase(ApplicationInit.appContext);
            chatDatabase.open();
            // bookId must parse as a long. Otherwise the error is logged and null is returned.
            message = chatDatabase.loadRoom(Long.parseLong(bookId));
        } catch (Exception e) {
            ErrorLogger.error(e);
        } finally {
            if (chatDatabase != null) {
                chatDatabase.close();
            }

        }
        return message;
    }

    /**
     * Returns true when nothing is cached yet, so a topic with no history counts as having more to
     * load.
     */
    public static boolean hasHistory(String topicID) {
        ChatHistory history = loadHistory(topicID);
        if (history != null) {
            return history.hasMore();
        }
        return true;
    }

    public static void saveHistory(String topicID, ChatHistory history) {
        // The key joins topic and user, e.g. topic "12" and user "34" give "12_34", so each user
        // keeps a separate cache.
        CacheStore.save(history, "CHAT_HISTORY_DATA", topicID + "_" + SessionManager.getUserId());
    }

    public static ChatHistory loadHistory(String topicID) {
        Object cacheData = CacheStore.load("CHAT_HISTORY_DATA", topicID + "_" + SessionManager.getUserId());
        // The type check turns any other object stored under this key into null.
        if (cacheData != null && cacheData instanceof ChatHistory) {
            return (ChatHistory) cacheData;
        }
        return null;
    }

    public static void saveRoomHistory(ArrayList<ChatRoom> list) {
        CacheStore.save(list, "CHAT_ROOM_HISTORY_DATA", SessionManager.getUserId());
    }

    public static ArrayList<ChatRoom> loadRoomHistory() {
        Object cacheData = CacheStore.load("CHAT_ROOM_HISTORY_DATA", SessionManager.getUserId());
        if (cacheData != null && cacheData instanceof ArrayList<?>) {
            // Only the list type is checked, not its elements.
            return (ArrayList<ChatRoom>) cacheData;
        }
        return null;
    }

    /**
     * Called by ReaderThread when the server ends the stream; the next checkConnection then
     * reconnects.
     */
    public final void markDisconnected() {
        connected = false;
    }

    public final boolean isConnected() {
        return connected;
    }

    /**
     * connected becomes true only after the login write succeeds. Each successful login starts one
     * new ReaderThread.
     */
    private boolean sendLogin() {
        try {
            send(ChatSocketUtil.buildLoginRequest());
            connected = true;

            new ReaderThread(this).start();
            return true;
        } catch (IOException e) {
            ErrorLogger.error(e);
            return false;
        }
    }

    private boolean sendLogout() {
        try {
            // Cleared before the write, so the ReaderThread loop stops even when the logout fails.
            connected = false;
            if (socket != null && socket.isConnected() && !socket.isClosed()) {
                send(ChatSocketUtil.buildLogoutRequest());
                return true;
            }
        } catch (IOException e) {
            ErrorLogger.error(e);
        }
        return false;
    }

    public final boolean sendEnterRoom(String roomID) {
        // true only means the write did not throw, not that the server accepted the request.
        if (checkConnection()) {
            try {
                send(ChatSocketUtil.buildEnterRoomRequest(roomID));
                return true;
            } catch (IOException e) {
                ErrorLogger.error(e);
            }
        }
        return false;
    }

    public final boolean sendRequest(String topicID, int pageNum) {
        if (checkConnection()) {
            try {
                send(ChatSocketUtil.buildPageRequest(topicID, pageNum));
                return true;
            } catch (IOException e) {
                ErrorLogger.error(e);
            }
        }
        return false;
    }

    public final boolean sendTimedRequest(String topicID, int pageNum, long timeTag) {
        if (checkConnection()) {
            try {
                send(ChatSocketUtil.buildTimedPageRequest(topicID, pageNum, timeTag));
                return true;
            } catch (IOException e) {
                ErrorLogger.error(e);
            }
        }
        return false;
    }

    public final boolean sendCommand(String roomID, int commandID, String commandValue, String commandData) {
        if (checkConnection()) {
            try {
                send(ChatSocketUtil.buildCommandRequest(roomID, commandID, commandValue, commandData));
                return true;
            } catch (IOException e) {
                ErrorLogger.error(e);
            }
        }
        return false;
    }

    public final boolean sendLeave(String roomID) {
        // Needs an existing session, so it never reconnects just to send a leave.
        if (connected && checkConnection()) {
            try {
                send(ChatSocketUtil.buildLeaveRequest(roomID));
                return true;
            } catch (IOException e) {
                ErrorLogger.error(e);
            }
        }
        return false;
    }

    /**
     * Skips checkConnection, so it neither probes nor reconnects. It returns true even when send
     * skipped the write because no socket is open.
     */
    public final boolean sendSubscribe(String topicID) {
        try {
            send(ChatSocketUtil.buildSubscribeRequest(topicID));
            return true;
        } catch (IOException e) {
            ErrorLogger.error(e);
        }
        return false;
    }

    /**
     * Does not update lastActiveTime, so heartbeats alone do not hold off the ten-minute
     * reconnect.
     */
    public final boolean sendHeartbeat() {
        if (checkConnection()) {
            try {
                send(ChatSocketUtil.buildHeartbeatRequest());
                return true;
            } catch (IOException e) {
                ErrorLogger.error(e);
            }
        }
        return false;
    }

    public final boolean sendAck(long messageID) {
        if (checkConnection()) {
            try {
                send(ChatSocketUtil.buildAckRequest(messageID));
                return true;
            } catch (IOException e) {
                ErrorLogger.error(e);
            }
        }
        return false;
    }

    public final boolean sendUserRequest(String topicID, long userID) {
        if (checkConnection()) {
            try {
                send(ChatSocketUtil.buildUserRequest(topicID, userID));
                return true;
            } catch (IOException e) {
                ErrorLogger.error(e);
            }
        }
        return false;
    }
}
