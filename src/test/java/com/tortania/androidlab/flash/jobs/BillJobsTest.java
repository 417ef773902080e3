/*
 * Drives three bill and recharge screens under Robolectric, each run starting from a login, and
 * checks both what the screens show and what the server state records. Each flow first arms a
 * one-off failure on the server, checks that the loader is cleared and the failure toast appears,
 * then repeats the same tap to get a real reply. Payments are checked two ways: the wallet balance
 * read beforehand must drop by exactly the payable amount on screen, and the record found by the
 * ID on the confirmation screen must carry the expected recharge type. The helpers choose, all and
 * collect handle server-filled pick lists and view IDs that repeat within one window.
 */
package com.tortania.androidlab.flash.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tortania.androidlab.flash.AppRun;
import com.tortania.androidlab.flash.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** DTH recharge, BSNL landline bill and India electricity bill, each from the login on. */
public class BillJobsTest extends AppRun {

    /**
     * Walks the DTH flow: a failed plan load, a successful one, a pay attempt refused for a
     * missing subscriber ID, then a confirmed payment. The balance is read before login, so the
     * final check measures against the state before anything in this test ran.
     */
    @Test
    public void dthRechargeOfAPlanDebitsItsPrice() throws Exception {
        double before = server.balance("dist01");
        // Entry 3 of the left drawer opens DTH. The plan list depends on the country and operator,
        // so those are chosen first.
        Activity dth = drawer(home(), R.id.left_drawer, 3);
        choose(dth, R.id.selectDthTvCountry, "India");
        choose(dth, R.id.selectDthTvOperator, "Tata Sky");

        // The failure is armed before the tap so that the first plan screen receives it. The
        // loader must then be hidden on that plan screen, not on the DTH screen.
        server.failNext("getAllDTHPlans", null);
        dth.findViewById(R.id.selectDthTvPlan).performClick();
        Activity failed = next(dth);
        waitFor("the failure", () -> "Call failed due to bad connection.".equals(toast()));
        assertEquals(View.GONE, failed.findViewById(R.id.dthPlansLoader).getVisibility());

        dth.findViewById(R.id.selectDthTvPlan).performClick();
        // Peeking leaves the started request in place. Its intent is kept so the plan screen's
        // result can be handed back to the DTH screen below.
        ShadowActivity.IntentForResult asked = shadowOf(dth).peekNextStartedActivityForResult();
        Activity plans = next(dth);
        // Plan rows can appear in several tabs under the same view ID. all() collects every one,
        // whereas findViewById would stop at the first.
        waitFor("the plan tabs", () -> !all(plans, R.id.planContainer).isEmpty());
        View plan = all(plans, R.id.planContainer).get(0);
        assertEquals("8.82", text(plan, R.id.operatingCurrencyValue));
        plan.performClick();
        // Tapping a plan must finish the plan screen with a result. Robolectric does not route
        // that result back by itself, so receiveResult delivers it by hand.
        assertTrue(plans.isFinishing());
        shadowOf(dth).receiveResult(asked.intent, shadowOf(plans).getResultCode(), shadowOf(plans).getResultIntent());
        // The chosen plan shows both currencies together, here AED 8.82 beside INR 200, and the
        // pay button takes the AED price.
        assertEquals("AED 8.82 | INR 200", text(dth, R.id.selectDthTvPlan));
        assertEquals("Proceed to Pay AED 8.82", text(dth, R.id.dthTvPayButton));

        // Paying with no subscriber ID is refused with a toast before any confirmation dialog
        // opens.
        dth.findViewById(R.id.dthTvPayButton).performClick();
        assertEquals("Please enter your Subscriber Id", toast());

        type(dth, R.id.subscriberId, "1234567890");
        dth.findViewById(R.id.dthTvPayButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirmDialogConfirmButton).performClick();
        waitFor("the result", () -> dth.findViewById(R.id.dthTvRechargeConfirmationScreen).getVisibility() == View.VISIBLE);
        assertEquals("Recharge Success", text(dth, R.id.dthTvStatus));
        // The record ID is read from the screen by dropping its "ID: " prefix, which ties the
        // screen to the server record.
        String id = text(dth, R.id.dthTvId).replace("ID: ", "");
        // The tolerance only absorbs double rounding. The debit must equal the 8.82 shown on the
        // pay button.
        assertEquals(before - 8.82, server.balance("dist01"), 0.0001);
        assertEquals("DTH", record(id).get("rechargeType").getAsString());
        assertEquals("1234567890", record(id).get("beneficiaryNumber").getAsString());
    }

