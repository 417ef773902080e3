/*
 * Lets a logged-in user pick a prepaid operator, and optionally one of its circles, for a given
 * country, and hands the choice back to the calling activity as result extras. onCreate checks the
 * session, builds the API client, wires an adapter to empty collections and calls getCountry. Its
 * success callback stores currentCountry and calls getOperatorList, whose success callback parses
 * operators into operatorList and calls showOperatorList to fill the adapter's collections. A
 * click on a childless group or on a child sets the result and finishes the activity.
 */
package com.tortania.androidlab.flash.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.tortania.androidlab.flash.Country;
import com.tortania.androidlab.flash.ExpandableListAdapter;
import com.tortania.androidlab.flash.PrepaidCircle;
import com.tortania.androidlab.flash.PrepaidOperator;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.SessionManager;
import com.tortania.androidlab.flash.WorldRechargeAPI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListOperatorsActivity extends Activity {
    ExpandableListView expListView;
    /**
     * Operator names used as group labels, appended in the same pass as operators, so index i of
     * both lists names the same operator.
     */
    List<String> groupList;
    List<String> childList;
    /**
     * Maps an operator name to its circle names; a second operator with the same name replaces the
     * earlier entry.
     */
    Map<String, List<String>> circleNameCollection;
    List<PrepaidOperator> operators;
    /**
     * Maps each operator to its circle objects; showOperatorList adds an entry only for operators
     * whose circle list is non-null.
     */
    Map<PrepaidOperator, List<PrepaidCircle>> operatorCollection;
    List<PrepaidCircle> operatorCircles;
    /**
     * Set only by a successful getCountry response; getOperatorList reads its id, so it can only
     * run after that.
     */
    private Country currentCountry;
    private PrepaidOperator currentOperator;
    /**
     * Raw parse result of the operator response, null until the first successful one and replaced
     * by resetOperatorList each time.
     */
    private List<PrepaidOperator> operatorList;
    private ProgressBar operatorsLoadingProgress;
    private WorldRechargeAPI wrproapi;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_operators);

        // Session Manager
        session = new SessionManager(getApplicationContext());
        if (!session.isLoggedIn()) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            finish();
        }
        // If the client can't be built, onCreate returns here: no request is sent, no adapter is
        // set and no click listeners are attached.
        try {
            wrproapi = new WorldRechargeAPI(session.getAuthKey(), session.getAuthSecretKey());
        } catch (Exception e){
            return;
        }
        // Receive Intent Extras from Calling Activity
        Intent i = getIntent();
        // getInt yields 0 when the key is absent; the value is only used as the countryId request
        // parameter.
        Integer currentCountryId = i.getExtras().getInt("currentCountryId");

        // create group list, child list and operator list collections.
        groupList = new ArrayList<String>();
        childList = new ArrayList<String>();
        circleNameCollection = new LinkedHashMap<String, List<String>>();
        operators = new ArrayList<PrepaidOperator>();
        operatorCollection = new LinkedHashMap<PrepaidOperator, List<PrepaidCircle>>();

        operatorsLoadingProgress = findViewById(R.id.operatorsLoadingProgress);

        // The request runs asynchronously and Volley delivers its callbacks on the main thread
        // after onCreate returns, so expListView and its adapter, set below, already exist when
        // showOperatorList runs.
        getCountry(currentCountryId);

        expListView = findViewById(R.id.laptop_list);

        final ExpandableListAdapter expListAdapter =
                new ExpandableListAdapter(
                        this, groupList, circleNameCollection, operators, operatorCollection);


        expListView.setAdapter(expListAdapter);

        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // The child count comes from the adapter, so it reflects whatever circle data the
                // adapter holds for this group.
                final int childCount = parent.getExpandableListAdapter().getChildrenCount(groupPosition);

                // A group with no children has nothing to expand, so the click itself is the
                // selection and the result carries circleId "0" and circleName "no circle".
                // Returning true consumes the click; returning false for other groups lets the
                // list expand or collapse them.
                if (childCount == 0) {
                    // Return the clicked operator
                    PrepaidOperator selectedOperator = (PrepaidOperator) expListAdapter.getGroup(groupPosition);
                    setCurrentOperator(selectedOperator);

                    // Return Intent to calling activity
                    Intent output = new Intent();

                    // Add values to Intent
                    output.putExtra("operatorId", currentOperator.getId().toString());
                    output.putExtra("operatorName", currentOperator.getName());
                    output.putExtra("circleId", "0");
                    output.putExtra("circleName", "no circle");
                    setResult(Activity.RESULT_OK, output);
                    finish();

                    return true;
                }
                return false;
            }
        });

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Get the clicked circle and its operator
                PrepaidCircle selectedCircle = (PrepaidCircle) expListAdapter.getChild(groupPosition, childPosition);
                PrepaidOperator selectedOperator = (PrepaidOperator) expListAdapter.getGroup(groupPosition);
                // The chosen circle is stored on the operator so the extras below can read it back
                // through currentOperator.
                selectedOperator.setCurrentCircle(selectedCircle);
                // Set current operator to clicked operator
                setCurrentOperator(selectedOperator);
                // Return Intent to calling activity
                Intent output = new Intent();

                // Add values to Intent
                output.putExtra("operatorId", currentOperator.getId().toString());
                output.putExtra("operatorName", currentOperator.getName());
                output.putExtra("circleId", currentOperator.getCurrentCircle().getId().toString());
                output.putExtra("circleName", currentOperator.getCurrentCircle().getName());
                System.out.println("\n OPERATOR CLICKED:" + currentOperator.getName() + "(" +currentOperator.getId() + ") - " +
                        currentOperator.getCurrentCircle().getName() + "(" + currentOperator.getCurrentCircle().getId() + ")");
                setResult(Activity.RESULT_OK, output);
                finish();

                return true;
            }
        });
    }

    /**
     * Moves the group indicator to the right edge: on a screen 1080 px wide at density 2.0 the
     * bounds become 1080 - 70 = 1010 and 1080 - 10 = 1070.
     */
    private void setGroupIndicatorToRight() {
        /* Get the screen width */
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        expListView.setIndicatorBounds(width - getDipsFromPixel(35.0f),
                width - getDipsFromPixel(5.0f));
    }

    /**
     * Multiplies the given value by the density scale and adds 0.5 so the int cast rounds to the
     * nearest whole number; 35 at density 2.0 gives 70.5, which becomes 70.
     */
    public int getDipsFromPixel(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    /**
     * Posts the "getCountry" request with wrproapi.getData() as the JSON body. Only response_code
     * "100" builds currentCountry and starts the operator request. A "406" code, any other code or
     * a JSON error only prints, so the progress bar stays visible. A network error hides it and
     * tells the user.
     */
    protected void getCountry(Integer countryId) {
        // The array alternates parameter name and value.
        String[] params = new String[]{"countryId", countryId.toString()};

        try {
            // A failure to build the endpoint is only printed; the URL and body are still read and
            // the request is still sent.
            wrproapi.createEndPoint("getCountry", params);
        } catch (Exception e) {
            System.out.println(e);
        }
        String url = wrproapi.getEndpointURL();
        try{
            // Gson turns the client's data into JSON text, which is reparsed into the org.json
            // object that JsonObjectRequest takes as the POST body.
            JSONObject data = new JSONObject(new Gson().toJson(wrproapi.getData()));

            // Each call creates its own queue, and both callbacks stop it once the single request
            // has answered.
            final RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>(){
                @Override
                public void onResponse(JSONObject response) {
                    queue.stop();
                    try {
                        String response_code = response.getString("response_code");

                        if (response_code.equals("100")) {
                            // Every field arrives as a string and the numeric ones are parsed; a
                            // missing key throws JSONException and ends up in the catch below.
                            Integer id = Integer.parseInt(response.getString("countryId"));
                            String name = response.getString("name");
                            String abbreviation = response.getString("abbreviation");
                            String currency =  response.getString("currency");
                            String currencyAbbreviation = response.getString("currencyAbbreviation");
                            Integer extension = Integer.parseInt(response.getString("extension"));
                            Integer numberLength = Integer.parseInt(response.getString("numberLength"));

                            // Create new Country
                            Country country = new Country(id, name,
                                    R.drawable.flag_india,
                                    abbreviation,
                                    currency, currencyAbbreviation,
                                    extension, numberLength);

                            currentCountry = country;
                            // The operator request starts only here, after currentCountry has been
                            // assigned, because it builds its parameter from that country's id.
                            getOperatorList();
                        } else if (response_code.equals("406")) {

                        }
                    } catch (JSONException ex) {
                        System.out.println(ex.getMessage());
                    }
                }
            }, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("Error" + error.getMessage());
                    queue.stop();
                    // No further request follows a failed country call, so the spinner is hidden
                    // here before the message is shown.
                    operatorsLoadingProgress.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Call failed due to bad connection.", Toast.LENGTH_SHORT).show();
                }
            }
            );
            queue.add(jsonRequest);

        } catch(Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Returns true once the request is queued and false only if building it threw; the server's
     * answer does not affect the return value.
     */
    protected boolean getOperatorList(){
        // Set the parameters to be passed in URL
        String[] param = new String[]{"beneficiaryCountryId", currentCountry.getId().toString()};

        // Retrieve the list of prepaid operators for that country
        try {
            wrproapi.createEndPoint("getPrepaidOperatorList", param);
        } catch (Exception e) {
            System.out.println(e);
        }
        String url = wrproapi.getEndpointURL();
        try{
            JSONObject data = new JSONObject(new Gson().toJson(wrproapi.getData()));

            final RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>(){
                @Override
                public void onResponse(JSONObject response) {
                    queue.stop();
                    try {
                        String response_code = response.getString("response_code");
                        if (response_code.equals("100")) {
                            // Reset the operatorList
                            resetOperatorList();
                            JSONArray operators = response.getJSONArray("data");

                            for (Integer i = 0; i < operators.length(); i++) {
                                JSONObject op = operators.getJSONObject(i);
                                // Only a circleCount above zero makes the code read this
                                // operator's circles array; otherwise setCircleList is not called
                                // for it.
                                Integer id = Integer.parseInt(op.getString("operatorId"));
                                String name = op.getString("name");

                                // Create a new Operator
                                PrepaidOperator operator = new PrepaidOperator(id, name, currentCountry);

                                // Check if Operator has circles
                                if (Integer.parseInt(op.getString("circleCount")) > 0) {
                                    // If it has circles, create the list of circles
                                    List<PrepaidCircle> circles = new ArrayList<PrepaidCircle>();

                                    // Retrieve the JSON array of circles of this operator
                                    JSONArray circlesJSON = op.getJSONArray("circles");

                                    // Go through the JSON array of circles
                                    for (Integer j = 0; j < circlesJSON.length(); j++) {
                                        JSONObject ci = circlesJSON.getJSONObject(j);
                                        Integer cid = Integer.parseInt(ci.getString("circleId"));
                                        String cname = ci.getString("name");

                                        // Create a new circle
                                        PrepaidCircle circle = new PrepaidCircle(cid, cname, operator);
                                        circles.add(circle);
                                    }

                                    // Add circles to current operator.
                                    operator.setCircleList(circles);
                                    circles.clear();
                                }
                                // Add current Operator to the list.
                                operatorList.add(operator);
                            }
                            // Runs only after the whole array has been parsed; a JSONException
                            // partway through skips it and leaves the progress bar showing.
                            showOperatorList();
                        } else if (response_code.equals("406")) {
                            // On code 406 the spinner is hidden and the server's error_message is
                            // shown; any other code falls through and changes nothing.
                            operatorsLoadingProgress.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), response.getString("error_message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException ex) {
                        System.out.println(ex.getMessage());
                    }
                }
            }, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("Error" + error.getMessage());
                    queue.stop();
                    operatorsLoadingProgress.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Call failed due to bad connection.", Toast.LENGTH_SHORT).show();
                }
            }
            );
            queue.add(jsonRequest);

        } catch(Exception ex) {
            System.out.println(ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Gives operatorList a new empty list, dropping any operators kept from an earlier response.
     */
    public void resetOperatorList() {
        operatorList = null;
        operatorList = new ArrayList<PrepaidOperator>();
    }


    /**
     * Switches from the progress bar to the list, then appends every parsed operator to the
     * adapter's collections and tells the adapter. Operators with a null circle list get no entry
     * in either map.
     */
    protected void showOperatorList() {
        // The spinner is hidden and the list shown before filling, and the adapter is notified
        // once after every operator has been added.
        operatorsLoadingProgress.setVisibility(View.GONE);
        expListView.setVisibility(View.VISIBLE);
        for (ListIterator<PrepaidOperator> iter = operatorList.listIterator(); iter.hasNext();) {
            // Get the current operator and create an ArrayList for circle
            // circles and operators are used to fill the view

            final PrepaidOperator operator = iter.next();
            // Add the current group of the operator in the parent (first level)
            groupList.add(operator.getName());
            // Appended together with its name above, keeping operators and groupList in step by
            // index.
            operators.add(operator);

            // New lists on each pass give every map entry its own lists; reusing one pair would
            // make all operators show the last operator's circles.
            childList = new ArrayList<String>();
            operatorCircles = new ArrayList<PrepaidCircle>();
            List<PrepaidCircle> circles = new ArrayList<PrepaidCircle>();
            if (operator.getCircleList() != null) {
                // Get the list of circles for the current operator and create a ArrayList
                circles.addAll(operator.getCircleList());
                // Check if you got any circles (to avoid exception errors)
                if (circles != null) {
                    // Fill the ArrayLists with the elements
                    for (ListIterator<PrepaidCircle> it = circles.listIterator(); it.hasNext();) {
                        // Add the current circles in the child level (second level)
                        PrepaidCircle circle = it.next();
                        childList.add(circle.getName());
                        operatorCircles.add(circle);

                    }
                    // Add the child circles in circleNameCollection linked to the current operator
                    circleNameCollection.put(operator.getName(), childList);
                    // Both maps get their entry in the same step, so an operator has either both
                    // entries or neither.
                    operatorCollection.put(operator, operatorCircles);
                }
            }
        }
        ((ExpandableListAdapter) expListView.getExpandableListAdapter()).notifyDataSetChanged();
    }

    /**
     * Always returns true; the click listeners ignore the value and read currentOperator
     * afterwards.
     */
    protected boolean setCurrentOperator(PrepaidOperator operator) {
        this.currentOperator = operator;
        return true;
    }
}
