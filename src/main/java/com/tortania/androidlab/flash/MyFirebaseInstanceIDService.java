/*
 * Registers or updates this device's Firebase messaging token with the backend.
 * sendRegistrationToServer builds WorldRechargeAPI credentials from SessionManager and creates an
 * updateDeviceId endpoint with deviceId and action parameters. It then turns the API data into
 * JSON through Gson and POSTs it with Volley on a new request queue. The request runs
 * asynchronously, both listeners stop the queue, and any exception while building the request is
 * printed rather than thrown.
 */
package com.tortania.androidlab.flash;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    private WorldRechargeAPI wrproapi = null;
    private SessionManager session;


    @Override
    public void onTokenRefresh() {
    }

    public void sendRegistrationToServer(String action, final Context context) {

        try {
            System.out.println("AM registering");

            session = new SessionManager(context);

            System.out.println("\nAfter session");
            wrproapi = new WorldRechargeAPI(session.getAuthKey(), session.getAuthSecretKey());
            System.out.println("\nAfter wr");

            String token = FirebaseInstanceId.getInstance().getToken();

            System.out.println("\nToken" + (token != null ? " received" : " null"));

            // Parameters alternate name and value: deviceId then the token, then action then the
            // caller's action string.
            String[] params={"deviceId",token,"action",action};

            wrproapi.createEndPoint("updateDeviceId",params);

            String url = wrproapi.getEndpointURL();

            // Gson writes the API's data object as a JSON string, which is parsed again into a
            // JSONObject because JsonObjectRequest takes a JSONObject body.
            JSONObject data = new JSONObject( new Gson().toJson(wrproapi.getData()));


            System.out.println("\nGonna make Volley");

            // A new queue is made for this single request and is stopped in whichever listener
            // runs when the response or error arrives.
            final RequestQueue queue = Volley.newRequestQueue(context);
            System.out.println("\nAfter CONtext");
            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    queue.stop();
                    try {
                        String response_code = response.getString("response_code");
                        System.out.println("Response Code:" + response_code);
                        // Any response_code other than the string "100" counts as failure, and the
                        // server's error_message is shown as a long toast; a missing key throws
                        // JSONException, which is only printed.
                        if (!response_code.equals("100")) {
                            String errorMsg=response.getString("error_message");
                            Toast.makeText(context,errorMsg,Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException ex) {
                        System.out.println(ex.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    queue.stop();
                    System.out.println("Error"+error.getMessage());
                }
            });

            System.out.println("\nAdded to queu");
            queue.add(objectRequest);
        }catch(Exception ex){
            System.out.println(ex);
        }
    }
}
