/*
 * Signs a user in against the remote recharge API and routes them to the next screen. onCreate
 * wires the form, but when SessionManager already reports a login it skips the form and goes
 * straight to PrepaidActivity or SignUpActivity, depending on the stored activation flag. A button
 * press checks the fields and connectivity, then checkLogin posts the hashed credentials through
 * Volley. Its success callback stores keys, profile, country, currency, unread count and balance
 * in the shared session, then picks between the same two screens. getActiveService is a second
 * request, signed with the session keys, that fills servicesList and saves it to the session, so
 * it must run after credentials are stored.
 */
package com.tortania.androidlab.flash.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.tortania.androidlab.flash.Connectivity;
import com.tortania.androidlab.flash.MyFirebaseInstanceIDService;
import com.tortania.androidlab.flash.MyFocusChangeListener;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.SessionManager;
import com.tortania.androidlab.flash.Util;
import com.tortania.androidlab.flash.WorldRechargeAPI;
import com.tortania.androidlab.flash.appUtility.PopUpHandler;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    private EditText inputEmail;
    private EditText inputPassword;
    private Button btnLogin,btnLinkToRegister;
    private ProgressDialog pDialog;
    private SessionManager session;
    /**
     * Each request method replaces this with a fresh instance, so no endpoint or data from an
     * earlier call is reused.
     */
    private WorldRechargeAPI wrproapi = new WorldRechargeAPI();
    /**
     * The getActiveService callback appends to this list; each caller assigns a new list just
     * before the call, so a repeat login does not stack duplicate names.
     */
    private List<String> servicesList;
    private TextView txt_forgotpsw;
    /**
     * Static, so the count lives for the process rather than for one activity instance; only
     * onBackPressed reads and increments it.
     */
    private static Integer backButtonPressCounter = 0;
    Connectivity connectivity;
    PopUpHandler popUpHandler= null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting starts before any view or network work, so failures during setup are
        // reported too.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_login);
        popUpHandler = new PopUpHandler(this);

        inputEmail = findViewById(R.id.email);
        inputEmail.setOnFocusChangeListener(new MyFocusChangeListener(inputEmail,this));
        inputPassword = findViewById(R.id.password);
        inputPassword.setOnFocusChangeListener(new MyFocusChangeListener(inputPassword,this));
        txt_forgotpsw = findViewById(R.id.tvidloginfrgtpsw);
        btnLogin = findViewById(R.id.btnLogin);
        btnLinkToRegister = findViewById(R.id.btnSignup);
        set_fonts();

        connectivity = new Connectivity(this);

        session = new SessionManager(getApplicationContext());
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        // A stored login bypasses the form: the service list is refreshed with the stored keys,
        // and the activity finishes in favour of the screen that matches the stored activation
        // flag.
        if (session.isLoggedIn())
        {
            servicesList = new ArrayList<>();
            getActiveService();
            if(session.isActivated() == false)
            {
                Intent intent = new Intent(this, SignUpActivity.class);
                startActivity(intent);
                finish();
            }
            else
            {
                Intent intent = new Intent(this, PrepaidActivity.class);
                startActivity(intent);
                finish();
            }
        }

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = inputEmail.getText().toString().trim();
                String password = inputPassword.getText().toString().trim();

                // Both fields are trimmed first, so input of only spaces counts as empty and gets
                // the single-line prompt instead of a request.
                if (!email.isEmpty() && !password.isEmpty()) {

                    // Being offline is caught before any request is built; no dialog is shown, and
                    // the two-part toast uses a fixed title and a string resource.
                    if (connectivity.connectivity_status()) {
                        checkLogin(email, password);
                    }
                    else{
                        show_multiline_toast("Sorry",getString(R.string.please_connect_to_internet));
                    }
                } else {
                    show_singleline_toast("Please enter the credentials!");
                }
            }

        });

        btnLinkToRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this,Register.class));
            }
        });

        txt_forgotpsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("forgot password","strart");

                Dialog forgotpassword_popup =popUpHandler.showforgot_password_popup();
                forgotpassword_popup.show();
            }
        });

    }

    /**
     * Builds and queues an asynchronous login request and returns at once; all outcomes are
     * handled in the callbacks. The progress dialog is shown before the request and closed in both
     * listeners. An exception while building the request goes to the outer catch, and no request
     * is queued.
     */
    private void checkLogin(final String username, final String password)
    {
        pDialog.setMessage("Logging in ...");
        showDialog();

        try
        {
            wrproapi = new WorldRechargeAPI();
            // The password is not sent as typed: the constant suffix is appended and the result
            // goes through WorldRechargeAPI.md5, so the same password always gives the same value
            // in the request.
            String passwordHash = WorldRechargeAPI.md5(password+"WRPRO");

            // Alternating key and value entries as passed to createEndPoint: three pairs, for the
            // username, the hashed password and the app name.
            String[] params = {"username", username, "password", passwordHash, "APP_NAME", "iPayments"};
            wrproapi.createEndPoint("login", params);
            String url = wrproapi.getEndpointURL();

            Log.d("url",url);

            // The API object's data is serialised with Gson and parsed back so it can serve as the
            // JSON body Volley posts.
            JSONObject  data = new JSONObject(new Gson().toJson(wrproapi.getData()));

            RequestQueue queue = Volley.newRequestQueue(this);

            // Volley delivers both listeners on the main thread, which is why they can touch the
            // session, toasts and navigation directly.
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try
                    {
                        String response_code = response.getString("response_code");

                        // Only response_code "100" is handled as a successful login; any other
                        // code goes to the error branch. The auth key pair is stored first,
                        // because getActiveService below signs its request with those stored keys.
                        if(response_code.equals("100"))
                        {

                            /*Login successful*/

                            session.setCredentials(response.getString("authKey"), response.getString("authSecretKey"));
                            session.setLogin(true);
                            MyFirebaseInstanceIDService updatDevice = new MyFirebaseInstanceIDService();
                            // Uses the application context rather than the activity, which is
                            // finished a few lines further on.
                            updatDevice.sendRegistrationToServer("UPDATE", getApplicationContext());

                            //fetch user details
                            JSONObject user = response.getJSONObject("user");
                            String distributorCode = user.getString("distributorCode");
                            String name = user.getString("name");
                            String userName = user.getString("username");

                            //fetch currency conversion
                            JSONObject jsonObject = response.getJSONObject("currency");
                            Log.d("currency",jsonObject.toString());
                            session.setCurrencyConversion(jsonObject);

                            //fetch country details
                            JSONObject country = user.getJSONObject("country");
                            String countryId = country.getString("countryId");
                            String countryName = country.getString("name");
                            String abbreviation = country.getString("abbreviation");
                            String currency = country.getString("currency");
                            String currencyAbbreviation = country.getString("currencyAbbreviation");
                            String extension = country.getString("extension");
                            String numberLength = country.getString("numberLength");
                            String flagName = country.getString("flagName");

                            // The currency abbreviation, extension and number length from the
                            // country object are passed to both setMe and setCountry.
                            String parentContact = user.getString("parentContact");
                            session.setMe(name,userName,distributorCode,currencyAbbreviation,extension,numberLength,countryName,countryId,parentContact);

                            session.setCountry(countryId,countryName,flagName,abbreviation,currency,currencyAbbreviation,extension,numberLength);

                            // The list is reset before the request fires, so names from a previous
                            // call are not carried over; the request runs in the background while
                            // this callback goes on.
                            servicesList = new ArrayList<>();
                            getActiveService();

                            //fetch unread notification count
                            JSONObject notificationJSON = user.getJSONObject("notifications");
                            String count = notificationJSON.getString("unreadCount");
                            // unreadCount arrives as a string and is parsed to an int here.
                            session.setUnreadNotificationCount(Integer.parseInt(count));

                            //fetch balance details
                            JSONObject walletJSON = user.getJSONObject("wallet");
                            String balance = walletJSON.getString("balance");
                            session.setBalance(balance);

                            // Only the exact string "1" in isActivated counts as activated; "0",
                            // "true" or any other value leads to SignUpActivity.
                            Boolean isActivated = false;
                            if(response.getString("isActivated").equals("1"))
                            {
                                isActivated = true;
                            }

                            // Whichever screen is chosen, finish() removes the login screen, so
                            // pressing back does not return here.
                            if (isActivated)
                            {
                                session.setIsActivated(true);
                                Intent intent = new Intent(LoginActivity.this, PrepaidActivity.class);
                                startActivity(intent);
                                finish();
                            }
                            else
                            {
                                session.setIsActivated(false);
                                Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                                startActivity(intent);
                                finish();
                            }

                        }
                        else
                        {
                            // Any response code other than "100" is expected to carry
                            // error_message. Its text goes to the one-argument toast, which splits
                            // it on a dash into a title and a body.
                            String errorMsg = response.getString("error_message");
                            Log.d("response",response.toString());
                            Log.d("error_message",errorMsg);

                            show_multiline_toast(errorMsg);
                        }

                    }
                    catch(JSONException ex) {
                        // A missing or mistyped field anywhere in the success branch lands here;
                        // session values stored before that field stay set, and no navigation
                        // happens.
                        System.out.println(ex.getMessage());
                    }
                    // Runs after the success branch, the error branch and a caught JSONException,
                    // so the dialog closes in every handled case.
                    hideDialog();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP failures show no toast; the dialog is simply closed.
                    System.out.println("Error" + error.getMessage());
                    hideDialog();
                }
            });
            queue.add(jsonRequest);

        }
        catch(Exception ex) {
            System.out.println(ex.getMessage());
        }

    }

    /**
     * The isShowing guard keeps repeated taps from stacking dialogs. Util.timerDelayRemoveDialog
     * is given 20000 and the dialog each time one is shown.
     */
    private void showDialog()
    {
        if (!pDialog.isShowing())
        {
            pDialog.show();
            Util.timerDelayRemoveDialog(20000, pDialog, this);
        }
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Fetches the operational service names with the auth key pair already in the session, so
     * callers must have stored credentials and assigned servicesList first. Unlike checkLogin, it
     * shows no dialog and reports nothing to the user.
     */
    protected void getActiveService()
    {
        try
        {
            System.out.println("\nLOGIN");

            wrproapi = new WorldRechargeAPI(session.getAuthKey(), session.getAuthSecretKey());
            wrproapi.createEndPoint("getServicesList");
            String url = wrproapi.getEndpointURL();
            JSONObject  data = new JSONObject(new Gson().toJson(wrproapi.getData()));

            RequestQueue queue = Volley.newRequestQueue(this);

            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String response_code = response.getString("response_code");
                        System.out.println("\nRESPONSE" + response_code);

                        // Each entry's name is appended in array order. The list goes to the
                        // session only after the whole array is read, so a parse error partway
                        // through stores nothing.
                        if(response_code.equals("100")) {
                            JSONArray services = response.getJSONArray("data");
                            for (Integer i = 0; i < services.length(); i++) {
                                JSONObject ser = services.getJSONObject(i);
                                Integer id = Integer.parseInt(ser.getString("id"));
                                String name = ser.getString("name");
                                servicesList.add(name);
                            }
                            session.setOperationalService(servicesList);
                        } else if(response_code.equals("")) {

                        }

                    } catch (JSONException ex) {
                        System.out.println(ex.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("Error" + error.getMessage());
                }
            });
            queue.add(jsonRequest);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Loads two typefaces from the app assets on every onCreate: the light face for the text
     * fields and the forgot-password link, the regular face for the buttons.
     */
    private void set_fonts() {

        Typeface text_typeface = Typeface.createFromAsset(getAssets(), "MONTSERRAT-LIGHT.OTF");
        Typeface button_typeface = Typeface.createFromAsset(getAssets(), "MONTSERRAT-REGULAR.OTF");

        //et set
        inputEmail.setTypeface(text_typeface);
        inputPassword.setTypeface(text_typeface);
        txt_forgotpsw.setTypeface(text_typeface);

        //button set

        btnLogin.setTypeface(button_typeface);
        btnLinkToRegister.setTypeface(button_typeface);

    }

    /**
     * The first press shows a short hint; every later press calls finishAffinity, which closes
     * this activity and those below it in the same task.
     */
    @Override
    public void onBackPressed()
    {
        ++backButtonPressCounter;
        if (backButtonPressCounter == 1)
        {
            Context context = getApplicationContext();
            String msg = "Press again to quit the application";
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, msg, duration);
            toast.show();
        }
        else
        {
            if (backButtonPressCounter > 1)
                finishAffinity();
        }
    }

    /**
     * Uses the custom toast layout with its title view hidden, so only the body line shows; the
     * message goes in the sub view.
     */
    private void show_singleline_toast(String message) {
        Context context = getApplicationContext();
        final View toastRoot = getLayoutInflater().inflate(R.layout.ipay_toast, null);
        TextView txt_message = toastRoot.findViewById(R.id.tvidipaytoastmessage);
        TextView txt_sub = toastRoot.findViewById(R.id.tvidipaytoastsub);
        txt_message.setVisibility(View.GONE);
        txt_sub.setText(message);
        Toast toast = new Toast(context);
        toast.setView(toastRoot);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Splits on every dash. For "Login failed - Wrong password" the title is "Login failed" and
     * the body is "Wrong password"; when there are more dashes, only the first two pieces are
     * shown.
     */
    private void show_multiline_toast(String message) {
        String data[] = message.split("-");
        // messages without a "title - text" separator are shown on one line
        if (data.length < 2) {
            show_singleline_toast(message);
            return;
        }
        Context context = getApplicationContext();
        final View toastRoot = getLayoutInflater().inflate(R.layout.ipay_toast, null);
        TextView txt_message = toastRoot.findViewById(R.id.tvidipaytoastmessage);
        TextView txt_sub = toastRoot.findViewById(R.id.tvidipaytoastsub);
        txt_message.setText(data[0].trim());
        txt_sub.setText(data[1].trim());
        Toast toast = new Toast(context);
        toast.setView(toastRoot);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Same layout as the one-argument version, but the title and body are given separately, so
     * nothing is split and dashes in either are kept.
     */
    private void show_multiline_toast(String title,String message) {

        Context context = getApplicationContext();
        final View toastRoot = getLayoutInflater().inflate(R.layout.ipay_toast, null);
        TextView txt_message = toastRoot.findViewById(R.id.tvidipaytoastmessage);
        TextView txt_sub = toastRoot.findViewById(R.id.tvidipaytoastsub);
        txt_message.setText(title);
        txt_sub.setText(message);
        Toast toast = new Toast(context);
        toast.setView(toastRoot);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

}
