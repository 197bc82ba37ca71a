package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the content server (store pages, zone config, book covers), listening on 127.0.0.1.
 * Pages are computed from the books in stubs/catalogue.tsv: lists paged by "pi" (page size "ps"),
 * the search filtered by "keyword", the ranking ordered by how often each book's page was asked for.
 * The reader's online book (act 5011, "resid") is a text written from the book's catalogue line.
 * Answers are JSON: the zone config {frames, chatSocketUrl} and pages {forms, pageIndex, pageSize,
 * recordNum, nextHref, chatId}. Month tickets (act 7001 info, 7002 vote; each reader has 3, counted per book) and
 * comments (act 7003, kept per book) answer {resultState (10000 = taken), isActionNewStatus, message, errMsg}.
 * The shelf's act 1021 adds {updateTimes: {book id: unix seconds}}.
 * A chat room's and a chat user's detail (5020, 5021) come from the rooms ChatServer keeps.
 * "Guess you like" (act 5012, "resid") answers {resultState, books: [{resid, name, author, img, link}]};
 * new-chapter push (/push/chapter?clientid=&resid=&restype=&subscribe=1|0) keeps each client's books
 * and answers {resultState, subscribed}. Run: java -cp <test classpath> stubs.StoreServer [port].
 */
public class StoreServer {
    private static final String API = "/Service/Api.ashx?act=";
    private final List<String[]> books = new ArrayList<String[]>();
    private final Map<String, Integer> bookVisits = new HashMap<String, Integer>();
    private final Map<Integer, Integer> requests = new HashMap<Integer, Integer>();
    private final Map<Integer, CountDownLatch> heldBack = new ConcurrentHashMap<Integer, CountDownLatch>();
    private final HttpServer server;
    private volatile String chatSocketUrl;
    /** Month tickets each reader has, and what each option gives. */
    private static final int MONTH_TICKETS = 3;
    private static final int[] TICKET_OPTIONS = {1, 2, 5};
    private final Map<String, Integer> ticketsSpent = new HashMap<String, Integer>();
    private final Map<String, Integer> bookTickets = new HashMap<String, Integer>();
    private final Map<String, List<String>> comments = new HashMap<String, List<String>>();
    private volatile ChatServer chat;
    /** The books each push client subscribed to new-chapter push. */
    private final Map<String, java.util.Set<String>> pushSubscriptions = new HashMap<String, java.util.Set<String>>();

