/*
 * Runs a receipt-issuing flow inside one activity by switching view visibility between a lookup
 * form and a result screen. A Volley request loads the distributor. A form is checked and echoed
 * in a confirm dialog that is rebuilt on each press. The issue request runs through DoAsyncTask,
 * whose outcome comes back to processFinish or processFinishError. Fields set in earlier stages,
 * chiefly distributor, modeOfPay, receiptAmount, receiptAmountStringValue, chequeNumber and
 * bankName, are read by later ones, so a lookup must succeed before the form appears and the
 * dialog must be built before it is shown. The issue-another button hides the result screen and
 * resets the form for a new lookup.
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
import com.tortania.androidlab.flash.DoAsyncTask;
import com.tortania.androidlab.flash.Me;
import com.tortania.androidlab.flash.MyFocusChangeListener;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.Wallet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for issuing a receipt to a distributor. The flow is: search by distributor code, show the
 * distributor's wallet and the receipt inputs, confirm in a dialog, send the request, then show
 * the result screen. distributor, modeOfPay, receiptAmountStringValue and transactionId carry state
 * between these steps.
 */
public class IssueReceiptActivity extends BaseActivity implements AsyncResponse {
    /**
     * Read from the server reply on success, or set to "-" on a timeout; the result screen prints
     * it only for a SUCCESS result.
     */
    String transactionId;
    /**
     * Built only after a lookup returns "100". printDistributorDetails, the confirm dialog and the
     * result screen all dereference it, so none of them may run before a successful lookup.
     */
    private Me distributor;
    /**
     * Copied from the search box only once its text has at least six characters, then sent in both
     * the lookup and the issue request.
     */
    private String distributorCode;
    private String name;
    private String shopName;
    /**
     * WALLET
     */
    private Wallet userWallet;
    /**
     * Parsed from the amount box when the issue button is pressed, and sent by doCloseCredit in
     * Float string form, so a typed "0100" goes out as "100.0".
     */
    private Float receiptAmount;
    /**
     * Upper-cased text of the checked radio button, so a label "Cheque" becomes "CHEQUE". This one
     * string is compared against "CHEQUE" to pick the cheque path and is also sent as
     * transactionMode.
     */
    private String modeOfPay;

    String chequeNumber;
    String bankName;


    /**
     * Holds the launching intent's extras in onCreate and is replaced with a fresh bundle in
     * onBackPressed.
     */
    Bundle bundle;

    ProgressBar issueReceiptProgressBar;
    LinearLayout issueReceiptContainer;
    LinearLayout issueReceiptConfirmationScreen;

    RadioButton issueReceiptCashPaymentModeCheckedRadioButton;

    ImageView issueReceiptStatusIcon;

    TextView issueReceiptStatus;
    TextView issueReceiptStatusMessage;
    TextView issueReceiptId;

    TextView issueReceiptConfirmationScreenDistributorCode;
    TextView issueReceiptConfirmationScreenDistributorName;
    TextView issueReceiptConfirmationScreenReceiptAmount;
    TextView issueReceiptConfirmationScreenCashPaymentMode;

    Button issueReceiptButton;
    Button issueAnotherReceiptButton;

    ImageView activityIcon;
    TextView activityName;
    CharSequence text;
    Context context;

    /**
     * Confirm Dialog View elements
     */
    Button confirmDialogCancelButton;
    Button confirmDialogConfirmButton;

    TextView issueReceiptConfirmDialogDistributorCode;
    TextView issueReceiptConfirmDialogDistributorName;
    TextView issueReceiptConfirmDialogReceiptAmount;

    TextView issueReceiptConfirmDialogCashPaymentMode;

    RelativeLayout issueReceiptConfirmDialogChequeNumberContainer;
    TextView issueReceiptConfirmDialogChequeNumber;
    RelativeLayout issueReceiptConfirmDialogBankNameContainer;
    TextView issueReceiptConfirmDialogBankName;

    LinearLayout issueReceiptChequeDetailsContainer;

    TextView issueReceiptCashPaymentModeLabel;
    RadioGroup issueReceiptCashPaymentMode;

    EditText issueReceiptSearchBox;
    EditText issueReceiptReceiptAmount;
    EditText issueReceiptChequeNumber;
    EditText issueReceiptBankName;

    ImageView issueReceiptSearchIcon;

    CardView issueReceiptDistributorCard;

    TextView issueReceiptDistributorName;
    TextView issueReceiptDistributorShopName;
    TextView issueReceiptDistributorWalletBalance;
    TextView issueReceiptDistributorCreditLimit;
    TextView issueReceiptDistributorCreditOutstanding;

    /**
     * Id of the checked payment radio button; RadioGroup reports -1 when none is checked, which
     * the issue button treats as no mode chosen.
     */
    Integer cashPaymentModeIntegerValue;

    /**
     * Raw text of the amount box, kept beside receiptAmount so the dialog and result screen show
     * exactly what was typed rather than the parsed number.
     */
    String receiptAmountStringValue;


