/*
 * Drives the home screen's mobile recharges against the server: prepaid by featured country, UAE
 * flexi through the other-country list, and postpaid. A number typed into the mobile field
 * triggers an operator lookup, whose answer fills the operator label and the hot plans. Tapping a
 * plan sets the pay button, and confirm() accepts the dialog so that the recharge runs. Results
 * are checked on the response screen and in the last record of the server's recharges, and the
 * wallet is compared with a balance read before login. The helpers at the end reach views inside
 * adapters, tabs and the plans pager.
 */
package com.tortania.androidlab.flash.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tortania.androidlab.flash.AppRun;
import com.tortania.androidlab.flash.PrepaidOperator;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.activities.AllPlansActivity;
import com.tortania.androidlab.flash.activities.ListOperatorsActivity;
import com.tortania.androidlab.flash.activities.PostpaidActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Prepaid, UAE flexi and postpaid, the recharge jobs of the home screen. */
public class RechargeJobsTest extends AppRun {

    /**
     * OTHER does not select a country; it opens a dialog listing the remaining ones.
     */
    private static final int INDIA = 0, NEPAL = 3, OTHER = 15; // featured grid positions (UAE user)

    /**
     * 9895012345 is detected as Airtel Kerala with four hot plans. Hot plan 1 costs 4.41 AED,
     * which the server debits and the header shows once it refreshes.
     */
    @Test
    public void prepaidRechargeToIndiaDebitsThePlanPrice() throws Exception {
        double before = server.balance("dist01");
        Activity home = logIn("dist01", "distpass1");
        waitFor("the wallet", () -> !text(home, R.id.ipayheaderwalletAmount).isEmpty());
        // The balance shown now is kept so the test can wait for the header to change, since the
        // refresh follows the result.
        String shown = text(home, R.id.ipayheaderwalletAmount);
        pickFeatured(home, INDIA);
        type(home, R.id.mobileNumber, "9895012345");
        waitFor("the hot plans", () -> hotPlans(home).getChildCount() > 0);
        assertEquals("Airtel | Kerala", text(home, R.id.operator));
        assertEquals(4, hotPlans(home).getChildCount());

        // Pay with no plan chosen is refused before any dialog opens.
        home.findViewById(R.id.payButton).performClick();
        assertEquals("Please choose a recharge plan", toast());

        tapHotPlan(home, 1); // FULL_TALKTIME, 100 INR
        assertEquals("Proceed to pay AED 4.4100", text(home, R.id.payButton));
        // confirm() returns the dialog, so its operator line can still be read after its confirm
        // button was tapped.
        assertEquals("Airtel | Kerala", text(confirm(home), R.id.check_operator));
        waitFor("the result", () -> home.findViewById(R.id.responseMobileRechargeConfirmationScreen).isShown());

        // lastRecharge takes the final element of the server's array, which here is this recharge.
        JsonObject record = lastRecharge();
        assertEquals("Mobile recharge is success", text(home, R.id.responseStatusMessage));
        assertEquals("ID:" + record.get("rechargeId").getAsString(), text(home, R.id.responseTransId));
        assertEquals("9895012345", record.get("beneficiaryNumber").getAsString());
        assertEquals(before - 4.41, server.balance("dist01"), 0.001);
        waitFor("the new balance", () -> !text(home, R.id.ipayheaderwalletAmount).equals(shown));
        // The header must show the same debited balance that the server holds.
        assertEquals(before - 4.41, Double.parseDouble(text(home, R.id.ipayheaderwalletAmount)), 0.001);
    }

