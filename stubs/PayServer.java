package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the pay SDK's pay and account server, on 127.0.0.1 only. It answers the SDK's JSON
 * POSTs to /api ({"ActionID":n,"Content":{...}}) and feedback POSTs to /FeedBack. It keeps accounts
 * (registered through it, or created by a test), the SMS codes it issued, the tokens it issued, and
 * sends the config XML with its 3DES key, which it uses to decrypt the encrypted fields. It refuses
 * by default: a login needs an existing account and its password; an account has no balance and no
 * pay password, so no payment and no password-free switch passes, until a test's own call sets them.
 * It keeps each account's bills (added by a test, or from the orders it created) and pages them by month.
 * Run alone: java stubs.PayServer [port] (default 8090).
 */
public class PayServer {

    static class Account {
        long id;
        String name;
        String password;
        String payPassword = "";
        double balance;
        int vipLevel = 1;
        int avoidPasswordStatus;
        double avoidPasswordMoney;
        int openAccountStatus;
        final List<Bill> bills = new ArrayList<>();
    }

    static class Bill {
        boolean income;
        String serial;
        String time;
        double money;
        String appName;
        long appId;
        String merchandise;
        int status = 1;
    }

    static final double UPPER_LIMIT = 200;

    private final HttpServer server;
    private final String key;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private long nextId = 10001;
    private int failingAction, failingStatus;

