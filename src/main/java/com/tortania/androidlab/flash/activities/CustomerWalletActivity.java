/*
 * Runs the consumer wallet top-up screen: the user looks up a consumer by code, enters an amount,
 * confirms it in a dialog, and the transfer is sent in the background. A lookup by the search icon
 * or Enter key fills a Customer object that the amount entry, confirmation dialog and result
 * screen all read. Confirm calls docustomerWalletTransfer, which hands the request to a
 * DoAsyncTask whose result returns through processFinish or processFinishError and replaces the
 * form with a result screen. The amount button's clickable flag is shared state that keeps one
 * transfer in flight at a time.
 */
package com.tortania.androidlab.flash.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.tortania.androidlab.flash.Customer;
import com.tortania.androidlab.flash.DoAsyncTask;
import com.tortania.androidlab.flash.MyFocusChangeListener;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.Wallet;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncResponse so that DoAsyncTask can hand the transfer result back to processFinish
 * or processFinishError.
 */
public class CustomerWalletActivity extends BaseActivity implements AsyncResponse {

    /**
     * Shared toast state reused by every response handler: each one sets text, then builds and
     * shows a toast with the application context and the short duration set in onCreate.
     */
    CharSequence text;
    int duration;
    Toast toast;
    Context context;

    Bundle bundle;

    ImageView activityIcon;
    TextView activityName;

    String serviceList;

    Button customerWalletButton;
    EditText customerWalletSearchBox;
    ImageView customerWalletSearchIcon;
    ProgressBar customerWalletProgressBar;
    CardView customerWalletDistributorCard;
    /**
     * Raw contents of the search box at the moment a lookup is started.
     */
    String searchKey;
    EditText customerWalletAmount;
    /**
     * Amount exactly as typed, kept as text for the confirmation dialog and the result screen,
     * while stockAmount holds the parsed number that is sent.
     */
    String customerWalletAmountStringValue;
    Button anotherStockTranferButton;
    /**
     * Parsed amount sent to the server; for input "250.50" it holds 250.5, so the request carries
     * "250.5" while the screens show "250.50".
     */
    private Float stockAmount;
    /**
     * Outcome fields passed to customerWalletPrintConfirmationScreenDetails; resultType is either
     * "SUCCESS" or "FAILURE" in the code below.
     */
    String resultType;
    String resultStatus;
    String resultStatusDescription;
    Button confirmDialogCancelButton;
    Button confirmDialogConfirmButton;

    TextView customerWalletName;
    TextView customerWalletEmail;
    TextView customerWalletContact;
    LinearLayout customerWalletContainer;

    TextView customerWalletDistributorName;
    TextView customerWalletDistributorShopName;
    TextView customerWalletDistributorCreditLimit;
    TextView customerWalletDistributorCreditOutstanding;
    TextView customerWalletDistributorWalletBalance;

    TextView customerWalletCashPaymentModeLabel;
    RadioGroup customerWalletCashPaymentMode;
    RadioButton customerWalletCashPaymentModeCheckedRadioButton;
    Integer cashPaymentModeIntegerValue;
    LinearLayout customerWalletChequeDetailsContainer;
    EditText customerWalletChequeNumber;
    EditText customerWalletBankName;
    String chequeNumber;
    String bankName;

    /**
     * Set only when a lookup returns code 100; the confirmation dialog and the result screen both
     * read its code and name, so they rely on a lookup having succeeded first.
     */
    private Customer customer;
    private Wallet userWallet;

    /**
     * Background task for the current transfer; a new one is made for each transfer.
     */
    public DoAsyncTask asyncRequest;

    /**
     * Copied from searchKey only after the length check passes, and used as the consumer code in
     * both the lookup and the transfer request.
     */
    private String customerCode;
    private String name;
    private String shopName;
    private String modeOfPay;
    AlertDialog.Builder confirmDialogBuilder;
    /**
     * Rebuilt on every tap of the amount button by printcustomerWalletConfirmDialogValues; the
     * Cancel and Confirm listeners read this field, so they act on the newest dialog.
     */
    AlertDialog confirmDialog;
    View confirmDialogView;


    RelativeLayout customerWalletConfirmDialogChequeNumberContainer;
    RelativeLayout customerWalletConfirmDialogBankNameContainer;
    TextView customerWalletConfirmDialogReceiptAmount;
    TextView customerWalletConfirmDialogCashPaymentMode;

