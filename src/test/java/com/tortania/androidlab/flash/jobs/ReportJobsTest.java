/*
 * Checks the distributor's transaction, purchase, sales and critical balance reports, and the
 * search by beneficiary, by driving the screens under Robolectric against the fake `server`
 * inherited from `AppRun`. `sellToday` makes one prepaid recharge and one 100 AED stock transfer
 * and keeps the recharge in the static `recharge` field, so every test that calls it counts that
 * same single sale. Each report test logs in again, opens its report card, waits for results and
 * checks rows and totals. `failOnce` then arms one server failure and checks the toast, the closed
 * loading dialog and the hidden results.
 */
package com.tortania.androidlab.flash.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.tortania.androidlab.flash.AppRun;
import com.tortania.androidlab.flash.Country;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.activities.SearchTransactionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * The reports and the search by beneficiary, each from the login, after a prepaid
 * recharge and a stock transfer made through the screens in the same run. The default range
 * (yesterday to today) also holds the seeded scratch card sold yesterday (25.00 AED, 0.63).
 */
public class ReportJobsTest extends AppRun {

    /** The prepaid recharge made today, as the server recorded it. */
    private static JsonObject recharge;

    /**
     * Expects two rows: today's recharge first, then seeded record 900003. MRP and commission
     * totals add the seeded card's 25.00 and 0.63 to the recorded recharge amounts. A start date
     * 40 days back must then be refused on the screen itself, because the range to today exceeds
     * 31 days.
     */
    @Test
    public void transactionReportListsTodaysRechargesAndRefusesOver31Days() throws Exception {
        sellToday();
        Activity report = report(R.id.transactionReportCard);
        waitFor("the report", () -> report.findViewById(R.id.resultsContainer).getVisibility() == View.VISIBLE);
        ViewGroup rows = report.findViewById(R.id.reportsTableRowsContainer);
        assertEquals(2, rows.getChildCount());
        assertEquals("ID: " + recharge.get("rechargeId").getAsString(), text(rows.getChildAt(0), R.id.transactionId));
        assertEquals("9895012345", text(rows.getChildAt(0), R.id.beneficiaryNumber));
        assertEquals("ID: 900003", text(rows.getChildAt(1), R.id.transactionId));
        assertEquals("2 Recharges", text(report, R.id.noOfRecharges));
        // Shown with four decimals and trimmed of padding; a recharge amount of 10.0 would give
        // 25.0 + 10.0, shown as "35.0000".
        assertEquals(String.format("%.4f", 25.0 + amount("rechargeAmount")), text(report, R.id.transactionReportMrp).trim());
        assertEquals(String.format("%.4f", 0.63 + amount("commissionAmount")), text(report, R.id.transactionReportCommission).trim());
        // This leaves the results hidden, so the hidden results checked at the end come from the
        // refused range and not from a search that was never made.
        failOnce(report, "getTransactionReport", "406", "Service unavailable, please try again later.");

        report.findViewById(R.id.transactionReportStartDateContainer).performClick();
        // The tap on the start date container has just opened this picker, so it is the latest
        // dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -40);
        picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper so the start date label is updated before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // All three conversions read the same Calendar, giving a two-digit day, the short month
        // name in the default locale, then the year.
        assertEquals(String.format("%1$td %1$tb %1$tY", start), text(report, R.id.transactionReportSearchStartDate));
        report.findViewById(R.id.searchIconContainer).performClick();
        // Read right after the tap without waiting, so the range check happens before any request
        // goes out.
        assertEquals("Please enter a date range where the difference between Start Date and End Date is a month.(Max- 31 Days)", toast());
        // Gives any delayed work half a second and then runs the looper, so a late result cannot
        // make the container visible after the check.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, report.findViewById(R.id.resultsContainer).getVisibility());
    }

    /**
     * The only purchase row is the 100 AED transfer made by `sellToday`, shown as a debit, with
     * nothing received. Two failures in a row, HTTP 500 and then code 406, each arm only the next
     * request. A plain search afterwards brings the same single row back.
     */
    @Test
    public void purchaseReportShowsTheStockTransferredToday() throws Exception {
        sellToday();
        Activity report = report(R.id.purchaseReportCard);
        waitFor("the report", () -> report.findViewById(R.id.resultsContainer).getVisibility() == View.VISIBLE);
        ViewGroup rows = report.findViewById(R.id.reportsTableRowsContainer);
        assertEquals(1, rows.getChildCount());
        assertEquals("Stock of 100.0000 AED transferred to RET002 (Santos Telecom).", text(rows.getChildAt(0), R.id.narration));
        assertEquals("AED 100.0000", text(rows.getChildAt(0), R.id.debitAmount));
        assertEquals("100.0000", text(report, R.id.purchaseReportStockTransfered).trim());
        assertEquals("0.0000", text(report, R.id.purchaseReportAmountReceived).trim());
        failOnce(report, "getPurchaseReport", null, "Call failed due to bad connection.");
        failOnce(report, "getPurchaseReport", "406", "Service unavailable, please try again later.");
        report.findViewById(R.id.searchIconContainer).performClick();
        waitFor("the report again", () -> report.findViewById(R.id.resultsContainer).getVisibility() == View.VISIBLE);
        // `rows` is the container fetched before the failures; the new search has filled it again
        // with exactly one row.
        assertEquals(1, rows.getChildCount());
    }

