/*
 * Shows a transaction report for a chosen date range and its totals. Two date pickers edit a start
 * and an end calendar; the start defaults to one day before now and the end to now. Each pick
 * rewrites a display label and a dd/MM/yyyy string, and getTransactions parses those strings,
 * checks that the span is 0 to 31 days, and posts it as Unix seconds through Volley. Both a Volley
 * success and a DoAsyncTask fallback reply go through onResponseSuccess. On code "100" that method
 * fills transactionList and the totals, then showTransactions rebuilds the table rows and summary
 * views. The search icon hides the results and runs the fetch again.
 */
package com.tortania.androidlab.flash.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.tortania.androidlab.flash.AsyncResponse;
import com.tortania.androidlab.flash.BaseActivity;
import com.tortania.androidlab.flash.DoAsyncTask;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.TransactionInReport;
import com.tortania.androidlab.flash.appUtility.StringOperation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionReportActivity extends BaseActivity implements AsyncResponse {
    Context context;
    View inflatedView;
    LayoutInflater inflater;
    CharSequence text;
    Toast toast;
    int duration;
    Bundle bundle;

    /**
     * The start and end dates being edited; the date-set listeners write into these, and the
     * update methods format them.
     */
    Calendar startDateCalendar;
    Calendar endDateCalendar;
    DatePickerDialog.OnDateSetListener startDate;
    DatePickerDialog.OnDateSetListener endDate;
    ImageView activityIcon;
    TextView activityName;
    LinearLayout transactionReportStartDateContainer;
    LinearLayout transactionReportEndDateContainer;
    TextView transactionReportSearchStartDate;
    TextView transactionReportSearchEndDate;
    TextView transactionReportMrp;
    TextView transactionReportMrpCurrency;
    TextView transactionReportCommissionCurrency;
    TextView transactionReportCommission;
    LinearLayout reportsTableRowsContainer;
    RelativeLayout searchIconContainer;
    ProgressBar resultsLoadingProgressBar;
    ScrollView resultsContainer;
    TextView noOfRecharges;
    /**
     * The dd/MM/yyyy forms of the two calendars; only the update-label methods write them, and
     * getTransactions parses them, so both must be set before a fetch.
     */
    private String from;
    private String to;
    /**
     * Filled by a "100" reply in onResponseSuccess and read by showTransactions and the summary
     * setters; these stay null until the first successful reply.
     */
    private List<TransactionInReport> transactionList;
    private Integer rechargeCount;
    private Float totalAmount;
    private Float totalCommission;
    private String currency;

    public DoAsyncTask asyncRequest;
    /**
     * Read from the session in onCreate; if that lookup throws it stays null, and the converted
     * MRP texts are then left as they were because their catch blocks swallow the error.
     */
    JSONObject currency_converter_obj=null;
    StringOperation stringOperation =null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_report);
        super.onCreateDrawer();

        // With no extras pos stays 0; Bundle.getInt also gives 0 when the key is absent. pos
        // selects the header title and icon from reportsMenuTitles and reportsMenuIcons.
        bundle = getIntent().getExtras();
        Integer pos = 0;
        if(bundle != null){
            pos = bundle.getInt("pos");
        }else{
            pos = 0;
        }
        activityIcon = findViewById(R.id.ipayheaderactivityIcon);
        activityName = findViewById(R.id.ipayheaderactivityName);

        transactionReportStartDateContainer = findViewById(R.id.transactionReportStartDateContainer);
        transactionReportEndDateContainer = findViewById(R.id.transactionReportEndDateContainer);
        transactionReportSearchStartDate = findViewById(R.id.transactionReportSearchStartDate);
        transactionReportSearchEndDate = findViewById(R.id.transactionReportSearchEndDate);
        transactionReportMrp = findViewById(R.id.transactionReportMrp);
        transactionReportMrpCurrency = findViewById(R.id.transactionReportMrpCurrency);
        transactionReportCommissionCurrency = findViewById(R.id.transactionReportCommissionCurrency);
        transactionReportCommission = findViewById(R.id.transactionReportCommission);
        reportsTableRowsContainer = findViewById(R.id.reportsTableRowsContainer);
        searchIconContainer = findViewById(R.id.searchIconContainer);
        resultsLoadingProgressBar = findViewById(R.id.resultsLoadingProgressBar);
        resultsContainer = findViewById(R.id.resultsContainer);
        noOfRecharges = findViewById(R.id.noOfRecharges);
        context = this;
        duration = Toast.LENGTH_SHORT;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        startDateCalendar = Calendar.getInstance();
        endDateCalendar = Calendar.getInstance();
        activityName.setText(reportsMenuTitles[pos]);
        activityIcon.setImageResource(reportsMenuIcons.getResourceId(pos, -1));

        // Any failure here is swallowed, leaving currency_converter_obj and/or stringOperation
        // null.
        try{
            currency_converter_obj = session.getCurrencyConversion();
            stringOperation = new StringOperation(this);
        } catch (Exception ex) {
        }

        // Moving the start back one day makes the first automatic search cover yesterday to today,
        // a span of 1 day that passes the 0–31 check.
        startDateCalendar.add(Calendar.DATE, -1);
        // Copies only the picked year, month and day into the calendar, keeping its time of day,
        // then refreshes the label and the from string.
        startDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                startDateCalendar.set(Calendar.YEAR, year);
                startDateCalendar.set(Calendar.MONTH, monthOfYear);
                startDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateSearchStartDateLabel();
            }

        };

        endDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                endDateCalendar.set(Calendar.YEAR, year);
                endDateCalendar.set(Calendar.MONTH, monthOfYear);
                endDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateSearchEndDateLabel();
            }

        };

        transactionReportStartDateContainer.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens on the calendar's current date, so a second visit starts from
                // the last pick.
                new DatePickerDialog(TransactionReportActivity.this, startDate, startDateCalendar
                        .get(Calendar.YEAR), startDateCalendar.get(Calendar.MONTH),
                        startDateCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }

        });

        transactionReportEndDateContainer.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(TransactionReportActivity.this, endDate, endDateCalendar
                        .get(Calendar.YEAR), endDateCalendar.get(Calendar.MONTH),
                        endDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Init Logic
        updateSearchStartDateLabel();
        updateSearchEndDateLabel();
        // getTransactions parses from and to, which the two label updates above have just filled.
        getTransactions();

        // Bind Events
        searchIconContainer.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Old results are hidden while the new request runs; showTransactions makes them
                // visible again only after a "100" reply.
                hideResultsContainer();
                getTransactions();
            }
        });
    }

    /**
     * Validates the selected range and sends it. No request is made when the span is over 31 days
     * or negative; a toast explains why.
     */
    protected void getTransactions() {
        try{
            pDialog.setMessage("Loading Transaction Reports ...");
            showDialog();

            // Both strings are read as midnight in the Asia/Dubai zone, so the two epoch values
            // differ by whole days and the day count below is exact.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            formatter.setTimeZone(TimeZone.getTimeZone("Asia/Dubai"));
            Date fromDate = formatter.parse(this.from);
            Date toDate = formatter.parse(this.to);

            // Epoch milliseconds are divided by 1000 because the endpoint receives seconds.
            long unixDateFrom = fromDate.getTime() / 1000L;
            long unixDateTo = toDate.getTime() / 1000L;
            long diff = toDate.getTime() - fromDate.getTime();

            // Integer division by 86,400,000 ms per day. For example, start one day after end
            // gives -86,400,000 / 86,400,000 = -1 and is rejected. The same start and end day
            // gives 0 and is accepted, with equal start and end seconds. A 32-day span is rejected
            // and a 31-day span is accepted.
            diff = diff / (24 * 60 * 60 * 1000);

            if (diff > 31){
                hideDialog();
                this.text = "Please enter a date range where the difference between Start Date and End Date is a month.(Max- 31 Days)";
                toast = Toast.makeText(context, this.text, Toast.LENGTH_LONG);
                toast.show();
            }else if (diff < 0){
                hideDialog();
                this.text = "Please enter a valid date range . Start Date must be before the End Date";
                toast = Toast.makeText(context, this.text, Toast.LENGTH_LONG);
                toast.show();
            }else {
                // Laid out as name, value, name, value for createEndPoint.
                String[] params = {"startDate", Long.toString(unixDateFrom), "endDate", Long.toString(unixDateTo) };

                wrproapi.createEndPoint("getTransactionReport", params);
                String url = wrproapi.getEndpointURL();
                // The request data goes through Gson to JSON text and then into a JSONObject,
                // because JsonObjectRequest takes a JSONObject body.
                JSONObject data = new JSONObject( new Gson().toJson(wrproapi.getData() ) );
                RequestQueue queue = Volley.newRequestQueue(this);

                JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                        url, data, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A Volley success goes straight to the shared parser under the
                        // "getTransactions" key.
                        onResponseSuccess("getTransactions", response);
                    }
                },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On any Volley error, the same URL and data string are sent again
                                // through DoAsyncTask with this activity as its delegate. The
                                // loading dialog stays up until processFinish or
                                // processFinishError hides it.
                                String urlString = wrproapi.getEndpointURL();
                                String data = wrproapi.getDataString();
                                String[] paramsToPass = {urlString, data};
                                asyncRequest = new DoAsyncTask();
                                asyncRequest.delegate = TransactionReportActivity.this;
                                asyncRequest.execute(paramsToPass);
                            }

                        }
                );
                // A new request queue is created for each search.
                queue.add(jsonRequest);
            }
        }catch(Exception ex){
            System.out.println(ex.getMessage() );
        }
    }


    /**
     * DoAsyncTask Response processing
     **/
    @Override
    public void processFinishError(String output){
        // Reached when the DoAsyncTask fallback fails; the dialog is closed and a generic
        // connection message is shown.
        hideDialog();
        Toast.makeText(this, "Could not connect to the server! Please try later.", Toast.LENGTH_LONG).show();
    }

    /**
     * DoAsyncTask Response processing
     **/
    @Override
    public void processFinish(String output){
        try{
            // The fallback reply text is parsed here and routed like a Volley success. Text that
            // is not valid JSON gets the same message as a failed connection.
            JSONObject response = new JSONObject(output);
            onResponseSuccess("getTransactions", response);
        }catch(JSONException ex){
            System.out.println(ex.getMessage() );
            hideDialog();
            Toast.makeText(this, "Could not connect to the server! Please try later.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * On Response Success processing
     **/
    protected void onResponseSuccess(String methodName, JSONObject response){
        // Handles only the "getTransactions" key; any other methodName does nothing. Code "100"
        // rebuilds the list and totals, "401" ends the session, and any other code shows the
        // reply's error_message.
        String response_code;
        JSONObject totalJSON;
        JSONArray transactionListJSON;
        TransactionInReport singleTransaction;
        JSONObject singleTransactionJSON;

        switch (methodName){
            case "getTransactions":
                try{
                    response_code = response.getString("response_code");
                    if(response_code.equals("100")){
                        // The list is replaced before any row is parsed. A JSONException partway
                        // through leaves it partly filled, but showTransactions is not called, so
                        // the table is not redrawn.
                        this.transactionList = new ArrayList<TransactionInReport>();
                        totalJSON = response.getJSONObject("total");

                        // The totals arrive as strings inside "total" and are converted to numbers
                        // here. The summary views show these values, not sums of the rows.
                        this.rechargeCount = Integer.valueOf(totalJSON.getString("rechargeCount"));
                        this.totalAmount = Float.valueOf(totalJSON.getString("rechargeAmount"));
                        this.totalCommission = Float.valueOf(totalJSON.getString("commissionAmount"));
                        this.currency = response.getString("currencyAbbreviation");

                        transactionListJSON = response.getJSONArray("data");
                        for (Integer i = 0; i < transactionListJSON.length(); i++) {
                            singleTransaction = new TransactionInReport();
                            singleTransactionJSON = transactionListJSON.getJSONObject(i);

                            singleTransaction.setId( Integer.valueOf(singleTransactionJSON.getString("rechargeId")) );
                            singleTransaction.setService(singleTransactionJSON.getString("rechargeType"));

                            // isNull is true for both a missing key and a JSON null; in either
                            // case the service type stands in for the operator.
                            if(singleTransactionJSON.isNull("operator")){
                                singleTransaction.setOperator(singleTransactionJSON.getString("rechargeType"));
                            }else{
                                singleTransaction.setOperator(singleTransactionJSON.getString("operator"));
                            }

                            String beneficiaryNumber = singleTransactionJSON.getString("beneficiaryNumber");
                            // org.json's getString returns the text "null" for a JSON null, so
                            // that text is shown as "-" instead.
                            if ((beneficiaryNumber.equals("null"))){
                                beneficiaryNumber = "-";
                            }
                            singleTransaction.setBeneficiaryNumber(beneficiaryNumber);
                            singleTransaction.setCountry(singleTransactionJSON.getString("beneficiaryCountry"));
                            singleTransaction.setMrp(Float.valueOf(singleTransactionJSON.getString("rechargeAmount")));
                            singleTransaction.setCommission(Float.valueOf(singleTransactionJSON.getString("commissionAmount")));

                            // createdTime goes through stringOperation.unix_convertion, and the
                            // result is treated as seconds. It is formatted as day, full month
                            // name, year and 24-hour time in the zone that stringOperation
                            // supplies.
                            long unixSeconds = singleTransactionJSON.getLong("createdTime");
                            Date date = new Date(stringOperation.unix_convertion(unixSeconds)*1000L);
                            SimpleDateFormat sdf =new SimpleDateFormat("dd MMMM y HH:mm");  // the format of your date
                            sdf.setTimeZone(TimeZone.getTimeZone(stringOperation.get_TimeZone()));// give a timezone reference for formating
                            String formattedDate = sdf.format(date);
                            singleTransaction.setDate(formattedDate);
                            // Every row takes the currency abbreviation of the whole reply.
                            singleTransaction.setCurrency(this.currency);
                            this.transactionList.add(singleTransaction);
                        }
                        // Runs only after every row has parsed.
                        showTransactions();
                    }else if(response_code.equals("401")){
                        session.logOut(getApplicationContext());
                    }else{
                        // "407", "406" or any other code: the reply's own message is shown.
                        hideDialog();
                        Toast.makeText(this, response.getString("error_message"), Toast.LENGTH_LONG).show();
                    }
                }catch(JSONException ex){
                    System.out.println(ex.getMessage() );
                    hideDialog();
                    Toast.makeText(this, "Could not connect to the server! Please try later.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Closes the loading dialog, clears the previous rows and shows the container before building
     * new rows. An empty list still shows the container and the totals, together with a toast.
     */
    protected void showTransactions(){
        hideDialog();
        refreshView();
        showResultsContainer();

        // Layout to create dynamically
        Integer i = 1;
        if(this.transactionList.size() == 0){
            this.text = "No reports to show in the selected range";
            toast = Toast.makeText(context, this.text, this.duration);
            toast.show();
        }
        for (TransactionInReport trans : this.transactionList) {
            // Inflated with no parent; the row is attached to the table at the end of the loop.
            inflatedView = inflater.inflate( R.layout.transaction_reports_table_layout ,null);
            LinearLayout tableRowContainer = inflatedView.findViewById( R.id.tableRowContainer );

            if( (i%2) == 0 ){
                tableRowContainer.setBackgroundResource( R.color.reports_table_bg_color2 );
            }else{
                tableRowContainer.setBackgroundResource( R.color.reports_table_bg_color1 );
            }

            i++;
            ImageView rechargeTypeIcon = inflatedView.findViewById(R.id.rechargeTypeIcon);
            // Service names map to menu icons. A name not listed here keeps whatever icon the row
            // layout defines.
            if (trans.getService().equals("DTH") || trans.getService().equals("Television")) {
                rechargeTypeIcon.setImageResource(R.drawable.dth_menu_icon);
            } else if (trans.getService().equals("Flexi") || trans.getService().equals("Prepaid Mobile")) {
                rechargeTypeIcon.setImageResource(R.drawable.mobile_recharge_menu_icon);
            } else if (trans.getService().equals("BSNL Landline")) {
                rechargeTypeIcon.setImageResource(R.drawable.bsnl_landline_menu_icon);
            } else if (trans.getService().equals("Electricity Bill")) {
                rechargeTypeIcon.setImageResource(R.drawable.electricity_menu_icon);
            } else if (trans.getService().equals("Scratch Cards")) {
                rechargeTypeIcon.setImageResource(R.drawable.scratch_menu_icon);
            } else if (trans.getService().equals("Consumer Wallet")) {
                rechargeTypeIcon.setImageResource(R.drawable.customer_wallet_menu_icon);
            }

            TextView operator = inflatedView.findViewById( R.id.operator );
            operator.setText( trans.getOperator() );

            TextView beneficiaryNumber = inflatedView.findViewById( R.id.beneficiaryNumber );
            beneficiaryNumber.setText( trans.getBeneficiaryNumber() );

            TextView country = inflatedView.findViewById( R.id.country );
            country.setText( trans.getCountry() );

            TextView dateTime = inflatedView.findViewById( R.id.dateTime );
            dateTime.setText(trans.getDate() );

            TextView transactionId = inflatedView.findViewById( R.id.transactionId );
            transactionId.setText( "ID: "+trans.getId() );

            TextView mrp = inflatedView.findViewById( R.id.mrp );
            // Shows the row MRP converted as MRP × currency_value with currency_code, to four
            // decimals. For example, MRP 10 with currency_value 0.5 gives "<code> 5.0000". If the
            // converter is null or lacks these keys, the text keeps its layout default.
            try {
                Float mask_value = Float.parseFloat(currency_converter_obj.getString("currency_value"));
                Float masked_mrp = trans.getMrp() *mask_value;
                mrp.setText(currency_converter_obj.getString("currency_code")+" "+String.format("%.4f", masked_mrp));
            }
            catch (Exception e){

            }
            TextView commission = inflatedView.findViewById( R.id.commission );
            // The commission text is filled in, but the view is hidden, so rows show no
            // commission.
            commission.setText( trans.getCurrency()+" "+String.format("%.4f", trans.getCommission()) );
            commission.setVisibility(View.GONE);
            reportsTableRowsContainer.addView(inflatedView);
        }

        // The summary comes from the reply's "total" block.
        setMrp();
        setCommission();
        setNoOfRecharges();
    }

    /**
     * Sets a Locale.US "dd MMM yyyy" label for display and the dd/MM/yyyy string that
     * getTransactions parses. That pattern must match the one getTransactions uses.
     */
    protected void updateSearchStartDateLabel() {

        String myFormat = "dd MMM yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        transactionReportSearchStartDate.setText(sdf.format(startDateCalendar.getTime()));

        String startDateFormat = "dd/MM/yyyy";
        SimpleDateFormat sdfFrom = new SimpleDateFormat(startDateFormat, Locale.US);
        this.from = sdfFrom.format(startDateCalendar.getTime());
    }

    protected void updateSearchEndDateLabel() {

        String myFormat = "dd MMM yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        transactionReportSearchEndDate.setText(sdf.format(endDateCalendar.getTime()));

        String endDateFormat = "dd/MM/yyyy";
        SimpleDateFormat sdfTo = new SimpleDateFormat(endDateFormat, Locale.US);
        this.to = sdfTo.format(endDateCalendar.getTime());
    }

    /**
     * Shows the reply's total MRP converted the same way as each row, as totalAmount ×
     * currency_value. Any exception, including a null converter, is swallowed and the labels keep
     * their previous text.
     */
    protected void setMrp(){
        try {
            Log.d("currency_converter_obj", currency_converter_obj.toString());
            Log.d("currency_value", currency_converter_obj.getString("currency_value"));
            Log.d("currency_code", currency_converter_obj.getString("currency_code"));
            Float mask_value = Float.parseFloat(currency_converter_obj.getString("currency_value"));
            Float masked_totalAmount = totalAmount *mask_value;
            transactionReportMrpCurrency.setText(currency_converter_obj.getString("currency_code"));
            transactionReportMrp.setText(" "+String.format("%.4f", masked_totalAmount ));
        } catch (Exception e) {

        }
    }

    /**
     * The total commission is shown unconverted, in the reply's currency, to four decimals.
     */
    protected void setCommission(){
        transactionReportCommissionCurrency.setText( this.currency );
        transactionReportCommission.setText( " "+String.format("%.4f", totalCommission ));
    }

    protected void setRechargeCount(){
        transactionReportCommission.setText( operatingCountry.getCurrencyAbbreviation()+" "+this.totalCommission.toString() );
    }

    protected void hideResultLoadingProgressBar(){
        resultsLoadingProgressBar.setVisibility(View.GONE);
    }

    protected void showResultLoadingProgressBar(){
        resultsLoadingProgressBar.setVisibility(View.VISIBLE);
    }

    protected void hideResultsContainer(){
        resultsContainer.setVisibility(View.GONE);
    }

    protected void showResultsContainer(){
        resultsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the rows of the previous search so that results do not pile up between searches.
     */
    protected void refreshView(){
        // Refresh inflated View
        if ( reportsTableRowsContainer.getChildCount() > 0 ){
            reportsTableRowsContainer.removeAllViews();
        }
    }

    /**
     * For example, a rechargeCount of 3 shows "3 Recharges".
     */
    protected void setNoOfRecharges(){
        noOfRecharges.setText( this.rechargeCount.toString()+" Recharges" );
    }
}
