/*
 * Runs a prepaid mobile recharge screen: the user picks a destination country, enters a number,
 * gets the operator detected or picks one, chooses a plan, confirms in a dialog and then sees a
 * success, failure or status-check result. The choices live in currentCountry, currentOperator,
 * currentPlan and the two number fields; the lookups fill them, and the validation, dialog and
 * result methods read them back. Each server call must run wrproapi.createEndPoint before it reads
 * that call's URL and data. Lookups are Volley POSTs whose listeners update the views, while the
 * recharge itself goes through DoAsyncTask and returns through processFinish or
 * processFinishError. A country named "UAE" uses two operator tiles, flexi plans and no receipt
 * number.
 */
package com.tortania.androidlab.flash.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.tortania.androidlab.flash.AsyncResponse;
import com.tortania.androidlab.flash.BaseActivity;
import com.tortania.androidlab.flash.Connectivity;
import com.tortania.androidlab.flash.Constant;
import com.tortania.androidlab.flash.Country;
import com.tortania.androidlab.flash.DoAsyncTask;
import com.tortania.androidlab.flash.GridViewCustomAdapter;
import com.tortania.androidlab.flash.MyFocusChangeListener;
import com.tortania.androidlab.flash.OthercountryListAdapter;
import com.tortania.androidlab.flash.PrepaidCircle;
import com.tortania.androidlab.flash.PrepaidOperator;
import com.tortania.androidlab.flash.PrepaidPlan;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.SpinnerCustomAdapter;
import com.tortania.androidlab.flash.Util;
import com.tortania.androidlab.flash.WorldRechargeAPI;
import com.tortania.androidlab.flash.appUtility.JsonOperation;
import com.tortania.androidlab.flash.appUtility.StringOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrepaidActivity extends BaseActivity implements AsyncResponse {

    /**
     * Sentinel value: doValidation returns success when every check passes and otherwise returns a
     * message to show. payButtonOnClick compares the result against success with equals.
     */
    private static String success = "SUCCESS";
    private static String fail = "FAIL";

    View country_lable_div;
    LinearLayout spinnerPlaceholder;
    TextView changeSelectedCountry;
    Spinner spinner;
    SpinnerCustomAdapter spinnerCustomAdapter;
    ImageView selectedCountryFlag;
    TextView selectedCountryName;
    RelativeLayout selectCountryContainer;
    TextView selectCountryPlaceholder;
    TextView mobileNumberExtension;
    /**
     * Comma-separated list of enabled services, read from the session. onCreate redirects away
     * when the list is non-empty and does not contain "Prepaid Mobile".
     */
    String serviceList;
    /**
     * Series strings for the two UAE operators, read from the session. doValidation and
     * printPrepaidMobileDialogValues test the first two digits of a UAE number against them with
     * String.contains. An empty string means that operator's series is not checked.
     */
    String duSeries;
    String etisalatSeries;
    GridView gridView;
    GridViewCustomAdapter gridViewCustomAdapter;
    EditText mobileNumber;
    EditText operator;
    EditText plans;
    EditText receiptNumber;
    Button payButton;
    ImageView operatorLogo;
    Connectivity connectivity;

    /**
     * Shown on the result screen as "ID:" followed by this value. It is set from "rechargeId" on
     * success, or to "-" when the Volley recharge call ends in a network error.
     */
    private String transId;
    ImageView duTick;
    ImageView etisalatTick;
    /**
     * Name of the UAE operator tile tapped last; it is passed to getUaePlans as the operator name.
     */
    private String UaeOperator;
    LinearLayout duLayout;
    LinearLayout etisalatLayout;
    Button responseClose;
    AlertDialog.Builder confirmDialogBuilder;
    AlertDialog confirmDialog;
    ScrollView inputscroll;
    LinearLayout otherOperatorLayout;
    /**
     * Static, so it outlives a single activity instance and is shared by all of them. onCreate
     * sets it back to 0, and onBackPressed counts presses with it.
     */
    private static Integer backButtonPressCounter = 0;
    /**
     * Start time in milliseconds of the last Volley recharge or status request; the error
     * listeners of those requests read it.
     */
    private Long duration;
    private String errorMsg;
    /**
     * ID made by createRechargeRequestId for the last async recharge. checkRechargeStatus sends it
     * as "requestId" to ask about that same request.
     */
    private String rechargeRequestId;
    public DoAsyncTask asyncRequest;
    Button confirmDialogCancelButton;
    Button confirmDialogConfirmButton;
    View confirmDialogView;
    String uaeExtension = "+971";
    TextView listOperatorsBtn;
    /**
     * Number to recharge, kept without its leading zero once the number watcher or the pay button
     * sets it.
     */
    private String beneficiaryNumber;
    /**
     * Optional receipt number, filled only for countries other than "UAE". The recharge calls send
     * the text "null" when it is null, and doRecharge does the same when it is empty.
     */
    private String recepientNumber;
    /**
     * Recharge sub-type names in server order, rebuilt by resetAllPlans; allPlans is keyed by the
     * same names.
     */
    private List<String> rechargeType;
    Bundle bundle;
    private ArrayList<Country> countryList = new ArrayList<Country>();
    private List<PrepaidOperator> operatorList;
    private Map<String, List<PrepaidPlan>> allPlans;
    /**
     * Plans from the last operator or UAE plan lookup, drawn as cards by showHotPlans. The card
     * click handlers walk whatever list this field holds at the moment of the tap.
     */
    private List<PrepaidPlan> hotPlans;
    /**
     * A null currentCountry means no country is chosen. Every reset path calls
     * setCurrentCountry(null), and that null is what stops the number watcher from starting a
     * lookup when the field is cleared.
     */
    private Country currentCountry;
    private PrepaidOperator currentOperator;
    private PrepaidPlan currentPlan;
    TypedArray flags;
    /**
     * Id of the plan card tapped last. It is also written as that card's String tag, which
     * getViewsByTag uses to find the card again.
     */
    Integer denominationID;
    LinearLayout gridview_container;
    ProgressBar mobileRechargeProgressBar;
    ProgressBar progressBar;
    LinearLayout hotPlansContainer;
    AlertDialog.Builder alertDialog;
    /**
     * When true, showListOperatorsBtn paints its text red to mark that the operator could not be
     * detected; false gives black.
     */
    Boolean colorFlag;
    /**
     * Snapshot of hot_countries, taken in onCreate after the operating country is removed. Grid
     * positions index into this array, and getCountryList drops any server country whose id
     * appears here.
     */
    private Country[] featuredCountries;
    LinearLayout uaeOperatorLayout;
    RelativeLayout receiptNumberLayout;
    private TextView activityName;
    private ImageView activityIcon;

    JsonOperation jsono;
    /**
     * Operator entries for the selected country, taken from the bundled asset.
     * get_country_operator sets it, and showOtherOperatorLayout scans it for a logo name.
     */
    JSONArray operatior_Array;
    /**
     * The whole operator asset, keyed by country name.
     */
    JSONObject operatior_Object;
    /**
     * Featured destinations built in the constructor. onCreate removes the operating country from
     * this list before copying it into featuredCountries.
     */
    private List<Country> hot_countries = null;

    /**
     * Sizes in dp. onCreate converts each one to pixels for this display; for example, 10 dp at a
     * density of 2.0 gives 20 px.
     */
    int MOBILE_NUMBER_DP_PADDING_VALUE_INITIAL = 10;
    int MOBILE_NUMBER_DP_BOTTOM_PADDING_VALUE = 15;
    int MOBILE_NUMBER_DP_PADDING_VALUE_FINAL = 70;
    int mobileNumberPaddingValueInPixelsInitial;
    int mobileNumberBottomPaddingValueInPixels;
    int mobileNumberPaddingValueInPixelsFinal;

    /**
     * Session data for showing prices in the operating currency. "currency_value" multiplies a
     * plan's MRP and "currency_code" labels the result; onCreate also reads
     * "country_extension_value" from it.
     */
    JSONObject currency_converter_obj = null;
    /**
     * Provides four_decimal_point, which formats the converted amounts on cards, fields and result
     * screens.
     */
    StringOperation stringOperation = null;

    /**
     * Fills hot_countries with fifteen named countries, followed by an "Other" entry whose id,
     * extension and number length are all 0. The grid shows them in this order, and tapping
     * "Other" opens the server country list instead of the inputs. Each entry passes, in order,
     * the id, name, flag drawable, abbreviation, currency, currency abbreviation, dialling
     * extension and number length.
     */
    public PrepaidActivity(){
        hot_countries = new ArrayList<Country>();
        hot_countries.add(new Country(2, "India", R.drawable.flag_india, "IN", "Indian Rupee", "INR", 91, 10));
        hot_countries.add(new Country(3, "Bangladesh", R.drawable.flag_bangladesh, "BD", "Bangladeshi Taka", "BDT", 880, 10));
        hot_countries.add(new Country(8, "Pakistan", R.drawable.flag_pakistan, "PK", "Pakistani Rupee", "PKR", 92, 10));
        hot_countries.add(new Country(5, "Nepal", R.drawable.flag_nepal, "NP", "Nepalese Rupee", "NPR", 977, 10));
        hot_countries.add(new Country(6, "Sri Lanka", R.drawable.flag_sri_lanka, "LK", "Sri Lankan Rupee", "LKR", 94, 9));
        hot_countries.add(new Country(9, "Philippines", R.drawable.flag_philippines, "PH", "Philippine Peso", "PHP", 63, 10));
        hot_countries.add(new Country(4, "Afghanistan", R.drawable.flag_afghanistan, "AF", "Afghan Afghani", "AFN", 93, 9));
        hot_countries.add(new Country(7, "Egypt", R.drawable.flag_egypt, "EG", "Egyptian pound", "EGP", 20, 10));
        hot_countries.add(new Country(11, "Nigeria", R.drawable.flag_nigeria, "NG", "Nigerian Naira", "NGN", 234, 10));
        hot_countries.add(new Country(16, "Bahrain", R.drawable.flag_bahrain, "BAH", "Bahraini Dinar", "BHD", 973, 8));
        hot_countries.add(new Country(47, "Malaysia", R.drawable.flag_malaysia, "MAL", "Malaysian Ringgit", "MYR", 60, 10));
        hot_countries.add(new Country(50, "Morocco", R.drawable.flag_morocco, "MOR", "MAD", "MAD", 212, 9));
        hot_countries.add(new Country(74, "Turkey", R.drawable.flag_turkey, "TUR", "Turkish lira", "TRY", 90, 11));
        hot_countries.add(new Country(61, "Saudi Arabia", R.drawable.flag_saudi_arabia, "SAU", "SAR", "SAR", 966, 9));
        hot_countries.add(new Country(10, "Indonesia", R.drawable.flag_indonesia, "ID", "Indonesian rupiah", "IDR", 62, 11));
        hot_countries.add(new Country(0, "Other", R.drawable.flag_others, "null", "null", "null", 0, 0));
    }

    /**
     * Rebuilds rechargeType from the server's sub-type array and maps each name to an empty list,
     * which getPlans then replaces with the parsed plans. Each element is stored through toString,
     * so a numeric element becomes its text. A name that appears twice in the array is listed
     * twice in rechargeType but keeps a single map entry. An empty array leaves both empty, and
     * showPlans then does nothing.
     */
    public void resetAllPlans(JSONArray types){
        rechargeType=null;
        rechargeType=new ArrayList<String>();
        allPlans=null;
        allPlans=new HashMap<String, List<PrepaidPlan>>();
        for(Integer i=0;i<types.length();i++){
            try {
                rechargeType.add(types.get(i).toString());
            }catch(JSONException ex) {
                System.out.println("Exception " + ex.getMessage());
            }
        }
        for(Integer i=0;i<rechargeType.size();i++){
            List<PrepaidPlan> plans = new ArrayList<PrepaidPlan>(){};
            allPlans.put(rechargeType.get(i),plans);
        }
    }

    /**
     * Replaces operatorList with a new empty list. getOperatorList calls it only on a "100"
     * response, so other codes keep the previous list.
     */
    public void resetOperatorList(){
        operatorList=null;
        operatorList=new ArrayList<PrepaidOperator>();
    }

    /**
     * Sets up the screen. It loads the currency data and the operator logo asset, builds the
     * featured grid, finds and resets the views, checks that the prepaid service is enabled and
     * wires every listener. getCountryList is started here, so the server country list arrives
     * some time after the screen first shows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        super.onCreateDrawer();

        // Any exception in this block is caught and ignored; a session object without
        // "country_extension_value" is one example. featuredCountries then keeps whatever it held,
        // which is null on a fresh instance, and the grid adapter receives that value.
        try {
            connectivity = new Connectivity(this);
            stringOperation = new StringOperation(PrepaidActivity.this);
            currency_converter_obj = session.getCurrencyConversion();
            jsono=new JsonOperation(PrepaidActivity.this);
            // The asset maps country names to arrays of objects with "operator" and "logo" fields,
            // which get_country_operator and showOtherOperatorLayout read.
            operatior_Object=new JSONObject(jsono.read_json_fromAsset("mobileoperatorjson.json"));
            Log.d("country_extension_value", currency_converter_obj.getString("country_extension_value"));
            //Remove the operating country from the featured countries
            for(int pos=0;pos<hot_countries.size();pos++){
                Log.d("hot naem", hot_countries.get(pos).getName());
                Log.d("hot extension", ""+hot_countries.get(pos).getExtension());
                // Removes the first featured country whose extension equals the trimmed session
                // value, so the operating country is not offered as a destination; a value of "91"
                // removes India. The loop breaks right after the removal, so the shifted indices
                // are never visited.
                if(currency_converter_obj.getString("country_extension_value").trim().equals(hot_countries.get(pos).getExtension()+"".trim())){
                    Log.d("inside", "if");
                    hot_countries.remove(pos);
                    break;
                }
            }
            featuredCountries=hot_countries.toArray(new Country[hot_countries.size()]);
        }catch(Exception e){
        }

        Log.d("timeOfRequest",Long.valueOf(System.currentTimeMillis()/1000L).toString());

        // Reset here because the static field can still hold a count from an earlier instance; a
        // leftover 1 would make the first back press quit at once.
        backButtonPressCounter=0;

        gridView = findViewById(R.id.gridViewCustom);
        gridview_container = findViewById(R.id.gridviewcontainer);
        gridViewCustomAdapter = new GridViewCustomAdapter(PrepaidActivity.this, featuredCountries);
        gridView.setAdapter(gridViewCustomAdapter);

        spinner = findViewById(R.id.selectOtherCountries);
        spinnerPlaceholder = findViewById(R.id.spinnerPlaceHolder);
        inputscroll = findViewById(R.id.svidprepaidactivityinputs);
        // The input area stays hidden until a country is picked; every selection handler makes it
        // visible.
        inputscroll.setVisibility(View.GONE);

        selectedCountryFlag = findViewById(R.id.selectedCountryFlag);
        selectedCountryName = findViewById(R.id.selectedCountryName);
        selectCountryContainer = findViewById(R.id.selectCountryContainer);
        changeSelectedCountry = findViewById(R.id.changeSelectedCountry);
        selectCountryPlaceholder = findViewById(R.id.selectCountryPlaceholder);
        mobileNumberExtension = findViewById(R.id.mobileNumberExtension);
        duLayout = findViewById(R.id.uaeDu);
        etisalatLayout = findViewById(R.id.uaeEtisalat);
        operatorLogo = findViewById(R.id.operatorlogo);
        duTick = findViewById(R.id.uaeDuTickIcon);
        etisalatTick = findViewById(R.id.uaeEtisalatTickIcon);
        mobileRechargeProgressBar = findViewById(R.id.mobileRechargeProgressBar);
        responseClose = findViewById(R.id.responseClose);
        otherOperatorLayout = findViewById(R.id.operatorlogolayout);

        mobileNumber = findViewById(R.id.mobileNumber);
        mobileNumber.setOnFocusChangeListener(new MyFocusChangeListener(mobileNumber,PrepaidActivity.this));

        receiptNumber = findViewById(R.id.receiptNumber);
        receiptNumber.setOnFocusChangeListener(new MyFocusChangeListener(receiptNumber,PrepaidActivity.this));
        //Numberlength
        InputFilter[] filterArray = new InputFilter[1];
        // Allows one character more than the session's number length so that a leading zero fits;
        // for a length of 9 the field accepts up to 10 characters. doValidation applies the same
        // plus-one rule using operatingCountry.
        filterArray[0] = new InputFilter.LengthFilter(Integer.parseInt(session.getNumberLength())+1);
        receiptNumber.setFilters(filterArray);


        // A view holds only one focus listener, so these calls replace the ones set just above
        // with new listeners built the same way.
        mobileNumber.setOnFocusChangeListener(new MyFocusChangeListener(mobileNumber, PrepaidActivity.this));
        receiptNumber.setOnFocusChangeListener(new MyFocusChangeListener(receiptNumber, PrepaidActivity.this));

        operator = findViewById(R.id.operator);
        operator.setOnFocusChangeListener(new MyFocusChangeListener(operator,PrepaidActivity.this));

        progressBar = findViewById(R.id.progressIndicator);
        hotPlansContainer = findViewById(R.id.hotplansContainer);

        uaeExtension = "+971";
        plans = findViewById(R.id.plans);
        plans.setOnFocusChangeListener(new MyFocusChangeListener(plans,PrepaidActivity.this));
        payButton = findViewById(R.id.payButton);
        listOperatorsBtn = findViewById(R.id.listOperatorsBtn);

        alertDialog = new AlertDialog.Builder(PrepaidActivity.this);
        // Pixel values of the dp sizes above, computed with this display's metrics.
        mobileNumberPaddingValueInPixelsFinal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                MOBILE_NUMBER_DP_PADDING_VALUE_FINAL,
                getResources().getDisplayMetrics());
        mobileNumberPaddingValueInPixelsInitial = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                MOBILE_NUMBER_DP_PADDING_VALUE_INITIAL,
                getResources().getDisplayMetrics());
        mobileNumberBottomPaddingValueInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                MOBILE_NUMBER_DP_BOTTOM_PADDING_VALUE,
                getResources().getDisplayMetrics());

        //Hide the select Other Countries by default
        spinner.setVisibility(View.GONE);
        //Display the Seperate div by default
        country_lable_div = findViewById(R.id.viiddountrydiv);
        country_lable_div.setVisibility(View.VISIBLE);

        activityIcon = findViewById(R.id.ipayheaderactivityIcon);
        activityName = findViewById(R.id.ipayheaderactivityName);

        colorFlag=false;
        // The drawer position comes from the "pos" extra, and getInt also yields 0 for a missing
        // key; with no extras it is 0. It indexes both navMenuTitles and icons for the header, so
        // it must be within their range.
        bundle = getIntent().getExtras();
        Integer pos;
        if (bundle!=null) {
            pos = bundle.getInt("pos");
        } else {
            pos=0;
        }
        activityName.setText(navMenuTitles[pos]);
        activityIcon.setImageResource(icons.getResourceId(pos, -1));

        serviceList = session.getOperationalService();
        // An empty service list skips the check. Otherwise the list is split on commas and must
        // contain the exact entry "Prepaid Mobile": "Postpaid,Prepaid Mobile" passes, but
        // "Postpaid, Prepaid Mobile" does not because of the space.
        if(!serviceList.equals("")) {
            String[] serviceArray = serviceList.split(",");
            if (!Arrays.asList(serviceArray).contains("Prepaid Mobile")) {
                // The redirect does not return from onCreate, so the rest of the setup below still
                // runs.
                directToBlockedActivity("Prepaid Mobile", pos, "LEFT");
            }
        }
        // Read once here, so changes made to the session while this screen is open are not seen.
        duSeries=session.getDuSeries();
        etisalatSeries=session.getEtisalatSeries();
        // These calls only attach listeners and start the country fetch. The spinner dialog is
        // bound later, by getCountryList's response through selectOtherCountry.
        selectFeaturedCountry();
        changeSelectedCountry();
        getOperatorByBeneficiaryNumber();
        getCountryList();
        etisalatOnSelect();
        duOnSelect();
        payButtonOnClick();
        responseClose();
        mobileNumberOnClick();
        receiptOnClick();
        operatorOnClick();
        planOnClick();
    }

    /**
     * Detects the operator from beneficiaryNumber. The return value only says whether the request
     * was queued.
     */
    protected boolean getOperator(){
        return getOperator(true,0,0,"");
    }

    /**
     * Lookup by id without a circle name; the name is sent as an empty string.
     */
    protected boolean getOperator(Boolean fromNumber, Integer operatorId, Integer circleId){
        return getOperator(fromNumber, operatorId, circleId, "");
    }

    /**
     * Requests operator details either from the typed number (fromNumber true) or from an operator
     * id and circle picked on the list screen. With fromNumber false and an operatorId of 0 it
     * returns false without sending anything. A true result only means the POST was queued. The
     * listeners then either set currentOperator, fill the operator field and logo and draw the hot
     * plans, or clear the field and show the operator list button in red.
     */
    protected boolean getOperator(Boolean fromNumber, Integer operatorId, Integer circleId, String circleName){
        String[] params={};
        if(fromNumber){
            Log.d("beneficiaryCountryId",currentCountry.getId().toString());
            Log.d("beneficiaryNumber",beneficiaryNumber);
            params= new String[] {
                    "beneficiaryCountryId",currentCountry.getId().toString(),
                    "beneficiaryNumber" ,beneficiaryNumber
            };
            // Errors from createEndPoint are ignored and the URL is still read afterwards; an
            // empty URL stops the lookup and hides the progress bar.
            try{wrproapi.createEndPoint("getPrepaidOperator",params);}
            catch(Exception e){}
        } else {
            if(operatorId==0){
                return false;
            }
            params= new String[] {
                    "beneficiaryCountryId",currentCountry.getId().toString(),
                    "operatorId" ,operatorId.toString(),
                    "circleId" ,circleId.toString(),
                    "circleName" ,circleName
            };
            try{wrproapi.createEndPoint("getPrepaidOperatorById",params);}
            catch(Exception e){}
        }
        String url = wrproapi.getEndpointURL();
        Log.d("url",url);
        try {
            if (url.isEmpty()) {
                hideProgressBar();
                return false;
            }

            JSONObject data;
            // The request body is the Gson JSON of wrproapi.getData(), parsed back into a
            // JSONObject because JsonObjectRequest takes one.
            data = new JSONObject(new Gson().toJson(wrproapi.getData()));
            Log.d("data1",data.toString());
            // Each call creates a new Volley request queue for this single request.
            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    String operatorName;
                    PrepaidCircle circle;
                    String operatorLabel;
                    try {
                        Log.d("op resp",response.toString());
                        String response_code = response.getString("response_code");
                        System.out.println("\n OPERATOR:"+response_code);
                        if(response_code.equals("100")){
                            //Successful
                            Integer operatorId = Integer.parseInt(response.getString("operatorId"));
                            // A "100" response must carry operatorId, operatorName and hotPlans. A
                            // missing key throws JSONException, which is only printed; it stops
                            // the handler at that point, and the steps already done stay applied.
                            operatorName = response.getString("operatorName");
                            currentOperator = new PrepaidOperator(operatorId,operatorName,currentCountry);
                            // circleId may be JSON null. A circle is built and attached only when
                            // it is present, so getCurrentCircle stays null for operators without
                            // circles.
                            if(!response.isNull("circleId")){
                                Integer circleId = Integer.parseInt(response.getString("circleId"));
                                String circleName = response.getString("circleName");
                                circle = new PrepaidCircle(circleId,circleName,currentOperator);
                                currentOperator.setCurrentCircle(circle);
                            }
                            show_operatorLogo();
                            showOtherOperatorLayout(operatorName);
                            //Set Operator
                            operatorLabel=operatorName + ((currentOperator.getCurrentCircle()!=null)?" | "+currentOperator.getCurrentCircle().getName():"");
                            // The field shows the operator name, followed by " | " and the circle
                            // name when there is one, for example "OperatorA | North".
                            operator.setText(operatorLabel);

                            //Set Hot Plans
                            JSONArray hotPlansJSON = response.getJSONArray("hotPlans");
                            // Replaces the list as a whole so that cards from an earlier lookup
                            // are not mixed in.
                            hotPlans = null;
                            hotPlans = new ArrayList<PrepaidPlan>();
                            for(Integer i=0;i<hotPlansJSON.length();i++){
                                JSONObject planJSON = hotPlansJSON.getJSONObject(i);
                                // The plan id, MRP, recharge amount and validity arrive as strings
                                // and are parsed, so each must be numeric text.
                                Integer planId = Integer.parseInt(planJSON.getString("denominationId"));
                                String type = planJSON.getString("rechargeSubType");
                                Float MRP = Float.parseFloat(planJSON.getString("MRP"));
                                Float rechargeAmount = Float.parseFloat(planJSON.getString("rechargeAmount"));
                                String benefits = planJSON.getString("benefits");
                                Integer validity = Integer.parseInt(planJSON.getString("validity"));
                                Float talktime;
                                talktime = new Float(0);
                                // getString returns a JSON null as the text "null", which is why
                                // this compares with "null"; in that case talktime and dataMB stay
                                // 0.
                                if(!planJSON.getString("talktime").equals("null")){
                                    talktime = Float.parseFloat(planJSON.getString("talktime"));
                                }
                                Integer dataMB = new Integer(0);
                                if(!planJSON.getString("dataMB").equals("null")) {
                                    dataMB  = Integer.parseInt(planJSON.getString("dataMB"));
                                }
                                PrepaidPlan plan = new PrepaidPlan(planId,type,MRP,rechargeAmount,benefits,validity,talktime,dataMB);
                                hotPlans.add(plan);
                            }
                            // showHotPlans also hides the progress bar and clears the plan field
                            // and pay button text. After that, receipt entry is enabled and the
                            // operator list button is shown in black along with the all-plans
                            // button.
                            showHotPlans();
                            enableEditText(receiptNumber);
                            colorFlag=false;
                            showListOperatorsBtn();
                            showAllPlansBtn();
                        } else {
                            // Any code other than "100" resets the operator state. The logo and
                            // field are cleared, the hot plans removed and the all-plans button
                            // hidden. The operator list button is shown in red as "Select
                            // Operator" so the user can pick the operator by hand.
                            hide_operatorLogo();
                            hideProgressBar();
                            operator.setText("");
                            listOperatorsBtn.setText("Select Operator");
                            colorFlag=true;
                            showListOperatorsBtn();
                            removeViewsFromHotPlansContainer();
                            hideAllPlansBtn();
                            Context context = getApplicationContext();
                            String msg = "Operator cannot be detected";
                            int duration = Toast.LENGTH_SHORT;
                            Toast toast = Toast.makeText(context, msg, duration);
                            toast.show();
                            otherOperatorLayout.setVisibility(View.VISIBLE);
                        }
                    }catch (JSONException ex){
                        //JSON exception
                        System.out.println(ex.getMessage());
                    }

                }}, new Response.ErrorListener(){
                // On a network error only the progress bar, the operator field and the list button
                // change; hot plans from an earlier lookup stay on screen.
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    //Exception for POST request
                    System.out.println("Error"+error.getMessage());
                    // As when the operator cannot be detected, the user picks it from the list.
                    hideProgressBar();
                    operator.setText("");
                    colorFlag=true;
                    showListOperatorsBtn();
                    Toast.makeText(getApplicationContext(), "Call failed due to bad connection.", Toast.LENGTH_SHORT).show();
                }

            });
            queue.add(jsonRequest);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Marks the first UAE tile as chosen and the other as not, then fetches that operator's plans.
     * etisalatOnSelect does the same for the second tile.
     */
    protected void duOnSelect(){
        duLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                duTick.setImageResource(R.drawable.tick_active);
                etisalatTick.setImageResource(R.drawable.tick_inactive);
                duLayout.setBackgroundResource(R.drawable.dtv_tv_country_selected_border);
                etisalatLayout.setBackgroundResource(R.drawable.dth_tv_country_select_border);
                UaeOperator="Du";
                getUaePlans(Constant.DU_ID,UaeOperator);
            }
        });
    }

    protected void etisalatOnSelect(){
        etisalatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etisalatTick.setImageResource(R.drawable.tick_active);
                duTick.setImageResource(R.drawable.tick_inactive);
                etisalatLayout.setBackgroundResource(R.drawable.dtv_tv_country_selected_border);
                duLayout.setBackgroundResource(R.drawable.dth_tv_country_select_border);
                UaeOperator="Etisalat";
                getUaePlans(Constant.ETISALAT_ID,UaeOperator);
            }
        });
    }

    /**
     * Sets currentOperator to the given id and name before the request, so the dialog and result
     * screens use this operator even if the plan fetch fails. On "100" it rebuilds hotPlans and
     * draws them only while currentCountry still has the abbreviation "AE". A response that
     * arrives after the country was changed or cleared updates hotPlans but draws nothing. Codes
     * "403" and "408" and network errors change nothing on screen.
     */
    protected void getUaePlans(Integer Id,String operator){
        currentOperator = new PrepaidOperator(Id,operator,currentCountry);
        String[] params= new String[] {
                "operatorName" ,operator
        };
        try{wrproapi.createEndPoint("getAllFlexiPlans",params);}
        catch(Exception ex) {System.out.println("\nException:"+ex);}
        String url = wrproapi.getEndpointURL();
        try {
            JSONObject data;
            data = new JSONObject(new Gson().toJson(wrproapi.getData()));
            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String response_code = response.getString("response_code");
                        Log.d("eti plane res", response_code);
                        if(response_code.equals("100")){
                            //Successful
                            //Set Hot Plans
                            JSONArray hotPlansJSON = response.getJSONArray("hotPlans");
                            hotPlans = null;
                            hotPlans = new ArrayList<PrepaidPlan>();
                            for(Integer i=0;i<hotPlansJSON.length();i++){
                                PrepaidPlan plan = new PrepaidPlan();
                                JSONObject planJSON = hotPlansJSON.getJSONObject(i);
                                Integer planId = Integer.parseInt(planJSON.getString("denominationId"));
                                plan.setPlanId(planId);
                                String type = planJSON.getString("rechargeSubType");
                                plan.setType(type);
                                Float MRP = Float.parseFloat(planJSON.getString("MRP"));
                                plan.setMRP(MRP);
                                Float rechargeAmount = Float.parseFloat(planJSON.getString("rechargeAmount"));
                                plan.setRechargeAmount(rechargeAmount);
                                String benefits = "";
                                // isNull is also true for a missing key, so absent benefits,
                                // talktime or dataMB get their defaults ("" or 0) instead of
                                // throwing.
                                if(!planJSON.isNull("benefits")) {
                                    benefits = planJSON.getString("benefits");
                                }
                                plan.setBenefits(benefits);
                                Integer validity = Integer.parseInt(planJSON.getString("validity"));
                                plan.setValidity(validity);
                                Float talktime;
                                talktime = new Float(0);
                                if (!planJSON.isNull("talktime")) {
                                    talktime = Float.parseFloat(planJSON.getString("talktime"));
                                }
                                plan.setTalktime(talktime);
                                Integer dataMB = new Integer(0);
                                if (!planJSON.isNull("dataMB")) {
                                    dataMB = Integer.parseInt(planJSON.getString("dataMB"));
                                }
                                plan.setDataMB(dataMB);
                                hotPlans.add(plan);
                            }
                            if(currentCountry != null && currentCountry.getAbbreviation().equals("AE")) {
                                showHotPlans();
                                showAllPlansBtn();
                            }
                        } else if(response_code.equals("403")){
                        } else if (response_code.equals("408")){
                        }
                    }catch (JSONException ex){
                        //JSON Exception
                        System.out.println(ex.getMessage());
                    }

                }}, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    //Exception for POST request
                    System.out.println("Error"+error.getMessage());
                }
            });
            queue.add(jsonRequest);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Fetches every plan of currentOperator, grouped by recharge sub-type. currentCountry and
     * currentOperator must both be set before the call. On "100" it rebuilds rechargeType and
     * allPlans from "rechargeSubTypes2" and the "data" object, then calls showPlans.
     * createEndPoint is not wrapped here, so its exceptions reach the caller.
     */
    protected boolean getPlans(){
        String[] params= new String[] {
                "beneficiaryCountryId",currentCountry.getId().toString(),
                "operatorId",currentOperator.getId().toString(),
                "circleId","null"
        };
        // Slot 5 holds the value after "circleId". It keeps the text "null" when the operator has
        // no circle and otherwise gets the circle id, so 12 becomes "12".
        if(currentOperator.getCurrentCircle()!=null){
            params[5]=currentOperator.getCurrentCircle().getId().toString();
        }
        wrproapi.createEndPoint("getAllPrepaidPlans",params);
        String url = wrproapi.getEndpointURL();
        try {
            JSONObject data;
            data = new JSONObject(new Gson().toJson(wrproapi.getData()));
            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String response_code = response.getString("response_code");
                        if (response_code.equals("100")){
                            //Successful
                            JSONObject allPlansJSON = response.getJSONObject("data");
                            JSONArray types = response.getJSONArray("rechargeSubTypes2");
                            resetAllPlans(types);
                            for(Integer i=0;i<rechargeType.size();i++){
                                List<PrepaidPlan> plans = new ArrayList<PrepaidPlan>();
                                // Each sub-type name must be a key of "data" that holds an array.
                                // A missing key throws JSONException and stops the parse, leaving
                                // the later types with the empty lists that resetAllPlans made.
                                JSONArray plansArray = allPlansJSON.getJSONArray(rechargeType.get(i));
                                for(Integer j=0;j<plansArray.length();j++){
                                    JSONObject planJSON = plansArray.getJSONObject(j);
                                    Integer planId = Integer.parseInt(planJSON.getString("denominationId"));
                                    String type = planJSON.getString("rechargeSubType");
                                    Float MRP = Float.parseFloat(planJSON.getString("MRP"));
                                    Float rechargeAmount = Float.parseFloat(planJSON.getString("rechargeAmount"));
                                    String benefits = planJSON.getString("benefits");
                                    Integer validity = Integer.parseInt(planJSON.getString("validity"));
                                    Float talktime;
                                    talktime=new Float(0);
                                    if(!planJSON.getString("talktime").equals("null")) {
                                        talktime= Float.parseFloat(planJSON.getString("talktime"));
                                    }
                                    Integer dataMB = new Integer(0);
                                    if(!planJSON.getString("dataMB").equals("null")){
                                        dataMB = Integer.parseInt(planJSON.getString("dataMB"));
                                    }
                                    PrepaidPlan plan = new PrepaidPlan(planId,type,MRP,rechargeAmount,benefits,validity,talktime,dataMB);
                                    plans.add(plan);
                                }
                                allPlans.put(rechargeType.get(i),plans);
                            }
                            showPlans();
                        } else if (response_code.equals("403")){
                        } else if (response_code.equals("408")){
                        }
                    }catch (JSONException ex){
                        System.out.println(ex.getMessage());
                    }

                }}, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    //Exception for POST request
                    System.out.println("Error"+error.getMessage());
                }

            });
            queue.add(jsonRequest);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Passes every plan of every sub-type to setCurrentPlan in order, so each call overwrites the
     * plan field and the pay button. Afterwards currentPlan is the last plan of the last sub-type
     * that has plans.
     */
    protected void showPlans(){
        for(Integer i=0;i<rechargeType.size();i++){
            List<PrepaidPlan> plans=allPlans.get(rechargeType.get(i));
            ListIterator<PrepaidPlan> iter = plans.listIterator();
            while(iter.hasNext()){
                PrepaidPlan plan = iter.next();
                setCurrentPlan(plan);
            }
        }
    }

    /**
     * Makes the plan current and writes two texts. The plan field gets the MRP times
     * "currency_value" in bold large type, the currency code in small type, " | ", the recharge
     * amount and the destination currency. The pay button gets "Proceed to pay ", the code and the
     * converted MRP to four decimals: MRP 10 with currency_value 0.05 ends in " 0.5000". Any
     * exception is swallowed after currentPlan is already set, and the method still returns true.
     */
    protected boolean setCurrentPlan(PrepaidPlan plan){
        currentPlan = plan;

        Integer planTextLarge=getResources().getDimensionPixelSize(R.dimen.plan_text_large);
        Integer planTextSmall=getResources().getDimensionPixelSize(R.dimen.plan_text_small);
        Integer planTextExtraSmall=getResources().getDimensionPixelSize(R.dimen.plan_text_extra_small);
        try{
            Log.d("currency_converter_obj", currency_converter_obj.toString());
            Log.d("currency_value", currency_converter_obj.getString("currency_value"));
            Log.d("currency_code", currency_converter_obj.getString("currency_code"));
            Float mask_value = Float.parseFloat(currency_converter_obj.getString("currency_value"));
            Float masked_currentPlanMRP=currentPlan.getMRP()*mask_value;

            // No separator joins the amount and the code, so they appear side by side and only the
            // span sizes set them apart.
            SpannableString planTextOAmount = new SpannableString(stringOperation.four_decimal_point(masked_currentPlanMRP));
            planTextOAmount.setSpan(new StyleSpan(Typeface.BOLD), 0, planTextOAmount.length(), 0);
            planTextOAmount.setSpan(new AbsoluteSizeSpan(planTextLarge), 0, planTextOAmount.length(), 0);
            SpannableString planTextOCurrency = new SpannableString(currency_converter_obj.getString("currency_code"));
            planTextOCurrency.setSpan(new AbsoluteSizeSpan(planTextSmall), 0, planTextOCurrency.length(), 0);

            // The recharge amount uses Float's own toString, so a whole amount shows as 100.0.
            SpannableString planTextBAmount = new SpannableString(""+currentPlan.getRechargeAmount());
            planTextOCurrency.setSpan(new AbsoluteSizeSpan(planTextSmall), 0, planTextOCurrency.length(), 0);
            SpannableString planTextBCurrency = new SpannableString(currentCountry.getCurrencyAbbreviation());
            planTextBCurrency.setSpan(new AbsoluteSizeSpan(planTextExtraSmall), 0, planTextBCurrency.length(), 0);

            SpannableStringBuilder planText = new SpannableStringBuilder();
            planText.append(planTextOAmount);
            planText.append(planTextOCurrency);
            planText.append(" | ");
            planText.append(planTextBAmount);
            planText.append(planTextBCurrency);
            plans.setText(planText);

            SpannableString planButtonText1 = new SpannableString("Proceed to pay " );
            planButtonText1.setSpan(new StyleSpan(Typeface.BOLD), 0, planButtonText1.length(), 0);
            // The button formats its four decimals directly, while the plan field and result screens use
            // four_decimal_point.
            SpannableString planButtonText2 = new SpannableString(" "+ String.format("%.4f", masked_currentPlanMRP));
            planButtonText2.setSpan(new StyleSpan(Typeface.BOLD), 0, planButtonText2.length(), 0);

            SpannableStringBuilder planButtonText = new SpannableStringBuilder();
            planButtonText.append(planButtonText1);
            planButtonText.append(planTextOCurrency);
            planButtonText.append(planButtonText2);
            setPayButtonText(planButtonText.toString());
        }catch(Exception e){
        }

        return true;
    }

    /**
     * These setters only assign their field and always return true.
     */
    protected boolean setCurrentOperator(PrepaidOperator operator){
        currentOperator = operator;
        return true;
    }

    protected boolean setBeneficiaryNumber(String beneficiaryNumber){
        this.beneficiaryNumber = beneficiaryNumber;
        return true;
    }

    protected boolean setCurrentCountry(Country country){
        currentCountry = country;
        return true;
    }

    /**
     * Loads every operator for currentCountry into operatorList, attaching circles when
     * "circleCount" is above 0. The list is reset only on a "100" response, so "406" and network
     * errors leave the old list in place.
     */
    protected boolean getOperatorList(){
        String[] params= new String[]{"beneficiaryCountryId",currentCountry.getId().toString()};
        wrproapi.createEndPoint("getPrepaidOperatorList", params);
        String url = wrproapi.getEndpointURL();
        try {
            JSONObject data;
            data = new JSONObject(new Gson().toJson(wrproapi.getData()));
            Log.d("url",url);
            Log.d("data",data.toString());
            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>(){
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.d("respo..", response.toString());
                        String response_code = response.getString("response_code");
                        if (response_code.equals("100")){
                            resetOperatorList();
                            JSONArray operators = response.getJSONArray("data");
                            for(Integer i=0; i < operators.length() ; i++){
                                JSONObject op = operators.getJSONObject(i);
                                Integer id = Integer.parseInt(op.getString("operatorId"));
                                String name = op.getString("name");
                                PrepaidOperator operator = new PrepaidOperator(id,name,currentCountry);
                                // circleCount is parsed from a string. When it is above 0 the
                                // "circles" array must exist; otherwise the JSONException stops
                                // the loop and the later operators are not added.
                                if(Integer.parseInt(op.getString("circleCount"))>0){
                                    List<PrepaidCircle> circles = new ArrayList<PrepaidCircle>();
                                    JSONArray circlesJSON = op.getJSONArray("circles");
                                    for(Integer j=0; j < circlesJSON.length() ; j++) {
                                        JSONObject ci = circlesJSON.getJSONObject(j);
                                        Integer cid = Integer.parseInt(ci.getString("circleId"));
                                        String cname = ci.getString("name");
                                        PrepaidCircle circle = new PrepaidCircle(cid, cname, operator);
                                        circles.add(circle);
                                    }
                                    operator.setCircleList(circles);
                                }
                                operatorList.add(operator);
                            }
                        } else if(response_code.equals("406")){
                            //Operator List Empty
                        }
                    } catch (JSONException ex) { System.out.println(ex.getMessage()); }
                }
            }, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    System.out.println("Error"+error.getMessage());
                }
            });
            queue.add(jsonRequest);
        } catch (Exception ex) { System.out.println(ex.getMessage()); return false; }
        return true;
    }

    /**
     * Sends the recharge as a direct Volley POST behind a progress dialog. Codes "100" and "99"
     * lead to the success screen with the returned rechargeId, and other codes to the failure
     * screen. Network errors also end on a result screen with ID "-": a TimeoutError shows the
     * success screen and any other error the failure screen, both after resetWallet.
     */
    protected boolean doRechargeVolley(){
        pDialog.setMessage("Processing...");
        showDialog(120000L);
        // Slot 3 holds the value after "recipientNumber". It stays the text "null" unless
        // recepientNumber is non-null; here even an empty string replaces it.
        String[] params = {"beneficiaryNumber",beneficiaryNumber, "recipientNumber","null", "denominationId",currentPlan.getId().toString()};
        if (recepientNumber!=null){
            params[3]=recepientNumber;
        }
        wrproapi.createEndPoint("doPrepaidRecharge",params);
        String url = wrproapi.getEndpointURL();
        try {
            JSONObject data;
            data = new JSONObject(new Gson().toJson(wrproapi.getData()));
            RequestQueue queue = Volley.newRequestQueue(this);
            duration = System.currentTimeMillis();
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String response_code = response.getString("response_code");
                        // Codes "100" and "99" both count as success and must carry "rechargeId".
                        // Code "402", like any other code, shows the failure screen with the
                        // server's "error_message".
                        if (response_code.equals("100") || response_code.equals("99")) {
                            //Successful
                            resetWallet();
                            transId=response.getString("rechargeId");

                            //To Confirmation Container
                            hideMobileRechargeProgressBar();
                            hideMobileRechargeContainer();
                            showConfirmationScreen();
                            setSuccess();
                        } else {
                            //Failed
                            errorMsg = response.getString("error_message");
                            // errorMsg is read later by setFailure for its reason line.
                            hideMobileRechargeProgressBar();
                            hideMobileRechargeContainer();
                            hideMobileRechargeContainer();
                            showConfirmationScreen();
                            setFailure();
                        }
                    }catch (JSONException ex){
                        //json exception
                        System.out.println(ex.getMessage());
                    }

                }}, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    duration=duration-System.currentTimeMillis();
                    System.out.println("VOLLEY EXECUTION TIME: "+String.valueOf(duration));
                    System.out.println("VOLLEY Error: "+error.getMessage()+String.valueOf(error.getClass()));
                    if(error.getClass().equals(com.android.volley.TimeoutError.class)){
                        //Recharge request has timed out
                        resetWallet();
                        transId="-";
                        //To Confirmation Container
                        hideMobileRechargeProgressBar();
                        hideMobileRechargeContainer();
                        showConfirmationScreen();
                        setSuccess();
                    } else {
                        //Some other issue. Show the transaction result as failed
                        resetWallet();
                        transId="-";
                        //To Confirmation Container
                        hideMobileRechargeProgressBar();
                        hideMobileRechargeContainer();
                        showConfirmationScreen();
                        setFailure();
                    }
                }
            });
            // Uses Volley's default timeout with a maximum of -1 retries and no backoff. Volley
            // retries only while its attempt count is within that maximum, so the recharge POST is
            // sent once and never resent.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, 0.0F));
            queue.add(jsonRequest);
        } catch (Exception ex) {
            //Exception for new json object
            System.out.println(ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Asks the server for the outcome of the last async recharge, using rechargeRequestId.
     * setStatusCheck wires it to the Check Status button. Network errors only show a toast and
     * leave the status check screen in place, so the button can be pressed again.
     */
    protected boolean checkRechargeStatus(){
        pDialog.setMessage("Processing...");
        showDialog(20000L);
        String[] params = {"requestId",rechargeRequestId};
        wrproapi.createEndPoint("checkRechargeStatus",params);
        String url = wrproapi.getEndpointURL();
        try {
            JSONObject data;
            data = new JSONObject(new Gson().toJson(wrproapi.getData()));
            RequestQueue queue = Volley.newRequestQueue(this);
            duration = System.currentTimeMillis();
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String response_code = response.getString("response_code");
                        // Code "100" shows the success screen. "555" only shows the server message
                        // and keeps the status check screen. "999" opens the transaction search
                        // with this beneficiary number and menu position 3. Any other code shows
                        // the failure screen.
                        if (response_code.equals("100")) {
                            //Successful
                            resetWallet();
                            transId = response.getString("rechargeId");

                            //To Confirmation Container
                            hideMobileRechargeProgressBar();
                            hideMobileRechargeContainer();
                            showConfirmationScreen();
                            setSuccess();
                        } else if (response_code.equals("555")) {
                            errorMsg = response.getString("error_message");
                            Toast.makeText(PrepaidActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                        } else if (response_code.equals("999")) {
                            //Send the user to transaction search page with the beneficiary number
                            Intent intent = new Intent(getApplicationContext(), SearchTransactionActivity.class);
                            // Replaces the bundle field that onCreate filled from the intent
                            // extras; only "pos" 3 and the beneficiary number go to the search
                            // screen.
                            bundle = new Bundle();
                            bundle.putInt("pos", 3);
                            bundle.putString("beneficiary", beneficiaryNumber);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            //Failed
                            errorMsg = response.getString("error_message");
                            hideMobileRechargeProgressBar();
                            hideMobileRechargeContainer();
                            hideMobileRechargeContainer();
                            showConfirmationScreen();
                            setFailure();
                        }
                    }catch (JSONException ex){
                        //json exception
                        System.out.println(ex.getMessage());
                    }

                }}, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    duration=duration-System.currentTimeMillis();
                    System.out.println("VOLLEY EXECUTION TIME: "+String.valueOf(duration));
                    System.out.println("VOLLEY Error: "+error.getMessage()+String.valueOf(error.getClass()));
                    if(error.getClass().equals(com.android.volley.TimeoutError.class)){
                        String msg = "Connection timed out. Please try again!";
                        int duration = Toast.LENGTH_LONG;
                        Toast toast = Toast.makeText(PrepaidActivity.this, msg, duration);
                        toast.show();
                    } else {
                        Toast.makeText(PrepaidActivity.this, "Please check the recharge status once you have net connectivity back from transaction search or report", Toast.LENGTH_LONG).show();
                    }
                }
            });
            queue.add(jsonRequest);
        } catch (Exception ex) {
            //Exception for new json object
            System.out.println(ex.getMessage());
            Toast.makeText(PrepaidActivity.this, "Please check the recharge status once you have net connectivity back from transaction search or report", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Builds a new ID on each call by hashing the auth key, a fixed text, the current time in
     * milliseconds and the beneficiary number with WorldRechargeAPI.md5. Two calls in the same
     * millisecond for the same number give the same ID.
     */
    protected String createRechargeRequestId(){
        String requestId = WorldRechargeAPI.md5(session.getAuthKey() + "RECHARGE_REQUEST" + System.currentTimeMillis() + beneficiaryNumber);
        return requestId;
    }

    /**
     * Sends a recharge for a country other than "UAE" through DoAsyncTask. A fresh
     * rechargeRequestId is made first and sent as "requestId", so a later status check can refer
     * to it. The task gets the endpoint URL, the data string and the session's recharge timeout as
     * text. This activity is set as the delegate, and its processFinish and processFinishError
     * methods handle the result.
     */
    protected boolean doRecharge(){

        pDialog.setMessage("Processing...");
        showDialog(120000L);
        //Create a request id/ recharge id
        rechargeRequestId = createRechargeRequestId();
        String[] params = {
                "beneficiaryNumber",beneficiaryNumber,
                "recipientNumber","null",
                "denominationId",currentPlan.getId().toString(),
                "requestId",rechargeRequestId
        };
        // Unlike doRechargeVolley, an empty receipt number is treated like a missing one here, so
        // "null" is sent.
        if ((recepientNumber != null) && (!recepientNumber.isEmpty())){
            params[3] = recepientNumber;
        }
        wrproapi.createEndPoint("doPrepaidRecharge", params);
        String urlString = wrproapi.getEndpointURL();

        Log.d("urlString", urlString);

        //AsyncExecution
        String data = wrproapi.getDataString();

        Integer rechargeTimeout = session.getRechargeTimeout();

        String[] paramsToPass = {urlString,data,rechargeTimeout.toString()};

        asyncRequest = new DoAsyncTask();
        asyncRequest.delegate = this;
        asyncRequest.execute(paramsToPass);
        return true;
    }

    /**
     * Both branches do the same thing. Any error text, "timeout" or not, hides the form and shows
     * the status check screen, because the server may still have carried out the recharge.
     */
    @Override
    public void processFinishError (String output) {
        if(output.equals("timeout")) {
            //Recharge request has timed out
            //show status check confirmation
            hideMobileRechargeProgressBar();
            hideMobileRechargeContainer();
            showConfirmationScreen();
            setStatusCheck();
        } else {
            //Some other issue. Show status check confirmation as well
            hideMobileRechargeProgressBar();
            hideMobileRechargeContainer();
            showConfirmationScreen();
            setStatusCheck();
        }
    }

    /**
     * Handles the raw response text. A body that cannot be read, or any other exception, leads to
     * the status check screen rather than the failure screen. Only the success branch calls
     * resetWallet.
     */
    @Override
    public void processFinish(String output) {
        System.out.println("FINAL RESPONSE: " + output);
        try{
            JSONObject response = new JSONObject(output);
            String response_code = response.getString("response_code");
            // This uses the same code table as doRechargeVolley: "100" or "99" succeed, and
            // anything else, "402" too, is a failure.
            if (response_code.equals("100") || response_code.equals("99")) {
                //Successful
                resetWallet();
                // setSuccess shows transId on the result screen.
                transId = response.getString("rechargeId");

                //To Confirmation Container
                hideMobileRechargeProgressBar();
                hideMobileRechargeContainer();
                showConfirmationScreen();
                setSuccess();
            } else {
                //Failed
                errorMsg = response.getString("error_message");
                hideMobileRechargeProgressBar();
                hideMobileRechargeContainer();
                hideMobileRechargeContainer();
                showConfirmationScreen();
                setFailure();
            }
        } catch (JSONException ex) {
            //json exception
            System.out.println(ex.getMessage());
            // Reached when the body is not JSON or lacks "response_code", and also when a success
            // lacks "rechargeId"; in that last case resetWallet has already run.
            hideMobileRechargeProgressBar();
            hideMobileRechargeContainer();
            showConfirmationScreen();
            setStatusCheck();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            hideMobileRechargeProgressBar();
            hideMobileRechargeContainer();
            showConfirmationScreen();
            setStatusCheck();
        }
    }

    /**
     * UAE counterpart of doRecharge. The plan id goes as "planId" to the flexi endpoint with a
     * fresh requestId and no receipt number, and the result returns through the same processFinish
     * and processFinishError.
     */
    protected boolean doUaeRecharge(){
        pDialog.setMessage("Processing...");
        showDialog(120000L);
        rechargeRequestId = createRechargeRequestId();
        String[] params= new String[] {
                "beneficiaryNumber" ,beneficiaryNumber,
                "planId" ,currentPlan.getId().toString(),
                "requestId",rechargeRequestId
        };
        wrproapi.createEndPoint("doFlexiRecharge",params);
        String urlString = wrproapi.getEndpointURL();

        //AsyncExecution
        String data = wrproapi.getDataString();

        Integer rechargeTimeout = session.getRechargeTimeout();

        String[] paramsToPass = {urlString,data,rechargeTimeout.toString()};

        asyncRequest = new DoAsyncTask();
        asyncRequest.delegate = this;
        asyncRequest.execute(paramsToPass);

        return true;
    }

    /**
     * Walks operatorList, setting each operator's current circle to each of its circles in turn
     * and then making that operator currentOperator. Afterwards currentOperator is the last
     * operator and holds its last circle. An empty list leaves currentOperator unchanged.
     */
    protected void showOperatorList(){
        ListIterator<PrepaidOperator> iter = operatorList.listIterator();
        while(iter.hasNext()){
            PrepaidOperator operator = iter.next();
            List<PrepaidCircle> circles = operator.getCircleList();
            if(circles!=null){
                ListIterator<PrepaidCircle> it = circles.listIterator();
                while(it.hasNext()){
                    PrepaidCircle circle = it.next();
                    operator.setCurrentCircle(circle);
                }
            }
            setCurrentOperator(operator);
        }
    }

    /**
     * Loads the countries offered for "Prepaid Mobile". On "100" it rebuilds countryList from
     * "data", skipping any country whose id is in featuredCountries, then binds the spinner dialog
     * through selectOtherCountry. Other codes and network errors keep the previous list, which
     * starts out empty.
     */
    protected boolean getCountryList(){
        String[] params = {"rechargeType","Prepaid Mobile"};
        wrproapi.createEndPoint("getCountryList",params);
        String url = wrproapi.getEndpointURL();

        try {
            JSONObject data;
            data = new JSONObject(new Gson().toJson(wrproapi.getData()));
            Log.d("url",url);
            Log.d("data",data.toString());
            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.d("getCountryList response", response.toString());

                        String response_code = response.getString("response_code");
                        if(response_code.equals("100")){
                            //Successful
                            countryList = new ArrayList<Country>();
                            JSONArray countries = response.getJSONArray("data");
                            for(Integer i=0; i < countries.length() ; i++){
                                JSONObject c = countries.getJSONObject(i);
                                Integer id = Integer.parseInt(c.getString("countryId"));
                                String name = c.getString("name");
                                String abbreviation = c.getString("abbreviation");
                                String currency = c.getString("currency");
                                String currencyAbbreviation = c.getString("currencyAbbreviation");
                                // extension and numberLength arrive as strings and are parsed to
                                // Integer. The Country takes the same argument order as the
                                // featured entries built in the constructor.
                                Integer extension = Integer.parseInt(c.getString("extension"));
                                Integer numberLength = Integer.parseInt(c.getString("numberLength"));
                                String flagName = "";
                                if(!c.isNull("flagName")){
                                    flagName = c.getString("flagName");
                                }
                                Log.d("flagName", flagName);
                                // The flag drawable is looked up by name at run time:
                                // "@drawable/default" when flagName is JSON null or empty, and
                                // "@drawable/" plus flagName otherwise. getIdentifier returns 0
                                // when no such drawable exists.
                                String uri="@drawable/default";

                                Log.d("uri", uri);
                                if(!flagName.equals("") && flagName!=null){
                                    uri="@drawable/"+flagName;
                                }
                                Log.d("flag uri", uri.toString());
                                int imageResource = getResources().getIdentifier(uri, null, getPackageName());
                                Country country = new Country(id, name, imageResource, abbreviation, currency, currencyAbbreviation, extension, numberLength);

                                //check if the other country is also in featuredCountries
                                //If it is not, it will be added
                                Boolean contains=false;
                                for(Integer ci=0;ci<featuredCountries.length;ci++){
                                    if (featuredCountries[ci].getId()==country.getId()){
                                        contains=true;
                                        break;
                                    }
                                }
                                if(!contains) {
                                    countryList.add(country);
                                }
                            }
                            // The spinner adapter is built only after the list arrives. Until then
                            // countryList is empty.
                            selectOtherCountry();
                        }
                    } catch (JSONException ex) {
                        System.out.println("JSONException" + ex.getMessage());
                    }
                }
            }, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    System.out.println("Error"+error.getMessage());
                }
            });
            queue.add(jsonRequest);
        } catch (Exception ex) { System.out.println(ex.getMessage()); return false; }
        return true;
    }

    /**
     * Sets currentCountry to each country with an id above 8 in turn, so it ends as the last such
     * country in countryList. If no country qualifies, currentCountry is unchanged.
     */
    protected void showCountryList(){
        ListIterator<Country> iter = countryList.listIterator();
        while(iter.hasNext()){
            Country country = iter.next();
            if(country.getId()>8) {
                setCurrentCountry(country);
            }
        }
    }

    /**
     * Handles a tap on the featured grid, and the tapped entry becomes currentCountry at once,
     * "Other" included. For a real country it hides the grid, fills the header with the flag, name
     * and "+" extension, loads the logo table and picks the UAE or normal operator inputs. For
     * "Other" it opens the server country list and keeps the grid showing. If that dialog closes
     * without a pick, currentCountry stays the "Other" entry with a number length of 0.
     */
    protected void selectFeaturedCountry(){
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                setCurrentCountry(featuredCountries[position]);
                otherOperatorLayout.setVisibility(View.VISIBLE);
                hide_operatorLogo();
                // Show the selected Recepient Country area
                gridView.setVisibility(View.GONE);
                gridview_container.setVisibility(View.GONE);
                //Hide the seperate div
                country_lable_div.setVisibility(View.GONE);
                selectCountryPlaceholder.setVisibility(View.GONE);


                if(!featuredCountries[position].getName().equals("Other")) {
                    //Display the country inputs area on selecting any one country
                    inputscroll.setVisibility(View.VISIBLE);
                    selectedCountryFlag.setImageResource(featuredCountries[position].getFlag());
                    selectedCountryName.setText(featuredCountries[position].getName());
                    get_country_operator(featuredCountries[position].getName());
                    changeSelectedCountry.setText("Change");
                    String code = "+" + featuredCountries[position].getExtension();
                    mobileNumberExtension.setText(code);
                    //Change the Padding of the Mobile Extension according to Digits(For UI)
                    if (featuredCountries[position].getExtension().toString().length() == 2) {
                        int paddingLeft = PrepaidActivity.this.getResources().getDimensionPixelOffset(R.dimen.padding_two_digit); //padding of left for two digit
                        int paddingBottom = PrepaidActivity.this.getResources().getDimensionPixelOffset(R.dimen.input_element_padding_bottom);
                        mobileNumber.setPadding(paddingLeft, 0, 0, paddingBottom);
                    } else if (featuredCountries[position].getExtension().toString().length() == 3) {
                        int paddingLeft = PrepaidActivity.this.getResources().getDimensionPixelOffset(R.dimen.padding_three_digit); //padding of left for three digit
                        int paddingBottom = PrepaidActivity.this.getResources().getDimensionPixelOffset(R.dimen.input_element_padding_bottom);
                        mobileNumber.setPadding(paddingLeft, 0, 0, paddingBottom);
                    }

                    // For "UAE" the receipt and operator fields are hidden and the tiles shown.
                    // The first operator's plans are fetched at once, without marking its tile or
                    // setting UaeOperator.
                    if (featuredCountries[position].getName().equals("UAE")) {
                        hideRecepientLayout();
                        hideOperator();
                        showUaeOperatorLayout();
                        getUaePlans(Constant.DU_ID,"Du");
                    } else {
                        showRecepientLayout();
                        showOperator();
                        hideUaeOperatorLayout();
                    }
                    //Enable Number Length Filter
                    InputFilter[] filterArray = new InputFilter[1];
                    // The filter allows the number length plus one so a leading zero can be typed;
                    // for a length of 10 the field takes 11 characters.
                    filterArray[0] = new InputFilter.LengthFilter(currentCountry.getNumberLength() + 1);
                    mobileNumber.setFilters(filterArray);
                    enableEditText(mobileNumber);
                    enableEditText(receiptNumber);
                }
                else{
                    listother_country();
                    // Show the country grid again
                    gridView.setVisibility(View.VISIBLE);
                    gridview_container.setVisibility(View.VISIBLE);
                    //Show the seperate div
                    country_lable_div.setVisibility(View.VISIBLE);
                    selectCountryPlaceholder.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    /**
     * Binds countryList to the spinner adapter and makes the placeholder open it as a dialog list.
     * A pick there runs the same setup as the grid and then dismisses the dialog. The method is
     * called from getCountryList's response, so the placeholder has no click handler until the
     * list has arrived.
     */
    protected void selectOtherCountry(){
        spinnerCustomAdapter = new SpinnerCustomAdapter(PrepaidActivity.this, countryList);
        spinner.setAdapter(spinnerCustomAdapter);
        spinnerPlaceholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(PrepaidActivity.this)
                        .setAdapter(spinnerCustomAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.out.println("Number:" + which);
                                System.out.println("Selected item from spinner" + which);
                                // which is the position in the adapter, and the adapter holds this
                                // same countryList, so the indices match.
                                setCurrentCountry(countryList.get(which));
                                // Show the selected Recepient Country area
                                spinnerPlaceholder.setVisibility(View.GONE);
                                gridView.setVisibility(View.GONE);
                                gridview_container.setVisibility(View.GONE);
                                //Hide the seperate div
                                country_lable_div.setVisibility(View.GONE);
                                selectCountryPlaceholder.setVisibility(View.GONE);


                                //Display the country inputs area
                                inputscroll.setVisibility(View.VISIBLE);
                                selectedCountryFlag.setImageResource(countryList.get(which).getFlag());
                                selectedCountryName.setText(countryList.get(which).getName());
                                get_country_operator(countryList.get(which).getName());
                                changeSelectedCountry.setText("Change");
                                String code = "+" + countryList.get(which).getExtension();
                                mobileNumberExtension.setText(code);
                                //Change the Padding of the Mobile Extension according to Digits(For UI)
                                if (countryList.get(which).getExtension().toString().length() == 2) {
                                    int paddingLeft = PrepaidActivity.this.getResources().getDimensionPixelOffset(R.dimen.padding_two_digit); //padding of left for two digit
                                    int paddingBottom = PrepaidActivity.this.getResources().getDimensionPixelOffset(R.dimen.input_element_padding_bottom);
                                    mobileNumber.setPadding(paddingLeft, 0, 0, paddingBottom);
                                } else if (countryList.get(which).getExtension().toString().length() == 3) {
                                    int paddingLeft = PrepaidActivity.this.getResources().getDimensionPixelOffset(R.dimen.padding_three_digit); //padding of left for three digit
                                    int paddingBottom = PrepaidActivity.this.getResources().getDimensionPixelOffset(R.dimen.input_element_padding_bottom);
                                    mobileNumber.setPadding(paddingLeft, 0, 0, paddingBottom);
                                }
                                if (countryList.get(which).getName().equals("UAE")) {
                                    hideRecepientLayout();
                                    hideOperator();
                                    showUaeOperatorLayout();
                                    getUaePlans(Constant.DU_ID,"Du");
                                } else {
                                    showRecepientLayout();
                                    showOperator();
                                    hideUaeOperatorLayout();
                                }
                                //Enable Number Length Filter
                                InputFilter[] filterArray = new InputFilter[1];
                                filterArray[0] = new InputFilter.LengthFilter(currentCountry.getNumberLength() + 1);
                                mobileNumber.setFilters(filterArray);
                                enableEditText(mobileNumber);
                                enableEditText(receiptNumber);
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });
    }

    /**
     * Wires the two ways back to the country grid: tapping the selected-country header and tapping
     * its "Change" label. Both handlers null currentCountry first and then clear and disable the
     * inputs. disableEditText empties the number field, which fires the number watcher, and with
     * currentCountry already null no lookup starts.
     */
    protected void changeSelectedCountry(){
        selectCountryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputscroll.setVisibility(View.GONE);
                String currentText = selectedCountryName.getText().toString();
                setCurrentCountry(null);
                if(currentText!=""){
                    spinner.setVisibility(View.GONE);
                    spinnerPlaceholder.setVisibility(View.GONE);
                    gridview_container.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.VISIBLE);
                    //Display the seperate div
                    country_lable_div.setVisibility(View.VISIBLE);
                    selectCountryPlaceholder.setVisibility(View.VISIBLE);

                    changeSelectedCountry.setText("");
                    selectedCountryName.setText("");
                    selectedCountryFlag.setImageResource(0);
                    mobileNumberExtension.setText("");
                    hideAllPlansBtn();
                    hide_operatorLogo();
                    hideUaeOperatorLayout();
                    hideOtherOperatorLayout();
                    showOperator();
                    hideProgressBar();

                    //Set the padding to the mobile extension
                    int paddingLeft = PrepaidActivity.this.getResources().getDimensionPixelOffset(R.dimen.padding_none);

                    int paddingBottom = PrepaidActivity.this.getResources().getDimensionPixelOffset(R.dimen.input_element_padding_bottom);
                    mobileNumber.setPadding(paddingLeft, 0, 0, paddingBottom);
                    disableEditText(mobileNumber);
                    disableEditText(receiptNumber);
                    hideRecepientLayout();
                    disableEditText(operator);
                    disableEditText(plans);
                    removeViewsFromHotPlansContainer();
                    hideListOperatorsBtn();
                    setPayButtonText("Proceed to pay");
                }
            }
        });

        // Same reset as the header tap, except that the operator logo area's visibility is left as
        // it is.
        changeSelectedCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentCountry(null);
                inputscroll.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
                spinnerPlaceholder.setVisibility(View.GONE);
                gridview_container.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.VISIBLE);
                //Display the seperate div
                country_lable_div.setVisibility(View.VISIBLE);
                selectCountryPlaceholder.setVisibility(View.VISIBLE);

                changeSelectedCountry.setText("");
                selectedCountryName.setText("");
                selectedCountryFlag.setImageResource(0);
                mobileNumberExtension.setText("");
                hideAllPlansBtn();
                hideUaeOperatorLayout();
                hideProgressBar();
                showOperator();
                //Set the padding to the mobile extension
                int paddingLeft = PrepaidActivity.this.getResources().getDimensionPixelOffset(R.dimen.padding_none);
                int paddingBottom = PrepaidActivity.this.getResources().getDimensionPixelOffset(R.dimen.input_element_padding_bottom);
                mobileNumber.setPadding(paddingLeft, 0, 0, paddingBottom);
                disableEditText(mobileNumber);
                disableEditText(receiptNumber);
                hideRecepientLayout();
                disableEditText(operator);
                disableEditText(plans);
                removeViewsFromHotPlansContainer();
                hideListOperatorsBtn();
                setPayButtonText("Proceed to pay");
            }
        });
    }

    /**
     * Loads the logo table for country_name from the asset. A name with no entry throws inside the
     * try and is ignored, so operatior_Array keeps the previous country's table, or stays null if
     * no table was loaded.
     */
    protected void get_country_operator(String country_name){
        Log.d("country_name", country_name);
        try {

            operatior_Array = operatior_Object.getJSONArray(country_name);

            Log.d("operatior_Array", operatior_Array.toString());
        }catch(Exception e){

        }
    }

    /**
     * Makes the field untappable and unfocusable, and also clears its text. enableEditText below
     * restores input but not the text.
     */
    protected void disableEditText(EditText editText){
        editText.setFocusableInTouchMode(false);
        editText.setClickable(false);
        editText.setCursorVisible(false);
        editText.setFocusable(false);
        editText.setText("");
    }

    protected void enableEditText(EditText editText){
        editText.setFocusableInTouchMode(true);
        editText.setClickable(true);
        editText.setCursorVisible(true);
        editText.setFocusable(true);
    }


    /**
     * Methods for get operator
     **/
    protected void getOperatorByBeneficiaryNumber(){
        //Fetch the number entered by the user
        mobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Starts operator detection once the typed number reaches the country's full length,
            // for every country except "UAE". A leading 0 raises the needed length by one: with a
            // length of 10, "9876543210" triggers at 10 characters and "09876543210" at 11, and
            // the zero is stripped before setBeneficiaryNumber. The check runs on every edit, so
            // deleting a digit and typing it again starts a new lookup.
            @Override
            public void afterTextChanged(Editable s) {
                // currentCountry is null after any reset, so clearing the field during a reset
                // starts no lookup.
                if (currentCountry != null && currentCountry.getNumberLength() != null && !currentCountry.getName().equals("UAE")) {
                    Integer length = currentCountry.getNumberLength();
                    if(s.toString().length()>0){
                        if(s.charAt(0)=='0'){
                            length = currentCountry.getNumberLength()+1;
                        }
                    }
                    // The test is for equality, not at least, so only the exact length triggers.
                    // The length filter set on selection caps input at the number length plus one.
                    if (s.length() == length) {
                        String number = s.toString();
                        //Remove the leading zero before calling the API
                        if (Util.isZeroPrefixed(number)) {
                            number = Util.removeZero(number);
                        }
                        setBeneficiaryNumber(number);
                        hideListOperatorsBtn();
                        showProgressBar();
                        Log.d("b4", "get operator");
                        getOperator();
                        enableEditText(receiptNumber);
                    }
                }
            }
        });
    }

    protected void showProgressBar(){
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgressBar(){ progressBar.setVisibility(View.GONE); }

    protected void removeViewsFromHotPlansContainer(){
        hotPlansContainer.removeAllViews();
    }

    /**
     * Shows the operator list button and sets its click to open ListOperatorsActivity with request
     * code 1 and the country id. The click reads currentCountry at tap time, so a country must be
     * set by then.
     */
    protected void showListOperatorsBtn(){
        listOperatorsBtn.setVisibility(View.VISIBLE);
        listOperatorsBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrepaidActivity.this,ListOperatorsActivity.class);
                intent.putExtra("currentCountryId",currentCountry.getId());
                startActivityForResult(intent,1);
            }
        });
        // colorFlag is read on each call, so callers set it first: false after a detected operator
        // and true after a failed detection.
        if(colorFlag){
            listOperatorsBtn.setTextColor(Color.parseColor("#FF0000"));
        } else {
            listOperatorsBtn.setTextColor(Color.parseColor("#000000"));
        }
    }

    /**
     * Request code 1 returns a picked operator as string extras: "operatorId", "circleId",
     * "operatorName" and "circleName". Its logo is shown, and getOperator then fetches the details
     * and hot plans by id. Request code 2 returns a picked plan as string extras. An empty
     * validity, talktime or dataMB becomes 0, the hot plan cards are removed and the plan is made
     * current through setCurrentPlan.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Operator chosen in the operator list
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data!=null) {
                // The name is lowercased here, and showOtherOperatorLayout lowercases both sides
                // again when it compares.
                showOtherOperatorLayout(data.getStringExtra("operatorName").toLowerCase());
                Integer operatorId = Integer.parseInt(data.getStringExtra("operatorId"));
                // Both ids arrive as text and are parsed here, so they must hold numeric strings.
                Integer circleId = Integer.parseInt(data.getStringExtra("circleId"));
                String circleName = data.getStringExtra("circleName");
                getOperator(false,operatorId,circleId,circleName);
                colorFlag=false;
            }
        }
        if (requestCode == 2) {
            if (resultCode == RESULT_OK && data!=null) {
                removeViewsFromHotPlansContainer();
                //Set the selected plan
                Integer planId = Integer.parseInt(data.getStringExtra("planId"));
                String type = data.getStringExtra("rechargeSubType");
                Float MRP = Float.parseFloat(data.getStringExtra("MRP"));
                Float rechargeAmount = Float.parseFloat(data.getStringExtra("rechargeAmount"));
                String benefits = data.getStringExtra("benefits");
                Integer validity = new Integer(0);
                if(!data.getStringExtra("validity").isEmpty()){
                    validity = Integer.parseInt(data.getStringExtra("validity"));
                }
                Float talktime = new Float(0);
                if(!data.getStringExtra("talktime").isEmpty()){
                    talktime = Float.parseFloat(data.getStringExtra("talktime"));
                }
                Integer dataMB = new Integer(0);
                if(!data.getStringExtra("dataMB").isEmpty()){
                    dataMB = Integer.parseInt(data.getStringExtra("dataMB"));
                }
                PrepaidPlan plan = new PrepaidPlan(planId,type,MRP,rechargeAmount,benefits,validity,talktime,dataMB);
                setCurrentPlan(plan);
            }
        }
    }

    /**
     * These methods look the layout up on each call and store it in the field, so the field is set
     * only once one of them has run.
     */
    protected void hideRecepientLayout(){
        receiptNumberLayout = findViewById(R.id.receiptNumberLayout);
        receiptNumberLayout.setVisibility(View.GONE);
    }

    protected void showRecepientLayout(){
        receiptNumberLayout = findViewById(R.id.receiptNumberLayout);
        receiptNumberLayout.setVisibility(View.VISIBLE);
    }

    protected void hideUaeOperatorLayout(){
        uaeOperatorLayout = findViewById(R.id.uaeOperatorSelector);
        uaeOperatorLayout.setVisibility(View.GONE);
    }

    protected void showUaeOperatorLayout(){
        uaeOperatorLayout = findViewById(R.id.uaeOperatorSelector);
        uaeOperatorLayout.setVisibility(View.VISIBLE);
    }

    protected void hideOtherOperatorLayout(){
        otherOperatorLayout.setVisibility(View.GONE);
    }

    /**
     * Matches the operator name case-insensitively against the country's logo table. When no entry
     * matches, or the table is empty or was never loaded, logo_res stays "noimage". getIdentifier
     * gives 0 for an unknown name.
     */
    protected void showOtherOperatorLayout(String operator){
        otherOperatorLayout.setVisibility(View.VISIBLE);
        operatorLogo.setImageDrawable(null);
        String logo_res="noimage";
        try{
            for(int i=0;i<operatior_Array.length();i++) {
                JSONObject jsonObject=operatior_Array.getJSONObject(i);
                Log.d("op1", jsonObject.getString("operator"));
                Log.d("op2", operator.toLowerCase());

                if(jsonObject.getString("operator").toLowerCase().equals(operator.toLowerCase())) {
                    Log.d("inside", "if");
                    logo_res = jsonObject.getString("logo");
                    break;
                }
                else
                {
                    Log.d("inside", "else");
                    logo_res="noimage";
                }
            }
        }
        catch(Exception e)
        {
            Log.e("showOtherOper",e.getMessage());
        }
        int resources_id=getResources().getIdentifier(logo_res, "drawable", getPackageName());
        operatorLogo.setImageResource(resources_id);
    }

    protected void hideOperator(){
        operator.setVisibility(View.GONE);
    }

    protected void showOperator(){
        operator.setVisibility(View.VISIBLE);
    }

    /**
     * Loads one plan by denomination id. The response object itself holds the plan fields.
     * currentPlan is set directly rather than through setCurrentPlan, and currentCountry must be
     * set for the field text.
     */
    protected boolean getPlan(Integer planId){
        String[] params = {"denominationId",planId.toString()};
        wrproapi.createEndPoint("getPrepaidPlanById",params);
        String url = wrproapi.getEndpointURL();
        try {
            JSONObject data;
            data = new JSONObject(new Gson().toJson(wrproapi.getData()));
            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String response_code = response.getString("response_code");
                        if(response_code.equals("100")){
                            //Successful
                            JSONObject planJSON = response;
                            Integer planId = Integer.parseInt(planJSON.getString("denominationId"));
                            String type = planJSON.getString("rechargeSubType");
                            Float MRP = Float.parseFloat(planJSON.getString("MRP"));
                            Float rechargeAmount = Float.parseFloat(planJSON.getString("rechargeAmount"));
                            String benefits = planJSON.getString("benefits");
                            Integer validity = Integer.parseInt(planJSON.getString("validity"));
                            Float talktime;
                            talktime=new Float(0);
                            if(!planJSON.getString("talktime").equals("null")) {
                                talktime= Float.parseFloat(planJSON.getString("talktime"));
                            }
                            Integer dataMB = new Integer(0);
                            if(!planJSON.getString("dataMB").equals("null")){
                                dataMB = Integer.parseInt(planJSON.getString("dataMB"));
                            }
                            currentPlan = new PrepaidPlan(planId,type,MRP,rechargeAmount,benefits,validity,talktime,dataMB);
                            Float mask_value = Float.parseFloat(currency_converter_obj.getString("currency_value"));
                            // Unlike setCurrentPlan, the plan field here shows the converted MRP
                            // without rounding, while the button uses four_decimal_point.
                            plans.setText(currentPlan.getMRP()*mask_value + " " + currency_converter_obj.getString("currency_code") + " | " + currentPlan.getRechargeAmount()+" "+currentCountry.getCurrencyAbbreviation());
                            // With MRP 10 and currency_value 0.05 this gives "Proceed to pay "
                            // followed by a second space, then four_decimal_point of 0.5, a space
                            // and the currency code.
                            payButton.setText("Proceed to pay  " + stringOperation.four_decimal_point(currentPlan.getMRP()*mask_value) + " " + currency_converter_obj.getString("currency_code"));
                        } else if(response_code.equals("403")){
                        } else if (response_code.equals("408")){
                        }
                    }catch (JSONException ex){
                        //JSON Exception
                        System.out.println(ex.getMessage());
                    }

                }}, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    //Exception for POST request
                    System.out.println("Error"+error.getMessage());
                }
            });
            queue.add(jsonRequest);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return false;
        }
        return true;
    }

    protected void hideListOperatorsBtn(){
        listOperatorsBtn.setVisibility(View.GONE);
    }

    protected void hideAllPlansBtn(){
        TextView listAllPlansBtn = findViewById(R.id.listAllPlansBtn);
        listAllPlansBtn.setVisibility(View.GONE);
    }

    /**
     * Shows the all-plans link and sets its click to open AllPlansActivity with request code 2,
     * passing the country, operator and circle ids; the circle id is 0 when the operator has none.
     * The ids are read at tap time, so currentOperator must be set by then.
     */
    protected void showAllPlansBtn(){
        TextView listAllPlansBtn = findViewById(R.id.listAllPlansBtn);
        listAllPlansBtn.setVisibility(View.VISIBLE);
        listAllPlansBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(PrepaidActivity.this,AllPlansActivity.class);
                intent.putExtra("currentCountryId",currentCountry.getId());
                intent.putExtra("currentOperatorId",currentOperator.getId());
                Integer currentCircleId = 0;
                if(currentOperator.getCurrentCircle()!=null){
                    currentCircleId = currentOperator.getCurrentCircle().getId();
                }
                intent.putExtra("currentCircleId",currentCircleId);
                startActivityForResult(intent,2);
            }
        });
    }

    /**
     * On a tap that passes doValidation, stores the numbers without their leading zero, builds the
     * confirmation dialog and shows it. Any other result is shown as a toast. For "UAE"
     * recepientNumber is not touched here.
     */
    protected void payButtonOnClick(){
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg;
                int duration;
                String status = doValidation();
                Context context = getApplicationContext();
                duration = Toast.LENGTH_SHORT;
                if(status.equals(success)){
                    //Number is valid
                    beneficiaryNumber = mobileNumber.getText().toString();
                    if(Util.isZeroPrefixed(beneficiaryNumber)){
                        beneficiaryNumber=Util.removeZero(beneficiaryNumber);
                    }
                    if (!currentCountry.getName().equals("UAE")){
                        //recepientNumber Number for non-Uae users
                        recepientNumber = receiptNumber.getText().toString();
                        if(Util.isZeroPrefixed(recepientNumber)){
                            recepientNumber=Util.removeZero(recepientNumber);
                        }
                    }
                    // This call creates confirmDialog, so it has to run before show.
                    printPrepaidMobileDialogValues();
                    confirmDialog.show();
                }else{
                    //Number is invalid
                    msg = status;
                    Toast toast = Toast.makeText(context, msg, duration);
                    toast.show();
                }
            }
        });
    }

    /**
     * Checks the form in a fixed order and returns the first failing message, or success when all
     * pass. The order is: country chosen, number entered, operator chosen (skipped for "UAE"),
     * plan chosen, digits only, number length, and then the UAE series or the receipt length. A
     * leading zero adds one to the expected length, but the message quotes the base length. With a
     * length of 10, "09876543210" passes, and "098765432" gives "India mobile number should have
     * 10 digits".
     */
    protected String doValidation(){
        String msg;
        String fail = PrepaidActivity.fail;
        String regexStr = "^[0-9]*$";
        if (currentCountry == null) {
            msg = "Please choose a country";
        } else {

            Integer currentCountryNumberLength=currentCountry.getNumberLength();
            Integer operatingCountryNumberLength=operatingCountry.getNumberLength();


            if (Util.isZeroPrefixed(mobileNumber.getText().toString())) {
                currentCountryNumberLength = currentCountry.getNumberLength()+1;
            }

            if (Util.isZeroPrefixed(receiptNumber.getText().toString())) {
                operatingCountryNumberLength = operatingCountry.getNumberLength()+1;
            }

            if (selectedCountryName.getText().toString().isEmpty()) {
                msg = "Please choose a country";
            } else {
                if (mobileNumber.getText().toString().isEmpty()) {
                    msg = "Please enter a beneficiary number";
                } else {
                    if ((operator.getText().toString().isEmpty() && !currentCountry.getName().equals("UAE"))) {
                        msg = "Please choose an operator";
                    } else {
                        if (plans.getText().toString().isEmpty()) {
                            msg = "Please choose a recharge plan";
                        } else {
                            // The regex accepts digits only. The trimmed text is matched, but the
                            // untrimmed length is the one checked next.
                            if (!mobileNumber.getText().toString().trim().matches(regexStr)) {
                                msg = "Please enter only digits for mobile number";
                            } else {
                                if (currentCountryNumberLength != mobileNumber.getText().toString().length()) {
                                    msg = "#country mobile number should have #length digits";
                                    msg = msg.replace("#country", currentCountry.getName());
                                    msg = msg.replace("#length", currentCountry.getNumberLength().toString());
                                } else {
                                    if (currentCountry.getName().equals("UAE")) {
                                        beneficiaryNumber = mobileNumber.getText().toString();
                                        if (Util.isZeroPrefixed(beneficiaryNumber)) {
                                            beneficiaryNumber = Util.removeZero(beneficiaryNumber);
                                        }
                                        // The series is the first two digits after any leading
                                        // zero, so "0123456789" gives "12". contains is a
                                        // substring test: a prefix passes wherever those two
                                        // digits appear in the series string.
                                        String checkSeries = beneficiaryNumber.substring(0, 2);
                                        Boolean isNumberValid = true;
                                        // A true value in isNumberValid lets the number through,
                                        // and false gives the invalid message. With both series
                                        // strings empty, every number is accepted.
                                        if (duSeries.equals("") && etisalatSeries.equals("")) {
                                            isNumberValid = true;
                                        } else if (duSeries.equals("")) {
                                            isNumberValid = (etisalatSeries.contains(checkSeries));
                                        } else if (etisalatSeries.equals("")) {
                                            isNumberValid = (duSeries.contains(checkSeries));
                                        } else {
                                            isNumberValid = (duSeries.contains(checkSeries) || etisalatSeries.contains(checkSeries));
                                        }
                                        if (!isNumberValid) {
                                            msg = "Mobile number entered is invalid.";
                                        } else {
                                            msg = success;
                                        }
                                    } else {
                                        //recepientNumber
                                        if(!receiptNumber.getText().toString().isEmpty() && operatingCountryNumberLength != receiptNumber.getText().toString().length()){
                                            msg = "Customer Number for receipt should have #length digits";
                                            msg = msg.replace("#length", operatingCountry.getNumberLength().toString());
                                        } else {
                                            msg = success;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return msg;
    }

    /**
     * Redraws the hot plan cards from hotPlans after clearing the container, the plan field and
     * the pay button text, so no plan is selected after a redraw. Each card shows the MRP
     * converted with "currency_value" through four_decimal_point, the operating currency code, the
     * recharge amount and the destination currency. currentCountry must be set. The filling runs
     * in a try, and a card whose filling throws is not added.
     */
    protected void showHotPlans(){
        hideProgressBar();
        removeViewsFromHotPlansContainer();
        plans.setText("");
        payButton.setText("Proceed to pay");
        ListIterator<PrepaidPlan> iter = hotPlans.listIterator();
        while(iter.hasNext()) {
            final PrepaidPlan hotPlan = iter.next();
            LayoutInflater li = LayoutInflater.from(this);
            View v = li.inflate(R.layout.hotplan, hotPlansContainer, false);
            final LinearLayout hotPlanContainer = v.findViewById(R.id.hotPlanContainer);
            // A tap clears the selected border from every earlier tapped card, then tags and
            // highlights this card and makes its plan current. Cards get their tag only when
            // tapped, so getViewsByTag finds exactly the earlier tapped ones. The keyboard call
            // toggles the soft input.
            hotPlanContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    try{
                        ListIterator<PrepaidPlan> iter = hotPlans.listIterator();
                        while(iter.hasNext()){
                            PrepaidPlan hotPlan1 = iter.next();
                            ArrayList<View> views = getViewsByTag(hotPlansContainer,hotPlan1.getId().toString());
                            ListIterator<View> iterView = views.listIterator();
                            while(iterView.hasNext()){
                                View vi = iterView.next();
                                vi.setBackgroundResource(R.drawable.border_hotplans);
                            }
                        }
                        // The tag is the plan id as a String because getViewsByTag compares it
                        // with equals against a String.
                        denominationID = hotPlan.getId();
                        hotPlanContainer.setTag(denominationID.toString());
                        hotPlanContainer.setBackgroundResource(R.drawable.border_selected);
                        setCurrentPlan(hotPlan);
                        showAllPlansBtn();
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
                    }catch(Exception e){
                        System.out.print(e);
                    }
                }
            });
            try{
                TextView operatingCurrency = v.findViewById(R.id.operatingCurrency);
                operatingCurrency.setText(currency_converter_obj.getString("currency_code"));
                TextView operatingCurrencyValue = v.findViewById(R.id.operatingCurrencyValue);
                Float mask_value = Float.parseFloat(currency_converter_obj.getString("currency_value"));
                operatingCurrencyValue.setText(stringOperation.four_decimal_point(hotPlan.getMRP() * mask_value));
                TextView localCurrency = v.findViewById(R.id.localCurrency);
                localCurrency.setText(currentCountry.getCurrencyAbbreviation());
                TextView localCurrencyValue = v.findViewById(R.id.localCurrencyValue);
                // Two decimals through String.format, so 100.0 shows as "100.00" in the default
                // locale's digits.
                localCurrencyValue.setText(String.format("%.2f",hotPlan.getRechargeAmount()));

                TextView rechargeSubTypeValue = v.findViewById(R.id.rechargeSubType);
                Log.d("hotPlan.getType()",hotPlan.getType());
                // The sub-type label is made INVISIBLE, so it still takes up space, for every type
                // except "FULL_TALKTIME". It is shown again with its name for "TOPUP", "DATA_3G"
                // and "SPECIAL". Other types keep it hidden, and "FULL_TALKTIME" keeps the
                // layout's own text.
                if(!hotPlan.getType().equals("FULL_TALKTIME")) {
                    rechargeSubTypeValue.setVisibility(View.INVISIBLE);
                }
                if(hotPlan.getType().equals("TOPUP")){
                    rechargeSubTypeValue.setText("TOPUP");
                    rechargeSubTypeValue.setVisibility(View.VISIBLE);
                } else if(hotPlan.getType().equals("DATA_3G")){
                    rechargeSubTypeValue.setText("DATA_3G");
                    rechargeSubTypeValue.setVisibility(View.VISIBLE);
                } else if(hotPlan.getType().equals("SPECIAL")){
                    rechargeSubTypeValue.setText("SPECIAL");
                    rechargeSubTypeValue.setVisibility(View.VISIBLE);
                }
                hotPlansContainer.addView(v);
            }catch(Exception e){

            }

        }
    }

    protected void hideMobileRechargeProgressBar() {
        mobileRechargeProgressBar.setVisibility(View.GONE);
    }

    protected void showMobileRechargeProgressBar() {
        mobileRechargeProgressBar.setVisibility(View.VISIBLE);
    }

    protected void hideMobileRechargeContainer() {
        LinearLayout  mobileRechargeContainer = findViewById(R.id.mobileRechargeContainer);
        mobileRechargeContainer.setVisibility(View.GONE);
    }

    /**
     * Fills the result screen for a completed recharge: the success icon, "ID:" with transId, the
     * beneficiary, the operator, the recharge amount in the destination currency and the paid
     * amount converted with "currency_value". For "UAE" the receipt row is hidden and the operator
     * name comes from currentOperator; for other countries it comes from the operator field. If
     * any step throws, the activity restarts through doAnotherRecharge.
     */
    protected void setSuccess(){
        TextView responseTransId = findViewById(R.id.responseTransId);
        TextView responseBeneficiary = findViewById(R.id.responseBeneficiary);
        TextView responseOperator = findViewById(R.id.responseOperator);
        TextView responseReceipientNumber = findViewById(R.id.responseReceipientNumber);
        TextView responseRechargeAmount = findViewById(R.id.responseRechargeAmount);
        TextView responseAmountPaid = findViewById(R.id.responseAmountPaid);
        TextView responseFailReason = findViewById(R.id.responseFailReason);
        RelativeLayout responseReceiptContainer = findViewById(R.id.responseReceiptContainer);
        Button checkStatus = findViewById(R.id.checkStatus);
        Button responseClose = findViewById(R.id.responseClose);
        checkStatus.setVisibility(View.GONE);
        responseClose.setVisibility(View.VISIBLE);
        ImageView responseStatusIcon = findViewById(R.id.responseStatusIcon);
        TextView responseStatusMessage = findViewById(R.id.responseStatusMessage);
        responseStatusIcon.setImageResource(R.drawable.ipay_success);
        responseFailReason.setVisibility(View.GONE);
        responseTransId.setVisibility(View.VISIBLE);
        responseTransId.setText("ID:"+transId);
        try{
            responseBeneficiary.setText(beneficiaryNumber);
            if (currentCountry.getName().equals("UAE")){
                responseReceiptContainer.setVisibility(View.GONE);
                responseOperator.setText(currentOperator.getName());
            } else {
                responseReceipientNumber.setText(recepientNumber);
                responseOperator.setText(operator.getText().toString());
            }
            responseRechargeAmount.setText(currentCountry.getCurrencyAbbreviation()+" "+currentPlan.getRechargeAmount());
            Log.d("currency_converter_obj", currency_converter_obj.toString());
            Log.d("currency_value", currency_converter_obj.getString("currency_value"));
            Log.d("currency_code", currency_converter_obj.getString("currency_code"));
            Float mask_value = Float.parseFloat(currency_converter_obj.getString("currency_value"));
            Float masked_currentPlanMRP=currentPlan.getMRP()*mask_value;
            responseAmountPaid.setText(currency_converter_obj.getString("currency_code")+" "+stringOperation.four_decimal_point(masked_currentPlanMRP));
            responseStatusMessage.setText("Mobile recharge is success");
        }catch(Exception e){
            System.out.println(e.getMessage());
            doAnotherRecharge();
        }
    }

    /**
     * Fills the result screen for an unknown outcome. The transaction ID and Close are hidden, and
     * Check Status is shown, with a message asking the user to check the final status. It shows
     * the same numbers and amounts as setSuccess, and a failure while filling restarts the
     * activity.
     */
    protected void setStatusCheck(){
        TextView responseBeneficiary = findViewById(R.id.responseBeneficiary);
        TextView responseOperator = findViewById(R.id.responseOperator);
        TextView responseReceipientNumber = findViewById(R.id.responseReceipientNumber);
        TextView responseRechargeAmount = findViewById(R.id.responseRechargeAmount);
        TextView responseAmountPaid = findViewById(R.id.responseAmountPaid);
        TextView responseFailReason = findViewById(R.id.responseFailReason);
        TextView responseTransId = findViewById(R.id.responseTransId);
        responseTransId.setVisibility(View.GONE);
        Button checkStatus = findViewById(R.id.checkStatus);
        Button responseClose = findViewById(R.id.responseClose);
        checkStatus.setVisibility(View.VISIBLE);
        responseClose.setVisibility(View.GONE);
        RelativeLayout responseReceiptContainer = findViewById(R.id.responseReceiptContainer);
        ImageView responseStatusIcon = findViewById(R.id.responseStatusIcon);
        TextView responseStatusMessage = findViewById(R.id.responseStatusMessage);
        responseStatusIcon.setImageResource(R.drawable.oops);
        responseFailReason.setVisibility(View.VISIBLE);
        responseFailReason.setTextColor(getResources().getColor(R.color.recharge_status_check_message_color));
        responseFailReason.setText("Connection lost in between. Please check the final status of your recharge. If it is failed please try it again.");
        try{
            responseBeneficiary.setText(beneficiaryNumber);
            if (currentCountry.getName().equals("UAE")){
                responseReceiptContainer.setVisibility(View.GONE);
                responseOperator.setText(currentOperator.getName());
            } else {
                responseReceipientNumber.setText(recepientNumber);
                responseOperator.setText(operator.getText().toString());
            }
            responseRechargeAmount.setText(currentCountry.getCurrencyAbbreviation()+" "+currentPlan.getRechargeAmount());
            Log.d("currency_converter_obj", currency_converter_obj.toString());
            Log.d("currency_value", currency_converter_obj.getString("currency_value"));
            Log.d("currency_code", currency_converter_obj.getString("currency_code"));
            Float mask_value = Float.parseFloat(currency_converter_obj.getString("currency_value"));
            Float masked_currentPlanMRP=currentPlan.getMRP()*mask_value;
            responseAmountPaid.setText(currency_converter_obj.getString("currency_code")+" "+stringOperation.four_decimal_point(masked_currentPlanMRP));
            responseStatusMessage.setText("Check Status");
            // The listener is attached only when the filling above succeeds; if it throws,
            // doAnotherRecharge restarts the screen instead.
            checkStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkRechargeStatus();
                }
            });
        }catch(Exception e){
            System.out.println(e.getMessage());
            doAnotherRecharge();
        }
    }

    /**
     * Builds, but does not show, the confirmation dialog for the current form values and stores it
     * in confirmDialog. setCancelable(false) leaves its two buttons as the only way out. For "UAE"
     * the receipt row is hidden, and a caution text appears when the number's series is listed for
     * the other operator. Other countries show a generic confirmation text without the caution
     * image. Confirm dismisses the dialog and calls doUaeRecharge or doRecharge depending on the
     * country.
     */
    protected void printPrepaidMobileDialogValues()
    {
        try {
            TextView check_beneficiary_number,check_recepient_number,check_operator,check_amount_payable,check_recharge_amount,operator_confirm_text;
            Log.d("currency_converter_obj", currency_converter_obj.toString());
            Log.d("currency_value", currency_converter_obj.getString("currency_value"));
            Log.d("currency_code", currency_converter_obj.getString("currency_code"));
            Float mask_value = Float.parseFloat(currency_converter_obj.getString("currency_value"));
            Float masked_currentPlanMRP=currentPlan.getMRP()*mask_value;
            confirmDialogBuilder=new AlertDialog.Builder(PrepaidActivity.this);
            confirmDialogBuilder.setCancelable(false);
            LayoutInflater inflater = getLayoutInflater();
            confirmDialogView = inflater.inflate(R.layout.prepaid_confirm_dialog_layout, null);
            check_beneficiary_number= confirmDialogView.findViewById(R.id.check_beneficiary_number);
            check_operator= confirmDialogView.findViewById(R.id.check_operator);
            check_recepient_number= confirmDialogView.findViewById(R.id.check_recepient_number);
            check_recharge_amount= confirmDialogView.findViewById(R.id.check_recharge_amount);
            check_amount_payable= confirmDialogView.findViewById(R.id.check_amount_payable);
            //layout div
            RelativeLayout checkRecepientNumberLayout = confirmDialogView.findViewById(R.id.checkRecepientNumberLayout);
            LinearLayout operatorConfirmation = confirmDialogView.findViewById(R.id.operatorConfirmation);
            operator_confirm_text = confirmDialogView.findViewById(R.id.operator_confirm_text);
            ImageView cautionImage= confirmDialogView.findViewById(R.id.cautionImage);
            confirmDialogCancelButton= confirmDialogView.findViewById(R.id.confirmDialogCancelButton);
            confirmDialogConfirmButton= confirmDialogView.findViewById(R.id.confirmDialogConfirmButton);
            confirmDialogConfirmButton= confirmDialogView.findViewById(R.id.confirmDialogConfirmButton);
            //Set the popup values
            check_beneficiary_number.setText(beneficiaryNumber);
            // These texts take their values from currentCountry, currentPlan and the session when
            // the dialog is built; the dialog does not refresh if those change before Confirm.
            check_recharge_amount.setText(currentCountry.getCurrencyAbbreviation()+" "+currentPlan.getRechargeAmount());
            check_amount_payable.setText(currency_converter_obj.getString("currency_code")+" "+stringOperation.four_decimal_point(masked_currentPlanMRP));
            if (currentCountry.getName().equals("UAE")) {
                checkRecepientNumberLayout.setVisibility(View.GONE);
                check_operator.setText(currentOperator.getName());
                Boolean isOperatorDifferent=false;
                String checkBeneficiary=beneficiaryNumber;
                String checkSeries,msg;
                if(Util.isZeroPrefixed(checkBeneficiary)) {
                    checkBeneficiary=Util.removeZero(checkBeneficiary);
                }
                checkSeries=checkBeneficiary.substring(0,2);
                // Only the other operator's series string is tested, and an empty string never
                // produces the warning.
                if (currentOperator.getName().equals("Du")) {
                    if (!etisalatSeries.equals("")){
                        isOperatorDifferent=(etisalatSeries.contains(checkSeries));
                    }
                    msg="Are you sure the operator is Du?";
                } else {
                    if (!duSeries.equals("")){
                        isOperatorDifferent=(duSeries.contains(checkSeries));
                    }
                    msg="Are you sure the operator is Etisalat?";
                }
                if(isOperatorDifferent){
                    operatorConfirmation.setVisibility(View.VISIBLE);
                    cautionImage.setVisibility(View.VISIBLE);
                    operator_confirm_text.setText(msg);
                } else {
                    operatorConfirmation.setVisibility(View.GONE);
                    cautionImage.setVisibility(View.VISIBLE);
                    operator_confirm_text.setText("");
                }
            } else {
                // For other countries the dialog shows the receipt number and the operator field's
                // text as it currently reads.
                check_recepient_number.setText(recepientNumber);
                check_operator.setText(operator.getText().toString());
                operatorConfirmation.setVisibility(View.VISIBLE);
                cautionImage.setVisibility(View.GONE);
                operator_confirm_text.setText("Please confirm the operator and mobile number before proceeding.");
            }
            confirmDialogCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            // The country is checked at tap time, so the recharge path follows currentCountry as
            // it is at that moment.
            confirmDialogConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    if (currentCountry.getName().equals("UAE")){
                        doUaeRecharge();
                    } else {
                        doRecharge();
                    }
                }
            });

            confirmDialogBuilder.setView(confirmDialogView);
            confirmDialog = confirmDialogBuilder.create();
        }catch(Exception ex){
            System.out.println("Exception : "+ex);
        }
    }

    /**
     * Fills the result screen for a failed recharge with the fail icon, a red "Recharge failed"
     * and errorMsg as the reason. It shows the same numbers and amounts as setSuccess and hides
     * the transaction ID. A failure while filling restarts the activity.
     */
    protected void setFailure(){
        TextView responseTransId = findViewById(R.id.responseTransId);
        TextView responseBeneficiary = findViewById(R.id.responseBeneficiary);
        TextView responseOperator = findViewById(R.id.responseOperator);
        TextView responseReceipientNumber = findViewById(R.id.responseReceipientNumber);
        TextView responseRechargeAmount = findViewById(R.id.responseRechargeAmount);
        TextView responseAmountPaid = findViewById(R.id.responseAmountPaid);
        RelativeLayout responseReceiptContainer = findViewById(R.id.responseReceiptContainer);
        Button checkStatus = findViewById(R.id.checkStatus);
        Button responseClose = findViewById(R.id.responseClose);
        checkStatus.setVisibility(View.GONE);
        responseClose.setVisibility(View.VISIBLE);
        ImageView responseStatusIcon = findViewById(R.id.responseStatusIcon);
        TextView responseStatusMessage = findViewById(R.id.responseStatusMessage);
        TextView responseFailReason = findViewById(R.id.responseFailReason);
        try{
            responseStatusIcon.setImageResource(R.drawable.ipay_fail);
            responseBeneficiary.setText(beneficiaryNumber);
            if (currentCountry.getName().equals("UAE")){
                responseReceiptContainer.setVisibility(View.GONE);
                responseOperator.setText(currentOperator.getName());
            } else {
                responseReceipientNumber.setText(recepientNumber);
                responseOperator.setText(operator.getText().toString());
            }
            responseRechargeAmount.setText(currentCountry.getCurrencyAbbreviation()+" "+currentPlan.getRechargeAmount());
            Log.d("currency_converter_obj", currency_converter_obj.toString());
            Log.d("currency_value", currency_converter_obj.getString("currency_value"));
            Log.d("currency_code", currency_converter_obj.getString("currency_code"));
            Float mask_value = Float.parseFloat(currency_converter_obj.getString("currency_value"));
            Float masked_currentPlanMRP=currentPlan.getMRP()*mask_value;
            responseAmountPaid.setText(currency_converter_obj.getString("currency_code")+" "+stringOperation.four_decimal_point(masked_currentPlanMRP));
            responseTransId.setVisibility(View.GONE);
            responseStatusMessage.setText("Recharge failed");
            responseStatusMessage.setTextColor(Color.parseColor("#FF0000"));
            responseFailReason.setText(errorMsg);
            responseFailReason.setTextColor(Color.parseColor("#FF0000"));
        }catch(Exception e){
            System.out.println(e.getMessage());
            doAnotherRecharge();
        }
    }

    /**
     * Hides the progress dialog before showing the result layout. Each result path calls this
     * before setSuccess, setFailure or setStatusCheck.
     */
    protected void showConfirmationScreen() {
        hideDialog();
        LinearLayout mobileRechargeConfirmationScreen = findViewById(R.id.responseMobileRechargeConfirmationScreen);
        mobileRechargeConfirmationScreen.setVisibility(View.VISIBLE);
    }

    protected void hideConfirmationScreen() {
        hideDialog();
        LinearLayout  mobileRechargeConfirmationScreen = findViewById(R.id.responseMobileRechargeConfirmationScreen);
        mobileRechargeConfirmationScreen.setVisibility(View.GONE);
    }

    protected void showMobileRechargeContainer() {
        LinearLayout mobileRechargeContainer = findViewById(R.id.mobileRechargeContainer);
        mobileRechargeContainer.setVisibility(View.VISIBLE);
    }

    //Do another recharge method to clear all the values
    protected void doAnotherRecharge(){
        // Finishes this instance and starts a fresh one with the same intent, so every instance
        // field returns to its initial value; onCreate resets the static back-press counter.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    protected void responseClose(){
        responseClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAnotherRecharge();
            }
        });
    }

    /**
     * Collects, depth first, every view under root whose tag equals the given String; a child
     * ViewGroup is searched and is also tested itself. root itself is not tested. A tag of another
     * type never matches, so the Integer 5 does not match "5".
     */
    private static ArrayList<View> getViewsByTag(ViewGroup root, String tag){
        ArrayList<View> views = new ArrayList<View>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }

        }
        return views;
    }

    /**
     * Shows a hint when the number field is tapped before a country is chosen. The receipt,
     * operator and plan handlers below add the later steps, in the same order doValidation uses.
     */
    protected void mobileNumberOnClick(){
        mobileNumber.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String msg;
                int duration;
                Context context = getApplicationContext();
                duration = Toast.LENGTH_SHORT;
                if(selectedCountryName.getText().toString().isEmpty()){
                    msg = "Please choose a country";
                    Toast toast = Toast.makeText(context, msg, duration);
                    toast.show();
                }
            }
        });
    }

    protected void receiptOnClick(){
        receiptNumber.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String msg;
                int duration;
                Context context = getApplicationContext();
                duration = Toast.LENGTH_SHORT;
                if(selectedCountryName.getText().toString().isEmpty()){
                    msg = "Please choose a country";
                    Toast toast = Toast.makeText(context, msg, duration);
                    toast.show();
                } else {
                    if(mobileNumber.getText().toString().isEmpty()){
                        msg = "Please enter a beneficiary number";
                        Toast toast = Toast.makeText(context, msg, duration);
                        toast.show();
                    }
                }
            }
        });
    }

    protected void operatorOnClick(){
        operator.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String msg;
                int duration;
                Context context = getApplicationContext();
                duration = Toast.LENGTH_SHORT;
                if(selectedCountryName.getText().toString().isEmpty()){
                    msg = "Please choose a country";
                    Toast toast = Toast.makeText(context, msg, duration);
                    toast.show();
                } else {
                    if(mobileNumber.getText().toString().isEmpty()){
                        msg = "Please enter a beneficiary number";
                        Toast toast = Toast.makeText(context, msg, duration);
                        toast.show();
                    }
                }
            }
        });
    }

    protected void planOnClick(){
        plans.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String msg;
                int duration;
                Context context = getApplicationContext();
                duration = Toast.LENGTH_SHORT;
                if(selectedCountryName.getText().toString().isEmpty()){
                    msg = "Please choose a country";
                    Toast toast = Toast.makeText(context, msg, duration);
                    toast.show();
                } else {
                    if(mobileNumber.getText().toString().isEmpty()){
                        msg = "Please enter a beneficiary number";
                        Toast toast = Toast.makeText(context, msg, duration);
                        toast.show();
                    } else {
                        if((operator.getText().toString().isEmpty() && !currentCountry.getName().equals("UAE"))){
                            msg = "Please choose an operator";
                            Toast toast = Toast.makeText(context, msg, duration);
                            toast.show();
                        }
                    }
                }
            }
        });
    }

    protected void setPayButtonText(String text){
        payButton.setText(text);
    }

    /**
     * Back first closes an open left or right drawer. The third branch returns to the country
     * grid, clearing the form with currentCountry nulled before the fields are emptied. The last
     * branch counts presses: the first shows a toast and the second quits, with no time limit
     * between them. Every other branch sets the count back to 0.
     */
    @Override
    public void onBackPressed() {
        String msg;
        int duration;
        Context context;
        String currentText = selectedCountryName.getText().toString();
        if(drawerLayout.isDrawerOpen(Gravity.LEFT)){
            backButtonPressCounter=0;
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if(drawerLayout.isDrawerOpen(Gravity.RIGHT)){
            backButtonPressCounter=0;
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else if(currentText!=""){
            backButtonPressCounter=0;
            spinner.setVisibility(View.GONE);
            spinnerPlaceholder.setVisibility(View.GONE);
            gridview_container.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.VISIBLE);
            country_lable_div.setVisibility(View.VISIBLE);
            inputscroll.setVisibility(View.GONE);
            selectCountryPlaceholder.setVisibility(View.VISIBLE);

            changeSelectedCountry.setText("");
            selectedCountryName.setText("");
            selectedCountryFlag.setImageResource(0);
            mobileNumberExtension.setText("");
            hideAllPlansBtn();
            setCurrentCountry(null);
            hideUaeOperatorLayout();
            showOperator();
            int paddingLeft = PrepaidActivity.this.getResources().getDimensionPixelOffset(R.dimen.padding_none);
            int paddingBottom = PrepaidActivity.this.getResources().getDimensionPixelOffset(R.dimen.input_element_padding_bottom);
            mobileNumber.setPadding(paddingLeft, 0, 0, paddingBottom);
            disableEditText(mobileNumber);
            disableEditText(receiptNumber);
            hideRecepientLayout();
            disableEditText(operator);
            disableEditText(plans);
            removeViewsFromHotPlansContainer();
            payButton.setText("Proceed to Pay");
            hideListOperatorsBtn();
        } else {
            backButtonPressCounter++;
            if(backButtonPressCounter == 1){
                context = getApplicationContext();
                duration = Toast.LENGTH_SHORT;
                msg = "Press again to quit the application";
                Toast toast = Toast.makeText(context, msg, duration);
                toast.show();
            } else if(backButtonPressCounter > 1){
                backButtonPressCounter = 0;
                // finishAffinity finishes this activity and the ones below it in the same task.
                finishAffinity();
            }
        }
    }

    /**
     * Opens a dialog that lists countryList, using the same list for its adapter so the positions
     * match. A pick runs the same country setup as the grid and then closes the dialog.
     */
    private void listother_country() {
        final Dialog othercountryListDialog = new Dialog(PrepaidActivity.this);
        Log.d("countryList.size", ""+countryList.size());
        // countryList is loaded by getCountryList. While it is empty (not arrived, failed or no
        // other countries) a toast is shown instead of the dialog.
        if(countryList.size()>0) {
            othercountryListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            othercountryListDialog.setContentView(R.layout.popup_othercountry);
            ListView lst_countryList = othercountryListDialog.findViewById(R.id.lvidpopupothercountry);
            lst_countryList.setAdapter(new OthercountryListAdapter(PrepaidActivity.this, countryList));
            othercountryListDialog.show();

            lst_countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("selected country name", countryList.get(position).getName());
                    // Show the selected Recepient Country area
                    gridView.setVisibility(View.GONE);
                    gridview_container.setVisibility(View.GONE);
                    //Hide the seperate div
                    country_lable_div.setVisibility(View.GONE);
                    selectCountryPlaceholder.setVisibility(View.GONE);


                    setCurrentCountry(countryList.get(position));
                    //Display the country inputs area
                    inputscroll.setVisibility(View.VISIBLE);
                    selectedCountryFlag.setImageResource(countryList.get(position).getFlag());
                    selectedCountryName.setText(countryList.get(position).getName());
                    get_country_operator(countryList.get(position).getName());
                    changeSelectedCountry.setText("Change");
                    String code = "+" + countryList.get(position).getExtension();
                    mobileNumberExtension.setText(code);
                    //Change the Padding of the Mobile Extension according to Digits(For UI)
                    if (countryList.get(position).getExtension().toString().length() == 2) {
                        int paddingLeft = PrepaidActivity.this.getResources().getDimensionPixelOffset(R.dimen.padding_two_digit); //padding of left for two digit
                        int paddingBottom = PrepaidActivity.this.getResources().getDimensionPixelOffset(R.dimen.input_element_padding_bottom);
                        mobileNumber.setPadding(paddingLeft, 0, 0, paddingBottom);
                    } else if (countryList.get(position).getExtension().toString().length() == 3) {
                        int paddingLeft = PrepaidActivity.this.getResources().getDimensionPixelOffset(R.dimen.padding_three_digit); //padding of left for three digit
                        int paddingBottom = PrepaidActivity.this.getResources().getDimensionPixelOffset(R.dimen.input_element_padding_bottom);
                        mobileNumber.setPadding(paddingLeft, 0, 0, paddingBottom);
                    }

                    if (countryList.get(position).getName().equals("UAE")) {
                        hideRecepientLayout();
                        hideOperator();
                        showUaeOperatorLayout();
                        getUaePlans(Constant.DU_ID,"Du");
                    } else {
                        showRecepientLayout();
                        showOperator();
                        hideUaeOperatorLayout();
                    }
                    //Enable Number Length Filter
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(currentCountry.getNumberLength() + 1);
                    mobileNumber.setFilters(filterArray);
                    enableEditText(mobileNumber);
                    enableEditText(receiptNumber);

                    othercountryListDialog.dismiss();
                }
            });
        }
        else {
            show_multiline_toast("Sorry","Country List prepared");
        }
    }

    /**
     * Shows a long, centred toast built from the ipay_toast layout, with a title line and a second
     * message line.
     */
    private void show_multiline_toast(String title,String message) {
        Context context = getApplicationContext();
        View toastRoot = getLayoutInflater().inflate(R.layout.ipay_toast, null);
        TextView txt_message= toastRoot.findViewById(R.id.tvidipaytoastmessage);
        TextView txt_sub= toastRoot.findViewById(R.id.tvidipaytoastsub);
        txt_message.setText(title);
        txt_sub.setText(message);
        Toast toast = new Toast(context);
        toast.setView(toastRoot);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    private void show_operatorLogo()
    {
        operatorLogo.setVisibility(View.VISIBLE);
    }

    private void hide_operatorLogo()
    {
        operatorLogo.setVisibility(View.GONE);
    }
}
