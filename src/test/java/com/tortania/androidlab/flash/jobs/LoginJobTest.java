package com.tortania.androidlab.flash.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tortania.androidlab.flash.AppRun;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.activities.PrepaidActivity;

import org.junit.Test;

public class LoginJobTest extends AppRun {

    @Test
    public void distributorReachesTheHomeScreenWithItsWallet() throws Exception {
        Activity home = logIn("dist01", "distpass1");
        assertEquals(PrepaidActivity.class, home.getClass());
        waitFor("the wallet balance", () -> !text(home, R.id.ipayheaderwalletAmount).isEmpty());
        assertEquals("5000.0000", text(home, R.id.ipayheaderwalletAmount));
        assertEquals("AED", text(home, R.id.ipayheaderoperatingCountryCurrency));
        assertTrue(text(home, R.id.currentDistributorCode).contains("DIS001"));
    }
}
