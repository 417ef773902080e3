/*
 * Shows bank details for the user to copy. The header comes from settings menu entry pos. Each
 * onResume starts a background task that posts auth values to WorldRechargeAPI.getContactAPI and
 * fills six fields from the "contact" object in the reply. The copy button puts the trimmed field
 * values on the clipboard as labelled lines. Back closes an open drawer first; otherwise it opens
 * PrepaidActivity at pos 0 and finishes this screen.
 */
package com.tortania.androidlab.flash.activities;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tortania.androidlab.flash.BaseActivity;
import com.tortania.androidlab.flash.R;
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

public class SignUpActivity extends BaseActivity
{

  TextView    activityName;
  ImageView   activityIcon;
  Bundle bundle;
  EditText edt_bank, edt_beneficiary, edt_account, edt_iban, edt_swift, edt_branch;
  Button btn_copy;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bank);
        super.onCreateDrawer();
        activityIcon = findViewById(R.id.ipayheaderactivityIcon);
        activityName = findViewById(R.id.ipayheaderactivityName);
        edt_bank = findViewById(R.id.bankname);
        edt_beneficiary = findViewById(R.id.beneficiary);
        edt_account = findViewById(R.id.accountnumber);
        edt_iban = findViewById(R.id.iban);
        edt_swift = findViewById(R.id.swiftcode);
        edt_branch = findViewById(R.id.branch);

       btn_copy = findViewById(R.id.btidcopybank);



        // pos is 9 without extras, and 0 if the bundle lacks "pos".
        Integer pos = 9;
        bundle = getIntent().getExtras();
        if(bundle!=null)
           pos = bundle.getInt("pos");
        activityName.setText(settingsMenuTitles[pos]);
        activityIcon.setImageResource(settingsIcons.getResourceId(pos, -1));

        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

               // This replaces the clipboard text with one labelled line per field, each value
               // trimmed. For example, a bank field of " X " gives "Bank Name: X" on the first
               // line.
               clipboardManager.setText("Bank Name: " + edt_bank.getText().toString().trim()
                       +"\nBeneficiary: "+edt_beneficiary.getText().toString().trim()
               +"\nAccount Number: "+edt_account.getText().toString().trim()
               +"\nIBAN: "+edt_iban.getText().toString().trim()
               +"\nSwift Code: "+edt_swift.getText().toString().trim()
               +"\nBranch: "+edt_branch.getText().toString().trim());
                Toast.makeText(getApplicationContext(),"copied to clipboard",Toast.LENGTH_LONG).show();

            }
        });
    }



    @Override
    public void onResume()
    {
        super.onResume();

        try {
            // The wrproapi data goes through Gson and then into a JSONObject so its three auth
            // values can be read by key. If any key is missing, getString throws, the catch
            // swallows it, and nothing is fetched.
            JSONObject data = new JSONObject(new Gson().toJson(wrproapi.getData()));
            long unix = System.currentTimeMillis() / 1000L;
            Log.d("timeOfRequest", data.getString("timeOfRequest"));
            // A fresh task is made on every resume because an AsyncTask can run only once, so the
            // details are fetched again each time the screen returns. The three arguments are read
            // by index in doInBackground, so their order matters.
            Bank_Async async=new Bank_Async();
            async.execute(data.getString("authKey"),
                    data.getString("authSecretKey"),
                    data.getString("timeOfRequest"));

        } catch (Exception e) {

        }

    }

    @Override
    public void onBackPressed()
    {
        if(drawerLayout.isDrawerOpen(Gravity.LEFT))
        {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
        else if(drawerLayout.isDrawerOpen(Gravity.RIGHT))
        {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
        else
        {
            Intent intent = new Intent(this, PrepaidActivity.class);
            bundle = new Bundle();
            bundle.putInt("pos", 0);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }


    private class Bank_Async extends AsyncTask<String,Void,JSONObject>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... strings)
        {
            JSONObject ret_obj = null;
            try {
                // The request is a form-encoded POST of authKey, authSecretKey and timeOfRequest,
                // taken from strings[0] to strings[2].
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(WorldRechargeAPI.getContactAPI);
                Log.d("url",WorldRechargeAPI.getContactAPI);
                Log.d("timeOfRequest", strings[2]);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("authKey", strings[0]));
                nameValuePairs.add(new BasicNameValuePair("authSecretKey", strings[1]));
                nameValuePairs.add(new BasicNameValuePair("timeOfRequest", strings[2]));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                String server_response  = EntityUtils.toString(response.getEntity());

                // Any network or parse failure leaves ret_obj null, and null is then passed to
                // onPostExecute.
                ret_obj = new JSONObject(server_response);

            }catch (Exception e)
            {

            }

            return ret_obj;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject)
        {
            // This runs on the UI thread. When the result is null, the first call throws, the
            // catch swallows it, and the fields keep their previous text.
            super.onPostExecute(jsonObject);
            try {
                Log.d("getContactjson",jsonObject.toString());
                // org.json's getInt accepts a number or a numeric string, so both 100 and "100"
                // match.
                if(jsonObject.getInt("response_code")==100)
                {
                    JSONObject bank_obj = jsonObject.getJSONObject("contact");
                    edt_bank.setText(bank_obj.getString("bank"));
                    edt_beneficiary.setText(bank_obj.getString("name"));
                    edt_account.setText(bank_obj.getString("account_number"));
                    edt_iban.setText(bank_obj.getString("iban"));
                    edt_swift.setText(bank_obj.getString("swift_code"));
                    // The branch field takes the reply's "desceription" value, spelled as the
                    // reply names it.
                    edt_branch.setText(bank_obj.getString("desceription"));

                }
                else
                {
                    // Any other code shows the server's error_message. If that key is absent, the
                    // exception is swallowed and no toast appears.
                    Toast.makeText(SignUpActivity.this,"Error occurred in server\n"+jsonObject.getString("error_message"),Toast.LENGTH_LONG).show();
                }


            }catch (Exception e)
            {

            }
        }
    }

}
