/*
 * Shows the signed-in user's profile as a read-only form. onCreate sends users who are not logged
 * in or not activated to other screens, then builds the API helper from the session's auth key and
 * secret and calls getProfile. getProfile turns the helper's request data into seven strings in a
 * fixed order and passes them to GetProfileAsync. That task posts them off the main thread, then
 * copies the reply's user fields into the shared Me object on the main thread. showMe then writes
 * them into the form. The back key closes an open drawer first and otherwise returns to the
 * prepaid screen.
 */
package com.tortania.androidlab.flash.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tortania.androidlab.flash.BaseActivity;
import com.tortania.androidlab.flash.Me;
import com.tortania.androidlab.flash.MyFocusChangeListener;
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
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {
    private SessionManager session;
    private WorldRechargeAPI wrproapi;
    private Me me;
    LayoutInflater inflater;
    View inflatedView;
    LinearLayout profileRowsContainer;

    ImageView activityIcon;
    TextView activityName;
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        super.onCreateDrawer();

        profileRowsContainer = findViewById(R.id.profileRowsContainer);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        activityIcon = findViewById(R.id.ipayheaderactivityIcon);
        activityName = findViewById(R.id.ipayheaderactivityName);
        bundle = getIntent().getExtras();
        // With no extras the header uses settings entry 0; this index selects both the title and
        // the icon.
        Integer pos = 0;
        if (bundle != null) {
            pos = bundle.getInt("pos");
        }
        activityName.setText(settingsMenuTitles[pos]);
        activityIcon.setImageResource(settingsIcons.getResourceId(pos, -1));

        session = new SessionManager(getApplicationContext());

        // finish() only marks the screen to close, so the code below still runs after either
        // redirect, and a profile request may still be sent.
        if (!session.isLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else if (!session.isActivated()) {
            Intent intent = new Intent(this, SignUpActivity.class);
            startActivity(intent);
            finish();
        }

        // If construction throws, the error is printed and wrproapi stays null; getProfile then
        // fails inside its own try and no request is sent.
        try {
            wrproapi = new WorldRechargeAPI(session.getAuthKey(), session.getAuthSecretKey());
        } catch (Exception ex) {
            System.out.println("API Object ERROR: " + ex.getMessage());
        }

        // Me starts empty, and onPostExecute fills it before showMe reads it.
        me = new Me();
        Log.d("b4 calling getProfile()", "start");
        getProfile();
    }

    /**
     * The strings passed to execute are read by position: 0 versionCode, 1 serverAPK, 2
     * versionName, 3 source, 4 authKey, 5 authSecretKey, 6 timeOfRequest. getProfile and this task
     * must keep the same order.
     */
    private class GetProfileAsync extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject ret_obj = null;
            try {

                // The auth key and secret at indices 4 and 5 are posted but deliberately left out
                // of the log.
                Log.d("url", WorldRechargeAPI.getProfileAPI);
                Log.d("versionCode", strings[0]);
                Log.d("serverAPK", strings[1]);
                Log.d("versionName", strings[2]);
                Log.d("source", strings[3]);
                Log.d("timeOfRequest", strings[6]);

                // Create a new HttpClient and Post Header
                HttpClient httpclient = new DefaultHttpClient();
                // The post goes to the static getProfileAPI address, not to the URL that
                // getProfile reads from the helper, which is only logged there.
                HttpPost httppost = new HttpPost(WorldRechargeAPI.getProfileAPI);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("versionCode", strings[0]));
                nameValuePairs.add(new BasicNameValuePair("serverAPK", strings[1]));
                nameValuePairs.add(new BasicNameValuePair("versionName", strings[2]));
                nameValuePairs.add(new BasicNameValuePair("source", strings[3]));
                nameValuePairs.add(new BasicNameValuePair("authKey", strings[4]));
                nameValuePairs.add(new BasicNameValuePair("authSecretKey", strings[5]));
                nameValuePairs.add(new BasicNameValuePair("timeOfRequest", strings[6]));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);

                String server_response = EntityUtils.toString(response.getEntity());

                // A reply that is not valid JSON throws here, and the task returns null just like
                // a network failure.
                ret_obj = new JSONObject(server_response);

            } catch (Exception ex) {

            }
            // When this is null, jsonObject.toString() throws inside onPostExecute's try, the form stays
            // empty and the user is told the call failed.
            return ret_obj;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {
                Log.d("getprofile resp", jsonObject.toString());
                // Only response code "100" fills the form. Any other code leaves it as laid out
                // and shows no message.
                if (jsonObject.getString("response_code").equals("100")) {
                    JSONObject userJSON = jsonObject.getJSONObject("user");
                    // JSONObject.isNull is true both for a missing key and for JSON null, so
                    // either case is stored as an empty string rather than throwing.
                    me.setFirstName(userJSON.isNull("firstName") ? "" : userJSON.getString("firstName"));
                    me.setLastName(userJSON.isNull("lastName") ? "" : userJSON.getString("lastName"));
                    me.setDistributorCode(userJSON.isNull("distributorCode") ? "" : userJSON.getString("distributorCode"));
                    me.setGender(userJSON.isNull("gender") ? "" : userJSON.getString("gender"));
                    me.setNationality(userJSON.isNull("nationality") ? "" : userJSON.getString("nationality"));
                    me.setEmiratesId(userJSON.isNull("emiratesId") ? "" : userJSON.getString("emiratesId"));
                    me.setPrintTitle(userJSON.isNull("printTitle") ? "" : userJSON.getString("printTitle"));
                    me.setShopName(userJSON.isNull("shopName") ? "" : userJSON.getString("shopName"));
                    me.setShopAddress(userJSON.isNull("shopAddress") ? "" : userJSON.getString("shopAddress"));
                    me.setNearbyLandmark(userJSON.isNull("nearbyLandmark") ? "" : userJSON.getString("nearbyLandmark"));
                    me.setEmailId(userJSON.isNull("emailId") ? "" : userJSON.getString("emailId"));
                    me.setPhoneMobile(userJSON.isNull("phoneMobile") ? "" : userJSON.getString("phoneMobile"));
                    me.setPhoneLandline(userJSON.isNull("phoneLandline") ? "" : userJSON.getString("phoneLandline"));
                    me.setM2MId(userJSON.isNull("M2MId") ? "" : userJSON.getString("M2MId"));
                    me.setProofGiven(userJSON.isNull("proofGiven") ? "" : userJSON.getString("proofGiven"));
                    me.setIsTabletUser(userJSON.isNull("isTabletUser") ? "" : userJSON.getString("isTabletUser"));

                    showMe();
                }
            } catch (Exception ex) {
                // A null result, or a reply without "response_code" or "user", ends up here and
                // shows this message.
                Toast.makeText(ProfileActivity.this, "Call failed due to bad connection.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Must run after wrproapi is built. createEndPoint selects the "getProfile" call before
     * getData is read.
     */
    protected void getProfile() {
        try {
            wrproapi.createEndPoint("getProfile");
            String url = wrproapi.getEndpointURL();
            // getData is round-tripped through Gson into a JSONObject, so its fields can be read
            // by name; a missing field throws and no task is started.
            JSONObject data = new JSONObject(new Gson().toJson(wrproapi.getData()));
            Log.d("url", url);
            new GetProfileAsync().execute(
                    data.getString("versionCode"),
                    data.getString("serverAPK"),
                    data.getString("versionName"),
                    data.getString("source"),
                    data.getString("authKey"),
                    data.getString("authSecretKey"),
                    data.getString("timeOfRequest")
            );
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Empty and null values both show as "-". Only the first-name field gets the focus listener.
     */
    protected void showMe() {
        EditText eFirstName = findViewById(R.id.input_first_name);
        eFirstName.setOnFocusChangeListener(new MyFocusChangeListener(eFirstName, this));
        eFirstName.setText(me.getFirstName() != null ? (me.getFirstName().equals("") ? "-" : me.getFirstName()) : "-");
        EditText eLastName = findViewById(R.id.input_last_name);
        eLastName.setText(me.getLastName() != null ? (me.getLastName().equals("") ? "-" : me.getLastName()) : "-");
        EditText eGender = findViewById(R.id.input_gender);
        // Gender is matched case-sensitively: "MALE" shows Male, "FEMALE" shows Female, and
        // anything else, such as "male", shows "-".
        eGender.setText(me.getGender() != null ? (me.getGender().equals("MALE") ? "Male" : (me.getGender().equals("FEMALE") ? "Female" : "-")) : "-");
        EditText eEmiratesId = findViewById(R.id.input_emirates_id);
        eEmiratesId.setText(me.getEmiratesId() != null ? (me.getEmiratesId().equals("") ? "-" : me.getEmiratesId()) : "-");
        EditText ePrintTitle = findViewById(R.id.input_print_title);
        ePrintTitle.setText(me.getPrintTitle() != null ? (me.getPrintTitle().equals("") ? "-" : me.getPrintTitle()) : "-");
        EditText eShopName = findViewById(R.id.input_shop_name);
        eShopName.setText(me.getShopName() != null ? (me.getShopName().equals("") ? "-" : me.getShopName()) : "-");
        EditText eShopAddress = findViewById(R.id.input_shop_address);
        eShopAddress.setText(me.getShopAddress() != null ? (me.getShopAddress().equals("") ? "-" : me.getShopAddress()) : "-");
        EditText eNearbyLandmark = findViewById(R.id.input_nearby_landmark);
        eNearbyLandmark.setText(me.getNearbyLandmark() != null ? (me.getNearbyLandmark().equals("") ? "-" : me.getNearbyLandmark()) : "-");
        EditText ePhoneMobile = findViewById(R.id.input_phone_mobile);
        ePhoneMobile.setText(me.getPhoneMobile() != null ? (me.getPhoneMobile().equals("") ? "-" : me.getPhoneMobile()) : "-");
        EditText ePhoneLandline = findViewById(R.id.input_phone_landline);
        ePhoneLandline.setText(me.getPhoneLandline() != null ? (me.getPhoneLandline().equals("") ? "-" : me.getPhoneLandline()) : "-");
        EditText eEmailId = findViewById(R.id.input_email_id);
        eEmailId.setText(me.getEmailId() != null ? (me.getEmailId().equals("") ? "-" : me.getEmailId()) : "-");
        EditText eProofGiven = findViewById(R.id.input_proof_given);
        eProofGiven.setText(me.getProofGiven() != null ? (me.getProofGiven().equals("") ? "-" : me.getProofGiven()) : "-");
        EditText eM2MId = findViewById(R.id.input_m2mid);
        eM2MId.setText(me.getM2MId() != null ? (me.getM2MId().equals("") ? "-" : me.getM2MId()) : "-");
        EditText eTabletUser = findViewById(R.id.input_tablet_user);
        // The tablet flag is expected as "1" or "0"; any other value shows "-".
        eTabletUser.setText(me.getIsTabletUser() != null ? (me.getIsTabletUser().equals("1") ? "Yes" : (me.getIsTabletUser().equals("0") ? "No" : "-")) : "-");
    }


    @Override
    public void onBackPressed() {
        // An open left drawer is closed first, then an open right one, so it takes one press per
        // open drawer before the screen is left.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            // Leaving the profile replaces it with the prepaid screen at header entry 0. This
            // reuses the bundle field, and finish() drops the profile from the back stack.
            final Intent intent = new Intent(ProfileActivity.this, PrepaidActivity.class);
            bundle = new Bundle();
            bundle.putInt("pos", 0);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }

    }
}
