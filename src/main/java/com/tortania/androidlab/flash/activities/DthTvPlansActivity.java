/*
 * Loads the DTH TV plans for one operator from the recharge service and shows them in tabs, one
 * tab per recharge subtype. onCreate sends a user who is not logged in to LoginActivity, builds
 * the API client from the session keys, reads the country and operator ids from the intent, shows
 * the loader and calls getPlans. getPlans posts a Volley request, and its listener fills
 * rechargeTypes and dthTvPlanHashMap. showPlans then hands both to the pager adapter, so it must
 * run only after both are filled. Every path of the response listener except a 401 reply hides the
 * loader.
 */
package com.tortania.androidlab.flash.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.tortania.androidlab.flash.DthTvPlan;
import com.tortania.androidlab.flash.DthTvPlansFragmentPagerAdapter;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.SessionManager;
import com.tortania.androidlab.flash.WorldRechargeAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DthTvPlansActivity extends AppCompatActivity {
    /**
     * Used three ways: for the login check, for the auth keys that build wrproapi, and for logging
     * out on a 401 reply.
     */
    public SessionManager session;
    /**
     * Built in onCreate; getPlans calls createEndPoint before getEndpointURL and getData, which
     * read the endpoint it set up.
     */
    public WorldRechargeAPI wrproapi;
    Bundle extras;
    String country;
    Integer countryId;
    Integer operatorId;
    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Subtype names in the order the reply lists them, which is also the tab order.
     */
    private List<String> rechargeTypes;
    /**
     * The list being filled for the subtype now in the loop; it is replaced for each subtype, so
     * after parsing it is the last subtype's list.
     */
    private List<DthTvPlan> planList;
    /**
     * Maps each subtype name to its plans; the adapter reads it together with rechargeTypes.
     */
    HashMap<String, List<DthTvPlan>> dthTvPlanHashMap;


    RelativeLayout dthPlansLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new SessionManager(getApplicationContext());
        // Without a login, the activity finishes and returns, so no layout is set and no request
        // is sent.
        if (!session.isLoggedIn()) {
            Intent intent = new Intent(DthTvPlansActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // If the client cannot be built, onCreate returns before setContentView, so the screen
        // shows no layout.
        try {
            wrproapi = new WorldRechargeAPI(session.getAuthKey(), session.getAuthSecretKey());
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return;
        }

        // Bundle.getInt returns 0 for a missing key, so an absent id is sent to the service as
        // "0".
        extras = getIntent().getExtras();
        country = extras.getString("country");
        countryId = extras.getInt("countryId");
        operatorId = extras.getInt("operatorId");

        // The layout must be set before the loader is looked up, and the loader must exist before
        // getPlans, because every listener path calls hidePlansLoader.
        setContentView(R.layout.activity_dth_tv_plans);
        dthPlansLoader = findViewById(R.id.dthPlansLoader);
        showPlansLoader();
        getPlans(country, operatorId);
    }
    protected void getPlans(String country, Integer operatorId) {
        try {

            // The parameters are name/value pairs in turn, e.g. countryId 2 and operatorId 15 give
            // {"beneficiaryCountryId","2","operatorId","15"}; the id comes from the countryId
            // field.
            String[] params = {"beneficiaryCountryId", countryId.toString(), "operatorId", operatorId.toString()};
            wrproapi.createEndPoint("getAllDTHPlans", params);
            String url = this.wrproapi.getEndpointURL();
            // The wrapper's data is turned into JSON text by Gson and parsed back, and that object
            // becomes the POST body.
            JSONObject data = new JSONObject(new Gson().toJson(this.wrproapi.getData()));
            // Reset before each request, so a later call does not mix its plans with an earlier
            // call's plans.
            dthTvPlanHashMap = new HashMap<String, List<DthTvPlan>>();
            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A reply without response_code throws a JSONException and ends in the
                        // catch below.
                        String response_code = response.getString("response_code");
                        if (response_code.equals("100")) {
                            DthTvPlansActivity.this.rechargeTypes = new ArrayList<String>();
                            JSONArray rechargeSubTypeJSON = response.getJSONArray("rechargeSubTypes");
                            JSONObject plansObj = response.getJSONObject("data");
                            // The order of rechargeSubTypes sets the tab order. Every listed
                            // subtype must also be a key in "data". If one is missing, the
                            // JSONException stops the whole parse and the catch below reports it.
                            for (Integer i = 0; i < rechargeSubTypeJSON.length(); i++) {
                                String type = rechargeSubTypeJSON.getString(i);
                                DthTvPlansActivity.this.rechargeTypes.add(type);
                                JSONArray typeBundle = plansObj.getJSONArray(type);
                                DthTvPlansActivity.this.planList = new ArrayList<DthTvPlan>();
                                for (Integer j = 0; j < typeBundle.length(); j++) {
                                    DthTvPlan singlePlan = new DthTvPlan();
                                    JSONObject planJSON = typeBundle.getJSONObject(j);
                                    // Numeric fields come as strings and are parsed here. A
                                    // non-numeric value throws NumberFormatException, which the
                                    // catch below reports like a parse error.
                                    singlePlan.setDenomId(Integer.valueOf(planJSON.getString("denominationId")));
                                    singlePlan.setRechrgeSubType(planJSON.getString("rechargeSubType"));
                                    singlePlan.setMrp(Float.valueOf(planJSON.getString("MRP")));
                                    singlePlan.setAmount(Float.valueOf(planJSON.getString("rechargeAmount")));
                                    singlePlan.setBenefit(planJSON.getString("benefits"));
                                    singlePlan.setValidity(planJSON.getString("validity"));
                                    // Currency and operator name come from the top level of the
                                    // reply and are copied into every plan.
                                    singlePlan.setOperatingCurrency(response.getString("operatingCurrency"));
                                    singlePlan.setLocalCurrency(response.getString("localCurrency"));
                                    singlePlan.setOperatorName(response.getString("operatorName"));
                                    DthTvPlansActivity.this.planList.add(singlePlan);
                                }
                                // If the same subtype name is listed twice, its second list
                                // replaces the first in the map, while rechargeTypes keeps both
                                // entries.
                                DthTvPlansActivity.this.dthTvPlanHashMap.put(type, DthTvPlansActivity.this.planList);
                        }
                            DthTvPlansActivity.this.showPlans();
                    } else if (response_code.equals("401")) {
                            // Only this branch leaves the loader visible.
                            DthTvPlansActivity.this.session.logOut(DthTvPlansActivity.this.getApplicationContext());
                    } else {
                            // "407", "410" or any other code: the reply's own message is shown.
                            DthTvPlansActivity.this.hidePlansLoader();
                            Toast.makeText(DthTvPlansActivity.this.getApplicationContext(), response.getString("error_message"), Toast.LENGTH_SHORT).show();
                    }
                    } catch (JSONException | NumberFormatException ex) {
                        // A reply that cannot be read hides the loader and is reported.
                        System.out.println(ex.getMessage());
                        DthTvPlansActivity.this.hidePlansLoader();
                        Toast.makeText(DthTvPlansActivity.this.getApplicationContext(), "Call failed due to bad connection.", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("Error" + error.getMessage());
                    DthTvPlansActivity.this.hidePlansLoader();
                    Toast.makeText(DthTvPlansActivity.this.getApplicationContext(), "Call failed due to bad connection.", Toast.LENGTH_SHORT).show();
                }
            });
            queue.add(jsonRequest);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }
    protected void showPlans() {
        hidePlansLoader();
        viewPager = findViewById(R.id.viewpager);
        // The adapter gets the ordered names and the map, and builds one page per entry in
        // rechargeTypes.
        viewPager.setAdapter(new DthTvPlansFragmentPagerAdapter(getSupportFragmentManager(), this, this.rechargeTypes, this.dthTvPlanHashMap));

        tabLayout = findViewById(R.id.sliding_tabs);
        // Linked after the adapter is set, so the tabs are built from its pages.
        tabLayout.setupWithViewPager(viewPager);
    }
    protected void showPlansLoader() {
        dthPlansLoader.setVisibility(View.VISIBLE);
    }
    protected void hidePlansLoader() {
        System.out.println("hide it");
        dthPlansLoader.setVisibility(View.GONE);
    }
}