    /**
     * Covers a length check, a failed bill fetch and a paid bill. It then fetches the same
     * landline again, and the server answers that it is already paid.
     */
    @Test
    public void bsnlLandlineBillIsPaidOnce() throws Exception {
        double before = server.balance("dist01");
        Activity bsnl = drawer(home(), R.id.left_drawer, 1);
        GridView flags = bsnl.findViewById(R.id.gvidlandlineflag);
        // Flag item 0 is India. Clicking the adapter's view directly selects it without waiting
        // for a layout pass.
        flags.performItemClick(flags.getAdapter().getView(0, null, flags), 0, 0);
        assertEquals("India", text(bsnl, R.id.tvidlandlineselectedCountryName));

        // "047123" has six digits, so the ten-digit check rejects it locally with a toast.
        type(bsnl, R.id.landlineNumber, "047123");
        type(bsnl, R.id.accountNumber, "1234567890");
        bsnl.findViewById(R.id.bsnlLandlineCheckBillButton).performClick();
        assertEquals("Landline Number must contain 10 digits.", toast());

        type(bsnl, R.id.landlineNumber, "0471234567");
        server.failNext("getBSNLLandlineBillAmount", null);
        bsnl.findViewById(R.id.bsnlLandlineCheckBillButton).performClick();
        // The loading dialog is captured right after the tap so the test can check that the
        // failure dismisses it rather than leaving it showing.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor("the failure", () -> "Call failed due to bad connection.".equals(toast()));
        assertFalse(loading.isShowing());
        bsnl.findViewById(R.id.bsnlLandlineCheckBillButton).performClick();
        waitFor("the bill", () -> bsnl.findViewById(R.id.bsnlLandlinePayBillContainer).getVisibility() == View.VISIBLE);
        assertEquals("1234567890", text(bsnl, R.id.bsnlLandlineAccountNumber));
        // The bill arrives in INR, and the payable amount is shown in the wallet currency with
        // four decimals. Here 450 INR is payable as AED 19.8300, and that 19.83 is what the wallet
        // loses below.
        assertEquals("INR 450.0", text(bsnl, R.id.bsnlLandlineBillAmount));
        assertEquals("AED 19.8300", text(bsnl, R.id.bsnlLandlineBillAmountPayable));

        bsnl.findViewById(R.id.bsnlLandlinePayBillButton).performClick();
        waitFor("the result", () -> bsnl.findViewById(R.id.bsnlLandlineConfirmationScreen).getVisibility() == View.VISIBLE);
        assertEquals("Recharge Success", text(bsnl, R.id.bsnlLandlineRechargeStatus));
        // This screen's prefix is "ID : ", with a space before the colon, unlike the DTH screen's
        // "ID: ".
        String id = text(bsnl, R.id.bsnlLandlineRechargeId).replace("ID : ", "");
        assertEquals("BSNL Landline", record(id).get("rechargeType").getAsString());
        assertEquals(before - 19.83, server.balance("dist01"), 0.0001);

        // Do another recharge returns to the entry form. Both fields are typed again, so the test
        // does not depend on them being kept.
        bsnl.findViewById(R.id.bsnlLandlineDoAnotherRechargeButton).performClick();
        type(bsnl, R.id.landlineNumber, "0471234567");
        type(bsnl, R.id.accountNumber, "1234567890");
        bsnl.findViewById(R.id.bsnlLandlineCheckBillButton).performClick();
        // The same landline and account now get the already-paid message, and the pay container
        // stays hidden, so a second payment cannot start.
        waitFor("the answer", () -> "The bill of this landline has already been paid.".equals(toast()));
        assertEquals(View.GONE, bsnl.findViewById(R.id.bsnlLandlinePayBillContainer).getVisibility());
    }

    /**
     * Recreates the landline screen after a number is typed. It then checks that the flag grid is
     * shown and that a retyped number is still matched to its operator.
     */
    @Test
    public void bsnlLandlineScreenTakesANumberAgainAfterARotation() throws Exception {
        Activity bsnl = drawer(home(), R.id.left_drawer, 1);
        GridView flags = bsnl.findViewById(R.id.gvidlandlineflag);
        flags.performItemClick(flags.getAdapter().getView(0, null, flags), 0, 0);
        type(bsnl, R.id.landlineNumber, "0471234567");

        bsnl = recreate(bsnl); // the typed number is restored
        flags = bsnl.findViewById(R.id.gvidlandlineflag);
        // After recreation the flag grid is showing again, so India is picked a second time before
        // typing.
        assertTrue(flags.isShown());
        flags.performItemClick(flags.getAdapter().getView(0, null, flags), 0, 0);
        type(bsnl, R.id.landlineNumber, "0471234567");
        // The operator label joins operator and circle; 0471234567 gives BSNL | Kerala.
        assertEquals("BSNL | Kerala", text(bsnl, R.id.landlineoperator));
    }