    @Test
    public void prepaidRefusesAnUnknownNumberAndAPlanAboveTheBalance() throws Exception {
        Activity home = logIn("cons01", "conspass1"); // 20 AED
        pickFeatured(home, INDIA);
        type(home, R.id.mobileNumber, "9999912345");
        waitFor("the detection answer", () -> "Operator cannot be detected".equals(toast()));

        type(home, R.id.mobileNumber, "9821012345"); // Vodafone Mumbai
        waitFor("the hot plans", () -> hotPlans(home).getChildCount() == 2);
        tapHotPlan(home, 1); // 500 INR = 22.03 AED
        confirm(home);
        waitFor("the result", () -> home.findViewById(R.id.responseMobileRechargeConfirmationScreen).isShown());

        assertEquals("Recharge failed", text(home, R.id.responseStatusMessage));
        assertTrue(home.findViewById(R.id.responseFailReason).isShown());
        // The message argument prints the actual reason if the prefix check fails.
        assertTrue(text(home, R.id.responseFailReason), text(home, R.id.responseFailReason).startsWith("Insufficient balance"));
        assertEquals(20.0, server.balance("cons01"), 0.001);
    }

    @Test
    public void otherCountryUaeFlexiRechargeDebitsTheWallet() throws Exception {
        double before = server.balance("dist01");
        Activity home = logIn("dist01", "distpass1");
        // The list must be in before OTHER is tapped; otherwise the screen answers with a toast
        // instead of the dialog.
        waitFor("the country list", () -> ((AdapterView<?>) home.findViewById(R.id.selectOtherCountries)).getAdapter() != null);
        pickFeatured(home, OTHER);
        ListView others = ShadowDialog.getLatestDialog().findViewById(R.id.lvidpopupothercountry);
        assertEquals(1, others.getCount()); // the server's countries but the featured ones
        assertEquals("UAE", text(others.getAdapter().getView(0, null, others), R.id.countryListName));
        others.performItemClick(others.getAdapter().getView(0, null, others), 0, 0);

        assertTrue(home.findViewById(R.id.uaeOperatorSelector).isShown());
        // The receipt number field stays hidden in this flow.
        assertEquals(View.GONE, home.findViewById(R.id.receiptNumberLayout).getVisibility());
        waitFor("the Du plans", () -> hotPlans(home).getChildCount() == 4);
        assertEquals("10.00", text(hotPlans(home).getChildAt(0), R.id.localCurrencyValue));
        home.findViewById(R.id.uaeEtisalat).performClick();
        // The container is refilled in place when the operator changes, so the first plan's local
        // value is polled.
        waitFor("the Etisalat plans", () -> text(hotPlans(home).getChildAt(0), R.id.localCurrencyValue).equals("15.00"));

        type(home, R.id.mobileNumber, "501234567");
        tapHotPlan(home, 0);
        assertEquals("Etisalat", text(confirm(home), R.id.check_operator));
        waitFor("the result", () -> home.findViewById(R.id.responseMobileRechargeConfirmationScreen).isShown());

        assertEquals("Mobile recharge is success", text(home, R.id.responseStatusMessage));
        assertEquals("Etisalat", text(home, R.id.responseOperator));
        JsonObject record = lastRecharge();
        assertEquals("Flexi", record.get("rechargeType").getAsString());
        assertEquals("501234567", record.get("beneficiaryNumber").getAsString());
        // A UAE plan is priced in AED, so the debit equals its 15.00 local value.
        assertEquals(before - 15, server.balance("dist01"), 0.001);
    }

