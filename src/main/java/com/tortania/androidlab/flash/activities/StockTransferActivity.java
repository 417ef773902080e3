/*
 * Lets the user look up a distributor by code, enter an amount and a payment mode, confirm the
 * details in a dialog, send a stock transfer and then see a result screen. The search icon or the
 * Enter key checks the code's length and calls getDistributorDetails. That method posts a Volley
 * request, and on success it fills the distributor card and reveals the input controls. The
 * transfer button validates the input, converts the amount into stockAmount and builds the confirm
 * dialog. Confirming calls doStockTransfer, which runs a DoAsyncTask with this activity as its
 * delegate, so the outcome arrives in processFinish or processFinishError, and both swap the input
 * container for the result screen. Fields such as distributorCode, distributor, stockAmount,
 * modeOfPay, chequeNumber, bankName and stockTransferAmountStringValue carry state between these
 * callbacks, and the "another transfer" button puts the layout back to its starting state.
 */
package com.tortania.androidlab.flash.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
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
import com.tortania.androidlab.flash.appUtility.StringOperation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncResponse so that DoAsyncTask can hand the transfer result back through
 * processFinish or processFinishError. It uses session, pDialog, wrproapi, drawerLayout,
 * settingsMenuTitles and settingsIcons, which are not declared in this class and come from its
 * supertypes.
 */
public class StockTransferActivity extends BaseActivity implements AsyncResponse{

    EditText stockTransferSearchBox ;
    public DoAsyncTask asyncRequest;
    /**
     * The callbacks fill these result fields before passing them to
     * stockTransferPrintConfirmationScreenDetails. transactionId holds the server's ID after a
     * success and "-" after a timeout.
     */
    String  resultType,resultStatus,resultStatusDescription,transactionId ;
    /**
     * Raw text of the amount field, captured when the transfer button is pressed. The dialog and
     * the result screen display this text in the entered currency, while the converted value goes
     * into stockAmount.
     */
    String stockTransferAmountStringValue;
    /**
     * Upper-cased label of the checked payment radio button, sent to the server as
     * transactionMode. It starts as CASH and is set back to CASH after every transfer result.
     */
    private String modeOfPay = "CASH";
    /**
     * chequeNumber and bankName stay empty strings unless CHEQUE is chosen, and they are sent with
     * every transfer either way.
     */
    String searchKey,bankName,chequeNumber;
    /**
     * distributorCode is set only when the search text passes the length check, and both the
     * lookup and the transfer send it.
     */
    private String distributorCode,name,shopName;
    /**
     * The entered amount divided by currency_value and rounded to four decimals. This is the value
     * sent as "amount".
     */
    private Float stockAmount;

    CharSequence text;
    Context context;
    Toast toast;
    int duration;
    Bundle bundle;
    /**
     * Read from the session once in onCreate and expected to hold "currency_value" and
     * "currency_code". If it is null, the conversions below throw, and the surrounding catch
     * blocks absorb the exception.
     */
    JSONObject currency_obj=null;
    StringOperation stringOperation=null;

    LinearLayout stockTransferContainer;
    LinearLayout stockTransferConfirmationScreen;
    TextView activityName;
    ImageView activityIcon;
    ImageView stockTransferSearchIcon;
    CardView stockTransferDistributorCard;
    EditText stockTransferAmount;
    LinearLayout  stockTransferChequeDetailsContainer;
    TextView stockTransferCashPaymentModeLabel;
    RadioGroup stockTransferCashPaymentMode;
    RadioButton stockTransferCashPaymentModeCheckedRadioButton;
    EditText stockTransferChequeNumber;
    EditText stockTransferBankName;
    Button stockTransferButton;
    ProgressBar stockTransferProgressBar;
    TextView stockTransferDistributorName;
    TextView stockTransferDistributorShopName;
    TextView stockTransferDistributorWalletBalance;
    TextView stockTransferDistributorCreditLimit;
    TextView stockTransferDistributorCreditOutstanding;
    TextView stockTransferStatus;
    ImageView stockTransferStatusIcon;
    TextView stockTransferStatusMessage;
    TextView stockTransferId;
    TextView stockTransferConfirmationScreenDistributorCode;
    TextView stockTransferConfirmationScreenDistributorName;
    TextView stockTransferConfirmationScreenCashPaymentMode;
    TextView stockTransferConfirmationScreenReceiptAmount;
    Button anotherStockTranferButton;

    /**
     * userWallet and distributor are built from a successful lookup response, and both stay null
     * until the first one. The dialog and the result screen read the distributor's code and name
     * from distributor.
     */
    private Wallet userWallet;
    private Me distributor;

