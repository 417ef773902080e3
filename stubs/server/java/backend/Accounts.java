// Part of the stand-in replacement for the app's backend, which can't be had here.
// Account endpoints: login, register.php, validateUser.php, doForgotPassword.php, getCurrency.php,
// getProfile (JSON and form), myWallet, getServicesList, updateDeviceId, getContact.php, updatePassword.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.regex.Pattern;

import static backend.State.d;
import static backend.State.i;
import static backend.State.money;
import static backend.State.s;

final class Accounts {
    static final Pattern USERNAME = Pattern.compile("^[A-Za-z][A-Za-z0-9]{4,18}$");
    static final Pattern PASSWORD = Pattern.compile("^[a-z\\d_]{5,20}$");
    static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    static final Pattern PHONE = Pattern.compile("^\\+?[0-9 ()-]{5,20}$");

    private Accounts() { }

    static void register(Backend b) {
        State st = b.st;
        b.on("login", r -> login(st, r));
        b.on("register", r -> registerUser(st, r));
        b.on("validateUser", r -> {
            String u = r.need("username");
            if (!USERNAME.matcher(u).matches()) throw new Backend.Fail("406", "Invalid username.");
            if (st.userByName(u) != null) throw new Backend.Fail("406", "Username already exists.");
            return ok();
        });
        b.on("doForgotPassword", r -> forgotPassword(st, r));
        b.on("getCurrency", r -> {
            JsonObject o = ok();
            o.asMap().putAll(st.currencyObject(st.country(r.user)).asMap());
            return o;
        });
        b.on("getProfile", r -> {
            JsonObject o = ok();
            o.add("user", userJson(st, r.user, r));
            addSessionExtras(st, r.user, o);
            return o;
        });
        b.on("myWallet", r -> myWallet(st, r.user));
        b.on("getServicesList", r -> {
            JsonObject o = ok();
            o.add("data", serviceList(st, r.user));
            return o;
        });
        b.on("updateDeviceId", r -> {
            String device = r.opt("deviceId"), action = r.opt("action");
            if (action.equalsIgnoreCase("UPDATE") || action.isEmpty()) {
                if (!device.isEmpty()) r.user.addProperty("deviceId", device);
            } else {
                r.user.remove("deviceId");
            }
            return ok();
        });
        b.on("getContact", r -> {
            JsonObject bank = st.country(r.user).getAsJsonObject("bank");
            if (bank == null) throw new Backend.Fail("406", "No deposit account is set up for your country.");
            JsonObject c = new JsonObject();
            for (String k : new String[]{"bank", "name", "account_number", "iban", "swift_code"}) c.addProperty(k, s(bank, k));
            c.addProperty("desceription", s(bank, "branch")); // the app reads this spelling for the branch
            JsonObject o = ok();
            o.add("contact", c);
            return o;
        });
        b.on("updatePassword", r -> updatePassword(st, r));
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("response_code", "100");
        return o;
    }

    private static JsonObject login(State st, Backend.Req r) {
        String username = r.opt("username"), hash = r.opt("password");
        if (username.isEmpty() || hash.isEmpty()) throw new Backend.Fail("407", "Sorry - Please enter username and password");
        JsonObject u = st.userByName(username);
        if (u == null || !s(u, "pwHash").equalsIgnoreCase(hash)) throw new Backend.Fail("406", "Sorry - Invalid username or password");
        return sessionAnswer(st, u, r);
    }

    /** The login/register answer: credentials, the profile, the currency conversion. */
    private static JsonObject sessionAnswer(State st, JsonObject u, Backend.Req r) {
        JsonObject o = ok();
        o.addProperty("authKey", s(u, "authKey"));
        o.addProperty("authSecretKey", s(u, "authSecret"));
        o.addProperty("isActivated", s(u, "isActivated"));
        o.add("user", userJson(st, u, r));
        o.add("currency", st.currencyObject(st.country(u)));
        addSessionExtras(st, u, o);
        return o;
    }

    private static void addSessionExtras(State st, JsonObject u, JsonObject o) {
        o.addProperty("isActivated", s(u, "isActivated"));
        o.add("uaeOperators", st.root.get("uaeOperators").deepCopy());
        o.addProperty("rechargeTimeout", s(st.root, "rechargeTimeout"));
    }

