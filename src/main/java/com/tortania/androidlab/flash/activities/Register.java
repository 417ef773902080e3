/*
 * Runs the sign-up screen: it collects the shop owner's details and a country from a fixed spinner
 * list, then sends them to the register endpoint once a chain of local checks passes. A username
 * is checked with the server through UserAvailability_Async, and the reply sets the shared
 * user_validation flag. The submit handler reads that flag before it starts Register_Async. On a
 * reply code of 100, Register_Async stores credentials, user, country, currency, notification
 * count and balance in SessionManager, and getActiveService then fetches the service names. The
 * user moves to PrepaidActivity only if the account is activated. The progress dialog and the
 * country, servicesList and user_validation fields are shared between the UI thread and these
 * callbacks.
 */
package com.tortania.androidlab.flash.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.tortania.androidlab.flash.Connectivity;
import com.tortania.androidlab.flash.Country;
import com.tortania.androidlab.flash.Country_spinner_adapter;
import com.tortania.androidlab.flash.Ipay_validation;
import com.tortania.androidlab.flash.MyFirebaseInstanceIDService;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.SessionManager;
import com.tortania.androidlab.flash.WorldRechargeAPI;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity {

    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 999;

    //get the country details

    List<Country> country_list = null;
    /**
     * Built in set_spinner over country_list, whose index order is the spinner position that
     * onItemSelected looks up.
     */
    Country_spinner_adapter adapter = null;

    //Widget Declaration

    Spinner spn_country;
    TextView txt_code;
    EditText edt_name,edt_mobile,edt_email,edt_shopname,edt_address,edt_usn,edt_psw,edt_cnf;
    Button btn_submit;

    //session manager

    SessionManager session;

    /**
     * Not cancelable, so only code can close it; every path through Register_Async.onPostExecute
     * calls dismiss.
     */
    private ProgressDialog pDialog;

    //Get value from textview and edittext

    String country=null,name=null,mobile=null,email=null,shop_name=null,shop_address=null,usn=null,psw=null;

    //Get username availability status

    boolean user_validation=true;

    //get service list
    List<String> servicesList;

    //initialize Connectivity,services classs

    Connectivity connectivity;
    /**
     * Replaced in getActiveService by an instance built from the session's auth keys.
     */
    WorldRechargeAPI wrproapi;

    //validation class
    Ipay_validation ipay_validation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        //initialize services

        wrproapi=new WorldRechargeAPI();

        //Initialize Connectivity
        connectivity=new Connectivity(this);

        //session initialization
        session=new SessionManager(getApplicationContext());

        //Initialize Library Files.

        ipay_validation=new Ipay_validation();

        // Assign Widget with Control class

        spn_country=findViewById(R.id.spidsignupcountry);
        txt_code=findViewById(R.id.tvidsignupcode);
        edt_name=findViewById(R.id.etidsignupname);
        edt_mobile=findViewById(R.id.etidsignupmobile);
        edt_email=findViewById(R.id.etidsignupemail);
        edt_shopname=findViewById(R.id.etidsignupmobileshopname);
        edt_address=findViewById(R.id.etidsignupmobileshopaddress);
        edt_usn=findViewById(R.id.etidsignupusn);
        edt_psw=findViewById(R.id.etidsignuppsw);
        edt_cnf=findViewById(R.id.etidsignupcnf);
        btn_submit=findViewById(R.id.btidsignupsubmit);

        //loader initialization
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        // set_fonts uses the widget fields assigned above, so both calls come after the
        // findViewById block.
        set_spinner();
        set_fonts();

        // A username is checked with the server as soon as the field is left.
        edt_usn.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Fires only when focus leaves with a non-blank trimmed value, so passing
                        // through an empty field sends nothing. Each departure sends a fresh
                        // check, and the last reply to arrive sets user_validation.
                        if (!hasFocus && edt_usn.getText().toString().trim().length() > 0) {
                            new UserAvailability_Async().execute("iPayments", edt_usn.getText().toString().trim());
                        }
                    }
                }
        );

        // Checks run in a fixed order and stop at the first failure: password and confirmation
        // must match after trimming, then mobile, email, username and password formats, then
        // connectivity, then the username flag. Each failure shows its own toast, and only full
        // success starts Register_Async.
        btn_submit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //Password Match

                        if(edt_psw.getText().toString().trim().equals(edt_cnf.getText().toString().trim())){

                            //get data from widgets

                            name=edt_name.getText().toString().trim();
                            mobile=edt_mobile.getText().toString().trim();
                            email=edt_email.getText().toString().trim();
                            shop_name=edt_shopname.getText().toString().trim();
                            shop_address=edt_address.getText().toString().trim();
                            usn=edt_usn.getText().toString().trim();
                            // The password is trimmed, so leading or trailing spaces the user
                            // typed are not sent.
                            psw=edt_psw.getText().toString().trim();

                            Log.d("country",country);
                            Log.d("name",name);
                            Log.d("mobile",mobile);
                            Log.d("email",email);
                            Log.d("shop_name",shop_name);
                            Log.d("shop_address",shop_address);
                            Log.d("usn",usn);
                            Log.d("user_validation",user_validation+"");


                            //validations
                            if(ipay_validation.mobile_validation(mobile)){

                                if(ipay_validation.email_validation(email)){

                                    if(ipay_validation.username_validation(usn)){

                                        if(ipay_validation.password_validation(psw)){

                                            // Checked only after every format check passes, so a
                                            // bad field is reported even when offline.
                                            if(connectivity.connectivity_status()){

                                                if(user_validation) {
                                                    //call register web service
                                                    new Register_Async().execute("iPayments",country,name,mobile,email,shop_name,shop_address,usn,psw);
                                                }else{
                                                    // user_validation starts true and only a rejecting
                                                    // availability reply sets it false, so this branch
                                                    // means the server refused the name. The username
                                                    // and both password fields are cleared so they must
                                                    // be entered again.
                                                    show_multiline_toast("Sorry", "Please Resubmit the Username");
                                                    edt_usn.getText().clear();
                                                    edt_usn.requestFocus();
                                                    edt_psw.getText().clear();
                                                    edt_cnf.getText().clear();
                                                }
                                            }
                                            else{
                                                show_multiline_toast("Sorry", "No Internet Connection");
                                            }

                                        }else{
                                            show_multiline_toast("Sorry", "Invalid password");
                                        }

                                    }else{
                                        show_multiline_toast("Sorry", "Invalid Username\nUsername should start with an alphabet character,\nshould have at least one numeric character,\n special characters and whitespaces are not allowed");
                                    }

                                }else{
                                    show_multiline_toast("Sorry", "Invalid Email ID");
                                }
                            }else{
                                show_multiline_toast("Sorry", "Invalid Mobile Number");
                            }
                        }else{
                            show_multiline_toast("Sorry", "password mismatch");
                        }
                    }
                }
        );


        spn_country.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // position indexes country_list directly, so the adapter must show the
                        // entries in the order set_spinner added them.
                        Log.d("selected country",country_list.get(position).getName());

                        // Shows the selected entry's abbreviation followed by a dash; for example,
                        // an abbreviation X displays as "X-".
                        txt_code.setText(country_list.get(position).getAbbreviation()+"-");
                        // Only the country name is kept, and it is what Register_Async sends as
                        // the country field.
                        country=country_list.get(position).getName();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );

    }
    /**
     * Loads two font files from assets. The light face goes to the code label and the mobile,
     * email, username and both password fields, and the regular face goes to the submit button.
     * The name and shop fields keep the layout's font.
     */
    private void set_fonts() {

        //set fonts
        Typeface text_typeface = Typeface.createFromAsset(getAssets(), "MONTSERRAT-LIGHT.OTF");
        Typeface button_typeface = Typeface.createFromAsset(getAssets(), "MONTSERRAT-REGULAR.OTF");

        txt_code.setTypeface(text_typeface);

        edt_mobile.setTypeface(text_typeface);
        edt_email.setTypeface(text_typeface);
        edt_usn.setTypeface(text_typeface);
        edt_psw.setTypeface(text_typeface);
        edt_cnf.setTypeface(text_typeface);

        btn_submit.setTypeface(button_typeface);

    }

    /**
     * Builds a fixed list of eight entries, each with a name, a plus-prefixed code and a
     * three-letter code, with Others last. Their order is the spinner order and therefore the
     * index used in onItemSelected.
     */
    private void set_spinner() {
        country_list = new ArrayList<Country>();
        country_list.add(new Country("United Arab Emirates", "+971", "AED"));
        country_list.add(new Country("Saudi Arabia", "+966", "SAR"));
        country_list.add(new Country("Oman", "+968", "OMR"));
        country_list.add(new Country("Qatar", "+974", "QAR"));
        country_list.add(new Country("Kuwait", "+965", "KWD"));
        country_list.add(new Country("Bahrain", "+973", "BHD"));
        country_list.add(new Country("Malaysia", "+60", "MYR"));
        country_list.add(new Country("Others", "+000", "USD"));



        adapter = new Country_spinner_adapter(this, country_list);
        spn_country.setAdapter(adapter);

    }


    /**
     * Fetches the active service names and stores them in the session. It needs the auth keys
     * saved by setCredentials and a non-null servicesList, which is why
     * Register_Async.onPostExecute sets both first. The request is only queued and the method
     * returns at once, so the list reaches the session when the reply arrives, possibly after this
     * screen has opened PrepaidActivity and finished.
     */
    protected void getActiveService() {
        try {

            System.out.println("\nLOGIN");

            // createEndPoint is called on the new object before getEndpointURL and getData are
            // read from it.
            this.wrproapi=new WorldRechargeAPI(session.getAuthKey(), session.getAuthSecretKey());
            this.wrproapi.createEndPoint("getServicesList");
            String url =this.wrproapi.getEndpointURL();

            // The API object's data is serialized by Gson and reparsed as a JSONObject, which
            // JsonObjectRequest sends as the POST body.
            JSONObject data=new JSONObject(new Gson().toJson(this.wrproapi.getData()));

            RequestQueue queue = Volley.newRequestQueue(this);

            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                String response_code = response.getString("response_code");

                                System.out.println("\nRESPONSE"+response_code);

                                // Only a "100" code is acted on; the code is compared as a string
                                // here, while Register_Async reads it with getInt.
                                if (response_code.equals("100")) {
                                    JSONArray services=response.getJSONArray("data");
                                    // Each element of data must have id and name; names are
                                    // appended in server order.
                                    for (Integer i = 0; i < services.length(); i++) {

                                        JSONObject ser=services.getJSONObject(i);

                                        Integer serviceId = Integer.parseInt(ser.getString("id"));
                                        String serviceName = ser.getString("name");

                                        servicesList.add(serviceName);

                                    }

                                    // The whole accumulated list is stored once, after the loop.
                                    session.setOperationalService(servicesList);

                                } else if (response_code.equals("")) {

                                }

                            } catch (JSONException ex) {
                                // A malformed reply is only printed, and the session's service
                                // list is left as it was.
                                System.out.println(ex.getMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Network and HTTP errors are only printed; the user sees nothing.
                    System.out.println("Error" + error.getMessage());
                }
            });

            queue.add(jsonRequest);
        } catch (Exception ex) {

            // Covers failures while building the request, such as Gson output that does not parse
            // as a JSON object.
            System.out.println(ex.getMessage());
        }
    }


    /**
     * Shows a centered, long-duration toast built from the ipay_toast layout, with the title in
     * the message view and the text in the sub view.
     */
    private void show_multiline_toast(String title,String message) {
        Context context=getApplicationContext();
        View toastRoot = getLayoutInflater().inflate(R.layout.ipay_toast, null);

        TextView txt_message=toastRoot.findViewById(R.id.tvidipaytoastmessage);
        TextView txt_sub=toastRoot.findViewById(R.id.tvidipaytoastsub);

        txt_message.setText(title);
        txt_sub.setText(message);

        Toast toast = new Toast(context);
        toast.setView(toastRoot);
        toast.setGravity(Gravity.CENTER, 0,0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    //user registration

    private class Register_Async extends AsyncTask<String, Void, JSONObject> {
        /**
         * Runs on the UI thread before the request, so the blocking dialog is up while
         * doInBackground runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Showing progress dialog
            pDialog.setMessage("please wait for a while  ...");
            pDialog.show();

        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // This stays null if any step fails: network, a non-JSON body, or a missing argument.
            // onPostExecute then fails on the null, closes the dialog and says the call failed.
            JSONObject ret_obj=null;
            try{

                // The form fields are read by index in the order the submit handler passes them:
                // app name, country, name, mobile, email, shop name, shop address, username,
                // password.
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(WorldRechargeAPI.registerAPI);

                Log.d("url",WorldRechargeAPI.registerAPI);
                Log.d("APP_NAME",strings[0]);
                Log.d("country",strings[1]);
                Log.d("name",strings[2]);
                Log.d("mobile",strings[3]);
                Log.d("email",strings[4]);
                Log.d("shopName",strings[5]);
                Log.d("shopAddress",strings[6]);
                Log.d("username",strings[7]);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("APP_NAME", strings[0]));
                nameValuePairs.add(new BasicNameValuePair("country", strings[1]));
                nameValuePairs.add(new BasicNameValuePair("name", strings[2]));
                nameValuePairs.add(new BasicNameValuePair("mobile", strings[3]));
                nameValuePairs.add(new BasicNameValuePair("email", strings[4]));
                nameValuePairs.add(new BasicNameValuePair("shopName", strings[5]));
                nameValuePairs.add(new BasicNameValuePair("shopAddress", strings[6]));
                nameValuePairs.add(new BasicNameValuePair("username", strings[7]));
                nameValuePairs.add(new BasicNameValuePair("password", strings[8]));

                // The nine pairs are sent URL-encoded as a form body.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);


                // The whole body is read as text and must parse as a single JSON object.
                String server_response = EntityUtils.toString(response.getEntity());
                ret_obj = new JSONObject(server_response);

            }catch (Exception ex){

            }
            return ret_obj;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            try {

                Log.d("jsonObject",response.toString());

                // getInt accepts the code as a number or a numeric string. Any other value takes
                // the else branch, which shows the server's error_message.
                if (response.getInt("response_code") == 100) {

                    // Credentials and login are saved before the rest is read. If a later key is
                    // missing, the catch still reports failure, but these session writes remain.
                    session.setCredentials(response.getString("authKey"),response.getString("authSecretKey"));

                    //set login in session
                    session.setLogin(true);

                    MyFirebaseInstanceIDService updatDevice=new MyFirebaseInstanceIDService();
                    // Called with "UPDATE" only after the new credentials are in the session.
                    updatDevice.sendRegistrationToServer("UPDATE",getApplicationContext());

                    //user
                    JSONObject user = response.getJSONObject("user");

                    String distributorCode = user.getString("distributorCode");
                    String name = user.getString("name");
                    String userName = user.getString("username");

                    //country
                    JSONObject country = user.getJSONObject("country");

                    // Every country key must be present; getString throws on a missing one, which
                    // ends in the catch.
                    String countryId = country.getString("countryId");
                    String countryName = country.getString("name");
                    String abbreviation = country.getString("abbreviation");
                    String currency =country.getString("currency");
                    String currencyAbbreviation = country.getString("currencyAbbreviation");
                    String extension = country.getString("extension");
                    String numberLength = country.getString("numberLength");
                    String flagName = country.getString("flagName");

                    //parent contact
                    String parentContact = user.getString("parentContact");

                    //user session
                    session.setMe(name, userName, distributorCode, currencyAbbreviation, extension, numberLength, countryName, countryId, parentContact);
                    // The same country values go into two session records, one kept with the
                    // user's identity in setMe and one as the country details.
                    session.setCountry(countryId, countryName, flagName, abbreviation, currency, currencyAbbreviation, extension, numberLength);


                    //currency conversionfactor
                    JSONObject jsonObject=response.getJSONObject("currency");
                    session.setCurrencyConversion(jsonObject);

                    //operational service list


                    servicesList = new ArrayList<String>();

                    // servicesList is created just before this call because the Volley reply
                    // appends to it.
                    getActiveService();

                    //NOTIFICATION COUNT
                    JSONObject notificationJSON = user.getJSONObject("notifications");

                    // unreadCount is read as a string and parsed, so a non-numeric value throws
                    // NumberFormatException into the catch.
                    String count = notificationJSON.getString("unreadCount");

                    session.setUnreadNotificationCount(Integer.parseInt(count));

                    //WALLET BALNCE AMOUNT
                    JSONObject walletJSON = user.getJSONObject("wallet");

                    String balance =walletJSON.getString("balance");

                    session.setBalance(balance);

                    Boolean isActivated = false;

                    // The dialog closes before the activation branch, so both outcomes below run
                    // with it dismissed.
                    pDialog.dismiss();

                    // Only the exact string "1" counts as activated; for example, "0" or "true"
                    // leaves isActivated false.
                    if (response.getString("isActivated").equals("1")) {
                        isActivated = true;
                    }

                    if (isActivated) {

                        session.setIsActivated(true);

                        Intent intent = new Intent(Register.this, PrepaidActivity.class);
                        startActivity(intent);
                        // finish removes the sign-up screen, so Back from PrepaidActivity does not
                        // return here.
                        finish();

                    } else {
                        session.setIsActivated(false);
                        // An inactive account stays on this screen with the session flag cleared,
                        // even though credentials and login were already saved above.
                        show_multiline_toast("Sorry", "You are not Activated");
                    }

                }
                else{

                    pDialog.dismiss();
                    //message
                    show_multiline_toast("Sorry",response.getString("error_message"));

                }

            }catch (Exception ex){
                // the dialog is not cancelable, so it must not stay open after a failed request
                pDialog.dismiss();
                show_multiline_toast("Sorry", "Call failed due to bad connection.");
            }
        }
    }

    //check user availability

    private class UserAvailability_Async extends AsyncTask<String, Void, JSONObject> {
        /**
         * Posts the app name and username as a form and returns the reply parsed as JSON, or null
         * on any failure. No dialog is shown, so the user can keep editing while it runs.
         */
        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject ret_obj=null;
            try{

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(WorldRechargeAPI.useravailabilityAPI);

                Log.d("url",WorldRechargeAPI.useravailabilityAPI);
                Log.d("APP_NAME",strings[0]);
                Log.d("username",strings[1]);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("APP_NAME", strings[0]));
                nameValuePairs.add(new BasicNameValuePair("username", strings[1]));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);


                String server_response = EntityUtils.toString(response.getEntity());
                ret_obj = new JSONObject(server_response);

            }catch (Exception ex){

            }
            return ret_obj;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            try {
                // A null reply throws here and is swallowed, which leaves user_validation at its
                // previous value.
                Log.d("jsonObject",response.toString());

                // Any code other than 100 marks the name unavailable. The username and both
                // password fields are cleared, and focus returns to the username so it can be
                // re-entered and checked again.
                if (response.getInt("response_code") != 100) {
                    user_validation=false;
                    //Message
                    show_multiline_toast("Sorry",response.getString("error_message"));
                    edt_usn.getText().clear();
                    edt_usn.requestFocus();
                    edt_psw.getText().clear();
                    edt_cnf.getText().clear();
                }else{
                    // A later successful check resets the flag, so a rejected name can be replaced
                    // without reopening the screen.
                    user_validation=true;
                }

            }catch (Exception ex){

            }
        }
    }

}