    /**
     * First, a retailer holding 80 AED tries a bill costing 101.77 AED and gets a failed result
     * with no debit. Then a second board and consumer number go through validation, a failed fetch
     * and a paid bill.
     */
    @Test
    public void electricityBillIsPaid() throws Exception {
        Activity home = logIn("ret01", "retpass1"); // 80 AED
        Activity refused = drawer(home, R.id.left_drawer, 2);
        choose(refused, R.id.indiaElectricitySelectBoard, "MSEDCL");
        type(refused, R.id.consumerNumber, "170010045521");
        refused.findViewById(R.id.indiaElectricityCheckBillAmountButton).performClick();
        waitFor("the bill", () -> refused.findViewById(R.id.indiaElectricyPayBillContainer).getVisibility() == View.VISIBLE);
        refused.findViewById(R.id.indiaElectricityPayBillButton).performClick();
        waitFor("the result", () -> refused.findViewById(R.id.indiaElectricityConfirmationScreen).getVisibility() == View.VISIBLE);
        assertEquals("Recharge Failed", text(refused, R.id.indiaElectricityRechargeStatus));
        assertTrue(refused.findViewById(R.id.indiaElectricityRechargeStatusMessage).isShown());
        // The message states both the cost and the wallet amount with two decimals. The balance
        // check that follows proves nothing was taken.
        assertEquals("Insufficient balance. This Electricity Bill payment costs 101.77 AED and your wallet holds 80.00 AED.",
                text(refused, R.id.indiaElectricityRechargeStatusMessage));
        assertEquals(80.0, server.balance("ret01"), 0.0001);

        // Do another recharge starts a new screen, so the second flow works on the activity
        // returned by next().
        refused.findViewById(R.id.indiaElectricityDoAnotherRechargeButton).performClick();
        // The balance is read again here so the second payment is measured on its own. It still
        // equals 80 after the refused attempt.
        double before = server.balance("ret01");
        Activity power = next(refused);
        choose(power, R.id.indiaElectricitySelectBoard, "KSEB");
        // An eight-digit consumer number is refused here; the thirteen-digit one below passes.
        type(power, R.id.consumerNumber, "11550123");
        power.findViewById(R.id.indiaElectricityCheckBillAmountButton).performClick();
        assertEquals("Please enter a valid consumer number", toast());

        type(power, R.id.consumerNumber, "1155012345678");
        server.failNext("getElectricityBillAmount", null);
        power.findViewById(R.id.indiaElectricityCheckBillAmountButton).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor("the failure", () -> "Call failed due to bad connection.".equals(toast()));
        assertFalse(loading.isShowing());
        power.findViewById(R.id.indiaElectricityCheckBillAmountButton).performClick();
        waitFor("the bill", () -> power.findViewById(R.id.indiaElectricyPayBillContainer).getVisibility() == View.VISIBLE);
        assertEquals("KSEB", text(power, R.id.indiaElectricityBoard));
        assertEquals("INR 1200.0", text(power, R.id.indiaElectricityBillAmount));
        // A bill of 1200 INR is payable as AED 52.87, which is exactly what the wallet loses at
        // the end.
        assertEquals("AED 52.87", text(power, R.id.indiaElectricityBillAmountPayable));

        power.findViewById(R.id.indiaElectricityPayBillButton).performClick();
        waitFor("the result", () -> power.findViewById(R.id.indiaElectricityConfirmationScreen).getVisibility() == View.VISIBLE);
        assertEquals("Recharge Success", text(power, R.id.indiaElectricityRechargeStatus));
        // Electricity confirmations also use the "ID : " prefix.
        String id = text(power, R.id.indiaElectricityRechargeId).replace("ID : ", "");
        assertEquals("Electricity Bill", record(id).get("rechargeType").getAsString());
        assertEquals(before - 52.87, server.balance("ret01"), 0.0001);
    }

    /** The home screen of the distributor, once its wallet shows. */
    private static Activity home() throws Exception {
        // Waiting for the wallet amount means each test starts from a home screen that has its
        // server data, not one still loading.
        Activity home = logIn("dist01", "distpass1");
        waitFor("the wallet balance", () -> !text(home, R.id.ipayheaderwalletAmount).isEmpty());
        return home;
    }

    /** Taps the field until its list (from the server) opens, and picks the item. */
    private static void choose(Activity activity, int fieldId, String item) throws InterruptedException {
        View field = activity.findViewById(fieldId);
        // The list comes from the server, so the field is tapped again on every poll. Until the
        // list holds the item, the stale dialog is dismissed so that the next tap opens a fresh
        // one.
        waitFor("'" + item + "' to choose", () -> {
            field.performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The latest dialog may be null or not yet a list. Returning false makes the next poll
            // tap again.
            if (dialog == null || dialog.getListView() == null) return false;
            CharSequence[] items = shadowOf(dialog).getItems();
            if (dialog.isShowing() && items != null && Arrays.asList(items).contains(item)) return true;
            // Dismissing here keeps dialogs from piling up while the list loads.
            dialog.dismiss();
            return false;
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The item is clicked by its index in the dialog's items, and the field must then show
        // that same item.
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(item));
        assertEquals(item, text(activity, fieldId));
    }

    /**
     * Returns every view under the decor view with the given ID, or an empty list if there is
     * none.
     */
    private static List<View> all(Activity activity, int id) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, found);
        return found;
    }

    /**
     * The walk is depth-first and adds each view before its children, so matches come out in
     * layout order.
     */
    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
    }
}
