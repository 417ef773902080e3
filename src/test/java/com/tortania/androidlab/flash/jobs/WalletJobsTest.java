/*
 * Checks the wallet, stock transfer, issue receipt and consumer top-up screens, each test starting
 * from a fresh login against the fake `server` from `AppRun`. Every flow types into a screen,
 * taps, confirms and waits for a status text or card. It then checks both what is shown and the
 * server's JSON state: balances, and records in the ledger, receipts, notifications and users
 * lists. `lookUp` and `issueReceipt` hold the shared screen steps. `loader`, `walletRowTime`,
 * `user` and `has` read back the dialogs, wallet rows and server state that the assertions
 * compare.
 */
package com.tortania.androidlab.flash.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tortania.androidlab.flash.AppRun;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.activities.CustomerWalletActivity;
import com.tortania.androidlab.flash.activities.IssueReceiptActivity;
import com.tortania.androidlab.flash.activities.StockTransferActivity;
import com.tortania.androidlab.flash.activities.WalletActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Wallet, stock transfer, issue receipt and consumer top-up, each from the login. */
public class WalletJobsTest extends AppRun {

    /**
     * Retailer ret01 has 80 AED, no outstanding credit and an opening balance equal to its
     * balance, and the day's empty list is reported by toast. The wait needs the toast and the
     * filled amount together, so neither can be checked too early.
     */
    @Test
    public void walletShowsBalanceCreditOpeningAndNoTransactionsToday() throws Exception {
        Activity home = logIn("ret01", "retpass1");
        WalletActivity wallet = drawer(home, R.id.right_drawer, 1);
        waitFor("the wallet and the day's transactions", () -> "No Transactions for the day.".equals(toast())
                && !text(wallet, R.id.myWalletAmount).isEmpty());
        assertEquals("AED 80.0000", text(wallet, R.id.myWalletAmount));
        assertEquals("AED 0.0000", text(wallet, R.id.myWalletOutstandingCredit));
        assertEquals("Today's Opening Balance: AED 80.0000", text(wallet, R.id.myWalletOpeningBalanceToday));
    }

