/*
 * Lets a user pick a scratch card type and a denomination, enter a beneficiary number, confirm,
 * and send a recharge request, then shows a success or failure panel in place of the form.
 * onCreate checks that the session's service list includes scratch cards and calls getType, whose
 * Volley reply fills the names used by the type chooser. The denomination field opens
 * ScratchCardPlansActivity for a result, and onActivityResult stores the plan fields. The pay
 * button runs doValidation and builds the confirm dialog, whose confirm button calls
 * doScratchCardRecharge; DoAsyncTask answers through processFinish or processFinishError, which
 * fill the result panel. The shared fields are written by each earlier step and read by later
 * ones, so the steps must run in the order type, plan, validation, confirmation.
 */
package com.tortania.androidlab.flash.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.tortania.androidlab.flash.LogException;
import com.tortania.androidlab.flash.MyFocusChangeListener;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.ScratchCardType;
import com.tortania.androidlab.flash.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncResponse so that DoAsyncTask can hand the recharge result back through
 * processFinish and processFinishError.
 */
public class ScratchCardActivity extends BaseActivity implements AsyncResponse {
	
	EditText scratchCardTypeSelect;
	EditText scratchCardDenomSelect;
	EditText beneficiary;
	Button scratchCardPayBillButton;
	
	ProgressBar scratchCardProgressBar;
	
	LinearLayout scratchCardContainer;
	LinearLayout scratchCardConfirmationScreen;
	
	Bundle bundle;
	
	AlertDialog.Builder builder;
    AlertDialog.Builder confirmDialogBuilder;
    AlertDialog confirmDialog;
	AlertDialog dialog;
	View confirmDialogView;
	
	TextView scratchCardConfirmDialogType;
    TextView scratchCardConfirmDialogMrp;
    TextView scratchCardConfirmDialogBeneficiary;
    
    TextView responseScratchCardType;
    TextView responseDenom;
    TextView responseBeneficiary;
    TextView responseTransId;
    ImageView responseStatusIcon;
    TextView responseStatusMessage;
    TextView responseFailReason;
    
    ImageView activityIcon;
	TextView activityName;
	
	/**
	 * selectedService is set by the type chooser, while planId, mrp and currency are set by
	 * onActivityResult. beneficiaryNumber is set by the pay button and transId by a server reply.
	 * Each stays null until its step has run.
	 */
	private String selectedService;
	private Integer planId;
	private Float mrp;
	private String currency;
	private String beneficiaryNumber;
	private String transId;
	
	/**
	 * Its delegate is set to this activity before execute, so that the result reaches the
	 * callbacks below.
	 */
	public DoAsyncTask asyncRequest;

    /**
     * Failure text shown by setFailure; every failure path assigns it before calling setFailure.
     */
    private String errorMsg;
	String serviceList;
	/**
	 * typeList and scratchCardTypeName are filled together by getType from the same JSON array, so
	 * index i refers to the same type in both. Both stay null until a successful reply arrives.
	 */
	private List<ScratchCardType> typeList;
    String []scratchCardTypeName;
    
    /**
     * doValidation returns success or a user-facing message, and the pay button compares the
     * result with equals.
     */
    private static String success = "SUCCESS";
    private static String fail = "FAIL";
    
    TextView beneficiaryNumberExtension;
	Button confirmDialogCancelButton;
    Button confirmDialogConfirmButton;
    Button responseClose;
    
