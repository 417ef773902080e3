/*
 * Builds the app's pop-up dialogs and runs the forgot-password request from one of them.
 * swipe_popup_handler only inflates a layout. showforgot_password_popup wires a send button that
 * checks the username and then the distributor code, and if both pass it starts
 * Forgotpassword_Async. That task posts the form, shows the server's message in a custom centred
 * toast through show_toast, and then closes the dialog. The progress and forgotpassword_popup
 * fields are shared between the dialog builder and the task, so the task depends on the dialog
 * built by the most recent call.
 */
package com.tortania.androidlab.flash.appUtility;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tortania.androidlab.flash.Ipay_validation;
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

public class PopUpHandler {
    private Context context = null;
    /**
     * Each builder method replaces its field with a new Dialog, so only the latest instance is
     * kept.
     */
    private Dialog swipe_popup,forgotpassword_popup;
    Ipay_validation ipay_validation ;
    /**
     * Assigned when the forgot-password dialog is built. It is shown and hidden by
     * Forgotpassword_Async.
     */
    ProgressBar progress = null;
    public PopUpHandler(Context context){
        this.context = context;
        this.ipay_validation = new Ipay_validation();
    }
    /**
     * Returns the dialog without showing it; the caller decides when to show it.
     */
    public Dialog swipe_popup_handler(){
        swipe_popup = new Dialog(context);
        swipe_popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        swipe_popup.setContentView(R.layout.swipe_popup);
        return swipe_popup;
    }

    /**
     * Forgot Password POPUP
     *
     * **/
    public Dialog showforgot_password_popup(){
        // The dialog is returned unshown; the caller must call show().
        forgotpassword_popup = new Dialog(context);
        forgotpassword_popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        forgotpassword_popup.setContentView(R.layout.popup_forgotpassword);

        final EditText edt_usn = forgotpassword_popup.findViewById(R.id.etidforgotpasswordusername);
        final EditText edt_dcod = forgotpassword_popup.findViewById(R.id.etidforgotpassworddistcode);
        final EditText edt_note = forgotpassword_popup.findViewById(R.id.etidforgotpasswordnote);
        Button btn_send = forgotpassword_popup.findViewById(R.id.btidforgotpasswordsend);
        progress = forgotpassword_popup.findViewById(R.id.pbforgotpasswordprgs);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String usn = edt_usn.getText().toString().trim();
                String dcode = edt_dcod.getText().toString().trim();
                String note = edt_note.getText().toString().trim();
                // An empty note is replaced with a fixed text so the message field sent is never
                // empty.
                if(note.length()==0){
                    note = "forgot password request";
                }
                Log.d("usn",usn);
                Log.d("dcod",dcode);
                Log.d("note",note);
                // The username is checked before the distributor code, so only the first failing
                // check is reported.
                if(ipay_validation.username_validation(usn)){
                    if(ipay_validation.null_validation(dcode)){
                        // The arguments follow the index order doInBackground expects: app name,
                        // username, distributor code, note.
                        new Forgotpassword_Async().execute("iPayments", usn, dcode, note);
                    }
                    else {
                        Toast.makeText(context, "Invalid Distributor Code", Toast.LENGTH_LONG).show();
                        Log.d("validation","invalid dcode");
                    }
                }
                else {
                    Toast.makeText(context, "Invalid Username", Toast.LENGTH_LONG).show();
                    Log.d("validation","invalid username");
                }
            }
        });
        return forgotpassword_popup;
    }

    private class Forgotpassword_Async extends AsyncTask<String,Void,JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This runs on the UI thread before the request, so the spinner shows while the POST
            // is in flight.
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // Stays null on any failure of the request or the JSON parse.
            JSONObject ret_obj = null;
            try{
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(WorldRechargeAPI.forgotpasswordAPI);
                Log.d("url",WorldRechargeAPI.forgotpasswordAPI);
                Log.d("APP_NAME",strings[0]);
                Log.d("username",strings[1]);
                Log.d("distributor_code",strings[2]);
                Log.d("note",strings[3]);

                // The keys sent differ from the logged labels: index 2 goes out as distributorCode
                // and index 3 as message.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("APP_NAME", strings[0]));
                nameValuePairs.add(new BasicNameValuePair("username", strings[1]));
                nameValuePairs.add(new BasicNameValuePair("distributorCode", strings[2]));
                nameValuePairs.add(new BasicNameValuePair("message", strings[3]));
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
            try{
                Log.d("forgot password res",jsonObject.toString());
                // A response_code of 100 shows response_message with the toast image hidden; any
                // other code shows error_message with the image visible. A null result throws
                // here, is caught, and no toast appears.
                if(jsonObject.getInt("response_code")==100){
                    show_toast(0,jsonObject.getString("response_message"));
                }
                else{
                    show_toast(1,jsonObject.getString("error_message"));
                }
            }catch (Exception e){}
            // These run after the catch, so the spinner is hidden and the dialog is closed
            // whatever the outcome.
            progress.setVisibility(View.GONE);
            forgotpassword_popup.dismiss();
        }
    }//End of forgot password async task

    /**
     * opt 0 hides the image and any other value shows it. The main text line is always hidden, so
     * only the sub line carries the message.
     */
    private void show_toast(int opt,String message){
        // Inflating with a null parent is fine here, since the view becomes the toast's own root.
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.ipay_toast, null);
        ImageView img_img = toastRoot.findViewById(R.id.ividipaytoastimg);
        if(opt==0){
            img_img.setVisibility(View.GONE);
        }else {
            img_img.setVisibility(View.VISIBLE);
        }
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
}
