/*
 * Tests the account flows reached from the login screen. These are the forgot-password popup, the
 * sign-up form with its local checks, username availability check and server failures, and an
 * inactive account's landing on the bank details. Each step types into the views, taps, and then
 * reads the app's toast or the server's state. Toasts are reset before each server-bound action,
 * so the next toast seen belongs to that action.
 */
package com.tortania.androidlab.flash.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tortania.androidlab.flash.AppRun;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.activities.Register;
import com.tortania.androidlab.flash.activities.SignUpActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Forgot password, register, the not-activated account. */
public class AccountJobsTest extends AppRun {

    @Test
    public void forgotPasswordPopupRecordsTheRequest() throws Exception {
        Activity login = launch();
        login.findViewById(R.id.tvidloginfrgtpsw).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();

        type(popup, R.id.etidforgotpasswordusername, "1ret");
        type(popup, R.id.etidforgotpassworddistcode, "RET001");
        popup.findViewById(R.id.btidforgotpasswordsend).performClick();
        // The name is refused before any call is made, which is why the server holds no request
        // yet.
        assertEquals("Invalid Username", toast());
        assertEquals(0, passwordRequests().size());

        type(popup, R.id.etidforgotpasswordusername, "ret01");
        type(popup, R.id.etidforgotpasswordnote, "lost my phone");
        popup.findViewById(R.id.btidforgotpasswordsend).performClick();
        // The popup closes only after the server has answered, so its closing marks the moment the
        // request exists.
        waitFor("the popup to close", () -> !popup.isShowing());
        assertEquals("Your request has been submitted. You will be contacted shortly.", toast());
        assertEquals(1, passwordRequests().size());
        JsonObject request = passwordRequests().get(0).getAsJsonObject();
        // The request is filed under the server's user id for ret01, with the note text as
        // message.
        assertEquals(2, request.get("userId").getAsInt());
        assertEquals("lost my phone", request.get("message").getAsString());
    }

