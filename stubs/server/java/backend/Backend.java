// Part of the stand-in replacement for the app's backend, which can't be had here.
// A small working HTTP server (com.sun.net.httpserver + Gson) that answers the app's
// "<base><endpoint>.php" calls from in-memory state seeded from seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The server: routing, body parsing, authentication and the public API used by tests. */
public final class Backend {

    /** A handler computes the answer of one endpoint; it may throw {@link Fail}. */
    interface Handler { JsonObject handle(Req r); }

    /** An error answer: {"response_code":code,"error_message":message}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        Fail(String code, String message) { super(message); this.code = code; }
    }

    /** One request: endpoint name, flat string parameters and the authenticated user (if any). */
    static final class Req {
        final String endpoint;
        final Map<String, String> p;
        final String host;
        JsonObject user;
        Req(String endpoint, Map<String, String> p, String host) { this.endpoint = endpoint; this.p = p; this.host = host; }
        /** Trimmed value or "" when absent. */
        String opt(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        /** Trimmed value; answers 407 when absent or empty. */
        String need(String k) {
            String v = opt(k);
            if (v.isEmpty()) throw new Fail("407", "Missing parameter: " + k + ".");
            return v;
        }
        int needInt(String k) {
            try { return Integer.parseInt(need(k)); } catch (NumberFormatException e) { throw new Fail("406", "Invalid value for " + k + "."); }
        }
        /** Positive amount; accepts exponent forms such as "1.0E7" as sent by Float.toString. */
        double needAmount(String k) {
            double v;
            try { v = Double.parseDouble(need(k)); } catch (NumberFormatException e) { throw new Fail("406", "Invalid amount."); }
            if (Double.isNaN(v) || Double.isInfinite(v) || v <= 0) throw new Fail("406", "Invalid amount.");
            return v;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    /** Endpoints answered without authKey/authSecretKey (the app sends none to them). */
    private static final Set<String> OPEN = Set.of("login", "register", "validateUser", "doForgotPassword");

    final State st;
    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer server;
    private ExecutorService pool;

    private Backend(State st) {
        this.st = st;
        Accounts.register(this);
        Stock.register(this);
        Reports.register(this);
        Inbox.register(this);
        Recharges.register(this);
        Bills.register(this);
    }

    void on(String endpoint, Handler h) { handlers.put(endpoint, h); }

    /** Starts a server on 127.0.0.1 (port 0 = a free port) with fresh state from the seed file. */
    public static Backend start(int port) throws IOException {
        Backend b = new Backend(State.fromSeed());
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.server.createContext("/", b::serve);
        b.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        b.server.setExecutor(b.pool);
        b.server.start();
        return b;
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend b = start(port);
        System.out.println("Replacement backend listening on " + b.baseUrl());
    }

    /** Wallet balance (AED) of a user, for tests. */
    public double balance(String username) {
        synchronized (st) { return st.wallet(st.userByName(username)).get("balance").getAsDouble(); }
    }

    /** A copy of the whole in-memory state, for tests. */
    public JsonObject state() {
        synchronized (st) { return st.root.deepCopy(); }
    }

    /** Sets the published app version so the app's update check can be exercised (the app sends versionCode 8). */
    public void setAppVersion(int latestVersionCode, int minimumVersionCode) {
        synchronized (st) {
            JsonObject v = st.root.getAsJsonObject("appVersion");
            v.addProperty("latestVersionCode", latestVersionCode);
            v.addProperty("minimumVersionCode", minimumVersionCode);
        }
    }

    /** Ends every offer a day ago, so the offers screen can be seen with none valid. */
    public void endOffers() {
        synchronized (st) {
            for (JsonObject offer : st.objects("offers")) offer.addProperty("validTill", State.now() - 86400);
        }
    }

    /** Sets the rechargeTimeout (text) that getProfile hands to the app, for tests. */
    public void setRechargeTimeout(String timeout) {
        synchronized (st) { st.root.addProperty("rechargeTimeout", timeout); }
    }

    /** Sends an endpoint's replies this many milliseconds late (0: on time), after the request was handled, as a slow link would. */
    public void delayReplies(String endpoint, long millis) { lateReplies.put(endpoint, millis); }

    private final Map<String, Long> lateReplies = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Fails the endpoint's next request without handling it, as a broken link or backend would:
     * with HTTP 500 when code is null, else with that response_code and an error_message alone.
     */
    public void failNext(String endpoint, String code) { failures.put(endpoint, code == null ? "" : code); }

    private final Map<String, String> failures = new java.util.concurrent.ConcurrentHashMap<>();

    // ---------------------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/offers/") && path.endsWith(".png")) {
                byte[] png;
                synchronized (st) { png = Inbox.offerImage(st, path.substring(8, path.length() - 4)); }
                send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (name.endsWith(".php")) name = name.substring(0, name.length() - 4);
            Map<String, String> params = parseParams(ex);
            String failure = failures.remove(name);
            if ("".equals(failure)) {
                send(ex, 500, "text/plain", new byte[0]);
                return;
            } else if (failure != null) {
                throw new Fail(failure, "Service unavailable, please try again later.");
            }
            JsonObject out = dispatch(new Req(name, params, host == null ? "127.0.0.1:" + port() : host));
            long late = lateReplies.getOrDefault(name, 0L);
            if (late > 0) {
                try { Thread.sleep(late); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            JsonObject o = new JsonObject();
            o.addProperty("response_code", e instanceof Fail ? ((Fail) e).code : "444");
            o.addProperty("error_message", e instanceof Fail ? e.getMessage() : "Transaction failed: " + e);
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject dispatch(Req r) {
        JsonObject out;
        synchronized (st) {
            try {
                Handler h = handlers.get(r.endpoint);
                if (h == null) throw new Fail("404", "Unknown endpoint " + r.endpoint + ".");
                if (!OPEN.contains(r.endpoint)) r.user = authenticate(r);
                out = h.handle(r);
            } catch (Fail f) {
                out = new JsonObject();
                out.addProperty("response_code", f.code);
                out.addProperty("error_message", f.getMessage());
            }
            decorate(r, out);
        }
        return out;
    }

    /** Fields some screens read before (or regardless of) the response code. */
    private void decorate(Req r, JsonObject out) {
        switch (r.endpoint) {
            case "getTransactionReportByBeneficiary":
            case "resendScratchCard":
                out.addProperty("response_from", r.endpoint);
                break;
            case "getSalesReport":
            case "getCriticalBalanceReport":
                if (!out.has("operatingCurrency"))
                    out.addProperty("operatingCurrency", r.user == null ? "AED" : st.country(r.user).get("currencyAbbreviation").getAsString());
                break;
            case "getCurrency":
                // The app stores this answer without checking the code; keep a usable rate in it.
                if (!out.has("currency_code")) {
                    JsonObject c = r.user == null ? st.country(1) : st.country(r.user);
                    out.asMap().putAll(st.currencyObject(c).asMap());
                }
                break;
            default:
        }
    }

    /** Finds the user by authKey and checks authSecretKey = md5(secret + timeOfRequest + "WRPROV1"). */
    private JsonObject authenticate(Req r) {
        String key = r.opt("authKey"), sig = r.opt("authSecretKey"), time = r.opt("timeOfRequest");
        JsonObject u = key.isEmpty() ? null : st.userByAuthKey(key);
        if (u == null || sig.isEmpty() || time.isEmpty()
                || !State.md5(u.get("authSecret").getAsString() + time + "WRPROV1").equalsIgnoreCase(sig))
            throw new Fail("401", "Session expired or invalid credentials. Please log in again.");
        return u;
    }

    /** JSON object bodies and url-encoded forms alike, decided by the body itself; all values as strings. */
    private static Map<String, String> parseParams(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        Charset cs = StandardCharsets.UTF_8;
        if (ct != null && ct.toLowerCase().contains("charset=")) {
            try { cs = Charset.forName(ct.substring(ct.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim()); }
            catch (RuntimeException ignored) { }
        }
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) parseForm(q, StandardCharsets.UTF_8, p);
        String body = new String(readAll(ex.getRequestBody()), cs).trim();
        if (body.startsWith("{")) {
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    if (v.isJsonNull()) continue;
                    p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } catch (RuntimeException bad) {
                throw new Fail("407", "Request body is not valid JSON.");
            }
        } else if (!body.isEmpty()) {
            parseForm(body, cs, p);
        }
        return p;
    }

    private static void parseForm(String s, Charset cs, Map<String, String> p) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            try { p.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs)); }
            catch (IllegalArgumentException e) { p.put(k, v); }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }
}
