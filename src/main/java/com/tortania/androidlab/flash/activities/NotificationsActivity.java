/*
 * Shows the user's notifications on a screen whose drawer is set up through BaseActivity. onCreate
 * zeroes the stored unread count, sets the header from the position passed in the intent, and
 * calls getNotifications. That method posts a signed request, turns each entry into a Note with a
 * formatted date, and hands the list to NotificationAdapter. The same callback collects the ids of
 * unread entries, and passIdsToServer sends them to be marked read; it then stores the server's
 * new unread count and shows or hides the header alert button. A 401 response from either request
 * logs the session out.
 */
package com.tortania.androidlab.flash.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.tortania.androidlab.flash.BaseActivity;
import com.tortania.androidlab.flash.LogException;
import com.tortania.androidlab.flash.Note;
import com.tortania.androidlab.flash.Notification;
import com.tortania.androidlab.flash.NotificationAdapter;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.WorldRechargeAPI;
import com.tortania.androidlab.flash.appUtility.StringOperation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends BaseActivity {

    ListView listView;
    ProgressBar notificationsLoadingProgressBar;
    TextView activityName;
    ImageView activityIcon;
    Notification n;
    /**
     * Rebuilt from scratch on each successful load; showNotifications reads it for the adapter.
     */
    private ArrayList<Note> notificationsList;
    ArrayList<Note> notifications = new ArrayList<>();


    Bundle bundle;
    private GoogleApiClient client;
    StringOperation stringOperation=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        super.onCreateDrawer();
        // The stored count drops to zero as soon as the screen opens; passIdsToServer later
        // replaces it with the server's figure.
        session.setUnreadNotificationCount(0);


        stringOperation=new StringOperation(this);
        // The alert button starts hidden on this screen; only passIdsToServer shows it again, when
        // the server still reports unread items.
        findViewById(R.id.ipaynotificationsAlertButton).setVisibility(View.GONE);


        activityIcon = findViewById(R.id.ipayheaderactivityIcon);
        activityName = findViewById(R.id.ipayheaderactivityName);

        // Bundle
        bundle = getIntent().getExtras();
        // Without extras the header uses index 6; with extras, getInt returns 0 when "pos" is
        // absent. The value indexes both settingsMenuTitles and settingsIcons, so it must be in
        // range for both.
        Integer pos = 6;
        if (bundle != null)
            pos = bundle.getInt("pos"); // gets pos

        activityName.setText(settingsMenuTitles[pos]);
        activityIcon.setImageResource(settingsIcons.getResourceId(pos, -1));

        notificationsLoadingProgressBar = findViewById(R.id.notificationsLoadingProgressBar);
        listView = findViewById(R.id.notificationsList);

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        getNotifications();

    }

    /**
     * Shows the progress dialog, posts a getNotifications request signed with the session key
     * pair, and returns; the list is only filled in the response callback.
     */
    protected void getNotifications() {
        try {
            pDialog.setMessage("Loading Notifications....");
            showDialog();

            wrproapi = new WorldRechargeAPI(session.getAuthKey(), session.getAuthSecretKey());
            wrproapi.createEndPoint("getNotifications");
            String url = wrproapi.getEndpointURL();


            JSONObject data = new JSONObject(new Gson().toJson(wrproapi.getData()));
            RequestQueue queue = Volley.newRequestQueue(this);

            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The dialog closes before parsing, so it goes away even if a field is
                    // missing.
                    hideDialog();
                    try {
                        String response_code = response.getString("response_code");
                        // Collects unread ids as a comma-separated list: unread ids 12 and 15 give
                        // "12,15". There is no leading comma, because one is added only once the
                        // string is non-empty.
                        String notificationReadId = "";

                        if (response_code.equals("100"))
                        {

                            notificationsList = new ArrayList<>();
                            JSONArray notifications = response.getJSONArray("data");
                            for (Integer i = 0; i < notifications.length(); i++) {
                                JSONObject notificationObj = notifications.getJSONObject(i);
                                Integer id = Integer.parseInt(notificationObj.getString("notificationId"));
                                String title = notificationObj.getString("title");
                                String message = notificationObj.getString("message");
                                long unixSeconds = notificationObj.getLong("dateSent");
                                Date date = new Date(stringOperation.unix_convertion(unixSeconds) * 1000L); // *1000 is to convert seconds to milliseconds
                                // A new formatter is made for each entry, with its time zone taken
                                // from StringOperation, so dates show in that zone rather than the
                                // device default.
                                SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM y HH:mm");
                                sdf.setTimeZone(TimeZone.getTimeZone(stringOperation.get_TimeZone())); // give a timezone reference for formatting
                                String formattedDate = sdf.format(date);
                                String status = notificationObj.getString("status");

                                if (status.equals("UNREAD")) {
                                    if (!notificationReadId.equals(""))
                                        notificationReadId += ",";
                                    notificationReadId += id.toString();
                                }

                                Note currentNotification = new Note(id, title, message, formattedDate, status);
                                notificationsList.add(currentNotification);

                            }

                            // Called on every successful load, including when nothing is unread,
                            // before the list is shown; the mark-read request is asynchronous, so
                            // the two steps run independently.
                            passIdsToServer(notificationReadId);
                            showNotifications();

                        } else if (response_code.equals("401"))
                            session.logOut(getApplicationContext());
                        else
                            Toast.makeText(NotificationsActivity.this, response.getString("error_message"), Toast.LENGTH_LONG).show();

                    } catch (JSONException ex) {

                        // A parse failure shows the same toast as a network failure and is sent to
                        // LogException, with "No message" when the exception has none.
                        System.out.println(ex.getMessage());
                        Toast.makeText(NotificationsActivity.this, "Call failed due to bad connection.", Toast.LENGTH_LONG).show();
                        if (ex.getMessage() != null) {
                            System.out.println(ex.getMessage());
                            LogException.sendLog(ex.getClass().getName(), ex.getMessage());
                        }
                        else
                            LogException.sendLog(ex.getClass().getName(), "No message");


                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("Error" + error.getMessage());
                    hideDialog();
                    Toast.makeText(NotificationsActivity.this, "Call failed due to bad connection.", Toast.LENGTH_LONG).show();
                }
            });
            queue.add(jsonRequest);
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                System.out.println(ex.getMessage());
                LogException.sendLog(ex.getClass().getName(), ex.getMessage());
            }
            else
                LogException.sendLog(ex.getClass().getName(), "No message");

        }
    }

    /**
     * Closes the dialog again and binds a new adapter over notificationsList, replacing whatever
     * the list view showed before.
     */
    protected void showNotifications() {
        hideDialog();
        NotificationAdapter adapter = new NotificationAdapter(this, notificationsList);
        listView.setAdapter(adapter);
    }

    /**
     * idList is the comma-separated list built in getNotifications. The server's unreadCount
     * becomes the stored count, and a count above 0 shows the header alert button. Failures here
     * are only printed or logged, never shown to the user.
     */
    protected void passIdsToServer(final String idList) {//parameter where all unread notification ids are passed for marking them as read

        try {
            wrproapi = new WorldRechargeAPI(session.getAuthKey(), session.getAuthSecretKey());
            String[] params = {"notificationId", idList};
            wrproapi.createEndPoint("markNotificationAsRead", params);
            String url = wrproapi.getEndpointURL();

            JSONObject data = new JSONObject(new Gson().toJson(wrproapi.getData()));
            RequestQueue queue = Volley.newRequestQueue(this);

            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String response_code = response.getString("response_code");

                        if (response_code.equals("100"))
                        {
                            session.setUnreadNotificationCount(Integer.parseInt(response.getString("unreadCount")));

                            if (session.getNotificationCount() > 0)
                                findViewById(R.id.ipaynotificationsAlertButton).setVisibility(View.VISIBLE);
                            else
                                findViewById(R.id.ipaynotificationsAlertButton).setVisibility(View.GONE);
                        }
                        else if (response_code.equals("401"))
                            session.logOut(getApplicationContext());

                    } catch (JSONException ex) {
                        System.out.println(ex.getMessage());
                        if (ex.getMessage() != null)
                        {
                            System.out.println(ex.getMessage());
                            LogException.sendLog(ex.getClass().getName(), ex.getMessage());
                        }
                        else
                            LogException.sendLog(ex.getClass().getName(), "No message");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("Error" + error.getMessage());
                }
            });
            queue.add(jsonRequest);
        } catch (Exception ex) {
            if (ex.getMessage() != null)
            {
                System.out.println(ex.getMessage());
                LogException.sendLog(ex.getClass().getName(), ex.getMessage());
            }
            else
                LogException.sendLog(ex.getClass().getName(), "No message");
        }
    }

    protected void showNotificationsLoadingProgressBar() {
        notificationsLoadingProgressBar.setVisibility(View.VISIBLE);
    }

    protected void hideNotificationsLoadingProgressBar() {

        notificationsLoadingProgressBar.setVisibility(View.GONE);
    }

    /**
     * Back first closes an open left drawer, then an open right one. Only when both are closed
     * does it open PrepaidActivity with pos 0 and finish this screen.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT))
            drawerLayout.closeDrawer(Gravity.LEFT);
        else if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
            drawerLayout.closeDrawer(Gravity.RIGHT);
        else {
            Intent intent = new Intent(this, PrepaidActivity.class);
            bundle = new Bundle();
            bundle.putInt("pos", 0);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }
}
