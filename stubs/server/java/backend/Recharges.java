// Part of the stand-in replacement for the app's backend, which can't be had here.
// Mobile and DTH recharges: getCountryList, getCountry, getPrepaidOperator(ById/List),
// getAllPrepaidPlans, getPrepaidPlanById, getAllFlexiPlans, doPrepaidRecharge, doFlexiRecharge,
// checkRechargeStatus, getDTHOperatorList, getAllDTHPlans, doDTHRecharge; plus the shared
// charge-and-record logic every purchase uses.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.State.d;
import static backend.State.i;
import static backend.State.money;
import static backend.State.num;
import static backend.State.s;

final class Recharges {
    static final List<String> SUBTYPE_ORDER = Arrays.asList("TOPUP", "FULL_TALKTIME", "DATA_3G", "SPECIAL");

    private Recharges() { }

    static void register(Backend b) {
        State st = b.st;
        b.on("getCountryList", r -> {
            String type = r.opt("rechargeType");
            JsonArray data = new JsonArray();
            for (JsonObject c : st.objects("countries")) {
                JsonArray dest = c.getAsJsonArray("destinations");
                if (dest != null && (type.isEmpty() || dest.toString().contains("\"" + type + "\""))) data.add(countryJson(c));
            }
            JsonObject o = Accounts.ok();
            o.add("data", data);
            return o;
        });
        b.on("getCountry", r -> {
            JsonObject c = st.country(r.needInt("countryId"));
            if (c == null) throw new Backend.Fail("406", "Unknown country.");
            JsonObject o = Accounts.ok();
            o.asMap().putAll(countryJson(c).asMap());
            return o;
        });
        b.on("getPrepaidOperator", r -> detectOperator(st, r));
        b.on("getPrepaidOperatorById", r -> {
            JsonObject op = operatorIn(st, r.needInt("beneficiaryCountryId"), r.needInt("operatorId"));
            return operatorAnswer(st, op, circle(op, r.opt("circleId")));
        });
        b.on("getPrepaidOperatorList", r -> {
            int countryId = r.needInt("beneficiaryCountryId");
            JsonArray data = new JsonArray();
            for (JsonObject op : st.objects("operators")) {
                if (i(op, "countryId") != countryId) continue;
                JsonObject o = new JsonObject();
                o.addProperty("operatorId", s(op, "operatorId"));
                o.addProperty("name", s(op, "name"));
                JsonArray circles = new JsonArray();
                for (JsonElement c : op.getAsJsonArray("circles")) {
                    JsonObject co = new JsonObject();
                    co.addProperty("circleId", s(c.getAsJsonObject(), "circleId"));
                    co.addProperty("name", s(c.getAsJsonObject(), "name"));
                    circles.add(co);
                }
                o.addProperty("circleCount", String.valueOf(circles.size()));
                o.add("circles", circles);
                data.add(o);
            }
            if (data.size() == 0) throw new Backend.Fail("406", "Operator List Empty");
            JsonObject o = Accounts.ok();
            o.add("data", data);
            return o;
        });
        b.on("getAllPrepaidPlans", r -> {
            JsonObject op = operatorIn(st, r.needInt("beneficiaryCountryId"), r.needInt("operatorId"));
            JsonObject circle = circle(op, r.opt("circleId"));
            List<JsonObject> plans = new ArrayList<>();
            for (JsonObject p : st.objects(i(op, "countryId") == State.UAE ? "flexiPlans" : "plans"))
                if (i(p, "operatorId") == i(op, "operatorId") && inCircle(p, circle)) plans.add(p);
            return planCatalogue(plans, s(st.country(i(op, "countryId")), "currencyAbbreviation"));
        });
        b.on("getPrepaidPlanById", r -> {
            JsonObject p = st.find("plans", "id", r.need("denominationId"));
            if (p == null) throw new Backend.Fail("406", "Unknown plan.");
            JsonObject o = Accounts.ok();
            o.asMap().putAll(planJson(p).asMap());
            return o;
        });
        b.on("getAllFlexiPlans", r -> {
            JsonObject op = flexiOperator(st, r.need("operatorName"));
            List<JsonObject> plans = new ArrayList<>();
            for (JsonObject p : st.objects("flexiPlans")) if (i(p, "operatorId") == i(op, "operatorId")) plans.add(p);
            JsonObject o = planCatalogue(plans, "AED");
            JsonArray hot = new JsonArray();
            for (JsonObject p : plans) hot.add(planJson(p));
            o.add("hotPlans", hot);
            return o;
        });
        b.on("doPrepaidRecharge", r -> {
            JsonObject done = previous(st, r);
            if (done != null) return answer(done, "rechargeId");
            st.requireActive(r.user);
            st.requireService(r.user, "Prepaid Mobile");
            JsonObject plan = st.find("plans", "id", r.need("denominationId"));
            if (plan == null) throw new Backend.Fail("406", st.find("flexiPlans", "id", r.opt("denominationId")) != null
                    ? "UAE plans are sold through flexi recharge." : "Invalid recharge plan.");
            JsonObject op = st.find("operators", "operatorId", s(plan, "operatorId")), c = st.country(i(op, "countryId"));
            String number = mobileNumber(r.need("beneficiaryNumber"), c);
            JsonObject rec = charge(st, r.user, "Prepaid Mobile", s(op, "name"), number, c, d(plan, "MRP"), d(plan, "amount"),
                    s(c, "currencyAbbreviation"), r.opt("requestId"), recipient(r), "recharge");
            rec.addProperty("denominationId", i(plan, "id"));
            return answer(rec, "rechargeId");
        });
        b.on("doFlexiRecharge", r -> {
            JsonObject done = previous(st, r);
            if (done != null) return answer(done, "rechargeId");
            st.requireActive(r.user);
            st.requireService(r.user, "Prepaid Mobile");
            JsonObject plan = st.find("flexiPlans", "id", r.need("planId"));
            if (plan == null) throw new Backend.Fail("406", "Invalid flexi plan.");
            JsonObject op = st.find("operators", "operatorId", s(plan, "operatorId")), c = st.country(State.UAE);
            String number = mobileNumber(r.need("beneficiaryNumber"), c);
            JsonObject rec = charge(st, r.user, "Flexi", s(op, "name"), number, c, d(plan, "MRP"), d(plan, "amount"),
                    "AED", r.opt("requestId"), null, "recharge");
            rec.addProperty("denominationId", i(plan, "id"));
            return answer(rec, "rechargeId");
        });
        b.on("checkRechargeStatus", r -> {
            String requestId = r.need("requestId");
            JsonObject rec = byRequest(st, r.user, requestId);
            if (rec == null) throw new Backend.Fail("999", "No recharge was received for this request.");
            return answer(rec, "rechargeId");
        });
        b.on("getDTHOperatorList", r -> {
            int countryId = r.needInt("beneficiaryCountryId");
            JsonArray data = new JsonArray();
            for (JsonObject op : st.objects("dthOperators"))
                if (i(op, "countryId") == countryId) {
                    JsonObject o = new JsonObject();
                    o.addProperty("operatorId", s(op, "operatorId"));
                    o.addProperty("name", s(op, "name"));
                    data.add(o);
                }
            if (data.size() == 0) throw new Backend.Fail("406", "No DTH operators for this country.");
            JsonObject o = Accounts.ok();
            o.add("data", data);
            return o;
        });
        b.on("getAllDTHPlans", r -> dthPlans(st, r));
        b.on("doDTHRecharge", r -> {
            st.requireActive(r.user);
            st.requireService(r.user, "DTH");
            JsonObject plan = st.find("dthPlans", "id", r.need("denominationId"));
            if (plan == null) throw new Backend.Fail("406", "Invalid DTH plan.");
            String subscriber = r.need("beneficiaryNumber");
            if (!subscriber.matches("[A-Za-z0-9]{4,20}")) throw new Backend.Fail("406", "Invalid subscriber id.");
            JsonObject op = st.find("dthOperators", "operatorId", s(plan, "operatorId")), c = st.country(i(op, "countryId"));
            JsonObject rec = charge(st, r.user, "DTH", s(op, "name"), subscriber, c, d(plan, "MRP"), d(plan, "amount"),
                    s(c, "currencyAbbreviation"), "", recipient(r), "recharge");
            rec.addProperty("denominationId", i(plan, "id"));
            return answer(rec, "rechargeId");
        });
    }

