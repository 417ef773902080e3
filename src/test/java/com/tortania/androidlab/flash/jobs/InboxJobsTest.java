/*
 * Covers the inbox screens behind the right drawer: notifications, offers and complaints. It also
 * covers the blocked screen shown for a service the user's country lacks. Tests read the server's
 * JSON state directly to check notification status and stored complaints. assertLoadFailureIsShown
 * replays a list of armed failures through the same drawer entry before the real load. Users from
 * two countries are logged in so that currencies and blocked services can differ.
 */
package com.tortania.androidlab.flash.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tortania.androidlab.flash.AppRun;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.activities.DthTvActivity;
import com.tortania.androidlab.flash.activities.NotificationsActivity;
import com.tortania.androidlab.flash.activities.OffersActivity;
import com.tortania.androidlab.flash.activities.PostComplaintActivity;
import com.tortania.androidlab.flash.activities.ServiceBlockedActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InboxJobsTest extends AppRun {

    /**
     * After three armed failures, user 1's two notifications load newest first, with the unread
     * one in the unread colour. Opening the list marks user 1's notes read on the server, while
     * user 2's one unread note is left alone.
     */
    @Test
    public void notificationsAreListedNewestFirstAndMarkedRead() throws Exception {
        Activity home = logIn("dist01", "distpass1");
        // The outcomes null, 406 and 100 are tried in turn, each through a fresh tap on the drawer
        // entry.
        assertLoadFailureIsShown(home, 6, "getNotifications", null, "406", "100");
        Activity inbox = drawer(home, R.id.right_drawer, 6);
        assertEquals(NotificationsActivity.class, inbox.getClass());

        ListView list = inbox.findViewById(R.id.notificationsList);
        waitFor("the notifications", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View newest = list.getAdapter().getView(0, null, list), older = list.getAdapter().getView(1, null, list);
        assertEquals("Double commission on Du flexi recharges this week.", text(newest, R.id.description));
        assertTrue(text(older, R.id.description).startsWith("Welcome to Tortania Flash."));
        assertEquals(ContextCompat.getColor(inbox, R.color.unread_notification_color), cardColour(newest));
        assertEquals(ContextCompat.getColor(inbox, R.color.read_notification_color), cardColour(older));

        // Marking notes read happens after the list shows, so the test waits for both the server
        // count and the alert button.
        waitFor("the notifications marked read", () -> unread(1) == 0
                && inbox.findViewById(R.id.ipaynotificationsAlertButton).getVisibility() == View.GONE);
        assertEquals(1, unread(2));
    }

    /**
     * A second user's receipt note must carry SAR amounts with four decimals.
     */
    @Test
    public void notificationAmountsAreShownInTheUsersCurrency() throws Exception {
        Activity inbox = drawer(logIn("ksaret01", "ksapass1"), R.id.right_drawer, 6);
        ListView list = inbox.findViewById(R.id.notificationsList);
        waitFor("the notifications", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Receipt 250 of 255.0000 SAR issued, 40.8000 SAR paid, credit left 51.0000 SAR.",
                text(list.getAdapter().getView(0, null, list), R.id.description));
    }

    /**
     * Two offers are shown, each in a web view whose loaded HTML holds the image address, with
     * image 2 first. Once the server has no offers, opening the screen again gives the
     * empty-offers toast.
     */
    @Test
    public void offersValidTodayAreShownWithTheirImages() throws Exception {
        Activity home = logIn("dist01", "distpass1");
        assertLoadFailureIsShown(home, 7, "getOffers", "406", "100");
        Activity offers = drawer(home, R.id.right_drawer, 7);
        assertEquals(OffersActivity.class, offers.getClass());

        ViewGroup container = offers.findViewById(R.id.offerImageContainer);
        waitFor("the offers", () -> container.getChildCount() > 0);
        assertEquals(2, container.getChildCount());
        for (int i = 0; i < 2; i++) {
            WebView web = container.getChildAt(i).findViewById(R.id.offerImage);
            // The image address is taken from the src attribute of the HTML last loaded into the
            // web view.
            Matcher src = Pattern.compile("src='([^']+)'").matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
            assertTrue(src.find());
            // Child 0 must point at /offers/2.png and child 1 at /offers/1.png.
            assertTrue(src.group(1).endsWith("/offers/" + (2 - i) + ".png"));
        }

        server.endOffers();
        // The toast is reset so that only a new empty-offers message can end the wait.
        ShadowToast.reset();
        drawer(offers, R.id.right_drawer, 7);
        waitFor("the empty offers toast", () -> "No offers to show.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A complaint is refused without a type. It then survives a recreation after the type is
     * picked, posts, clears the text box, and tops the list tab above the existing Recharge
     * complaint.
     */
    @Test
    public void complaintIsPostedAndListed() throws Exception {
        Activity home = logIn("dist01", "distpass1");
        Activity complaints = drawer(home, R.id.right_drawer, 5);
        assertEquals(PostComplaintActivity.class, complaints.getClass());

        type(complaints, R.id.fragmentComplaint, "Wallet top-up of 200 AED not shown.");
        complaints.findViewById(R.id.fragmentPostButton).performClick();
        assertEquals("Please choose a complaint type", ShadowToast.getTextOfLatestToast());

        complaints.findViewById(R.id.fragmentComplaintType).performClick();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wallet", types.getListView().getAdapter().getItem(1).toString());
        shadowOf(types).clickOnItem(1);
        complaints = recreate(complaints); // turned after the type was chosen
        // Posting after recreation checks that the chosen type and the typed text were both kept.
        complaints.findViewById(R.id.fragmentPostButton).performClick();
        waitFor("the posted toast", () -> "Complaint posted successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(complaints, R.id.fragmentComplaint));

        ((ViewPager) complaints.findViewById(R.id.postComplaintViewPager)).setCurrentItem(1);
        ListView list = complaints.findViewById(R.id.complaintList);
        // Page 1 of the pager holds the list, which should now have two rows: the earlier
        // complaint and the new one.
        waitFor("the new complaint", () -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Wallet", text(row, R.id.complaintType));
        assertEquals("Open", text(row, R.id.complaintStatus));
        assertEquals("Wallet top-up of 200 AED not shown.", text(row, R.id.complaintMessage));
        assertEquals("Recharge", text(list.getAdapter().getView(1, null, list), R.id.complaintType));
        // The server must hold exactly two complaints, so the post was sent only once.
        assertEquals(2, server.state().getAsJsonArray("complaints").size());
    }

    /**
     * For this user, drawer entry 3 still opens the DTH screen. That screen finishes itself and
     * starts the blocked screen naming DTH.
     */
    @Test
    public void serviceMissingInTheCountryShowsTheBlockedScreen() throws Exception {
        Activity home = logIn("ksaret01", "ksapass1");
        Activity dth = drawer(home, R.id.left_drawer, 3);
        assertEquals(DthTvActivity.class, dth.getClass());

        Activity blocked = next(dth);
        assertEquals(ServiceBlockedActivity.class, blocked.getClass());
        assertTrue(dth.isFinishing());
        assertEquals("DTH is blocked in your Country.", text(blocked, R.id.blockedServiceName));
        assertEquals(R.drawable.dth_menu_icon,
                shadowOf(((ImageView) blocked.findViewById(R.id.blockedServiceIcon)).getDrawable()).getCreatedFromResId());
    }

    /** A failed call (null), an error code and a success code with the fields missing each close the loading dialog with a message. */
    private static void assertLoadFailureIsShown(Activity home, int entry, String endpoint, String... codes) throws Exception {
        for (String code : codes) {
            // Only 406 maps to the service-unavailable text. Null and any other code, such as 100,
            // expect the bad-connection text.
            String message = "406".equals(code) ? "Service unavailable, please try again later." : "Call failed due to bad connection.";
            server.failNext(endpoint, code);
            // Resetting toasts keeps the previous round's message from ending this round's wait.
            ShadowToast.reset();
            drawer(home, R.id.right_drawer, entry);
            waitFor("the message for " + code, () -> message.equals(ShadowToast.getTextOfLatestToast()));
            // The latest dialog is the loading one opened by the tap, and it must have been
            // closed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    private static int cardColour(View row) {
        // Returns the card's default background colour, which the test compares with the read and
        // unread colour resources.
        return ((CardView) row.findViewById(R.id.notificationCard)).getCardBackgroundColor().getDefaultColor();
    }

    private static int unread(int userId) {
        // Counts the server's notifications for this user ID whose status is UNREAD; the count is
        // zero if none match.
        int n = 0;
        for (JsonElement e : server.state().getAsJsonArray("notifications")) {
            JsonObject note = e.getAsJsonObject();
            if (note.get("userId").getAsInt() == userId && "UNREAD".equals(note.get("status").getAsString())) n++;
        }
        return n;
    }
}