    TextView customerWalletConfirmDialogChequeNumber;
    TextView customerWalletConfirmDialogBankName;
    TextView customerWalletConfirmDialogCustomerName;
    TextView customerWalletConfirmDialogCustomerCode;

    LinearLayout customerWalletConfirmationScreen;
    /**
     * Set from a successful reply, or to "-" when the request times out, and shown on the result
     * screen.
     */
    String transactionId;
    TextView customerWalletId;
    TextView customerWalletStatus;
    ImageView customerWalletStatusIcon;
    TextView customerWalletStatusMessage;

    TextView customerWalletConfirmationScreenCustomerCode;
    TextView customerWalletConfirmationScreenCustomerName;
    TextView customerWalletConfirmationScreenReceiptAmount;
    TextView customerWalletConfirmationScreenCashPaymentMode;


    /**
     * Binds the views, picks the header title and icon by menu position, sends the user to the
     * blocked screen when the service is not enabled, and wires the search, amount and restart
     * controls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_wallet);
        super.onCreateDrawer();

        // The application context is used for toasts and colour lookups in the handlers below.
        context = getApplicationContext();
        duration = Toast.LENGTH_SHORT;

        activityIcon = findViewById(R.id.ipayheaderactivityIcon);
        activityName = findViewById(R.id.ipayheaderactivityName);

        bundle = getIntent().getExtras();
        // Position 4 is used only when the intent has no extras; if extras exist without "pos",
        // Bundle.getInt gives 0.
        Integer pos = 4;
        if(bundle != null){
            pos = bundle.getInt("pos");
        }

        // pos indexes both the menu titles and the icon array, so it must be a valid index into
        // both.
        activityName.setText(navMenuTitles[pos]);
        activityIcon.setImageResource(icons.getResourceId(pos, -1));

        serviceList = session.getOperationalService();
        // The operational services arrive as one comma-separated string; "Consumer Wallet" must
        // match one element exactly, so an entry with spaces around it would not match.
        String serviceArray[] = serviceList.split(",");

        //If service is not available redirect to blocked activity
        if(!Arrays.asList(serviceArray).contains("Consumer Wallet")){
            directToBlockedActivity("Consumer Wallet",pos,"LEFT");
        }

        customerWalletSearchBox = findViewById(R.id.customerWalletSearchBox);
        customerWalletSearchBox.setOnFocusChangeListener(new MyFocusChangeListener(customerWalletSearchBox,this));


        customerWalletSearchIcon = findViewById(R.id.customerWalletSearchIcon);
        customerWalletProgressBar = findViewById(R.id.customerWalletProgressBar);
        customerWalletDistributorCard = findViewById(R.id.customerWalletDistributorCard);


        customerWalletAmount = findViewById(R.id.customerWalletAmount);
        customerWalletAmount.setOnFocusChangeListener(new MyFocusChangeListener(customerWalletAmount,this));

        customerWalletButton = findViewById(R.id.customerWalletButton);

        customerWalletName = findViewById(R.id.customerName);
        customerWalletEmail = findViewById(R.id.customerEmail);
        customerWalletContact = findViewById(R.id.customerContact);
        customerWalletContainer = findViewById(R.id.customerWalletContainer);


        customerWalletConfirmationScreen = findViewById(R.id.customerWalletConfirmationScreen);


        customerWalletId = findViewById(R.id.customerWalletId);
        customerWalletStatus = findViewById(R.id.customerWalletStatus);
        customerWalletStatusIcon = findViewById(R.id.customerWalletStatusIcon);
        customerWalletStatusMessage = findViewById(R.id.customerWalletStatusMessage);

        customerWalletConfirmationScreenCustomerCode = findViewById(R.id.customerWalletConfirmationScreenCustomerCode);
        customerWalletConfirmationScreenCustomerName = findViewById(R.id.customerWalletConfirmationScreenCustomerName);
        customerWalletConfirmationScreenReceiptAmount = findViewById(R.id.customerWalletConfirmationScreenReceiptAmount);

        anotherStockTranferButton = findViewById(R.id.anothercustomerWalletButton);

        // Starting a lookup clears focus and checks that the code is long enough before anything
        // is hidden or sent.
        customerWalletSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customerWalletSearchBox.clearFocus();

                searchKey = customerWalletSearchBox.getText().toString();
                // Any key of six or more characters is accepted: "AB12C" shows the toast, while
                // "AB12CD" and "AB12CDE" both start a lookup.
                if (searchKey.length() < 6) {
                    toast = Toast.makeText(getApplicationContext(), "Distributor code must be six characters long ", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    customerCode = searchKey;
                    // The card, amount field and button from a previous consumer are hidden first
                    // and come back only when the new lookup returns code 100, so stale details
                    // are not shown while it runs.
                    hidecustomerWalletDistributorCard();
                    hidecustomerWalletReceiptAmountEditText();
                    hidecustomerWalletButton();
                    getCustomerDetails();
                }
            }
        });

        // Lets the keyboard's Enter key start the same lookup as the search icon.
        customerWalletSearchBox.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is handled and consumed; returning false for every
                // other key lets the EditText process normal typing.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)&&(keyCode == KeyEvent.KEYCODE_ENTER)){

                    customerWalletSearchBox.clearFocus();
                    searchKey = customerWalletSearchBox.getText().toString();
                    if (searchKey.length() < 6) {
                        toast = Toast.makeText(getApplicationContext(), "Distributor code must be six characters long ", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        customerCode = searchKey;
                        hidecustomerWalletDistributorCard();
                        hidecustomerWalletReceiptAmountEditText();
                        hidecustomerWalletButton();
                        getCustomerDetails();
                    }
                    return true;
                }else{
                    return false;
                }

            }
        });

        customerWalletButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The button is disabled first so a second tap cannot open a second dialog or send
                // a second transfer. Every path here that does not open the dialog enables it
                // again. After Confirm it stays disabled until processFinish or processFinishError
                // runs.
                customerWalletButton.setClickable(false);
                // The amount is read each time, so an edit made after Cancel is picked up on the
                // next tap.
                customerWalletAmountStringValue = customerWalletAmount.getText().toString();

                if (customerWalletAmountStringValue.length() > 0) {
                    // Check amount entered is a number.
                    try{
                        // Float.valueOf accepts forms such as "100", "12.5" or "1e3", the last
                        // becoming 1000.0.
                        stockAmount = Float.valueOf(customerWalletAmountStringValue);


                        // The dialog must be built before show() is called, because building it is
                        // what assigns confirmDialog.
                        printcustomerWalletConfirmDialogValues();
                        confirmDialog.show();

                    }catch(NumberFormatException e){
                        customerWalletButton.setClickable(true);
                        e.printStackTrace();
                    }
                } else if(customerWalletAmountStringValue.length()==0){
                    customerWalletButton.setClickable(true);
                    toast = Toast.makeText(getApplicationContext(), "Please enter Receipt Amount to transfer stock.", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if(customerWalletAmountStringValue.equals(".")){
                    customerWalletButton.setClickable(true);
                    toast = Toast.makeText(getApplicationContext(), "Please enter a Receipt Amount to transfer stock." +
                            "Receipt Amount be a number.", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        // Restarts this activity with its own intent, so the "pos" extra is kept and every field
        // and view starts fresh.
        anotherStockTranferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        });
    }

    /**
     * Posts the consumer code to the "getConsumer" endpoint with Volley and fills the customer
     * card from the reply; the progress dialog shown here is hidden by each handled reply code
     * except 401.
     */
    protected void getCustomerDetails() {
        try {
            pDialog.setMessage("Loading Consumer Details ...");
            showDialog();

            String[] params = {"distributorCode", customerCode};
            wrproapi.createEndPoint("getConsumer", params);
            String url = wrproapi.getEndpointURL();

            // The endpoint's data object is turned into JSON text with Gson and parsed again into
            // the JSONObject that Volley's JsonObjectRequest takes as its body.
            String jsonString = new Gson().toJson(wrproapi.getData());
            JSONObject data = new JSONObject(jsonString);
            // A new request queue is created for each lookup.
            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {

                        // getString throws JSONException if response_code is absent, which sends
                        // control to the catch below.
                        String response_code = response.getString("response_code");
                        System.out.println("Response Code:" + response_code);
                        // Code 100 means the consumer was found; the "user" object is required
                        // here and a missing one also ends in the catch.
                        if (response_code.equals("100")) {
                            JSONObject user = response.getJSONObject("user");

                            customer = new Customer();

                            //set code
                            if(!user.isNull("distributorCode")){
                                customer.setCode(user.getString("distributorCode"));
                            }else{
                                customer.setCode("");
                            }

                            //set name
                            if(!user.isNull("name")){
                                customer.setName(user.getString("name"));
                            }else{
                                customer.setName("");
                            }

                            //set email
                            if(!user.isNull("emailId")){
                                customer.setEmail(user.getString("emailId"));
                            }else{
                                customer.setEmail("");
                            }

                            //set contact
                            if(!user.isNull("phoneMobile")){
                                customer.setContact(user.getString("phoneMobile"));
                            }else{
                                customer.setContact("");
                            }

                            // The customer object is filled before printDistributorDetails reads
                            // it, and the amount field and button appear only after a successful
                            // lookup.
                            hideDialog();
                            showcustomerWalletDistributorCard();
                            printDistributorDetails();
                            showcustomerWalletReceiptAmountEditText();
                            showcustomerWalletButton();
                        } else if (response_code.equals("401")) {
                            // A 401 reply ends the session through the session object.
                            session.logOut(getApplicationContext());
                        } else if (response_code.equals("407")) {
                            hideDialog();
                            text = "Please enter distributor code.";
                            toast = Toast.makeText(context, text, duration);
                            toast.show();
                        } else if (response_code.equals("406")) {

                            text = "The distributor code is Invalid.";
                            hideDialog();
                            toast = Toast.makeText(context, text, duration);
                            toast.show();
                        } else if (response_code.equals("405")) {

                            text = "Transfer not authenticated.";
                            hideDialog();
                            toast = Toast.makeText(context, text, duration);
                            toast.show();
                        } else {

                            // Any other code needs an error_message field. If it is missing,
                            // getString throws JSONException, and the catch below tells the user.
                            text = response.getString("error_message");
                            hideDialog();
                            toast = Toast.makeText(context, text, duration);
                            toast.show();

                        }
                    } catch (JSONException ex) {
                        System.out.println(ex.getMessage());
                        hideDialog();
                        text = "Call failed due to bad connection.";
                        toast = Toast.makeText(context, text, duration);
                        toast.show();
                    }
                }
            },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            System.out.println("Error" + error.getMessage());

