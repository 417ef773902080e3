// Part of the stand-in replacement for the app's backend, which can't be had here.
// The in-memory state (one JSON tree loaded from seed.json) and the helpers every area uses:
// look-ups, money and time formatting, the wallet ledger and notifications.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class State {
    static final ZoneId DUBAI = ZoneId.of("Asia/Dubai");
    static final int UAE = 1;

    final JsonObject root;
    final SecureRandom random = new SecureRandom();
    private long nextId = 1000;

    private State(JsonObject root) {
        this.root = root;
        long now = now();
        for (Map.Entry<String, JsonElement> e : root.entrySet())
            if (e.getValue().isJsonArray()) resolveTimes(e.getValue().getAsJsonArray(), now);
        for (JsonObject u : objects("users")) {
            u.addProperty("authKey", hex(12));
            u.addProperty("authSecret", hex(16));
        }
        for (String l : new String[]{"ledger", "recharges", "receipts"})
            for (JsonObject o : objects(l))
                nextId = Math.max(nextId, Long.parseLong(s(o, o.has("rechargeId") ? "rechargeId" : "transactionId")) + 1);
        // Wallet prices (MRP, AED) of every plan, from its local face value and the country's rate.
        for (JsonObject p : objects("plans")) p.addProperty("MRP", mrp(p.get("amount").getAsDouble(), operatorCountry("operators", i(p, "operatorId"))));
        for (JsonObject p : objects("flexiPlans")) p.addProperty("MRP", mrp(p.get("amount").getAsDouble(), country(UAE)));
        for (JsonObject p : objects("dthPlans")) p.addProperty("MRP", mrp(p.get("amount").getAsDouble(), operatorCountry("dthOperators", i(p, "operatorId"))));
        for (JsonObject svc : objects("scratchServices"))
            for (JsonElement p : svc.getAsJsonArray("plans"))
                p.getAsJsonObject().addProperty("MRP", mrp(p.getAsJsonObject().get("localAmount").getAsDouble(), country(i(svc, "countryId"))));
    }

    /** Loads seed.json: system property backend.seed, else classpath /seed.json (or /backend/seed.json), else stubs/server/seed.json. */
    static State fromSeed() throws IOException {
        String text = null;
        String prop = System.getProperty("backend.seed");
        if (prop != null) text = Files.readString(Path.of(prop));
        for (String res : new String[]{"/seed.json", "/backend/seed.json"}) {
            if (text != null) break;
            try (InputStream in = State.class.getResourceAsStream(res)) {
                if (in != null) text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        Path file = Path.of("stubs/server/seed.json");
        if (text == null && !Files.exists(file))
            throw new IOException("seed.json not found: put stubs/server on the class path, run from the project root or set -Dbackend.seed=<file>");
        if (text == null) text = Files.readString(file);
        return new State(JsonParser.parseString(text).getAsJsonObject());
    }

    /** Turns every "<field>DaysAgo": n into "<field>": now - n days (Unix seconds). */
    private static void resolveTimes(JsonArray arr, long now) {
        for (JsonElement el : arr) {
            if (!el.isJsonObject()) continue;
            JsonObject o = el.getAsJsonObject();
            for (String k : new ArrayList<>(o.keySet()))
                if (k.endsWith("DaysAgo")) {
                    o.addProperty(k.substring(0, k.length() - 7), now - Math.round(o.get(k).getAsDouble() * 86400));
                    o.remove(k);
                }
        }
    }

    // ---- look-ups -------------------------------------------------------------------------------

    JsonArray list(String name) {
        if (!root.has(name)) root.add(name, new JsonArray());
        return root.getAsJsonArray(name);
    }

    List<JsonObject> objects(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(name)) out.add(e.getAsJsonObject());
        return out;
    }

    JsonObject find(String list, String key, String value) {
        for (JsonObject o : objects(list))
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equalsIgnoreCase(value)) return o;
        return null;
    }

    JsonObject userByName(String username) { return find("users", "username", username); }
    JsonObject userByCode(String code) { return find("users", "distributorCode", code); }
    JsonObject userById(int id) { return find("users", "id", String.valueOf(id)); }
    JsonObject userByAuthKey(String key) {
        for (JsonObject u : objects("users")) if (s(u, "authKey").equals(key)) return u;
        return null;
    }

    JsonObject country(int id) { return find("countries", "countryId", String.valueOf(id)); }
    JsonObject country(JsonObject user) { return country(i(user, "countryId")); }
    JsonObject wallet(JsonObject user) { return user.getAsJsonObject("wallet"); }

    private JsonObject operatorCountry(String list, int operatorId) {
        return country(i(find(list, "operatorId", String.valueOf(operatorId)), "countryId"));
    }

    /** Names of the services enabled for the user's country. */
    List<String> serviceNames(JsonObject user) {
        List<String> out = new ArrayList<>();
        JsonArray ids = country(user).getAsJsonArray("services");
        for (JsonObject svc : objects("services"))
            if (ids != null && ids.contains(svc.get("id"))) out.add(s(svc, "name"));
        return out;
    }

    void requireService(JsonObject user, String service) {
        if (!serviceNames(user).contains(service))
            throw new Backend.Fail("406", "The " + service + " service is not available in " + s(country(user), "name") + ".");
    }

    void requireActive(JsonObject user) {
        if (!"1".equals(s(user, "isActivated")))
            throw new Backend.Fail("406", "Your account is not activated yet.");
    }

    /** The currency conversion object the app stores: AED wallet amounts times currency_value. */
    JsonObject currencyObject(JsonObject country) {
        JsonObject c = new JsonObject();
        c.addProperty("currency_code", s(country, "currencyAbbreviation"));
        c.addProperty("currency_value", num(d(country, "aedRate")));
        c.addProperty("country_extension_value", s(country, "extension"));
        return c;
    }

    /** AED amount in the user's operating-country currency. */
    double toLocal(JsonObject user, double aed) { return r2(aed * d(country(user), "aedRate")); }

    // ---- ledger, ids, notifications -------------------------------------------------------------

    long newId() { return nextId++; }

    /**
     * Moves a user's balance by signedAmount (AED) and writes the ledger row for it. The narration
     * must carry the amount as "<amount> AED" once.
     */
    JsonObject post(JsonObject user, double signedAmount, String transactionId, String mode, String kind, String narration, JsonObject counterparty) {
        JsonObject w = wallet(user);
        double balance = r4(d(w, "balance") + signedAmount);
        w.addProperty("balance", balance);
        JsonObject row = new JsonObject();
        row.addProperty("transactionId", transactionId);
        row.addProperty("userId", i(user, "id"));
        row.addProperty("createdTime", now());
        row.addProperty("amount", r4(Math.abs(signedAmount)));
        row.addProperty("creditDebit", signedAmount >= 0 ? "Credit" : "Debit");
        row.addProperty("transactionMode", mode);
        row.addProperty("kind", kind);
        if (counterparty != null) row.addProperty("counterpartyId", i(counterparty, "id"));
        row.addProperty("narration", narration);
        row.addProperty("balanceAfter", balance);
        list("ledger").add(row);
        return row;
    }

    void notify(JsonObject user, String title, String message) {
        int id = 1;
        for (JsonObject n : objects("notifications")) id = Math.max(id, i(n, "notificationId") + 1);
        JsonObject n = new JsonObject();
        n.addProperty("notificationId", id);
        n.addProperty("userId", i(user, "id"));
        n.addProperty("title", title);
        n.addProperty("message", message);
        n.addProperty("dateSent", now());
        n.addProperty("status", "UNREAD");
        list("notifications").add(n);
    }

    int unreadCount(JsonObject user) {
        int c = 0;
        for (JsonObject n : objects("notifications"))
            if (i(n, "userId") == i(user, "id") && "UNREAD".equals(s(n, "status"))) c++;
        return c;
    }

    // ---- small helpers --------------------------------------------------------------------------

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
    static int i(JsonObject o, String k) { return o.get(k).getAsInt(); }
    static double d(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0; }

    /** A string value, or JSON null when absent. */
    static JsonElement strOrNull(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? new com.google.gson.JsonPrimitive(o.get(k).getAsString()) : JsonNull.INSTANCE;
    }

    static double r4(double v) { return BigDecimal.valueOf(v).setScale(4, RoundingMode.HALF_UP).doubleValue(); }
    static double r2(double v) { return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue(); }

    /** Plain decimal text: at least two decimals, at most four ("100.00", "27.2294"). */
    static String money(double v) {
        BigDecimal b = BigDecimal.valueOf(v).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros();
        if (b.scale() < 2) b = b.setScale(2, RoundingMode.UNNECESSARY);
        return b.toPlainString();
    }

    /** Plain decimal text without forced decimals ("1", "1.02", "22.7"). */
    static String num(double v) {
        BigDecimal b = BigDecimal.valueOf(v).stripTrailingZeros();
        return b.scale() < 0 ? b.setScale(0, RoundingMode.UNNECESSARY).toPlainString() : b.toPlainString();
    }

    /** Wallet price in AED of a local amount, rounded up to the fils. */
    static double mrp(double localAmount, JsonObject country) {
        return BigDecimal.valueOf(localAmount).divide(BigDecimal.valueOf(d(country, "aedRate")), 2, RoundingMode.CEILING).doubleValue();
    }

    static long now() { return System.currentTimeMillis() / 1000L; }

    /** Start (Unix seconds) of the Asia/Dubai day holding t. */
    static long dayStart(long t) {
        return Instant.ofEpochSecond(t).atZone(DUBAI).toLocalDate().atStartOfDay(DUBAI).toEpochSecond();
    }

    /** Lower-case 32-char hex MD5 of the US-ASCII bytes, as WorldRechargeAPI.md5 forms it (leading zeros kept). */
    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.US_ASCII)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
