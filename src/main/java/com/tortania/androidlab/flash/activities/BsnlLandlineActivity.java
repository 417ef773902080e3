/*
 * Runs a landline bill payment screen in which the user picks a country from a flag grid, enters a
 * landline and account number, looks up the bill over a Volley POST, and then pays it through a
 * DoAsyncTask. onCreate loads the operator list from assets and the currency conversion from the
 * session, binds the views, and ends by calling checkBsnlLandlineBill; a successful lookup calls
 * showBillDetails, which attaches the pay handler, and the task's callback leads to the
 * confirmation method, which attaches the "do another" handler. Each of these steps only attaches
 * a click listener, so the screen advances only on user taps, and setOnClickListener replaces any
 * earlier handler on the same button. The bill field carries the entered and returned values from
 * one step to the next. Three containers (check bill, pay bill, confirmation) are switched with
 * paired show and hide methods so that one stage is visible at a time.
 */
package com.tortania.androidlab.flash.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.tortania.androidlab.flash.BsnlPayment;
import com.tortania.androidlab.flash.Country;
import com.tortania.androidlab.flash.DoAsyncTask;
import com.tortania.androidlab.flash.GridViewCustomAdapter;
import com.tortania.androidlab.flash.MyFocusChangeListener;
import com.tortania.androidlab.flash.PrepaidCircle;
import com.tortania.androidlab.flash.PrepaidOperator;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.Util;
import com.tortania.androidlab.flash.appUtility.JsonOperation;
import com.tortania.androidlab.flash.appUtility.StringOperation;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BsnlLandlineActivity extends BaseActivity implements AsyncResponse {

	int MY_SP_VALUE = 16;
	RelativeLayout country_container;
	GridView grv_country_flags;
	GridViewCustomAdapter gridViewCustomAdapter;
	ImageView img_country_flag;
	TextView txt_country_name, txt_digit, txt_notice;
	LinearLayout input_panel, flag_panel;

private PrepaidOperator currentOperator;
LinearLayout operatorPanel;

EditText landlineoperator;
TextView landLineListOperatorsBtn;

ImageView ividlandlineoperatorlogo;
	EditText landlineNumber, recipientNumber, billAmount,accountNumber;
	TextView recipientNumberExtension,bsnlLandlineBillAmountPayable;
	LinearLayout operatorpanel;
	JsonOperation jsono;

	JSONObject currency_converter_obj = null;
	StringOperation stringOperation = null;
	String currency_code = null;
	float mask_value = 0;

	private ImageView activityIcon;
	private TextView activityName;

	Button bsnlLandlineCheckBillButton;
	LinearLayout bsnlLandlineCheckBillContainer, bsnlLandlinePayBillContainer;
	EditText receiptNumber;
	/**
	 * Operator entries for the picked country, read by show_operatorLogo through their "operator"
	 * and "logo" keys; it stays null until a country whose name is a key in operatior_Object is
	 * picked.
	 */
	JSONArray operatior_Array;
	JSONObject operatior_Object;

	
	// Get string values entered
	String landlineNumberStringValue;
	String accountNumberStringValue;
	String recipientNumberStringValue;
	// Context, text and duration for error message
	Context context;
	CharSequence text;
	int duration;
	Toast toast;

	// Initialize Object of BsnlPayment()
	private BsnlPayment bill;

	// Declare DoAsync Task Request
	DoAsyncTask asyncRequest;

	Button bsnlLandlinePayBillButton, // Button to Pay the BSNL Bill
			bsnlLandlineDoAnotherRechargeButton; // Button to enable user to do
													// another BSNL recharge

	// Declare References to UI Elements
	// Elements of landline bill check Container
	TextView bsnlLandlineNumber;
	TextView bsnlLandlineAccountNumber;
	TextView bsnlLandlineBillAmount;

	// Elements of the bsnlLandlineConfirmationScreen layout
	LinearLayout bsnlLandlineConfirmationScreen;
	TextView bsnlLandlineConfirmationScreenLandlineNumber;
	TextView bsnlLandlineConfirmationScreenAccountNumber;
	TextView bsnlLandlineConfirmationScreenBillAmount;
	TextView bsnlLandlineConfirmationScreenBillAmountPayable;
	TextView bsnlLandlineConfirmationScreenRecipientNumber;

	// Elements of the Pay Bill page
	TextView bsnlLandlineRechargeStatus;
	TextView bsnlLandlineRechargeStatusMessage;
	ImageView bsnlLandlineRechargeStatusIcon;
	TextView bsnlLandlineRechargeId;

	int pixels;
	float scale;

	private Country currentCountry;
	/**
	 * Grid positions index this array directly, because the grid adapter is built from the same
	 * array.
	 */
	private Country[] featuredCountries;
	
	
	// Variable used in the processFinish method to determine result of recharge
	// and send them in the bsnlLandlineConfirmationScreenDetails method
	String resultType;
	/**
	 * resultType is later compared by identity with the literal "SUCCESS", so only that literal,
	 * as assigned in processFinish, selects the success branch.
	 */
	String resultStatus;
	String resultStatusDescription;

	Intent intent;
	Bundle bundle;

	InputFilter[] filterArray;
	String serviceList;

	/**
	 * Method called once the BSNL Landline activity is started.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsnl_landline);
		super.onCreateDrawer();

		// Every failure in this block is swallowed; if the asset read or parse fails,
		// operatior_Object stays null and each later getJSONArray call fails inside its own empty
		// catch.
		try {

			jsono = new JsonOperation(BsnlLandlineActivity.this);

			String json = jsono
					.read_json_fromAsset("mobileoperatorjson.json");

			// Top-level keys are country names, since the grid click looks up
			// getJSONArray(currentCountry.getName()).
			operatior_Object = new JSONObject(json);

			stringOperation = new StringOperation(BsnlLandlineActivity.this);

	currency_converter_obj = session.getCurrencyConversion();
			currency_code = currency_converter_obj.getString("currency_code");
		// mask_value converts the bill's MRP into the display currency. For example, MRP 500 with
		// currency_value "0.25" shows currency_code followed by 125 formatted to four decimals. If
		// anything in this block throws, mask_value stays 0, currency_code stays null, and payable
		// amounts come out as 0.
		mask_value = Float.parseFloat(currency_converter_obj.getString("currency_value"));

		} catch (Exception e) {
		}

		// Order matters: the grid shows these entries in this order, and a tap at position 0, 1 or
		// 2 selects the entry with the same index.
		featuredCountries = new Country[] {
			new Country(
				2,
				"India",
				R.drawable.flag_india,
				"IN",
				"Indian Rupee",
				"INR",
				91,
				10
			),
			new Country(
				5,
				"Nepal",
				R.drawable.flag_nepal,
				"NP",
				"Nepalese Rupee",
				"NPR",
				977,
				15
			),
			new Country(
				9,
				"Philippines",
				R.drawable.flag_philippines,
				"PH",
				"Philippine Peso",
				"PHP",
				63,
				12
			)
		
		};

		grv_country_flags = findViewById(R.id.gvidlandlineflag);
		country_container = findViewById(R.id.rlidlandlinecountrycontainer);
		img_country_flag = findViewById(R.id.ividlandlineselectedCountryFlag);
		txt_country_name = findViewById(R.id.tvidlandlineselectedCountryName);
		input_panel = findViewById(R.id.llidlandlineinputpanel);
		flag_panel = findViewById(R.id.llidlandlineflagcontainer);
		txt_digit = findViewById(R.id.tvidlandlinenumberdigit);
		txt_notice = findViewById(R.id.DTHNotice);

		operatorpanel = findViewById(R.id.llidlandlineoperatorpanel);

		landLineListOperatorsBtn = findViewById(R.id.landlinelistOperatorsBtn);
		landlineoperator = findViewById(R.id.landlineoperator);
		ividlandlineoperatorlogo = findViewById(R.id.ividlandlineoperatorlogo);

		operatorpanel = findViewById(R.id.llidlandlineoperatorpanel);

		// Initial state: only the flag grid is visible, and the input and operator panels stay
		// hidden until a country is picked.
		operatorpanel.setVisibility(View.GONE);
		flag_panel.setVisibility(View.VISIBLE);
		input_panel.setVisibility(View.GONE);
		txt_notice.setVisibility(View.GONE);

		gridViewCustomAdapter = new GridViewCustomAdapter(
			this,
			featuredCountries
		);

		grv_country_flags.setAdapter(gridViewCustomAdapter);

		// The application context is shared by every toast and by the status colour lookups in the
		// confirmation method.
		context = getApplicationContext();
		duration = Toast.LENGTH_SHORT;

		// Set the values of the previously initialized objects
		bill = new BsnlPayment();

		bsnlLandlineCheckBillContainer = findViewById(R.id.bsnlLandlineCheckBillContainer);
		bsnlLandlinePayBillContainer = findViewById(R.id.bsnlLandlinePayBillContainer);
		bsnlLandlineCheckBillButton = findViewById(R.id.bsnlLandlineCheckBillButton);
		bsnlLandlineConfirmationScreen = findViewById(R.id.bsnlLandlineConfirmationScreen);
	
		
		landlineNumber = findViewById(R.id.landlineNumber);
		landlineNumber.setOnFocusChangeListener(new MyFocusChangeListener(landlineNumber,this));
		accountNumber = findViewById(R.id.accountNumber);
		accountNumber.setOnFocusChangeListener(new MyFocusChangeListener(accountNumber,this));
	
		bsnlLandlineNumber = findViewById(R.id.bsnlLandlineNumber);
		bsnlLandlineAccountNumber = findViewById(R.id.bsnlLandlineAccountNumber);
		bsnlLandlineBillAmount = findViewById(R.id.bsnlLandlineBillAmount);
		bsnlLandlineBillAmountPayable = findViewById(R.id.bsnlLandlineBillAmountPayable);
		recipientNumberExtension = findViewById(R.id.receiptNumberExtension);
		recipientNumber = findViewById(R.id.receiptNumber);
		recipientNumber
				.setOnFocusChangeListener(new MyFocusChangeListener(recipientNumber,this));
		// The limit is one more than the session's number length so that a leading zero fits: a
		// session length of "10" allows 11 characters, and payBsnlLandlineBill accepts the extra
		// digit only for a zero-prefixed entry. This local shadows the filterArray field, which
		// stays null.
		InputFilter[] filterArray = new InputFilter[] { new InputFilter.LengthFilter(
				Integer.parseInt(this.session.getNumberLength()) + 1) };
		recipientNumber.setFilters(filterArray);
		bsnlLandlinePayBillButton = findViewById(R.id.bsnlLandlinePayBillButton);

		recipientNumberStringValue = "";

		bsnlLandlineRechargeStatusIcon = findViewById(R.id.bsnlLandlineRechargeStatusIcon);
		bsnlLandlineRechargeStatus = findViewById(R.id.bsnlLandlineRechargeStatus);
		bsnlLandlineRechargeStatusMessage = findViewById(R.id.bsnlLandlineRechargeStatusMessage);
		bsnlLandlineRechargeId = findViewById(R.id.bsnlLandlineRechargeId);
		bsnlLandlineConfirmationScreenLandlineNumber = findViewById(R.id.bsnlLandlineConfirmationScreenLandlineNumber);
		bsnlLandlineConfirmationScreenAccountNumber = findViewById(R.id.bsnlLandlineConfirmationScreenAccountNumber);
		bsnlLandlineConfirmationScreenBillAmount = findViewById(R.id.bsnlLandlineConfirmationScreenBillAmount);
		bsnlLandlineConfirmationScreenBillAmountPayable = findViewById(R.id.bsnlLandlineConfirmationScreenBillAmountPayable);
		bsnlLandlineConfirmationScreenRecipientNumber = findViewById(R.id.bsnlLandlineConfirmationScreenRecipientNumber);
		bsnlLandlineDoAnotherRechargeButton = findViewById(R.id.bsnlLandlineDoAnotherRechargeButton);

		// Current Activity.
				activityIcon = findViewById(R.id.ipayheaderactivityIcon);
				activityName = findViewById(R.id.ipayheaderactivityName);
				
				// Without extras pos defaults to 1; with extras but no "pos" key, Bundle.getInt
				// returns 0. The value indexes navMenuTitles and icons for the header.
				bundle = getIntent().getExtras();
				Integer pos;
				if(bundle!=null){
				pos = bundle.getInt("pos");
				}else{
					pos =1;
				}

				activityName.setText(navMenuTitles[pos]);
				activityIcon.setImageResource(icons.getResourceId(pos, -1));
				
				//do service view block
				serviceList = session.getOperationalService();
				// The session value is split on bare commas and matched exactly, so an entry
				// written with a space after its comma does not equal the service name.
				String[] parts_or_service = serviceList.split(",");
				List<String> service_list_array = Arrays.asList(parts_or_service);
						
					if(!service_list_array.contains("BSNL Landline")){
						// onCreate does not return here, so the listeners below are still attached
						// after the redirect call.
						directToBlockedActivity("BSNL Landline",pos,"LEFT");
					}
		// Subscribes to the OnItemClickListener to detect the country picked
		// by the user and renders it in the input panel
		grv_country_flags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
				AdapterView<?> parent,
				View v,
				int position,
				long id
			) {
				// Both inputs are cleared so that a number typed for the previous country's length
				// is not kept, and the operator panel is hidden until getOperator runs again.
				setCurrentCountry(featuredCountries[position]);
				landlineNumber.getText().clear();
				accountNumber.getText().clear();
				operatorpanel.setVisibility(View.GONE);
				txt_notice.setVisibility(View.GONE);

				try {

					// If the new country has no key, the exception is swallowed and
					// operatior_Array keeps the previous country's array, or stays null.
					operatior_Array = operatior_Object
							.getJSONArray(currentCountry.getName());

				} catch (Exception e) {
				}

				if (currentCountry.getName().equals("India")) {
					txt_notice.setVisibility(View.VISIBLE);

				}
				flag_panel.setVisibility(View.GONE);
				input_panel.setVisibility(View.VISIBLE);
				img_country_flag.setImageResource(currentCountry.getFlag());
				txt_country_name.setText(currentCountry.getName());
				txt_digit.setText(currentCountry.getNumberLength() + " Digits");
				
				
				// This cap is what the landline TextWatcher relies on: the text can reach the
				// country's length but never exceed it. The clear above runs first, because
				// LengthFilter limits only new edits.
				InputFilter[] FilterArray = new InputFilter[] { new InputFilter.LengthFilter(
					currentCountry.getNumberLength()) };
				landlineNumber.setFilters(FilterArray);
			}
		});

		// Tapping the selected country returns to the grid and clears currentCountry, which keeps
		// the TextWatcher from calling getOperator until a new country is picked.
		country_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				flag_panel.setVisibility(View.VISIBLE);
				input_panel.setVisibility(View.GONE);
				setCurrentCountry(null);
			}
		});

		landlineNumber.addTextChangedListener(new TextWatcher(){

		@Override
		public void beforeTextChanged(
			CharSequence charSequence,
			int i,
			int i1,
			int i2
		){}

		@Override
		public void onTextChanged(
			CharSequence charSequence,
			int i,
			int i1,
			int i2
		){}

		@Override
		public void afterTextChanged(Editable editable){
			
			// getOperator runs only when the text length equals the country's length exactly. The
			// LengthFilter set on country pick keeps the text from growing past that length, so
			// this fires each time the number becomes complete. Text restored before a country is
			// picked (the screen recreated after a rotation) is skipped.
			if(currentCountry != null && editable.toString().length() == currentCountry.getNumberLength()) {

				Log.d("Country id", "" + currentCountry.getId());
				Log.d("Country name", currentCountry.getName());
				Log.d("operator id", "Operator id");
				Log.d("operator name", "Operator name");
				Log.d("obeneficiary", editable.toString());
				getOperator();
			}
				
		}

	});
		

	// Request code 1 is the code that onActivityResult checks for, and the country id tells the
	// list screen which operators to offer.
	landLineListOperatorsBtn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			Intent intent = new Intent(BsnlLandlineActivity.this, ListOperatorsActivity.class);
			intent.putExtra("currentCountryId", currentCountry.getId());
			startActivityForResult(intent,1);
		}
	});
		
		// This only attaches the check-bill handler; no lookup happens until the button is tapped.
		checkBsnlLandlineBill();
	}

	/**
	 * Always returns true; null is a valid argument and means that no country is selected.
	 */
	protected boolean setCurrentCountry(Country country) {
	currentCountry = country;

	return true;
	}

	@Override
	protected void onActivityResult(
		int requestCode,
		int resultCode,
		Intent data
	) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result for request 1 with data is handled. The operatorId and circleId
		// extras arrive as strings and go through Integer.parseInt, so a non-numeric value throws
		// NumberFormatException here, which nothing catches.
		if(requestCode == 1 && resultCode == RESULT_OK && data != null) {

		currentOperator = new PrepaidOperator(
			Integer.parseInt(data.getStringExtra("operatorId")),
			data.getStringExtra("operatorName"),
			currentCountry
		);

		Integer currentOperatorId = 0;

		PrepaidCircle circle = new PrepaidCircle(
			Integer.parseInt(data.getStringExtra("circleId")),
			data.getStringExtra("circleName"),
			currentOperator
		);

		currentOperator.setCurrentCircle(
			circle
		);

		String operatorLabel = currentOperator.getName()
			+ " | "
			+ circle.getName();

		// currentOperator must be assigned before this call, because show_operatorLogo matches the
		// array entries against its name.
		show_operatorLogo();
		landlineoperator.setText(operatorLabel);
	}
	}


	@Override
	protected void checkBsnlLandlineBill() {
		bsnlLandlineCheckBillButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						landlineNumberStringValue = landlineNumber.getText()
								.toString();
						accountNumberStringValue = accountNumber.getText()
								.toString();

						if (landlineNumberStringValue.length() < 10) {
							text = "Landline Number must contain 10 digits.";
							Toast.makeText(context, text, duration).show();
						} else if (accountNumberStringValue.length() < 10) {
							text = "Account Number must contain 10 digits.";
							Toast.makeText(context, text, duration).show();
						} else {
							// initialize the variables in bill with the
							// requested values and get the bill amount from the API
							bill.setAccountNumber(accountNumberStringValue);
							bill.setBeneficiary(landlineNumberStringValue);

							getBillAmount();
							
						}
					}
				});
	}

	/**
	 * showBillDetails calls this each time a bill is shown; because setOnClickListener replaces
	 * the earlier listener, the button keeps exactly one handler.
	 */
	protected void payBsnlLandlineBill() {
		bsnlLandlinePayBillButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						recipientNumberStringValue = recipientNumber.getText()
								.toString();

						// When Util.isZeroPrefixed reports true, the expected length grows by one
						// and the stored value is Util.removeZero's result: with a session length
						// of 10, an 11-character zero-prefixed entry passes, while a 10-character
						// one passes only if it has no leading zero.
						Integer expectedLength = Integer.parseInt(session.getNumberLength());
						System.out.println("\n LENGTH:"+expectedLength);


if (Util.isZeroPrefixed(recipientNumberStringValue)) {
	expectedLength = Integer.parseInt(session.getNumberLength()) + 1;
	recipientNumberStringValue = Util.removeZero(recipientNumberStringValue);
}

// The check uses the raw field text rather than the stripped value. An empty field skips the
// check, so the payment goes ahead with an empty recipient number.
if (recipientNumber.getText().toString().length() > 0 && expectedLength != recipientNumber.getText().toString().length()) {

	text = "Recipient number must be of length "
			+ operatingCountry.getNumberLength().toString();

	Toast.makeText(context, text, duration).show();

} else {
	bill.setRecipientNumber(recipientNumberStringValue);
	doBsnlRecharge();
}

					}
				});
	}

	/**
	 * Builds the lookup request from the bill's number and account, posts it as JSON, and handles
	 * the reply in the Volley listeners. Code 100 fills the bill and shows it, 401 logs out, 407
	 * and 410 show a toast, and any other code only hides the dialog.
	 */
	protected void getBillAmount() {

		try {

			pDialog.setMessage("Loading Bill Details....");
			showDialog(120000l);

			// The array alternates parameter names and values, in pairs.
			String[] param = new String[] { 
			  "beneficiaryNumber", bill.getBeneficiary() 
			, "beneficiaryAccountNumber", bill.getAccountNumber() 
			};

			wrproapi.createEndPoint("getBSNLLandlineBillAmount", param);
			String url = wrproapi.getEndpointURL();


			// Convert POJO to json
			Gson gson = new Gson();
			// Gson serialises whatever wrproapi.getData() returns, and that JSON string is
			// re-parsed into the JSONObject that JsonObjectRequest needs as its body.
			String json = gson.toJson(wrproapi.getData());
			JSONObject data = new JSONObject(json);
			// A new request queue is created on every bill lookup and stopped once it has answered.
			final RequestQueue queue = Volley.newRequestQueue(this);

			// Initialize the Post Volley JSONrequest to get the Amount.
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Request.Method.POST,
					url,
					data,
				  	new Response.Listener<JSONObject>() {
				  	@Override
				  	public void onResponse(JSONObject response) {
				  		// The queue was created for this single request, so both listeners stop it
				  		// as soon as an answer or an error arrives.
				  		queue.stop();
				  	try {
				  		Log.d("landline resp",response.toString());
							
				  	String response_code = response
							.getString("response_code");

					if (response_code.equals("100")) {

						bill.setBeneficiary(response
								.getString("beneficiaryNumber"));
								bill.setAccountNumber(response
								.getString("beneficiaryAccountNumber"));
								// billAmount and MRP are parsed with Float.valueOf, and a
								// non-numeric value throws NumberFormatException, which the
								// JSONException handler below does not catch.
								bill.setAmount(Float.valueOf(response.getString("billAmount")));
							bill.setLocalCurrency(response
									.getString("localCurrency"));
							bill.setMrp(Float.valueOf(response.getString("MRP")));
							bill.setOperatingCurrency(response
									.getString("operatingCurrency"));
								showBillDetails();
							} else if (response_code.equals("401")) {

					session.logOut(getApplicationContext());

							} else if (response_code.equals("407")) {

								hideDialog();

								text = "Landline Number and Account Number are required. Both must contain 10 digits.";
								Toast.makeText(context, text, duration)
								.show();

							} else if (response_code.equals("410")) {

								hideDialog();

								text = response
								.getString("error_message");
								Toast.makeText(context, text, duration)
						.show();
							}

							// Runs after every branch, including code 100, where showBillDetails
							// has already hidden the dialog, and any unlisted code.
							hideDialog();

				  	} catch (JSONException e) {
					
				  		System.out.println(e.getMessage());
				  		hideDialog();
				  		text = "Call failed due to bad connection.";
				  		Toast.makeText(context, text, duration).show();
					}
					
				}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					queue.stop();
					System.out.println("Error" + error.getMessage());
					hideDialog();
					text = "Call failed due to bad connection.";
					Toast.makeText(context, text, duration).show();
				}
			});;

			// Add the new volley request to the queue.
			queue.add(jsonRequest);
			
			} catch (Exception e) {
				// Errors raised while building the request are only printed; no toast is shown and
				// the request is never queued.
				System.out.println(e.getMessage());
			}

	}

	/**
	 * Prints the bill amount, local currency, MRP and operating currency to standard output and
	 * changes no UI.
	 */
	protected void showAmount() {
		System.out.println("In show Bill Amount");
		
			System.out.println(bill.getAmount() + bill.getLocalCurrency()
					+ "-----" + bill.getMrp() + bill.getOperatingCurrency());

		

	}

	/**
	 * Sends the payment with the bill's local amount (not the MRP) and the recipient number as
	 * form data through a DoAsyncTask; the result arrives later in processFinish or
	 * processFinishError. It relies on a completed lookup, since bill.getAmount() is dereferenced
	 * here.
	 */
	protected void doBsnlRecharge() {

		try {

			pDialog.setMessage("Processing...");
			showDialog(120000l);

			System.out.println("\nRece:"+ bill.getRecipientNumber());

			String[] param = new String[] { 
			  "beneficiaryNumber", bill.getBeneficiary() 
			, "beneficiaryAccountNumber", bill.getAccountNumber() 
			, "amount", bill.getAmount().toString()
			, "recipientNumber", bill.getRecipientNumber()
			};
			wrproapi.createEndPoint("payBSNLLandlineBill", param);
		

			String urlString = wrproapi.getEndpointURL();
			String data = wrproapi.getDataString();

			String[] paramsToPass = new String[] { urlString, data };

			// Initialize the DoAsyncTask Variable with the URL String and
			// request data
			asyncRequest = new DoAsyncTask();

			// Link the asyncRequest to this activity's asyncResponse
			asyncRequest.delegate = this;

			asyncRequest.execute(paramsToPass);



			} catch (Exception e) {
				System.out.println(e.getMessage());
			}

	}

	@Override
	public void processFinishError(String output) {
		if (output.equals("timeout")) {

			this.resultType = "FAILURE";
			this.resultStatus = "Recharge Failed";
			this.resultStatusDescription = "Call failed due to bad connection.";

			bsnlLandlineConfirmationScreenDetails(resultType, resultStatus,
					resultStatusDescription);

		}

	}

	// Implement Method of AsyncResponse when the asyncTask completes execution.
	@Override
	public void processFinish(String output) {
		System.out.println("FINAL RESPONSE: " + output);

		JSONObject response;
		try {
			response = new JSONObject(output);
		
			String response_code = response.getString("response_code");
		
			System.out.println("Response Code do:" + response_code);


			// Both codes 100 and 888 count as success, but a missing "rechargeId" throws
			// JSONException, which shows the failure screen instead. resetWallet runs only after
			// the success screen has been filled.
			if (response_code.equals("100") || response_code.equals("888")) {

				bill.setId(response.getString("rechargeId"));
				this.resultType = "SUCCESS";
				this.resultStatus = "Recharge Success";
				this.resultStatusDescription = "";

				bsnlLandlineConfirmationScreenDetails(resultType, resultStatus,
						resultStatusDescription);
				resetWallet();
			} else if (response_code.equals("401")) {

				session.logOut(getApplicationContext());

			} else {

				this.resultType = "FAILURE";
				this.resultStatus = "Recharge Failed";
				this.resultStatusDescription = response
						.getString("error_message");

				bsnlLandlineConfirmationScreenDetails(resultType, resultStatus,
						resultStatusDescription);

			}

		} catch (JSONException e) {
			System.out.println(e.getMessage());
			this.resultType = "FAILURE";
			this.resultStatus = "Recharge Failed";
			this.resultStatusDescription = "Call failed due to bad connection.";

			bsnlLandlineConfirmationScreenDetails(resultType, resultStatus,
					resultStatusDescription);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			this.resultType = "FAILURE";
			this.resultStatus = "Recharge Failed";
			this.resultStatusDescription = "Call failed due to bad connection.";

			bsnlLandlineConfirmationScreenDetails(resultType, resultStatus,
					resultStatusDescription);

		}
	}

	/**
	 * Switches from the check-bill stage to the pay stage, fills the labels from the bill, and
	 * attaches the pay handler last. The payable line multiplies MRP by mask_value and formats it
	 * with four_decimal_point, and the extension comes from operatingCountry, not from the country
	 * picked in the grid.
	 */
	protected void showBillDetails() {
		hideDialog();
		hideBsnlLandlineCheckBillContainer();
		showBsnlLandlinePayBillContainer();
		// Set the bill details on UI
		
			bsnlLandlineNumber.setText(bill.getBeneficiary());
			bsnlLandlineAccountNumber.setText(bill.getAccountNumber());
			bsnlLandlineBillAmount.setText(bill.getLocalCurrency() + " "
					+ bill.getAmount());
			bsnlLandlineBillAmountPayable.setText(currency_code + " "
					+ stringOperation.four_decimal_point(bill.getMrp() * mask_value));
			recipientNumberExtension.setText("+"+operatingCountry.getExtension().toString());
			

			payBsnlLandlineBill();
	}

	protected void hideBsnlLandlineConfirmationScreen() {

		bsnlLandlineConfirmationScreen.setVisibility(View.GONE);
	}

	protected void showBsnlLandlineConfirmationScreen() {
		bsnlLandlineConfirmationScreen.setVisibility(View.VISIBLE);
	}

	protected void hideBsnlLandlineCheckBillContainer() {
		bsnlLandlineCheckBillContainer.setVisibility(View.GONE);
	}

	protected void showBsnlLandlineCheckBillContainer() {
		bsnlLandlineCheckBillContainer.setVisibility(View.VISIBLE);
	}

	protected void hideBsnlLandlinePayBillContainer() {
		bsnlLandlinePayBillContainer.setVisibility(View.GONE);
	}

	protected void showBsnlLandlinePayBillContainer() {
		bsnlLandlinePayBillContainer.setVisibility(View.VISIBLE);
	}

	/*
	 * Hides the pay bill container and displays the details of the recharge
	 * result in the recharge confirmation screen
	 */
	protected void bsnlLandlineConfirmationScreenDetails(String resultType,
			String resultStatus, String resultStatusDescription) {

		hideDialog();

		// This is a reference comparison; it matches because callers pass the interned literal
		// "SUCCESS", whereas an equal string built at runtime would fall into the failure branch.
		if (resultType == "SUCCESS") {
			bsnlLandlineRechargeStatusIcon
					.setImageResource(R.drawable.success_tick);
			bsnlLandlineRechargeStatusMessage.setVisibility(View.GONE);
			bsnlLandlineRechargeStatus.setTextColor(ContextCompat.getColor(
				context,
				R.color.recharge_success_status_color
			));

		} else {
			bsnlLandlineRechargeStatusIcon
					.setImageResource(R.drawable.fail_cross);
			bsnlLandlineRechargeStatusMessage
					.setText(resultStatusDescription);
			bsnlLandlineRechargeStatusMessage.setVisibility(View.VISIBLE);
			bsnlLandlineRechargeStatus.setTextColor(ContextCompat.getColor(
				context,
				R.color.recharge_failure_status_color
			));
		}

		bsnlLandlineRechargeStatus.setText(resultStatus);

		// An id of "-" (none received) hides the ID row.
		if (!bill.getId().equals("-")) {
			bsnlLandlineRechargeId.setText("ID : " + bill.getId());
			bsnlLandlineRechargeId.setVisibility(View.VISIBLE);
		} else {
			bsnlLandlineRechargeId.setVisibility(View.GONE);
		}

			bsnlLandlineConfirmationScreenLandlineNumber.setText(bill
					.getBeneficiary());
			bsnlLandlineConfirmationScreenAccountNumber.setText(bill
					.getAccountNumber());
			bsnlLandlineConfirmationScreenBillAmount.setText(bill
					.getLocalCurrency() + " " + bill.getAmount().toString());
			bsnlLandlineConfirmationScreenBillAmountPayable.setText(currency_code + " "
					+ stringOperation.four_decimal_point(bill.getMrp() * mask_value));
			bsnlLandlineConfirmationScreenRecipientNumber.setText(bill
					.getRecipientNumber());

		// The order is: hide the pay stage, show the confirmation, then attach the reset handler,
		// so the "do another" button works only after a result has been shown.
		hideBsnlLandlinePayBillContainer();

		showBsnlLandlineConfirmationScreen();

		doAnotherBsnlRecharge();
	}

	/**
	 * Attaches the reset handler that clears the entry fields and the bill and returns to the
	 * check-bill stage. The country and the operator panel stay as they were.
	 */
	protected void doAnotherBsnlRecharge() {

		bsnlLandlineDoAnotherRechargeButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						hideBsnlLandlineConfirmationScreen();

						hideBsnlLandlinePayBillContainer();

						// These setters change the input text, which runs the landline
						// TextWatcher. The id of the last recharge is dropped with them.
						setAccountNumber(null);
						bill.setId(null);

						setLandlineNumber(null);

						// setRecipientNumber ignores null, so this call leaves the recipient field
						// and the bill's recipient unchanged.
						setRecipientNumber(null);

						showBsnlLandlineCheckBillContainer();
					}
				});

	}

	/**
	 * setText(null) shows an empty field; the cached string and the bill's account number both
	 * become null.
	 */
	protected void setAccountNumber(String bsnlAccountNumber) {
		accountNumber.setText(bsnlAccountNumber);
		accountNumberStringValue = bsnlAccountNumber;
		bill.setAccountNumber(bsnlAccountNumber);
	}

	/**
	 * setText runs the landline TextWatcher synchronously, so a value of the country's full length
	 * triggers getOperator at once; null or empty does not.
	 */
	protected void setLandlineNumber(String bsnlLandlineNumber) {
		landlineNumber.setText(bsnlLandlineNumber);
		landlineNumberStringValue = bsnlLandlineNumber;
		bill.setBeneficiary(bsnlLandlineNumber);
	}

	/**
	 * Null or empty input leaves the field, the cached value and the bill untouched. Otherwise the
	 * field shows the raw text and the bill receives the zero-stripped form when
	 * Util.isZeroPrefixed reports true.
	 */
	protected void setRecipientNumber(String smsReceiptNumber) {
		if (smsReceiptNumber != null && smsReceiptNumber.length() != 0) {
			recipientNumber.setText(smsReceiptNumber);
			recipientNumberStringValue = smsReceiptNumber;
			bill.setRecipientNumber(Util.isZeroPrefixed(smsReceiptNumber)==true?Util.removeZero(smsReceiptNumber):smsReceiptNumber);
		}
	}
	
	
	/**
	 * Scans the array for the first entry whose "operator" equals the lowercased operator name (an
	 * operator named "Abc" matches an entry with "abc"), and loads its "logo" drawable by name.
	 * Non-matching entries set "noimage", so a scan with no match ends on "noimage". A null array
	 * or any lookup error is swallowed and the logo is left as it was.
	 */
	protected void show_operatorLogo(){
		
		try {
			
			String logo_res = null;
			for (int i = 0; i < operatior_Array.length(); i++) {
				JSONObject jsonObject = operatior_Array.getJSONObject(i);
			if (jsonObject.getString("operator").equals(
				currentOperator.getName().toLowerCase())
			) {
				logo_res = jsonObject.getString("logo");
				break;
			} else {
				logo_res = "noimage";
			}
			}
			int resources_id = getResources().getIdentifier(logo_res,
				"drawable", getPackageName());

			ividlandlineoperatorlogo.setImageResource(resources_id);


		} catch (Exception e) {
		}
		
	}
	
	
	// Sets BSNL / Kerala as the operator for the entered number
	