    Toast toast;

    /**
     * Recreated by printIssueReceiptConfirmDialogValues on every valid press of the issue button,
     * so confirmDialog stays null until that method has run once.
     */
    AlertDialog.Builder confirmDialogBuilder;
    AlertDialog confirmDialog;
    View confirmDialogView;
    int duration;
    /**
     * The pending issue request; its delegate is this activity, which receives the outcome through
     * the AsyncResponse callbacks.
     */
    public DoAsyncTask asyncRequest;
    String searchKey;
    String resultStatus;
    String resultStatusDescription;
    /**
     * Either "SUCCESS" or "FAILURE", passed with resultStatus and resultStatusDescription to
     * issueReceiptPrintConfirmationScreenDetails, where it picks the icon, the colour and whether
     * the id or the description line is shown.
     */
    String resultType;
    /**
     * Binds every view, installs the listeners that drive each stage, and sets the header from the
     * pos extra. All the lookups here must finish before any listener fires, because the handlers
     * use these fields directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_receipt);
        super.onCreateDrawer();
        context = getApplicationContext();
        duration = Toast.LENGTH_SHORT;

        activityIcon = findViewById(R.id.ipayheaderactivityIcon);
        activityName = findViewById(R.id.ipayheaderactivityName);

        issueReceiptSearchBox = findViewById(R.id.issueReceiptSearchBox);
        issueReceiptSearchBox.setOnFocusChangeListener(new MyFocusChangeListener(issueReceiptSearchBox, this));

        issueReceiptSearchIcon = findViewById(R.id.issueReceiptSearchIcon);
        issueReceiptProgressBar = findViewById(R.id.issueReceiptProgressBar);
        issueReceiptDistributorCard = findViewById(R.id.issueReceiptDistributorCard);

        issueReceiptDistributorName = findViewById(R.id.issueReceiptDistributorName);
        issueReceiptDistributorShopName = findViewById(R.id.issueReceiptDistributorShopName);
        issueReceiptDistributorWalletBalance = findViewById(R.id.issueReceiptDistributorWalletBalance);
        issueReceiptDistributorCreditLimit = findViewById(R.id.issueReceiptDistributorCreditLimit);
        issueReceiptDistributorCreditOutstanding = findViewById(R.id.issueReceiptDistributorOutstandingCredit);

        issueReceiptChequeDetailsContainer = findViewById(R.id.issueReceiptChequeDetailsContainer);

        issueReceiptChequeNumber = findViewById(R.id.issueReceiptChequeNumber);
        issueReceiptBankName = findViewById(R.id.issueReceiptBankName);
        issueReceiptReceiptAmount = findViewById(R.id.issueReceiptReceiptAmount);
        issueReceiptReceiptAmount.setOnFocusChangeListener(new MyFocusChangeListener(issueReceiptReceiptAmount, this));

        issueReceiptCashPaymentModeLabel = findViewById(R.id.issueReceiptCashPaymentModeLabel);
        issueReceiptCashPaymentMode = findViewById(R.id.issueReceiptCashPaymentMode);

        issueReceiptButton = findViewById(R.id.issueReceiptButton);

        issueReceiptContainer = findViewById(R.id.issueReceiptContainer);
        issueReceiptConfirmationScreen = findViewById(R.id.issueReceiptConfirmationScreen);
        issueAnotherReceiptButton = findViewById(R.id.issueAnotherReceiptButton);

        issueReceiptStatusIcon = findViewById(R.id.issueReceiptStatusIcon);
        issueReceiptStatus = findViewById(R.id.issueReceiptStatus);
        issueReceiptStatusMessage = findViewById(R.id.issueReceiptStatusMessage);
        issueReceiptId = findViewById(R.id.issueReceiptId);

        issueReceiptConfirmationScreenDistributorCode = findViewById(R.id.issueReceiptConfirmationScreenDistributorCode);
        issueReceiptConfirmationScreenDistributorName = findViewById(R.id.issueReceiptConfirmationScreenDistributorName);
        issueReceiptConfirmationScreenCashPaymentMode = findViewById(R.id.issueReceiptConfirmationScreenCashPaymentMode);
        issueReceiptConfirmationScreenReceiptAmount = findViewById(R.id.issueReceiptConfirmationScreenReceiptAmount);

        // These start as "" so that a cash receipt sends empty cheque fields in doCloseCredit.
        // A CHEQUE receipt fills them and a cash receipt empties them again.
        chequeNumber = "";
        bankName = "";

        // The search icon and the Enter key run the same check. Codes shorter than six characters
        // only raise a toast, and codes of six or more characters are accepted as typed.
        issueReceiptSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                issueReceiptSearchBox.clearFocus();
                searchKey = issueReceiptSearchBox.getText().toString();

                if(searchKey.length() < 6) {
                    toast = Toast.makeText(getApplicationContext(), "Distributor code must be six characters long ", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    distributorCode = searchKey;
                    // The card and form are hidden before the new lookup so details of a previous
                    // distributor are not left on screen while the request is in flight; only the
                    // success path shows them again.
                    hideIssueReceiptDistributorCard();
                    hideIssueReceiptReceiptAmountEditText();
                    hideIssueReceiptCashPaymentModeLabel();
                    hideIssueReceiptCashPaymentRadioGroup();
                    hideIssueReceiptButton();

                    getDistributorDetails();
                }

            }
        });

        // Only the key-down of Enter is consumed by returning true; every other key returns false
        // so the EditText still handles normal typing.
        issueReceiptSearchBox.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press

                    issueReceiptSearchBox.clearFocus();
                    searchKey = issueReceiptSearchBox.getText().toString();

                    if(searchKey.length() < 6) {
                        toast = Toast.makeText(getApplicationContext(), "Distributor code must be six characters long ", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        distributorCode = searchKey;
                        hideIssueReceiptDistributorCard();
                        hideIssueReceiptReceiptAmountEditText();
                        hideIssueReceiptCashPaymentModeLabel();
                        hideIssueReceiptCashPaymentRadioGroup();
                        hideIssueReceiptButton();

                        getDistributorDetails();
                    }
                    return true;
                }
                return false;
            }
        });


        // Toggles the cheque inputs as the mode changes. Clearing the cheque boxes on a non-cheque
        // choice stops an earlier cheque number from reappearing if the user switches back. A
        // checkedId of -1, as sent when the group is cleared, is ignored.
        issueReceiptCashPaymentMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                if (checkedId != -1) {
                    issueReceiptCashPaymentModeCheckedRadioButton = findViewById(checkedId);
                    modeOfPay = issueReceiptCashPaymentModeCheckedRadioButton.getText().toString().toUpperCase();

                    if (modeOfPay.equals("CHEQUE")) {
                        showIssueReceiptChequeDetailsContainer();
                    } else {
                        resetIssueReceiptChequeNumber();
                        resetIssueReceiptBankName();
                        hideIssueReceiptChequeDetailsContainer();
                    }
                }
            }
        });

        // Validates the form and opens the confirm dialog. An amount and a checked mode are both
        // needed to enter the first branch. The later checks run only when one of these is
        // missing, in the order: empty amount, a lone ".", then no mode selected.
        issueReceiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receiptAmountStringValue = issueReceiptReceiptAmount.getText().toString();
                cashPaymentModeIntegerValue = issueReceiptCashPaymentMode.getCheckedRadioButtonId();

                if(receiptAmountStringValue.length() > 0 && cashPaymentModeIntegerValue != -1) {

                    try {
                        // Float.valueOf accepts forms such as "12.5" or "1e3". Text it cannot
                        // parse throws NumberFormatException, which is caught below; the stack
                        // trace is printed and neither a toast nor the dialog appears.
                        receiptAmount = Float.valueOf(receiptAmountStringValue);

                        // The mode is read again from the checked button rather than taken from
                        // the listener's modeOfPay, so it matches the button checked at the moment
                        // of the press.
                        issueReceiptCashPaymentModeCheckedRadioButton = findViewById(cashPaymentModeIntegerValue);
                        modeOfPay = issueReceiptCashPaymentModeCheckedRadioButton.getText().toString().toUpperCase();

                        if(modeOfPay.equals("CHEQUE")) {
                            // For a cheque both fields must be non-empty. They are checked in the
                            // order cheque number, then bank name, and the first empty one gets a
                            // toast while the dialog stays closed.
                            chequeNumber = issueReceiptChequeNumber.getText().toString();
                            bankName = issueReceiptBankName.getText().toString();

                            //if cheque number and bank names are not empty show confirm dialog
                            if(chequeNumber.length() == 0) {
                                toast = Toast.makeText(getApplicationContext(), "Please enter the Cheque Number to proceed.", Toast.LENGTH_SHORT);
                                toast.show();
                            } else if(bankName.length() == 0) {
                                toast = Toast.makeText(getApplicationContext(), "Please enter Bank Name to proceed.", Toast.LENGTH_SHORT);
                                toast.show();
                            } else {
                                //show Confirm Dialog
                                printIssueReceiptConfirmDialogValues();
                                // printIssueReceiptConfirmDialogValues must run first, because it
                                // creates confirmDialog and fills it with the values just read.
                                confirmDialog.show();
                            }

                        } else {
                            //show Receipt Confirm Dialog
                            chequeNumber = "";
                            bankName = "";

                            printIssueReceiptConfirmDialogValues();
                            confirmDialog.show();
                        }

                    }catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                } else if(receiptAmountStringValue.length() == 0 ) {
                    toast = Toast.makeText(getApplicationContext(), "Please enter Receipt Amount to issue a receipt.", Toast.LENGTH_SHORT);
                    toast.show();
                } else if(receiptAmountStringValue.equals(".")){
                    toast = Toast.makeText(getApplicationContext(), "Please enter a Receipt Amount to issue a receipt." +
                            "Receipt Amount be a number.", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    toast = Toast.makeText(getApplicationContext(), "Select the payment mode as CASH OR CHEQUE to proceed.",
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
        // The header title and icon are chosen by the pos extra. Without any extras pos is 3; with
        // extras that lack "pos", Bundle.getInt yields 0.
        Integer pos;
        bundle = getIntent().getExtras();
        if (bundle != null) {
            pos = bundle.getInt("pos");
        } else {
            pos = 3;
        }
        // settingsMenuTitles and settingsIcons are inherited, and pos must be a valid index into
        // both.
        activityName.setText(settingsMenuTitles[pos]);
        activityIcon.setImageResource(settingsIcons.getResourceId(pos, -1));

        // Returns from the result screen to an empty search. It hides the result, shows the form
        // container, clears the search and amount boxes, hides the views that need a loaded
        // distributor, and blanks the cheque inputs block.
        issueAnotherReceiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideIssueReceiptConfirmationScreen();
                hideDialog();
                showIssueReceiptContainer();
                clearSearchText();

                hideIssueReceiptDistributorCard();
                clearIssueReceiptAmount();
                hideIssueReceiptReceiptAmountEditText();
                hideIssueReceiptCashPaymentModeLabel();
                hideIssueReceiptCashPaymentRadioGroup();
                hideIssueReceiptButton();

                setIssueReceiptConfirmDialogBankName(null);
                setIssueReceiptConfirmDialogChequeNumber(null);
                hideIssueReceiptChequeDetailsContainer();
            }
        });

    }


    //////////////////////////////////
    // Issue Receipt
    ///////////////////////////////////
    protected void getDistributorDetails() {

        // Looks up the distributor with a Volley POST to the "getUser" endpoint. On response code
        // "100" it builds distributor and reveals the card and form. The endpoint data is
        // serialized by Gson and reparsed into a JSONObject, because JsonObjectRequest takes its
        // body in that form. The other handled codes hide the loading dialog and then either log
        // out ("401") or raise a toast.
        try {
            pDialog.setMessage("Loading Distributor Details ...");
            showDialog();
            //Create an end point
            String[] getDistributorDetailsParams = new String[] {
                    "distributorCode", distributorCode
            };

            // Parameters are a flat array of alternating names and values, here one pair.
            // createEndPoint must run before getEndpointURL and getData are read, since those
            // describe the endpoint just created.
            wrproapi.createEndPoint("getUser", getDistributorDetailsParams);

            String url = wrproapi.getEndpointURL();
            String jsonStringData = new Gson().toJson(wrproapi.getData());

            JSONObject data = new JSONObject(jsonStringData);

            // A new request queue is created on each lookup.
            RequestQueue queue = Volley.newRequestQueue(this);

            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Parsing the json object response
                        String response_code = response.getString("response_code");
                        System.out.println("Response Code:"+response_code);

                        // Only "100" leads on to the form. Codes "401", "405", "406" and "407" are
                        // handled below, and any other code matches no branch.
                        if(response_code.equals("100")) {
                            hideDialog();
                            JSONObject UserJSONObject = response.getJSONObject("user");

                            name = UserJSONObject.getString("name");
                            System.out.println("Name : "+name);

                            shopName = UserJSONObject.getString("shopName");

                            // Wallet figures arrive as strings and are parsed with
                            // Float.parseFloat, for example "1500.50" becomes 1500.5.
                            Float balance = Float.parseFloat(UserJSONObject.getString("walletBalance"));
                            Float outstandingBalance = Float.parseFloat(UserJSONObject.getString("outstandingCredit"));
                            Float creditLimit = Float.parseFloat(UserJSONObject.getString("creditLimit"));

                            userWallet = new Wallet(balance,outstandingBalance,creditLimit);

                            // distributor must be set before the card is filled. The confirm dialog and
                            // the result screen also read from it.
                            distributor = new Me(distributorCode, name,shopName, userWallet);

                            showIssueReceiptDistributorCard();
                            printDistributorDetails();

                            // The amount box, mode label, mode group and issue button are shown
                            // again only here, so the issue button cannot be pressed until a
                            // distributor has loaded.
                            showIssueReceiptReceiptAmountEditText();
                            showIssueReceiptCashPaymentModeLabel();
                            showIssueReceiptCashPaymentModeRadioGroup();
                            showIssueReceiptButton();

                        } else if(response_code.equals("401")) {
                            // The session is logged out through session.logOut before the loading
                            // dialog is hidden.
                            session.logOut(getApplicationContext());
                            hideDialog();
                        } else if(response_code.equals("407")){
                            hideDialog();
                            text =  "Please enter distributor code.";
                            toast = Toast.makeText(context, text, duration);
                            toast.show();
                        } else if(response_code.equals("406")) {
                            hideDialog();

                            text =  "Distributor code is invalid.";
                            toast = Toast.makeText(context, text, duration);
                            toast.show();
                        } else if(response_code.equals("405")) {
                            hideDialog();
                            text =  "Transfer not authenticated.";
                            toast = Toast.makeText(context, text, duration);
                            toast.show();
                        }
                    } catch (JSONException e) {
                        // A reply missing any expected key lands here and is reported to the user
                        // as a connection failure.
                        System.out.println(e.getMessage());
                        hideDialog();
                        text =  "Call failed due to bad connection.";
                        toast = Toast.makeText(context, text, duration);
                        toast.show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP errors reported by Volley take this path and show the same
                    // message as a parse failure.
                    System.out.println("Error"+error.getMessage());
                    hideDialog();
                    text =  "Call failed due to bad connection.";
                    toast = Toast.makeText(context, text, duration);
                    toast.show();
                }
            });

            // Adding the request to the queue starts it; the callbacks above run later, after this
            // method has returned.
            queue.add(jsonRequest);
        } catch (Exception e) {
            // Failures while building the request, such as a JSON conversion error, are only
            // printed to standard output.
            System.out.println(e.getMessage());
        }
    }

    /**
     * Sends the issue request from the state gathered by the form: the code, receiptAmount in
     * Float string form, modeOfPay, and the bank name and cheque number, which are empty strings
     * for cash. It is called only from the dialog's confirm button, after receiptAmount and
     * modeOfPay have been set; a typed "50" is sent as "50.0". The work runs in DoAsyncTask with
     * this activity as delegate, so the outcome arrives in processFinish or processFinishError.
     */
    protected void doCloseCredit() {

        try {
            pDialog.setMessage("Issuing receipt ...");
            showDialog();
            //Create an end point
            String[] issueReceiptParams = new String[] {
                    "distributorCode", distributorCode,
                    "amount", receiptAmount.toString(),
                    "transactionMode", modeOfPay,
                    "bankName",bankName,
                    "chequeNumber",chequeNumber
            };

            wrproapi.createEndPoint("issueReceipt", issueReceiptParams);

            String url = wrproapi.getEndpointURL();
            String data = wrproapi.getDataString();

            // DoAsyncTask receives the URL first and the request body string second.
            String[] params = new String[] {
                url,
                data
            };

            asyncRequest = new DoAsyncTask();
            asyncRequest.delegate = this;
            asyncRequest.execute(params);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Called by DoAsyncTask when the request fails. "timeout" is told apart from every other
     * failure, and both paths replace the form with the result screen in its FAILURE layout.
     */
    @Override
    public void processFinishError(String output) {
        if(output.equals("timeout")) {
            // The receipt may or may not have been issued, so the outcome is shown as unknown.
            transactionId = "-";
            hideIssueReceiptContainer();
            hideDialog();
            showIssueReceiptConfirmationScreen();
            resultType = "FAILURE";
            resultStatus = "Issue Receipt Status Unknown";
            resultStatusDescription = "Request timed out. Check the distributor's outstanding credit before issuing it again.";
            issueReceiptPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);
        } else {
            // transactionId is not set on this path; FAILURE results hide the id line, so it is
            // not displayed.
            resultType = "FAILURE";
            resultStatus = "Issue Receipt Failed";
            resultStatusDescription = "Call failed due to bad connection.";

            hideIssueReceiptContainer();
            hideDialog();

            showIssueReceiptConfirmationScreen();
            issueReceiptPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);
        }
    }
    /**
     * Parses the body returned by DoAsyncTask as JSON and maps its response_code to the result
     * screen. "100" reads transactionId and shows SUCCESS, and "401" logs out. Codes "405", "406",
     * "407", "411", "412" and "444" each show FAILURE with their own description, with "406" and
     * "407" sharing one. A JSONException or any other exception is shown as a connection failure.
     */
    @Override
    public void processFinish(String output) {

        System.out.println("FINAL RESPONSE: "+output);
        try {
            // Parsing the json object response
            JSONObject response = new JSONObject(output);

            String response_code = response.getString("response_code");

            if (response_code.equals("100")) {

                // transactionId is read before the screen is drawn, because
                // issueReceiptPrintConfirmationScreenDetails prints it for a SUCCESS result.
                transactionId = response.getString("transactionId");
                hideIssueReceiptContainer();
                hideDialog();
                showIssueReceiptConfirmationScreen();
                resultType = "SUCCESS";
                resultStatus = "Issue Receipt Success";
                resultStatusDescription = "";
                issueReceiptPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);

            } else if (response_code.equals("401")) {
                // Only logs the session out; the result screen is not shown for this code.
                session.logOut(getApplicationContext());
            } else if (response_code.equals("407")) {
                resultType = "FAILURE";
                resultStatus = "Issue Receipt Failed";
                resultStatusDescription = "Please enter amount distributor Code, amount and transaction Mode";

                hideIssueReceiptContainer();
                hideDialog();

                showIssueReceiptConfirmationScreen();
                issueReceiptPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);

            } else if (response_code.equals("406")) {
                resultType = "FAILURE";
                resultStatus = "Issue Receipt Failed";
                resultStatusDescription = "Please enter amount distributor Code, amount and transaction Mode";

                hideIssueReceiptContainer();
                hideDialog();

                showIssueReceiptConfirmationScreen();
                issueReceiptPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);

            } else if (response_code.equals("405")) {
                resultType = "FAILURE";
                resultStatus = "Issue Receipt Failed";
                resultStatusDescription = "Transfer not authenticated.";

                hideIssueReceiptContainer();
                hideDialog();

                showIssueReceiptConfirmationScreen();
                issueReceiptPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);

            } else if (response_code.equals("411")) {
                resultType = "FAILURE";
                resultStatus = "Issue Receipt Failed";
                resultStatusDescription = "No outstanding Balance to issue receipt.";

                hideIssueReceiptContainer();
                hideDialog();

                showIssueReceiptConfirmationScreen();
                issueReceiptPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);

            } else if (response_code.equals("412")) {
                resultType = "FAILURE";
                resultStatus = "Issue Receipt Failed";
                resultStatusDescription = "Amount greater than outstanding balance.";

                hideIssueReceiptContainer();
                hideDialog();

                showIssueReceiptConfirmationScreen();
                issueReceiptPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);

            } else if (response_code.equals("444")) {
                resultType = "FAILURE";
                resultStatus = "Issue Receipt Failed";
                resultStatusDescription = "Transaction failed.";

                hideIssueReceiptContainer();
                hideDialog();

                showIssueReceiptConfirmationScreen();
                issueReceiptPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);

            }

        } catch(JSONException e){
            // Covers output that is not JSON, a missing response_code and, for "100", a missing
            // transactionId.
            System.out.println(e.getMessage());
            resultType = "FAILURE";
            resultStatus = "Issue Receipt Failed";
            resultStatusDescription = "Call failed due to bad connection.";

            hideIssueReceiptContainer();
            hideDialog();

            showIssueReceiptConfirmationScreen();
            issueReceiptPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);
        } catch(Exception e) {
            // Any other exception thrown in the try block is reported with the same failure text
            // as a parse error.
            System.out.println(e.getMessage());

            resultType = "FAILURE";
            resultStatus = "Issue Receipt Failed";
            resultStatusDescription = "Call failed due to bad connection.";

            hideIssueReceiptContainer();
            hideDialog();

            showIssueReceiptConfirmationScreen();
            issueReceiptPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);
        }
    }

    /**
     * Prints the loaded distributor and wallet figures to standard output; userWallet must already
     * be set by a successful lookup.
     */
    protected void showUser() {
        System.out.println("Dist Code:"+distributorCode+" Name:"+name+" Shop Name:"+shopName+" Balance:"+userWallet.getBalance()+" Credit Outstanding:"+userWallet.getOutstandingBalance()+" Credit Limit:"+userWallet.getCreditLimit());
    }

    protected void hideIssueReceiptProgressBar() {
        issueReceiptProgressBar.setVisibility(View.GONE);
    }

    protected void showIssueReceiptProgressBar() {
        issueReceiptProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * These helpers switch one view between VISIBLE and GONE. GONE also removes the view from
     * layout, so the surrounding screen collapses around it.
     */
    protected void showIssueReceiptDistributorCard() {
        issueReceiptDistributorCard.setVisibility(View.VISIBLE);
    }

    protected void hideIssueReceiptDistributorCard() {
        issueReceiptDistributorCard.setVisibility(View.GONE);
    }

    protected void showIssueReceiptReceiptAmountEditText() {
        issueReceiptReceiptAmount.setVisibility(View.VISIBLE);
    }

    protected void hideIssueReceiptReceiptAmountEditText() {
        issueReceiptReceiptAmount.setVisibility(View.GONE);
    }

    protected void showIssueReceiptCashPaymentModeLabel() {
        issueReceiptCashPaymentModeLabel.setVisibility(View.VISIBLE);
    }

    protected void hideIssueReceiptCashPaymentModeLabel() {
        issueReceiptCashPaymentModeLabel.setVisibility(View.GONE);
    }

    protected void showIssueReceiptCashPaymentModeRadioGroup() {
        issueReceiptCashPaymentMode.setVisibility(View.VISIBLE);
    }

    protected void hideIssueReceiptCashPaymentRadioGroup() {
        issueReceiptCashPaymentMode.setVisibility(View.GONE);
    }

    protected void showIssueReceiptButton() {
        issueReceiptButton.setVisibility(View.VISIBLE);
    }

    protected void hideIssueReceiptButton() {
        issueReceiptButton.setVisibility(View.GONE);
    }

    /**
     * The form container and the confirmation screen are switched as a pair, so that only one
     * stage, the form or the result, is visible at a time.
     */
    protected void hideIssueReceiptContainer() {
        issueReceiptContainer.setVisibility(View.GONE);
    }

    protected void showIssueReceiptContainer() {
        issueReceiptContainer.setVisibility(View.VISIBLE);
    }

    protected void hideIssueReceiptConfirmationScreen() {
        issueReceiptConfirmationScreen.setVisibility(View.GONE);
    }

    protected void showIssueReceiptConfirmationScreen() {
        issueReceiptConfirmationScreen.setVisibility(View.VISIBLE);
    }

    protected void clearSearchText() {
        issueReceiptSearchBox.setText("");
    }

    /**
     * Fills the card from distributor, prefixing each wallet figure with the operating country's
     * currency abbreviation and a space. Float.toString prints 1500.5 as "1500.5" and 2000 as
     * "2000.0".
     */
    protected void printDistributorDetails() {

        issueReceiptDistributorName.setText(distributor.getName());
        issueReceiptDistributorShopName.setText(distributor.getShopName());
        issueReceiptDistributorWalletBalance.setText(operatingCountry.getCurrencyAbbreviation()+" "+distributor.wallet().getBalance().toString());

        issueReceiptDistributorCreditLimit.setText(operatingCountry.getCurrencyAbbreviation()+" "+distributor.wallet().getCreditLimit().toString());
        issueReceiptDistributorCreditOutstanding.setText(operatingCountry.getCurrencyAbbreviation()+" "+distributor.wallet().getOutstandingBalance().toString());
    }

    /**
     * Builds a new confirm dialog from its layout on each call. It fills the dialog from
     * distributor, modeOfPay, receiptAmountStringValue and the cheque fields, wires the two
     * buttons, and stores the result in confirmDialog without showing it. Because a new view is
     * inflated each time, the dialog view fields always point at the most recent dialog.
     */
    protected void printIssueReceiptConfirmDialogValues() {

        confirmDialogBuilder = new AlertDialog.Builder(this);
        // With cancelable set to false, back and outside taps do not close the dialog; only its
        // two buttons do.
        confirmDialogBuilder.setCancelable(false);

        confirmDialogView = getLayoutInflater().inflate(R.layout.issue_receipt_confirm_dialog_layout, null);

        // Field definitions goes here
        // Distributor Details
        issueReceiptConfirmDialogDistributorCode = confirmDialogView.findViewById(R.id.issueReceiptConfirmDialogDistributorCode);
        issueReceiptConfirmDialogDistributorName = confirmDialogView.findViewById(R.id.issueReceiptConfirmDialogDistributorName);
        issueReceiptConfirmDialogReceiptAmount = confirmDialogView.findViewById(R.id.issueReceiptConfirmDialogReceiptAmount);
        // Cash payment details
        issueReceiptConfirmDialogCashPaymentMode = confirmDialogView.findViewById(R.id.issueReceiptConfirmDialogCashPaymentMode);

        issueReceiptConfirmDialogChequeNumberContainer = confirmDialogView.findViewById(R.id.issueReceiptConfirmDialogChequeNumberContainer);

        issueReceiptConfirmDialogChequeNumber = confirmDialogView.findViewById(R.id.issueReceiptConfirmDialogChequeNumber);

        issueReceiptConfirmDialogBankNameContainer = confirmDialogView.findViewById(R.id.issueReceiptConfirmDialogBankNameContainer);

        issueReceiptConfirmDialogBankName = confirmDialogView.findViewById(R.id.issueReceiptConfirmDialogBankName);

        // Button side of the dialog
        confirmDialogCancelButton = confirmDialogView.findViewById(R.id.confirmDialogCancelButton);
        confirmDialogConfirmButton = confirmDialogView.findViewById(R.id.confirmDialogConfirmButton);

        // Field settings goes here
        issueReceiptConfirmDialogDistributorCode.setText(distributor.getDistributorCode());
        issueReceiptConfirmDialogDistributorName.setText(distributor.getName());
        issueReceiptConfirmDialogCashPaymentMode.setText(modeOfPay);
        // The raw typed amount is shown rather than the parsed Float, so "0100" appears here as
        // "0100" even though "100.0" is sent.
        issueReceiptConfirmDialogReceiptAmount.setText(operatingCountry.getCurrencyAbbreviation()+" "+receiptAmountStringValue);

        // For cash the cheque rows are hidden but still set, to the empty strings the issue button
        // has just assigned.
        if (modeOfPay.equals("CHEQUE")) {
            showIssueReceiptConfirmDialogChequeNumberContainer();
            setIssueReceiptConfirmDialogChequeNumber(chequeNumber);

            showIssueReceiptConfirmDialogBankNameContainer();
            setIssueReceiptConfirmDialogBankName(bankName);
        } else {
            hideIssueReceiptConfirmDialogChequeNumberContainer();
            setIssueReceiptConfirmDialogChequeNumber(chequeNumber);

            hideIssueReceiptConfirmDialogBankNameContainer();
            setIssueReceiptConfirmDialogBankName(bankName);
        }

        confirmDialogCancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });


        // Confirm dismisses the dialog before calling doCloseCredit, whose showDialog call then
        // puts up the "Issuing receipt" message.
        confirmDialogConfirmButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                //dismiss the dialog and proceed to issue the receipt
                confirmDialog.dismiss();
                doCloseCredit();
            }
        });

        confirmDialogBuilder.setView(confirmDialogView);

        // create() builds the dialog without showing it; the issue button shows it right after
        // this method returns.
        confirmDialog = confirmDialogBuilder.create();

    }


    /**
     * Draws the result screen. "SUCCESS" gets the tick icon, the success colour and an "ID: " line
     * with transactionId; any other type gets the cross, the failure colour and the description
     * text. The lower rows repeat the distributor code and name, the mode and the typed amount, so
     * distributor must be non-null when this runs.
     */
    protected void issueReceiptPrintConfirmationScreenDetails(String resultType, String resultStatus, String resultStatusDescription) {
        if (resultType == "SUCCESS") {
            issueReceiptStatusIcon.setImageResource(R.drawable.success_tick);
            issueReceiptStatusMessage.setVisibility(View.GONE);
            issueReceiptId.setVisibility(View.VISIBLE);
            issueReceiptId.setText("ID: " + transactionId);
            // context is the application context assigned in onCreate; here it is used only to
            // resolve colour resources.
            issueReceiptStatus.setTextColor(ContextCompat.getColor(context, R.color.recharge_success_status_color));
        } else {
            issueReceiptStatusIcon.setImageResource(R.drawable.fail_cross);
            issueReceiptStatusMessage.setVisibility(View.VISIBLE);
            issueReceiptStatusMessage.setText(resultStatusDescription);
            issueReceiptId.setVisibility(View.GONE);
            issueReceiptStatus.setTextColor(ContextCompat.getColor(context, R.color.recharge_failure_status_color));
        }

        issueReceiptStatus.setText(resultStatus);

        issueReceiptConfirmationScreenDistributorCode.setText(distributor.getDistributorCode());
        issueReceiptConfirmationScreenDistributorName.setText(distributor.getName());
        issueReceiptConfirmationScreenCashPaymentMode.setText(modeOfPay);
        issueReceiptConfirmationScreenReceiptAmount.setText(operatingCountry.getCurrencyAbbreviation() + " " + receiptAmountStringValue);
    }

    protected void showIssueReceiptChequeDetailsContainer() {
        issueReceiptChequeDetailsContainer.setVisibility(View.VISIBLE);
    }

    protected void hideIssueReceiptChequeDetailsContainer() {
        issueReceiptChequeDetailsContainer.setVisibility(View.GONE);
    }

    /**
     * Passing null to setText empties the box, since TextView treats null text as empty.
     */
    protected void resetIssueReceiptChequeNumber() {
        issueReceiptChequeNumber.setText(null);
    }

    protected void resetIssueReceiptBankName() {
        issueReceiptBankName.setText(null);
    }

    protected void showIssueReceiptConfirmDialogChequeNumberContainer() {
        issueReceiptConfirmDialogChequeNumberContainer.setVisibility(View.VISIBLE);
    }

    protected void hideIssueReceiptConfirmDialogChequeNumberContainer() {
        issueReceiptConfirmDialogChequeNumberContainer.setVisibility(View.GONE);
    }

    protected void showIssueReceiptConfirmDialogBankNameContainer() {
        issueReceiptConfirmDialogBankNameContainer.setVisibility(View.VISIBLE);
    }

    protected void hideIssueReceiptConfirmDialogBankNameContainer() {
        issueReceiptConfirmDialogBankNameContainer.setVisibility(View.GONE);
    }

    protected void setIssueReceiptConfirmDialogChequeNumber(String value) {
        issueReceiptConfirmDialogChequeNumber.setText(value);
    }

    protected void setIssueReceiptConfirmDialogBankName(String value) {
        issueReceiptConfirmDialogBankName.setText(value);
    }

    /**
     * clearCheck notifies the change listener with -1, which that listener ignores.
     */
    protected void clearIssueReceiptCashPaymentModeRadioGroup() {
        issueReceiptCashPaymentMode.clearCheck();
    }

    protected void clearIssueReceiptAmount() {
        issueReceiptReceiptAmount.setText(null);
    }

    /**
     * An open left drawer is closed first, then an open right one. Only when both are closed does
     * back leave this screen: it starts PrepaidActivity with pos 0 and finishes this activity so
     * it is not returned to.
     */
    @Override
    public void onBackPressed() {

        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            Intent intent = new Intent(this, PrepaidActivity.class);
            bundle = new Bundle();
            bundle.putInt("pos", 0);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }
}