    @Test
    public void registerCreatesAnInactiveAccount() throws Exception {
        Activity login = launch();
        login.findViewById(R.id.btnSignup).performClick();
        Register form = next(login);
        type(form, R.id.etidsignupname, "Leila Haddad");
        type(form, R.id.etidsignupmobile, "501234567");
        type(form, R.id.etidsignupemail, "leila@shop.example");
        type(form, R.id.etidsignupmobileshopname, "Leila Mobiles");
        type(form, R.id.etidsignupmobileshopaddress, "Satwa Road");
        type(form, R.id.etidsignupusn, "ret01");
        type(form, R.id.etidsignuppsw, "leila_pw1");
        type(form, R.id.etidsignupcnf, "leila_pw2");
        form.findViewById(R.id.btidsignupsubmit).performClick();
        // The mismatch is caught on the form itself, so the toast is already there without
        // waiting.
        assertEquals("Sorry\npassword mismatch", toast());

        type(form, R.id.etidsignupcnf, "leila_pw1");
        // Clears the previous toast so the wait below sees only the server's answer.
        ShadowToast.reset();
        form.findViewById(R.id.btidsignupsubmit).performClick();
        waitFor("the server's refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Sorry\nUsername already exists.", toast());

        type(form, R.id.etidsignupusn, "ksaret01");
        ShadowToast.reset();
        // Moving the focus off the username field is what starts the availability check. On a
        // taken name the form clears the username and both password fields, which the next assert
        // checks.
        leaveUsername(form);
        waitFor("the availability answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Sorry\nUsername already exists.", toast());
        assertEquals("", text(form, R.id.etidsignupusn) + text(form, R.id.etidsignuppsw) + text(form, R.id.etidsignupcnf));

        type(form, R.id.etidsignupusn, "leila01");
        type(form, R.id.etidsignuppsw, "leila_pw1");
        type(form, R.id.etidsignupcnf, "leila_pw1");
        leaveUsername(form);
        CountDownLatch checked = new CountDownLatch(1);
        // Queued behind the availability check on the serial executor, the countdown runs only
        // after that check's background work ends. The idle below then delivers the check's
        // result, before the toast is reset, so it cannot be mistaken for the register answer.
        AsyncTask.SERIAL_EXECUTOR.execute(checked::countDown); // runs once the check has been answered
        assertTrue(checked.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
        // Makes the next register call fail. The form must then show the bad-connection message
        // and dismiss its progress dialog.
        server.failNext("register", null);
        form.findViewById(R.id.btidsignupsubmit).performClick();
        waitFor("the failure message", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Sorry\nCall failed due to bad connection.", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowToast.reset();
        form.findViewById(R.id.btidsignupsubmit).performClick();
        waitFor("the registration answer", () -> ShadowToast.getLatestToast() != null);
        // A successful register is answered with the not-activated message, and the server stores
        // the account with isActivated "0".
        assertEquals("Sorry\nYou are not Activated", toast());
        JsonObject created = null;
        // The last matching user wins. If none matches, created stays null and the next line fails
        // with a NullPointerException.
        for (JsonElement u : server.state().getAsJsonArray("users"))
            if ("leila01".equals(u.getAsJsonObject().get("username").getAsString())) created = u.getAsJsonObject();
        assertEquals("0", created.get("isActivated").getAsString());
        assertEquals("leila@shop.example", created.get("emailId").getAsString());
        assertEquals(1, created.get("countryId").getAsInt());
    }

    @Test
    public void inactiveAccountLandsOnTheBankDetails() throws Exception {
        // An inactive account is sent from login to the bank details screen, not to the home
        // screen.
        SignUpActivity bank = logIn("newbie01", "newpass1");
        assertEquals("Bank Details", text(bank, R.id.ipayheaderactivityName));
        waitFor("the bank details", () -> !text(bank, R.id.iban).isEmpty());
        assertEquals("Emirates Gulf Bank", text(bank, R.id.bankname));
        assertEquals("Tortania Flash Trading LLC", text(bank, R.id.beneficiary));
        assertEquals("1012003004005", text(bank, R.id.accountnumber));
        assertEquals("AE070331234567890123456", text(bank, R.id.iban));
        assertEquals("EGBKAEAD", text(bank, R.id.swiftcode));
        assertEquals("Deira, Dubai", text(bank, R.id.branch));

        // The badge appearing shows that the profile reply has been handled; the screen must still
        // be the same one, neither restarted nor finishing.
        waitFor("the profile's unread badge", () -> bank.findViewById(R.id.ipaynotificationsAlertButton).isShown());
        assertNull("the bank page restarted itself", shadowOf(bank).getNextStartedActivity());
        assertFalse(bank.isFinishing());

        bank.findViewById(R.id.btidcopybank).performClick();
        assertEquals("copied to clipboard", toast());
        ClipboardManager clipboard = (ClipboardManager) bank.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text holds one labelled line per field, in screen order, joined by newlines.
        assertEquals("Bank Name: Emirates Gulf Bank\nBeneficiary: Tortania Flash Trading LLC\nAccount Number: 1012003004005"
                + "\nIBAN: AE070331234567890123456\nSwift Code: EGBKAEAD\nBranch: Deira, Dubai",
                clipboard.getText().toString());
    }

    /** Puts the cursor in the username field, then moves it on to the password. */
    private static void leaveUsername(Activity form) {
        // Focus has to enter the username field before leaving it, so that the check sees a focus
        // change away from the field.
        form.findViewById(R.id.etidsignupusn).requestFocus();
        form.findViewById(R.id.etidsignuppsw).requestFocus();
    }

    private static JsonArray passwordRequests() {
        JsonObject state = server.state();
        // The server's state has no passwordRequests key until the first request, so an empty
        // array stands in for the count of 0.
        return state.has("passwordRequests") ? state.getAsJsonArray("passwordRequests") : new JsonArray();
    }

    /**
     * Overload for dialogs, whose views AppRun's Activity version cannot reach.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }
}
