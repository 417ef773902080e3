// Part of the stand-in replacement for the app's backend, which can't be had here.
// Reports: getTransactionReport, getPurchaseReport, getSalesReport, getCriticalBalanceReport,
// getTransactionReportByBeneficiary, resendScratchCard.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.State.d;
import static backend.State.i;
import static backend.State.money;
import static backend.State.s;

final class Reports {
    static final Set<String> STOCK_KINDS = Set.of("STOCK_IN", "STOCK_OUT", "CONSUMER_TOPUP", "CONSUMER_TOPUP_IN");

    private Reports() { }

    static void register(Backend b) {
        State st = b.st;
        b.on("getTransactionReport", r -> {
            long[] range = range(r);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject rec : mine(st, "recharges", r.user))
                if ("Success".equals(s(rec, "rechargeStatus")) && in(rec, "createdTime", range)) rows.add(rec);
            return rechargeReport(rows);
        });
        b.on("getTransactionReportByBeneficiary", r -> {
            String wanted = norm(r.need("beneficiaryNumber"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject rec : mine(st, "recharges", r.user))
                if (norm(s(rec, "beneficiaryNumber")).equals(wanted)) rows.add(rec);
            return rechargeReport(rows);
        });
        b.on("getPurchaseReport", r -> {
            long[] range = range(r);
            double credit = 0, debit = 0;
            JsonArray data = new JsonArray();
            for (JsonObject row : mine(st, "ledger", r.user)) {
                if (!STOCK_KINDS.contains(s(row, "kind")) || !in(row, "createdTime", range)) continue;
                boolean isCredit = "Credit".equals(s(row, "creditDebit"));
                if (isCredit) credit += d(row, "amount"); else debit += d(row, "amount");
                JsonObject o = new JsonObject();
                o.addProperty("transactionId", s(row, "transactionId"));
                o.addProperty("narration", s(row, "narration"));
                o.addProperty("transactionMode", s(row, "transactionMode"));
                o.addProperty("trasactionType", s(row, "creditDebit")); // the app reads this spelling
                o.addProperty("createdTime", row.get("createdTime").getAsLong());
                o.addProperty("amount", money(d(row, "amount")));
                data.add(o);
            }
            JsonObject o = Accounts.ok(), total = new JsonObject();
            total.addProperty("credit", money(credit));
            total.addProperty("debit", money(debit));
            o.add("totalAmount", total);
            o.addProperty("currencyAbbreviation", "AED");
            o.add("data", data);
            return o;
        });
        b.on("getSalesReport", r -> {
            long[] range = range(r);
            Map<String, double[]> byService = new LinkedHashMap<>();
            for (JsonObject rec : mine(st, "recharges", r.user)) {
                if (!"Success".equals(s(rec, "rechargeStatus")) || !in(rec, "createdTime", range)) continue;
                double[] t = byService.computeIfAbsent(s(rec, "rechargeType"), k -> new double[3]);
                t[0]++;
                t[1] += d(rec, "rechargeAmount");
                t[2] += d(rec, "commissionAmount");
            }
            JsonArray data = new JsonArray();
            for (Map.Entry<String, double[]> e : byService.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("serviceName", e.getKey());
                o.addProperty("totalCount", String.valueOf((int) e.getValue()[0]));
                o.addProperty("totalMRP", money(st.toLocal(r.user, e.getValue()[1])));
                o.addProperty("totalCommission", money(st.toLocal(r.user, e.getValue()[2])));
                data.add(o);
            }
            JsonObject o = Accounts.ok();
            o.addProperty("operatingCurrency", s(st.country(r.user), "currencyAbbreviation"));
            o.add("data", data);
            return o;
        });
        b.on("getCriticalBalanceReport", r -> {
            double threshold = d(st.root, "criticalBalanceThreshold");
            List<JsonObject> low = new ArrayList<>();
            for (JsonObject u : st.objects("users"))
                if (i(u, "parentId") == i(r.user, "id") && !"CONSUMER".equals(s(u, "userType"))
                        && d(st.wallet(u), "balance") <= threshold) low.add(u);
            low.sort((x, y) -> Double.compare(d(st.wallet(x), "balance"), d(st.wallet(y), "balance")));
            JsonArray data = new JsonArray();
            for (JsonObject u : low) {
                JsonObject o = new JsonObject();
                o.addProperty("name", (s(u, "firstName") + " " + s(u, "lastName")).trim());
                o.addProperty("distributorCode", s(u, "distributorCode"));
                o.addProperty("balance", money(st.toLocal(r.user, d(st.wallet(u), "balance"))));
                o.addProperty("outstandingBalance", money(st.toLocal(r.user, d(st.wallet(u), "outstandingCredit"))));
                data.add(o);
            }
            JsonObject o = Accounts.ok();
            o.addProperty("operatingCurrency", s(st.country(r.user), "currencyAbbreviation"));
            o.add("data", data);
            return o;
        });
        b.on("resendScratchCard", r -> {
            String id = r.need("rechargeId");
            JsonObject rec = null;
            for (JsonObject x : mine(st, "recharges", r.user)) if (s(x, "rechargeId").equals(id)) rec = x;
            if (rec == null || !"Scratch Cards".equals(s(rec, "rechargeType")) || !"Success".equals(s(rec, "rechargeStatus")))
                throw new Backend.Fail("406", "No successful scratch card sale with this id.");
            if (s(rec, "cardPin").isEmpty()) throw new Backend.Fail("414", "Message could not be sent.");
            Bills.sms(st, rec, true);
            rec.addProperty("resendCount", (rec.has("resendCount") ? i(rec, "resendCount") : 0) + 1);
            JsonObject o = Accounts.ok();
            o.addProperty("response_message", "Scratch card sent again to " + s(rec, "beneficiaryNumber") + ".");
            return o;
        });
    }

