/*
 * Fetches currency conversion data from the server and saves it in the session.
 * reset_CurrencyConversion builds a WorldRechargeAPI from the session's auth keys and turns its
 * data into JSON with Gson. If the device is online, it starts AsyncRequest with seven fields in a
 * fixed order. AsyncRequest posts those fields as a form on a background thread, and back on the
 * UI thread it hands the parsed reply to session.setCurrencyConversion. The session field is set
 * only in reset_CurrencyConversion, so the task relies on that method having run first.
 */
package com.tortania.androidlab.flash.appUtility;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tortania.androidlab.flash.Connectivity;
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

public class CurrencyConversionAsync {
    private WorldRechargeAPI wrproapi;
    private Context context;
    Connectivity connectivity;
    private SessionManager session;
    public CurrencyConversionAsync(Context context){
        this.context = context;
        connectivity = new Connectivity(context);
        Log.d("CurrencyConversionAsync","const");
    }

    public void reset_CurrencyConversion(){
        try{
            session = new SessionManager(context);
            // The session is created here rather than in the constructor, so each reset reads the
            // auth keys stored at that moment.
            wrproapi = new WorldRechargeAPI(session.getAuthKey(),session.getAuthSecretKey());
            wrproapi.createEndPoint("getCurrency");
            // This URL is only logged; AsyncRequest posts to WorldRechargeAPI.currencyvalueAPI.
            String url = wrproapi.getEndpointURL();
            // getData() goes through Gson and back into a JSONObject so its fields can be read by
            // key. A missing key makes getString throw, which is caught below, and then no request
            // is sent.
            JSONObject data = new JSONObject(new Gson().toJson(wrproapi.getData()));
            Log.d("url", url);

            if(connectivity.connectivity_status()){

                // The argument order is a contract with doInBackground, which reads these by index
                // 0 to 6.
                new AsyncRequest().execute(data.getString("versionCode"),
                        data.getString("serverAPK"),
                        data.getString("versionName"),
                        data.getString("source"),
                        data.getString("authKey"),
                        data.getString("authSecretKey"),
                        data.getString("timeOfRequest")
                );
            }else {
                // When the device is offline, only this message is shown and the stored conversion
                // stays as it was.
                Toast.makeText(context, context.getString(R.string.please_connect_to_internet),
                        Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){

        }
    }
    /**
     * Performs the network call off the UI thread and stores the result on the UI thread in
     * onPostExecute.
     */
    private class AsyncRequest extends AsyncTask<String,Void,JSONObject>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected JSONObject doInBackground(String... strings) {
            // Stays null if the request, the body read or the JSON parse fails, so onPostExecute
            // gets null.
            JSONObject ret_obj = null;
            try{
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(WorldRechargeAPI.currencyvalueAPI);
                Log.d("url",WorldRechargeAPI.currencyvalueAPI);
                Log.d("versionCode",strings[0]);
                Log.d("serverAPK",strings[1]);
                Log.d("versionName",strings[2]);
                Log.d("source",strings[3]);
                Log.d("timeOfRequest",strings[6]);
                // The form field names match the keys read from data, so the server gets the same
                // names the API data uses.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("versionCode", strings[0]));
                nameValuePairs.add(new BasicNameValuePair("serverAPK", strings[1]));
                nameValuePairs.add(new BasicNameValuePair("versionName", strings[2]));
                nameValuePairs.add(new BasicNameValuePair("source", strings[3]));
                nameValuePairs.add(new BasicNameValuePair("authKey", strings[4]));
                nameValuePairs.add(new BasicNameValuePair("authSecretKey", strings[5]));
                nameValuePairs.add(new BasicNameValuePair("timeOfRequest", strings[6]));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                String server_response = EntityUtils.toString(response.getEntity());
                ret_obj = new JSONObject(server_response);
            }catch (Exception e){}
            return ret_obj;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            // A null result throws at toString before setCurrencyConversion and is caught, so the
            // previously stored conversion is kept.
            try{
                Log.d("currency_jsonObject",jsonObject.toString());
                session.setCurrencyConversion(jsonObject);
            }catch (Exception e){
            }
        }
    }

}
