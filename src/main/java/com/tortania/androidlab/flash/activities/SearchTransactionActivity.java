/*
 * Finds recharge transactions for one beneficiary number and lists them as rows, with a resend
 * button on successful scratch-card recharges. A tap on the search icon, or a "beneficiary" extra,
 * calls getTransactions, which sends the request through DoAsyncTask with this activity as
 * delegate; replies arrive in processFinish or processFinishError. processFinish uses the
 * "response_from" field to tell a report from a resend reply, builds transactionList from a report
 * and passes it to showTransactions, which draws the rows and wires each resend button through
 * resendOnClick. The session, wrproapi, pDialog, drawer and menu arrays used here are inherited
 * from BaseActivity.
 */
package com.tortania.androidlab.flash.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortania.androidlab.flash.AsyncResponse;
import com.tortania.androidlab.flash.BaseActivity;
import com.tortania.androidlab.flash.DoAsyncTask;
import com.tortania.androidlab.flash.MyFocusChangeListener;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.TransactionInReport;
import com.tortania.androidlab.flash.appUtility.StringOperation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTransactionActivity extends BaseActivity implements AsyncResponse {
    /**
     * beneficiaryNumber is set on each search and reused in the resend success message; currency
     * is copied from each report into every transaction.
     */
    private String beneficiaryNumber,currency;
    EditText searchBeneficiaryEditTextBox;
    LinearLayout  reportsTableRowsContainer;
    RelativeLayout searchIconContainer;
    ImageView activityIcon;
    TextView activityName, searchTransactionHint;
    Bundle bundle;
    private List<TransactionInReport> transactionList;
    /**
     * Replaced by every report or resend request; its delegate is this activity, so replies come
     * back to processFinish or processFinishError.
     */
    public DoAsyncTask asyncRequest;
    ScrollView resultsContainer;
    ProgressBar resultsLoadingProgressBar;

    //Variables for toast
    Context context;
    /**
     * The toast fields are shared by every message in the class and reassigned before each toast.
     */
    int duration;
    CharSequence text;
    String msg;
    Toast toast;
    LayoutInflater inflater;
    View inflatedView;
    /**
     * Points at the resend button of the most recently inflated row; resendOnClick attaches its
     * listener to whatever this holds, so it must run right after the field is assigned.
     */
    Button resend;
    //Convert the amount into corresponding currency value based on country
    JSONObject currency_converter_obj = null;
    StringOperation stringOperation = null;
    String currency_code = null;
    /**
     * Multiplier applied to every MRP before display; it stays 0, and currency_code stays null,
     * when the session's conversion data cannot be read.
     */
    float mask_value = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_transaction);
        super.onCreateDrawer();

        // pos indexes settingsMenuTitles and settingsIcons for the header. With extras but no
        // "pos" key, getInt returns 0; with no extras at all, 3 is used.
        Integer pos;
        bundle = getIntent().getExtras();
        if(bundle!=null){
            pos = bundle.getInt("pos");
        }
        else
        {
            pos = 3;
        }
        try
        {
            //Convert the amount into corresponding currency value based on country
            stringOperation = new StringOperation(this);
            currency_converter_obj = session.getCurrencyConversion();
            currency_code = currency_converter_obj.getString("currency_code");
            // currency_value is stored as a string and parsed to a float; any failure here is
            // ignored and the defaults above stay.
            mask_value = Float.parseFloat(currency_converter_obj.getString("currency_value"));
        }catch(Exception ex){

        }

        activityIcon = findViewById(R.id.ipayheaderactivityIcon);
        activityName = findViewById(R.id.ipayheaderactivityName);
        activityName.setText(settingsMenuTitles[pos]);
        // getResourceId returns -1 when the icon array has no resource at pos.
        activityIcon.setImageResource(settingsIcons.getResourceId(pos, -1));
        searchIconContainer = findViewById(R.id.searchIconContainer);
        reportsTableRowsContainer = findViewById(R.id.reportsTableRowsContainer);
        searchBeneficiaryEditTextBox = findViewById(R.id.searchBeneficiaryEditTextBox);
        searchBeneficiaryEditTextBox.setOnFocusChangeListener(new MyFocusChangeListener(searchBeneficiaryEditTextBox,this));
        resultsLoadingProgressBar = findViewById(R.id.resultsLoadingProgressBar);
        resultsContainer = findViewById(R.id.resultsContainer);
        searchTransactionHint = findViewById(R.id.searchTransactionHint);
        //For toast
        context = this;
        duration = Toast.LENGTH_SHORT;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The search icon clears focus on the box, reads the number and either warns about an
        // empty box or hides old results and starts a new request.
        searchIconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBeneficiaryEditTextBox.clearFocus();
                beneficiaryNumber = searchBeneficiaryEditTextBox.getText().toString();
                if(beneficiaryNumber.length()==0)
                {
                    text = "Please enter the beneficiary number to fetch transactions.";
                    toast = Toast.makeText(context, text, duration);
                    toast.show();
                }else {
                    hideResultsContainer();
                    getTransactions();
                }

            }
        });
        if(bundle!=null) {
            // A "beneficiary" extra starts a search at once; "none", the default when the key is
            // absent, skips it, and an empty string reaches the empty-box toast.
            String beneficiary = bundle.getString("beneficiary","none");
            if (!beneficiary.equals("none")) {
                searchBeneficiaryEditTextBox.setText(beneficiary);
                searchBeneficiaryEditTextBox.clearFocus();
                beneficiaryNumber = beneficiary;
                if (beneficiaryNumber.length() == 0) {
                    text = "Please enter the beneficiary number to fetch transactions.";
                    toast = Toast.makeText(context, text, duration);
                    toast.show();
                } else {
                    hideResultsContainer();
                    getTransactions();
                }
            }
        }

    }
    protected void getTransactions(){
        try{
            // The dialog shown here is dismissed in processFinish or processFinishError;
            // showTransactions also hides it on success.
            pDialog.setMessage("Loading Transaction Reports ...");
            showDialog(20000L);
            hideTransactionsHint();
            String[] params = {"beneficiaryNumber",beneficiaryNumber};
            // Same order as every request here: createEndPoint first, then the URL and data string
            // it prepared are read and passed to DoAsyncTask as a two-element array.
            wrproapi.createEndPoint("getTransactionReportByBeneficiary",params);
            String urlString = wrproapi.getEndpointURL();
            String data = wrproapi.getDataString();
            String[] paramsToPass = {urlString,data};
            asyncRequest = new DoAsyncTask();
            // The delegate must be set before execute so the reply reaches this activity's
            // callbacks.
            asyncRequest.delegate = this;
            asyncRequest.execute(paramsToPass);
        }catch(Exception ex){
            System.out.println(ex.getMessage());
        }
    }
    protected void showTransactions(){
        hideDialog();
        // Old rows are removed before the new list is drawn, so repeated searches do not stack
        // results.
        refreshView();
        showResultsContainer();
        // Row counter starting at 1: odd rows (1, 3, ...) get reports_table_bg_color1 and even
        // rows get reports_table_bg_color2.
        Integer i = 1;
        // An empty report still opens the results area but shows only a toast.
        if(transactionList.size()==0) {
            text = "No reports to show in the selected range";
            toast = Toast.makeText(context, text, duration);
            toast.show();
        }
        else
        {
            System.out.println("Transaction Size:"+transactionList.size());
            for(TransactionInReport trans: transactionList){
                inflatedView = inflater .inflate(R.layout.search_transaction_reports_table_layout, null);
                LinearLayout tableRowContainer = inflatedView.findViewById(R.id.tableRowContainer);
                if((i%2)==0) {
                    tableRowContainer.setBackgroundResource(R.color.reports_table_bg_color2);
                }
                else
                {
                    tableRowContainer.setBackgroundResource(R.color.reports_table_bg_color1);
                }
                i++;
                ImageView rechargeTypeIcon = inflatedView.findViewById(R.id.rechargeTypeIcon);
                // The recharge type string selects the row icon; a type that matches none of these
                // keeps whatever icon the row layout defines.
                if(trans.getService().equals("DTH") || trans.getService().equals("Television") ){
                    rechargeTypeIcon.setImageResource(R.drawable.dth_menu_icon);
                }
                else if(trans.getService().equals("Flexi") || trans.getService().equals("Prepaid Mobile") ){
                    rechargeTypeIcon.setImageResource(R.drawable.mobile_recharge_menu_icon);
                }
                else if(trans.getService().equals("BSNL Landline")){
                    rechargeTypeIcon.setImageResource(R.drawable.bsnl_landline_menu_icon);
                }
                else if(trans.getService().equals("Electricity Bill")){
                    rechargeTypeIcon.setImageResource(R.drawable.electricity_menu_icon);
                }
                else if(trans.getService().equals("Scratch Cards")){
                    rechargeTypeIcon.setImageResource(R.drawable.scratch_menu_icon);
                }

                TextView operator = inflatedView.findViewById(R.id.operator);
                operator.setText(trans.getOperator());
                TextView country = inflatedView.findViewById(R.id.country);
                country.setText(trans.getCountry());
                TextView dateTime_obj = inflatedView.findViewById(R.id.dateTime);
                dateTime_obj.setText(trans.getDate());
                TextView transactionId = inflatedView.findViewById(R.id.transactionId);
                transactionId.setText("ID: "+trans.getId());
                //Currency Value
                TextView mrp = inflatedView.findViewById(R.id.mrp);
                // The shown amount is MRP × mask_value passed through four_decimal_point. For
                // example, MRP 10 with mask_value 3.5 gives 35.
                mrp.setText(currency_code +" "+(stringOperation.four_decimal_point(trans.getMrp()*mask_value)));
                TextView status = inflatedView.findViewById(R.id.status);
                status.setText(trans.getStatus().toString());
                // Only the exact status "Success" gets the success color; every other status is
                // shown in the failure color.
                if(trans.getStatus().equals("Success")){
                    status.setTextColor(getResources().getColor(R.color.recharge_success_status_color));
                }
                else
                {
                    status.setTextColor(getResources().getColor(R.color.recharge_failure_status_color));
                }
                resend = inflatedView.findViewById(R.id.btnResend);
                // Only successful scratch-card recharges offer a resend, keyed by the recharge id
                // as a string.
                if (trans.getService().equals("Scratch Cards") && trans.getStatus().equals("Success")){
                    resend.setVisibility(View.VISIBLE);
                    resendOnClick(trans.getId().toString());
                }
                else
                {
                    resend.setVisibility(View.GONE);
                }

                reportsTableRowsContainer.addView(inflatedView);
            }
        }

    }

    protected void hideResultLoadingProgressBar(){
        resultsLoadingProgressBar.setVisibility(View.GONE);
    }
    protected void showResultLoadingProgressBar(){
        resultsLoadingProgressBar.setVisibility(View.VISIBLE);
    }
    protected void hideResultsContainer(){
        resultsContainer.setVisibility(View.GONE );
    }
    protected void showResultsContainer(){
        resultsContainer.setVisibility(View.VISIBLE );
    }
    protected void refreshView(){
        if(reportsTableRowsContainer.getChildCount()>0)
        {
            reportsTableRowsContainer.removeAllViews();
        }
    }
    protected void showTransactionHint(){
        searchTransactionHint.setVisibility(View.GONE );
    }
    protected void hideTransactionsHint(){
        searchTransactionHint.setVisibility(View.GONE);
    }
    /**
     * rechargeId is captured per call, so each row's button resends its own recharge through the
     * "resendScratchCard" endpoint.
     */
    protected void resendOnClick(final String rechargeId){
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pDialog.setMessage("Resending ...");
                showDialog();
                String[] params = {"rechargeId",rechargeId};
                wrproapi.createEndPoint("resendScratchCard", params);
                String urlString = wrproapi.getEndpointURL();
                String data = wrproapi.getDataString();
                String[] paramsToPass = {urlString, data};
                asyncRequest = new DoAsyncTask();
                asyncRequest.delegate = SearchTransactionActivity.this;
                asyncRequest.execute(paramsToPass);
            }
        });
    }
    //===Async request calling methods===
    @Override
    public void processFinishError(String output) {
        // A failed call of either kind, report or resend, ends here: the dialog is closed if still
        // open and a generic toast is shown.
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }

        context = this;
        duration = Toast.LENGTH_SHORT;
        msg = "Call failed due to bad connection.";
        toast = Toast.makeText(context, msg, duration);
        toast.show();
    }
    @Override
    public void processFinish(String output) {
            context = this;
            duration = Toast.LENGTH_SHORT;
        //End Duration and context for toast
        //Dismiss Progress Bar
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
        //Ends Progress Bar
        try {
            JSONObject response = new JSONObject(output);
            String response_code = response.getString("response_code");
            String responseFrom;
            // A missing or null response_from becomes an empty string, which routes the reply to
            // the message branch below.
            if(response.isNull("response_from"))
            {
                responseFrom="";
            }
            else
            {
                responseFrom = response.getString("response_from");
            }
            // Report replies are recognised by response_from; every other reply, a resend
            // included, is treated as a message result.
            if(responseFrom.equals("getTransactionReportByBeneficiary")) {
                if (response_code.equals("100")) {
                    transactionList = new ArrayList<>();
                    // The "total" object is not kept, but getJSONObject throws when it is missing,
                    // so a report without it ends in the generic failure toast.
                    response.getJSONObject("total");
                    currency = response.getString("currencyAbbreviation");
                    JSONArray transactionListJSON = response.getJSONArray("data");
                    for (Integer i = 0; i < transactionListJSON.length(); i++) {
                        TransactionInReport singleTransaction = new TransactionInReport();
                        JSONObject singleTransactionJSON = transactionListJSON.getJSONObject(i);
                        // rechargeId, rechargeAmount and commissionAmount arrive as strings and
                        // are converted; a non-numeric value throws NumberFormatException, caught
                        // by the general handler below.
                        singleTransaction.setId(Integer.valueOf(singleTransactionJSON.getString("rechargeId")));
                        singleTransaction.setService(singleTransactionJSON.getString("rechargeType"));
                        // When operator is null the recharge type doubles as the operator label.
                        if (singleTransactionJSON.isNull("operator")) {
                            singleTransaction.setOperator(singleTransactionJSON.getString("rechargeType"));
                        } else {
                            singleTransaction.setOperator(singleTransactionJSON.getString("operator"));
                        }
                        singleTransaction.setCountry(singleTransactionJSON.getString("beneficiaryCountry"));
                        singleTransaction.setMrp(Float.valueOf(singleTransactionJSON.getString("rechargeAmount")));
                        singleTransaction.setCommission(Float.valueOf(singleTransactionJSON.getString("commissionAmount")));
                        // createdTime is read as seconds and adjusted by unix_convertion before
                        // becoming a Date.
                        long unixSeconds = singleTransactionJSON.getLong("createdTime");
                        Date date = new Date(stringOperation.unix_convertion(unixSeconds) * 1000L); // *1000 is to convert seconds to milliseconds
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM y HH:mm"); // the format of your date
                        sdf.setTimeZone(TimeZone.getTimeZone(stringOperation.get_TimeZone())); // give a timezone reference for formatting
                        String formattedDate = sdf.format(date);
                        singleTransaction.setDate(formattedDate);
                        singleTransaction.setCurrency(currency);
                        singleTransaction.setStatus(singleTransactionJSON.getString("rechargeStatus"));
                        transactionList.add(singleTransaction);
                    }
                    showTransactions();
                } else if (response_code.equals("401")) {
                    session.logOut(getApplicationContext());
                } else {
                    // Any other code shows the server's error_message text.
                    msg = response.getString("error_message");
                    toast = Toast.makeText(context, msg, duration);
                    toast.show();
                }
            }
            else
            {
                if (response_code.equals("100")) {
                    // beneficiaryNumber is the number from the last search, whose rows hold the
                    // resend buttons.
                    msg = "Message sent successfully to " + beneficiaryNumber;
                } else if (response_code.equals("414")) {
                    // Code "414" gets a fixed retry message instead of the server's text.
                    msg = "Message could not be sent. Please try again";
                } else {
                    msg = response.getString("error_message");
                }
                toast = Toast.makeText(context, msg, duration);
                toast.show();
            }
        } catch (JSONException ex) {
            // Malformed JSON and any other exception both end in the same connection-failure
            // toast, so a parsing problem looks like a network one to the user.
            System.out.println(ex.getMessage());
            msg = "Call failed due to bad connection.";
            toast = Toast.makeText(context, msg, duration);
            toast.show();

        }
        catch(Exception ex)
        {
            System.out.println(ex.getMessage());
            msg = "Call failed due to bad connection.";
            toast = Toast.makeText(context, msg, duration);
            toast.show();
        }
    }
    @Override
    public void onBackPressed() {
        // Back first closes whichever drawer is open, checking left then right; only with both
        // closed does it open PrepaidActivity with pos 0 and finish this screen.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);

        } else if(drawerLayout.isDrawerOpen(Gravity.RIGHT)) {

            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            Intent intent = new Intent(SearchTransactionActivity.this, PrepaidActivity.class);
            bundle = new Bundle();
            bundle.putInt("pos", 0);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();


        }
    }
}