    @Test
    public void operatorPickedByHandSetsTheLabelAndItsHotPlans() throws Exception {
        Activity home = logIn("dist01", "distpass1");
        pickFeatured(home, INDIA);
        type(home, R.id.mobileNumber, "9999912345");
        TextView pick = home.findViewById(R.id.listOperatorsBtn);
        waitFor("the manual pick", () -> pick.isShown() && pick.getText().toString().equals("Select Operator"));
        assertEquals(Color.RED, pick.getCurrentTextColor());

        pick.performClick();
        IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // open() starts the list screen from the requested intent so it can be driven directly.
        ListOperatorsActivity list = open(request.intent);
        ExpandableListView operators = list.findViewById(R.id.laptop_list);
        waitFor("the operators", () -> operators.getExpandableListAdapter().getGroupCount() > 0);
        ExpandableListAdapter adapter = operators.getExpandableListAdapter();
        // groups and children join the names read from the adapter's views with single spaces.
        assertEquals("Airtel Vodafone BSNL Jio", groups(adapter, operators));
        assertEquals("Kerala Delhi Mumbai", children(adapter, operators, 0));

        operators.expandGroup(0);
        // With group 0 expanded, the flat positions are Airtel 0, Kerala 1 and Delhi 2, so
        // position 2 is Airtel > Delhi.
        operators.performItemClick(null, 2, 0); // Airtel > Delhi
        // The operator is written to a Parcel and read back, checking that its name, country and
        // the circle just picked survive the round trip.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable((PrepaidOperator) adapter.getGroup(0), 0);
        // The position is rewound so that reading starts where writing began.
        parcel.setDataPosition(0);
        PrepaidOperator back = parcel.readParcelable(PrepaidOperator.class.getClassLoader());
        assertEquals("Airtel India Delhi", back.getName() + " " + back.getCountry().getName() + " " + back.getCurrentCircle().getName());
        shadowOf(home).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitFor("the operator", () -> text(home, R.id.operator).equals("Airtel | Delhi"));
        waitFor("its hot plans", () -> hotPlans(home).getChildCount() == 2);
        assertEquals("Airtel | Delhi", text(home, R.id.operator));
    }

    /**
     * A failed lookup hides the progress indicator and shows the manual pick button. Typing the
     * number again retries the lookup and detects Airtel Kerala.
     */
    @Test
    public void failedOperatorLookupLetsTheUserPickOrRetry() throws Exception {
        Activity home = logIn("dist01", "distpass1");
        pickFeatured(home, INDIA);
        server.failNext("getPrepaidOperator", null);
        type(home, R.id.mobileNumber, "9895012345");
        waitFor("the failure", () -> "Call failed due to bad connection.".equals(toast()));
        assertEquals(View.GONE, home.findViewById(R.id.progressIndicator).getVisibility());
        assertTrue(home.findViewById(R.id.listOperatorsBtn).isShown());

        type(home, R.id.mobileNumber, "9895012345");
        waitFor("the hot plans", () -> hotPlans(home).getChildCount() > 0);
        assertEquals("Airtel | Kerala", text(home, R.id.operator));
    }