    public StoreServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/catalogue.tsv"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                books.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StoreServer store = new StoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        store.setChatServer(new ChatServer(8889));
        System.out.println("StoreServer on " + store.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The chat server whose address the zone config hands out and whose rooms the chat details show. */
    public void setChatServer(ChatServer chatServer) {
        chat = chatServer;
        chatSocketUrl = chatServer.hostPort();
    }

    /** How many requests for action act came in. */
    public synchronized int requests(int act) {
        return requests.getOrDefault(act, 0);
    }

    /** Holds back the answers to action act, as a slow server would, until the latch returned is counted down. */
    public CountDownLatch holdBack(int act) {
        CountDownLatch release = new CountDownLatch(1);
        heldBack.put(act, release);
        return release;
    }

    /** Month tickets given to book id. */
    public synchronized int tickets(String id) {
        return bookTickets.getOrDefault(id, 0);
    }

    /** The comments kept for a book (the file name the reader sent). */
    public synchronized List<String> comments(String book) {
        return new ArrayList<String>(comments.getOrDefault(book, new ArrayList<String>()));
    }

    /** Whether push client clientId is subscribed to book resId's new chapters. */
    public synchronized boolean subscribed(String clientId, String resId) {
        return pushSubscriptions.getOrDefault(clientId, new java.util.HashSet<String>()).contains(resId);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if (exchange.getRequestURI().getPath().equals("/help/ticket")) {
                body = ("<html><body><h1>Month tickets</h1><p>Each reader has " + MONTH_TICKETS
                        + " month tickets to give to the books they like.</p></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (exchange.getRequestURI().getPath().equals("/push/chapter")) {
                body = push(query).toString().getBytes(StandardCharsets.UTF_8);
            } else if (exchange.getRequestURI().getPath().equals("/cover")) {
                body = cover(query.get("id"));
                type = "image/png";
            } else {
                int act = Integer.parseInt(query.get("act"));
                synchronized (this) {
                    requests.merge(act, 1, Integer::sum);
                }
                heldBack.getOrDefault(act, new CountDownLatch(0)).await();
                body = answer(act, query).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException | JSONException | InterruptedException e) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(int act, Map<String, String> query) throws JSONException {
        switch (act) {
            case 1001:
                return config();
            case 5001:
                JSONObject recommend = list(act, "Recommended", books, query, "");
                recommend.getJSONArray("forms").put(form("OPT_WIDGET_BUTTON", null).put("float", true)
                        .put("items", new JSONArray().put(item("Search the store", null, API + 5003))));
                return recommend;
            case 5002:
                List<String[]> ranked = new ArrayList<String[]>(books);
                synchronized (this) {
                    ranked.sort(Comparator.comparing((String[] b) -> -bookVisits.getOrDefault(b[0], 0)));
                }
                return list(act, "Most read", ranked, query, "");
            case 5003:
                String keyword = query.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
                List<String[]> found = new ArrayList<String[]>();
                for (String[] book : keyword.isEmpty() ? new ArrayList<String[]>() : books) {
                    if ((book[1] + " " + book[2] + " " + book[3]).toLowerCase(Locale.ROOT).contains(keyword)) {
                        found.add(book);
                    }
                }
                return list(act, keyword.isEmpty() ? "Type a title, author or category" : found.size() + " found", found,
                        query, "&keyword=" + query.getOrDefault("keyword", "").replace(" ", "+"));
            case 5004:
                return signIn();
            case 5005:
                JSONArray categories = new JSONArray();
                for (String[] book : books) {
                    if (!categories.toString().contains("\"" + book[3] + "\"")) {
                        categories.put(book[3]);
                    }
                }
                JSONArray items = new JSONArray();
                for (int i = 0; i < categories.length(); i++) {
                    items.put(item(categories.getString(i), null, API + 5006 + "&category=" + categories.getString(i).replace(" ", "+")));
                }
                return new JSONObject().put("forms", new JSONArray().put(form("BOOK_LIST", "Categories").put("items", items)));
            case 5006:
                List<String[]> inCategory = new ArrayList<String[]>();
                for (String[] book : books) {
                    if (book[3].equals(query.get("category"))) {
                        inCategory.add(book);
                    }
                }
                return list(act, query.get("category"), inCategory, query, "&category=" + query.get("category").replace(" ", "+"));
            case 5010:
                return bookPage(query.get("id"));
            case 7001:
            case 7002:
                return ticket(act, query);
            case 7003:
                return comment(query);
            case 5011:
                return bookText(query.get("resid"));
            case 5012:
                return guess(query.getOrDefault("resid", ""));
            case 1021:
                return shelf(query.getOrDefault("bookIds", ""));
            case 5020:
                return chat.groupDetail(query.get("resID"));
            case 5021:
                return chat.userDetail(Long.parseLong(query.get("userID")), Integer.parseInt(query.getOrDefault("showType", "0")));
            default:
                throw new IllegalArgumentException("no action " + act);
        }
    }

    private JSONObject config() throws JSONException {
        JSONArray tabs = new JSONArray().put(tab("Recommend", 1, API + 5001)).put(tab("Ranking", 2, API + 5002))
                .put(tab("Categories", 3, API + 5005));
        JSONObject config = new JSONObject().put("frames", new JSONArray().put(new JSONObject().put("tabs", tabs)));
        return chatSocketUrl == null ? config : config.put("chatSocketUrl", chatSocketUrl);
    }

    /** Page "pi" (from 1) of the books, "ps" a page. */
    private JSONObject list(int act, String title, List<String[]> list, Map<String, String> query, String extra) throws JSONException {
        int pageIndex = Integer.parseInt(query.getOrDefault("pi", "1"));
        int pageSize = Integer.parseInt(query.getOrDefault("ps", "5"));
        JSONArray items = new JSONArray();
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(list.size(), pageIndex * pageSize); i++) {
            items.put(bookItem(list.get(i)));
        }
        JSONObject form = form("BOOK_LIST", pageIndex == 1 ? title : null).put("items", items);
        return new JSONObject().put("forms", new JSONArray().put(form)).put("pageIndex", pageIndex)
                .put("pageSize", pageSize).put("recordNum", list.size())
                .put("nextHref", API + act + extra + "&ps=" + pageSize + "&pi=" + (pageIndex + 1));
    }

    private JSONObject bookPage(String id) throws JSONException {
        String[] book = null;
        for (String[] b : books) {
            book = b[0].equals(id) ? b : book;
        }
        if (book == null) {
            throw new IllegalArgumentException("no book " + id);
        }
        synchronized (this) {
            bookVisits.merge(id, 1, Integer::sum);
        }
        JSONArray others = new JSONArray();
        for (String[] b : books) {
            if (b[2].equals(book[2]) && b != book) {
                others.put(bookItem(b));
            }
        }
        JSONArray forms = new JSONArray().put(form("BOOK_LIST", book[1]).put("items", new JSONArray().put(bookItem(book))))
                .put(form("OPT_WIDGET_BUTTON", null).put("items", new JSONArray()
                        .put(item("Read", null, "ndaction:readbook(/Service/Api.ashx?act=5011&resid=" + id + "&restype=5)"))
                        .put(item("Month ticket", null, "ndaction:monthticket(restype=5&resid=" + id + ")"))))
                .put(form("BOOK_LIST", "More by " + book[2]).put("items", others))
                .put(form("OPT_WIDGET_BUTTON", "Reward the author").put("items", new JSONArray()
                        .put(item("Reward", null, null).put("mockType", "DETAIL_COMMENT_REWARD"))));
        return new JSONObject().put("forms", forms).put("chatId", id);
    }

    /** 7001: a book's ticket info for the reader "userid"; 7002: the reader gives option "option"'s tickets. */
    private synchronized JSONObject ticket(int act, Map<String, String> query) throws JSONException {
        String[] book = null;
        for (String[] b : books) {
            book = b[0].equals(query.get("resid")) && "5".equals(query.get("restype")) ? b : book;
        }
        String user = query.getOrDefault("userid", "");
        int left = MONTH_TICKETS - ticketsSpent.getOrDefault(user, 0);
        if (book == null) {
            return new JSONObject().put("resultState", 10002).put("errMsg", "No such book");
        }
        if (act == 7001) {
            JSONArray options = new JSONArray();
            for (int n : TICKET_OPTIONS) {
                options.put(new JSONObject().put("title", n + (n == 1 ? " ticket" : " tickets"))
                        .put("hint", "A word for " + book[2] + " with your " + n + (n == 1 ? " ticket" : " tickets")));
            }
            return new JSONObject().put("resultState", 10000).put("bookName", book[1]).put("ticketsLeft", left)
                    .put("options", options).put("helpUrl", "How month tickets work|/help/ticket");
        }
        int option = Integer.parseInt(query.getOrDefault("option", "-1"));
        String message = query.getOrDefault("message", "");
        if (option < 0 || option >= TICKET_OPTIONS.length || message.length() > 50) {
            return new JSONObject().put("resultState", 10003)
                    .put("errMsg", message.length() > 50 ? "The word for the author is longer than 50 characters" : "No such option");
        }
        int count = TICKET_OPTIONS[option];
        if (count > left) {
            return new JSONObject().put("resultState", 10000).put("isActionNewStatus", false)
                    .put("message", "You have only " + left + " month tickets left");
        }
        ticketsSpent.merge(user, count, Integer::sum);
        bookTickets.merge(book[0], count, Integer::sum);
        return new JSONObject().put("resultState", 10000).put("isActionNewStatus", true)
                .put("message", book[1] + " now has " + bookTickets.get(book[0]) + " month tickets");
    }

    /** 7003: keeps the comment "content" on "book". */
    private synchronized JSONObject comment(Map<String, String> query) throws JSONException {
        String content = query.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            return new JSONObject().put("resultState", 10003).put("errMsg", "The comment is empty");
        }
        List<String> list = comments.computeIfAbsent(query.getOrDefault("book", ""), k -> new ArrayList<String>());
        list.add(content);
        return new JSONObject().put("resultState", 10000).put("isActionNewStatus", true)
                .put("message", "Comment " + list.size() + " on this book sent");
    }

    /**
     * 5012, "guess you like" for book resid: the other books by its author or in its category; for
     * no known book, every book, the most read first. Each has its id, name, author and cover href.
     */
    private JSONObject guess(String resid) throws JSONException {
        String[] book = null;
        for (String[] b : books) {
            book = b[0].equals(resid) ? b : book;
        }
        List<String[]> liked = new ArrayList<String[]>();
        for (String[] b : books) {
            if (book == null || (b != book && (b[2].equals(book[2]) || b[3].equals(book[3])))) {
                liked.add(b);
            }
        }
        if (book == null) {
            synchronized (this) {
                liked.sort(Comparator.comparing((String[] b) -> -bookVisits.getOrDefault(b[0], 0)));
            }
        }
        JSONArray list = new JSONArray();
        for (String[] b : liked) {
            list.put(new JSONObject().put("resid", b[0]).put("name", b[1]).put("author", b[2])
                    .put("img", "/cover?id=" + b[0]).put("link", ""));
        }
        return new JSONObject().put("resultState", 10000).put("books", list);
    }

    /** /push/chapter: subscribes (subscribe=1) or unsubscribes client "clientid" to book "resid"'s new chapters. */
    private synchronized JSONObject push(Map<String, String> query) throws JSONException {
        String resid = query.getOrDefault("resid", "");
        if (resid.isEmpty() || query.getOrDefault("clientid", "").isEmpty()) {
            return new JSONObject().put("resultState", 10003).put("errMsg", "No client or book");
        }
        java.util.Set<String> clientBooks = pushSubscriptions.computeIfAbsent(query.get("clientid"), k -> new java.util.HashSet<String>());
        if ("1".equals(query.get("subscribe"))) {
            clientBooks.add(resid);
        } else {
            clientBooks.remove(resid);
        }
        return new JSONObject().put("resultState", 10000).put("subscribed", clientBooks.contains(resid));
    }

    /** The reader's online book: its name and its text, written from the book's catalogue line. */
    private JSONObject bookText(String id) throws JSONException {
        for (String[] book : books) {
            if (book[0].equals(id)) {
                StringBuilder text = new StringBuilder(book[1]).append("\nby ").append(book[2]).append("\n");
                for (int chapter = 1; chapter <= 3; chapter++) {
                    text.append("\nChapter ").append(chapter).append("\n").append(book[1]).append(" is a ")
                            .append(book[3].toLowerCase(Locale.ROOT)).append(" story by ").append(book[2]).append(".\n");
                }
                return new JSONObject().put("resultState", 10000).put("resid", id).put("name", book[1])
                        .put("text", text.toString());
            }
        }
        return new JSONObject().put("resultState", 404);
    }

    /**
     * The shelf panel: the four most read books as recommendations, a strip with each category's
     * number of books, and the last update (stubs/updates.tsv) of each book id asked about.
     */
    private JSONObject shelf(String bookIds) throws JSONException {
        List<String[]> ranked = new ArrayList<String[]>(books);
        synchronized (this) {
            ranked.sort(Comparator.comparing((String[] b) -> -bookVisits.getOrDefault(b[0], 0)));
        }
        JSONArray recommended = new JSONArray();
        for (int i = 0; i < Math.min(4, ranked.size()); i++) {
            recommended.put(bookItem(ranked.get(i)));
        }
        Map<String, Integer> categories = new java.util.LinkedHashMap<String, Integer>();
        for (String[] book : books) {
            categories.merge(book[3], 1, Integer::sum);
        }
        JSONArray strip = new JSONArray();
        for (Map.Entry<String, Integer> category : categories.entrySet()) {
            strip.put(item(category.getKey() + ": " + category.getValue() + " books", null,
                    API + 5006 + "&category=" + category.getKey().replace(" ", "+")));
        }
        JSONObject times = new JSONObject();
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/updates.tsv"), StandardCharsets.UTF_8)) {
                String[] update = line.split("\t");
                if (!line.startsWith("#") && update.length > 1 && java.util.Arrays.asList(bookIds.split(",")).contains(update[0])) {
                    times.put(update[0], Long.parseLong(update[1]));
                }
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return new JSONObject().put("forms", new JSONArray().put(form("READ_PROGRESS", null).put("items", recommended))
                .put(form("LINEAR_SCROLLING", null).put("items", strip))).put("updateTimes", times);
    }

    private JSONObject signIn() throws JSONException {
        JSONArray forms = new JSONArray().put(form("SIGN_IN", "Daily sign-in").put("items", new JSONArray()
                .put(item("Sign in every day for reading rewards", null, null))));
        for (String[] book : books) {
            forms.put(form("BOOK_LIST", null).put("items", new JSONArray().put(bookItem(book))));
        }
        forms.put(form("OPT_WIDGET_BUTTON", "Reward an author").put("items", new JSONArray()
                .put(item("Reward", null, null).put("mockType", "DETAIL_COMMENT_REWARD"))));
        return new JSONObject().put("forms", forms);
    }

    private static JSONObject tab(String title, int type, String href) throws JSONException {
        return new JSONObject().put("title", title).put("type", type).put("href", href);
    }

    private static JSONObject form(String style, String title) throws JSONException {
        JSONObject form = new JSONObject().put("style", style);
        return title == null ? form : form.put("title", title);
    }

    private static JSONObject item(String title, String text, String href) throws JSONException {
        JSONObject item = new JSONObject().put("title", title);
        return href == null ? item.put("text", text) : item.put("text", text).put("href", href);
    }

    private static JSONObject bookItem(String[] book) throws JSONException {
        return item(book[1], book[2] + " · " + book[3], API + 5010 + "&id=" + book[0]).put("resID", book[0])
                .put("img", "/cover?id=" + book[0]);
    }

    /** A plain cover: the book's colour as a solid 60x80 PNG. */
    private byte[] cover(String id) throws IOException {
        for (String[] book : books) {
            if (book[0].equals(id)) {
                BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
                int rgb = new Color(Integer.parseInt(book[4], 16)).getRGB();
                for (int x = 0; x < 60; x++) {
                    for (int y = 0; y < 80; y++) {
                        image.setRGB(x, y, rgb);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                return out.toByteArray();
            }
        }
        throw new IllegalArgumentException("no cover " + id);
    }
}
