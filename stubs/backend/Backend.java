// Stand-in for the app's backend server, which can't be had here: a small HTTP server on this
// machine that answers the app's form POSTs (POST /mojo/<name>.json) with JSON. Its state is
// real and kept in memory: users keyed by e-mail with their token pair, a ledger from which the
// balances are computed, and the catalogues read from catalogue.json beside this file.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {
    public static final int DEFAULT_PORT = 8085;

    /** Answers one endpoint; user is the signed-in user, or null on the public endpoints. */
    public interface Endpoint {
        JsonObject handle(Map<String, String> form, User user);
    }

    public static class User {
        public final String id;
        public final String email;
        public String token = "";
        public String authToken = "";
        public String password = "";
        /** Profile values, under the keys of the profile payload. */
        public final Map<String, String> fields = new LinkedHashMap<String, String>();
        /** The user's offer tasks, by campaign key. */
        public final Map<String, JsonObject> tasks = new LinkedHashMap<String, JsonObject>();
        /** The user's social networks, by type: the profile posted and the tasks shared. */
        public final Map<String, JsonObject> social = new LinkedHashMap<String, JsonObject>();

        User(String id, String email) {
            this.id = id;
            this.email = email;
        }
    }

    /** One ledger line: a credit (positive) or a payout (negative), in coins or in MB of data. */
    public static class Entry {
        public final User user;
        public final String unit;
        public final BigDecimal amount;
        public final String label;
        public final Date date = new Date();

        Entry(User user, String unit, BigDecimal amount, String label) {
            this.user = user;
            this.unit = unit;
            this.amount = amount;
            this.label = label;
        }
    }

    public static final String COINS = "coins";
    public static final String DATA = "mb";

    public final JsonObject catalogue;
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    public final List<Entry> ledger = new ArrayList<Entry>();
    private final Map<String, Endpoint> publicRoutes = new HashMap<String, Endpoint>();
    private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
    private final SecureRandom random = new SecureRandom();
    final HttpServer server;

    public Backend(int port) throws IOException {
        catalogue = JsonParser.parseReader(new InputStreamReader(
                Backend.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        publicRoutes.put("config_in", new Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, User user) {
                JsonObject json = new JsonObject();
                json.addProperty("url", baseUrl());
                return json;
            }
        });
        Endpoint signIn = new Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, User user) {
                return signIn(form, true);
            }
        };
        publicRoutes.put("signup", signIn);
        publicRoutes.put("token", signIn);
        publicRoutes.put("login", new Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, User user) {
                return signIn(form, false);
            }
        });
        routes.put("userDetails", new Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, User user) {
                return profile(user);
            }
        });
        OfferEndpoints.register(this);
        TaskEndpoints.register(this);
        FreeDataEndpoints.register(this);
        PayoutEndpoints.register(this);
        AccountEndpoints.register(this);
        MiscEndpoints.register(this);
    }

    public static Backend start(int port) throws IOException {
        Backend backend = new Backend(port);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Backend stand-in listening on " + backend.baseUrl());
    }

    /** Signs in a known e-mail; with create, a new e-mail gets an account first. */
    private JsonObject signIn(Map<String, String> form, boolean create) {
        String email = value(form, "email").trim().toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return reply("0", "Please sign in with a valid e-mail address.");
        }
        User user = users.get(email);
        if (user == null) {
            if (!create) {
                return reply("0", "No account for " + email + " yet.");
            }
            user = new User(String.valueOf(users.size() + 1), email);
            user.fields.put("userName", email.substring(0, email.indexOf('@')));
            user.fields.put("referralCode", String.valueOf(100000 + users.size() + 1));
            user.fields.put("countryCode", setting("countryCode"));
            user.fields.put("referredBy", referrer(value(form, "referralUser")));
            users.put(email, user);
        }
        user.fields.put("imeiNo", value(form, "imeiNo"));
        user.fields.put("parseid", value(form, "parseid"));
        user.fields.put("additional_country", value(form, "additional_country"));
        user.token = newToken();
        user.authToken = newToken();
        return profile(user);
    }

    /** The id of the user whose referral code the install referrer names, or "". */
    private String referrer(String referralUser) {
        for (User other : users.values()) {
            String code = other.fields.get("referralCode");
            if (referralUser.equals(code) || referralUser.endsWith("=" + code)) {
                return other.id;
            }
        }
        return "";
    }

    /** The profile payload that sign-in and user details answer. */
    public JsonObject profile(User user) {
        JsonObject json = reply("1", "");
        for (Map.Entry<String, String> field : user.fields.entrySet()) {
            json.addProperty(field.getKey(), field.getValue());
        }
        json.addProperty("userId", user.id);
        json.addProperty("token", user.token);
        json.addProperty("auth_token", user.authToken);
        json.addProperty("email", user.email);
        json.addProperty("currency", setting("currency"));
        json.addProperty("main_balance", balance(user, COINS).toPlainString());
        json.addProperty("balanceText", balance(user, COINS).toPlainString());
        json.addProperty("minimumBalance", setting("minimumBalance"));
        json.addProperty("total_data", String.valueOf(balance(user, DATA).intValue()));
        json.addProperty("rechargeType", setting("rechargeType"));
        json.addProperty("aboutText", setting("aboutText"));
        json.addProperty("shareLink", baseUrl() + "r/<ReferralCode>");
        json.addProperty("shareText", setting("shareText"));
        json.addProperty("homeUrl", baseUrl() + "mojo/home/" + user.id);
        json.addProperty("offerwallPrefix", baseUrl() + "mojo/offerwall/");
        json.addProperty("offerwallAltPrefix", baseUrl() + "mojo/offerwall/");
        json.addProperty("mobileVerificationPending",
                catalogue.getAsJsonObject("settings").get("requireMobileVerification").getAsBoolean()
                        && !"1".equals(user.fields.get("mobile_verified")) ? "1" : "0");
        json.addProperty("tabs", catalogue.getAsJsonObject("settings").get("tabs").toString());
        return json;
    }

    public BigDecimal balance(User user, String unit) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Entry entry : ledger) {
            if (entry.user == user && entry.unit.equals(unit)) {
                sum = sum.add(entry.amount);
            }
        }
        return sum.stripTrailingZeros();
    }

    public Entry book(User user, String unit, BigDecimal amount, String label) {
        boolean firstCredit = amount.signum() > 0 && !AccountEndpoints.hasEarned(this, user);
        Entry entry = new Entry(user, unit, amount, label);
        ledger.add(entry);
        User referrer = firstCredit ? userById(user.fields.get("referredBy")) : null;
        if (referrer != null) {
            // a referred friend's first credit earns the referrer the referral reward
            book(referrer, COINS, catalogue.getAsJsonObject("referral").get("reward").getAsBigDecimal(),
                    AccountEndpoints.REFERRAL_LABEL + " reward for " + user.fields.get("userName"));
        }
        return entry;
    }

    /** The user with this id, or null. */
    public User userById(String id) {
        for (User user : users.values()) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    public String setting(String name) {
        return catalogue.getAsJsonObject("settings").get(name).getAsString();
    }

    public JsonArray list(String name) {
        return catalogue.getAsJsonArray(name);
    }

    /** Adds an endpoint that needs a signed-in user. */
    public void route(String name, Endpoint endpoint) {
        routes.put(name, endpoint);
    }

    /** Serves the paths under this prefix with the handler (for files the JSON answers link to). */
    public void serve(String prefix, HttpHandler handler) {
        server.createContext(prefix, handler);
    }

    public static JsonObject reply(String status, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("message", message);
        return json;
    }

    /** A success answer listing these rows under "response". */
    public static JsonObject rows(JsonArray rows) {
        JsonObject json = reply("1", "");
        json.add("response", rows);
        return json;
    }

    /** The first object of the list whose field holds this value, or null. */
    public static JsonObject find(JsonArray list, String field, String value) {
        for (JsonElement element : list) {
            JsonElement found = element.getAsJsonObject().get(field);
            if (found != null && !found.isJsonNull() && found.getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    public static String value(Map<String, String> form, String name) {
        String value = form.get(name);
        return value == null ? "" : value;
    }

    public static String date(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private User userFor(Map<String, String> form) {
        for (User user : users.values()) {
            if (user.token.length() > 0 && user.token.equals(form.get("token"))
                    && user.authToken.equals(form.get("auth_token"))) {
                return user;
            }
        }
        return null;
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            form.putAll(parseForm(query));
        }
        JsonObject json;
        String name = path.startsWith("/mojo/") && path.endsWith(".json")
                ? path.substring("/mojo/".length(), path.length() - ".json".length()) : "";
        if (publicRoutes.containsKey(name)) {
            json = publicRoutes.get(name).handle(form, null);
        } else if (routes.containsKey(name)) {
            User user = userFor(form);
            json = user == null ? reply("2", "Session expired. Please login again.") : routes.get(name).handle(form, user);
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
