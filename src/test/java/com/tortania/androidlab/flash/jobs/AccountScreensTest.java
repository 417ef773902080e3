/*
 * Tests the logged-in shell shared by every screen: both drawers and the header, the profile, the
 * password change, logout and push notifications. Most tests log in through AppRun, tap a drawer
 * row by position and compare the opened screen's header title and icon with a table. The static
 * server's app version is changed inside a try and set back in a finally, because every test of
 * the class shares that server. Server-side effects such as the stored device id are read back
 * from the server's state.
 */
package com.tortania.androidlab.flash.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tortania.androidlab.flash.AppRun;
import com.tortania.androidlab.flash.MyFirebaseMessagingService;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.activities.BsnlLandlineActivity;
import com.tortania.androidlab.flash.activities.CustomerWalletActivity;
import com.tortania.androidlab.flash.activities.DthTvActivity;
import com.tortania.androidlab.flash.activities.GiftCardsActivity;
import com.tortania.androidlab.flash.activities.IndiaElectricityActivity;
import com.tortania.androidlab.flash.activities.IssueReceiptActivity;
import com.tortania.androidlab.flash.activities.LoginActivity;
import com.tortania.androidlab.flash.activities.NotificationsActivity;
import com.tortania.androidlab.flash.activities.OffersActivity;
import com.tortania.androidlab.flash.activities.PostComplaintActivity;
import com.tortania.androidlab.flash.activities.PostpaidActivity;
import com.tortania.androidlab.flash.activities.PrepaidActivity;
import com.tortania.androidlab.flash.activities.ProfileActivity;
import com.tortania.androidlab.flash.activities.ReportsActivity;
import com.tortania.androidlab.flash.activities.ScratchCardActivity;
import com.tortania.androidlab.flash.activities.SearchTransactionActivity;
import com.tortania.androidlab.flash.activities.SettingsActivity;
import com.tortania.androidlab.flash.activities.SignUpActivity;
import com.tortania.androidlab.flash.activities.StockTransferActivity;
import com.tortania.androidlab.flash.activities.VoucherActivity;
import com.tortania.androidlab.flash.activities.WalletActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;

/** The drawers and header, profile, change password, log out, device and push. */
public class AccountScreensTest extends AppRun {