    /**
     * The builder, dialog and view are created again each time the transfer button passes
     * validation. The inner TextViews keep pointing at the most recently built dialog.
     */
    AlertDialog.Builder confirmDialogBuilder;
    AlertDialog confirmDialog;
    View confirmDialogView;
    TextView stockTransferConfirmDialogDistributorCode;
    TextView stockTransferConfirmDialogDistributorName;
    TextView stockTransferConfirmDialogReceiptAmount;
    TextView stockTransferConfirmDialogCashPaymentMode;
    RelativeLayout stockTransferConfirmDialogChequeNumberContainer;
    TextView stockTransferConfirmDialogChequeNumber;
    RelativeLayout stockTransferConfirmDialogBankNameContainer;
    TextView stockTransferConfirmDialogBankName;
    Button confirmDialogCancelButton;
    Button confirmDialogConfirmButton;

    /**
     * The checked radio button's ID, or -1 when no mode is checked.
     */
    Integer cashPaymentModeIntegerValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_transfer);
        super.onCreateDrawer();

        context = getApplicationContext();
        duration = Toast.LENGTH_SHORT;

        activityIcon = findViewById(R.id.ipayheaderactivityIcon);
        activityName = findViewById(R.id.ipayheaderactivityName);

        // The "pos" extra picks the header title and icon. Without any extras it defaults to 2,
        // and when extras exist but lack "pos", Bundle.getInt returns 0.
        bundle = getIntent().getExtras();
        Integer pos;
        if (bundle != null) {
            pos = bundle.getInt("pos");
        } else {
            pos = 2;
        }
        currency_obj = session.getCurrencyConversion();
        stringOperation = new StringOperation(this);
        // pos must be a valid index into settingsMenuTitles and settingsIcons. An out-of-range
        // value throws from the array, and a missing icon resource yields -1.
        activityName.setText(settingsMenuTitles[pos]);
        activityIcon.setImageResource(settingsIcons.getResourceId(pos, -1));

        stockTransferSearchBox = findViewById(R.id.stockTransferSearchBox);
        stockTransferSearchBox.setOnFocusChangeListener(new MyFocusChangeListener(stockTransferSearchBox,this));
        stockTransferSearchIcon = findViewById(R.id.stockTransferSearchIcon);
        stockTransferProgressBar = findViewById(R.id.stockTransferProgressBar);
        stockTransferDistributorCard = findViewById(R.id.stockTransferDistributorCard);
        stockTransferAmount= findViewById(R.id.stockTransferAmount);
        stockTransferAmount.setOnFocusChangeListener(new MyFocusChangeListener(stockTransferAmount,this));

        stockTransferCashPaymentModeLabel= findViewById(R.id.stockTransferCashPaymentModeLabel);
        // Hidden at startup, and it stays hidden because showStockTransferCashPaymentModeLabel
        // does nothing.
        stockTransferCashPaymentModeLabel.setVisibility(View.GONE);

        stockTransferCashPaymentMode= findViewById(R.id.stockTransferCashPaymentMode);
        stockTransferButton= findViewById(R.id.stockTransferButton);

        stockTransferChequeDetailsContainer= findViewById(R.id.stockTransferChequeDetailsContainer);
        stockTransferChequeNumber= findViewById(R.id.stockTransferChequeNumber);
        stockTransferBankName= findViewById(R.id.stockTransferBankName);

        stockTransferDistributorName = findViewById(R.id.stockTransferDistributorName);
        stockTransferDistributorShopName = findViewById(R.id.stockTransferDistributorShopName);
        stockTransferDistributorWalletBalance = findViewById(R.id.stockTransferDistributorWalletBalance);
        stockTransferDistributorCreditLimit = findViewById(R.id.stockTransferDistributorCreditLimit);
        stockTransferDistributorCreditOutstanding = findViewById(R.id.stockTransferDistributorCreditOutstanding);
        stockTransferDistributorShopName = findViewById(R.id.stockTransferDistributorShopName);

        stockTransferContainer = findViewById(R.id.stockTransferContainer);
        stockTransferConfirmationScreen = findViewById(R.id.stockTransferConfirmationScreen);
        stockTransferId = findViewById(R.id.stockTransferId);
        stockTransferStatus = findViewById(R.id.stockTransferStatus);
        stockTransferStatusIcon = findViewById(R.id.stockTransferStatusIcon);
        stockTransferStatusMessage = findViewById(R.id.stockTransferStatusMessage);
        stockTransferConfirmationScreenDistributorCode = findViewById(R.id.stockTransferConfirmationScreenDistributorCode);
        stockTransferConfirmationScreenDistributorName = findViewById(R.id.stockTransferConfirmationScreenDistributorName);
        stockTransferConfirmationScreenCashPaymentMode = findViewById(R.id.stockTransferConfirmationScreenCashPaymentMode);
        stockTransferConfirmationScreenReceiptAmount = findViewById(R.id.stockTransferConfirmationScreenReceiptAmount);

        anotherStockTranferButton = findViewById(R.id.anotherStockTransferButton);

        // Starting with empty strings lets a CASH transfer send empty bank and cheque values.
        chequeNumber = "";
        bankName = "";

        // Search by icon tap. Focus is cleared before the text is read.
        stockTransferSearchIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                stockTransferSearchBox.clearFocus();

                searchKey = stockTransferSearchBox.getText().toString();
                // Only a minimum length is enforced, so "AB123" (five characters) shows the toast
                // while seven or more characters pass.
                if (searchKey.length() < 6) {

                    toast = Toast.makeText(getApplicationContext(), "Distributor code must be six characters long ", Toast.LENGTH_SHORT);
                    toast.show();

                } else {

                    distributorCode = searchKey;

                    // Hiding the card and the inputs before the new lookup keeps the previous
                    // distributor's details off screen while the request runs. They also stay
                    // hidden if the lookup does not return code 100.
                    hideStockTransferDistributorCard();
                    hideStockTransferReceiptAmountEditText();
                    hideStockTransferCashPaymentModeLabel();
                    hideStockTransferCashPaymentModeRadioGroup();
                    hideStockTransferButton();

                    getDistributorDetails();

                }
            }
        });

        // Mirrors the search icon handler for the keyboard's Enter key. Only ACTION_DOWN with
        // ENTER is consumed (returns true), so the matching ACTION_UP and every other key return
        // false and fall through to normal EditText handling.
        stockTransferSearchBox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    stockTransferSearchBox.clearFocus();

                    searchKey = stockTransferSearchBox.getText().toString();
                    if (searchKey.length() < 6) {

                        toast = Toast.makeText(getApplicationContext(), "Distributor code must be six characters long ", Toast.LENGTH_SHORT);
                        toast.show();

                    } else {

                        distributorCode = searchKey;

                        hideStockTransferDistributorCard();
                        hideStockTransferReceiptAmountEditText();
                        hideStockTransferCashPaymentModeLabel();
                        hideStockTransferCashPaymentModeRadioGroup();
                        hideStockTransferButton();

                        getDistributorDetails();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // Shows the cheque fields only for CHEQUE. clearCheck fires this listener with -1, and
        // that case is skipped so the last mode stays in place.
        stockTransferCashPaymentMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId != -1) {

                    stockTransferCashPaymentModeCheckedRadioButton = findViewById(checkedId);

                    // Upper-casing the button label lets a label such as "Cheque" match the
                    // literal "CHEQUE". Any other label counts as a non-cheque mode.
                    modeOfPay = stockTransferCashPaymentModeCheckedRadioButton.getText().toString().toUpperCase();

                    if (modeOfPay.equals("CHEQUE")) {
                        showStockTransferChequeDetailsContainer();
                    } else {
                        // Leaving CHEQUE wipes the cheque number and bank name, so values typed
                        // earlier are not carried into a later cheque choice.
                        resetStockTransferChequeNumber();
                        resetStockTransferBankName();
                        hideStockTransferChequeDetailsContainer();
                    }

                }

            }
        });

        // Validates the input and opens the confirm dialog. The button is made non-clickable first
        // to block double taps. Every path that does not open the dialog makes it clickable again,
        // and after the dialog opens it stays blocked until Cancel or a transfer result.
        stockTransferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                stockTransferButton.setClickable(false);

                stockTransferAmountStringValue = stockTransferAmount.getText().toString();
                cashPaymentModeIntegerValue = stockTransferCashPaymentMode.getCheckedRadioButtonId();

                // Needs both a non-empty amount and a checked mode. The else branches then report
                // a missing amount first, a lone "." next, and a missing mode last.
                if (stockTransferAmountStringValue.length() > 0 && cashPaymentModeIntegerValue != -1) {

                    try
                    {

                        // Converts the entered amount by dividing it by currency_value. For
                        // example, 250 with currency_value 2.5 gives 100.0, which formats to
                        // "100.0000" and parses back to 100.0. Likewise 10 with 3 gives "3.3333".
                        Float mask_value = Float.parseFloat(currency_obj.getString("currency_value"));
                        Float masked_stockAmount =  Float.valueOf(stockTransferAmountStringValue) / mask_value;

                        String amt = String.format("%.4f", masked_stockAmount);
                        stockAmount = Float.parseFloat(amt);

                        // The mode is read again from the checked button at submit time instead of
                        // relying only on the value the listener stored.
                        stockTransferCashPaymentModeCheckedRadioButton = findViewById(cashPaymentModeIntegerValue);

                        modeOfPay = stockTransferCashPaymentModeCheckedRadioButton.getText().toString().toUpperCase();

                        if (modeOfPay.equals("CHEQUE")) {

                            chequeNumber = stockTransferChequeNumber.getText().toString();
                            bankName = stockTransferBankName.getText().toString();

                            // The cheque number is checked before the bank name, and each check
                            // only tests for empty text, so whitespace passes.
                            if (chequeNumber.length() == 0) {

                                stockTransferButton.setClickable(true);

                                toast = Toast.makeText(getApplicationContext(), "Please enter the Cheque Number to proceed.", Toast.LENGTH_SHORT);
                                toast.show();

                            } else {

                                if (bankName.length() == 0) {

                                    stockTransferButton.setClickable(true);

                                    toast = Toast.makeText(getApplicationContext(), "Please enter Bank Name to proceed.", Toast.LENGTH_SHORT);
                                    toast.show();

                                } else {

                                    // The dialog is rebuilt with the current values, so its fields
                                    // never show an earlier submission.
                                    printStockTransferConfirmDialogValues();
                                    confirmDialog.show();

                                }

                            }


                        } else {

                            // For non-cheque modes the cheque values are cleared so that stale
                            // entries are not sent with the transfer.
                            chequeNumber = "";
                            bankName = "";

                            printStockTransferConfirmDialogValues();
                            confirmDialog.show();

                        }

                    }catch (Exception e)
                    {
                        // A non-numeric amount or a currency lookup failure lands here. The button
                        // is made clickable again and no message is shown.
                        stockTransferButton.setClickable(true);
                        e.printStackTrace();
                    }

                } else if (stockTransferAmountStringValue.length() == 0) {

                    stockTransferButton.setClickable(true);

                    toast = Toast.makeText(getApplicationContext(), "Please enter Receipt Amount to transfer stock.", Toast.LENGTH_SHORT);
                    toast.show();

                } else if (stockTransferAmountStringValue.equals(".")) {

                    stockTransferButton.setClickable(true);

                    toast = Toast.makeText(getApplicationContext(), "Please enter a Receipt Amount to transfer stock.Receipt Amount be a number.", Toast.LENGTH_SHORT);
                    toast.show();

                } else {

                    stockTransferButton.setClickable(true);

                    toast = Toast.makeText(getApplicationContext(), "Select the payment mode as CASH OR CHEQUE to proceed.", Toast.LENGTH_SHORT);
                    toast.show();

                }



            }
        });

        // Returns to a fresh search after a result. It swaps the result screen back for the input
        // container, clears the search text, the amount and the radio group, and hides every
        // control that needs a lookup. clearCheck triggers the radio listener with -1, which it
        // ignores.
        anotherStockTranferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideStockTransferConfirmationScreen();

                hideDialog();

                showStockTransferContainer();
                clearSearchText();

                hideStockTransferDistributorCard();

                clearStockTransferAmount();

                hideStockTransferReceiptAmountEditText();
                clearStockTransferCashPaymentModeRadioGroup();
                hideStockTransferCashPaymentModeLabel();
                hideStockTransferCashPaymentModeRadioGroup();
                hideStockTransferButton();

                // These views belong to the last dialog built. They exist here because the result
                // screen can only be reached after a dialog was confirmed.
                setStockTransferConfirmDialogBankName(null);
                setStockTransferConfirmDialogChequeNumber(null);

                hideStockTransferChequeDetailsContainer();

            }
        });

    }

    /**
     * Looks up the distributor named by distributorCode with a POST request through Volley, whose
     * listeners run on the main thread. Code "100" builds the Wallet and Me objects and reveals
     * the transfer inputs, "401" logs out, and 405, 406 and 407 hide the progress dialog and show
     * a toast. A missing JSON field is reported as a bad connection.
     */
    protected void getDistributorDetails() {

        try {

            pDialog.setMessage("Loading Distributor Details ...");

            showDialog();

            // Parameters go in as alternating key and value entries.
            String[] params = {"distributorCode", distributorCode};

            wrproapi.createEndPoint("getUser", params);

            String url = wrproapi.getEndpointURL();
            Gson gson = new Gson();
            // A Gson round trip turns whatever wrproapi.getData() returns into the JSONObject body
            // that JsonObjectRequest needs.
            JSONObject data = new JSONObject(gson.toJson(wrproapi.getData()));

            // A new request queue is created on every lookup.
            RequestQueue queue = Volley.newRequestQueue(this);

            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    url, data,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {

                                String response_code = response.getString("response_code");

                                System.out.println("Response Code:" + response_code);

                                if (response_code.equals("100")) //Success
                                {
                                    JSONObject user = response.getJSONObject("user");

                                    name = user.getString("name");

                                    System.out.println("Name : " + name);

                                    shopName = user.getString("shopName");

                                    // The wallet figures arrive as strings and are parsed to
                                    // Float. They are stored in the server's units, not in the
                                    // display currency.
                                    Float balance = Float.parseFloat(user.getString("walletBalance"));
                                    Float outstandingBalance = Float.parseFloat(user.getString("outstandingCredit"));
                                    Float creditLimit = Float.parseFloat(user.getString("creditLimit"));

                                    userWallet = new Wallet(balance, outstandingBalance, creditLimit);

                                    // The distributor is built from the searched code, not from a
                                    // code in the response.
                                    distributor = new Me(distributorCode, name, shopName, userWallet);

                                    hideDialog();

                                    // The card is made visible before its text is filled, and then
                                    // the amount, mode and button controls appear.
                                    showStockTransferDistributorCard();
                                    printDistributorDetails();
                                    showStockTransferReceiptAmountEditText();
                                    showStockTransferCashPaymentModeLabel();
                                    showStockTransferCashPaymentModeRadioGroup();
                                    showStockTransferButton();

                                } else if (response_code.equals("401")) {

                                    // Logs out without hiding the progress dialog or changing the
                                    // input controls.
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

                                }

                            } catch (JSONException ex) {

                                System.out.println(ex.getMessage());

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
            queue.add(jsonRequest);

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Sends the transfer through DoAsyncTask with the endpoint URL and a data string from
     * wrproapi. The result comes back asynchronously, so this method returns before any outcome is
     * known.
     */
    protected void doStockTransfer() {

        try {

            pDialog.setMessage("Transferring Stock ...");

            showDialog();

            // Alternating key and value pairs. stockAmount.toString() yields a form like "100.0",
            // and for CASH the bank and cheque values are empty strings.
            String[] params = {"distributorCode", distributorCode, "amount", stockAmount.toString(), "transactionMode", modeOfPay,"bankName",bankName,"chequeNumber",chequeNumber};

            wrproapi.createEndPoint("transferStock", params);

            String urlString = wrproapi.getEndpointURL();

            String data = wrproapi.getDataString();

            Log.d("transferStock", "Starts");
            Log.d("urlString", urlString);
            Log.d("data", data);

            String paramsToPass[] = {urlString, data};
            asyncRequest = new DoAsyncTask();
            // The delegate is set before execute so the callbacks have a target when the task
            // finishes.
            asyncRequest.delegate = this;
            // The result comes back through processFinish / processFinishError
            asyncRequest.execute(paramsToPass);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    @Override
    public void processFinishError(String output) {

        if (output.equals("timeout")) {

            resetWallet();

            transactionId = "-";

            hideStockTransferContainer();

            hideDialog();

            showStockTransferConfirmationScreen();
            // A timeout leaves the outcome of the transfer unknown
            resultType = "FAILURE";
            resultStatus = "Stock Transfer Status Unknown";
            resultStatusDescription = "Request timed out. Check your wallet's transactions before transferring again.";

            stockTransferPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);

            resetWallet();

            stockTransferButton.setClickable(true);
        } else {

            hideStockTransferContainer();

            hideDialog();

            showStockTransferConfirmationScreen();
            resultType = "FAILURE";
            resultStatus = "Stock Transfer Failed";
            resultStatusDescription = "Call failed due to bad connection.";

            stockTransferPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);

            stockTransferButton.setClickable(true);
        }

        // Runs after the result screen is filled, so that screen still shows the mode used. The
        // next transfer starts from CASH again.
        modeOfPay = "CASH";
    }


    @Override
    public void processFinish(String output) {

        try {

            JSONObject response = new JSONObject(output);

            Log.d("response", response.toString());

            String response_code = response.getString("response_code");

            if (response_code.equals("100")) //Success
            {
                // Stored in the field because the result screen reads transactionId when
                // resultType is SUCCESS.
                transactionId = response.getString("transactionId");

                System.out.println("TransactionID: " + transactionId);

                hideStockTransferContainer();

                hideDialog();

                showStockTransferConfirmationScreen();
                resultType = "SUCCESS";
                resultStatus = "Stock Transfer Success";
                resultStatusDescription = "";

                stockTransferPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);

                resetWallet();

            } else if (response_code.equals("401")) {
                session.logOut(getApplicationContext());
            } else if (response_code.equals("407")) {

                hideStockTransferContainer();

                hideDialog();

                showStockTransferConfirmationScreen();
                resultType = "FAILURE";
                resultStatus = "Stock Transfer Failed";
                resultStatusDescription = "Please enter the distributor code,amount and transaction mode.";

                stockTransferPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);

            } else if (response_code.equals("406")) {

                hideStockTransferContainer();

                hideDialog();

                showStockTransferConfirmationScreen();
                resultType = "FAILURE";
                resultStatus = "Stock Transfer Failed";
                resultStatusDescription = "Invalid distributor code,amount or transaction mode.";

                stockTransferPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);
            } else if (response_code.equals("405")) {

                hideStockTransferContainer();

                hideDialog();

                showStockTransferConfirmationScreen();
                resultType = "FAILURE";
                resultStatus = "Stock Transfer Failed";
                resultStatusDescription = "Transfer Not Authenticated.";

                stockTransferPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);
            } else if (response_code.equals("411")) {

                hideStockTransferContainer();

                hideDialog();

                showStockTransferConfirmationScreen();
                resultType = "FAILURE";
                resultStatus = "Stock Transfer Failed";
                resultStatusDescription = "Insufficient Balance.";

                stockTransferPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);
            } else if (response_code.equals("412")) {

                hideStockTransferContainer();

                hideDialog();

                showStockTransferConfirmationScreen();
                resultType = "FAILURE";
                resultStatus = "Stock Transfer Failed";
                resultStatusDescription = "";

                stockTransferPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);
            } else if (response_code.equals("444")) {

                hideStockTransferContainer();

                hideDialog();

                showStockTransferConfirmationScreen();
                resultType = "FAILURE";
                resultStatus = "Stock Transfer Failed";
                resultStatusDescription = "Transaction Failed.";

                stockTransferPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);

            }

        } catch (JSONException ex) {

            System.out.println(ex.getMessage());

            hideStockTransferContainer();

            hideDialog();

            showStockTransferConfirmationScreen();
            resultType = "FAILURE";
            resultStatus = "Stock Transfer Failed";
            resultStatusDescription = "Call failed due to bad connection.";

            stockTransferPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);

        } catch (Exception ex) {
            System.out.println(ex.getMessage());

            hideStockTransferContainer();

            hideDialog();

            showStockTransferConfirmationScreen();
            resultType = "FAILURE";
            resultStatus = "Stock Transfer Failed";
            resultStatusDescription = "Call failed due to bad connection.";

            stockTransferPrintConfirmationScreenDetails(resultType, resultStatus, resultStatusDescription);

        }

        // These run after every branch, including 401 and unlisted codes. The mode resets only
        // after the result screen has displayed it, and the button becomes clickable again.
        modeOfPay = "CASH";

        stockTransferButton.setClickable(true);
    }

    /**
     * Prints the current distributor to stdout. It needs a completed lookup, because userWallet is
     * dereferenced.
     */
    protected void showUser() {

        System.out.println("Dist Code:" + distributorCode + " Name:" + name + " Shop Name:" + shopName + " Balance:" + userWallet.getBalance() + " Credit Outstanding:" + userWallet.getOutstandingBalance() + " Credit Limit:" + userWallet.getCreditLimit());
    }

    protected void hideStockTransferProgressBar() {
        stockTransferProgressBar.setVisibility(View.GONE);
    }

    protected void showStockTransferProgressBar() {
        stockTransferProgressBar.setVisibility(View.VISIBLE);
    }

    protected void hideStockTransferDistributorCard() {
        stockTransferDistributorCard.setVisibility(View.GONE);
    }

    protected void showStockTransferDistributorCard() {
        stockTransferDistributorCard.setVisibility(View.VISIBLE);
    }

    protected void hideStockTransferReceiptAmountEditText() {
        stockTransferAmount.setVisibility(View.GONE);
    }

    protected void showStockTransferReceiptAmountEditText() {
        stockTransferAmount.setVisibility(View.VISIBLE);
    }

    protected void hideStockTransferCashPaymentModeLabel() {
        stockTransferCashPaymentModeLabel.setVisibility(View.GONE);
    }

    protected void showStockTransferCashPaymentModeLabel() {
        // The payment mode label is kept hidden
    }

    protected void hideStockTransferCashPaymentModeRadioGroup() {
        stockTransferCashPaymentMode.setVisibility(View.GONE);
    }

    protected void showStockTransferCashPaymentModeRadioGroup() {
        stockTransferCashPaymentMode.setVisibility(View.VISIBLE);
    }

    protected void hideStockTransferButton() {
        stockTransferButton.setVisibility(View.GONE);
    }

    protected void showStockTransferButton() {
        stockTransferButton.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the distributor card. It re-reads the currency from the session into a local variable
     * that hides the field. The balance is multiplied by currency_value, the inverse of the
     * division used for the transfer amount: 100.0 with 2.5 displays as the currency code followed
     * by four_decimal_point(250.0). The credit views are hidden each time, and any exception is
     * swallowed, leaving the previous text in place.
     */
    protected void printDistributorDetails() {

        try
        {

            JSONObject currency_obj = session.getCurrencyConversion();
            Float mask_value = Float.parseFloat(currency_obj.getString("currency_value"));
            String currency_code = currency_obj.getString("currency_code");

            stockTransferDistributorName.setText(distributor.getName());
            stockTransferDistributorShopName.setText(distributor.getShopName());

            stockTransferDistributorWalletBalance.setText((currency_code+" "+stringOperation.four_decimal_point(distributor.wallet().getBalance()*mask_value)));

            stockTransferDistributorCreditLimit.setVisibility(View.GONE);
            stockTransferDistributorCreditOutstanding.setVisibility(View.GONE);

        }catch (Exception e)
        {
        }

    }

    /**
     * Builds a new, non-cancelable confirm dialog from the current distributor, mode, amount text
     * and cheque details, so only its two buttons can close it. It does not show the dialog; the
     * caller does that after this returns.
     */
    protected void printStockTransferConfirmDialogValues()
    {

        try
        {
            Log.d("currency_code",currency_obj.getString("currency_code"));

            Float mask_value = Float.parseFloat(currency_obj.getString("currency_value"));
            Float masked_stockAmount = Float.valueOf(stockTransferAmountStringValue)/mask_value;

            // The button stays blocked while the dialog is open. Cancel unblocks it, while Confirm
            // leaves it blocked until a transfer callback runs.
            stockTransferButton.setClickable(false);

            confirmDialogBuilder = new AlertDialog.Builder(this);
            confirmDialogBuilder.setCancelable(false);

            confirmDialogView = getLayoutInflater().inflate(R.layout.stock_transfer_confirm_dialog_layout,null);

            stockTransferConfirmDialogDistributorCode = confirmDialogView.findViewById(R.id.stockTransferConfirmDialogDistributorCode);
            stockTransferConfirmDialogDistributorName = confirmDialogView.findViewById(R.id.stockTransferConfirmDialogDistributorName);
            stockTransferConfirmDialogReceiptAmount = confirmDialogView.findViewById(R.id.stockTransferConfirmDialogReceiptAmount);
            stockTransferConfirmDialogCashPaymentMode = confirmDialogView.findViewById(R.id.stockTransferConfirmDialogCashPaymentMode);

            stockTransferConfirmDialogChequeNumberContainer = confirmDialogView.findViewById(R.id.stockTransferConfirmDialogChequeNumberContainer);
            stockTransferConfirmDialogChequeNumber = confirmDialogView.findViewById(R.id.stockTransferConfirmDialogChequeNumber);
            stockTransferConfirmDialogBankNameContainer = confirmDialogView.findViewById(R.id.stockTransferConfirmDialogBankNameContainer);
            stockTransferConfirmDialogBankName = confirmDialogView.findViewById(R.id.stockTransferConfirmDialogBankName);

            confirmDialogCancelButton = confirmDialogView.findViewById(R.id.confirmDialogCancelButton);
            confirmDialogConfirmButton = confirmDialogView.findViewById(R.id.confirmDialogConfirmButton);

            stockTransferConfirmDialogDistributorCode.setText(distributor.getDistributorCode());
            stockTransferConfirmDialogDistributorName.setText(distributor.getName());
            stockTransferConfirmDialogCashPaymentMode.setText(modeOfPay);
            stockTransferConfirmDialogReceiptAmount.setText(currency_obj.getString("currency_code")+" "+stockTransferAmountStringValue);

            // The cheque and bank values are written even when their rows are hidden. For
            // non-cheque modes they are empty strings.
            if(modeOfPay.equals("CHEQUE")) {

                showStockTransferConfirmDialogChequeNumberContainer();
                setStockTransferConfirmDialogChequeNumber(chequeNumber);

                showStockTransferConfirmDialogBankNameContainer();
                setStockTransferConfirmDialogBankName(bankName);

            }else{

                hideStockTransferConfirmDialogChequeNumberContainer();
                setStockTransferConfirmDialogChequeNumber(chequeNumber);

                hideStockTransferConfirmDialogBankNameContainer();
                setStockTransferConfirmDialogBankName(bankName);

            }

            confirmDialogCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    stockTransferButton.setClickable(true);
                }
            });

            confirmDialogConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog is dismissed before the transfer starts, so it cannot be
                    // confirmed twice.
                    confirmDialog.dismiss();
                    doStockTransfer();

                }
            });


            confirmDialogBuilder.setView(confirmDialogView);

            // confirmDialog is assigned only here. If anything above throws, the catch leaves it
            // holding the dialog from the previous press, or null.
            confirmDialog = confirmDialogBuilder.create();

        }catch (Exception e)
        {

        }

    }

    protected void hideStockTransferContainer() {
        stockTransferContainer.setVisibility(View.GONE);
    }

    protected void showStockTransferContainer() {
        stockTransferContainer.setVisibility(View.VISIBLE);
    }

    protected void hideStockTransferConfirmationScreen() {
        stockTransferConfirmationScreen.setVisibility(View.GONE);
    }

    protected void showStockTransferConfirmationScreen() {
        stockTransferConfirmationScreen.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the result screen. The SUCCESS branch shows the tick and the transaction ID and hides
     * the message. Any other result type shows the cross and the description and hides the ID. The
     * summary rows then take their values from distributor, modeOfPay and the entered amount text.
     */
    protected void stockTransferPrintConfirmationScreenDetails(String resultType, String resultStatus, String resultStatusDescription) {

        // Callers in this class pass the literal "SUCCESS" or "FAILURE".
        if (resultType == "SUCCESS") {

            stockTransferStatusIcon.setImageResource(R.drawable.success_tick);
            stockTransferStatusMessage.setVisibility(View.GONE);
            stockTransferId.setText("ID: " + transactionId);
            stockTransferId.setVisibility(View.VISIBLE);
            stockTransferStatus.setTextColor(ContextCompat.getColor(context,R.color.recharge_success_status_color));

        } else {
            stockTransferStatusIcon.setImageResource(R.drawable.fail_cross);
            stockTransferStatusMessage.setText(resultStatusDescription);
            stockTransferStatusMessage.setVisibility(View.VISIBLE);
            stockTransferId.setVisibility(View.GONE);
            stockTransferStatus.setTextColor(ContextCompat.getColor(context,R.color.recharge_failure_status_color));
        }

        stockTransferStatus.setText(resultStatus);

        try {

            stockTransferConfirmationScreenDistributorCode.setText(distributor.getDistributorCode());
            stockTransferConfirmationScreenDistributorName.setText(distributor.getName());
            // modeOfPay still holds the transfer's mode here because both callbacks reset it to
            // CASH only after this method returns.
            stockTransferConfirmationScreenCashPaymentMode.setText(modeOfPay);
            // Shows the amount as the user typed it with the currency code, not the converted
            // stockAmount. Exceptions here are swallowed and leave the earlier text.
            stockTransferConfirmationScreenReceiptAmount.setText(currency_obj.getString("currency_code")+" "+stockTransferAmountStringValue);

        }catch (Exception e)
        {

        }

    }

    protected void clearSearchText() {
        stockTransferSearchBox.setText("");
    }

    protected void showStockTransferChequeDetailsContainer()
    {
        stockTransferChequeDetailsContainer.setVisibility(View.VISIBLE);
    }

    protected void hideStockTransferChequeDetailsContainer()
    {
        stockTransferChequeDetailsContainer.setVisibility(View.GONE);
    }

    protected void resetStockTransferChequeNumber()
    {
        // TextView.setText(null) leaves the field empty.
        stockTransferChequeNumber.setText(null);
    }

    protected void resetStockTransferBankName()
    {
        stockTransferBankName.setText(null);
    }

    protected void showStockTransferConfirmDialogChequeNumberContainer()
    {
        stockTransferConfirmDialogChequeNumberContainer.setVisibility(View.VISIBLE);
    }

    protected void hideStockTransferConfirmDialogChequeNumberContainer()
    {
        stockTransferConfirmDialogChequeNumberContainer.setVisibility(View.GONE);
    }


    protected void showStockTransferConfirmDialogBankNameContainer()
    {
        stockTransferConfirmDialogBankNameContainer.setVisibility(View.VISIBLE);
    }

    protected void hideStockTransferConfirmDialogBankNameContainer()
    {
        stockTransferConfirmDialogBankNameContainer.setVisibility(View.GONE);
    }

    protected void setStockTransferConfirmDialogChequeNumber(String value)
    {
        stockTransferConfirmDialogChequeNumber.setText(value);
    }

    protected void setStockTransferConfirmDialogBankName(String value)
    {
        stockTransferConfirmDialogBankName.setText(value);
    }

    protected void clearStockTransferCashPaymentModeRadioGroup()
    {
        // Unchecking makes getCheckedRadioButtonId return -1, so the next transfer press asks for
        // a mode again.
        stockTransferCashPaymentMode.clearCheck();
    }

    protected void clearStockTransferAmount()
    {
        stockTransferAmount.setText(null);
    }

    /**
     * Closes an open left drawer first, then an open right drawer. Otherwise it starts
     * PrepaidActivity with pos 0 and finishes this activity, so Back does not return here.
     */
    @Override
    public void onBackPressed() {
        if(drawerLayout.isDrawerOpen(Gravity.LEFT))
        {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }else if(drawerLayout.isDrawerOpen(Gravity.RIGHT))
        {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }else {
            Intent intent = new Intent(this,PrepaidActivity.class);
            bundle = new Bundle();
            bundle.putInt("pos",0);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

}