                            //hide the progress dialog
                            hideDialog();
                            text = "Call failed due to bad connection.";
                            toast = Toast.makeText(context, text, duration);
                            toast.show();
                        }
                    });

            queue.add(request);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * The helpers below switch single views between VISIBLE and GONE; GONE also frees the view's
     * space in the layout.
     */
    protected void showcustomerWalletDistributorCard() {
        customerWalletDistributorCard.setVisibility(View.VISIBLE);
    }

    protected void printDistributorDetails() {
        customerWalletName.setText(customer.getName());
        customerWalletEmail.setText(customer.getEmail());
        customerWalletContact.setText(customer.getContact());
    }

    protected void showcustomerWalletReceiptAmountEditText() {
        customerWalletAmount.setVisibility(View.VISIBLE);
    }

    protected void hidecustomerWalletDistributorCard() {
        customerWalletDistributorCard.setVisibility(View.GONE);
    }

    protected void hidecustomerWalletReceiptAmountEditText() {
        customerWalletAmount.setVisibility(View.GONE);
    }

    /**
     * Hiding the button only changes visibility; its clickable flag is handled separately by the
     * amount click listener and the result handlers.
     */
    protected void hidecustomerWalletButton() {
        customerWalletButton.setVisibility(View.GONE);
    }

    protected void showcustomerWalletButton() {
        customerWalletButton.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new confirmation dialog each time it is called, filled with the consumer's code,
     * name and the typed amount, and assigns it to confirmDialog without showing it.
     */
    protected void printcustomerWalletConfirmDialogValues() {

            customerWalletButton.setClickable(false);
            confirmDialogBuilder = new AlertDialog.Builder(this);
            // Not cancelable, so back presses and outside taps do not close it and only Cancel or
            // Confirm can dismiss it.
            confirmDialogBuilder.setCancelable(false);

            // Inflated with no parent because AlertDialog.Builder.setView attaches the view
            // itself.
            confirmDialogView = getLayoutInflater().inflate(R.layout.customer_wallet_confirm_dialog_layout,null);


            customerWalletConfirmDialogCustomerCode = confirmDialogView.findViewById(R.id.customerWalletConfirmDialogCustomerCode);
            customerWalletConfirmDialogCustomerName = confirmDialogView.findViewById(R.id.customerWalletConfirmDialogCustomerName);
            customerWalletConfirmDialogReceiptAmount = confirmDialogView.findViewById(R.id.customerWalletConfirmDialogReceiptAmount);



            confirmDialogCancelButton = confirmDialogView.findViewById(R.id.confirmDialogCancelButton);
            confirmDialogConfirmButton = confirmDialogView.findViewById(R.id.confirmDialogConfirmButton);


            customerWalletConfirmDialogCustomerCode.setText(customer.getCode());
            customerWalletConfirmDialogCustomerName.setText(customer.getName());
            // Shows the currency abbreviation from the session followed by the raw typed text, for
            // example "XYZ 250.50".
            customerWalletConfirmDialogReceiptAmount.setText(session.getCurrencyAbbreviation() +" "+ customerWalletAmountStringValue);




            // Cancel closes the dialog and makes the amount button usable again, since no request
            // was sent.
            confirmDialogCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    customerWalletButton.setClickable(true);

                }
            });

            // Confirm leaves the amount button not clickable; it is made clickable again only when
            // the transfer result arrives.
            confirmDialogConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    docustomerWalletTransfer();
                }
            });
            confirmDialogBuilder.setView(confirmDialogView);

            // The dialog is created only after the view and listeners are set up, so the finished
            // dialog is the one stored in the field.
            confirmDialog = confirmDialogBuilder.create();

    }

    /**
     * Sends the transfer in the background; the result comes back through the AsyncResponse
     * callbacks rather than a return value.
     */
    protected void docustomerWalletTransfer() {
        try {
            pDialog.setMessage("Processing ...");
            showDialog();

            // The params array holds alternating key and value entries, in the same form as the
            // lookup in getCustomerDetails.
            String[] params = {"distributorCode", customerCode, "amount", stockAmount.toString()};
            // The "transferStockConsumer" endpoint carries the consumer code and the parsed
            // amount; its URL and body text are read back and handed to the task.
            wrproapi.createEndPoint("transferStockConsumer", params);
            String urlString = wrproapi.getEndpointURL();
            String data = wrproapi.getDataString();
            String paramsToPass[] = {urlString, data};

            // A fresh task is needed for each transfer, since an AsyncTask instance can be
            // executed only once.
            asyncRequest = new DoAsyncTask();

            // The delegate must be set before execute so the task knows where to deliver
            // processFinish or processFinishError.
            asyncRequest.delegate = this;

            asyncRequest.execute(paramsToPass);

        } catch (Exception ex) {
            System.out.println(ex.getMessage());

        }
    }

    /**
     * Handles a transfer that produced no usable reply: a timeout shows an "unknown" status with
     * the id "-", and any other error shows a plain failure; both paths make the amount button
     * clickable again.
     */
    @Override
    public void processFinishError(String output) {
        // The task reports a timeout with the exact string "timeout"; every other error text takes
        // the else branch.
        if(output.equals("timeout")) {
            resetWallet();
            // No transaction id is received on this path, and the top-up may or may not have
            // been made, so the screen says the outcome is unknown.
            transactionId = "-";
            hidecustomerWalletContainer();
            hideDialog();
            showcustomerWalletConfirmationScreen();
            resultType = "FAILURE";
            resultStatus = "Wallet Topup Status Unknown";
            resultStatusDescription = "Request timed out. Check your wallet's transactions before topping up again.";
            customerWalletPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);
            resetWallet();
            customerWalletButton.setClickable(true);
        }else{
            // Errors other than a timeout keep the previous transactionId value, but the failure
            // layout hides the id view, so it is not shown.
            hidecustomerWalletContainer();
            hideDialog();
            showcustomerWalletConfirmationScreen();
            resultType = "FAILURE";
            resultStatus = "Wallet Topup Failed";
            resultStatusDescription = "Call failed due to bad connection.";
            customerWalletPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);
            customerWalletButton.setClickable(true);
        }
    }

    /**
     * Parses the transfer reply and switches from the form to the result screen with a success or
     * failure status.
     */
    @Override
    public void processFinish(String output){
        //Here you will receive the result fired from async class
        try{
            System.out.println("\nOutput:"+output);
            // Any text that is not a JSON object throws JSONException and shows the generic
            // failure message.
            JSONObject response  = new JSONObject(output);
            String response_code = response.getString("response_code");

            if(response_code.equals("100")){
                // A code 100 reply without a transactionId throws JSONException, so it also ends
                // on the failure screen.
                transactionId  = response.getString("transactionId");
                System.out.println("TransactionID: "+ transactionId);
                hidecustomerWalletContainer();
                hideDialog();
                showcustomerWalletConfirmationScreen();
                resultType = "SUCCESS";
                resultStatus = "Wallet Topup Success";
                resultStatusDescription = "";
                customerWalletPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);
                resetWallet();


            }else if(response_code.equals("401")){
                // On 401 the session is logged out and no result screen is shown.
                session.logOut(getApplicationContext());
            }else{
                hidecustomerWalletContainer();
                hideDialog();
                showcustomerWalletConfirmationScreen();
                resultType = "FAILURE";
                resultStatus = "Wallet Topup Failed";
                // The server's error_message becomes the failure text; if that field is missing,
                // the JSONException branch shows the generic message instead.
                resultStatusDescription = response.getString("error_message");
                customerWalletPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);
            }
        }catch(JSONException ex){
            System.out.println(ex.getMessage());
            hidecustomerWalletContainer();
            hideDialog();
            showcustomerWalletConfirmationScreen();
            resultType = "FAILURE";
            resultStatus = "Wallet Topup Failed";
            resultStatusDescription = "Call failed due to bad connection.";
            customerWalletPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);
        }catch(Exception ex){
            System.out.println(ex.getMessage());
            hidecustomerWalletContainer();
            hideDialog();
            showcustomerWalletConfirmationScreen();
            resultType = "FAILURE";
            resultStatus = "Wallet Topup Failed";
            resultStatusDescription = "Call failed due to bad connection.";
            customerWalletPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);
        }
        // Runs after every branch, including 401 and both catches, so a finished transfer always
        // releases the amount button.
        customerWalletButton.setClickable(true);
    }

    protected void hidecustomerWalletContainer() {
        customerWalletContainer.setVisibility(View.GONE);
    }

    protected void showcustomerWalletContainer() {
        customerWalletContainer.setVisibility(View.VISIBLE);
    }

    protected void hidecustomerWalletConfirmationScreen() {
        customerWalletConfirmationScreen.setVisibility(View.GONE);
    }

    protected void showcustomerWalletConfirmationScreen() {
        customerWalletConfirmationScreen.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the result screen: the icon, status colour and either the transaction id or the
     * failure message depend on resultType, while the status line, customer code, name and amount
     * are set in both cases.
     */
    protected void customerWalletPrintConfirmationScreenDetails(String resultType,
                                     String resultStatus,
                                     String resultStatusDescription) {


        // The callers pass the literal "SUCCESS", and equal string literals are the same interned
        // object in Java, so this reference comparison matches on the success path.
        if(resultType=="SUCCESS") {
            customerWalletStatusIcon.setImageResource(R.drawable.success_tick);
            customerWalletStatusMessage.setVisibility(View.GONE);
            // Reads the transactionId field rather than a parameter, so it must be set before this
            // method is called.
            customerWalletId.setText("ID: "+ transactionId);
            customerWalletStatus.setTextColor(ContextCompat.getColor(context, R.color.recharge_success_status_color));

        }else{
            customerWalletStatusIcon.setImageResource(R.drawable.fail_cross);
            customerWalletStatusMessage.setText(resultStatusDescription);
            // On failure the id view is hidden and the status message carries the description.
            customerWalletId.setVisibility(View.GONE);
            customerWalletStatus.setTextColor(ContextCompat.getColor(context, R.color.recharge_failure_status_color));
        }

        customerWalletStatus.setText(resultStatus);
        customerWalletConfirmationScreenCustomerCode.setText(customer.getCode());
        customerWalletConfirmationScreenCustomerName.setText(customer.getName());
        // Uses the operating country's currency abbreviation with the raw typed amount, for
        // example "XYZ 250.50".
        customerWalletConfirmationScreenReceiptAmount.setText(operatingCountry.getCurrencyAbbreviation() +" "+customerWalletAmountStringValue);
    }
    protected void clearSearchText() {
        customerWalletSearchBox.setText("");
    }

    /**
     * Closes whichever drawer is open before leaving the screen; only when neither is open does
     * back go to the prepaid screen.
     */
    @Override
    public void onBackPressed() {
        // Close the drawer if open, else back button presses works
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }else if(drawerLayout.isDrawerOpen(Gravity.RIGHT)){
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
        else {
            // Opens the prepaid screen at menu position 0 and finishes this activity, so back does
            // not return here.
            Intent mainPrepaidActivityIntent = new Intent(this,PrepaidActivity.class);
            bundle = new Bundle();
            bundle.putInt("pos", 0);
            mainPrepaidActivityIntent.putExtras(bundle);
            startActivity(mainPrepaidActivityIntent);
            finish();
        }
    }


}