    private static JsonObject registerUser(State st, Backend.Req r) {
        String username = r.need("username"), password = r.need("password"), mobile = r.need("mobile"), email = r.need("email");
        String countryName = r.need("country");
        if (!USERNAME.matcher(username).matches()) throw new Backend.Fail("406", "Invalid username. It must start with a letter and have 5 to 19 letters or digits.");
        if (!PASSWORD.matcher(password).matches()) throw new Backend.Fail("406", "Invalid password. Use 5 to 20 lower-case letters, digits or _.");
        if (!EMAIL.matcher(email).matches()) throw new Backend.Fail("406", "Invalid email address.");
        if (!PHONE.matcher(mobile).matches()) throw new Backend.Fail("406", "Invalid mobile number.");
        JsonObject country = st.find("countries", "registerName", countryName);
        if (country == null) throw new Backend.Fail("406", "Registration is not open for " + countryName + " yet.");
        if (st.userByName(username) != null) throw new Backend.Fail("406", "Username already exists.");
        int id = 1;
        for (JsonObject u : st.objects("users")) id = Math.max(id, i(u, "id") + 1);
        String code = String.format("REG%03d", id);
        while (st.userByCode(code) != null) code = code + "0";
        String name = r.opt("name");
        int sp = name.indexOf(' ');
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("username", username);
        u.addProperty("pwHash", State.md5(password + "WRPRO"));
        u.addProperty("distributorCode", code);
        u.addProperty("userType", "RETAILER");
        u.addProperty("parentId", 0);
        u.addProperty("countryId", i(country, "countryId"));
        u.addProperty("isActivated", "0");
        u.addProperty("firstName", sp < 0 ? name : name.substring(0, sp));
        u.addProperty("lastName", sp < 0 ? "" : name.substring(sp + 1).trim());
        for (String k : new String[]{"gender", "nationality", "emiratesId", "printTitle", "nearbyLandmark", "phoneLandline", "M2MId", "proofGiven"})
            u.addProperty(k, "");
        u.addProperty("isTabletUser", "0");
        u.addProperty("shopName", r.opt("shopName"));
        u.addProperty("shopAddress", r.opt("shopAddress"));
        u.addProperty("emailId", email);
        u.addProperty("phoneMobile", mobile);
        JsonObject w = new JsonObject();
        w.addProperty("balance", 0.0);
        w.addProperty("outstandingCredit", 0.0);
        w.addProperty("creditLimit", 0.0);
        u.add("wallet", w);
        u.addProperty("authKey", st.hex(12));
        u.addProperty("authSecret", st.hex(16));
        st.list("users").add(u);
        st.notify(u, "Registration received", "Your account " + code + " has been created and is waiting for activation.");
        return sessionAnswer(st, u, r);
    }

    private static JsonObject forgotPassword(State st, Backend.Req r) {
        String username = r.need("username"), code = r.need("distributorCode");
        JsonObject u = st.userByName(username);
        if (u == null || !s(u, "distributorCode").equalsIgnoreCase(code))
            throw new Backend.Fail("406", "Username and distributor code do not match.");
        JsonObject req = new JsonObject();
        req.addProperty("userId", i(u, "id"));
        req.addProperty("message", r.opt("message").isEmpty() ? "forgot password request" : r.opt("message"));
        req.addProperty("createdTime", State.now());
        req.addProperty("status", "Open");
        st.list("passwordRequests").add(req);
        JsonObject o = ok();
        o.addProperty("response_message", "Your request has been submitted. You will be contacted shortly.");
        return o;
    }

    private static JsonObject myWallet(State st, JsonObject u) {
        JsonObject w = st.wallet(u);
        double balance = d(w, "balance"), opening = balance;
        long dayStart = State.dayStart(State.now());
        for (JsonObject row : st.objects("ledger"))
            if (i(row, "userId") == i(u, "id") && row.get("createdTime").getAsLong() >= dayStart)
                opening += "Credit".equals(s(row, "creditDebit")) ? -d(row, "amount") : d(row, "amount");
        JsonObject o = ok();
        o.addProperty("balance", money(balance));
        o.addProperty("outstandingCredit", money(d(w, "outstandingCredit")));
        o.addProperty("creditLimit", money(d(w, "creditLimit")));
        o.addProperty("openingBalance", money(opening));
        o.addProperty("currencyAbbreviation", "AED");
        return o;
    }

