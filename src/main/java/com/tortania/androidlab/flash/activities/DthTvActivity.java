/*
 * Runs the DTH TV recharge flow: countries and then operators for the chosen country are fetched
 * by Volley POST calls, each list feeds a pick-list dialog, and the chosen country picks an
 * operator-logo list from a local asset. A plan is chosen in DthTvPlansActivity and returned
 * through onActivityResult with request code 1, which fills denomId and the price strings. The pay
 * button checks country, operator, subscriber id, plan and an optional recipient number in that
 * order, then builds and shows a confirmation dialog. Confirming sends doDTHRecharge through
 * DoAsyncTask, whose answer arrives in processFinish or processFinishError and swaps the form for
 * a result screen. The selection state lives in fields shared by all these handlers, and each
 * setter keeps one field and its view in step.
 */
package com.tortania.androidlab.flash.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.tortania.androidlab.flash.AsyncResponse;
import com.tortania.androidlab.flash.BaseActivity;
import com.tortania.androidlab.flash.Country;
import com.tortania.androidlab.flash.DoAsyncTask;
import com.tortania.androidlab.flash.DthTvOperator;
import com.tortania.androidlab.flash.DthTvPlan;
import com.tortania.androidlab.flash.MyFocusChangeListener;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.Util;
import com.tortania.androidlab.flash.appUtility.JsonOperation;
import com.tortania.androidlab.flash.appUtility.StringOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncResponse so the DoAsyncTask started by doDTHRecharge can hand its result back to
 * this activity through processFinish or processFinishError.
 */
public class DthTvActivity extends BaseActivity implements AsyncResponse {
    private String country;
    String operatingCurrency;
    /**
     * Null until a plan comes back from DthTvPlansActivity; the pay button refuses to go on while
     * it is null, and it is cleared whenever the country or operator changes.
     */
    Integer denomId;
    /**
     * Price strings returned with the plan; they are shown in the plan field, the pay button text,
     * the confirmation dialog and the result screen.
     */
    String Mrp;
    String localCurrency;
    String rechargeAmount;
    private List<Country> countryList;
    private List<DthTvOperator> operatorList;
    private List<DthTvPlan> planList;
    private List<String> rechargeTypes;
    EditText selectDthTvCountry;
    EditText selectDthTvOperator;
    EditText subscriberId;
    EditText selectDthTvPlan;
    ImageView dthTvSelectPlanDropDownArrowIcon;
    TextView dthTvChangePlanButton;
    EditText recipientNumber;
    AlertDialog alert;
    /**
     * Optional phone number sent with the recharge; filled only when the pay button's checks pass,
     * and it may then be an empty string.
     */
    String customerRecipientNumber;
    /**
     * Subscriber id; the pay button reads it again from the subscriberId view on each click, so
     * typed text wins over any earlier setter call.
     */
    private String beneficiaryNumber;
    TextView recipientNumberExtension;
    private String countries[];
    private String operators[];
    AlertDialog.Builder builder;

    private TextView activityName;
    private ImageView activityIcon;
    /**
     * Built in showCountryList as id to name; selection works the other way, from the tapped name
     * back to its id through getKeyByValueFromMap.
     */
    private Map<Integer, String> dthIdCountryMap;
    private Map<Integer, String> dthIdOperatorMap;
    String countryName;
    String operatorName;
    String rechargeId;
    /**
     * Comma-separated list from the session; onCreate checks it for the exact element "DTH".
     */
    String serviceList;
    DoAsyncTask asyncRequest;

    /**
     * Null until a country is picked; the plan controls and the pay button test it first and show
     * a toast while it is null.
     */
    private Integer countryId;
    private Integer operatorId;
    TypedArray flags;
    Context context;

    Button dthTvPayButton;
    String text;
    String tag = "devtag:";
    int duration = Toast.LENGTH_SHORT;
    AlertDialog confirmDialog;
    AlertDialog.Builder confirmDialogBuilder;
    View confirmDialogView;

    TextView dthTvConfirmDialogSubscriberId;
    TextView dthTvConfirmDialogOperatorName;
    TextView dthTvConfirmDialogRecipientNumber;
    TextView dthTvConfirmDialogRechargeAmount;
    TextView dthTvConfirmDialogAmountPayable;

    Button confirmDialogCancelButton;
    Button confirmDialogConfirmButton;

    LinearLayout doDthTvRechargeScreen;
    LinearLayout dtvTvRechargeConfirmationScreen;

    ImageView dthTvStatusIcon;
    TextView dthTvStatus;
    TextView dthTvId;
    TextView dthTvStatusMessage;

