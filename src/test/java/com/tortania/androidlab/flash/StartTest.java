/*
 * Checks the first screen that a fresh launch shows. The launcher intent must resolve to
 * LoginActivity, its two fields, two buttons and the forgot-password link must be visible, and
 * drawing it with native graphics must produce a non-empty PNG.
 */
package com.tortania.androidlab.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.tortania.androidlab.flash.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher intent opens the login screen; a screenshot of it is written to
 * target/start.png. `mvn -B test -Dtest=StartTest` runs just this.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppRun {

    @Test
    public void launcherOpensTheLoginScreen() throws Exception {
        Activity activity = launch();
        assertEquals(LoginActivity.class, activity.getClass());
        for (int id : new int[]{R.id.email, R.id.password, R.id.btnLogin, R.id.btnSignup, R.id.tvidloginfrgtpsw}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // The native graphics mode set on the class is what lets the draw produce real pixels; the
        // size check only proves that a file was written.
        assertTrue(screenshot(activity, "start").length() > 0);
    }
}