    private static JsonObject updatePassword(State st, Backend.Req r) {
        String current = r.p.getOrDefault("currentPassword", ""), next = r.p.getOrDefault("newPassword", "");
        if (current.isEmpty() || next.isEmpty()) throw new Backend.Fail("407", "Current and new password are required.");
        JsonObject u = r.user;
        String curHash = State.md5(current + "WRPRO"), newHash = State.md5(next + "WRPRO");
        // A repeated request (Volley retries) after the change went through is answered as done.
        if (newHash.equals(s(u, "pwHash")) && curHash.equals(s(u, "prevPwHash"))) return ok();
        if (!curHash.equals(s(u, "pwHash"))) throw new Backend.Fail("406", "Current password is incorrect.");
        if (!PASSWORD.matcher(next).matches())
            throw new Backend.Fail("407", "New password must be 5 to 20 lower-case letters, digits or _.");
        u.addProperty("prevPwHash", s(u, "pwHash"));
        u.addProperty("pwHash", newHash);
        return ok();
    }

    static JsonArray serviceList(State st, JsonObject u) {
        JsonArray arr = new JsonArray();
        for (String name : st.serviceNames(u)) {
            JsonObject svc = st.find("services", "name", name);
            JsonObject o = new JsonObject();
            o.addProperty("id", s(svc, "id"));
            o.addProperty("name", name);
            arr.add(o);
        }
        return arr;
    }

    /** The user object of login, register and getProfile (union of what BaseActivity and ProfileActivity read). */
    static JsonObject userJson(State st, JsonObject u, Backend.Req r) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"distributorCode", "username", "userType", "emailId", "nationality", "emiratesId", "printTitle",
                "shopName", "shopAddress", "nearbyLandmark", "phoneMobile", "phoneLandline", "firstName", "lastName", "gender",
                "M2MId", "proofGiven", "isTabletUser", "isActivated"})
            o.addProperty(k, s(u, k));
        o.addProperty("name", (s(u, "firstName") + " " + s(u, "lastName")).trim());
        JsonObject c = st.country(u), co = new JsonObject();
        for (String k : new String[]{"countryId", "name", "abbreviation", "currency", "currencyAbbreviation", "extension",
                "numberLength", "flagName", "customerCareContact"})
            co.addProperty(k, s(c, k));
        o.add("country", co);
        JsonObject w = st.wallet(u), wo = new JsonObject();
        wo.addProperty("balance", money(d(w, "balance")));
        wo.addProperty("outstandingCredit", money(d(w, "outstandingCredit")));
        wo.addProperty("creditLimit", money(d(w, "creditLimit")));
        o.add("wallet", wo);
        JsonObject parent = u.has("parentId") ? st.userById(i(u, "parentId")) : null;
        o.addProperty("parentContact", parent != null ? "+" + s(st.country(parent), "extension") + s(parent, "phoneMobile") : s(c, "customerCareContact"));
        JsonObject v = st.root.getAsJsonObject("appVersion"), up = new JsonObject();
        int client;
        try { client = Integer.parseInt(r.opt("versionCode")); } catch (NumberFormatException e) { client = i(v, "latestVersionCode"); }
        up.addProperty("isUpdate", client < i(v, "latestVersionCode"));
        up.addProperty("isCritical", client < i(v, "minimumVersionCode"));
        up.addProperty("latestVersionCode", s(v, "latestVersionCode"));
        up.addProperty("latestVersionName", s(v, "latestVersionName"));
        o.add("update", up);
        JsonObject n = new JsonObject();
        n.addProperty("unreadCount", String.valueOf(st.unreadCount(u)));
        o.add("notifications", n);
        o.add("serviceList", serviceList(st, u));
        return o;
    }
}