    public PayServer(int port) throws Exception {
        byte[] keyBytes = new byte[24];
        random.nextBytes(keyBytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : keyBytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        key = hex.toString();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/api", this::api);
        server.createContext("/FeedBack", this::feedBack);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        PayServer server = new PayServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("PayServer on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- a test's own calls ----

    public synchronized void createAccount(String name, String password) {
        Account account = new Account();
        account.id = nextId++;
        account.name = name;
        account.password = password;
        accounts.put(name, account);
    }

    /** The last SMS code sent to the phone, or null. */
    public synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    /** Issues a login token for the account, as a login would. */
    public synchronized String issueToken(String name) {
        String token = Long.toHexString(random.nextLong());
        tokens.put(token, accounts.get(name));
        return token;
    }

    /** Opens the account for payment with a pay password and a balance (yuan). */
    public synchronized void setPayAccount(String name, String payPassword, double balance) {
        Account account = accounts.get(name);
        account.openAccountStatus = 1;
        account.payPassword = payPassword;
        account.balance = balance;
    }

    /** Adds an outlay or income bill; time is "yyyy-MM-dd HH:mm:ss". */
    public synchronized void addBill(String name, boolean income, String time, double money, String appName, long appId,
            String merchandise) {
        Bill bill = new Bill();
        bill.income = income;
        bill.serial = String.valueOf(1000000 + random.nextInt(9000000));
        bill.time = time;
        bill.money = money;
        bill.appName = appName;
        bill.appId = appId;
        bill.merchandise = merchandise;
        accounts.get(name).bills.add(bill);
    }

    public synchronized double balance(String name) {
        return accounts.get(name).balance;
    }

    public synchronized int avoidPasswordStatus(String name) {
        return accounts.get(name).avoidPasswordStatus;
    }

    /** From now on the action is answered with this HTTP status, as by a server in trouble. */
    public synchronized void failAction(int action, int status) {
        failingAction = action;
        failingStatus = status;
    }

    public synchronized boolean hasAccount(String name, String password) {
        Account account = accounts.get(name);
        return account != null && account.password.equals(password);
    }

    // ---- the protocol ----

    private void api(HttpExchange exchange) {
        try {
            JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), "UTF-8"));
            int action = request.getInt("ActionID");
            JSONObject answer;
            int failing;
            synchronized (this) {
                failing = action == failingAction ? failingStatus : 0;
                answer = failing != 0 ? null : answer(action, request.getJSONObject("Content"));
            }
            if (failing != 0) {
                reply(exchange, failing, "failed");
            } else if (answer == null) {
                reply(exchange, 400, "unknown action");
            } else {
                reply(exchange, 200, answer.toString());
            }
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e));
        }
    }

    private JSONObject answer(int action, JSONObject c) throws Exception {
        switch (action) {
            case 100001:
                return ok().put("Config", "<PayConfig LocalKey=\"" + key + "\"><AvoidPassword UpperLimit=\""
                        + UPPER_LIMIT + "\"/><Channel Name=\"91\u8c46\" PayId=\"1\" PayType=\"1\"/></PayConfig>");
            case 110001: {
                Account account = accounts.get(decrypt(c.optString("mUserName")));
                if (account == null || !account.password.equals(decrypt(c.optString("mPassword")))) {
                    return refuse("Wrong account or password");
                }
                return accountEntity(account, issueToken(account.name));
            }
            case 110002: {
                String token = c.optString("mLoginToken");
                Account account = tokens.get(token);
                return account == null ? refuse("Unknown token") : accountEntity(account, token);
            }
            case 110004: {
                String phone = c.optString("mMobilePhone");
                if (!phone.matches("1\\d{10}")) {
                    return refuse("The number is not valid");
                }
                if (accounts.containsKey(phone)) {
                    return refuse("The number is already registered");
                }
                codes.put(phone, String.format("%04d", random.nextInt(10000)));
                return ok();
            }
            case 110006: {
                String code = codes.get(c.optString("MobilePhone"));
                return code != null && code.equals(c.optString("VerifyCode")) ? ok() : refuse("The code is wrong");
            }
            case 110007:
            case 110008: {
                String name = decrypt(c.optString("mMobilePhone"));
                String password = decrypt(c.optString("mPassword"));
                if (action == 110007) {
                    String code = codes.get(name);
                    if (code == null || !code.equals(c.optString("mVerifyCode"))) {
                        return refuse("The code is wrong");
                    }
                    codes.remove(name);
                } else if (!name.contains("@")) {
                    return refuse("The address is not valid");
                }
                if (accounts.containsKey(name)) {
                    return refuse("The account is already registered");
                }
                if (password.length() < 6) {
                    return refuse("The password needs at least 6 characters");
                }
                createAccount(name, password);
                return ok();
            }
            case 110005: {
                String password = c.optString("mPassword");
                boolean valid = password.length() >= 6 && password.length() <= 16;
                return new JSONObject().put("ResultCode", valid ? 1 : 0)
                        .put("ResultMsg", valid ? "" : "The password needs 6 to 16 characters");
            }
            case 120002:
            case 120003: {
                Account account = byId(c.optLong("mUserID"));
                String expected = account == null ? null
                        : account.payPassword.isEmpty() ? account.password : account.payPassword;
                double money = c.optDouble("mMoney");
                if (account == null || account.openAccountStatus == 0) {
                    return refuse("The account is not opened for payment");
                }
                if (!expected.equals(decrypt(c.optString("mPayPassword")))) {
                    return refuse("Wrong password");
                }
                if (action == 120002 && (money < 0 || money > UPPER_LIMIT)) {
                    return refuse("The amount is out of range");
                }
                account.avoidPasswordStatus = c.optInt("mAvoidPassword");
                account.avoidPasswordMoney = action == 120002 ? money : 0;
                return ok();
            }
            case 130001:
            case 130002:
            case 130003:
                return bills(action, c);
            case 140001: {
                Account account = byId(c.optLong("UserID"));
                double money = Double.parseDouble(c.optString("OrderMoney", "0"));
                if (account == null || account.payPassword.isEmpty()
                        || !account.payPassword.equals(decrypt(c.optString("PayPassword")))) {
                    return refuse("Wrong pay password");
                }
                if (money <= 0 || money > account.balance) {
                    return refuse("The balance is too low");
                }
                account.balance -= money;
                Bill bill = new Bill();
                bill.serial = c.optString("CooperatorOrderSerial");
                bill.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                bill.money = money;
                bill.appName = c.optString("MerchandiseName");
                bill.appId = c.optLong("MerchandiseID");
                bill.merchandise = c.optString("MerchandiseName");
                account.bills.add(bill);
                return ok().put("errorMsg", String.format("Paid %.2f, balance %.2f", money, account.balance));
            }
            default:
                return null;
        }
    }

    private Account byId(long id) {
        for (Account account : accounts.values()) {
            if (account.id == id) {
                return account;
            }
        }
        return null;
    }

    /** One page of the month's outlay, income or one app's bills, newest first, with the month's count and totals. */
    private JSONObject bills(int action, JSONObject c) throws Exception {
        Account account = byId(c.optLong("UserID"));
        String date = c.optString("Date");
        List<Bill> month = new ArrayList<>();
        double totalOut = 0, totalIn = 0;
        for (Bill bill : account == null ? new ArrayList<Bill>() : account.bills) {
            if (bill.time.startsWith(date.substring(0, 7)) && bill.income == (action == 130002)
                    && (action != 130003 || bill.appId == c.optLong("AppID"))) {
                month.add(bill);
                totalOut += bill.income ? 0 : bill.money;
                totalIn += bill.income ? bill.money : 0;
            }
        }
        month.sort((a, b) -> b.time.compareTo(a.time));
        int size = c.optInt("PageSize"), from = c.optInt("PageIndex") * size;
        JSONArray orders = new JSONArray();
        for (int i = from; i < Math.min(from + size, month.size()); i++) {
            Bill bill = month.get(i);
            orders.put(new JSONObject().put("OrderSerial", bill.serial).put("OrderMoney", bill.money)
                    .put("AppName", bill.appName).put("ApplicationID", bill.appId).put("StartDateTime", bill.time)
                    .put("OrderStatus", bill.status).put("MerchandiseName", bill.merchandise));
        }
        return new JSONObject().put("RecordCount", month.size()).put("OrdersDate", date).put("Orders", orders)
                .put("TotalOutMoney", totalOut).put("TotalInMoney", totalIn);
    }

    private void feedBack(HttpExchange exchange) {
        try {
            String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
            Account account;
            synchronized (this) {
                account = tokens.get(body.startsWith("LoginToken=") ? body.substring(11) : "");
            }
            reply(exchange, 200, account == null ? "Feedback received" : "Feedback received from " + account.name);
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e));
        }
    }

    private JSONObject accountEntity(Account account, String token) throws Exception {
        return ok().put("UserID", account.id).put("LoginToken", token).put("CurrentVipLevel", account.vipLevel)
                .put("AccountTotalMoney", account.balance).put("AvoidPasswordStatus", account.avoidPasswordStatus)
                .put("AvoidPasswordMoney", account.avoidPasswordMoney)
                .put("PayPasswordStatus", account.payPassword.isEmpty() ? 0 : 1)
                .put("OpenAccountStatus", account.openAccountStatus);
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("result", true).put("errorMsg", "");
    }

    private static JSONObject refuse(String message) throws Exception {
        return new JSONObject().put("result", false).put("errorMsg", message);
    }

    /** The text of a 3DES-CBC (zero iv) hex field; "" when it does not decrypt under the key. */
    String decrypt(String hex) {
        try {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            byte[] keyBytes = new byte[24];
            for (int i = 0; i < 24; i++) {
                keyBytes[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DESede"), new IvParameterSpec(new byte[8]));
            return new String(cipher.doFinal(data), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String text) {
        try {
            byte[] bytes = text.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception ignored) {
            exchange.close();
        }
    }
}
