/*
 * Stand-in for the app's own JSON server, which can't be had here: a small working replacement
 * written from what the app's screens send and read. It keeps its state in memory (tables of JSON
 * rows, seeded from seed.json beside it) and computes every answer from that state.
 * Every request is a POST of {"Multi":{...}} to /<folder>/<Endpoint>; every reply is
 * {"Multi":{"response":"Success"|"Fail", "Message":..., ...}}.
 * What the real server would send by SMS is printed to the log and kept in `sms`.
 *
 * Tables shared between the endpoint files (rows are JSONObjects, ids are text):
 *   users: id, mobileNumber, password, pin, userType, parentId, outletId, companyName, name, email,
 *          address, stateId, cityId, pincode, commissionType ("0" Flat, "1" Percentage),
 *          currentBalance, utilityBalance, authoKey, tokenNumber
 *   ledger: see post()
 *   recharges: id, userId, operatorId, operatorName, serviceName, number, amount, commission,
 *          status, date, balance ("currentBalance" or "utilityBalance"), closingBalance, transactionId
 *   transfers: id, fromUserId, toUserId, amount, balance, kind ("Transfer" or "Revert"), date, requestId
 *   paymentRequests: id, userId, toUserId, amount, bankName, accountNumber, mode, reference, remark,
 *          date, status ("Pending" or "Approved")
 *   complaints, remitters, beneficiaries, feedback, and the seed tables of seed.json.
 */
package walletserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class WalletServer {

    /** A refusal: answered as "Fail" with this message. */
    public static class Fail extends Exception {
        public Fail(String message) {
            super(message);
        }
    }

    /** One endpoint: takes the "Multi" object of the request (and the Authentication header). */
    public interface Endpoint {
        JSONObject handle(JSONObject multi, String authentication) throws Exception;
    }

    public static final int DEFAULT_PORT = 8089;
    public static final String FOLDER = "api";

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    /** Endpoints that fail as a server in trouble or a broken network does: HTTP 503, no reply. For tests. */
    public final Set<String> down = Collections.synchronizedSet(new HashSet<String>());
    /** Replies that tests set for an endpoint, each sent once in place of the computed answer. */
    public final Map<String, JSONObject> nextReply = Collections.synchronizedMap(new HashMap<String, JSONObject>());
    /** Text messages the real server would have sent, newest last: {"mobile", "text"}. */
    public final List<String[]> sms = new ArrayList<>();
    private final Random random = new Random();

    public WalletServer() throws IOException, JSONException {
        loadSeed();
        Accounts.register(this);
        Services.register(this);
        Members.register(this);
        Reports.register(this);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        WalletServer server = new WalletServer();
        server.start(port);
        System.out.println("Listening on 127.0.0.1:" + port + "/" + FOLDER + "; type: approve <requestId>");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            try {
                if (words.length == 2 && words[0].equals("approve")) {
                    server.approveRequest(words[1]);
                    System.out.println("approved " + words[1]);
                } else if (!line.trim().isEmpty()) {
                    System.out.println("type: approve <requestId>");
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    }

    public synchronized void start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/" + FOLDER + "/", this::serve);
        http.start();
    }

    /** The admin's side: approves a payment request sent to the admin, crediting the sender. */
    public synchronized void approveRequest(String requestId) throws Exception {
        Members.approve(this, requestId);
    }

    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(FOLDER.length() + 2);
        if (down.contains(name)) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        JSONObject reply = nextReply.remove(name);
        synchronized (this) {
            reply = reply != null ? reply : answer(name, readBody(exchange.getRequestBody()),
                    exchange.getRequestHeaders().getFirst("Authentication"));
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers one request; public so tests may call an endpoint directly. */
    public synchronized JSONObject answer(String name, String body, String authentication) {
        JSONObject multi;
        try {
            Endpoint endpoint = endpoints.get(name);
            if (endpoint == null) {
                throw new Fail("Unknown service " + name + ".");
            }
            JSONObject request = new JSONObject(body == null || body.isEmpty() ? "{}" : body);
            multi = endpoint.handle(request.optJSONObject("Multi") == null ? new JSONObject() : request.getJSONObject("Multi"), authentication);
            multi.put("response", "Success");
            if (!multi.has("Message")) {
                multi.put("Message", "Success");
            }
        } catch (Fail fail) {
            multi = fail(fail.getMessage());
        } catch (Exception e) {
            multi = fail("Invalid request: " + e.getMessage());
        }
        try {
            return new JSONObject().put("Multi", multi);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject fail(String message) {
        try {
            return new JSONObject().put("response", "Fail").put("Message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private void loadSeed() throws IOException, JSONException {
        InputStream in = WalletServer.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IOException("seed.json is not on the class path");
        }
        JSONObject seed = new JSONObject(readBody(in));
        for (java.util.Iterator<String> names = seed.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONArray rows = seed.getJSONArray(name);
            for (int i = 0; i < rows.length(); i++) {
                insert(name, rows.getJSONObject(i));
            }
        }
    }

    // ---- state ----

    /** All rows of a table, oldest first (created empty on first use). */
    public List<JSONObject> table(String name) {
        List<JSONObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** Adds a row; a row without "id" gets the next number of its table. */
    public JSONObject insert(String name, JSONObject row) throws JSONException {
        int last = lastIds.containsKey(name) ? lastIds.get(name) : 0;
        if (!row.has("id")) {
            row.put("id", String.valueOf(last + 1));
        }
        try {
            last = Math.max(last, Integer.parseInt(row.getString("id")));
        } catch (NumberFormatException ignored) {
        }
        lastIds.put(name, last);
        table(name).add(row);
        return row;
    }

    /** The rows whose field equals the value (compared as text). */
    public List<JSONObject> where(String name, String field, Object value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : table(name)) {
            if (String.valueOf(value).equals(row.optString(field, null))) {
                found.add(row);
            }
        }
        return found;
    }

    /** The first row whose field equals the value, or null. */
    public JSONObject find(String name, String field, Object value) {
        List<JSONObject> found = where(name, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    public JSONObject user(String userId) {
        return find("users", "id", userId);
    }

    public JSONObject userByMobile(String mobile) {
        return find("users", "mobileNumber", mobile);
    }

    /**
     * The user that made the call: userId and tokenNumber of the body and the Authentication
     * header must match what AppLogin issued.
     */
    public JSONObject caller(JSONObject multi, String authentication) throws Fail {
        JSONObject user = user(multi.optString("userId"));
        if (user == null || user.optString("tokenNumber").isEmpty()
                || !user.optString("tokenNumber").equals(multi.optString("tokenNumber"))
                || !user.optString("authoKey").equals(authentication)) {
            throw new Fail("Session expired. Please login again.");
        }
        return user;
    }

    public String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A six-digit code, sent to the mobile number (printed to the log). */
    public String sendOtp(String mobile, String purpose) {
        String otp = String.valueOf(100000 + random.nextInt(900000));
        sendSms(mobile, purpose + " OTP: " + otp);
        return otp;
    }

    public void sendSms(String mobile, String text) {
        sms.add(new String[]{mobile, text});
        System.out.println("[sms to " + mobile + "] " + text);
    }

    /** The code in the last text message sent to a mobile number, or null. For tests. */
    public synchronized String lastCode(String mobile) {
        for (int i = sms.size() - 1; i >= 0; i--) {
            if (sms.get(i)[0].equals(mobile)) {
                String text = sms.get(i)[1];
                return text.substring(text.lastIndexOf(' ') + 1);
            }
        }
        return null;
    }

    // ---- values ----

    /** A positive amount from the request, else Fail. */
    public static double amount(String text) throws Fail {
        try {
            double value = Double.parseDouble(text.trim());
            if (value > 0 && !Double.isInfinite(value)) {
                return value;
            }
        } catch (RuntimeException ignored) {
        }
        throw new Fail("Please enter a valid amount.");
    }

    public static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    public static double balance(JSONObject user, String field) {
        return Double.parseDouble(user.optString(field, "0"));
    }

    /** Adds delta to a balance field ("currentBalance" or "utilityBalance") and returns the new balance. */
    public static double credit(JSONObject user, String field, double delta) throws JSONException {
        double value = balance(user, field) + delta;
        user.put(field, money(value));
        return value;
    }

    /**
     * Moves delta on a user's balance ("currentBalance" or "utilityBalance") and records it in the
     * "ledger" table: userId, balance, date, description, credit, debit, openingBalance, closingBalance.
     */
    public JSONObject post(JSONObject user, String field, double delta, String description) throws JSONException {
        double opening = balance(user, field);
        double closing = credit(user, field, delta);
        return insert("ledger", new JSONObject()
                .put("userId", user.getString("id"))
                .put("balance", field)
                .put("date", now())
                .put("description", description)
                .put("credit", money(Math.max(delta, 0)))
                .put("debit", money(Math.max(-delta, 0)))
                .put("openingBalance", money(opening))
                .put("closingBalance", money(closing)));
    }

    public static String now() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * One page of rows: pages hold `size` rows and `index` counts from 0 (as the app sends it); an
     * empty page is a Fail with the given message.
     */
    public static JSONArray page(List<JSONObject> rows, String index, int size, String emptyMessage) throws Fail {
        int page;
        try {
            page = Math.max(0, Integer.parseInt(index.trim()));
        } catch (RuntimeException e) {
            page = 0;
        }
        JSONArray out = new JSONArray();
        for (int i = page * size; i < rows.size() && i < (page + 1) * size; i++) {
            out.put(rows.get(i));
        }
        if (out.length() == 0) {
            throw new Fail(emptyMessage);
        }
        return out;
    }
}