    /**
     * Sales are grouped per service over the default range: one prepaid recharge from today and
     * one seeded scratch card from yesterday. Each group shows its count and its totals with two
     * decimals.
     */
    @Test
    public void salesReportGroupsTheRangeByService() throws Exception {
        sellToday();
        Activity report = report(R.id.salesReportCard);
        waitFor("the report", () -> report.findViewById(R.id.resultsContainer).getVisibility() == View.VISIBLE);
        ViewGroup rows = report.findViewById(R.id.reportsTableRowsContainer);
        assertEquals(2, rows.getChildCount());
        View prepaid = rows.getChildAt(0), scratch = rows.getChildAt(1);
        assertEquals("Prepaid Mobile", text(prepaid, R.id.serviceName));
        assertEquals("1", text(prepaid, R.id.count));
        // Two decimals here, where the transaction report uses four; 10.0 would show as "10.00".
        assertEquals(String.format("%.2f", amount("rechargeAmount")), text(prepaid, R.id.totalMrp));
        assertEquals(String.format("%.2f", amount("commissionAmount")), text(prepaid, R.id.totalCommission));
        assertEquals("Scratch Cards", text(scratch, R.id.serviceName));
        assertEquals("1", text(scratch, R.id.count));
        assertEquals("25.00", text(scratch, R.id.totalMrp));
        assertEquals("0.63", text(scratch, R.id.totalCommission));
        failOnce(report, "getSalesReport", "406", "Service unavailable, please try again later.");
        failOnce(report, "getSalesReport", null, "Call failed due to bad connection.");
        report.findViewById(R.id.searchIconContainer).performClick();
        waitFor("the report again", () -> report.findViewById(R.id.resultsContainer).getVisibility() == View.VISIBLE);
        assertEquals(2, rows.getChildCount());
    }