    // ---- shared purchase logic ------------------------------------------------------------------

    /** A new transaction record (status to be set by the caller), added to the recharges list. */
    static JsonObject newRecord(State st, JsonObject user, long id, String type, String operator, String beneficiary,
                                JsonObject destCountry, double mrp, double localAmount, String localCurrency, String requestId, String recipient) {
        JsonObject rec = new JsonObject();
        rec.addProperty("rechargeId", id);
        rec.addProperty("userId", i(user, "id"));
        rec.addProperty("rechargeType", type);
        rec.addProperty("operator", operator);
        rec.addProperty("beneficiaryNumber", beneficiary);
        rec.addProperty("beneficiaryCountry", s(destCountry, "name"));
        rec.addProperty("recipientNumber", recipient == null || recipient.isEmpty() ? null : recipient);
        rec.addProperty("rechargeAmount", mrp);
        rec.addProperty("localAmount", localAmount);
        rec.addProperty("localCurrency", localCurrency);
        JsonObject pct = st.root.getAsJsonObject("commissionPercent");
        rec.addProperty("commissionAmount", State.r2(mrp * (pct != null && pct.has(type) ? pct.get(type).getAsDouble() : 0) / 100));
        rec.addProperty("createdTime", State.now());
        if (!requestId.isEmpty()) rec.addProperty("requestId", requestId);
        st.list("recharges").add(rec);
        return rec;
    }

