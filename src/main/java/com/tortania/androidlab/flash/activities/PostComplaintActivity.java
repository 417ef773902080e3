/*
 * Hosts a two-page tab pager for posting and viewing complaints, with the header title and icon
 * chosen by a menu position in the intent extras (5 if there are no extras). onCreate gives each
 * tab a custom view and listens for page changes. When the public static isPosted flag is true and
 * the second page is selected, it sends a local COMPLAINT_REFRESH broadcast and clears the flag.
 * getComplaint fetches complaints with Volley, converts their timestamps through StringOperation,
 * and passes the list to showComplaint, which prints it. Back behaves like the other drawer
 * screens and returns to PrepaidActivity.
 */
package com.tortania.androidlab.flash.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.tortania.androidlab.flash.BaseActivity;
import com.tortania.androidlab.flash.Complaint;
import com.tortania.androidlab.flash.ComplaintAdapter;
import com.tortania.androidlab.flash.LogException;
import com.tortania.androidlab.flash.PostComplaintFragment;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.SessionManager;
import com.tortania.androidlab.flash.ViewComplaintFragment;
import com.tortania.androidlab.flash.WorldRechargeAPI;
import com.tortania.androidlab.flash.appUtility.StringOperation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ListIterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostComplaintActivity extends BaseActivity {
    private ImageView activityIcon;
    private TextView activityName;
    ComplaintAdapter adapter;
    FragmentPagerAdapter adapterViewPager;
    Bundle bundle;
    Complaint c;
    ListView complaint;
    View complaintFragment;
    private ArrayList<Complaint> complaintList;
    ListView listView;
    PostComplaintFragment postComplaintFragment;
    ViewPager postComplaintViewPager;
    TabLayout postComplaintTabLayout;
    private SessionManager session;
    View view;
    ViewComplaintFragment viewComplaintFragment;
    private WorldRechargeAPI wrproapi;

    /**
     * Boolean variable to check whether complaint posted or not
     */
    public static Boolean isPosted=false;

     /**
      * Created in onCreate with this activity. getComplaint uses it to convert timestamps and to
      * pick the display time zone.
      */
     StringOperation stringOperation=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_complaint);
        super.onCreateDrawer();
        stringOperation=new StringOperation(this);
        activityIcon = findViewById(R.id.ipayheaderactivityIcon);
        activityName = findViewById(R.id.ipayheaderactivityName);

        bundle = getIntent().getExtras();
        Integer pos;
        if(bundle !=null)
        {
            // getInt gives 0 for a missing key, so the default of 5 applies only when there are no
            // extras at all.
            pos =bundle.getInt("pos");
        }
        else{
            pos=5;
        }
        activityName.setText(settingsMenuTitles[pos]);
        activityIcon.setImageResource(settingsIcons.getResourceId(pos, -1));


        postComplaintViewPager = findViewById(R.id.postComplaintViewPager);
        // This is the same view as postComplaintViewPager; the adapter and the listener are
        // attached through this local name.
        ViewPager vpPager = findViewById(R.id.postComplaintViewPager);
        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());
        vpPager.setAdapter(adapterViewPager);
        postComplaintTabLayout = findViewById(R.id.postComplaintTabs);
        // setupWithViewPager creates one tab per adapter page, with titles taken from
        // getPageTitle.
        postComplaintTabLayout.setupWithViewPager(vpPager);

        // The loop walks backwards and selects each tab in turn. With two tabs, i=1 selects View
        // Complaints and then i=0 selects Post Complaint, so the first tab ends up active.
        for (int i = postComplaintTabLayout.getTabCount() - 1; i >= 0; i--) {
            TabLayout.Tab tab = postComplaintTabLayout.getTabAt(i);
            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.post_complaint_tab_layout, postComplaintTabLayout, false);
            TextView postComplaintTabTitle = relativeLayout.findViewById(R.id.postComplaintTabTitle);
            View postComplaintTabBorder = relativeLayout.findViewById(R.id.postComplaintTabBorder);
            // Only the first tab's border is hidden.
            if (i == 0){
                postComplaintTabBorder.setVisibility(View.GONE);
            }

            // The adapter's title is copied into the custom view before it replaces the default
            // tab view.
            postComplaintTabTitle.setText(tab.getText());
            tab.setCustomView(relativeLayout);
            tab.select();
        }


        /**
         * Checking whether complaint posted or not, if posted then new details of complaints
         * should be fetched after opening the ViewComplaintFragment

         */

        vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The refresh fires only when a post is pending and the View Complaints page
                // (position 1) is shown. Clearing the flag afterwards limits it to one broadcast
                // per post.
                if(isPosted){
                    if(position==1)
                    {
                        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(PostComplaintActivity.this);
                        Intent i = new Intent("COMPLAINT_REFRESH");
                        lbm.sendBroadcast(i);
                        isPosted=false;
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }




    /**
     * Posts the API data to the getComplaints endpoint. Code 100 builds complaintList and notifies
     * the adapter, and 401 logs the session out; showComplaint then runs for any response that
     * parses.
     */
    protected void getComplaint() {

        try {

            wrproapi.createEndPoint("getComplaints");
            String url = wrproapi.getEndpointURL();
            JSONObject data = new JSONObject(new Gson().toJson(wrproapi.getData()));
            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest
                    (Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // The list is replaced before the code is checked, so a response
                                // other than 100 leaves it empty when showComplaint runs.
                                complaintList = new ArrayList<Complaint>();
                                System.out.println("Reponse" + response);
                                String response_code = response.getString("response_code");
                                if (response_code.equals("100")) {
                                    JSONArray complaintJSON = response.getJSONArray("data");
                                    for (Integer i = 0; i < complaintJSON.length(); i++) {
                                        JSONObject complaintObj = complaintJSON.getJSONObject(i);

                                        String id = complaintObj.getString("complaintId");
                                        String type = complaintObj.getString("complaintType");
                                        String message = complaintObj.getString("message");
                                        long unixSeconds = complaintObj.getLong("dateCreated");
                                        // The timestamp goes through unix_convertion before being
                                        // scaled from seconds to milliseconds. The formatter then
                                        // uses the zone from get_TimeZone instead of the device
                                        // default.
                                        Date date = new Date(stringOperation.unix_convertion(unixSeconds) * 1000L);
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM y HH:mm");
                                        sdf.setTimeZone(TimeZone.getTimeZone(stringOperation.get_TimeZone()));
                                        String formattedDate = sdf.format(date);
                                        String status = complaintObj.getString("status");
                                        Complaint singleComplaint = new Complaint(id, type, message, formattedDate, status);
                                        complaintList.add(singleComplaint);

                                    }
                                    adapter.notifyDataSetChanged();
                                } else if (response_code.equals("401")) {
                                    session.logOut(getApplicationContext());
                                }
                                showComplaint();

                            } catch (JSONException ex) {
                                System.out.println(ex.getMessage());


                                // The log gets the exception class name, plus its message or "No
                                // message" when there is none.
                                if(ex.getMessage() != null)
                                {
                                    System.out.println(ex.getMessage());
                                    LogException.sendLog(ex.getClass().getName(),ex.getMessage());
                                }
                                else
                                {
                                    LogException.sendLog(ex.getClass().getName(),"No message");
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP errors are only printed.
                            System.out.println("Error" + error.getMessage());
                        }
                    });
            queue.add(jsonRequest);

        } catch (Exception ex) {
            // Covers failures while the request is being built, such as the payload not parsing as
            // JSON, and logs them the same way as response errors.
            if(ex.getMessage() != null)
            {
                System.out.println(ex.getMessage());
                LogException.sendLog(ex.getClass().getName(),ex.getMessage());
            }
            else
            {
                LogException.sendLog(ex.getClass().getName(),"No message");
            }
        }

    }

    /**
     * Writes each complaint's id, date, message, type and status to standard output. It does not
     * change any view.
     */
    protected void showComplaint() {
        for (ListIterator<Complaint> iter = complaintList.listIterator(); iter.hasNext(); ) {
            Complaint singleComplaint = iter.next();
            System.out.println("\nID:" + singleComplaint.getId() + "---" + singleComplaint.getDate()
                    + "---" + singleComplaint.getMessage() + "---" + singleComplaint.getType() + "---" + singleComplaint.getStatus());
        }

    }



    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if(drawerLayout.isDrawerOpen(Gravity.RIGHT)){
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
        else{
        // Both drawers must already be closed to get here. PrepaidActivity is opened at position
        // 0, and this screen finishes.
        Intent intent = new Intent(this, PrepaidActivity.class);
        bundle = new Bundle();
        bundle.putInt("pos", 0);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();}
    }

    /**
     * Pager adapter for the complaint pages.
     * Customizing headers for these pages.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Two pages, matching the two cases in getItem.
         */
        private static int NUM_ITEMS = 2;

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }


        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        /**
         * Returns the fragment to display for this page.
         * Returns the Post Complaint Fragment for Position 0 and
         * View Complaint Fragment for Position 1
         */

        @Override
        public Fragment getItem(int position) {
            System.out.println("\nPoster"+position);
            switch (position) {
                case 0:
                    // Each fragment receives its page index and a label.
                    return PostComplaintFragment.newInstance(0, "Page # 1");
                case 1:
                    return ViewComplaintFragment.newInstance(1, "Page # 2");
                default:
                    // While getCount returns 2, the pager never asks for a position that reaches
                    // here.
                    return null;
            }
        }

        /**
         * Returns the page title for the top indicator
         */
        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence name;
            // Every position other than 0 gets the View Complaints title.
            if (position == 0) {
                name = "Post Complaint";
            } else {
                name = "View Complaints";
            }
            return name;
        }
    }

}