    TextView dthTvConfirmationScreenOperatorName;
    TextView dthTvConfirmationScreenSubscriberId;
    TextView dthTvConfirmationScreenRecipientNumber;
    TextView dthTvConfirmationScreenRechargeAmount;
    TextView dthTvConfirmationScreenAmountPayable;

    Button doAnotherDthTvRecharge;

    JSONObject currency_converter_obj = null;
    StringOperation stringOperation = null;
    String currency_code = null;
    /**
     * Stays 0.0 if reading the session's currency conversion fails in onCreate, because that
     * failure is swallowed.
     */
    float mask_value = (float) 0.0;
    JsonOperation jsono;
    /**
     * Parsed from the asset dthoperatorjson.json; each key is a country name whose value is an
     * array of objects with "operator" and "logo" fields.
     */
    JSONObject operatior_Object;
    /**
     * The logo array for the selected country; if the asset has no entry for a newly selected
     * country, the previous country's array stays here.
     */
    JSONArray operatior_Array;
    ImageView operatorlogo;
    LinearLayout operatiorlogolayout;
    Integer cashPaymentModeIntegerValue;
    Bundle bundle;
    Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dth_tv);
        super.onCreateDrawer();
        // The application context is used for every toast and color lookup in this activity.
        context = getApplicationContext();
        duration = Toast.LENGTH_SHORT;

        /* Load local operator data (logos) and currency conversion */
        try {
            // Any failure in this block (missing asset, missing session key, unparsable currency
            // value) abandons the rest of it silently, so later fields keep their defaults; with
            // no asset, operatior_Object stays null and logo lookups fail inside their own try
            // blocks, leaving the logo hidden.
            stringOperation = new StringOperation(DthTvActivity.this);
            currency_converter_obj = session.getCurrencyConversion();
            jsono = new JsonOperation(DthTvActivity.this);
            operatior_Object = new JSONObject(jsono.read_json_fromAsset("dthoperatorjson.json"));
            currency_code = currency_converter_obj.getString("currency_code");
            mask_value = Float.parseFloat(currency_converter_obj.getString("currency_value"));

        } catch (Exception ex) {
        }

        /* Operator logo image */
        operatiorlogolayout = findViewById(R.id.lviddthoperatorlayout);
        operatorlogo = findViewById(R.id.ividdhtoperator);

        activityIcon = findViewById(R.id.ipayheaderactivityIcon);
        activityName = findViewById(R.id.ipayheaderactivityName);

        doDthTvRechargeScreen = findViewById(R.id.doDthTvRechargeContainer);
        dtvTvRechargeConfirmationScreen = findViewById(R.id.dthTvRechargeConfirmationScreen);



        selectDthTvCountry = findViewById(R.id.selectDthTvCountry);
        selectDthTvCountry.setOnFocusChangeListener(new MyFocusChangeListener(selectDthTvCountry, DthTvActivity.this));
        selectDthTvOperator = findViewById(R.id.selectDthTvOperator);
        selectDthTvOperator.setOnFocusChangeListener(new MyFocusChangeListener(selectDthTvOperator, DthTvActivity.this));
        subscriberId = findViewById(R.id.subscriberId);
        subscriberId.setOnFocusChangeListener(new MyFocusChangeListener(subscriberId, DthTvActivity.this));
        selectDthTvPlan = findViewById(R.id.selectDthTvPlan);
        selectDthTvPlan.setOnFocusChangeListener(new MyFocusChangeListener(selectDthTvPlan, DthTvActivity.this));
        dthTvSelectPlanDropDownArrowIcon = findViewById(R.id.dthTvSelectPlanDropDownArrowIcon);
        dthTvChangePlanButton = findViewById(R.id.dthTvChangePlanButton);

        recipientNumberExtension = findViewById(R.id.recipientNumberExtension);
        recipientNumber = findViewById(R.id.receiptNumber);
        recipientNumber.setOnFocusChangeListener(new MyFocusChangeListener(recipientNumber, DthTvActivity.this));

        InputFilter[] filterArray = new InputFilter[1];
        // Allows one character more than the session's number length so a leading zero fits; for a
        // length of "10" the field accepts up to 11 characters, and the pay button then decides
        // which of 10 or 11 is required.
        filterArray[0] = new InputFilter.LengthFilter(Integer.parseInt(session.getNumberLength()) + 1);
        recipientNumber.setFilters(filterArray);

        dthTvPayButton = findViewById(R.id.dthTvPayButton);

        dthTvStatusIcon = findViewById(R.id.dthTvStatusIcon);
        dthTvStatus = findViewById(R.id.dthTvStatus);
        dthTvId = findViewById(R.id.dthTvId);
        dthTvStatusMessage = findViewById(R.id.dthTvStatusMessage);
        dthTvConfirmationScreenOperatorName = findViewById(R.id.dthTvConfirmationScreenOperatorName);
        dthTvConfirmationScreenSubscriberId = findViewById(R.id.dthTvConfirmationScreenSubscriberId);
        dthTvConfirmationScreenRecipientNumber = findViewById(R.id.dthTvConfirmationScreenRecipientNumber);
        dthTvConfirmationScreenRechargeAmount = findViewById(R.id.dthTvConfirmationScreenRechargeAmount);
        dthTvConfirmationScreenAmountPayable = findViewById(R.id.dthTvConfirmationScreenAmountPayable);

        doAnotherDthTvRecharge = findViewById(R.id.doAnotherDthTvRecharge);


        // Without extras the header uses index 3; with extras but no "pos" key, Bundle.getInt
        // returns 0. The index must lie within navMenuTitles and icons.
        Integer pos = 3;
        bundle = getIntent().getExtras();
        if (bundle != null) {
            pos = bundle.getInt("pos");
        }

        activityName.setText(navMenuTitles[pos]);
        activityIcon.setImageResource(icons.getResourceId(pos, -1));
        recipientNumberExtension.setText("+" +session.getExtension().toString());

        // The list is split on commas without trimming, so only an element exactly equal to "DTH"
        // counts; after directToBlockedActivity this method still goes on and requests the country
        // list.
        serviceList = session.getOperationalService();
        String[] serviceArray = serviceList.split(",");
        if (!Arrays.asList(serviceArray).contains("DTH")) {
            directToBlockedActivity("DTH", pos, "LEFT");
        }

        // Asynchronous: the country field gets its click listener, and the plan controls get
        // theirs, only once the country response has been parsed, so taps before that do nothing.
        getCountryList();


        setOnClickListenerOnDthTvPayButton();
        setOnClickListenerForDoAnotherDtvTvRecharge();
    }

    /**
     * Returns true once the request is queued, not whether it succeeded; false only if building
     * the request threw. The body asks for countries with rechargeType DTH.
     */
    protected boolean getCountryList() {
        boolean requestQueued = false;
        String[] params = {"rechargeType", "DTH"};
        wrproapi.createEndPoint("getCountryList", params);
        String url = wrproapi.getEndpointURL();

        try {
            // wrproapi's data is serialized with Gson and re-parsed so Volley can send it as a
            // JSON body.
            JSONObject data = new JSONObject(new Gson().toJson(wrproapi.getData()));
            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String response_code = response.getString("response_code");

                        // Only response code "100" is acted on; any other code leaves the country
                        // field without a pick list.
                        if (response_code.equals("100")) {
                            countryList = new ArrayList<Country>();
                            JSONArray countries = response.getJSONArray("data");
                            for (Integer i = 0; i < countries.length(); ++i) {
                                JSONObject c = countries.getJSONObject(i);
                                Integer id = Integer.parseInt(c.getString("countryId"));
                                String name = c.getString("name");
                                String abbreviation = c.getString("abbreviation");
                                String currency = c.getString("currency");
                                String currencyAbbreviation = c.getString("currencyAbbreviation");
                                Integer extension = Integer.parseInt(c.getString("extension"));
                                Integer numberLength = Integer.parseInt(c.getString("numberLength"));
                                // A missing or null flagName leaves the default; otherwise the
                                // resource name is built from it, e.g. flagName "flag_x" gives
                                // "@drawable/flag_x", and getIdentifier returns 0 when no such
                                // drawable exists.
                                String flagName = "";
                                if (!c.isNull("flagName")) {
                                    flagName = c.getString("flagName");
                                }
                                String flagImage = "@drawable/flag_default";

                                if (!flagName.equals("") && flagName != null) {
                                    flagImage = "@drawable/" + flagName;
                                }

                                int imageResource = getResources().getIdentifier(flagImage, null, getPackageName());
                                Country country = new Country(id, name, imageResource, abbreviation, currency, currencyAbbreviation, extension, numberLength);
                                countryList.add(country);
                            }

                            // Called only after the whole array is read, so a parse error partway
                            // through skips the pick list entirely.
                            showCountryList();

                        }

                    } catch (JSONException ex) {
                        System.out.println(ex.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("Error" + error.getMessage());
                }
            });

            queue.add(jsonRequest);
            requestQueued = true;

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

        return requestQueued;
    }

    /**
     * Builds the dialog's name array in server order alongside the id map, then wires the country
     * field. If two countries share a name, the map keeps both ids but selection returns whichever
     * the map yields first.
     */
    protected void showCountryList() {
        Integer i = 0;
        int length = countryList.size();
        countries = new String[length];
        dthIdCountryMap = new HashMap<Integer, String>();

        for (Country country : countryList) {
            System.out.println("\n#" + country.getId() + "---" + country.getName());
            countries[i++] = country.getName();
            dthIdCountryMap.put(country.getId(), country.getName());
        }

        selectDthTvCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new builder on each tap, so the dialog always shows the current countries
                // array.
                builder = null;
                builder = new AlertDialog.Builder(DthTvActivity.this);

                builder.setTitle(R.string.dth_tv_select_country_hint)
                        .setItems(countries, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item

                                countryName = countries[which];
                                // Maps the tapped name back to its id; the lookup yields 0, never
                                // null, when the name is missing, so countryId is non-null after
                                // any pick.
                                countryId = getKeyByValueFromMap(dthIdCountryMap, countryName);
                                setDthTvCountry(countryName, countryId);
                                // Operators, plans and subscriber ids belong to one country, so
                                // every downstream choice is cleared; operatorId becomes null,
                                // which blocks the plan and pay actions until a new operator is
                                // chosen.
                                setDthTvOperator(null, null);
                                setDthTvBeneficiaryNumber(null);
                                showDthTvSelectDropDownArrowIcon();
                                hidedthTvChangePlanButton();
                                setDthTvPlan(null, null);
                                setRecipientNumber(null);
                                setDthTvPayButtonText("Proceed to Pay");
                                // Pick the local operator logo list for the selected country
                                try {

                                    // The logo is hidden until an operator of the new country is
                                    // chosen; if the asset has no key for this country,
                                    // getJSONArray throws, the catch swallows it and the old array
                                    // stays in use.
                                    operatorlogo.setVisibility(View.GONE);
                                    operatior_Array = operatior_Object.getJSONArray(countryName);
                                    Log.d(tag + "operatior_Array", operatior_Array.toString());
                                } catch (Exception ex) {

                                }


                                // The request uses the countryId field set just above; the name
                                // argument is not what selects the operators.
                                getOperator(countryName);

                            }
                        });
                alert = builder.create();
                alert.show();

            }
        });

        // Wires both plan controls; showOperator calls this again, which just replaces the
        // listeners with equal ones.
        showPlansActivity();
    }

    /**
     * Posts beneficiaryCountryId to getDTHOperatorList. "100" rebuilds the operator list and
     * dialog, "401" logs the user out, and any other code or a network error leaves the operator
     * field with the dialog built from the previous country's list, if any.
     */
    protected void getOperator(String country) {
        try {
            String[] params = {"beneficiaryCountryId", countryId.toString()};
            wrproapi.createEndPoint("getDTHOperatorList", params);
            String url = wrproapi.getEndpointURL();

            JSONObject data = new JSONObject(new Gson().toJson(wrproapi.getData()));
            // Final so both listeners can stop this per-call queue once an answer or error
            // arrives.
            final RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    queue.stop();
                    try {
                        String response_code = response.getString("response_code");
                        System.out.println("Response Code Get:" + response_code);

                        if (response_code.equals("100")) {
                            operatorList = new ArrayList<DthTvOperator>();
                            JSONArray operatorJSON = response.getJSONArray("data");
                            for (Integer i = 0; i < operatorJSON.length(); ++i) {
                                JSONObject singleOperatorJSON = operatorJSON.getJSONObject(i);
                                DthTvOperator singleOperator = new DthTvOperator();

                                // The id comes as a string and must parse as an integer, or
                                // Integer.valueOf throws.
                                singleOperator.setId(Integer.valueOf(singleOperatorJSON.getString("operatorId")));
                                singleOperator.setName(singleOperatorJSON.getString("name"));

                                operatorList.add(singleOperator);
                            }

                            showOperator();

                        } else if (response_code.equals("401")) {
                            session.logOut(getApplicationContext());
                        }

                    } catch (JSONException ex) {
                        System.out.println(ex.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    queue.stop();
                    System.out.println("Error" + error.getMessage());
                }
            });
            queue.add(jsonRequest);

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Same pattern as showCountryList: a name array in server order for the dialog plus an id map
     * for reverse lookup.
     */
    protected void showOperator() {
        Integer i = 0;
        int length = operatorList.size();
        operators = new String[length];
        dthIdOperatorMap = new HashMap<Integer, String>();

        for (DthTvOperator op : operatorList) {
            System.out.println("\n#" + op.getId() + "---" + op.getName());
            operators[i++] = op.getName();
            dthIdOperatorMap.put(op.getId(), op.getName());
        }

        selectDthTvOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                builder = null;
                builder = new AlertDialog.Builder(DthTvActivity.this);

                builder.setTitle(R.string.dth_tv_select_operator_hint)
                        .setItems(operators, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item

                                operatorName = operators[which];
                                // As with countries, a name missing from the map gives id 0 rather
                                // than null.
                                operatorId = getKeyByValueFromMap(dthIdOperatorMap, operatorName);
                                setDthTvOperator(operatorName, operatorId);
                                // Picking an operator clears subscriber id and plan, since plans
                                // depend on the operator, but keeps the recipient number.
                                setDthTvBeneficiaryNumber(null);
                                hidedthTvChangePlanButton();
                                showDthTvSelectDropDownArrowIcon();
                                setDthTvPlan(null, null);
                                // Show the local logo of the selected operator
                                String logo_res = null;
                                try {
                                    // Each non-matching entry sets "noimage" and a match sets its
                                    // logo and stops, so the result is the match's logo, or
                                    // "noimage" if none matched, or null for an empty array.
                                    // Example: entries A then B with operator B gives "noimage" on
                                    // the first pass and B's logo on the second.
                                    for (int i = 0; i < operatior_Array.length(); i++) {
                                        JSONObject jsonObject = operatior_Array.getJSONObject(i);
                                        if (operatorName.equals(jsonObject.getString("operator"))) {
                                            logo_res = jsonObject.getString("logo");
                                            break;
                                        } else {
                                            logo_res = "noimage";
                                        }

                                    }
                                    // getIdentifier returns 0 when no drawable has that name; if
                                    // operatior_Array is null the loop throws and the catch leaves
                                    // the logo hidden.
                                    int resources_id = getResources().getIdentifier(logo_res, "drawable", getPackageName());
                                    operatorlogo.setImageResource(resources_id);
                                    operatorlogo.setVisibility(View.VISIBLE);
                                } catch (Exception ex) {
                                }

                                Log.d(tag, operatorName);

                                setDthTvPayButtonText("Proceed to Pay");

                            }
                        });
                alert = builder.create();
                alert.show();

            }
        });

        showPlansActivity();
    }

    /**
     * Shows the progress dialog, builds the doDTHRecharge request from beneficiaryNumber, denomId
     * and the customerRecipientNumber field, and hands URL and body to DoAsyncTask. The progress
     * dialog is hidden only by dthTvPrintConfirmationScreenDetails.
     */
    protected void doDTHRecharge(String country, Integer denomId, String beneficiaryNumber) {
        try {

            pDialog.setMessage("Processing...");
            showDialog(120000L);

            // denomId is non-null here because the pay button refuses to reach the confirm dialog
            // without a plan.
            String[] params = {"beneficiaryNumber", beneficiaryNumber, "denominationId", denomId.toString(), "recipientNumber", customerRecipientNumber};
            wrproapi.createEndPoint("doDTHRecharge", params);
            String urlString = wrproapi.getEndpointURL();

            // Unlike the Volley calls, DoAsyncTask takes the body as a string, passed with the URL
            // as a two-element array.
            String data = wrproapi.getDataString();

            String[] paramsToPass = {urlString, data};
            asyncRequest = new DoAsyncTask();
            // The delegate must be set before execute so the result is routed to processFinish or
            // processFinishError.
            asyncRequest.delegate = this;
            asyncRequest.execute(paramsToPass);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The last recharge outcome, also passed straight to dthTvPrintConfirmationScreenDetails.
     */
    String resultType;
    String resultStatus;
    String resultStatusDescription;

    /**
     * Only the output "timeout" is handled; any other error output leaves the progress dialog and
     * the form on screen.
     */
    public void processFinishError(String output) {
        if (output.equals("timeout")) {
            hideDthTvRechargeScreen();
            showdthTvRechargeConfirmationScreen();
            resultType = "FAILURE";
            resultStatus = "Recharge Failed";
            resultStatusDescription = "Call failed due to bad connection.";
            dthTvPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);

        }
    }


    public void processFinish(String output) {
        try {
            JSONObject response = new JSONObject(output);
            String response_code = response.getString("response_code");
            // "100" and "888" both count as success; rechargeId is read before the screens change,
            // so a success reply without it throws and ends in the generic failure screen.
            if (response_code.equals("100") || response_code.equals("888")) {

                rechargeId = response.getString("rechargeId");

                hideDthTvRechargeScreen();
                showdthTvRechargeConfirmationScreen();
                resultType = "SUCCESS";
                resultStatus = "Recharge Success";
                resultStatusDescription = "";
                dthTvPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);
                // The wallet is reset only after a successful recharge.
                resetWallet();
            } else if (response_code.equals("401")) {
                session.logOut(getApplicationContext());
            } else {
                hideDthTvRechargeScreen();
                showdthTvRechargeConfirmationScreen();
                resultType = "FAILURE";
                resultStatus = "Recharge Failed";
                // A failure reply without "error_message" throws here and falls into the
                // JSONException branch with the generic message.
                resultStatusDescription = response.getString("error_message");
                dthTvPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);
            }
        } catch (JSONException e) {
            hideDthTvRechargeScreen();
            showdthTvRechargeConfirmationScreen();
            resultType = "FAILURE";
            resultStatus = "Recharge Failed";
            resultStatusDescription = "Call failed due to bad connection.";
            dthTvPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);
        } catch (Exception e) {
            hideDthTvRechargeScreen();
            showdthTvRechargeConfirmationScreen();
            resultType = "FAILURE";
            resultStatus = "Recharge Failed";
            resultStatusDescription = "Call failed due to bad connection.";
            dthTvPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);

        }

    }

    /**
     * Linear scan over the raw map for the first entry whose value equals the given text, in the
     * map's iteration order. Returns 0 when nothing matches, e.g. with {5 → "A", 7 → "B"}, "B"
     * gives 7 and "C" gives 0.
     */
    public static Integer getKeyByValueFromMap(Map mp, String value) {
        Iterator it = mp.entrySet().iterator();
        Integer key = 0;

        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            System.out.println(pair.getKey() + " = " + pair.getValue());
            if (pair.getValue().equals(value)) {
                key = (Integer) pair.getKey();
                break;
            }
        }

        return key;
    }

    /**
     * The plan field and the change-plan button open the same plan screen under the same checks.
     */
    protected void showPlansActivity() {
        setOnClickListenerForSelectPlans();
        setOnClickListenerForChangePlans();
    }

    /**
     * Each setter stores the id or value in a field and mirrors the text into its view; passing
     * null clears both, which is how selections are reset.
     */
    protected void setDthTvCountry(String countryName, Integer countryId) {
        this.countryId = countryId;
        this.selectDthTvCountry.setText(countryName);
    }

    protected void setDthTvOperator(String operatorName, Integer operatorId) {
        this.operatorId = operatorId;
        this.selectDthTvOperator.setText(operatorName);
    }

    protected void setDthTvBeneficiaryNumber(String beneficiaryNumber) {
        this.beneficiaryNumber = beneficiaryNumber;
        this.subscriberId.setText(beneficiaryNumber);
    }

    protected void setDthTvPlan(String data, Integer denomId) {
        this.denomId = denomId;
        this.selectDthTvPlan.setText(data);
    }

    protected void setRecipientNumber(String customerRecipientNumber) {
        this.customerRecipientNumber = customerRecipientNumber;
        this.recipientNumber.setText(customerRecipientNumber);
    }

    /**
     * Without a plan the dropdown arrow shows and the change-plan button hides; after a plan
     * returns the two swap.
     */
    protected void hideDthTvSelectDropDownArrowIcon() {
        this.dthTvSelectPlanDropDownArrowIcon.setVisibility(View.GONE);
    }

    protected void showDthTvSelectDropDownArrowIcon() {
        this.dthTvSelectPlanDropDownArrowIcon.setVisibility(View.VISIBLE);
    }

    protected void showdthTvChangePlanButton() {
        this.dthTvChangePlanButton.setVisibility(View.VISIBLE);
    }

    protected void hidedthTvChangePlanButton() {
        this.dthTvChangePlanButton.setVisibility(View.GONE);
    }

    protected void setDthTvPayButtonText(String text) {
        this.dthTvPayButton.setText(text);
    }

    /**
     * Opens DthTvPlansActivity only after a country and an operator are chosen; request code 1 is
     * what onActivityResult matches on.
     */
    protected void setOnClickListenerForSelectPlans() {
        selectDthTvPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countryId == null) {
                    text = "Please select a country before proceeding.";
                    Toast.makeText(context, text, duration).show();
                } else if (operatorId == null) {
                    text = "Please select a operator before proceeding.";
                    Toast.makeText(context, text, duration).show();
                } else {
                    Intent intent = new Intent(DthTvActivity.this, DthTvPlansActivity.class);
                    intent.putExtra("country", country);
                    intent.putExtra("countryId", countryId);
                    intent.putExtra("operatorId", operatorId);
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    protected void setOnClickListenerForChangePlans() {
        dthTvChangePlanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countryId == null) {
                    text = "Please select a country before proceeding.";
                    Toast.makeText(context, text, duration).show();
                } else if (operatorId == null) {
                    text = "Please select a operator before proceeding.";
                    Toast.makeText(context, text, duration).show();
                } else {
                    Intent intent = new Intent(DthTvActivity.this, DthTvPlansActivity.class);
                    intent.putExtra("country", country);
                    intent.putExtra("countryId", countryId);
                    intent.putExtra("operatorId", operatorId);
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and the first failing check shows its toast and stops.
     */
    protected void setOnClickListenerOnDthTvPayButton() {
        dthTvPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The required recipient length is the session length, or one more when
                // Util.isZeroPrefixed accepts the text; with length "10" a zero-prefixed number
                // must have 11 characters and any other 10.
                Integer numberLength = Integer.parseInt(session.getNumberLength());
                if (Util.isZeroPrefixed(recipientNumber.getText().toString())) {
                    numberLength = Integer.parseInt(session.getNumberLength()) + 1;
                }
                beneficiaryNumber = subscriberId.getText().toString();
                System.out.println(beneficiaryNumber);

                if (countryId == null) {
                    text = "Please select a country before proceeding.";
                    Toast.makeText(context, text, duration).show();
                } else if (operatorId == null) {
                    text = "Select your Dth Provider before proceeding";
                    Toast.makeText(context, text, duration).show();
                } else if (beneficiaryNumber.isEmpty()) {
                    text = "Please enter your Subscriber Id";
                    Toast.makeText(context, text, duration).show();
                } else if (denomId == null) {
                    text = "Please select a plan.";
                    Toast.makeText(context, text, duration).show();
                } else if ((recipientNumber.getText().toString().length() > 0) && numberLength != recipientNumber.getText().toString().length()) {
                    text = "#country mobile number should have #length digits";
                    text = text.replace("#country", session.getOperationalCountryName());
                    text = text.replace("#length", session.getNumberLength());
                    Toast.makeText(context, text, duration).show();
                } else {
                    // Set only here, after all checks pass; a zero-prefixed number goes through
                    // Util.removeZero before it is shown and sent.
                    customerRecipientNumber = recipientNumber.getText().toString();
                    if (Util.isZeroPrefixed(customerRecipientNumber)) {
                        customerRecipientNumber = Util.removeZero(customerRecipientNumber);
                    }
                    // confirmDialog exists only after this call builds it, so the call must come
                    // before show().
                    printDthTvConfirmDialogValues();
                    confirmDialog.show();
                }
            }
        });
    }

    /**
     * Handles only request code 1 with RESULT_OK and data; a cancelled plan screen leaves any
     * earlier plan in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("--Back to Activity--");
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // denomId comes back as a string extra and must parse as an integer.
                    denomId = Integer.parseInt(data.getStringExtra("denomId"));
                    operatingCurrency = data.getStringExtra("operatingCurrency");
                    Mrp = data.getStringExtra("MRP");
                    localCurrency = data.getStringExtra("localCurrency");
                    rechargeAmount = data.getStringExtra("rechargeAmount");

                    // E.g. operatingCurrency "USD", MRP "5", localCurrency "INR", rechargeAmount
                    // "350" give "USD 5 | INR 350" and a pay button reading "Proceed to Pay USD
                    // 5".
                    String amount = operatingCurrency + " " + Mrp + " | " + localCurrency + " " + rechargeAmount;

                    setDthTvPlan(amount, denomId);
                    hideDthTvSelectDropDownArrowIcon();
                    showdthTvChangePlanButton();
                    setDthTvPayButtonText("Proceed to Pay " + operatingCurrency + " " + Mrp);

                }
            }
        }
    }

    /**
     * Inflates a new dialog view on each pay click and fills it from the current fields, so it
     * always reflects the latest selection.
     */
    protected void printDthTvConfirmDialogValues() {
        confirmDialogBuilder = new AlertDialog.Builder(this);
        // Not cancelable, so only the two buttons close it.
        confirmDialogBuilder.setCancelable(false);

        confirmDialogView = getLayoutInflater().inflate(R.layout.dth_tv_confirm_dialog_layout, null);

        dthTvConfirmDialogSubscriberId = confirmDialogView.findViewById(R.id.dthTvConfirmDialogSubscriberId);
        dthTvConfirmDialogOperatorName = confirmDialogView.findViewById(R.id.dthTvConfirmDialogOperatorName);
        dthTvConfirmDialogRecipientNumber = confirmDialogView.findViewById(R.id.dthTvConfirmDialogRecipientNumber);
        dthTvConfirmDialogRechargeAmount = confirmDialogView.findViewById(R.id.dthTvConfirmDialogRechargeAmount);
        dthTvConfirmDialogAmountPayable = confirmDialogView.findViewById(R.id.dthTvConfirmDialogAmountPayable);

        confirmDialogCancelButton = confirmDialogView.findViewById(R.id.confirmDialogCancelButton);
        confirmDialogConfirmButton = confirmDialogView.findViewById(R.id.confirmDialogConfirmButton);

        dthTvConfirmDialogSubscriberId.setText(beneficiaryNumber);
        dthTvConfirmDialogOperatorName.setText(operatorName);
        dthTvConfirmDialogRecipientNumber.setText(customerRecipientNumber);
        // The recharge amount is shown in the local currency and the amount payable as the MRP in
        // the operating currency.
        dthTvConfirmDialogRechargeAmount.setText(localCurrency + " " + rechargeAmount);
        dthTvConfirmDialogAmountPayable.setText(operatingCurrency + " " + Mrp);

        confirmDialogCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        confirmDialogConfirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissed before the request starts; the progress dialog shown by doDTHRecharge
                // takes its place.
                confirmDialog.dismiss();
                doDTHRecharge(country, denomId, beneficiaryNumber);
            }
        });

        confirmDialogBuilder.setView(confirmDialogView);
        confirmDialog = confirmDialogBuilder.create();
    }

    protected void showdthTvRechargeConfirmationScreen() {
        dtvTvRechargeConfirmationScreen.setVisibility(View.VISIBLE);
    }

    protected void hidedthTvRechargeConfirmationScreen() {
        dtvTvRechargeConfirmationScreen.setVisibility(View.GONE);
    }

    protected void showDthTvRechargeScreen() {
        doDthTvRechargeScreen.setVisibility(View.VISIBLE);
    }

    protected void hideDthTvRechargeScreen() {
        doDthTvRechargeScreen.setVisibility(View.GONE);
    }

    /**
     * Hides the progress dialog, then fills the result screen; only the literal "SUCCESS" from
     * processFinish selects the success layout with the recharge id, and every other value shows
     * the failure layout with its description.
     */
    protected void dthTvPrintConfirmationScreenDetails(String resultType, String resultStatus, String resultStatusDescription) {
        hideDialog();
        if (resultType == "SUCCESS") {
            dthTvStatusIcon.setImageResource(R.drawable.success_tick);
            dthTvStatusMessage.setVisibility(View.GONE);
            dthTvId.setText("ID: " + rechargeId);
            dthTvId.setVisibility(View.VISIBLE);
            dthTvStatus.setTextColor(ContextCompat.getColor(context, R.color.recharge_success_status_color));
        } else {
            dthTvStatusIcon.setImageResource(R.drawable.fail_cross);
            dthTvStatusMessage.setText(resultStatusDescription);
            dthTvStatusMessage.setVisibility(View.VISIBLE);
            dthTvId.setVisibility(View.GONE);
            dthTvStatus.setTextColor(ContextCompat.getColor(context, R.color.recharge_failure_status_color));
        }

        // The summary rows come from the current fields, so they match what the confirmation
        // dialog showed.
        dthTvStatus.setText(resultStatus);
        dthTvConfirmationScreenOperatorName.setText(operatorName);
        dthTvConfirmationScreenSubscriberId.setText(beneficiaryNumber);
        dthTvConfirmationScreenRecipientNumber.setText(customerRecipientNumber);
        dthTvConfirmationScreenRechargeAmount.setText(localCurrency + " " + rechargeAmount);
        dthTvConfirmationScreenAmountPayable.setText(operatingCurrency + " " + Mrp);

    }

    protected void setOnClickListenerForDoAnotherDtvTvRecharge() {
        doAnotherDthTvRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Country, and the operator list loaded for it, are kept; operator, subscriber id,
                // plan and recipient number are cleared for the next recharge, and the plan
                // controls and pay button go back to their no-plan state.
                hidedthTvRechargeConfirmationScreen();
                // operatorId becomes null here, so plan and pay actions are refused until an
                // operator is picked again from the kept list.
                setDthTvOperator(null, null);
                setDthTvBeneficiaryNumber(null);
                setDthTvPlan(null, null);
                setRecipientNumber(null);
                showDthTvSelectDropDownArrowIcon();
                hidedthTvChangePlanButton();
                setDthTvPayButtonText("Proceed to Pay");
                showDthTvRechargeScreen();
            }
        });
    }

    /**
     * An open drawer is closed first, left before right; otherwise PrepaidActivity opens with pos
     * 0 and this activity finishes instead of staying underneath.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            intent = new Intent(DthTvActivity.this, PrepaidActivity.class);
            bundle = new Bundle();
            bundle.putInt("pos", 0);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

}
