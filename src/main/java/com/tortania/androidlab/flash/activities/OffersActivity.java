/*
 * Fetches offers from the server and shows each one's image in a vertical container on this
 * screen. onCreate sets the header title and icon from a menu position in the intent extras (7 if
 * there are no extras), prepares a non-cancelable progress dialog, then calls getOffers. getOffers
 * posts the API's data as JSON with Volley, turns each returned item into an Offer with formatted
 * dates, and hands the list to showOffers, which inflates one WebView per offer. Back closes an
 * open drawer first; otherwise it returns to PrepaidActivity.
 */
package com.tortania.androidlab.flash.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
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
import com.tortania.androidlab.flash.BaseActivity;
import com.tortania.androidlab.flash.Offer;
import com.tortania.androidlab.flash.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity displays All offers
 *
 */
public class OffersActivity extends BaseActivity {
    private ImageView activityIcon;
    private TextView activityName;
    LinearLayout offerImageContainer;
    /**
     * getOffers rebuilds this list on each successful response, and showOffers then reads it. It
     * stays null until the first success.
     */
    List<Offer> offerList;
    //// Toast
    CharSequence text;
    /**
     * Every message on this screen reuses these toast fields. onCreate sets duration to
     * LENGTH_SHORT and context to the application context.
     */
    int duration;
    Context context;
    Toast toast;
    /**
     * Holds the incoming extras in onCreate, and onBackPressed reuses it for the outgoing intent.
     */
    Bundle bundle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        super.onCreateDrawer();
        activityIcon = findViewById(R.id.ipayheaderactivityIcon);
        activityName = findViewById(R.id.ipayheaderactivityName);
        offerImageContainer=findViewById(R.id.offerImageContainer);
        bundle = getIntent().getExtras();
        Integer pos;
        // getInt returns 0 when the key is absent from a non-null bundle, so only a missing bundle
        // falls back to 7.
        if(bundle !=null)
        {
            pos =bundle.getInt("pos");
        }
        else{
            pos=7;
        }
        // pos indexes both the title array and the icon array. The -1 is the value used when the
        // icon entry has no resource.
        activityName.setText(settingsMenuTitles[pos]);
        activityIcon.setImageResource(settingsIcons.getResourceId(pos, -1));
        // The inherited dialog must exist before getOffers calls showDialog.
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        // Toast settings
        context = getApplicationContext();
        duration = Toast.LENGTH_SHORT;
        // Runs last, so the dialog and the toast fields are ready before any network callback uses
        // them.
        getOffers();

    }

    /**
     * This method handle to get all offers.
     */
    protected void getOffers() {

        try {
            pDialog.setMessage("Loading Offers...");
            showDialog();
            // The endpoint is chosen before the URL and the payload are read from wrproapi.
            wrproapi.createEndPoint("getOffers");
            String url = wrproapi.getEndpointURL();
            // Gson turns the API data object into a JSON string, and that string is parsed into
            // the POST body.
            JSONObject data = new JSONObject(new Gson().toJson(wrproapi.getData()));

            // Each call makes its own queue. Both callbacks stop it and hide the dialog once the
            // single request completes.
            final RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest
                    (Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            queue.stop();
                            hideDialog();
                            try {

                                String response_code = response.getString("response_code");
                                System.out.println("Response Code:"+response_code);
                                // Only code "100" builds the list. "401" ends the session, and any
                                // other code shows the server's error_message.
                                if (response_code.equals("100")) {
                                    offerList= new ArrayList<Offer>();
                                    JSONArray offerJSON = response.getJSONArray("data");
                                    // One Offer is built for each element of the data array.
                                    for(Integer i=0;i<offerJSON.length();i++)
                                    {
                                        JSONObject singleOfferJSON = offerJSON.getJSONObject(i);
                                        Offer singleOffer= new Offer();
                                        // The id arrives as a string and is parsed into an
                                        // Integer.
                                        singleOffer.setId(Integer.valueOf(singleOfferJSON.getString("id")));
                                        singleOffer.setSource(singleOfferJSON.getString("image"));
                                        // The server sends seconds since the epoch, and Date needs
                                        // milliseconds; for example, 1600000000 becomes
                                        // 1600000000000. The 1000L literal keeps the product in
                                        // long arithmetic.
                                        long unixSeconds=singleOfferJSON.getLong("validTill");
                                        Date date = new Date(unixSeconds*1000L);
                                        // The pattern prints day, full month name, year and
                                        // 24-hour time in the device's default time zone.
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM y HH:mm");
                                        String formattedDate = sdf.format(date);
                                        singleOffer.setValidity(formattedDate);
                                         // dateCreated goes through the same seconds-to-text
                                         // conversion as validTill.
                                         unixSeconds=singleOfferJSON.getLong("dateCreated");
                                         date = new Date(unixSeconds*1000L);
                                         sdf = new SimpleDateFormat("dd MMMM y HH:mm");
                                        String formattedDateCreated = sdf.format(date);
                                         singleOffer.setCreatedDate(formattedDateCreated);
                                        offerList.add(singleOffer);
                                    }
                                    showOffers();
                                } else if (response_code.equals("401")) {
                                    session.logOut(getApplicationContext());
                                } else {
                                    text = response.getString("error_message");
                                    toast = Toast.makeText(context, text, duration);
                                    toast.show();
                                }

                            } catch (JSONException ex) {
                                System.out.println(ex.getMessage());
                                text = "Call failed due to bad connection.";
                                toast = Toast.makeText(context, text, duration);
                                toast.show();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network or HTTP error the dialog is hidden and the error is
                            // only printed; no toast is shown.
                            queue.stop();
                            hideDialog();
                            System.out.println("Error" + error.getMessage());
                        }
                    });
            queue.add(jsonRequest);

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * After receiving offers, this method shows the offers on App Page
     */
    protected void showOffers() {

        hideDialog();

        // An empty list shows a toast instead of any views.
        if(offerList.size()>0)
        {
            for(Offer offer:offerList)
            {
                System.out.println("\n#"+offer.getSource()+offer.getValidity()+offer.getCreatedDate());
                LayoutInflater li = LayoutInflater.from(this);
                // attachToRoot is false, so the view is added explicitly below; each offer gets
                // its own inflated layout.
                View v = li.inflate(R.layout.offer,offerImageContainer, false);
                WebView webView= v.findViewById(R.id.offerImage);
                // The source is HTML-escaped before it goes into the src attribute, so quotes in
                // it cannot end the attribute. The image is stretched to the full width and height
                // on a black page.
                String data="<html><head><meta name='viewport' content='width=device-width, initial-scale=1'></head><body style='width:100%;height:100%;background:#000;padding:0;margin:0'><img src='"+TextUtils.htmlEncode(offer.getSource())+"' width='100%' height='100%'></body></html>";
                webView.loadDataWithBaseURL(null,data, "text/html", "UTF-8",null);
                offerImageContainer.addView(v);
            }
        }
        else{
            text="No offers to show.";
            toast= Toast.makeText(context, text, duration);
            toast.show();
        }
    }

    @Override
    public void onBackPressed() {
        // The left drawer and then the right drawer are closed, one per press. The app navigates
        // only when both are already closed.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if(drawerLayout.isDrawerOpen(Gravity.RIGHT)){
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else{
            Intent intent = new Intent(this, PrepaidActivity.class);
            bundle = new Bundle();
            // PrepaidActivity receives position 0, and finish removes this screen from the back
            // stack.
            bundle.putInt("pos", 0);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }
}