    /**
     * Records a purchase and debits its MRP (AED) from the wallet, or records it as failed when the
     * balance does not cover it. A requestId already seen returns the earlier record untouched.
     */
    static JsonObject charge(State st, JsonObject user, String type, String operator, String beneficiary, JsonObject destCountry,
                             double mrp, double localAmount, String localCurrency, String requestId, String recipient, String what) {
        if (!requestId.isEmpty()) {
            JsonObject seen = byRequest(st, user, requestId);
            if (seen != null) return seen;
        }
        long id = st.newId();
        JsonObject rec = newRecord(st, user, id, type, operator, beneficiary, destCountry, mrp, localAmount, localCurrency, requestId, recipient);
        double balance = d(st.wallet(user), "balance");
        if (balance < mrp) {
            rec.addProperty("rechargeStatus", "Failed");
            rec.addProperty("errorMessage", "Insufficient balance. This " + type + " " + what + " costs " + money(mrp)
                    + " AED and your wallet holds " + money(balance) + " AED.");
            return rec;
        }
        st.post(user, -mrp, String.valueOf(id), "WALLET", "RECHARGE", "Debit of " + money(mrp) + " AED for " + type + " " + what
                + " of " + beneficiary + (operator == null ? "" : " (" + operator + ")") + ".", null);
        rec.addProperty("rechargeStatus", "Success");
        return rec;
    }

    /** 100 with the record's id under idKey when it succeeded, else its failure reason. */
    static JsonObject answer(JsonObject rec, String idKey) {
        if (!"Success".equals(s(rec, "rechargeStatus"))) throw new Backend.Fail("410", s(rec, "errorMessage"));
        JsonObject o = Accounts.ok();
        o.addProperty(idKey, s(rec, "rechargeId"));
        return o;
    }

    static JsonObject byRequest(State st, JsonObject user, String requestId) {
        for (JsonObject rec : st.objects("recharges"))
            if (i(rec, "userId") == i(user, "id") && requestId.equals(s(rec, "requestId"))) return rec;
        return null;
    }

