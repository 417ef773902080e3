/*
 * Shows a logged-in user the recharge plans for a chosen country, operator and circle, one tab per
 * plan subtype. onCreate sends a user without a session to the login screen. Otherwise it shows a
 * loader, signs a request through WorldRechargeAPI with the session's keys and posts it with
 * Volley. The response listener either fills a ViewPager through CustomFragmentPagerAdapter and
 * binds the tabs to it, or shows the server's error. Every response or network error from the
 * request hides the loader.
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
import com.tortania.androidlab.flash.Constant;
import com.tortania.androidlab.flash.CustomFragmentPagerAdapter;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.SessionManager;
import com.tortania.androidlab.flash.WorldRechargeAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class AllPlansActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RelativeLayout plansLoader;

    public WorldRechargeAPI wrproapi;
    public SessionManager session;

    /**
     * Filled from a successful response; localCurrency goes to the pager adapter, as do the size
     * and contents of the rechargeSubTypes1 object.
     */
    private String operatingCurrency;
    private String localCurrency;
    private Integer noOfRechargeSubTypes;
    private JSONObject rechargeSubTypes;
    private JSONObject data;

    /**
     * Conversion settings read from the session before the request; its currency_code is passed to
     * the pager adapter.
     */
    JSONObject currency_converter_obj=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_plans);


        // The intent must carry extras; getInt gives 0 for any id that is absent.
        Bundle bundle = getIntent().getExtras();

        Integer currentCountryId = bundle.getInt("currentCountryId");
        Integer currentOperatorId = bundle.getInt("currentOperatorId");
        Integer currentCircleId = bundle.getInt("currentCircleId");


        session = new SessionManager(getApplicationContext());
        // Checked before any request, and the return stops onCreate so nothing below runs without
        // a session.
        if(!this.session.isLoggedIn()){
            Intent loginIntent = new Intent(AllPlansActivity.this, LoginActivity.class);
            startActivity(loginIntent);
            finish();
            return;
        }

        setContentView(R.layout.activity_all_plans);
        plansLoader = findViewById(R.id.plansLoader);
        this.showPlansLoader();

        try{
            currency_converter_obj = session.getCurrencyConversion();
            // Built without a Context, so getEndpointURL skips the connectivity check and returns
            // the URL as built.
            wrproapi = new WorldRechargeAPI(session.getAuthKey(), session.getAuthSecretKey());
            String endPoint;
            String[] params;
            // Country id 1 uses flexi plans looked up by operator name; any other country uses
            // prepaid plans looked up by ids.
            if(currentCountryId == 1){
                endPoint = "getAllFlexiPlans";
                String operatorName = "";
                // Only the two known operator ids map to a name; any other id sends an empty
                // operatorName.
                if(currentOperatorId == Constant.DU_ID){
                    operatorName = "Du";
                }else if(currentOperatorId == Constant.ETISALAT_ID){
                    operatorName = "Etisalat";
                }
                System.out.println("\nOPerator" +currentOperatorId + operatorName);
                params = new String[]{"operatorName", operatorName};
            }else{
                endPoint = "getAllPrepaidPlans";
                // A circle id of 0, which is also what a missing extra gives, leaves circleId out
                // of the request.
                if(currentCircleId==0){
                    params = new String[]{"beneficiaryCountryId", currentCountryId.toString(), "operatorId", currentOperatorId.toString()};
                }else{
                    params = new String[]{"beneficiaryCountryId", currentCountryId.toString(), "operatorId", currentOperatorId.toString(),"circleId",currentCircleId.toString()};
                }
            }

            // Both endpoint names are in the allow-list and are signed, so this also sets the
            // timestamp and hash that getData copies into the body.
            wrproapi.createEndPoint(endPoint, params);

            String url = wrproapi.getEndpointURL();
            Gson gson = new Gson();
            // The signed parameter map is turned into JSON through Gson, so the server receives a
            // JSON object rather than form data.
            JSONObject jsonBody = new JSONObject(gson.toJson(wrproapi.getData()));


            // Volley runs the request off the main thread and delivers both callbacks on it, so
            // the listeners can update views directly.
            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String responseCode = response.getString("response_code");
                        // Only code "100" counts as success; any other code shows the server's
                        // error_message.
                        if (responseCode.equals("100")) {
                            JSONObject jsonResponse = response;
                            System.out.println("Bangladesh " + response);
                            operatingCurrency = jsonResponse.getString("operatingCurrency");
                            localCurrency = jsonResponse.getString("localCurrency");
                            // Each key of rechargeSubTypes1 becomes one page; an object with three
                            // keys gives three tabs.
                            noOfRechargeSubTypes = jsonResponse.getJSONObject("rechargeSubTypes1").length();
                            rechargeSubTypes = jsonResponse.getJSONObject("rechargeSubTypes1");
                            JSONObject plansData = jsonResponse.getJSONObject("data");

                            hidePlansLoader();

                            // Fragment adapter implementation
                            ViewPager pager = findViewById(R.id.viewpager);
                            pager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager(), AllPlansActivity.this, noOfRechargeSubTypes, rechargeSubTypes, plansData,currency_converter_obj.getString("currency_code"),localCurrency));
                            TabLayout sliding_tabs = findViewById(R.id.sliding_tabs);
                            // The tabs take their count and titles from the pager's adapter once
                            // linked here.
                            sliding_tabs.setupWithViewPager(pager);

                        } else {
                            hidePlansLoader();
                            Toast.makeText(getApplicationContext(), response.getString("error_message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException jse) {
                        System.out.println(jse.getMessage());
                        hidePlansLoader();
                        Toast.makeText(getApplicationContext(), "Call failed due to bad connection.", Toast.LENGTH_SHORT).show();
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("Error" + error.getMessage());
                    hidePlansLoader();
                    Toast.makeText(getApplicationContext(), "Call failed due to bad connection.", Toast.LENGTH_SHORT).show();
                }
            });

            queue.add(jsRequest);


        }catch(Exception e){
            System.out.println(e.getMessage());
        }


    }

    protected void showPlansLoader() {
        this.plansLoader.setVisibility(View.VISIBLE);
    }

    protected void hidePlansLoader() {
        System.out.println("hide it");
        this.plansLoader.setVisibility(View.GONE);
    }
}
