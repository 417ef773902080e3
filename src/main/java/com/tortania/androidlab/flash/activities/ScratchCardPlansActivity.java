/*
 * Shows the scratch-card plans for the service named in the "selectedService" extra and hands the
 * one the user taps back to the caller. onCreate sets up the session and API client and calls
 * getPlans, which posts a Volley request; on a "100" response code the parsed plans go into
 * planList and showPlan turns each into an inflated row. Tapping a row sets RESULT_OK with the
 * plan's planId, mrp and currency extras and finishes, which is the activity's only output. The
 * progress bar is shown in onCreate and hidden only by showPlan or the request's error listener.
 */
package com.tortania.androidlab.flash.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.tortania.androidlab.flash.LogException;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.ScratchCardPlan;
import com.tortania.androidlab.flash.SessionManager;
import com.tortania.androidlab.flash.WorldRechargeAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScratchCardPlansActivity extends AppCompatActivity {
    private SessionManager session;
    private String selectedService;
    private WorldRechargeAPI wrproapi;
    /**
     * Rebuilt on each "100" response and read only by showPlan; it stays null until such a
     * response arrives.
     */
    private List<ScratchCardPlan> planList;
    LinearLayout planLayout;
    ProgressBar scratchCardPlanProgressBar;

    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch_card_plans);

        try {
            session = new SessionManager(getApplicationContext());
            // Built from the keys the session stores, so the session has to exist first; every
            // endpoint in this class is prepared through this object.
            wrproapi = new WorldRechargeAPI(session.getAuthKey(),session.getAuthSecretKey());
            scratchCardPlanProgressBar = findViewById(R.id.scratchCardPlanProgressBar);
            // The spinner stays visible until the first plan row is added in showPlan, or until a
            // failed request is reported. If the request returns no plans, it is never hidden.
            showScratchCardPlanProgressBar();
            // finish() only marks the activity to close, so when the user is not logged in the
            // rest of this block still runs after the login screen is started.
            if(!session.isLoggedIn())
            {
                Intent intent = new Intent(this,LoginActivity.class);
                startActivity(intent);
                this.finish();
            }
            // Without extras no request is made and nothing else hides the progress bar, so the
            // spinner keeps turning.
            Bundle extras =getIntent().getExtras();
            if (extras != null){
                selectedService = extras.getString("selectedService");
                getPlans();
            }
        }catch(Exception ex){
            // Failures are reported to LogException with the exception's class name and either its
            // message or the fixed text "No message".
            if(ex.getMessage()!=null){
                System.out.println(ex.getMessage());
                LogException.sendLog(ex.getClass().getName(),ex.getMessage().toString());
            }
            else
            {
                LogException.sendLog(ex.getClass().getName(),"No message");
            }
        }

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }


    protected void getPlans(){
        try {
            // The parameter array alternates key and value. createEndPoint has to run before
            // getEndpointURL and getData, since both read what it prepares for
            // "getScratchCardPlans".
            String[] params = {"service", selectedService};
            wrproapi.createEndPoint("getScratchCardPlans", params);
            String url = wrproapi.getEndpointURL();
            // The request data is serialized with Gson and parsed again, because JsonObjectRequest
            // takes its body as a JSONObject.
            JSONObject data = new JSONObject(new Gson().toJson(wrproapi.getData()));
            // A new request queue is created on every call; the listeners below run later on the
            // main thread, after getPlans has returned.
            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, url,
                    data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A missing field anywhere in the response throws JSONException, which is
                        // only printed below, so no rows and no message appear and the spinner
                        // stays.
                        String response_code = response.getString("response_code");
                        System.out.println("Response Code Plan:" + response_code);
                        if (response_code.equals("100")) {
                            // The operating currency is read once from the top level of the
                            // response and copied into every plan.
                            String operatingCurrency = response.getString("operatingCurrency");
                            planList = new ArrayList<>();
                            JSONArray planListJSON = response.getJSONArray("data");
                            for (Integer i = 0; i < planListJSON.length(); i++) {
                                ScratchCardPlan singlePlan = new ScratchCardPlan();
                                JSONObject singlePlanJSON = planListJSON.getJSONObject(i);
                                // planId, MRP and localAmount arrive as strings and are converted
                                // to numbers here; for example "12.5" becomes 12.5f.
                                singlePlan.setId(Integer.valueOf(singlePlanJSON.getString("planId")));
                                singlePlan.setMrp(Float.valueOf(singlePlanJSON.getString("MRP")));
                                singlePlan.setBenefits(singlePlanJSON.getString("benefits"));
                                singlePlan.setLocalAmount(Float.valueOf(singlePlanJSON.getString("localAmount")));
                                singlePlan.setLocalCurrency(singlePlanJSON.getString("localCurrency"));
                                singlePlan.setOperatingCurrency(operatingCurrency);
                                planList.add(singlePlan);
                            }
                            showPlan();

                        } else if (response_code.equals("401")) {
                            // A "401" code logs the session out. "407", "410" and any other code
                            // change nothing on screen, spinner included.
                            session.logOut(getApplicationContext());
                        } else if (response_code.equals("407")) {

                        } else if (response_code.equals("410")) {

                        }
                    } catch (JSONException ex) {
                        System.out.println(ex.getMessage());
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("Error" + error.getMessage());
                    // On a network or HTTP failure the spinner is hidden and a short toast is
                    // shown; no retry is made.
                    hideScratchCardPlanProgressBar();
                    Toast.makeText(getApplicationContext(), "Call failed due to bad connection.", Toast.LENGTH_SHORT).show();
                }
            });

            queue.add(jsonRequest);
        }catch (Exception ex){
            System.out.println(ex.getMessage());
        }
    }

    protected void showPlan(){
        try {
            // Zero-based row counter used only for striping: (i + 1) % 2 == 0 holds for i = 1, 3,
            // 5, so the second, fourth and sixth rows get the even-row border and the others keep
            // the layout's default background.
            Integer i = 0;
            for (final ScratchCardPlan plan : planList) {
                System.out.println("\nId:" + plan.getId() + "MRP" + plan.getMrp() + "\n" + plan.getBenefits());
            }
            planLayout = findViewById(R.id.planList);
            System.out.println("PlanLayout B4:"+planLayout);
            for (final ScratchCardPlan plan : planList) {
                System.out.println("\nId:" + plan.getId() + "MRP" + plan.getMrp() + "\n" + plan.getBenefits());
                // Inflating against planLayout with attachToRoot false gives the row the
                // container's layout parameters without attaching it; addView below attaches it.
                final View planView = getLayoutInflater().inflate(R.layout.scratch_card_plan, planLayout, false);
                System.out.println("PlanVIew:"+planView);
                LinearLayout planContainer = planView.findViewById(R.id.planContainer);
                if ((i + 1) % 2 == 0) {
                    planContainer.setBackgroundResource(R.drawable.border_bottom_plan_even);
                }
                TextView benefitsTextView = planView.findViewById(R.id.benefitsValue);
                benefitsTextView.setText(plan.getBenefits());
                System.out.println("Benefit:"+benefitsTextView.getText());
                TextView cardValue = planView.findViewById(R.id.cardValue);
                cardValue.setText(plan.getLocalAmount() + " " + plan.getLocalCurrency());
                TextView operatingCurrency = planView.findViewById(R.id.operatingCurrency);
                operatingCurrency.setText(plan.getOperatingCurrency());
                TextView operatingCurrencyValue = planView.findViewById(R.id.operatingCurrencyValue);
                operatingCurrencyValue.setText(plan.getMrp().toString());
                TextView localCurrency = planView.findViewById(R.id.localCurrency);
                localCurrency.setText(plan.getLocalCurrency());
                TextView localCurrencyValue = planView.findViewById(R.id.localCurrencyValue);
                localCurrencyValue.setText(plan.getLocalAmount().toString());
                // plan is declared final so the anonymous listener can capture it; each row's
                // listener keeps the plan of its own iteration.
                planView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent resultIntent = new Intent();
                        // The caller reads the choice under the keys "planId", "mrp" and
                        // "currency".
                        resultIntent.putExtra("planId", plan.getId());
                        resultIntent.putExtra("mrp", plan.getMrp());
                        resultIntent.putExtra("currency", plan.getOperatingCurrency());
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                });
                System.out.println("PlanLayout:"+planLayout);
                hideScratchCardPlanProgressBar();
                planLayout.addView(planView);
                i++;
            }
        }catch (Exception ex){
            // Any failure while building rows is only printed; rows added before it stay on
            // screen.
            System.out.println("Exception"+ex);
        }


    }
    protected void hideScratchCardPlanProgressBar(){
        scratchCardPlanProgressBar.setVisibility(View.GONE);
    }
    protected void showScratchCardPlanProgressBar(){
        scratchCardPlanProgressBar.setVisibility(View.VISIBLE);
    }
}