    /** Every drawer entry opens its own screen with its title and icon; the header's wallet button and update dialog. */
    @Test
    public void drawersAndHeaderOpenEveryScreen() throws Exception {
        Activity home = logIn("dist01", "distpass1");
        // Each row holds the screen class, its header title and its header icon resource, in
        // drawer order, so the index is the row position tapped.
        Object[][] left = {
                {PrepaidActivity.class, "Prepaid Mobile", R.drawable.mobile_recharge_menu_icon},
                {BsnlLandlineActivity.class, "BSNL Landline", R.drawable.bsnl_landline_menu_icon},
                {IndiaElectricityActivity.class, "Electricity Bill", R.drawable.electricity_menu_icon},
                {DthTvActivity.class, "DTH", R.drawable.dth_menu_icon},
                {CustomerWalletActivity.class, "Consumer Wallet", R.drawable.customer_wallet_menu_icon},
                {ScratchCardActivity.class, "Scratch Cards", R.drawable.scratch_menu_icon},
                {PostpaidActivity.class, "Postpaid", R.drawable.postpaid_menu_icon},
                {GiftCardsActivity.class, "Gift Cards", R.drawable.giftcard_menu_icon},
                {VoucherActivity.class, "Vouchers", R.drawable.voucher_menu_icon}};
        // Position 10 is Logout, left null because it finishes at once and has no header. Its test
        // uses the same position.
        Object[][] right = {
                {ProfileActivity.class, "Profile", R.drawable.profile_menu_icon},
                {WalletActivity.class, "Wallet", R.drawable.wallet_menu_icon},
                {StockTransferActivity.class, "Stock Transfer", R.drawable.stock_transfer_menu_icon},
                {SearchTransactionActivity.class, "Search Transaction", R.drawable.search_transaction_menu_icon},
                {ReportsActivity.class, "Reports", R.drawable.reports_menu_icon},
                {PostComplaintActivity.class, "Complaints", R.drawable.complaints_menu_icon},
                {NotificationsActivity.class, "Notifications", R.drawable.notifications_menu_icon},
                {OffersActivity.class, "Offers", R.drawable.offers_menu_icon},
                {SettingsActivity.class, "Settings", R.drawable.settings_menu_icon},
                {SignUpActivity.class, "Bank Details", R.drawable.bank_details_menu_icon},
                null, // Logout: logOutEndsTheSession
                {IssueReceiptActivity.class, "Issue Receipt", R.drawable.issue_receipt_menu_icon}};
        // All taps start from the same home screen; each drawer call consumes the intent it
        // produced, so the taps do not pile up.
        for (int pos = 0; pos < left.length; pos++) {
            assertScreen(drawer(home, R.id.left_drawer, pos), left[pos]);
        }
        for (int pos = 0; pos < right.length; pos++) {
            if (right[pos] != null) {
                assertScreen(drawer(home, R.id.right_drawer, pos), right[pos]);
            }
        }

        // The server now publishes a newer version: the next screen offers it, and a critical one can't be cancelled.
        try {
            // With version (9, 1) on the server, the dialog must be cancelable with a Cancel
            // button. With (9, 9) it must be non-cancelable with Quit App.
            server.setAppVersion(9, 1);
            // The header's wallet button opens the same screen as the right drawer's Wallet row.
            home.findViewById(R.id.ipaywalletButton).performClick();
            Activity wallet = next(home);
            assertScreen(wallet, right[1]);
            AlertDialog update = waitForUpdateDialog(null);
            assertTrue(shadowOf(update).isCancelable());
            assertEquals("Cancel", update.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

            server.setAppVersion(9, 9);
            // Opening another screen from the wallet, here Profile at position 0, is what makes
            // the check run again with the new version.
            drawer(wallet, R.id.right_drawer, 0);
            // Passing the earlier dialog keeps the wait from accepting that dialog, which may
            // still be showing.
            AlertDialog critical = waitForUpdateDialog(update);
            assertFalse(shadowOf(critical).isCancelable());
            assertEquals("Quit App", critical.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        } finally {
            // Restores the server's version so later tests in this class get no update dialog.
            server.setAppVersion(8, 1);
        }
    }

    /** The right drawer's Profile shows the user's fields as the server holds them. */
    @Test
    public void profileShowsTheUsersFields() throws Exception {
        Activity profile = drawer(logIn("dist01", "distpass1"), R.id.right_drawer, 0);
        // The profile fills in after its reply, so the test waits on the first name before reading
        // the other fields.
        waitFor("the profile", () -> text(profile, R.id.input_first_name).equals("Rashid"));
        assertEquals("Al Noor", text(profile, R.id.input_last_name));
        assertEquals("Male", text(profile, R.id.input_gender));
        assertEquals("784-1980-1234567-1", text(profile, R.id.input_emirates_id));
        assertEquals("Al Noor Trading", text(profile, R.id.input_shop_name));
        assertEquals("Shop 4, Naif Road, Deira", text(profile, R.id.input_shop_address));
        assertEquals("rashid@alnoor.example", text(profile, R.id.input_email_id));
        assertEquals("501112233", text(profile, R.id.input_phone_mobile));
        assertEquals("M2M-1001", text(profile, R.id.input_m2mid));
        assertEquals("No", text(profile, R.id.input_tablet_user));
    }

    /** A failed call or a wrong current password gives a message; a right one changes the password the login takes. */
    @Test
    public void changePasswordTakesEffectAtTheNextLogin() throws Exception {
        // Position 8 of the right drawer is Settings.
        Activity settings = drawer(logIn("ret01", "retpass1"), R.id.right_drawer, 8);
        type(settings, R.id.currentPassword, "notmypass");
        type(settings, R.id.newPassword, "fresh_pass7");
        type(settings, R.id.confirmNewPassword, "fresh_pass7");
        // The first attempt fails on the transport, and the progress dialog must be gone
        // afterwards.
        server.failNext("updatePassword", null);
        settings.findViewById(R.id.changePaswordButton).performClick();
        waitFor("the failure message", () -> "Call failed due to bad connection.".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The same wrong current password now reaches the server, which refuses it with its own
        // message.
        settings.findViewById(R.id.changePaswordButton).performClick();
        waitFor("the server's message", () -> "Current password is incorrect.".equals(toast()));

        type(settings, R.id.currentPassword, "retpass1");
        settings.findViewById(R.id.changePaswordButton).performClick();
        // The wait requires a showing dialog that has the confirm button, so the earlier progress
        // dialog cannot satisfy it.
        waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirmDialogConfirmButton) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        ArrayList<View> shown = new ArrayList<>();
        done.getWindow().getDecorView().findViewsWithText(shown, "Password changed successfully", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(shown.isEmpty());
        done.findViewById(R.id.confirmDialogConfirmButton).performClick();
        // Confirming returns to a home screen, from which Logout at position 10 reopens the login
        // screen.
        Activity home = next(settings);

        Activity login = next(drawer(home, R.id.right_drawer, 10));
        type(login, R.id.email, "ret01");
        type(login, R.id.password, "retpass1");
        login.findViewById(R.id.btnLogin).performClick();
        // The old password no longer logs in, and the new one leads to the prepaid screen.
        waitFor("the refusal", () -> "Sorry\nInvalid username or password".equals(toast()));
        type(login, R.id.password, "fresh_pass7");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(PrepaidActivity.class, waitForNext(login).getClass());
    }

    /** Logout returns to the login screen, and the next start stays there. */
    @Test
    public void logOutEndsTheSession() throws Exception {
        Activity logout = drawer(logIn("dist01", "distpass1"), R.id.right_drawer, 10);
        assertTrue(logout.isFinishing());
        assertEquals(LoginActivity.class, next(logout).getClass());

        Activity start = launch();
        assertEquals(LoginActivity.class, start.getClass());
        // With the session ended, the fresh launch stays on login instead of forwarding to another
        // screen.
        assertNull(shadowOf(start).peekNextStartedActivity());
        assertFalse(start.isFinishing());
    }

    /** Login stores this install's push token on the server; a push raises the unread count and shows the badge. */
    @Test
    public void pushMessageRaisesTheUnreadBadge() throws Exception {
        Activity home = logIn("ret02", "retpass2");
        String token = FirebaseInstanceId.getInstance().getToken();
        // The device id is compared with this install's token, and deviceIdOf returns null until
        // the login's upload lands, so the wait keeps polling.
        waitFor("the device id on the server", () -> token.equals(deviceIdOf("ret02")));
        // Waiting for the wallet amount ensures the profile reply has been applied before the
        // badge is checked as hidden.
        waitFor("the profile", () -> text(home, R.id.ipayheaderwalletAmount).equals("750.0000"));
        View badge = home.findViewById(R.id.ipaynotificationsAlertButton);
        assertEquals(View.GONE, badge.getVisibility());

        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Calls the messaging service directly with a title and body, as a delivered push would
        // reach it.
        service.onMessageReceived(new RemoteMessage(Map.of("title", "Stock received", "body", "Stock of 100.00 AED received.")));
        waitFor("the header badge", () -> badge.getVisibility() == View.VISIBLE);

        ListView rightDrawer = home.findViewById(R.id.right_drawer);
        // Row 6 of the right drawer is Notifications; its badge must show the single unread
        // message.
        View row = rightDrawer.getAdapter().getView(6, null, rightDrawer);
        assertEquals("Notifications", text(row, R.id.drawerItemTitle));
        assertEquals("1", text(row, R.id.drawerItemBadge));
    }

    /**
     * The expected row holds the class, the header title and the icon's resource id. The icon is
     * compared through the resource its drawable was created from, with the title in the failure
     * message.
     */
    private static void assertScreen(Activity screen, Object[] expected) {
        assertEquals(expected[0], screen.getClass());
        assertEquals(expected[1], text(screen, R.id.ipayheaderactivityName));
        ImageView icon = screen.findViewById(R.id.ipayheaderactivityIcon);
        assertEquals(expected[1] + " icon", expected[2], shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /**
     * Pass null to accept any showing dialog, or the previous update dialog to wait for a
     * different one. In both cases the title must be the update message.
     */
    private static AlertDialog waitForUpdateDialog(AlertDialog previous) throws InterruptedException {
        waitFor("the update dialog", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != previous && d.isShowing();
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new update is available.", shadowOf(d).getTitle().toString());
        return d;
    }

    /**
     * Returns null both when the user is missing and when the user has no deviceId yet.
     */
    private static String deviceIdOf(String username) {
        for (JsonElement u : server.state().getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (username.equals(user.get("username").getAsString())) {
                return user.has("deviceId") ? user.get("deviceId").getAsString() : null;
            }
        }
        return null;
    }
}
