/*
 * Hands the logout to SessionManager as soon as the activity is created, using the application
 * context for both the manager and the call, and then finishes.
 */
package com.tortania.androidlab.flash.activities;

import android.app.Activity;
import android.os.Bundle;

import com.tortania.androidlab.flash.SessionManager;

/**
 * Logout entry of the right drawer: ends the session the way every 401 handler does (which opens
 * the login screen) and closes itself. It has no screen of its own.
 */
public class LogOutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SessionManager(getApplicationContext()).logOut(getApplicationContext());
        // Finishing right away keeps this screenless activity off the back stack.
        finish();
    }
}
