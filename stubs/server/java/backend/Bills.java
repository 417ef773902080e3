// Part of the stand-in replacement for the app's backend, which can't be had here.
// Bills and cards: getBSNLLandlineBillAmount, payBSNLLandlineBill, getElectricityOperatorList,
// getElectricityBillAmount, payElectricityBill, getScratchCardServiceList, getScratchCardPlans,
// doScratchCardRecharge.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.State.d;
import static backend.State.i;
import static backend.State.money;
import static backend.State.num;
import static backend.State.s;

final class Bills {
    /** BSNL landlines and the electricity boards served are in India. */
    static final int INDIA = 2;

    private Bills() { }

    static void register(Backend b) {
        State st = b.st;
        b.on("getBSNLLandlineBillAmount", r -> {
            st.requireService(r.user, "BSNL Landline");
            JsonObject bill = bsnlBill(st, r);
            JsonObject o = Accounts.ok();
            o.addProperty("beneficiaryNumber", s(bill, "number"));
            o.addProperty("beneficiaryAccountNumber", s(bill, "account"));
            o.addProperty("billAmount", money(d(bill, "amount")));
            o.addProperty("localCurrency", s(st.country(INDIA), "currencyAbbreviation"));
            o.addProperty("MRP", money(State.mrp(d(bill, "amount"), st.country(INDIA)))); // the app multiplies it by currency_value
            o.addProperty("operatingCurrency", "AED");
            return o;
        });
        b.on("payBSNLLandlineBill", r -> {
            st.requireActive(r.user);
            st.requireService(r.user, "BSNL Landline");
            JsonObject bill = bsnlBill(st, r);
            return pay(st, r, bill, "BSNL Landline", "BSNL", s(bill, "number"));
        });
        b.on("getElectricityOperatorList", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject board : st.objects("electricityBoards")) {
                JsonObject o = new JsonObject();
                o.addProperty("operatorId", i(board, "operatorId"));
                o.addProperty("name", s(board, "name"));
                data.add(o);
            }
            JsonObject o = Accounts.ok();
            o.add("data", data);
            return o;
        });
        b.on("getElectricityBillAmount", r -> {
            st.requireService(r.user, "Electricity Bill");
            JsonObject bill = electricityBill(st, r);
            JsonObject o = Accounts.ok();
            o.addProperty("beneficiaryNumber", s(bill, "consumer"));
            o.addProperty("operatorName", boardName(st, bill));
            o.addProperty("billAmount", money(d(bill, "amount")));
            o.addProperty("localCurrency", s(st.country(INDIA), "currencyAbbreviation"));
            // Shown as is next to operatingCurrency, so given in the user's operating currency.
            o.addProperty("MRP", money(st.toLocal(r.user, State.mrp(d(bill, "amount"), st.country(INDIA)))));
            o.addProperty("operatingCurrency", s(st.country(r.user), "currencyAbbreviation"));
            return o;
        });
        b.on("payElectricityBill", r -> {
            st.requireActive(r.user);
            st.requireService(r.user, "Electricity Bill");
            JsonObject bill = electricityBill(st, r);
            return pay(st, r, bill, "Electricity Bill", boardName(st, bill), s(bill, "consumer"));
        });
        b.on("getScratchCardServiceList", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject svc : st.objects("scratchServices"))
                if (i(svc, "countryId") == i(r.user, "countryId")) data.add(s(svc, "name"));
            JsonObject o = Accounts.ok();
            o.add("data", data);
            return o;
        });
        b.on("getScratchCardPlans", r -> {
            JsonObject svc = st.find("scratchServices", "name", r.need("service"));
            if (svc == null || i(svc, "countryId") != i(r.user, "countryId")) throw new Backend.Fail("410", "Unknown scratch card service.");
            String local = s(st.country(i(svc, "countryId")), "currencyAbbreviation");
            JsonArray data = new JsonArray();
            for (JsonElement e : svc.getAsJsonArray("plans")) {
                JsonObject p = e.getAsJsonObject(), o = new JsonObject();
                o.addProperty("planId", s(p, "planId"));
                o.addProperty("MRP", money(st.toLocal(r.user, d(p, "MRP"))));
                o.addProperty("benefits", s(p, "benefits"));
                o.addProperty("localAmount", num(d(p, "localAmount")));
                o.addProperty("localCurrency", local);
                data.add(o);
            }
            JsonObject o = Accounts.ok();
            o.addProperty("operatingCurrency", s(st.country(r.user), "currencyAbbreviation"));
            o.add("data", data);
            return o;
        });
        b.on("doScratchCardRecharge", r -> scratchCard(st, r));
    }

    private static JsonObject bsnlBill(State st, Backend.Req r) {
        String number = r.opt("beneficiaryNumber"), account = r.opt("beneficiaryAccountNumber");
        if (!number.matches("\\d{10,}") || !account.matches("\\d{10,}"))
            throw new Backend.Fail("407", "Landline Number and Account Number are required. Both must contain 10 digits.");
        for (JsonObject bill : st.objects("bsnlBills"))
            if (s(bill, "number").equals(number) && s(bill, "account").equals(account)) {
                if (bill.get("paid").getAsBoolean()) throw new Backend.Fail("410", "The bill of this landline has already been paid.");
                return bill;
            }
        throw new Backend.Fail("410", "No bill found for this landline and account number.");
    }

    private static JsonObject electricityBill(State st, Backend.Req r) {
        String consumer = r.opt("beneficiaryNumber");
        if (consumer.length() < 9 || consumer.length() > 13) throw new Backend.Fail("407", "Please enter a valid consumer number.");
        JsonObject board = st.find("electricityBoards", "operatorId", r.need("operatorId"));
        if (board == null) throw new Backend.Fail("406", "Unknown electricity board.");
        for (JsonObject bill : st.objects("electricityBills"))
            if (i(bill, "operatorId") == i(board, "operatorId") && s(bill, "consumer").equals(consumer)) {
                if (bill.get("paid").getAsBoolean()) throw new Backend.Fail("410", "The bill of this consumer number has already been paid.");
                return bill;
            }
        throw new Backend.Fail("410", "No open bill for consumer " + consumer + " with " + s(board, "name") + ".");
    }

    private static String boardName(State st, JsonObject bill) {
        return s(st.find("electricityBoards", "operatorId", s(bill, "operatorId")), "name");
    }

    /** Pays an open bill: the amount must be the billed one; debits its MRP; marks it paid. */
    private static JsonObject pay(State st, Backend.Req r, JsonObject bill, String type, String operator, String beneficiary) {
        double amount = r.needAmount("amount");
        if (Math.abs(amount - d(bill, "amount")) > 0.01)
            throw new Backend.Fail("406", "The amount does not match the bill amount of " + money(d(bill, "amount")) + " INR.");
        JsonObject india = st.country(INDIA);
        JsonObject rec = Recharges.charge(st, r.user, type, operator, beneficiary, india, State.mrp(d(bill, "amount"), india),
                d(bill, "amount"), s(india, "currencyAbbreviation"), "", Recharges.recipient(r), "payment");
        if ("Success".equals(s(rec, "rechargeStatus"))) {
            bill.addProperty("paid", true);
            bill.addProperty("paidBy", i(r.user, "id"));
            bill.addProperty("paidTime", State.now());
            bill.addProperty("rechargeId", rec.get("rechargeId").getAsLong());
        }
        return Recharges.answer(rec, "rechargeId");
    }

    private static JsonObject scratchCard(State st, Backend.Req r) {
        st.requireActive(r.user);
        st.requireService(r.user, "Scratch Cards");
        String planId = r.need("planId");
        for (JsonObject svc : st.objects("scratchServices")) {
            if (i(svc, "countryId") != i(r.user, "countryId")) continue;
            for (JsonElement e : svc.getAsJsonArray("plans")) {
                JsonObject p = e.getAsJsonObject();
                if (!s(p, "planId").equals(planId)) continue;
                JsonObject c = st.country(r.user);
                String number = Recharges.mobileNumber(r.need("beneficiaryNumber"), c);
                JsonObject rec = Recharges.charge(st, r.user, "Scratch Cards", s(svc, "name"), number, c, d(p, "MRP"),
                        d(p, "localAmount"), s(c, "currencyAbbreviation"), "", "", "purchase");
                if ("Success".equals(s(rec, "rechargeStatus"))) {
                    StringBuilder pin = new StringBuilder();
                    for (int k = 0; k < 14; k++) pin.append(st.random.nextInt(10));
                    rec.addProperty("cardSerial", initials(s(svc, "name")) + num(d(p, "localAmount")) + "-" + s(rec, "rechargeId"));
                    rec.addProperty("cardPin", pin.toString());
                    rec.addProperty("resendCount", 0);
                    sms(st, rec, false);
                }
                return Recharges.answer(rec, "transactionId");
            }
        }
        throw new Backend.Fail("406", "Invalid scratch card plan.");
    }

    private static String initials(String name) {
        StringBuilder sb = new StringBuilder();
        for (String w : name.split(" ")) if (!w.isEmpty()) sb.append(Character.toUpperCase(w.charAt(0)));
        return sb.toString();
    }

    /** Delivers (records in the SMS outbox) the card of a scratch-card sale to its beneficiary. */
    static void sms(State st, JsonObject rec, boolean resend) {
        JsonObject m = new JsonObject();
        m.addProperty("rechargeId", rec.get("rechargeId").getAsLong());
        m.addProperty("to", s(rec, "beneficiaryNumber"));
        m.addProperty("message", "Your " + s(rec, "operator") + " PIN is " + s(rec, "cardPin") + " (serial " + s(rec, "cardSerial") + ").");
        m.addProperty("resend", resend);
        m.addProperty("createdTime", State.now());
        st.list("smsOutbox").add(m);
    }
}
