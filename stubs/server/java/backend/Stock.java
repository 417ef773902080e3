// Part of the stand-in replacement for the app's backend, which can't be had here.
// Wallet and stock endpoints: getWalletReport, getUser, transferStock, issueReceipt, getConsumer,
// transferStockConsumer.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import static backend.State.d;
import static backend.State.i;
import static backend.State.money;
import static backend.State.r4;
import static backend.State.s;

final class Stock {
    private Stock() { }

    static void register(Backend b) {
        State st = b.st;
        b.on("getWalletReport", r -> walletReport(st, r.user));
        b.on("getUser", r -> {
            JsonObject c = child(st, r.user, r.opt("distributorCode"), false), w = st.wallet(c), u = new JsonObject();
            u.addProperty("distributorCode", s(c, "distributorCode"));
            u.addProperty("name", (s(c, "firstName") + " " + s(c, "lastName")).trim());
            u.addProperty("shopName", s(c, "shopName"));
            u.addProperty("walletBalance", money(d(w, "balance")));
            u.addProperty("outstandingCredit", money(d(w, "outstandingCredit")));
            u.addProperty("creditLimit", money(d(w, "creditLimit")));
            JsonObject o = Accounts.ok();
            o.add("user", u);
            return o;
        });
        b.on("transferStock", r -> transferStock(st, r));
        b.on("issueReceipt", r -> issueReceipt(st, r));
        b.on("getConsumer", r -> {
            JsonObject c = child(st, r.user, r.opt("distributorCode"), true), u = new JsonObject();
            u.addProperty("distributorCode", s(c, "distributorCode"));
            u.addProperty("name", (s(c, "firstName") + " " + s(c, "lastName")).trim());
            u.addProperty("emailId", s(c, "emailId"));
            u.addProperty("phoneMobile", s(c, "phoneMobile"));
            JsonObject o = Accounts.ok();
            o.add("user", u);
            return o;
        });
        b.on("transferStockConsumer", r -> transferToConsumer(st, r));
    }

    /** A direct child of the caller: a retailer/sub-distributor, or (consumer=true) a consumer. */
    static JsonObject child(State st, JsonObject caller, String code, boolean consumer) {
        if (code.isEmpty()) throw new Backend.Fail("407", "Please enter distributor code.");
        JsonObject u = st.userByCode(code);
        if (u == null) throw new Backend.Fail("406", "The distributor code is invalid.");
        boolean isConsumer = "CONSUMER".equals(s(u, "userType"));
        if (i(u, "parentId") != i(caller, "id") || isConsumer != consumer)
            throw new Backend.Fail("405", "Transfer not authenticated.");
        return u;
    }

    static String label(JsonObject u) {
        String shop = s(u, "shopName");
        return s(u, "distributorCode") + " (" + (shop.isEmpty() ? (s(u, "firstName") + " " + s(u, "lastName")).trim() : shop) + ")";
    }

    private static String mode(Backend.Req r) {
        String mode = r.opt("transactionMode").toUpperCase();
        if (mode.isEmpty()) throw new Backend.Fail("407", "Please enter the transaction mode.");
        if (!mode.equals("CASH") && !mode.equals("CHEQUE")) throw new Backend.Fail("406", "Invalid transaction mode.");
        if (mode.equals("CHEQUE") && (r.opt("bankName").isEmpty() || r.opt("chequeNumber").isEmpty()))
            throw new Backend.Fail("407", "Bank name and cheque number are required for a cheque.");
        return mode;
    }

    private static JsonObject transferStock(State st, Backend.Req r) {
        String code = r.opt("distributorCode");
        double amount = r4(r.needAmount("amount"));
        String mode = mode(r);
        st.requireActive(r.user);
        JsonObject c = child(st, r.user, code, false);
        if (d(st.wallet(r.user), "balance") < amount) throw new Backend.Fail("411", "Insufficient Balance.");
        String id = String.valueOf(st.newId());
        JsonObject out = st.post(r.user, -amount, id, mode, "STOCK_OUT", "Stock of " + money(amount) + " AED transferred to " + label(c) + ".", c);
        JsonObject in = st.post(c, amount, id, mode, "STOCK_IN", "Stock of " + money(amount) + " AED received from " + label(r.user) + ".", r.user);
        for (JsonObject row : new JsonObject[]{out, in}) {
            row.addProperty("bankName", r.opt("bankName"));
            row.addProperty("chequeNumber", r.opt("chequeNumber"));
        }
        st.notify(c, "Stock received", "Stock of " + money(amount) + " AED has been credited to your wallet by " + label(r.user) + ".");
        JsonObject o = Accounts.ok();
        o.addProperty("transactionId", id);
        return o;
    }