protected void getOperator(){
	try {
Log.d("Country ID",""+currentCountry.getId());	
Log.d("beneficiary Number", bsnlLandlineNumber.getText().toString());
		
	Integer operatorId = 0;
	String operatorName = "BSNL";
	currentOperator = new PrepaidOperator(operatorId, operatorName, currentCountry);

			Integer circleId = 0;
			String circleName = "Kerala";

		PrepaidCircle circle = new PrepaidCircle(circleId, circleName, currentOperator);
		currentOperator.setCurrentCircle(
			circle
		);

		// The circle was set just above, so the ternary always takes the " | " branch and the
		// label reads "operator | circle".
		String operatorLabel = operatorName
			+ (currentOperator.getCurrentCircle() == null
			? ""
			: " | "
			+ currentOperator.getCurrentCircle().getName());

		// The panel is shown here and hidden again on the next country pick.
		operatorpanel.setVisibility(View.VISIBLE);
		show_operatorLogo();
		landlineoperator.setText(operatorLabel);

	} catch (Exception e) {
		Log.e("getOperator()", e.getMessage());
	}
}

	/**
	 * An open left drawer closes first, then an open right drawer; only with both closed does back
	 * open PrepaidActivity with pos 0 and finish this activity, so back does not return here.
	 */
	@Override
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			drawerLayout.closeDrawer(Gravity.LEFT);
		} else if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
		} else {
			intent = new Intent(this,
				PrepaidActivity.class
			);
			bundle = new Bundle();
			bundle.putInt("pos", 0);
			intent.putExtras(bundle);
			// Open Prepaid Activity and close the current activity
			startActivity(intent);
			finish();
		}
	}

}
