/*
 * Checks the scratch card, gift card and voucher screens reached from the left drawer, driving
 * each through taps on lists, dialogs and plan screens that return a result. The scratch card
 * tests confirm that the server records a sale and debits the wallet only on success. They also
 * confirm that a failed plan load, an error code and a lost call all leave the balance untouched.
 * The gift card and voucher tests check what the grids and lists show for a country or brand, and
 * what reaches the purchase screen. pickScratchCard and payScratchCard are shared so that a second
 * attempt can repeat the same steps on a fresh screen.
 */
package com.tortania.androidlab.flash.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tortania.androidlab.flash.AppRun;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.activities.GiftCardsActivity;
import com.tortania.androidlab.flash.activities.PurchaseVoucher;
import com.tortania.androidlab.flash.activities.ScratchCardActivity;
import com.tortania.androidlab.flash.activities.VoucherActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CardJobsTest extends AppRun {

    /**
     * Drawer entry 5 opens the scratch card screen, whose denomination field is refused until a
     * type is chosen. The card that is bought is then found among the server's recharges by type
     * and number.
     */
    @Test
    public void scratchCardIsBoughtAndPaidFromTheWallet() throws Exception {
        Activity home = logIn("dist01", "distpass1");
        Activity scratch = drawer(home, R.id.left_drawer, 5);
        assertEquals(ScratchCardActivity.class, scratch.getClass());

        // Tapping the denomination first proves that it requires a card type.
        scratch.findViewById(R.id.scratchCardDenomSelect).performClick();
        assertEquals("Please choose a scratch card type.", ShadowToast.getTextOfLatestToast());

        // The type list is filled from the server, so the field is tapped until its dialog has
        // items.
        waitFor("the scratch card types", () -> {
            scratch.findViewById(R.id.scratchCardTypeSelect).performClick();
            AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
            return types.getListView() != null && types.getListView().getCount() > 0;
        });
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Five Recharge Card", types.getListView().getAdapter().getItem(0).toString());
        shadowOf(types).clickOnItem(0);
        assertEquals("Five Recharge Card", text(scratch, R.id.scratchCardTypeSelect));

        scratch.findViewById(R.id.scratchCardDenomSelect).performClick();
        Activity plans = next(scratch);
        ViewGroup planList = plans.findViewById(R.id.planList);
        waitFor("the plans", () -> planList.getChildCount() > 0);
        View first = planList.getChildAt(0);
        assertEquals("Five card worth 10 AED", text(first, R.id.benefitsValue));
        first.performClick();
        // The plan screen's result is routed back by hand; without that, the denomination field
        // would stay empty.
        shadowOf(scratch).receiveResult(shadowOf(scratch).getNextStartedActivityForResult().intent,
                shadowOf(plans).getResultCode(), shadowOf(plans).getResultIntent());
        assertEquals("AED 10.0", text(scratch, R.id.scratchCardDenomSelect));

        type(scratch, R.id.beneficiaryNumber, "551234567");
        scratch.findViewById(R.id.scratchCardPayBillButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("AED 10.0", text(confirm.getWindow().getDecorView(), R.id.scratchCardMrp));
        confirm.findViewById(R.id.confirmDialogConfirmButton).performClick();

        waitFor("the result", () -> scratch.findViewById(R.id.scratchCardConfirmationScreen).getVisibility() == View.VISIBLE);
        assertEquals("Scratch card recharge success", text(scratch, R.id.responseStatusMessage));
        JsonObject sale = null;
        // If the same number has several scratch card sales, the last matching record is the one
        // kept.
        for (JsonElement e : server.state().getAsJsonArray("recharges")) {
            JsonObject r = e.getAsJsonObject();
            if ("Scratch Cards".equals(r.get("rechargeType").getAsString())
                    && "551234567".equals(r.get("beneficiaryNumber").getAsString())) sale = r;
        }
        assertNotNull(sale);
        assertEquals("Success", sale.get("rechargeStatus").getAsString());
        assertEquals("ID: " + sale.get("rechargeId").getAsString(), text(scratch, R.id.scratchCardTransID));
        // The expected 4990.0 is a fixed figure, so this assumes the wallet held 10 AED more when
        // the test began.
        assertEquals(4990.0, server.balance("dist01"), 0.001);
    }

    /**
     * A failed plan load hides its progress bar. A 402 code and a lost call each show a failure
     * screen with its reason, and the final balance equals the one read before login.
     */
    @Test
    public void scratchCardFailuresAreToldAndNothingIsPaid() throws Exception {
        double before = server.balance("dist01");
        Activity home = logIn("dist01", "distpass1");
        Activity scratch = drawer(home, R.id.left_drawer, 5);
        server.failNext("getScratchCardPlans", null);
        Activity plans = pickScratchCard(scratch);
        waitFor("the failure", () -> "Call failed due to bad connection.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, plans.findViewById(R.id.scratchCardPlanProgressBar).getVisibility());

        // The armed code 402 is shown as the service-unavailable reason.
        server.failNext("doScratchCardRecharge", "402");
        payScratchCard(scratch);
        assertEquals("Service unavailable, please try again later.", text(scratch, R.id.responseFailReason));

        // Closing the response screen starts a new scratch card screen, and the second attempt
        // runs on that.
        scratch.findViewById(R.id.responseClose).performClick();
        Activity again = next(scratch);
        // Null arms a failed call rather than an error code, and it is reported as a bad
        // connection.
        server.failNext("doScratchCardRecharge", null);
        payScratchCard(again);
        assertEquals("Scratch card recharge failed.", text(again, R.id.responseStatusMessage));
        assertEquals("Call failed due to bad connection.", text(again, R.id.responseFailReason));
        // Comparing with the balance read before login proves that neither failed attempt was
        // charged.
        assertEquals(before, server.balance("dist01"), 0.001);
    }

    /** Picks the first scratch card type, taps the denomination field and opens the plans screen. */
    private static Activity pickScratchCard(Activity scratch) throws Exception {
        waitFor("the scratch card types", () -> {
            scratch.findViewById(R.id.scratchCardTypeSelect).performClick();
            AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
            return types.getListView() != null && types.getListView().getCount() > 0;
        });
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        scratch.findViewById(R.id.scratchCardDenomSelect).performClick();
        // The plan screen is returned so that callers can wait on its list or check its loader.
        return next(scratch);
    }

    /** Buys the first plan of the first type for 551234567 and waits for the result screen. */
    private static void payScratchCard(Activity scratch) throws Exception {
        Activity plans = pickScratchCard(scratch);
        ViewGroup planList = plans.findViewById(R.id.planList);
        waitFor("the plans", () -> planList.getChildCount() > 0);
        planList.getChildAt(0).performClick();
        // Here the result is delivered against the plan screen's own intent, not against the
        // recorded for-result request.
        shadowOf(scratch).receiveResult(plans.getIntent(), shadowOf(plans).getResultCode(), shadowOf(plans).getResultIntent());
        type(scratch, R.id.beneficiaryNumber, "551234567");
        scratch.findViewById(R.id.scratchCardPayBillButton).performClick();
        // Right after pay, the latest dialog is the confirmation, so its confirm button sends the
        // recharge.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmDialogConfirmButton).performClick();
        waitFor("the result", () -> scratch.findViewById(R.id.scratchCardConfirmationScreen).getVisibility() == View.VISIBLE);
    }

    /**
     * India, at flag 0, has two gift card brands. Brand 1 is iTunes with three INR amounts from
     * 500 to 2000, and tapping the selected product pane hides the payment pane again.
     */
    @Test
    public void giftCardShowsTheBrandsAndAmountsOfACountry() throws Exception {
        Activity home = logIn("dist01", "distpass1");
        Activity gift = drawer(home, R.id.left_drawer, 7);
        assertEquals(GiftCardsActivity.class, gift.getClass());

        click(gift.findViewById(R.id.giftcardgridviewcountryflag), 0);
        assertEquals("India", text(gift, R.id.giftcardselectedCountryName));
        GridView brands = gift.findViewById(R.id.giftcardgridviewgiftcard);
        // The brand grid's count comes straight from its adapter, so it does not depend on layout.
        assertEquals(2, brands.getAdapter().getCount());
        assertEquals("iTunes", text(brands.getAdapter().getView(1, null, brands), R.id.brandname));

        click(brands, 1);
        assertEquals("iTunes", text(gift, R.id.selectedproductname));
        ViewGroup amounts = gift.findViewById(R.id.cardamountpane);
        // The amount pane holds one child per amount.
        assertEquals(3, amounts.getChildCount());
        assertEquals("500", text(amounts.getChildAt(0), R.id.productamountamount));
        assertEquals("INR", text(amounts.getChildAt(0), R.id.productamountabrivation));
        assertEquals("2000", text(amounts.getChildAt(2), R.id.productamountamount));
        assertEquals(View.VISIBLE, gift.findViewById(R.id.paymentpane).getVisibility());

        // Tapping the selected product again collapses the choice, which hides the payment pane.
        gift.findViewById(R.id.selectedproductpane).performClick();
        assertEquals(View.GONE, gift.findViewById(R.id.paymentpane).getVisibility());
    }

    @Test
    public void voucherIsChosenWithItsDenomination() throws Exception {
        Activity home = logIn("dist01", "distpass1");
        Activity vouchers = drawer(home, R.id.left_drawer, 8);
        assertEquals(VoucherActivity.class, vouchers.getClass());
        GridView grid = vouchers.findViewById(R.id.gvidvouchergrid);
        assertEquals(12, grid.getAdapter().getCount());

        click(grid, 4);
        Activity denominations = next(vouchers);
        assertEquals("Netflix", text(denominations, R.id.tvidchangevouchername));
        ListView list = denominations.findViewById(R.id.lvidvoucherdenominationdeno);
        assertEquals(3, list.getAdapter().getCount());

        click(list, 1);
        Activity purchase = next(denominations);
        assertEquals(PurchaseVoucher.class, purchase.getClass());
        assertEquals("2000", text(purchase, R.id.tvidpurchasevouchervalue));
        assertEquals("$20", text(purchase, R.id.tvidpurchasevoucherprice));
        // The icon is checked by the resource ID that Robolectric records when the drawable is
        // created.
        assertEquals(R.drawable.netflix, shadowOf(((ImageView) purchase.findViewById(R.id.ividpurchasevouchericon))
                .getDrawable()).getCreatedFromResId());
    }

    /**
     * populateItems makes Robolectric build the adapter's item views so the click lands. The
     * position is passed as both position and row ID.
     */
    private static void click(AdapterView<?> list, int position) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