    /** The caller's rows of a list, newest first. */
    static List<JsonObject> mine(State st, String list, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : st.objects(list)) if (i(o, "userId") == i(user, "id")) out.add(o);
        out.sort((x, y) -> Long.compare(x.get("createdTime").getAsLong(), y.get("createdTime").getAsLong()));
        Collections.reverse(out);
        return out;
    }

    /**
     * [start of the start day, end of the end day) in Asia/Dubai. The app sends the start of each
     * picked day in Unix seconds; milliseconds are accepted too.
     */
    static long[] range(Backend.Req r) {
        long start, end;
        try {
            start = Long.parseLong(r.need("startDate"));
            end = Long.parseLong(r.need("endDate"));
        } catch (NumberFormatException e) {
            throw new Backend.Fail("406", "Invalid date range.");
        }
        if (start > 100_000_000_000L) start /= 1000;
        if (end > 100_000_000_000L) end /= 1000;
        start = State.dayStart(start);
        end = State.dayStart(end) + 86400;
        if (end <= start) throw new Backend.Fail("406", "Start Date must be before the End Date.");
        if (end - start > 32L * 86400) throw new Backend.Fail("406", "The date range can not exceed 31 days.");
        return new long[]{start, end};
    }

    static boolean in(JsonObject o, String key, long[] range) {
        long t = o.get(key).getAsLong();
        return t >= range[0] && t < range[1];
    }

    private static String norm(String number) {
        return number.replaceAll("[^A-Za-z0-9]", "").replaceFirst("^0+", "");
    }

    /** Rows plus totals over the successful ones, as the transaction and beneficiary reports read them. */
    private static JsonObject rechargeReport(List<JsonObject> rows) {
        JsonArray data = new JsonArray();
        int count = 0;
        double amount = 0, commission = 0;
        for (JsonObject rec : rows) {
            JsonObject o = new JsonObject();
            o.addProperty("rechargeId", s(rec, "rechargeId"));
            o.addProperty("rechargeType", s(rec, "rechargeType"));
            o.add("operator", State.strOrNull(rec, "operator"));
            o.add("beneficiaryNumber", State.strOrNull(rec, "beneficiaryNumber"));
            o.addProperty("beneficiaryCountry", s(rec, "beneficiaryCountry"));
            o.addProperty("rechargeAmount", money(d(rec, "rechargeAmount")));
            o.addProperty("commissionAmount", money(d(rec, "commissionAmount")));
            o.addProperty("createdTime", rec.get("createdTime").getAsLong());
            o.addProperty("rechargeStatus", s(rec, "rechargeStatus"));
            data.add(o);
            if ("Success".equals(s(rec, "rechargeStatus"))) {
                count++;
                amount += d(rec, "rechargeAmount");
                commission += d(rec, "commissionAmount");
            }
        }
        JsonObject o = Accounts.ok(), total = new JsonObject();
        total.addProperty("rechargeCount", String.valueOf(count));
        total.addProperty("rechargeAmount", money(amount));
        total.addProperty("commissionAmount", money(commission));
        o.add("total", total);
        o.addProperty("currencyAbbreviation", "AED");
        o.add("data", data);
        return o;
    }
}
