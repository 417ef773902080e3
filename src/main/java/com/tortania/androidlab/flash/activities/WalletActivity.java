/*
 * Shows the user's wallet: converted balance figures plus a list of transaction rows, both fetched
 * from the backend with Volley POST requests. onCreate binds the views, sets the header from the
 * settings menu arrays, then fires getWallet and getTransactions back to back, so their replies
 * may arrive in either order. The wallet reply fills a Wallet object and openingBalance, which
 * wallet_currency_conversion multiplies by the session's currency value before display. The
 * transaction reply builds transactionList, which showTransactions inflates into rows. A 401 reply
 * to either request logs the session out, and back navigation goes to PrepaidActivity once both
 * drawers are closed.
 */
package com.tortania.androidlab.flash.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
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
import com.tortania.androidlab.flash.LogException;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.Transaction;
import com.tortania.androidlab.flash.TransactionAdapter;
import com.tortania.androidlab.flash.Wallet;
import com.tortania.androidlab.flash.appUtility.StringOperation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends BaseActivity{
    private ImageView activityIcon;
    private TextView activityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        super.onCreateDrawer();
        /*get conversion obj*/
        currency_converter_obj = session.getCurrencyConversion();
        stringOperation = new StringOperation(this);

        activityIcon = findViewById(R.id.ipayheaderactivityIcon);
        activityName = findViewById(R.id.ipayheaderactivityName);
        walletResultsContainer= findViewById(R.id.walletResultsContainer);
        myWalletAmount = findViewById(R.id.myWalletAmount);
        myWalletOutstandingCredit = findViewById(R.id.myWalletOutstandingCredit);
        myWalletOpeningBalanceToday = findViewById(R.id.myWalletOpeningBalanceToday);

        /** get value from bundle **/
        bundle = getIntent().getExtras();
        // Defaults to 1 without extras; with extras but no "pos" key Bundle.getInt gives 0. The
        // value must be a valid index into settingsMenuTitles and settingsIcons.
        Integer pos =1;
        if (bundle != null) {
            pos = bundle.getInt("pos");

        }
        activityName.setText(settingsMenuTitles[pos]);
        activityIcon.setImageResource(settingsIcons.getResourceId(pos, -1));





        // context, inflater and duration are read by the response listeners and showTransactions,
        // so they are set before the requests are queued.
        context = this;
        inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        duration = Toast.LENGTH_SHORT;

    /* Get my Wallet */
        getWallet();

    /* Get transactions */
        getTransactions();


    /* Container for the transaction rows */
        transactionsListContainer = findViewById(R.id.transactionsList);
    }

    /* Functions */

    protected void getWallet()
    {
        // The dialog is hidden once the transaction response has been handled or has failed, so
        // it stays up until then.
        pDialog.setMessage("Loading Wallet details ...");
        showDialog();

        try
        {
            wrproapi.createEndPoint("myWallet");
            final String url = wrproapi.getEndpointURL();

            // A fresh Wallet is created per call; the listener fills it only on reply code "100",
            // before wallet_currency_conversion reads it.
            myWallet = new Wallet();
            // Gson serialises the request data to a JSON string, which is then parsed into the
            // org.json object that JsonObjectRequest sends as the POST body.
            final JSONObject data = new JSONObject(new Gson().toJson(wrproapi.getData()));

            // Each call builds its own RequestQueue, so the wallet and transaction requests go
            // through separate queues.
            final RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,url,data,new Response.Listener<JSONObject>(){
                @Override
                public void onResponse(JSONObject response){
                    try {
                        String response_code = response.getString("response_code");
                        // Only "100" fills the wallet and "401" logs out; any other code is
                        // ignored here, leaving the balance views as laid out.
                        if(response_code.equals("100"))
                        {
                            // Each figure arrives as a string and is parsed with Float.parseFloat,
                            // so a value such as "12.5" becomes 12.5f.
                            Float balance         = Float.parseFloat(response.getString("balance"));
                            Float outstandingBalance  = Float.parseFloat(response.getString("outstandingCredit"));
                            Float creditLimit     = Float.parseFloat(response.getString("creditLimit"));

                            // Kept in a field rather than in the Wallet because
                            // wallet_currency_conversion reads it directly to show today's opening
                            // balance.
                            openingBalance  = Float.parseFloat(response.getString("openingBalance"));

                            myWallet.setBalance(balance);
                            myWallet.setOutstandingBalance(outstandingBalance);
                            myWallet.setCreditLimit(creditLimit);

                            showWallet();
                            printWalletDetails();
                        } else if(response_code.equals("401")) {
                            session.logOut(getApplicationContext());
                        }
                    } catch (JSONException ex) {

                        System.out.println(ex.getMessage());
                        // Reports the exception through LogException, substituting "No message"
                        // when the exception carries none.
                        if(ex.getMessage() != null)
                        {
                            System.out.println( ex.getMessage());
                            LogException.sendLog(ex.getClass().getName(),ex.getMessage());
                        } else {
                            LogException.sendLog(ex.getClass().getName(),"No message");
                        }

                    }
                }
            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures of this request are only printed; dismissing the dialog is
                    // left to the transaction callbacks.
                    System.out.println("Error" + error.getMessage());
                }
            });

            // Volley runs the request off the main thread and delivers the listener calls back on
            // it, so getWallet returns at once.
            queue.add(jsonRequest);
        }catch(Exception ex)
        {
            // Catches failures while building the request, such as a JSONException from parsing
            // the serialised data; nothing is queued in that case.
            System.out.println(ex.getMessage());
        }

    }

    protected void getTransactions()
    {
        try
        {
            String[] params = {};
            wrproapi.createEndPoint("getWalletReport", params);
            final String url = wrproapi.getEndpointURL();

            final JSONObject data = new JSONObject(new Gson().toJson(wrproapi.getData()));
            Log.d("data", data.toString());
            final RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,url,data,new Response.Listener<JSONObject>(){
                @Override
                public void onResponse(JSONObject response){
                    JSONObject transactJSON = null;
                    JSONArray transactionListJSON = null;
                    Transaction singleTransaction = null;
                    Integer i;

                    try {

                        String response_code = response.getString("response_code");
                        System.out.println("Response Code :" +response_code);
                        if(response_code.equals("100"))
                        {
                            // A null "data" field on a "100" reply counts as no transactions: the
                            // empty list makes showTransactions show the no-transactions toast.
                            if(response.isNull("data"))
                            {
                                /*
                                    Creates a new transaction list
                                    Calls the showTransactions()
                                */
                                transactionList = new ArrayList<>();
                                showTransactions();

                            } else {

                                transactionListJSON = response.getJSONArray("data");
                                transactionList = new ArrayList<>();
                                // One currency abbreviation from the top level of the reply is
                                // copied into every Transaction built below.
                                String currency = response.getString("currencyAbbreviation");
                                Log.d("transType",transactionListJSON.toString());
                                for( i = 0; i <transactionListJSON.length();i++)
                                {
                                    transactJSON =  transactionListJSON.getJSONObject(i);
                                    // The narration text is passed through StringOperation's
                                    // currency conversion before it is stored.
                                    String narration = stringOperation.currency_conversion_string(transactJSON.getString("narration"));
                                    String mode = transactJSON.getString("transactionMode");

                                    long unixSeconds = transactJSON.getLong("createdTime");

                                    Log.d("unixSeconds_ner", unixSeconds+"");
                                    Log.d("unix_convertion", stringOperation.unix_convertion(unixSeconds)+"");
                                    Date date = new Date(stringOperation.unix_convertion(unixSeconds) * 1000L); // *1000 is to convert seconds to milliseconds
                                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm, dd MMMM y z"); // the format of your date
                                    Log.d("timezone", sdf.getTimeZone().toString());
                                    // TimeZone.getTimeZone falls back to GMT for an ID it does not
                                    // recognise, so an unknown zone from get_TimeZone yields GMT
                                    // times rather than an error.
                                    sdf.setTimeZone(TimeZone.getTimeZone(stringOperation.get_TimeZone()));
                                    String formattedDate = sdf.format(date);

                                    Log.d("formattedDate", formattedDate);

                                    // The amount comes as a string and is parsed with
                                    // Float.valueOf; mode, id and creditDebit are kept as strings.
                                    Float amount 	  = Float.valueOf(transactJSON.getString("amount"));
                                    String id 		  = transactJSON.getString("transactionId");
                                    String type 	  = transactJSON.getString("creditDebit");
                                    singleTransaction = new Transaction(narration,mode,formattedDate,amount,id,currency,type);
                                    transactionList.add(singleTransaction);
                                }
                                showTransactions();
                            }

                        } else if(response_code.equals("401")) {
                            session.logOut(getApplicationContext());
                        } else
                        {
                            // 405, 406, 407 or any other code: the reply's own message is shown.
                            hideDialog();
                            showWalletResultsContainer();
                            text = response.getString("error_message");
                            toast = Toast.makeText(context, text, duration);
                            toast.show();
                        }
                    } catch (JSONException ex) {
                        // A malformed reply, such as one missing a key, shows the user the same
                        // message as a network failure, and the dialog is dismissed.
                        System.out.println(ex.getMessage());
                        hideDialog();
                        showWalletResultsContainer();
                        text = "Call failed due to bad connection.";
                        toast = Toast.makeText(context, text, duration);
                        toast.show();
                    }
                }
            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request dismisses the loading dialog opened by getWallet and still
                    // reveals the results container.
                    System.out.println("Error" + error.getMessage());
                    hideDialog();
                    showWalletResultsContainer();
                    text = "Call failed due to bad connection.";
                    toast = Toast.makeText(context, text, duration);
                    toast.show();
                }
            });

            queue.add(jsonRequest);
        }catch(Exception ex)
        {
            System.out.println(ex.getMessage());
        }
    }

    protected void showTransactions()
    {

        Transaction transaction;
        // An empty list skips the loop and shows a toast instead of rows.
        if(transactionList.size() > 0 )
        {
            ListIterator<Transaction> iter = transactionList.listIterator();
            while (iter.hasNext()) {
                transaction = iter.next();
                System.out.println("\nID:" + transaction.getId()+"---"+transaction.getDate()+"---"+transaction.getNarration()+"---"+ transaction.getCurrency()+"---"+ transaction.getMode()+"Amount"+transaction.getAmount());

                // Each transaction gets its own inflated row; with a null parent, the row root's
                // XML layout attributes are ignored and addView gives it the container's default
                // layout parameters.
                inflatedView = inflater.inflate(R.layout.transaction, null);

                LinearLayout layout = inflatedView.findViewById(R.id.transactionContainer);

                TextView description = inflatedView.findViewById(R.id.description);
                TextView type = inflatedView.findViewById(R.id.type);
                TextView tag = inflatedView.findViewById(R.id.tag);
                TextView time = inflatedView.findViewById(R.id.time);

                description.setText(transaction.getNarration());
                // Only the exact string "Credit" gets the credit colour; every other type value,
                // including other casing, uses the debit colour.
                if(transaction.getType().equals("Credit")){
                    type.setTextColor(ContextCompat.getColor(context, R.color.wallet_transaction_credit_label_color));
                }else {
                    type.setTextColor(ContextCompat.getColor(context, R.color.wallet_transaction_debit_label_color));
                }

                type.setText(transaction.getType());
                tag.setText("ID: " + transaction.getId());
                time.setText(transaction.getDate());

                // Rows are appended in list order, which matches the order of the reply's "data"
                // array.
                transactionsListContainer.addView(inflatedView);

                /* Util Methods */
                hideDialog();

                // Runs on each pass, so the container is visible from the first added row onward.
                showWalletResultsContainer();

                }
        }else
        {
            hideDialog();
            showWalletResultsContainer();
            text = "No Transactions for the day.";
            toast = Toast.makeText(context, text, duration);
            toast.show();

        }
    }

    protected void  showWallet()//show wallet data
    {

    }

    protected void printWalletDetails()
    {
        wallet_currency_conversion();
    }

    /**
     * VISIBLE shows the scroll view holding the balance figures and rows; GONE, used by the method
     * below, removes it from layout entirely.
     */
    protected void showWalletResultsContainer()
    {
        walletResultsContainer.setVisibility(View.VISIBLE);

    }

    protected void hideWalletResultsContainer()
    {
        walletResultsContainer.setVisibility(View.GONE);

    }

    ScrollView walletResultsContainer;
    TextView myWalletAmount;
    TextView myWalletOutstandingCredit;
    TextView myWalletOpeningBalanceToday;
    Transaction t;
    /**
     * Replaced with a new list on every "100" transaction reply before showTransactions reads it.
     */
    private List<Transaction> transactionList;
    TransactionAdapter adapter;
    private Wallet myWallet;
    Float openingBalance;
    LinearLayout transactionsListContainer;
    View inflatedView;
    LayoutInflater inflater;
    Context context;
    int duration;
    Toast toast;
    CharSequence text;
    JSONObject currency_converter_obj = null;
    StringOperation stringOperation = null;
    Bundle bundle;
    @Override
    public void onBackPressed() {

        // Open drawers are closed first, left before right, so one back press closes one drawer;
        // only with both closed does back leave the screen.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);

        } else {

            // Leaving opens PrepaidActivity with pos 0 rather than returning to the previous
            // screen, and finish removes this activity from the back stack.
            Intent in = new Intent(this, PrepaidActivity.class);
            bundle = new Bundle();
            bundle.putInt("pos", 0);
            in.putExtras(bundle);
            startActivity(in);
            finish();

        }
    }

    //convert wallet currency
    private void wallet_currency_conversion()
    {
        try {

            // The conversion object is read from the session at display time; its "currency_value"
            // multiplies each amount and its "currency_code" prefixes each text.
            JSONObject currency_obj = session.getCurrencyConversion();
            Log.d("currency_obj", currency_obj.toString());
            /*mask the wallet value*/
            Float mask_value		= Float.parseFloat(currency_obj.getString("currency_value"));/*selected mask value*/
            // For example, a balance of 100 with a currency_value of 1.5 shows as the currency
            // code followed by 150 formatted by four_decimal_point.
            Float masked_balance 	= myWallet.getBalance()*mask_value;
            Float masked_OutstandingBalance= myWallet.getOutstandingBalance()*mask_value;
            Float masked_openingBalance      = openingBalance*mask_value;
            myWalletAmount.setText		(currency_obj.getString("currency_code")+" " + stringOperation.four_decimal_point(masked_balance));
            myWalletOutstandingCredit.setText	(currency_obj.getString("currency_code")+" " + stringOperation.four_decimal_point(masked_OutstandingBalance));
            // Any exception above, such as a missing key or an unparsable value, is swallowed:
            // texts set before the failure stay, the rest are left unchanged.
            myWalletOpeningBalanceToday.setText	("Today's Opening Balance: "+currency_obj.getString("currency_code")+" " + stringOperation.four_decimal_point(masked_openingBalance));
        }catch(Exception e)
        {

        }
    }
}