    /**
     * Request code that onActivityResult matches to recognise the plan picker's reply.
     */
    static final int PLAN_PAGE_CODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scratch_card);
		super.onCreateDrawer();
        
        activityIcon = findViewById(R.id.ipayheaderactivityIcon);
		activityName = findViewById(R.id.ipayheaderactivityName);
					
		bundle = getIntent().getExtras();
		
		// Without extras the header uses position 5; pos indexes both navMenuTitles and icons.
		Integer pos = 5;
		if(bundle != null){
			pos = bundle.getInt("pos");
		}
		
		activityName.setText(navMenuTitles[pos]);
		activityIcon.setImageResource(icons.getResourceId(pos, -1));
		serviceList = session.getOperationalService(); 
		
		// Validate service
		String []serviceArray = serviceList.split(",");
	
		// The redirect has no return after it, so the view setup below still runs for this
		// instance.
		if(!Arrays.asList(serviceArray).contains("Scratch Cards")){
			directToBlockedActivity("Scratch Cards", pos, "LEFT");
		}
		
		try{
			
			// Only queues the request, so the type names appear once the reply arrives and may be
			// missing if the user taps the field earlier.
			getType();
			
			scratchCardTypeSelect = findViewById(R.id.scratchCardTypeSelect);
			scratchCardTypeSelect.setOnFocusChangeListener(new MyFocusChangeListener (scratchCardTypeSelect, this));
			
			scratchCardDenomSelect = findViewById(R.id.scratchCardDenomSelect);
			scratchCardDenomSelect.setOnFocusChangeListener(new MyFocusChangeListener (scratchCardDenomSelect, this));
			
			beneficiary = findViewById(R.id.beneficiaryNumber);
	    	beneficiary.setOnFocusChangeListener(new MyFocusChangeListener (beneficiary, this));
			
			scratchCardPayBillButton = findViewById(R.id.scratchCardPayBillButton);
			
			responseClose = findViewById(R.id.responseClose);
			
	    	beneficiaryNumberExtension = findViewById(R.id.beneficiaryNumberExtension);
			
	    	scratchCardConfirmationScreen = findViewById(R.id.scratchCardConfirmationScreen);
	    	scratchCardContainer = findViewById(R.id.scratchCardContainer);
	    	
	    	scratchCardTypeSelect.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
								
					builder = new AlertDialog.Builder(ScratchCardActivity.this);
					builder.setTitle(R.string.scratch_card_type_select).setItems(scratchCardTypeName, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which){
						
							scratchCardTypeSelect.setText(scratchCardTypeName[which]);
							selectedService = scratchCardTypeName[which];
							// Clearing the denomination text forces a new plan choice for the new
							// type, because doValidation rejects an empty denomination even though
							// planId and mrp still hold the old plan.
							scratchCardDenomSelect.getText().clear();
														
						}
					});
				
					dialog = builder.create();
					dialog.show();
					
				}
			});
							
    		scratchCardDenomSelect.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
								
					// The plan picker needs a type, which is passed to it as the selectedService
					// extra.
					if(scratchCardTypeSelect.getText().toString().isEmpty()){
						Context context = getApplicationContext();
				    	int duration = Toast.LENGTH_SHORT;
								        
						Toast toast = Toast.makeText(context, "Please choose a scratch card type.", duration);
						toast.show();
					}else{
						Intent plan = new Intent(ScratchCardActivity.this,ScratchCardPlansActivity.class);
						plan.putExtra("selectedService", selectedService);
						startActivityForResult(plan, PLAN_PAGE_CODE);
					}
					
				}
			});
    		
    		scratchCardPayBillButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					String status = doValidation();
					Context context = getApplicationContext();
			    	int duration = Toast.LENGTH_SHORT;
					
					if(status.equals(success)){
						
						beneficiaryNumber = beneficiary.getText().toString();
						// A zero-prefixed number is passed through Util.removeZero before it is
						// stored, so the dialog and the request use that form. doValidation
						// counted the extra digit on the raw input instead.
						if (Util.isZeroPrefixed(beneficiaryNumber)) {
							beneficiaryNumber = Util.removeZero(beneficiaryNumber);
						}
						System.out.println("Am in Pay bill" + beneficiaryNumber);
						// Builds a new confirmDialog from the current fields; it must run before
						// show, since confirmDialog is created here.
						printScratchCardConfirmDialogValues();
						confirmDialog.show();
						
					}else{
						Toast toast = Toast.makeText(context, status, duration);
						toast.show();
					}
				}
				
			});
			
    		responseClose.setOnClickListener(new View.OnClickListener() {
    			
				public void onClick(View v) {
					
					// Restarting with the same intent brings back a fresh form and hides the
					// result panel after a recharge.
					Intent intent = getIntent();
					finish();
					startActivity(intent);
					
				}
				
			});
			
		}catch(Exception ex){
			// Any setup failure is sent through LogException, with "No message" standing in when
			// the exception carries no text.
			if(ex.getMessage() != null){
				System.out.println("Exception:" + ex.getMessage());
				LogException.sendLog(ex.getClass().getName(), ex.getMessage().toString());
			}else{
				LogException.sendLog(ex.getClass().getName(), "No message");
			}
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (requestCode == PLAN_PAGE_CODE) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
            	Bundle extras = data.getExtras();
                if (extras != null) {
                	planId = extras.getInt("planId");
                	mrp = extras.getFloat("mrp");
                	currency = extras.getString("currency");
                	scratchCardDenomSelect.setText(extras.getString("currency")+" "+extras.getFloat("mrp"));
                }
            }
        }
    }
	
	/**
     * Fetches the scratch card types from the server
     * and fills the type list and type names
     * */
	protected void getType(){
    	
    	try{
    		
    		System.out.println("type");
    		
    		wrproapi.createEndPoint("getScratchCardServiceList");
    		String url = wrproapi.getEndpointURL();
			// The Gson output is re-parsed because JsonObjectRequest takes its body as a
			// JSONObject.
			JSONObject data = new JSONObject(new Gson().toJson(wrproapi.getData()));
        	RequestQueue queue = Volley.newRequestQueue(this);
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>(){
				@Override
				public void onResponse(JSONObject response){
					
					try{
						
						Log.d("--","---");
						
						String response_code = response.getString("response_code");
						System.out.println("Response Code:" + response_code);
						
						if(response_code.equals("100")){
							
							JSONArray typeJSON = response.getJSONArray("data");
							
							Log.d("typeJSON",typeJSON.toString());
							
							typeList = new ArrayList<ScratchCardType>();
							// The names array is sized to the reply so that the chooser shows
							// exactly the server's types, in order.
							scratchCardTypeName = new String[typeJSON.length()];
							
							for(Integer i = 0; i < typeJSON.length(); ++i){
								ScratchCardType singleType = new ScratchCardType();
								String name = typeJSON.getString(i);
								singleType.setName(name);
								scratchCardTypeName[i] = name;
								typeList.add(singleType);
							}
							
							Log.d("typeList.size",""+typeList.size());
							
							System.out.println("\nOut1");
							
							
						}else if(response_code.equals("401")){
				        	session.logOut(getApplicationContext());
						}else if(response_code.equals("407")){
							
						}else if(response_code.equals("410")){
							
						}
						
					}catch(JSONException ex){
						System.out.println(ex.getMessage());
					}
				}},new Response.ErrorListener(){
					
					@Override
					public void onErrorResponse(VolleyError error){
						System.out.println("Error" + error.getMessage());
					}
					
				});
			
				queue.add(jsonRequest);
    		
    	}catch(Exception ex){
			System.out.println(ex.getMessage());
		}
    }
	
	/**
	 * Prints each type name. It reads typeList, which getType fills only after a "100" reply.
	 */
	protected void showType(){
		
		for(ScratchCardType type : typeList){
			System.out.println("\nType:" + type.getName());
		}
		
	}
	
	/**
	 * Checks the fields in order and returns the first failing message. The expected length is the
	 * session's number length, plus one when the input starts with zero; for example, a length of
	 * 9 accepts "0712345678" (10 digits). Without an operating country only 9 characters are
	 * accepted, whatever the prefix. The length message quotes operatingCountry's length, not the
	 * adjusted one.
	 */
	protected String doValidation(){
		
		String msg = fail;
		
		// Integer.parseInt throws NumberFormatException if the session length is not numeric.
		Integer length = Integer.parseInt(session.getNumberLength());
		if (Util.isZeroPrefixed(beneficiary.getText().toString())) {
			length = Integer.parseInt(session.getNumberLength()) + 1;
		}
		
		if(scratchCardTypeSelect.getText().toString().isEmpty()){
			msg = "Please choose a scratch card type.";
		}else if(scratchCardDenomSelect.getText().toString().isEmpty()){
			msg = "Please choose a denomination for scratch card type.";
		}else if(beneficiary.getText().toString().isEmpty()){
			msg = "Please enter a beneficiary number";
		}else if(operatingCountry == null){
			if (beneficiary.getText().toString().length() == 9) {
				msg = success;
			} else {
				msg = "Please enter a valid beneficiary number";
			}
		}else if(beneficiary.getText().toString().length() != length){
			msg = "Beneficiary mobile number should have #length digits".replace("#length", operatingCountry.getNumberLength().toString());
		}else{
			msg = success;
		}
		
		return msg;
		
	}
	
	 /**
     * Function to recharge scratch card number using Volley
     * accepts nothing
     * returns nothing
     **/
	
	protected void doScratchCardRechargeVolley(){
			
			try{
				
				pDialog.setMessage("Processing...");
	    		showDialog(120000L);
	    		
				// The endpoint takes alternating name and value entries. planId.toString needs a
				// plan already chosen in onActivityResult.
				String []params = {
	    				
	    				"beneficiaryNumber",beneficiaryNumber,
	    				"planId",planId.toString()
	    		};
		    	
	    		wrproapi.createEndPoint("doScratchCardRecharge",params);
	    		String url = wrproapi.getEndpointURL();
				JSONObject data = new JSONObject(new Gson().toJson(wrproapi.getData()));
	        	RequestQueue queue = Volley.newRequestQueue(this);
				JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>(){
					@Override
					public void onResponse(JSONObject response){
						
						try{
							System.out.println("In response scratch");
							String response_code = response.getString("response_code");
							System.out.println("Response Code Scratch:" + response_code);
							
							if(response_code.equals("100")){
								
								resetWallet();
								
								transId = response.getString("transactionId");
								
								hideScratchCardProgressBar();
								hideScratchCardContainer();
								
								showScratchCardConfirmationScreen();
								
								setSuccess();
								
							}else if(response_code.equals("401")){
					        	session.logOut(getApplicationContext());
							}else{
								errorMsg = response.getString("error_message");
								
								hideScratchCardProgressBar();
								hideScratchCardContainer();
								
								showScratchCardConfirmationScreen();
								
								setFailure();
								
							}
							
							// Runs after both the success and the failure branch, but not after a
							// JSON error.
							showType();
							
						}catch(JSONException ex){
							System.out.println(ex.getMessage());
						}
					}},new Response.ErrorListener(){
						
						@Override
						public void onErrorResponse(VolleyError error){
							System.out.println("Error" + error.getMessage());
							errorMsg = "Call failed due to bad connection.";
							hideScratchCardProgressBar();
							hideScratchCardContainer();
							showScratchCardConfirmationScreen();
							setFailure();
						}
						
					});
				
					queue.add(jsonRequest);
				
		    }catch(Exception ex){
		    	System.out.println("Exception:" + ex.getMessage());
		    }
			
		}
	
	/**
     * Function to recharge scratch card number using asynchronous task
     * accepts nothing
     * returns nothing
     **/
	
	protected void doScratchCardRecharge(){
		
		pDialog.setMessage("Processing...");
		showDialog(120000L);
		
		String []params = {
				
				"beneficiaryNumber",beneficiaryNumber,
				"planId",planId.toString()
		};
    	
    	wrproapi.createEndPoint("doScratchCardRecharge",params);
    	String urlString = wrproapi.getEndpointURL();
		String data = wrproapi.getDataString();
    	
		String[] paramsToPass = {urlString,data};
		
		asyncRequest = new DoAsyncTask();
		asyncRequest.delegate = this;
		asyncRequest.execute(paramsToPass);
		
	}
	
			@Override
			public void processFinishError(String output) {
				// After a timeout the outcome is not known, so the wallet is refreshed and the failure
				// screen asks the user to check the final status. Any other error output means the
				// call failed.
				if (output.equals("timeout")) {
					resetWallet();
					
					// setFailure hides the transaction ID view, so this value is not displayed
					// there.
					transId = "-";
					errorMsg = "Connection lost in between. Please check the final status of your recharge. If it is failed please try it again.";
					
					hideScratchCardProgressBar();
					hideScratchCardContainer();
					
					showScratchCardConfirmationScreen();
					
					setFailure();
			
				} else {
					errorMsg = "Call failed due to bad connection.";
					
					hideScratchCardProgressBar();
					hideScratchCardContainer();
					
					showScratchCardConfirmationScreen();
					
					setFailure();
				}
			}
	
	@Override
	public void processFinish(String output){
		
		System.out.println("SERVER OUTPUT: " + output);
    	JSONObject response;
    	try{
    		
    		response = new JSONObject(output);
    		
    		String response_code = response.getString("response_code");
    		
    		if (response_code.equals("100") || response_code.equals("99")) {
    			
    			resetWallet();
    			
    			transId = response.getString("transactionId");
    			
    			hideScratchCardProgressBar();
    			hideScratchCardContainer();
    			
    			showScratchCardConfirmationScreen();
    			
    			setSuccess();
    			
    		}else{
    			
    			errorMsg = response.getString("error_message");
    			
    			hideScratchCardProgressBar();
    			hideScratchCardContainer();
    			
    			showScratchCardConfirmationScreen();
    			
    			setFailure();
    		}
    		
    	}catch(JSONException ex){
    		
    		System.out.println(ex.getMessage());
    		errorMsg = "Call failed due to bad connection.";
    		
    		hideScratchCardProgressBar();
			hideScratchCardContainer();
			
			showScratchCardConfirmationScreen();
			
			setFailure();
			
    	} catch (Exception ex) {
    		System.out.println(ex.getMessage());
    		errorMsg = "Call failed due to bad connection.";
    		
    		hideScratchCardProgressBar();
			hideScratchCardContainer();
			
			showScratchCardConfirmationScreen();
			
			setFailure();
		}
		
	}
	
	/**
	 * Inflates a new dialog layout on each call and fills it from selectedService, currency, mrp
	 * and beneficiaryNumber. The dialog is not cancelable, so only its two buttons close it. If
	 * anything throws, confirmDialog is not replaced and keeps the dialog from the previous call.
	 */
	protected void printScratchCardConfirmDialogValues(){
    	
    	try{
			System.out.println("\nIn PS");
			
			confirmDialogBuilder = new AlertDialog.Builder(this);
			confirmDialogBuilder.setCancelable(false);
			
			confirmDialogView = getLayoutInflater().inflate(R.layout.scratch_card_receipt_confirm_dialog_layout, null);
			
			scratchCardConfirmDialogType = confirmDialogView.findViewById(R.id.scratchCardType);
	        scratchCardConfirmDialogMrp = confirmDialogView.findViewById(R.id.scratchCardMrp);
	        scratchCardConfirmDialogBeneficiary = confirmDialogView.findViewById(R.id.scratchCardBeneficiary);
	        
	        confirmDialogCancelButton = confirmDialogView.findViewById(R.id.confirmDialogCancelButton);
	        confirmDialogConfirmButton = confirmDialogView.findViewById(R.id.confirmDialogConfirmButton);
	        
	        scratchCardConfirmDialogType.setText(selectedService);
	        scratchCardConfirmDialogMrp.setText(currency + " " +mrp.toString());
	        scratchCardConfirmDialogBeneficiary.setText(beneficiaryNumber);
	        
	        confirmDialogCancelButton.setOnClickListener(new View.OnClickListener() {
				 public void onClick(View v) {
					 confirmDialog.dismiss();
		 			}
			});
	        
	        // Dismisses the dialog before starting the recharge so that the progress dialog is not
	        // hidden behind it.
	        confirmDialogConfirmButton.setOnClickListener(new View.OnClickListener() {
				 public void onClick(View v) {
					 confirmDialog.dismiss();
					 showScratchCardProgressBar();
					 doScratchCardRecharge();
		 			}
			});
	        
	        confirmDialogBuilder.setView(confirmDialogView);
	        confirmDialog = confirmDialogBuilder.create();
    		
    	}catch(Exception ex){
    		System.out.println("Exception : "+ex);
    	}
	}
	
	
	/**
	 * Both bodies are empty; the wait is covered by the dialog that showDialog opens and
	 * showScratchCardConfirmationScreen closes.
	 */
	protected void hideScratchCardProgressBar(){
		
	}
    
    protected void showScratchCardProgressBar(){
		
	}
    
    /**
     * Looks the result views up on each call and fills them from the shared fields, showing the
     * transaction ID. The status icon is not set, so it keeps its layout image. Exceptions are
     * printed, not thrown.
     */
    protected void setSuccess(){
        
    	responseScratchCardType = findViewById(R.id.responseScratchCardType);
        responseDenom = findViewById(R.id.responseScratchCardDenom);
        responseBeneficiary = findViewById(R.id.responseScratchCardBeneficiary);
        responseStatusIcon = findViewById(R.id.responseStatusIcon);
        responseTransId = findViewById(R.id.scratchCardTransID);
        responseStatusMessage = findViewById(R.id.responseStatusMessage);
    	
    	try{
    		
    		responseScratchCardType.setText(selectedService);
            responseDenom.setText(currency + " " +mrp);
            responseBeneficiary.setText(beneficiaryNumber);
            responseTransId.setVisibility(View.VISIBLE);
            responseTransId.setText("ID: " + transId);
            responseStatusMessage.setText("Scratch card recharge success");
    		
    	}catch(Exception ex){
    		System.out.println(ex.getMessage());
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Sets the fail icon, hides the transaction ID and shows errorMsg as the reason. Unlike
     * setSuccess it has no try block, so an exception here reaches the caller.
     */
    protected void setFailure(){
        
    	responseScratchCardType = findViewById(R.id.responseScratchCardType);
        responseDenom = findViewById(R.id.responseScratchCardDenom);
        responseBeneficiary = findViewById(R.id.responseScratchCardBeneficiary);
        responseStatusIcon = findViewById(R.id.responseStatusIcon);
        responseTransId = findViewById(R.id.scratchCardTransID);
        
        responseStatusMessage = findViewById(R.id.responseStatusMessage);
    	responseFailReason = findViewById(R.id.responseFailReason);
    	
    	responseStatusIcon.setImageResource(R.drawable.fail_cross);
    	responseScratchCardType.setText(selectedService);
        responseDenom.setText(currency + " " +mrp);
        responseBeneficiary.setText(beneficiaryNumber);
        responseTransId.setVisibility(View.GONE);
        responseStatusMessage.setText("Scratch card recharge failed.");
    	responseFailReason.setVisibility(View.VISIBLE);
    	responseFailReason.setText(errorMsg);
    }
    
    /**
     * Every result path passes through here, so hideDialog ends the processing dialog before the
     * panel appears.
     */
    protected void showScratchCardConfirmationScreen(){
    	hideDialog();
    	scratchCardConfirmationScreen.setVisibility(View.VISIBLE);
    }

	protected void hideScratchCardConfirmationScreen(){
    	hideDialog();
    	scratchCardConfirmationScreen.setVisibility(View.GONE);
    }
    
    protected void hideScratchCardContainer(){
    	
    	scratchCardContainer.setVisibility(View.GONE);
    	
    }
    
    protected void showScratchCardContainer(){
    	
    	scratchCardContainer.setVisibility(View.VISIBLE);
    	
    }
    
    /**
     * An open drawer on either side is closed first. Otherwise the user goes to PrepaidActivity at
     * position 0 and this activity finishes.
     */
    @Override
    public void onBackPressed(){
		if(drawerLayout.isDrawerOpen(Gravity.LEFT)){
			drawerLayout.closeDrawer(Gravity.LEFT); 
		}else if(drawerLayout.isDrawerOpen(Gravity.RIGHT)){
			drawerLayout.closeDrawer(Gravity.RIGHT);                  
		}else{
			Intent intent = new Intent(ScratchCardActivity.this, PrepaidActivity.class);
			bundle = new Bundle();
			bundle.putInt("pos", 0);
			intent.putExtras(bundle);
			startActivity(intent); 
			finish();
		}
	}

}
