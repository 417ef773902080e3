/*
 * Base class for the app's Robolectric tests. Each test class starts a Backend and publishes its
 * base URL before any screen opens. Subclasses then get helpers that drive screens the way a user
 * would: screens are opened from intents, either the launcher's or the one an activity started
 * last. Replies from background threads are pumped through the main looper by waitFor. The static
 * server field is valid only between startServer and stopServer, and record and the subclasses
 * read its state through it.
 */
package com.tortania.androidlab.flash;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Runs the app as Android does, against a replacement server of its own with fresh state:
 * the server listens on one port of 127.0.0.1 for the whole JVM, the api.url setting points
 * the app at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppRun {

    /**
     * Static, so every helper and every test method of a class shares one server and its state;
     * changes a test makes persist for the rest of the class.
     */
    protected static Backend server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Binding port 0 lets the system pick a free port, and the try closes the socket so
        // Backend can bind that port. Once api.url is set below, later test classes skip this
        // branch and reuse api.port. If api.url is set from outside, api.port must be set too, or
        // parseInt fails.
        if (System.getProperty("api.url") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("api.port", String.valueOf(socket.getLocalPort()));
            }
        }
        server = Backend.start(Integer.parseInt(System.getProperty("api.port")));
        // Overwrites any value given from outside with the started server's own address.
        System.setProperty("api.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Opens what the launcher intent names. */
    protected static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.tortania.androidlab.flash");
        return open(intent);
    }

    /** Builds the screen that the intent names, as Android would open it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        // The class named by the intent's component is loaded by reflection. An implicit intent
        // has no component, so it would fail here with a NullPointerException.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so the returned activity has
        // its views laid out and its onResume work started.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen that the activity started last, opened. */
    protected static <T extends Activity> T next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so a second call on the same
        // activity yields the screen started after that one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent);
        return open(intent);
    }

    /** Recreates the screen as a rotation does, and returns the new one. */
    protected static <T extends Activity> T recreate(T activity) {
        // The controller that built the activity is read by reflection from the shadow's
        // controller field. This works only for activities built through Robolectric, as open
        // builds them.
        ActivityController<T> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        return controller.recreate().get();
    }

    /** Lets replies come back through the main looper until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of idling plus a 50 ms sleep give background replies roughly 20 seconds to
        // arrive.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        // Checks the condition once more, so a condition met during the last sleep still passes,
        // and a miss fails with the description.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Waits for the screen that the activity starts next, and opens it. */
    protected static <T extends Activity> T waitForNext(Activity from) throws Exception {
        // peek leaves the intent in place so that next can consume it.
        waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    /** Logs in from the start with the given account, and returns the screen it leads to. */
    protected static <T extends Activity> T logIn(String username, String password) throws Exception {
        Activity login = launch();
        type(login, R.id.email, username);
        type(login, R.id.password, password);
        login.findViewById(R.id.btnLogin).performClick();
        // The result is cast to whatever type the caller assigns it to, so landing on an
        // unexpected screen shows up as a ClassCastException at the call site.
        return waitForNext(login);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the drawer entry at the position and opens the screen it starts. */
    protected static <T extends Activity> T drawer(Activity activity, int listId, int position) throws Exception {
        ListView list = activity.findViewById(listId);
        // Fills in the list's child views first, so the adapter's rows exist even though the
        // drawer was never opened.
        shadowOf(list).populateItems();
        // Passes the adapter's row view and uses the position as both position and id, as a real
        // tap on that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return next(activity);
    }

    /** The text of the app's own toast view, or of a plain toast. */
    protected static String toast() {
        // Returns null when no toast has been shown since the last ShadowToast.reset; callers poll
        // for that null to turn into a new message.
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        // A toast without a custom view is read as plain text. For a custom view, every TextView's
        // text is joined depth first with newlines and the trailing newline is trimmed, so a title
        // Sorry over a body password mismatch reads "Sorry\npassword mismatch".
        if (view == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        StringBuilder all = new StringBuilder();
        collectText(view, all);
        return all.toString().trim();
    }

    /**
     * Views that are neither TextViews nor groups add nothing.
     */
    private static void collectText(View view, StringBuilder all) {
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), all);
            }
        }
    }

    /** Taps Confirm on the confirm dialog now shown. */
    protected static void confirm() {
        // Fails with a NullPointerException when no alert dialog has been shown.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirmDialogConfirmButton).performClick();
    }

    /** The server's transaction record with that id. */
    protected static JsonObject record(String id) {
        // Scans the server's recharges array for a matching rechargeId. The first match wins, and
        // when nothing matches the test fails rather than getting null.
        for (JsonElement e : server.state().getAsJsonArray("recharges")) {
            if (e.getAsJsonObject().get("rechargeId").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no record " + id);
    }

    /** Draws the screen into a PNG file. */
    protected static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        // The bitmap takes the decor view's laid-out size, so the activity must have been laid
        // out, as setup does. A width or height of 0 would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs creates the target folder on
        // the first run.
        File file = new File("target", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
