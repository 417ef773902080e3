/*
 * Checks login from the launch screen. A distributor reaches the prepaid home screen with its
 * wallet and contact details. A wrong password gets the server's refusal, and an empty field is
 * refused locally without starting any screen.
 */
package com.tortania.androidlab.flash.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.tortania.androidlab.flash.AppRun;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.activities.PrepaidActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginJobTest extends AppRun {

    @Test
    public void distributorReachesTheHomeScreenWithItsWallet() throws Exception {
        Activity home = logIn("dist01", "distpass1");
        assertEquals(PrepaidActivity.class, home.getClass());
        // The header fills in after login, so the amount is awaited before the values are read.
        waitFor("the wallet balance", () -> !text(home, R.id.ipayheaderwalletAmount).isEmpty());
        assertEquals("5000.0000", text(home, R.id.ipayheaderwalletAmount));
        assertEquals("AED", text(home, R.id.ipayheaderoperatingCountryCurrency));
        assertEquals("dist01", text(home, R.id.currentDistributorName));
        assertEquals("DIS001", text(home, R.id.currentDistributorCode));
        assertEquals("+971 4 555 0100", text(home, R.id.salesContactNumber));
    }

    @Test
    public void wrongPasswordAndEmptyFieldAreRefused() throws Exception {
        Activity login = launch();
        type(login, R.id.email, "dist01");
        type(login, R.id.password, "wrongpass");
        login.findViewById(R.id.btnLogin).performClick();
        // Any toast ends this wait, because the refusal only arrives in the server's reply.
        waitFor("the server's refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Sorry\nInvalid username or password", toast());

        // Resetting toasts means the next check can only see the local message.
        ShadowToast.reset();
        type(login, R.id.password, "");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please enter the credentials!", toast());
        // No activity was started, so the empty password never got past the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