    /**
     * No sale is needed: the two listed retailers come from the seed data, with balances of 0 and
     * 80 AED. The loop then opens a fresh report screen for each kind of failure. Because the
     * request is made on load, the latest dialog must be the progress dialog.
     */
    @Test
    public void criticalBalanceReportListsTheRetailersAtOrBelowTheThreshold() throws Exception {
        Activity report = report(R.id.criticalBalanceReportCard);
        ViewGroup rows = report.findViewById(R.id.reportsTableRowsContainer);
        // This report is checked by waiting for rows, not for the results container to become
        // visible.
        waitFor("the report", () -> rows.getChildCount() > 0);
        assertEquals(2, rows.getChildCount());
        assertEquals("Arjun Das", text(rows.getChildAt(0), R.id.childName));
        assertEquals("NEW001", text(rows.getChildAt(0), R.id.childCode));
        assertEquals("AED 0.0000", text(rows.getChildAt(0), R.id.childBalance));
        assertEquals("Sanjay Menon", text(rows.getChildAt(1), R.id.childName));
        assertEquals("RET001", text(rows.getChildAt(1), R.id.childCode));
        assertEquals("AED 80.0000", text(rows.getChildAt(1), R.id.childBalance));

        // Failed once (HTTP 500, a success code with no data, an error code), it says so each time.
        String[][] failures = { { null, "Call failed due to bad connection." },
                { "100", "Call failed due to bad connection." }, { "406", "Service unavailable, please try again later." } };
        for (String[] failure : failures) {
            server.failNext("getCriticalBalanceReport", failure[0]);
            // The first two failures give the same message, so without this reset the second wait
            // would be met by the first toast at once.
            ShadowToast.reset();
            report(R.id.criticalBalanceReportCard);
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof ProgressDialog);
            waitFor(failure[1], () -> failure[1].equals(toast()));
            assertFalse(loading.isShowing());
        }
    }

    /**
     * An empty search is refused before any request. 9895012345 lists today's recharge and record
     * 900002; 501234567 lists one card, whose resend raises `resendCount` of record 900003 to 1.
     * The count of 1 holds only if no other test in the run resends that card.
     */
    @Test
    public void searchByBeneficiaryListsItsRechargesAndResendsAScratchCard() throws Exception {
        sellToday();
        SearchTransactionActivity search = drawer(logIn("dist01", "distpass1"), R.id.right_drawer, 3);
        search.findViewById(R.id.searchIconContainer).performClick();
        // Checked at once, with no wait, because the empty box is caught before any request.
        assertEquals("Please enter the beneficiary number to fetch transactions.", toast());

        ViewGroup rows = search.findViewById(R.id.reportsTableRowsContainer);
        find(search, "9895012345");
        assertEquals(2, rows.getChildCount());
        assertEquals("ID: " + recharge.get("rechargeId").getAsString(), text(rows.getChildAt(0), R.id.transactionId));
        assertEquals("Success", text(rows.getChildAt(0), R.id.status));
        assertEquals("ID: 900002", text(rows.getChildAt(1), R.id.transactionId));
        // The resend button is hidden on the prepaid recharge row; it is tapped below only on the
        // card row.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.btnResend).getVisibility());

        find(search, "501234567");
        assertEquals(1, rows.getChildCount());
        assertEquals("Five Recharge Card", text(rows.getChildAt(0), R.id.operator));
        rows.getChildAt(0).findViewById(R.id.btnResend).performClick();
        waitFor("the resend", () -> "Message sent successfully to 501234567".equals(toast()));
        assertEquals(1, record("900003").get("resendCount").getAsInt());

        // The server refuses a blank number: its reason is shown, not the last search's rows.
        type(search, R.id.searchBeneficiaryEditTextBox, " ");
        search.findViewById(R.id.searchIconContainer).performClick();
        waitFor("the refusal", () -> "Missing parameter: beneficiaryNumber.".equals(toast()));
        assertEquals(View.GONE, search.findViewById(R.id.resultsContainer).getVisibility());
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Once per run: the distributor recharges 9895012345 (India, Airtel) with the first hot plan
     * from the home screen, and transfers 100 AED of stock to RET002.
     */
    private static void sellToday() throws Exception {
        // Later tests return here at once and reuse the first recharge and transfer, which the
        // counts in every report test assume.
        if (recharge != null) return;
        Activity home = logIn("dist01", "distpass1");
        GridView countries = home.findViewById(R.id.gridViewCustom);
        // Walks the adapter to the position of the country named India; the click below uses that
        // position for both position and id.
        int india = 0;
        while (!"India".equals(((Country) countries.getAdapter().getItem(india)).getName())) india++;
        // Makes the grid build its item views, so the item click below is handled by the grid.
        shadowOf(countries).populateItems();
        countries.performItemClick(countries.getAdapter().getView(india, null, countries), india, india);
        type(home, R.id.mobileNumber, "9895012345");
        ViewGroup hotPlans = home.findViewById(R.id.hotplansContainer);
        waitFor("the hot plans", () -> hotPlans.getChildCount() > 0);
        hotPlans.getChildAt(0).findViewById(R.id.hotPlanContainer).performClick();
        home.findViewById(R.id.payButton).performClick();
        confirm();
        // The recharge is done only when the status text matches exactly; any other outcome makes
        // the wait fail with "the recharge".
        waitFor("the recharge", () -> text(home, R.id.responseStatusMessage).equals("Mobile recharge is success"));
        // The shown transaction id loses its first three characters, and the rest is looked up as
        // the server's record, whose fields later give the expected amounts.
        recharge = record(text(home, R.id.responseTransId).substring(3));

        // Entry 2 of the right drawer is the stock transfer screen, opened here from the home
        // screen.
        Activity transfer = drawer(home, R.id.right_drawer, 2);
        type(transfer, R.id.stockTransferSearchBox, "RET002");
        transfer.findViewById(R.id.stockTransferSearchIcon).performClick();
        waitFor("the retailer", () -> transfer.findViewById(R.id.stockTransferDistributorCard).getVisibility() == View.VISIBLE);
        type(transfer, R.id.stockTransferAmount, "100");
        transfer.findViewById(R.id.stockTransferButton).performClick();
        confirm();
        waitFor("the transfer", () -> text(transfer, R.id.stockTransferStatus).equals("Stock Transfer Success"));
    }

    /** Logs in, opens the reports hub and taps the card. */
    private static Activity report(int card) throws Exception {
        // Entry 4 of the right drawer is the reports hub; `next` returns the screen that the
        // tapped card started.
        Activity hub = drawer(logIn("dist01", "distpass1"), R.id.right_drawer, 4);
        hub.findViewById(card).performClick();
        return next(hub);
    }

    /**
     * Waits for the results container, so a search that fails and keeps it hidden makes the wait
     * fail with the number in its message.
     */
    private static void find(Activity search, String number) throws Exception {
        type(search, R.id.searchBeneficiaryEditTextBox, number);
        search.findViewById(R.id.searchIconContainer).performClick();
        waitFor("the transactions of " + number, () -> search.findViewById(R.id.resultsContainer).getVisibility() == View.VISIBLE);
    }

    /**
     * The server fails the endpoint's next request (HTTP 500 when code is null, else that code);
     * a search then shows the message, with the loading dialog gone and no results.
     */
    private static void failOnce(Activity report, String endpoint, String code, String message) throws Exception {
        server.failNext(endpoint, code);
        ShadowToast.reset();
        report.findViewById(R.id.searchIconContainer).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(message, () -> message.equals(toast()));
        assertFalse(loading.isShowing());
        assertEquals(View.GONE, report.findViewById(R.id.resultsContainer).getVisibility());
    }

    /**
     * Needs `sellToday` to have run first, or `recharge` is still null.
     */
    private static double amount(String field) {
        return recharge.get(field).getAsDouble();
    }
}
