/*
 * Keeps a ComplaintAdapter over complaintList and refills that list from the getComplaints
 * endpoint each time a load is asked for. onCreateView wires the list and its empty view,
 * registers the refresh receiver, then starts a load; onDestroyView unregisters the receiver.
 * emptyText doubles as the status line, showing loading, empty, failure or network text, and the
 * list hides it once rows exist. A "401" response code ends the session through
 * SessionManager.logOut.
 */
package com.tortania.androidlab.flash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.tortania.androidlab.flash.appUtility.StringOperation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * "View Complaints" page of PostComplaintActivity: lists the user's complaints from getComplaints.
 * It loads when its view is created and again on the local broadcast "COMPLAINT_REFRESH", which
 * the activity sends when this page is selected after a complaint was posted.
 */
public class ViewComplaintFragment extends Fragment {

    /**
     * Application context, so the session, the request queue and the broadcast registration do not
     * hold on to the activity.
     */
    private Context context;
    private SessionManager session;
    private StringOperation stringOperation;
    /**
     * Shared with the adapter by reference. getComplaints changes it in place and then calls
     * notifyDataSetChanged, so it must never be replaced by a new list.
     */
    private ArrayList<Complaint> complaintList = new ArrayList<Complaint>();
    private ComplaintAdapter adapter;
    private TextView emptyText;

    /**
     * Created with the fragment but registered only in onCreateView. Each broadcast starts a full
     * reload.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getComplaints();
        }
    };

    /**
     * Returns a new instance of this fragment for the given page and title.
     */
    public static ViewComplaintFragment newInstance(int page, String title) {
        ViewComplaintFragment fragment = new ViewComplaintFragment();
        Bundle args = new Bundle();
        // Page and title go into the arguments bundle, which the system keeps when it recreates
        // the fragment.
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();
        session = new SessionManager(context);
        stringOperation = new StringOperation(context);

        View view = inflater.inflate(R.layout.view_complaint, container, false);
        ListView listView = view.findViewById(R.id.complaintList);
        emptyText = view.findViewById(R.id.complaintListEmpty);
        adapter = new ComplaintAdapter(getActivity(), complaintList);
        listView.setAdapter(adapter);
        // The empty view shows while the adapter has no rows, so the status texts set by
        // getComplaints stay visible until complaints arrive.
        listView.setEmptyView(emptyText);

        // Registered once per view and unregistered in onDestroyView, so a recreated view never
        // ends up with two registrations.
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("COMPLAINT_REFRESH"));
        getComplaints();
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    /**
     * Needs onCreateView to have run first, because emptyText and adapter are set there. The
     * request is asynchronous: this returns at once and Volley's listeners update the list later
     * on the main thread.
     */
    protected void getComplaints() {
        emptyText.setText("Loading complaints...");
        try {
            WorldRechargeAPI wrproapi = new WorldRechargeAPI(session.getAuthKey(), session.getAuthSecretKey());
            wrproapi.createEndPoint("getComplaints");
            String url = wrproapi.getEndpointURL();
            // Gson serializes the API's data object, and it is parsed again into the JSONObject
            // that JsonObjectRequest needs. A JSONException here lands in the outer catch.
            JSONObject data = new JSONObject(new Gson().toJson(wrproapi.getData()));
            // A new queue is made on every call, and Volley starts it right away.
            RequestQueue queue = Volley.newRequestQueue(context);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String response_code = response.getString("response_code");
                        // Only "100" counts as success. Every other code keeps the rows already
                        // shown.
                        if (response_code.equals("100")) {
                            // Cleared only on success, so a failed reload leaves the last good
                            // list on screen.
                            complaintList.clear();
                            JSONArray complaintJSON = response.getJSONArray("data");
                            for (int i = 0; i < complaintJSON.length(); i++) {
                                JSONObject complaintObj = complaintJSON.getJSONObject(i);
                                String id = complaintObj.getString("complaintId");
                                String type = complaintObj.getString("complaintType");
                                String message = complaintObj.getString("message");
                                // dateCreated is in seconds. The result is multiplied by 1000L in
                                // long arithmetic to get milliseconds for Date, without int
                                // overflow.
                                long unixSeconds = complaintObj.getLong("dateCreated");
                                // Shifted and formatted in the user's time zone, as notifications are.
                                Date date = new Date(stringOperation.unix_convertion(unixSeconds) * 1000L);
                                // The pattern gives a two-digit day, the full month name, the year
                                // and 24-hour time, so day 5 shows as "05".
                                SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM y HH:mm");
                                sdf.setTimeZone(TimeZone.getTimeZone(stringOperation.get_TimeZone()));
                                String status = complaintObj.getString("status");
                                complaintList.add(new Complaint(id, type, message, sdf.format(date), status));
                            }
                            // Called once after the loop, so the list redraws a single time with
                            // every row.
                            adapter.notifyDataSetChanged();
                            emptyText.setText("No complaints to show.");
                        } else if (response_code.equals("401")) {
                            // logOut clears every stored value and opens LoginActivity in a new,
                            // cleared task.
                            session.logOut(context);
                        } else {
                            emptyText.setText("Complaints could not be loaded.");
                        }
                    } catch (JSONException ex) {
                        // A missing or mistyped field in any row ends the parse here with the
                        // failure text, and notifyDataSetChanged is skipped.
                        emptyText.setText("Complaints could not be loaded.");
                        LogException.sendLog(ex.getClass().getName(), ex.getMessage() != null ? ex.getMessage() : "No message");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("Error" + error.getMessage());
                    // Covers Volley failures such as timeouts and HTTP error statuses, not
                    // response codes inside a successful reply.
                    emptyText.setText("There is some issue with your network. Please check your connectivity.");
                }
            });
            queue.add(jsonRequest);
        } catch (Exception ex) {
            // Reached when building or queueing the request fails, before anything is sent.
            emptyText.setText("Complaints could not be loaded.");
            LogException.sendLog(ex.getClass().getName(), ex.getMessage() != null ? ex.getMessage() : "No message");
        }
    }
}
