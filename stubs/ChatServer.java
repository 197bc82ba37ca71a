package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the chat server, listening on 127.0.0.1: one JSON object per line each way, each
 * answer written in one write; the client's urgent byte (its liveness probe) stays out of band.
 * It keeps users, rooms (one group room per book of stubs/catalogue.tsv, private rooms made on
 * request), their members and messages. Requests ("action"): login {userid} (a userid that is not
 * a number, "guest", gets a guest id of its own, above any reader's; a guest may view rooms but
 * not join, send or open a private room), heartbeat (answered
 * with the user's rooms), page {roomid, page, time} (a room's users and the 20 messages after time,
 * or before it when page is 10011, "load more"), page {roomid} without time (the room is dropped
 * from the user's list: leaving a group), enter, leave, command {roomid, value: text, data: send tag}
 * (acked to the sender, pushed to the room's other members and viewers), user {userid} (the
 * private room with that user). Run: java -cp <test classpath> stubs.ChatServer [port].
 */
public class ChatServer {
    public static final int LOAD_MORE = 10011;
    private static final int PAGE = 20;
    private static final String BOOK = "/Service/Api.ashx?act=5010&id=";
    private final ServerSocket server;
    private final Map<Long, String> users = new HashMap<Long, String>();
    private final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
    private final List<Client> clients = new ArrayList<Client>();
    private final Map<String, Integer> requests = new HashMap<String, Integer>();
    private long nextMessageId = 1;
    private long nextGuestId = 1000000000000L;
    private int nextRoomId = 9001;
    private boolean held;
    private boolean together;
    private long clockOffset;

    private static final class Room {
        String id;
        String name;
        int type;
        String bookId;
        String bookTitle;
        final Set<Long> members = new LinkedHashSet<Long>();
        final List<JSONObject> messages = new ArrayList<JSONObject>();
        final Map<Long, Long> lastRead = new HashMap<Long, Long>();
    }

    private final class Client extends Thread {
        final Socket socket;
        long userId;
        boolean guest;
        final Set<String> viewing = new LinkedHashSet<String>();
        final StringBuilder gathered = new StringBuilder();

        Client(Socket socket) {
            this.socket = socket;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                socket.setOOBInline(false);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null;) {
                    if (!line.trim().isEmpty()) {
                        handle(this, new JSONObject(line));
                    }
                }
            } catch (IOException | JSONException e) {
                // the client went away or sent a broken line: drop it
            } finally {
                drop(this);
            }
        }

        /** Writes json (none for null) with what was kept back; while together, keeps it back. */
        synchronized void send(JSONObject json) {
            gathered.append(json == null ? "" : json + "\n");
            if (together || gathered.length() == 0) {
                return;
            }
            try {
                OutputStream out = socket.getOutputStream();
                out.write(gathered.toString().getBytes(StandardCharsets.UTF_8));
                gathered.setLength(0);
                out.flush();
            } catch (IOException e) {
                drop(this);
            }
        }
    }

    public ChatServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/catalogue.tsv"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                String[] book = line.split("\t");
                Room room = room(book[0], book[1] + " readers", 0);
                room.bookId = book[0];
                room.bookTitle = book[1];
            }
        }
        room("100", "Announcements", 2);
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Client client = new Client(server.accept());
                    synchronized (this) {
                        clients.add(client);
                    }
                    client.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        ChatServer chat = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : 8889);
        System.out.println("ChatServer on " + chat.hostPort());
        new java.util.concurrent.CountDownLatch(1).await();
    }

    /** "127.0.0.1:port", for the zone config's chatSocketUrl. */
    public String hostPort() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public synchronized void addUser(long id, String name) {
        users.put(id, name);
    }

    public synchronized String userName(long id) {
        return users.containsKey(id) ? users.get(id) : "Reader " + id;
    }

    /** userId joins the group room. */
    public synchronized void join(String roomId, long userId) {
        rooms.get(roomId).members.add(userId);
    }

    /** userId writes text in the room, as a client's send would. */
    public synchronized long say(String roomId, long userId, String text) throws JSONException {
        JSONObject message = post(rooms.get(roomId), userId, text, 0);
        push(rooms.get(roomId), message, null);
        return message.getLong("messageid");
    }

    public synchronized Set<Long> members(String roomId) {
        return new LinkedHashSet<Long>(rooms.get(roomId).members);
    }

    /** While held, requests are taken in but not answered, as a stalled server would. */
    public synchronized void hold(boolean hold) {
        held = hold;
    }

    /** While together, what goes to each client is kept back; it all goes out in one write at the end. */
    public synchronized void together(boolean on) {
        together = on;
        for (Client client : new ArrayList<Client>(clients)) {
            client.send(null);
        }
    }

    /** Moves the server's clock (messages' send times) on by millis. */
    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    /** How many requests of an action were received. */
    public synchronized int requests(String action) {
        return requests.getOrDefault(action, 0);
    }

    /** Closes every client connection, as a server restart would; the server goes on listening. */
    public void dropClients() throws IOException {
        List<Client> all;
        synchronized (this) {
            all = new ArrayList<Client>(clients);
        }
        for (Client client : all) {
            client.socket.close();
        }
    }

    public void stop() throws IOException {
        server.close();
        dropClients();
    }

    /** The content server's answer to a group room's detail (Constants.CHAT_MORE_URL): members and bottom text. */
    public synchronized JSONObject groupDetail(String roomId) throws JSONException {
        Room room = rooms.get(roomId);
        if (room == null) {
            return new JSONObject().put("resultState", 10001);
        }
        JSONArray members = new JSONArray();
        for (long member : room.members) {
            members.put(new JSONObject().put("uId", member).put("nickName", userName(member)).put("headLogo", ""));
        }
        return new JSONObject().put("resultState", 10000).put("title", room.name).put("members", members).put("bottomText",
                room.bookId == null ? "" : "Talk about <a href=\"" + BOOK + room.bookId + "\">" + room.bookTitle + "</a>");
    }

    /**
     * The content server's answer to a user's detail (Constants.CHAT_USER_DETAIL_URL): the group
     * rooms they are in (type 1) and the books of those rooms (type 2); showType names the entry a
     * "more" page asked for.
     */
    public synchronized JSONObject userDetail(long userId, int showType) throws JSONException {
        JSONArray roomList = new JSONArray();
        JSONArray books = new JSONArray();
        for (Room room : rooms.values()) {
            if (room.type == 0 && room.members.contains(userId)) {
                roomList.put(new JSONObject().put("type", 1).put("resId", Long.parseLong(room.id)).put("resName", room.name)
                        .put("resLogo", room.bookId == null ? "" : "/cover?id=" + room.bookId));
                if (room.bookId != null) {
                    books.put(new JSONObject().put("type", 2).put("resId", Long.parseLong(room.bookId)).put("resName", room.bookTitle)
                            .put("resLogo", "/cover?id=" + room.bookId).put("url", BOOK + room.bookId));
                }
            }
        }
        String more = "/Service/Api.ashx?act=5021&userID=" + userId + "&showType=";
        JSONArray entries = new JSONArray();
        if (roomList.length() > 0) {
            entries.put(new JSONObject().put("title", "Rooms").put("type", 1).put("moreUrl", more + 1).put("res", roomList));
        }
        if (books.length() > 0) {
            entries.put(new JSONObject().put("title", "Books").put("type", 2).put("moreUrl", more + 2).put("res", books));
        }
        return new JSONObject().put("resultState", 10000).put("nickName", userName(userId)).put("headLogo", "")
                .put("showType", showType).put("entries", entries);
    }

    private Room room(String id, String name, int type) {
        Room room = new Room();
        room.id = id;
        room.name = name;
        room.type = type;
        rooms.put(id, room);
        return room;
    }

    private synchronized void drop(Client client) {
        clients.remove(client);
        try {
            client.socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private synchronized void handle(Client client, JSONObject request) throws JSONException {
        String action = request.optString("action");
        requests.merge(action, 1, Integer::sum);
        if (held) {
            return;
        }
        Room room = rooms.get(request.optString("roomid"));
        long me = client.userId;
        switch (action) {
            case "login":
                client.guest = !request.optString("userid").matches("\\d+");
                client.userId = client.guest ? nextGuestId++ : Long.parseLong(request.optString("userid"));
                break;
            case "logout":
                client.userId = 0;
                client.guest = false;
                break;
            case "heartbeat":
                client.send(roomList(me));
                break;
            case "page":
                if (room == null) {
                    break;
                }
                if (!request.has("time")) {
                    if (room.type != 2) {
                        room.members.remove(me);
                    }
                    client.send(new JSONObject().put("action", "removed").put("roomid", room.id));
                } else {
                    client.viewing.add(room.id);
                    client.send(roomPage(room, me, request.optInt("page"), request.optLong("time")));
                }
                break;
            case "enter":
                if (room != null && me > 0 && !client.guest && room.type == 0) {
                    if (room.members.add(me)) {
                        push(room, post(room, me, userName(me) + " joined", 1), client);
                    }
                    client.send(new JSONObject().put("action", "entered").put("roomid", room.id));
                }
                break;
            case "leave":
                client.viewing.remove(request.optString("roomid"));
                break;
            case "command":
                String text = request.optString("value");
                if (room == null || me == 0 || client.guest || room.type == 2 || !room.members.contains(me) || text.trim().isEmpty()
                        || text.length() > 1000) {
                    client.send(new JSONObject().put("action", "sendfailed").put("roomid", request.optString("roomid"))
                            .put("sendtag", request.optString("data")));
                    break;
                }
                JSONObject message = post(room, me, text, 0);
                client.send(new JSONObject().put("action", "sent").put("roomid", room.id)
                        .put("sendtag", request.optString("data")).put("messageid", message.getLong("messageid")));
                push(room, message, client);
                break;
            case "user":
                long other = request.optLong("userid");
                Room found = null;
                for (Room r : rooms.values()) {
                    found = r.type == 1 && r.members.contains(me) && r.members.contains(other) ? r : found;
                }
                if (found == null && me > 0 && !client.guest && other > 0 && other != me) {
                    found = room(String.valueOf(nextRoomId++), "", 1);
                    found.members.add(me);
                    found.members.add(other);
                }
                client.send(new JSONObject().put("action", "privateroom").put("roomid", found == null ? "" : found.id));
                break;
            default:
                break;
        }
    }

    private JSONObject post(Room room, long userId, String text, int type) throws JSONException {
        JSONObject message = new JSONObject().put("messageid", nextMessageId++).put("userid", userId).put("content", text)
                .put("sendtime", System.currentTimeMillis() + clockOffset).put("messagetype", type);
        room.messages.add(message);
        return message;
    }

    /** To the room's members and viewers, but the sender. */
    private void push(Room room, JSONObject message, Client sender) throws JSONException {
        long from = message.getLong("userid");
        JSONObject push = new JSONObject(message.toString()).put("action", "message").put("roomid", room.id)
                .put("username", userName(from)).put("userpictureurl", "").put("usercount", room.members.size());
        for (Client client : new ArrayList<Client>(clients)) {
            if (client != sender && client.userId != 0 && (room.members.contains(client.userId) || client.viewing.contains(room.id))) {
                client.send(push);
            }
        }
    }

    private JSONObject roomList(long me) throws JSONException {
        JSONArray list = new JSONArray();
        for (Room room : rooms.values()) {
            if (room.type != 2 && !room.members.contains(me)) {
                continue;
            }
            String name = room.name;
            for (long member : room.members) {
                name = room.type == 1 && member != me ? userName(member) : name;
            }
            JSONObject last = room.messages.isEmpty() ? null : room.messages.get(room.messages.size() - 1);
            long read = room.lastRead.getOrDefault(me, 0L);
            int unread = 0;
            for (JSONObject message : room.messages) {
                unread += message.getLong("messageid") > read && message.getLong("userid") != me ? 1 : 0;
            }
            JSONObject item = new JSONObject().put("roomid", room.id).put("roomtype", room.type).put("roomname", name)
                    .put("avatarurl", room.bookId == null ? "" : "/cover?id=" + room.bookId)
                    .put("time", last == null ? 0 : last.getLong("sendtime")).put("content", last == null ? "" : last.getString("content"))
                    .put("unreadcount", unread).put("undeletable", room.type == 2 ? 1 : 0).put("usercount", room.members.size());
            list.put(room.bookId == null ? item : item.put("bookid", Long.parseLong(room.bookId)));
        }
        return new JSONObject().put("action", "rooms").put("chatinfos", list);
    }

    /** The PAGE messages after time (the newest when time is 0), or before it for LOAD_MORE. */
    private JSONObject roomPage(Room room, long me, int page, long time) throws JSONException {
        List<JSONObject> picked = new ArrayList<JSONObject>();
        for (JSONObject message : room.messages) {
            long id = message.getLong("messageid");
            if (page == LOAD_MORE ? id < time : id > time) {
                picked.add(message);
            }
        }
        int from = Math.max(0, picked.size() - PAGE);
        boolean older = picked.isEmpty() ? false : room.messages.indexOf(picked.get(from)) > 0;
        JSONArray messages = new JSONArray();
        for (JSONObject message : picked.subList(from, picked.size())) {
            messages.put(message);
        }
        if (!room.messages.isEmpty()) {
            room.lastRead.put(me, room.messages.get(room.messages.size() - 1).getLong("messageid"));
        }
        JSONArray people = new JSONArray();
        Set<Long> listed = new LinkedHashSet<Long>(room.members);
        for (JSONObject message : picked) {
            listed.add(message.getLong("userid"));
        }
        listed.add(me);
        for (long user : listed) {
            people.put(new JSONObject().put("userid", user).put("username", userName(user)).put("userpictureurl", "")
                    .put("isself", user == me ? 1 : 0)
                    .put("inputhidden", user == me && (room.type == 2 || !room.members.contains(me)) ? 1 : 0));
        }
        return new JSONObject().put("action", "room").put("roomid", room.id).put("orginactionid", page == LOAD_MORE ? LOAD_MORE : 10010)
                .put("isshowmore", older ? 1 : 0).put("usercount", room.members.size()).put("users", people).put("messages", messages);
    }
}