    @Test
    public void otherBeforeTheCountryListCameSaysSo() throws Exception {
        // The country list reply is held back for 3 seconds so that OTHER is tapped before it
        // arrives. The finally block clears the delay so it cannot slow later tests.
        server.delayReplies("getCountryList", 3000);
        Activity home;
        try {
            home = logIn("dist01", "distpass1");
            pickFeatured(home, OTHER);
        } finally {
            server.delayReplies("getCountryList", 0);
        }
        // The early tap gets a toast; once the list is in, a second tap opens the dialog.
        assertEquals("Sorry\nCountry List prepared", toast());
        waitFor("the country list", () -> ((AdapterView<?>) home.findViewById(R.id.selectOtherCountries)).getAdapter() != null);
        pickFeatured(home, OTHER);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void allPlansShowsOneTabAPlanTypeAndReturnsThePlan() throws Exception {
        Activity home = logIn("dist01", "distpass1");
        pickFeatured(home, INDIA);
        type(home, R.id.mobileNumber, "9895012345");
        waitFor("the hot plans", () -> hotPlans(home).getChildCount() > 0);

        home.findViewById(R.id.listAllPlansBtn).performClick();
        IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        AllPlansActivity plans = open(request.intent);
        TabLayout tabs = plans.findViewById(R.id.sliding_tabs);
        waitFor("the tabs", () -> tabs.getTabCount() > 0);
        assertEquals("TOPUP FULL_TALKTIME DATA_3G SPECIAL", titles(tabs));

        // The pager makes a tab's page only when it is near the one showing, so the tab is
        // reselected until its fragment has a view.
        waitFor("the SPECIAL tab", () -> {
            tabs.getTabAt(3).select();
            return page(plans, 3) != null;
        });
        View row = ((ViewGroup) page(plans, 3).findViewById(R.id.plansContainer)).getChildAt(0);
        assertEquals("17.5800", text(row, R.id.operatingCurrencyValue));
        assertEquals("399", text(row, R.id.localCurrencyValue));
        assertEquals("Unlimited calls and 1.5 GB per day", text(row, R.id.benefitsValue));
        assertEquals("84 days", text(row, R.id.validity));
        row.findViewById(R.id.planContainer).performClick();

        assertTrue(plans.isFinishing());
        shadowOf(home).receiveResult(request.intent, shadowOf(plans).getResultCode(), shadowOf(plans).getResultIntent());
        // The plan field shows AED with four decimals and INR as a double, hence 399.0.
        assertEquals("17.5800AED | 399.0INR", text(home, R.id.plans));
        assertEquals("Proceed to pay AED 17.5800", text(home, R.id.payButton));
    }

    @Test
    public void allPlansSaysWhyNoPlansCame() throws Exception {
        Activity home = logIn("dist01", "distpass1");
        pickFeatured(home, INDIA);
        type(home, R.id.mobileNumber, "9895012345");
        waitFor("the hot plans", () -> hotPlans(home).getChildCount() > 0);

        server.failNext("getAllPrepaidPlans", null);
        home.findViewById(R.id.listAllPlansBtn).performClick();
        AllPlansActivity plans = open(shadowOf(home).getNextStartedActivityForResult().intent);
        waitFor("the failure", () -> "Call failed due to bad connection.".equals(toast()));
        assertEquals(View.GONE, plans.findViewById(R.id.plansLoader).getVisibility());

        server.failNext("getAllPrepaidPlans", "406");
        home.findViewById(R.id.listAllPlansBtn).performClick();
        AllPlansActivity again = open(shadowOf(home).getNextStartedActivityForResult().intent);
        waitFor("the reason", () -> "Service unavailable, please try again later.".equals(toast()));
        assertEquals(View.GONE, again.findViewById(R.id.plansLoader).getVisibility());
    }

    @Test
    public void checkStatusAsksForTheSameRequestWhenTheReplyComesLate() throws Exception {
        server.setRechargeTimeout("1000"); // one second
        server.delayReplies("doPrepaidRecharge", 3000);
        try {
            double before = server.balance("dist01");
            Activity home = logIn("dist01", "distpass1");
            pickFeatured(home, NEPAL);
            type(home, R.id.mobileNumber, "9801234567"); // Ncell
            waitFor("the hot plans", () -> hotPlans(home).getChildCount() > 0);
            tapHotPlan(home, 0); // 200 NPR = 5.51 AED
            confirm(home);
            waitFor("the status screen", () -> home.findViewById(R.id.checkStatus).isShown());
            assertEquals("Check Status", text(home, R.id.responseStatusMessage));

            home.findViewById(R.id.checkStatus).performClick();
            // Check Status must find the recharge already made rather than start a new one; the
            // single debit below proves this.
            waitFor("the status", () -> text(home, R.id.responseStatusMessage).equals("Mobile recharge is success"));
            JsonObject record = lastRecharge();
            assertEquals("9801234567", record.get("beneficiaryNumber").getAsString());
            assertEquals("ID:" + record.get("rechargeId").getAsString(), text(home, R.id.responseTransId));
            assertEquals(before - 5.51, server.balance("dist01"), 0.001); // charged once
        } finally {
            server.delayReplies("doPrepaidRecharge", 0);
            server.setRechargeTimeout("120000");
        }
    }

    @Test
    public void postpaidShowsTheOperatorLabelAndTheOperatorList() throws Exception {
        Activity home = logIn("dist01", "distpass1");
        PostpaidActivity postpaid = drawer(home, R.id.left_drawer, 6);
        AdapterView<?> grid = postpaid.findViewById(R.id.postpaidgridviewcountryflag);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // India
        assertEquals("India", text(postpaid, R.id.postpaidselectedCountryName));
        assertEquals("+91", text(postpaid, R.id.postpaidmobileNumberExtension));

        type(postpaid, R.id.postpaidmobileNumber, "9895012345");
        assertEquals("BSNL | Kerala", text(postpaid, R.id.postpaidoperator));

        postpaid.findViewById(R.id.postpaidlistOperatorsBtn).performClick();
        IntentForResult request = shadowOf(postpaid).getNextStartedActivityForResult();
        ListOperatorsActivity list = open(request.intent);
        ExpandableListView operators = list.findViewById(R.id.laptop_list);
        waitFor("the operators", () -> operators.getExpandableListAdapter().getGroupCount() > 0);
        operators.expandGroup(1);
        // With only group 1 expanded, the flat positions are Airtel 0, Vodafone 1, then Vodafone's
        // children from 2, so position 3 is its second child, Mumbai.
        operators.performItemClick(null, 3, 0); // Vodafone > Mumbai
        shadowOf(postpaid).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("Vodafone | Mumbai", text(postpaid, R.id.postpaidoperator));
    }

    // ---------------------------------------------------------------------------------------------

    private static void pickFeatured(Activity home, int position) {
        // Clicks the grid item at that position, passing it as both position and row ID.
        AdapterView<?> grid = home.findViewById(R.id.gridViewCustom);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static ViewGroup hotPlans(Activity home) {
        // The container is refilled whenever plans load, which is why callers poll its child
        // count.
        return home.findViewById(R.id.hotplansContainer);
    }

    private static void tapHotPlan(Activity home, int index) {
        // The click goes to the row's inner hotPlanContainer, not to the row itself.
        hotPlans(home).getChildAt(index).findViewById(R.id.hotPlanContainer).performClick();
    }

    /** Taps pay, then the confirm dialog's confirm button; returns the dialog's view. */
    private static Dialog confirm(Activity home) {
        // The latest dialog right after pay is taken to be the confirmation.
        home.findViewById(R.id.payButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirmDialogConfirmButton).performClick();
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        // Reads a TextView inside the dialog; an ID absent from the dialog makes this throw.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static JsonObject lastRecharge() {
        // Takes the array's last element; if the server has no recharges, this throws.
        JsonArray all = server.state().getAsJsonArray("recharges");
        return all.get(all.size() - 1).getAsJsonObject();
    }

    private static String groups(ExpandableListAdapter adapter, ViewGroup parent) {
        StringBuilder names = new StringBuilder();
        // Each group view is made with a null convert view, so none is reused between reads.
        for (int g = 0; g < adapter.getGroupCount(); g++)
            names.append(g > 0 ? " " : "").append(text(adapter.getGroupView(g, false, null, parent), R.id.operatorGroupName));
        return names.toString();
    }

    private static String children(ExpandableListAdapter adapter, ViewGroup parent, int group) {
        StringBuilder names = new StringBuilder();
        for (int c = 0; c < adapter.getChildrenCount(group); c++)
            names.append(c > 0 ? " " : "").append(text(adapter.getChildView(group, c, false, null, parent), R.id.operatorChildName));
        return names.toString();
    }

    private static String titles(TabLayout tabs) {
        StringBuilder names = new StringBuilder();
        // Tab titles are joined with single spaces in tab order.
        for (int t = 0; t < tabs.getTabCount(); t++) names.append(t > 0 ? " " : "").append(tabs.getTabAt(t).getText());
        return names.toString();
    }

    /** The view of the plans page at that tab, once the pager has made it. */
    private static View page(FragmentActivity plans, int position) {
        // android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives its
        // fragments. The result is null until that fragment exists and has a view.
        android.support.v4.app.Fragment f = plans.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        return f == null ? null : f.getView();
    }
}
