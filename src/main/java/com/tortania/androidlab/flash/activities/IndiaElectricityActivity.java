/*
 * Runs a three-step electricity bill payment screen: a board is picked from a list loaded from the
 * server, a consumer number is checked to fetch the bill, and the bill is paid for an optional
 * recipient number. The board list and bill lookup use Volley POST requests. The payment goes
 * through DoAsyncTask, whose result comes back through the AsyncResponse callbacks processFinish
 * and processFinishError. The shared ElectricityPayment object bill collects operator id, consumer
 * number, amounts, currencies, recipient and recharge id across these steps. Three containers are
 * shown in turn (check-bill, pay-bill, then confirmation), and the pay and restart button
 * listeners are attached only when the step before them completes.
 */
package com.tortania.androidlab.flash.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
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
import com.tortania.androidlab.flash.DoAsyncTask;
import com.tortania.androidlab.flash.ElectricityBoard;
import com.tortania.androidlab.flash.ElectricityPayment;
import com.tortania.androidlab.flash.MyFocusChangeListener;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncResponse so DoAsyncTask can hand the payment result back here; session,
 * wrproapi, pDialog, drawerLayout, navMenuTitles and icons are not declared in this class and are
 * inherited.
 */
public class IndiaElectricityActivity extends BaseActivity implements AsyncResponse
{
	List<ElectricityBoard> boardList;
	/**
	 * A single bill record filled step by step: operator id from the board dialog, beneficiary
	 * from the consumer field and then from the server reply, amounts and currencies from the bill
	 * lookup, recipient from the pay step and id from the payment reply.
	 */
	ElectricityPayment bill;
	String serviceList;
	private ImageView activityIcon;
	private TextView activityName;
	TextView recipientNumberExtension;
    EditText indiaElectricitySelectBoard;
    EditText consumerNumber;
    EditText recipientNumber;
    String recipientNumberStringValue;
	Button indiaElectricityCheckBillAmountButton;
	LinearLayout indiaElectricityCheckBillContainer;
	LinearLayout indiaElectricityPayBillContainer;
	LinearLayout indiaElectricityConfirmationScreen;
	TextView indiaElectricityBoard;
	TextView indiaElectricityAccountNumber;
	TextView indiaElectricityBillAmount;
	TextView indiaElectricityBillAmountPayable;
	Button indiaElectricityPayBillButton;
    ImageView indiaElectricityRechargeStatusIcon;
    TextView indiaElectricityRechargeStatus;
    TextView indiaElectricityRechargeStatusMessage;
    TextView indiaElectricityRechargeId;
    TextView indiaElectricityConfirmationScreenConsumerNumber;
    TextView indiaElectricityConfirmationScreenBillAmount;
    TextView indiaElectricityConfirmationScreenBillAmountPayable;
    TextView indiaElectricityConfirmationScreenRecipientNumber;
    Button indiaElectricityDoAnotherRechargeButton;
    String selectedConsumerNumber;
    /**
     * Board names in server order, used as the dialog items; null until the board list request
     * succeeds.
     */
    String[] electricityBoardList;
    /**
     * Maps operatorId to board name; the name chosen in the dialog is looked up in reverse to get
     * the id.
     */
    private Map<Integer,String> electricityIdBoardMap;
    /**
     * Stays null until a board is picked, and the check-bill button tests it before anything else.
     */
    Integer selectedBoardId;
	Context context;
    int duration;
	DoAsyncTask asyncRequest;
    String text ;
    Bundle bundle ;
    Intent intent ;
    /**
     * resultType is compared against "SUCCESS" on the confirmation screen to choose the icon and
     * colours.
     */
    String resultType;
    String resultStatus;
    String resultStatusDescription;
    AlertDialog.Builder builder;
    AlertDialog dialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_india_electricity);
		super.onCreateDrawer();
		activityIcon = findViewById(R.id.ipayheaderactivityIcon);
		activityName = findViewById(R.id.ipayheaderactivityName);
		builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.india_electricity_select_electricity_broad_hint_text);

		// With no extras the header falls back to menu entry 2; with extras but no "pos" key,
		// Bundle.getInt gives 0.
		bundle = getIntent().getExtras();
		Integer pos = 2;
		if(bundle !=null )
		{
			pos = bundle.getInt("pos");
		}

		activityName.setText(navMenuTitles[pos]);
		activityIcon.setImageResource(icons.getResourceId(pos, -1));
		serviceList = session.getOperationalService();
		// The session holds the enabled services as a comma-separated string. An exact entry
		// "Electricity Bill" must be present, otherwise the user is sent to the blocked screen;
		// onCreate keeps running after that call.
		String[] serviceArray = serviceList.split(",");
		if(!Arrays.asList(serviceArray).contains("Electricity Bill"))
		{
			directToBlockedActivity("Electricity Bill",pos,"LEFT");
		}

		context = getApplicationContext();
		duration = Toast.LENGTH_SHORT;

		indiaElectricityCheckBillContainer = findViewById(R.id.indiaElectricityCheckBillContainer);
		indiaElectricityPayBillContainer = findViewById(R.id.indiaElectricyPayBillContainer);
        indiaElectricitySelectBoard = findViewById(R.id.indiaElectricitySelectBoard);
        indiaElectricitySelectBoard.setOnFocusChangeListener(new MyFocusChangeListener(indiaElectricitySelectBoard,this));
		consumerNumber = findViewById(R.id.consumerNumber);
		consumerNumber.setOnFocusChangeListener(new MyFocusChangeListener(consumerNumber,this));
		indiaElectricityCheckBillAmountButton = findViewById(R.id.indiaElectricityCheckBillAmountButton);
		indiaElectricityCheckBillContainer = findViewById(R.id.indiaElectricityCheckBillContainer);
		indiaElectricityPayBillContainer = findViewById(R.id.indiaElectricyPayBillContainer);
		indiaElectricityConfirmationScreen = findViewById(R.id.indiaElectricityConfirmationScreen);
		indiaElectricityPayBillButton = findViewById(R.id.indiaElectricityPayBillButton);
		indiaElectricityBoard = findViewById(R.id.indiaElectricityBoard);
		indiaElectricityAccountNumber = findViewById(R.id.indiaElectricityCustomerNumber);
		indiaElectricityBillAmount = findViewById(R.id.indiaElectricityBillAmount);
		indiaElectricityBillAmountPayable = findViewById(R.id.indiaElectricityBillAmountPayable);

		recipientNumberExtension = findViewById(R.id.receiptNumberExtension);
		recipientNumber = findViewById(R.id.receiptNumber);
		recipientNumber.setOnFocusChangeListener(new MyFocusChangeListener(recipientNumber,this));

		//Limiting Number Length        
        InputFilter[] filterArray = new InputFilter[1];
        // Allows one more character than the configured number length so a leading zero can be
        // typed; for example, a length of 10 permits 11 characters. The pay step strips that zero
        // again.
        filterArray[0] = new InputFilter.LengthFilter(Integer.parseInt(session.getNumberLength()) + 1);
        recipientNumber.setFilters(filterArray); 
        indiaElectricityRechargeStatusIcon = findViewById(R.id.indiaElectricityRechargeStatusIcon);
        indiaElectricityRechargeStatus = findViewById(R.id.indiaElectricityRechargeStatus);
        indiaElectricityRechargeStatusMessage = findViewById(R.id.indiaElectricityRechargeStatusMessage);
        indiaElectricityRechargeId = findViewById(R.id.indiaElectricityRechargeId);
        indiaElectricityConfirmationScreenConsumerNumber = findViewById(R.id.indiaElectricityConfirmationScreenConsumerNumber);
        indiaElectricityConfirmationScreenBillAmount = findViewById(R.id.indiaElectricityConfirmationScreenBillAmount);
        indiaElectricityConfirmationScreenBillAmountPayable = findViewById(R.id.indiaElectricityConfirmationScreenBillAmountPayable);
        indiaElectricityConfirmationScreenRecipientNumber = findViewById(R.id.indiaElectricityConfirmationScreenRecipientNumber);
        indiaElectricityDoAnotherRechargeButton = findViewById(R.id.indiaElectricityDoAnotherRechargeButton);
        indiaElectricitySelectBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A fresh builder is made on every tap so the dialog shows the current board
                // array, which is filled only after getBoard's response arrives.
                builder = new AlertDialog.Builder(IndiaElectricityActivity.this);
                builder.setTitle(R.string.india_electricity_select_electricity_broad_hint_text)
                .setItems(electricityBoardList, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        indiaElectricitySelectBoard.setText(electricityBoardList[which]);
                        // Map values are names, so the id is recovered by scanning for the first
                        // entry with that name. The consumer number is then cleared so an old
                        // number is not checked against the newly chosen board.
                        selectedBoardId = getKeyByValueFromMap(electricityIdBoardMap,electricityBoardList[which]);
                        bill.setOperatorId(selectedBoardId);
                        consumerNumber.getText().clear();
                    }
                });
                dialog = builder.create();
                dialog.show();
            }
        });

        // bill must exist before any dialog click, since the click handler writes the operator id
        // into it.
        bill = new ElectricityPayment();
        getBoard();

		// Only attaches the check-bill listener; no bill request is sent until the button is
		// pressed.
		checkElectricityBill();
	}

	/**
	 * Fetches the board list asynchronously. A "100" reply rebuilds the dialog array and id map
	 * from scratch, a "401" reply logs the session out, and any other code shows a toast. JSON and
	 * network errors are only printed, so the list stays as it was (null on first load).
	 */
	protected void getBoard()
	{
		try
        {
            System.out.println("type");
            // With no extra parameters the endpoint is set up; its URL and its data object, turned
            // into JSON through Gson, form the POST.
            wrproapi.createEndPoint("getElectricityOperatorList");
            String url = wrproapi.getEndpointURL();
            JSONObject data = new JSONObject(new Gson().toJson(wrproapi.getData()));
            // A new Volley queue is created on each call rather than shared.
            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url,data, new Response.Listener<JSONObject>()
	        { 
	            @Override
	            public void onResponse(JSONObject response)
	            {
	                 try{
		                   String response_code = response.getString("response_code");
		                   System.out.println("Response Code:"+response_code);						   
		                   if ( response_code.equals("100"))
		                   {
                               JSONArray boardJSON = response.getJSONArray("data");
                               electricityIdBoardMap = new HashMap<Integer, String>();
                               electricityBoardList = new String[boardJSON.length()];
                               // Index i keeps the name array in the same order as the JSON array,
                               // while the map is keyed by operatorId; a repeated operatorId keeps
                               // only the last name in the map.
                               for (Integer i = 0; i < boardJSON.length(); i++)
                               {
                                   JSONObject singleBoardJSON = boardJSON.getJSONObject(i);
                                   electricityIdBoardMap.put(singleBoardJSON.getInt("operatorId"),singleBoardJSON.getString("name"));
                                   electricityBoardList[i] = singleBoardJSON.getString("name");
                               }
		                   }
                            else if ( response_code.equals ("401"))
                            {
                                session.logOut(getApplicationContext());
                            }
		                   else
		                   {
		                   		Toast toast = Toast.makeText(context, "Electricity boards cannot be loaded", duration);
						    	toast.show();
		                   }
					   	}
					    catch(JSONException ex)
	                    {
	                        System.out.println(ex.getMessage());
	                    }
	                                 
	            }
	        }, new Response.ErrorListener() 
	        {      
	            @Override
	            public void onErrorResponse(VolleyError error)
	            { 
	                System.out.println("Error"+error.getMessage());
	            }
	        });
			queue.add(jsonRequest);
        }
        catch (Exception ex)
        {
            System.out.println(ex.getMessage());
        }
        
    }

    /**
     * Validation order is board first, then a consumer number length of 9 to 13 characters
     * inclusive. For example, "12345678" (8) is rejected, while "1234567890" (10) is accepted and
     * stored in both selectedConsumerNumber and bill before the lookup.
     */
    protected void checkElectricityBill()
    {
    	indiaElectricityCheckBillAmountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) 
            {
            	if ( selectedBoardId == null )
            	{
            		Toast toast = Toast.makeText(context, "Please select an electricity board", duration);
			    	toast.show();		
            	}
            	else
            	{
	            	if ( consumerNumber.getText() == null || consumerNumber.getText().toString().length() < 9 || consumerNumber.getText().toString().length() > 13  )
	            	{
	            		Toast toast = Toast.makeText(context, "Please enter a valid consumer number", duration);
				    	toast.show();
	            	}

	            	else
	            	{
	            		selectedConsumerNumber = consumerNumber.getText().toString();
                        bill.setBeneficiary(selectedConsumerNumber);
	            		getBillAmount();  
	            	}
            	}    
            }
        });    	
    }

    /**
     * Shows the progress dialog, then posts operatorId and beneficiaryNumber taken from bill. On
     * "100" the reply overwrites bill's beneficiary and fills the operator name, bill amount,
     * local currency, MRP and operating currency before moving to the pay screen. The listener
     * hides the progress dialog after handling each response code, and also on JSON or network
     * errors.
     */
    protected void getBillAmount()
    {
    	try
        {
        	pDialog.setMessage("Loading Bill Details....");
            showDialog(120000L);
            // Parameters are passed as a flat array of alternating name and value, so the order
            // within each pair matters.
            String[] params = {
                    "operatorId", bill.getOperatorId().toString(),
                    "beneficiaryNumber", bill.getBeneficiary()
            };
            wrproapi.createEndPoint("getElectricityBillAmount",params);
            String url = wrproapi.getEndpointURL();
            JSONObject data = new JSONObject(new Gson().toJson(wrproapi.getData()));
            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url,data, new Response.Listener<JSONObject>()
	        { 
	            @Override
	            public void onResponse(JSONObject response)
	            {
	                 try{
		                   String response_code = response.getString("response_code");
		                   if ( response_code.equals("100"))
		                   {
		                   		bill.setBeneficiary(response.getString("beneficiaryNumber"));
		                   		bill.setOperatorName(response.getString("operatorName"));
		                   		// Amounts arrive as strings and are parsed to Float; for example,
		                   		// "250.50" becomes 250.5.
		                   		bill.setBillAmount(Float.valueOf(response.getString("billAmount")));
		                   		bill.setLocalCurrency(response.getString("localCurrency"));
		                   		bill.setMrp(Float.valueOf(response.getString("MRP")));
		                   		bill.setOperatingCurrency(response.getString("operatingCurrency"));
		                   		showBillDetails();
		                   }
		                   else if ( response_code.equals("401"))
                           {
                               session.logOut(getApplicationContext());
                           }
		                   else
		                   {
		                   		// Codes other than 100 and 401 are expected to carry
		                   		// error_message; if it is absent, the JSONException branch shows
		                   		// the connection message instead.
		                   		String errorMsg = response.getString("error_message");
		                   		Toast toast = Toast.makeText(context, errorMsg, duration);
						    	toast.show();
		                   }
		                   hideDialog();
					   	}
					    catch(JSONException ex)
	                    {
	                        System.out.println(ex.getMessage());
	                        hideDialog();
	                        Toast.makeText(context, "Call failed due to bad connection.", duration).show();
	                    }
	                                 
	            }
	        }, new Response.ErrorListener() 
	        {      
	            @Override
	            public void onErrorResponse(VolleyError error)
	            { 
	                System.out.println("Error"+error.getMessage());
	                hideDialog();
	                Toast.makeText(context, "Call failed due to bad connection.", duration).show();
	            }
	        });
			queue.add(jsonRequest);
        }
        catch (Exception ex)
        {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Swaps the check-bill container for the pay-bill container and fills two lines, each built as
     * currency, a space, then the amount. Attaching the pay listener here means the pay button
     * does nothing before a bill has been fetched.
     */
    protected void showBillDetails()
    {
    	hideDialog();
    	hideindiaElectricityCheckBillContainer();
    	showindiaElectricityPayBillContainer();
    	indiaElectricityBoard.setText(bill.getOperatorName());
        indiaElectricityAccountNumber.setText(bill.getBeneficiary());
        indiaElectricityBillAmount.setText(bill.getLocalCurrency() + " " + bill.getBillAmount());
        indiaElectricityBillAmountPayable.setText(bill.getOperatingCurrency() + " " + bill.getMrp());
        // The session's extension is shown beside the recipient field.
        recipientNumberExtension.setText(session.getExtension());
        payindiaElectricityBill();
    }

    /**
     * The expected recipient length comes from the session. A leading zero raises it by one and is
     * stripped from the value sent. For example, with length 10, "09876543210" (11 characters)
     * passes and is sent without the zero, while "987654321" (9) is rejected.
     */
    protected void payindiaElectricityBill()
    {
    	indiaElectricityPayBillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) 
            {
                recipientNumberStringValue = recipientNumber.getText().toString();
                Integer length = Integer.parseInt(session.getNumberLength());
                System.out.println("\n LENGTH:" + length);
                if ( Util.isZeroPrefixed(recipientNumberStringValue) )
                {
                    length = Integer.parseInt(session.getNumberLength()) + 1;
                    recipientNumberStringValue = Util.removeZero(recipientNumberStringValue);

                }
                // The check compares against the raw field text, not the stripped value, and is
                // skipped for an empty field, so an empty recipient goes straight to payment.
                if ( recipientNumber.getText().toString().length() > 0 && length != recipientNumber.getText().toString().length() )
                {
                    // The message quotes operatingCountry's number length, not the session value
                    // used for the check.
                    text = "Recipient number must be of length " +  operatingCountry.getNumberLength().toString() ;
                    Toast.makeText(context, text, duration).show();
                }
                else
                {
                    bill.setRecepientNumber(recipientNumberStringValue);
                    doIndiaElectricityRecharge();
                }            
            }
        });    	
    }


    /**
     * Unlike the other calls, payment goes through DoAsyncTask with this activity as delegate, so
     * the outcome arrives in processFinish or processFinishError. The amount sent is the bill
     * amount, not the MRP shown as payable.
     */
    protected void doIndiaElectricityRecharge()
    {
    	try
        {
        	pDialog.setMessage("Processing...");
            showDialog(120000L); //2 minutes
            String[] params = {
                    "beneficiaryNumber", bill.getBeneficiary(),
                    "operatorId", bill.getOperatorId().toString(),
                    "amount", bill.getBillAmount().toString(),
                    "recipientNumber", bill.getRecepientNumber()
            };
            wrproapi.createEndPoint("payElectricityBill",params);
            String urlString = wrproapi.getEndpointURL();
            // This request sends the endpoint's data as a string rather than as a Gson-built JSON
            // object.
            String data = wrproapi.getDataString();
            String[] paramsToPass = {urlString,data};
            asyncRequest = new DoAsyncTask();
            asyncRequest.delegate = this;
            asyncRequest.execute(paramsToPass);
        }
        catch (Exception ex)
        {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Only the output "timeout" is turned into a failure screen; any other error string leaves the
     * screen as it is.
     */
    @Override
    public void processFinishError(String output)
    {
        if(output.equals("timeout"))
        {
            resultType = "FAILURE";
            resultStatus = "Recharge Failed";
            resultStatusDescription = "Call failed due to bad connection.";
            indiaElectricityConfirmationScreenDetails(resultType,resultStatus,resultStatusDescription);
        }
    }


    /**
     * Parses the raw response text. Codes "100" and "888" are both shown as success, store
     * rechargeId in bill and then reset the wallet. "401" logs out, and any other code shows the
     * failure screen with the server's error_message. A JSON parsing failure and any other
     * exception both show the same connection-failure text.
     */
    @Override
    public void processFinish(String output)
    {
        System.out.println("FINAL RESPONSE: " + output);
       try
       {
            JSONObject response = new JSONObject(output);
            String response_code = response.getString("response_code");
            System.out.println("Response Code do:" + response_code);
            if (response_code.equals("100") || response_code.equals ("888"))
            {
                bill.setId(response.getString("rechargeId"));
                System.out.println("Bill Paid");
                resultType = "SUCCESS";
                resultStatus = "Recharge Success";
                resultStatusDescription = "";
                indiaElectricityConfirmationScreenDetails(resultType,resultStatus,resultStatusDescription);
                // The wallet is reset only after the confirmation screen has been filled.
                resetWallet();
            }
            else if ( response_code.equals ("401"))
            {
                session.logOut(getApplicationContext());
            }
            else
            {
                resultType = "FAILURE";
                resultStatus = "Recharge Failed";
                resultStatusDescription = response.getString("error_message");
                indiaElectricityConfirmationScreenDetails(resultType,resultStatus,resultStatusDescription);
            }
         
       }
       catch (JSONException ex)
       {
            System.out.println (ex.getMessage());
            resultType = "FAILURE";
            resultStatus = "Recharge Failed";
            resultStatusDescription = "Call failed due to bad connection.";
            indiaElectricityConfirmationScreenDetails(resultType,resultStatus,resultStatusDescription);
       }
       catch (Exception ex)
        {
            System.out.println(ex.getMessage());
            resultType = "FAILURE";
            resultStatus = "Recharge Failed";
            resultStatusDescription = "Call failed due to bad connection.";
            indiaElectricityConfirmationScreenDetails(resultType,resultStatus,resultStatusDescription);
            
        }
    }

    protected void hideindiaElectricityConfirmationScreen()
    {
        indiaElectricityConfirmationScreen.setVisibility(View.GONE);
    }

    protected void showindiaElectricityConfirmationScreen()
    {
        indiaElectricityConfirmationScreen.setVisibility(View.VISIBLE);
    }

    protected void hideindiaElectricityCheckBillContainer()
    {
        indiaElectricityCheckBillContainer.setVisibility(View.GONE);
    }

    protected void showindiaElectricityCheckBillContainer()
    {
        indiaElectricityCheckBillContainer.setVisibility(View.VISIBLE);
    }

    protected void hideindiaElectricityPayBillContainer()
    {
        indiaElectricityPayBillContainer.setVisibility(View.GONE);
    }

    protected void showindiaElectricityPayBillContainer()
    {
        indiaElectricityPayBillContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the progress dialog, styles the status for success or failure, then copies bill's
     * fields onto the confirmation screen. A recharge id of "-" hides the ID line; otherwise it
     * shows "ID : " followed by the id. The description text is set only on failure; on success
     * the message view is hidden.
     */
    protected void indiaElectricityConfirmationScreenDetails ( String resultType, String resultStatus, String resultStatusDescription )
    {
        hideDialog();
        if ( resultType == "SUCCESS")
        {
            indiaElectricityRechargeStatusIcon.setImageResource(R.drawable.success_tick);
            indiaElectricityRechargeStatusMessage.setVisibility(View.GONE);
            indiaElectricityRechargeStatus.setTextColor(ContextCompat.getColor(context, R.color.recharge_success_status_color));
        }
        else
        {
            indiaElectricityRechargeStatusIcon.setImageResource(R.drawable.fail_cross);
            indiaElectricityRechargeStatusMessage.setText(resultStatusDescription);
            indiaElectricityRechargeStatus.setTextColor(ContextCompat.getColor(context, R.color.recharge_failure_status_color));
        }
            indiaElectricityRechargeStatus.setText(resultStatus);
            if ( !bill.getId().equals("-") )
            {
                indiaElectricityRechargeId.setText("ID : " + bill.getId());
            }
            else
            {
                indiaElectricityRechargeId.setVisibility(View.GONE);
            }

            indiaElectricityConfirmationScreenConsumerNumber.setText(bill.getBeneficiary());
            // Bill amount and MRP are rendered through Float.toString, so 250.5 shows as 250.5,
            // not 250.50.
            indiaElectricityConfirmationScreenBillAmount.setText(bill.getLocalCurrency() + " " + bill.getBillAmount().toString());
            indiaElectricityConfirmationScreenBillAmountPayable.setText(bill.getOperatingCurrency() + " " + bill.getMrp().toString());
            indiaElectricityConfirmationScreenRecipientNumber.setText(bill.getRecepientNumber());

            // The pay-bill container is hidden before the confirmation screen appears, and the
            // restart listener is attached only at this point.
            hideindiaElectricityPayBillContainer();
            showindiaElectricityConfirmationScreen();
            doAnotherElectricityRecharge();
    }

    /**
     * Restarts the flow by finishing this activity and starting the same intent again, so the
     * original pos extra and header are reused and every field starts empty.
     */
    protected void doAnotherElectricityRecharge()
    {
        indiaElectricityDoAnotherRechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) 
            {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        });    
    }
    
    /**
     * Scans the raw map entry by entry and returns the key of the first entry whose value equals
     * the given string, or 0 when nothing matches. For example, {5="Board A", 7="Board B"} with
     * "Board B" gives 7, and with "Board C" gives 0. With duplicate names the result depends on
     * the map's iteration order, which a HashMap does not fix. Each visited pair is printed.
     */
    public static Integer getKeyByValueFromMap (Map mp, String value)
    {
        Integer key = 0;
        Iterator it = mp.entrySet().iterator();

        while (it.hasNext())
        {
            Map.Entry pair = (Map.Entry)it.next();

            System.out.println(pair.getKey() + " = " + pair.getValue());


            if ( pair.getValue().equals(value) )
            {
                key = (Integer) pair.getKey();
                break;
            }

        }
        return key;
    } 

    /**
     * Back closes an open left drawer first, then an open right drawer; only with both closed does
     * it open PrepaidActivity with pos 0 and finish this screen.
     */
    @Override
    public void onBackPressed()
    {
        if(drawerLayout.isDrawerOpen(Gravity.LEFT))
        {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
        else if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
        {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
        else
        {
            intent = new Intent(this, PrepaidActivity.class);
            bundle = new Bundle();
            bundle.putInt("pos",0);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }
}
