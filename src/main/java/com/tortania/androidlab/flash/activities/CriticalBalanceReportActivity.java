/*
 * Lists the children returned by the critical balance report endpoint, one inflated table row
 * each. onCreate sets the header from the reports menu entry chosen by the "pos" extra and starts
 * getCriticalBalance. That method signs a request through the base class's wrproapi, shows the
 * progress dialog and posts the request with Volley. A successful response is parsed into Child
 * objects in userList, and showChild then hides the dialog, reveals the results area and appends
 * the rows. Any failure hides the dialog and shows a toast.
 */
package com.tortania.androidlab.flash.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.tortania.androidlab.flash.BaseActivity;
import com.tortania.androidlab.flash.Child;
import com.tortania.androidlab.flash.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CriticalBalanceReportActivity extends BaseActivity{

    ImageView activityIcon;
    TextView activityName;
    Bundle bundle;
    LinearLayout reportsTableRowsContainer;
    ScrollView resultsContainer;
    Context context;
    /**
     * duration and text are shared by every toast this activity shows; text is overwritten before
     * each one.
     */
    int duration;
    CharSequence text;
    Toast toast;

    LayoutInflater inflater;
    View inflatedView;
    /**
     * Rebuilt from each successful response; showChild reads it, so it must be filled first.
     */
    List<Child> userList;
    /**
     * Read from every response, even failed ones, and prefixed to each balance shown.
     */
    String currency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_critical_balance_report);
        super.onCreateDrawer();

        bundle = getIntent().getExtras();
        // Without extras the entry at index 2 is used; extras that lack "pos" give index 0.
        Integer pos = (bundle != null) ? bundle.getInt("pos") : 2;

        activityIcon = findViewById(R.id.activityIcon);
        activityName = findViewById(R.id.activityName);
        reportsTableRowsContainer = findViewById(R.id.reportsTableRowsContainer);
        resultsContainer = findViewById(R.id.resultsContainer);

        context = this;
        duration = Toast.LENGTH_SHORT;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // pos indexes the base class's report titles and icons, so it must be in range for both.
        activityName.setText(reportsMenuTitles[pos]);
        activityIcon.setImageResource(reportsMenuIcons.getResourceId(pos, -1));

        getCriticalBalance();
    }

    /**
     * wrproapi, pDialog, showDialog and hideDialog come from the base class; the dialog is shown
     * before the request and hidden on each callback path, through showChild on success.
     */
    protected void getCriticalBalance(){
        try {
            pDialog.setMessage("Loading ...");
            showDialog();
            // No params are passed, so the body carries only the client and auth fields that
            // getData adds.
            wrproapi.createEndPoint("getCriticalBalanceReport");

            String url = wrproapi.getEndpointURL();
            Gson gson = new Gson();
            JSONObject jsonBody = new JSONObject(gson.toJson(wrproapi.getData()));

            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String responseCode = response.getString("response_code");
                        // optString gives "" when operatingCurrency is absent, so each balance
                        // then starts with just a space.
                        currency = response.optString("operatingCurrency");
                        System.out.println("reponse"+response);

                    // Only "100" means success; otherwise the server's error_message is shown.
                    if (responseCode.equals("100")) {
                            userList = new ArrayList<Child>();
                            JSONArray userListJSON = response.getJSONArray("data");
                            for (Integer i = 0; i < userListJSON.length(); i++) {
                                JSONObject userObj = userListJSON.getJSONObject(i);
                                Child singleChild = new Child();
                                singleChild.setName(userObj.getString("name"));
                                singleChild.setDistributorCode(userObj.getString("distributorCode"));
                                // Balances arrive as strings and are parsed to float; only balance
                                // is displayed, while outstandingBalance is just printed.
                                singleChild.setBalance(Float.parseFloat(userObj.getString("balance")));
                                singleChild.setOutstandingBalance(Float.parseFloat(userObj.getString("outstandingBalance")));
                                userList.add(singleChild);
                            }

                            showChild();
                        } else {
                            hideDialog();
                            text = response.getString("error_message");
                            toast = Toast.makeText(context, text, duration);
                            toast.show();
                        }
                    } catch (JSONException jse) {
                        System.out.println(jse.getMessage());
                        hideDialog();
                        text = "Call failed due to bad connection.";
                        toast = Toast.makeText(context, text, duration);
                        toast.show();
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("Error" + error.getMessage());
                    hideDialog();
                    text = "Call failed due to bad connection.";
                    toast = Toast.makeText(context, text, duration);
                    toast.show();
                }
            });

            queue.add(jsRequest);


        }catch(Exception e){
            System.out.println(e.getMessage());
        }
    }

    /**
     * Rows are added after whatever the container already holds; i counts rows from 1 to choose
     * alternating backgrounds.
     */
    protected void showChild(){
        hideDialog();
        showResultsContainer();
        Integer i = 1;
        for(Child user : this.userList){
            System.out.println("children");
            inflatedView = inflater.inflate(R.layout.critical_balance_report_table_layout, null);
            LinearLayout tableRowContainer = inflatedView.findViewById(R.id.tableRowContainer);
            // Odd counts get color1 and even counts color2, so the first row uses color1 and the
            // second color2.
            if (i % 2 == 0){
                tableRowContainer.setBackgroundResource(R.color.reports_table_bg_color2);
            }else{
                tableRowContainer.setBackgroundResource(R.color.reports_table_bg_color1);
            }
            i++;

            TextView child_name = inflatedView.findViewById(R.id.childName);
            child_name.setText(user.getName());

            TextView child_code = inflatedView.findViewById(R.id.childCode);
            child_code.setText(user.getDistributorCode());

            TextView child_balance = inflatedView.findViewById(R.id.childBalance);
            // Four decimals in the default locale: a balance of 12.5 shows as the currency, a
            // space, then "12.5000".
            child_balance.setText(this.currency + " " + String.format("%.4f",user.getBalance()));

            reportsTableRowsContainer.addView(inflatedView);
            System.out.println("\nName:" + user.getName());
            System.out.println("\nName:" + user.getDistributorCode());
            System.out.println("\nName:" + user.getBalance());
            System.out.println("\nName:" + user.getOutstandingBalance());
        }
    }

    protected void hideResultsContainer() {
        this.resultsContainer.setVisibility(View.GONE);
    }

    protected void showResultsContainer() {
        this.resultsContainer.setVisibility(View.VISIBLE);
    }

}