    /**
     * An HTTP 500 gives the bad-connection toast, closes the loader and leaves the results
     * container visible. A 406 on the same screen, started again from its own intent, gives the
     * unavailable message and also closes the loader.
     */
    @Test
    public void walletReportThatFailsSaysSoAndStopsLoading() throws Exception {
        Activity home = logIn("ret01", "retpass1");
        server.failNext("getWalletReport", null);
        WalletActivity wallet = drawer(home, R.id.right_drawer, 1);
        waitFor("the failed report", () -> "Call failed due to bad connection.".equals(toast()));
        assertFalse(loader().isShowing());
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.walletResultsContainer).getVisibility());

        server.failNext("getWalletReport", "406");
        open(wallet.getIntent());
        waitFor("the refused report", () -> "Service unavailable, please try again later.".equals(toast()));
        assertFalse(loader().isShowing());
    }

    /**
     * A look-up that fails with HTTP 500 is reported by toast and closes the loader; the same code
     * then succeeds on retry. This is checked on the stock transfer screen and again on the
     * receipt screen.
     */
    @Test
    public void failedLookUpsSayWhyAndCanBeRetried() throws Exception {
        StockTransferActivity transfer = drawer(logIn("dist01", "distpass1"), R.id.right_drawer, 2);
        server.failNext("getUser", null);
        type(transfer, R.id.stockTransferSearchBox, "RET002");
        transfer.findViewById(R.id.stockTransferSearchIcon).performClick();
        waitFor("the failed look-up", () -> "Call failed due to bad connection.".equals(toast()));
        assertFalse(loader().isShowing());
        lookUp(transfer, R.id.stockTransferSearchBox, "RET002", R.id.stockTransferSearchIcon, R.id.stockTransferDistributorCard);

        // Entry 11 of the right drawer is the issue receipt screen, opened here from the transfer
        // screen.
        IssueReceiptActivity receipt = drawer(transfer, R.id.right_drawer, 11);
        server.failNext("getUser", null);
        // The transfer screen has already toasted the same message, so without this reset the wait
        // below would be met at once.
        ShadowToast.reset();
        type(receipt, R.id.issueReceiptSearchBox, "RET002");
        receipt.findViewById(R.id.issueReceiptSearchIcon).performClick();
        waitFor("the failed look-up", () -> "Call failed due to bad connection.".equals(toast()));
        assertFalse(loader().isShowing());
        lookUp(receipt, R.id.issueReceiptSearchBox, "RET002", R.id.issueReceiptSearchIcon, R.id.issueReceiptDistributorCard);
    }

    /**
     * With the cheque mode picked, the cheque number and bank are sent. The server's ledger must
     * then hold an entry whose mode is CHEQUE and whose cheque number is 000456.
     */
    @Test
    public void stockTransferByChequeSendsTheCheque() throws Exception {
        StockTransferActivity transfer = drawer(logIn("dist01", "distpass1"), R.id.right_drawer, 2);
        lookUp(transfer, R.id.stockTransferSearchBox, "RET002", R.id.stockTransferSearchIcon, R.id.stockTransferDistributorCard);
        transfer.findViewById(R.id.stockTransferCashPaymentModeCheque).performClick();
        type(transfer, R.id.stockTransferChequeNumber, "000456");
        type(transfer, R.id.stockTransferBankName, "Emirates Gulf Bank");
        type(transfer, R.id.stockTransferAmount, "40");
        transfer.findViewById(R.id.stockTransferButton).performClick();
        confirm();
        waitFor("the transfer", () -> !text(transfer, R.id.stockTransferStatus).isEmpty());
        assertEquals("Stock Transfer Success", text(transfer, R.id.stockTransferStatus));
        assertEquals("CHEQUE", text(transfer, R.id.stockTransferConfirmationScreenCashPaymentMode));
        assertTrue(has(server.state(), "ledger", "transactionMode", "CHEQUE", "chequeNumber", "000456"));
    }

    /**
     * A 100 AED transfer lowers dist01 and raises ret02 by exactly that amount, within 1e-6. It
     * adds a "Stock received" notification for user 3 and appears in the distributor's wallet
     * list. The time shown on that wallet row must match the ledger's `createdTime` formatted in
     * GMT+04:00.
     */
    @Test
    public void stockTransferMovesTheAmountAndShowsInTheWallet() throws Exception {
        double distBefore = server.balance("dist01"), retBefore = server.balance("ret02");
        StockTransferActivity transfer = drawer(logIn("dist01", "distpass1"), R.id.right_drawer, 2);
        lookUp(transfer, R.id.stockTransferSearchBox, "RET002", R.id.stockTransferSearchIcon, R.id.stockTransferDistributorCard);
        assertEquals("Maria Santos", text(transfer, R.id.stockTransferDistributorName));
        assertEquals("Santos Telecom", text(transfer, R.id.stockTransferDistributorShopName));
        // The retailer's balance before the transfer, with four decimals; 300.0 would show as "AED
        // 300.0000".
        assertEquals(String.format("AED %.4f", retBefore), text(transfer, R.id.stockTransferDistributorWalletBalance));

        type(transfer, R.id.stockTransferAmount, "100");
        transfer.findViewById(R.id.stockTransferButton).performClick();
        confirm();
        waitFor("the transfer", () -> !text(transfer, R.id.stockTransferStatus).isEmpty());
        assertEquals("Stock Transfer Success", text(transfer, R.id.stockTransferStatus));
        // The first four characters, as in "ID: ", are dropped, leaving the bare id that the
        // ledger search below matches.
        String id = text(transfer, R.id.stockTransferId).substring(4);
        assertEquals(distBefore - 100, server.balance("dist01"), 1e-6);
        assertEquals(retBefore + 100, server.balance("ret02"), 1e-6);
        // `has` turns the int 3 into "3" before comparing, so a numeric `userId` in the JSON still
        // matches.
        assertTrue(has(server.state(), "notifications", "userId", 3, "title", "Stock received"));

        transfer.findViewById(R.id.ipaywalletButton).performClick();
        WalletActivity wallet = next(transfer);
        waitFor("the day's transactions", () -> ((ViewGroup) wallet.findViewById(R.id.transactionsList)).getChildCount() > 0);
        // Full month name in the default locale and the zone written as "GMT+04:00"; a
        // `createdTime` in seconds is multiplied by 1000 because `Date` takes milliseconds.
        SimpleDateFormat local = new SimpleDateFormat("HH:mm, dd MMMM y z");
        local.setTimeZone(TimeZone.getTimeZone("GMT+04:00")); // the UAE's time
        long seconds = 0;
        // If the id were missing from the ledger, `seconds` would stay 0 and the expected text
        // would be the 1970 epoch, so the assertion would fail.
        for (JsonElement e : server.state().getAsJsonArray("ledger"))
            if (id.equals(e.getAsJsonObject().get("transactionId").getAsString())) seconds = e.getAsJsonObject().get("createdTime").getAsLong();
        assertEquals(local.format(new Date(seconds * 1000L)),
                walletRowTime(wallet, "Stock of 100.0000 AED transferred to RET002 (Santos Telecom).", "ID: " + id));
        waitFor("the wallet", () -> !text(wallet, R.id.myWalletAmount).isEmpty());
        assertEquals(String.format("AED %.4f", server.balance("dist01")), text(wallet, R.id.myWalletAmount));
        // The opening balance is fixed by the seed data; the transfer made today does not change
        // it.
        assertEquals("Today's Opening Balance: AED 5000.0000", text(wallet, R.id.myWalletOpeningBalanceToday));
    }

    /**
     * A five-character code is refused on the screen, so its toast is read at once. A
     * six-character unknown code goes to the server and is refused there. An amount of 999999
     * reaches the server and fails as "Insufficient Balance." with dist01's balance left as it
     * was.
     */
    @Test
    public void stockTransferRefusesShortUnknownCodesAndMoreThanTheBalance() throws Exception {
        StockTransferActivity transfer = drawer(logIn("dist01", "distpass1"), R.id.right_drawer, 2);
        type(transfer, R.id.stockTransferSearchBox, "RET02");
        transfer.findViewById(R.id.stockTransferSearchIcon).performClick();
        assertEquals("Distributor code must be six characters long ", toast());
        type(transfer, R.id.stockTransferSearchBox, "RET999");
        transfer.findViewById(R.id.stockTransferSearchIcon).performClick();
        waitFor("the unknown code", () -> "The distributor code is Invalid.".equals(toast()));

        double before = server.balance("dist01");
        lookUp(transfer, R.id.stockTransferSearchBox, "RET002", R.id.stockTransferSearchIcon, R.id.stockTransferDistributorCard);
        type(transfer, R.id.stockTransferAmount, "999999");
        transfer.findViewById(R.id.stockTransferButton).performClick();
        confirm();
        waitFor("the transfer", () -> !text(transfer, R.id.stockTransferStatus).isEmpty());
        assertEquals("Stock Transfer Failed", text(transfer, R.id.stockTransferStatus));
        assertEquals("Insufficient Balance.", text(transfer, R.id.stockTransferStatusMessage));
        assertEquals(before, server.balance("dist01"), 1e-6);
    }

    /**
     * RET002 owes 300: a 50 cash receipt leaves 250, and a 100 cheque receipt leaves 150 on the
     * server. Each new receipt starts with the "another receipt" button and a new look-up. The
     * last 10 cash receipt must not carry the earlier cheque's number into a CASH record.
     */
    @Test
    public void cashAndChequeReceiptsLowerWhatTheRetailerOwes() throws Exception {
        IssueReceiptActivity receipt = drawer(logIn("dist01", "distpass1"), R.id.right_drawer, 11);
        lookUp(receipt, R.id.issueReceiptSearchBox, "RET002", R.id.issueReceiptSearchIcon, R.id.issueReceiptDistributorCard);
        assertEquals("Santos Telecom", text(receipt, R.id.issueReceiptDistributorShopName));
        // The owed amount is shown with one decimal here, unlike the four used for wallet
        // balances.
        assertEquals("AED 300.0", text(receipt, R.id.issueReceiptDistributorOutstandingCredit));
        issueReceipt(receipt, R.id.issueReceiptCashPaymentModeCash, "50", null, null);
        assertEquals("Issue Receipt Success", text(receipt, R.id.issueReceiptStatus));

        receipt.findViewById(R.id.issueAnotherReceiptButton).performClick();
        lookUp(receipt, R.id.issueReceiptSearchBox, "RET002", R.id.issueReceiptSearchIcon, R.id.issueReceiptDistributorCard);
        assertEquals("AED 250.0", text(receipt, R.id.issueReceiptDistributorOutstandingCredit));
        issueReceipt(receipt, R.id.issueReceiptCashPaymentModeCheque, "100", "000123", "Emirates Gulf Bank");
        assertEquals("Issue Receipt Success", text(receipt, R.id.issueReceiptStatus));
        assertEquals("CHEQUE", text(receipt, R.id.issueReceiptConfirmationScreenCashPaymentMode));

        JsonObject wallet = user(server.state(), "ret02").getAsJsonObject("wallet");
        assertEquals(150.0, wallet.get("outstandingCredit").getAsDouble(), 1e-6);
        assertTrue(has(server.state(), "receipts", "chequeNumber", "000123", "bankName", "Emirates Gulf Bank"));

        receipt.findViewById(R.id.issueAnotherReceiptButton).performClick();
        lookUp(receipt, R.id.issueReceiptSearchBox, "RET002", R.id.issueReceiptSearchIcon, R.id.issueReceiptDistributorCard);
        issueReceipt(receipt, R.id.issueReceiptCashPaymentModeCash, "10", null, null);
        assertEquals("Issue Receipt Success", text(receipt, R.id.issueReceiptStatus));
        // `has` needs both values in the same record, so this passes only if no CASH receipt has
        // the cheque number 000123.
        assertFalse(has(server.state(), "receipts", "transactionMode", "CASH", "chequeNumber", "000123"));
    }

    /**
     * An amount of 5000 is more than the 300 the retailer owes; `issueReceipt` still returns,
     * because the confirmation screen also shows a failure.
     */
    @Test
    public void receiptOverWhatTheRetailerOwesIsRefused() throws Exception {
        IssueReceiptActivity receipt = drawer(logIn("dist01", "distpass1"), R.id.right_drawer, 11);
        lookUp(receipt, R.id.issueReceiptSearchBox, "RET002", R.id.issueReceiptSearchIcon, R.id.issueReceiptDistributorCard);
        issueReceipt(receipt, R.id.issueReceiptCashPaymentModeCash, "5000", null, null);
        assertEquals("Issue Receipt Failed", text(receipt, R.id.issueReceiptStatus));
        assertEquals("Amount greater than outstanding balance.", text(receipt, R.id.issueReceiptStatusMessage));
    }

    /**
     * Entry 4 of the left drawer opens the consumer top-up. Looking up CON001 shows the consumer's
     * details, and 20 AED moves from dist01 to cons01 on the server. The success screen shows a
     * numeric id, and the header balance updates to the distributor's new balance.
     */
    @Test
    public void consumerTopUpMovesTheAmountToTheConsumer() throws Exception {
        double distBefore = server.balance("dist01"), consBefore = server.balance("cons01");
        CustomerWalletActivity topUp = drawer(logIn("dist01", "distpass1"), R.id.left_drawer, 4);
        lookUp(topUp, R.id.customerWalletSearchBox, "CON001", R.id.customerWalletSearchIcon, R.id.customerWalletDistributorCard);
        assertEquals("Omar Haddad", text(topUp, R.id.customerName));
        assertEquals("omar.haddad@mail.example", text(topUp, R.id.customerEmail));
        assertEquals("504445566", text(topUp, R.id.customerContact));

        type(topUp, R.id.customerWalletAmount, "20");
        topUp.findViewById(R.id.customerWalletButton).performClick();
        confirm();
        waitFor("the top-up", () -> !text(topUp, R.id.customerWalletStatus).isEmpty());
        assertEquals("Wallet Topup Success", text(topUp, R.id.customerWalletStatus));
        assertTrue(text(topUp, R.id.customerWalletId).matches("ID: \\d+"));
        assertEquals(distBefore - 20, server.balance("dist01"), 1e-6);
        assertEquals(consBefore + 20, server.balance("cons01"), 1e-6);
        // The header shows four decimals without "AED"; if `distBefore` were 5000.0, this waits
        // for "4980.0000".
        waitFor("the header balance", () -> text(topUp, R.id.ipayheaderwalletAmount).equals(String.format("%.4f", distBefore - 20)));
    }

    // ---------------------------------------------------------------------------------------------

    /** Types a code, taps the search icon and waits for the found card. */
    private static void lookUp(Activity screen, int box, String code, int icon, int card) throws Exception {
        type(screen, box, code);
        screen.findViewById(icon).performClick();
        waitFor("the card of " + code, () -> screen.findViewById(card).getVisibility() == View.VISIBLE);
    }

    /** Picks the payment mode, types the amount (and a cheque's number and bank), taps Issue and confirms. */
    private static void issueReceipt(Activity receipt, int mode, String amount, String cheque, String bank) throws Exception {
        receipt.findViewById(mode).performClick();
        if (cheque != null) {
            type(receipt, R.id.issueReceiptChequeNumber, cheque);
            type(receipt, R.id.issueReceiptBankName, bank);
        }
        type(receipt, R.id.issueReceiptReceiptAmount, amount);
        receipt.findViewById(R.id.issueReceiptButton).performClick();
        confirm();
        waitFor("the receipt", () -> receipt.findViewById(R.id.issueReceiptConfirmationScreen).getVisibility() == View.VISIBLE);
    }

    /** The progress dialog shown last. */
    private static Dialog loader() {
        Dialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) last = d;
        return last;
    }

    /** The time shown on the wallet row with that description and tag, or null. */
    private static String walletRowTime(Activity wallet, String description, String tag) {
        ViewGroup rows = wallet.findViewById(R.id.transactionsList);
        for (int k = 0; k < rows.getChildCount(); k++) {
            View row = rows.getChildAt(k);
            if (description.equals(text(row, R.id.description)) && tag.equals(text(row, R.id.tag))) return text(row, R.id.time);
        }
        return null;
    }

    /**
     * Throws an `AssertionError`, failing the test, when no user in the state's "users" list has
     * that username.
     */
    private static JsonObject user(JsonObject state, String username) {
        for (JsonElement u : state.getAsJsonArray("users"))
            if (username.equals(u.getAsJsonObject().get("username").getAsString())) return u.getAsJsonObject();
        throw new AssertionError("no user " + username);
    }

    /** Whether a record of the list has both values. */
    private static boolean has(JsonObject state, String list, String k1, Object v1, String k2, Object v2) {
        for (JsonElement e : state.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(k1) && o.has(k2) && String.valueOf(v1).equals(o.get(k1).getAsString())
                    && String.valueOf(v2).equals(o.get(k2).getAsString())) return true;
        }
        return false;
    }
}