    private static JsonObject issueReceipt(State st, Backend.Req r) {
        String code = r.opt("distributorCode");
        double amount = r4(r.needAmount("amount"));
        String mode = mode(r);
        st.requireActive(r.user);
        JsonObject c = child(st, r.user, code, false), w = st.wallet(c);
        double outstanding = d(w, "outstandingCredit");
        if (outstanding <= 0) throw new Backend.Fail("411", "No outstanding Balance to issue receipt.");
        if (amount > outstanding + 1e-9) throw new Backend.Fail("412", "Amount greater than outstanding balance.");
        w.addProperty("outstandingCredit", r4(outstanding - amount));
        String id = String.valueOf(st.newId());
        JsonObject rec = new JsonObject();
        rec.addProperty("transactionId", id);
        rec.addProperty("userId", i(c, "id"));
        rec.addProperty("issuedBy", i(r.user, "id"));
        rec.addProperty("amount", amount);
        rec.addProperty("transactionMode", mode);
        rec.addProperty("bankName", r.opt("bankName"));
        rec.addProperty("chequeNumber", r.opt("chequeNumber"));
        rec.addProperty("outstandingAfter", r4(outstanding - amount));
        rec.addProperty("createdTime", State.now());
        st.list("receipts").add(rec);
        st.notify(c, "Receipt issued", "Payment of " + money(amount) + " AED received against your outstanding credit by " + label(r.user) + ".");
        JsonObject o = Accounts.ok();
        o.addProperty("transactionId", id);
        return o;
    }

    private static JsonObject transferToConsumer(State st, Backend.Req r) {
        String code = r.opt("distributorCode");
        double amount = r4(r.needAmount("amount"));
        st.requireActive(r.user);
        st.requireService(r.user, "Consumer Wallet");
        JsonObject c = child(st, r.user, code, true);
        if (d(st.wallet(r.user), "balance") < amount) throw new Backend.Fail("411", "Insufficient Balance.");
        String id = String.valueOf(st.newId());
        st.post(r.user, -amount, id, "WALLET", "CONSUMER_TOPUP", "Wallet top-up of " + money(amount) + " AED to consumer " + label(c) + ".", c);
        st.post(c, amount, id, "WALLET", "CONSUMER_TOPUP_IN", "Wallet top-up of " + money(amount) + " AED received from " + label(r.user) + ".", r.user);
        JsonObject rec = Recharges.newRecord(st, r.user, Long.parseLong(id), "Consumer Wallet", null, s(c, "distributorCode"),
                st.country(r.user), amount, amount, "AED", "", "");
        rec.addProperty("rechargeStatus", "Success");
        st.notify(c, "Wallet topped up", "Your wallet has been topped up with " + money(amount) + " AED by " + label(r.user) + ".");
        JsonObject o = Accounts.ok();
        o.addProperty("transactionId", id);
        return o;
    }

    private static JsonObject walletReport(State st, JsonObject u) {
        long dayStart = State.dayStart(State.now());
        JsonArray data = new JsonArray();
        List<JsonObject> rows = st.objects("ledger");
        for (int k = rows.size() - 1; k >= 0; k--) {
            JsonObject row = rows.get(k);
            if (i(row, "userId") != i(u, "id") || row.get("createdTime").getAsLong() < dayStart) continue;
            JsonObject o = new JsonObject();
            o.addProperty("transactionId", s(row, "transactionId"));
            o.addProperty("narration", s(row, "narration"));
            o.addProperty("transactionMode", s(row, "transactionMode"));
            o.addProperty("createdTime", row.get("createdTime").getAsLong());
            o.addProperty("amount", money(d(row, "amount")));
            o.addProperty("creditDebit", s(row, "creditDebit"));
            data.add(o);
        }
        JsonObject o = Accounts.ok();
        o.addProperty("currencyAbbreviation", "AED");
        o.add("data", data);
        return o;
    }
}