    private static JsonObject previous(State st, Backend.Req r) {
        String requestId = r.opt("requestId");
        return requestId.isEmpty() ? null : byRequest(st, r.user, requestId);
    }

    /** The optional SMS-receipt number; the app sends "" or the text "null" when there is none. */
    static String recipient(Backend.Req r) {
        String v = r.opt("recipientNumber");
        return v.equalsIgnoreCase("null") ? "" : v;
    }

    /** National number without leading zeros; must have the country's number length. */
    static String mobileNumber(String raw, JsonObject country) {
        String n = raw.replaceFirst("^0+", "");
        if (!n.matches("\\d+") || n.length() != i(country, "numberLength"))
            throw new Backend.Fail("406", s(country, "name") + " mobile number should have " + s(country, "numberLength") + " digits.");
        return n;
    }

    // ---- catalogue helpers ----------------------------------------------------------------------

    static JsonObject countryJson(JsonObject c) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"countryId", "name", "abbreviation", "currency", "currencyAbbreviation", "extension", "numberLength", "flagName"})
            o.addProperty(k, s(c, k));
        return o;
    }

    private static JsonObject operatorIn(State st, int countryId, int operatorId) {
        JsonObject op = st.find("operators", "operatorId", String.valueOf(operatorId));
        if (op == null || i(op, "countryId") != countryId) throw new Backend.Fail("406", "Unknown operator for this country.");
        return op;
    }

    /** The operator's circle with that id; null for "", "0", "null" (no circle). */
    private static JsonObject circle(JsonObject op, String circleId) {
        if (circleId.isEmpty() || circleId.equals("0") || circleId.equalsIgnoreCase("null")) return null;
        for (JsonElement c : op.getAsJsonArray("circles"))
            if (s(c.getAsJsonObject(), "circleId").equals(circleId)) return c.getAsJsonObject();
        throw new Backend.Fail("406", "Unknown circle for " + s(op, "name") + ".");
    }

    private static boolean inCircle(JsonObject plan, JsonObject circle) {
        int pc = plan.has("circleId") ? i(plan, "circleId") : 0;
        return pc == 0 || (circle != null && pc == i(circle, "circleId"));
    }

    private static JsonObject detectOperator(State st, Backend.Req r) {
        int countryId = r.needInt("beneficiaryCountryId");
        String number = r.need("beneficiaryNumber").replaceFirst("^0+", "");
        JsonObject best = null, bestCircle = null;
        int bestLen = 0;
        for (JsonObject op : st.objects("operators")) {
            if (i(op, "countryId") != countryId) continue;
            for (JsonElement e : op.getAsJsonArray("series")) {
                String prefix = e.getAsJsonArray().get(0).getAsString();
                if (number.startsWith(prefix) && prefix.length() > bestLen) {
                    bestLen = prefix.length();
                    best = op;
                    bestCircle = circle(op, e.getAsJsonArray().get(1).getAsString());
                }
            }
        }
        if (best == null) throw new Backend.Fail("406", "Operator cannot be detected for this number.");
        return operatorAnswer(st, best, bestCircle);
    }

    private static JsonObject operatorAnswer(State st, JsonObject op, JsonObject circle) {
        JsonObject o = Accounts.ok();
        o.addProperty("operatorId", s(op, "operatorId"));
        o.addProperty("operatorName", s(op, "name"));
        o.add("circleId", circle == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(s(circle, "circleId")));
        o.add("circleName", circle == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(s(circle, "name")));
        JsonArray hot = new JsonArray();
        boolean uae = i(op, "countryId") == State.UAE;
        for (JsonObject p : st.objects(uae ? "flexiPlans" : "plans"))
            if (i(p, "operatorId") == i(op, "operatorId") && (uae || p.has("hot") && p.get("hot").getAsBoolean()) && inCircle(p, circle))
                hot.add(planJson(p));
        o.add("hotPlans", hot);
        return o;
    }

    static JsonObject planJson(JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("denominationId", s(p, "id"));
        o.addProperty("rechargeSubType", s(p, "subType"));
        o.addProperty("MRP", money(d(p, "MRP")));
        o.addProperty("rechargeAmount", num(d(p, "amount")));
        o.addProperty("benefits", s(p, "benefits"));
        o.addProperty("validity", String.valueOf(p.has("validity") ? i(p, "validity") : 0));
        o.add("talktime", p.has("talktime") ? new com.google.gson.JsonPrimitive(money(d(p, "talktime"))) : JsonNull.INSTANCE);
        o.add("dataMB", p.has("dataMB") ? new com.google.gson.JsonPrimitive(s(p, "dataMB")) : JsonNull.INSTANCE);
        return o;
    }

    /** Plans grouped by sub type: rechargeSubTypes1 (index-keyed object), rechargeSubTypes2 (array) and data. */
    private static JsonObject planCatalogue(List<JsonObject> plans, String localCurrency) {
        Map<String, JsonArray> byType = new LinkedHashMap<>();
        List<String> types = new ArrayList<>(SUBTYPE_ORDER);
        for (JsonObject p : plans) if (!types.contains(s(p, "subType"))) types.add(s(p, "subType"));
        for (String t : types)
            for (JsonObject p : plans)
                if (s(p, "subType").equals(t)) byType.computeIfAbsent(t, k -> new JsonArray()).add(planJson(p));
        JsonObject o = Accounts.ok(), t1 = new JsonObject(), data = new JsonObject();
        JsonArray t2 = new JsonArray();
        int n = 0;
        for (Map.Entry<String, JsonArray> e : byType.entrySet()) {
            t1.addProperty(String.valueOf(n++), e.getKey());
            t2.add(e.getKey());
            data.add(e.getKey(), e.getValue());
        }
        o.addProperty("operatingCurrency", "AED");
        o.addProperty("localCurrency", localCurrency);
        o.add("rechargeSubTypes1", t1);
        o.add("rechargeSubTypes2", t2);
        o.add("data", data);
        return o;
    }

    private static JsonObject flexiOperator(State st, String name) {
        for (JsonObject op : st.objects("operators"))
            if (i(op, "countryId") == State.UAE && s(op, "name").equalsIgnoreCase(name)) return op;
        throw new Backend.Fail("406", "Unknown UAE operator " + name + ".");
    }

    private static JsonObject dthPlans(State st, Backend.Req r) {
        int countryId = r.needInt("beneficiaryCountryId");
        JsonObject op = st.find("dthOperators", "operatorId", r.need("operatorId"));
        if (op == null || i(op, "countryId") != countryId) throw new Backend.Fail("406", "Unknown DTH operator for this country.");
        String opCur = s(st.country(r.user), "currencyAbbreviation"), local = s(st.country(countryId), "currencyAbbreviation");
        Map<String, JsonArray> byType = new LinkedHashMap<>();
        for (JsonObject p : st.objects("dthPlans")) {
            if (i(p, "operatorId") != i(op, "operatorId")) continue;
            JsonObject o = new JsonObject();
            o.addProperty("denominationId", s(p, "id"));
            o.addProperty("rechargeSubType", s(p, "subType"));
            o.addProperty("MRP", money(st.toLocal(r.user, d(p, "MRP"))));
            o.addProperty("rechargeAmount", num(d(p, "amount")));
            o.addProperty("benefits", s(p, "benefits"));
            o.addProperty("validity", s(p, "validity"));
            o.addProperty("operatingCurrency", opCur);
            o.addProperty("localCurrency", local);
            byType.computeIfAbsent(s(p, "subType"), k -> new JsonArray()).add(o);
        }
        JsonObject o = Accounts.ok(), data = new JsonObject();
        JsonArray types = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byType.entrySet()) {
            types.add(e.getKey());
            data.add(e.getKey(), e.getValue());
        }
        o.addProperty("operatingCurrency", opCur);
        o.addProperty("localCurrency", local);
        o.addProperty("operatorName", s(op, "name"));
        o.add("rechargeSubTypes", types);
        o.add("data", data);
        return o;
    }
}
