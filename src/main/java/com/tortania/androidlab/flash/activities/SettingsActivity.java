/*
 * Lets the user change their password. onCreate sets the header from settings menu entry pos, and
 * the button's click handler checks the three fields in order, showing a toast for the first check
 * that fails. When every check passes, it calls changeUserPassword. That method builds an
 * "updatePassword" endpoint through the inherited wrproapi, posts its data as JSON with Volley,
 * and maps response codes to a confirmation dialog or the server's error message. Confirming the
 * dialog opens PrepaidActivity at pos 0. The fields text, toast, context and duration are shared
 * by the click handler and the network callbacks.
 */
package com.tortania.androidlab.flash.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.tortania.androidlab.flash.BaseActivity;
import com.tortania.androidlab.flash.LogException;
import com.tortania.androidlab.flash.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity
{

  ImageView   activityIcon;
  TextView    activityName;
  Bundle    bundle;
  EditText currentPassword, newPassword, confirmNewPassword;
  Button  changePasswordButton;
  AlertDialog.Builder confirmDialogBuilder;
  /**
   * confirmDialog is built by printPasswordChangedSuccessfullyConfirmDialog, shown by the success
   * branch of the response listener, and dismissed by its own button.
   */
  AlertDialog confirmDialog;
  View confirmDialogView;
  /**
   * These are set on each click and read by changeUserPassword when it builds the request, so they
   * must be filled before that call.
   */
  String currentPass, newPass, confirmNewPass;
  /**
   * Every toast in this class uses the application context.
   */
  Context context;
  CharSequence text;
  int duration;
  Toast toast;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        super.onCreateDrawer();
        activityIcon = findViewById(R.id.ipayheaderactivityIcon);
        activityName = findViewById(R.id.ipayheaderactivityName);
        // pos is 8 without extras, and 0 when the bundle has no "pos" key.
        Integer pos = 8;
        bundle = getIntent().getExtras();
        if(bundle!=null)
           pos = bundle.getInt("pos");
        activityName.setText(settingsMenuTitles[pos]);
        activityIcon.setImageResource(settingsIcons.getResourceId(pos, -1));
        currentPassword = findViewById(R.id.currentPassword);
        newPassword = findViewById(R.id.newPassword);
        confirmNewPassword = findViewById(R.id.confirmNewPassword);
        changePasswordButton = findViewById(R.id.changePaswordButton);
        context    = getApplicationContext();
        duration   = Toast.LENGTH_SHORT;

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPass = currentPassword.getText().toString();
                newPass = newPassword.getText().toString();
                confirmNewPass = confirmNewPassword.getText().toString();
                System.out.println("Passwords entered");
                // The checks run in order and only the first failure shows a toast. For example,
                // with all fields filled, new "abc" and confirm "abd", the fourth check reports
                // the mismatch.
                if (currentPass.equals(""))
                {
                    text = "Current Password must be filled.";
                    toast = Toast.makeText(context, text, duration);
                    toast.show();

                }
                else if (newPass.equals(""))
                {
                    text = "New Password must be filled.";
                    toast = Toast.makeText(context, text, duration);
                    toast.show();
                }
                else if (confirmNewPass.equals(""))
                {
                    text = "Retype your Password.";
                    toast = Toast.makeText(context, text, duration);
                    toast.show();

                }
                else if (!newPass.equals(confirmNewPass))
                {
                    text = "Password and confirm Password do not match.";
                    toast = Toast.makeText(context, text, duration);
                    toast.show();
                }
                else
                {
                // This is reached only when all three fields are non-empty and the new and
                // confirmed values are equal. The current password is not checked here; the server
                // checks it.
                changeUserPassword();
                }

            }
        });


    }

    /**
     * Posts the current and new password, showing the progress dialog first. The reply or the
     * request's failure hides it again.
     */
    protected void changeUserPassword()
    {
        System.out.print("In change Password");
        try
        {
            // pDialog, showDialog and hideDialog come from BaseActivity.
            pDialog.setMessage("Changing Password....");
            showDialog();
            // The array holds alternating keys and values: the current password, then the new one.
            String[] params = {"currentPassword", currentPass, "newPassword", newPass};
            wrproapi.createEndPoint("updatePassword", params);
            String url = wrproapi.getEndpointURL();
            // Gson serialises the endpoint data, and the result is parsed into a JSONObject for
            // the request body. A JSONException here goes to the outer catch.
            JSONObject data = new JSONObject(new Gson().toJson(wrproapi.getData()));
            // Each call builds its own request queue, stopped once the request is answered.
            final RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, data, new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    // The queue is stopped first, so no further requests run on it once this one
                    // is answered.
                    queue.stop();
                    try
                    {
                        // The dialog is hidden before the body is parsed, so it closes even when
                        // response_code is missing.
                        hideDialog();
                        String response_code = response.getString("response_code");
                        System.out.println(response);
                        // Codes are compared as strings. A code other than "100", "406" or "407"
                        // ends with the dialog hidden and no message shown.
                        if (response_code.equals("100"))
                        {
                            System.out.println("here-success");
                            // The dialog is built on every success before it is shown, because
                            // confirmDialog is assigned only by that method.
                            printPasswordChangedSuccessfullyConfirmDialog();
                            confirmDialog.show();
                        }

                        else if(response_code.equals("406"))
                        {
                            // For both 406 and 407 the server's error_message is shown. If that
                            // key is absent, getString throws and the catch below logs it.
                            text = response.getString("error_message");
                            toast = Toast.makeText(context, text, duration);
                            toast.show();
                        }

                        else if(response_code.equals("407"))
                        {
                            text = response.getString("error_message");
                            toast = Toast.makeText(context, text, duration);
                            toast.show();
                           
                        }

                    } catch (JSONException ex)
                    {
                        // JSON errors in the reply are printed and sent through LogException. "No
                        // message" is sent when the exception carries none.
                        System.out.println(ex.getMessage());if (ex.getMessage() != null)
                        {
                            System.out.println(ex.getMessage());
                            LogException.sendLog(ex.getClass().getName(), ex.getMessage());
                        } else
                        {
                            LogException.sendLog(ex.getClass().getName(), "No message");
                        }
                    }
                }
            }, new com.android.volley.Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // On any Volley error the queue is stopped, the dialog hidden, and the same
                    // connection message shown, whatever the cause.
                    queue.stop();
                    System.out.println("Error" + error.getMessage());
                    hideDialog();
                    text = "Call failed due to bad connection.";
                    toast = Toast.makeText(context, text, duration);
                    toast.show();

                }
            }
            );
            // Adding the request to the queue starts it. Volley delivers both callbacks on the
            // main thread, which is why they can touch views and toasts.
            queue.add(jsonRequest);
        }
        catch (Exception ex)
        {
            // Failures while building the request are logged the same way as reply errors.
            if (ex.getMessage() != null)
            {
                System.out.println(ex.getMessage());
                LogException.sendLog(ex.getClass().getName(), ex.getMessage());
            } else
            {
                LogException.sendLog(ex.getClass().getName(), "No message");
            }
        }
    }

    /**
     * This method builds the confirmation dialog from its own layout but does not show it. Its
     * caller shows it.
     */
    protected void printPasswordChangedSuccessfullyConfirmDialog()
    {
        try
        {
            confirmDialogBuilder = new AlertDialog.Builder(this);
            // Because the dialog is not cancelable, Back and taps outside it do not close it; only
            // the confirm button does.
            confirmDialogBuilder.setCancelable(false);
            System.out.println("here-success-in print confirm");
            confirmDialogView = getLayoutInflater().inflate(R.layout.settings_confirm_dialog_layout, null);
            TextView beneficiaryNumberText = confirmDialogView.findViewById(R.id.check_beneficiary_number);
            TextView operatorText = confirmDialogView.findViewById(R.id.check_operator);
            TextView recipientNumberText = confirmDialogView.findViewById(R.id.check_recepient_number);
            TextView rechargeAmountText = confirmDialogView.findViewById(R.id.check_recharge_amount);
            TextView amountPayableText = confirmDialogView.findViewById(R.id.check_amount_payable);
            RelativeLayout recipientNumberLayout = confirmDialogView.findViewById(R.id.checkRecepientNumberLayout);
            LinearLayout operatorConfirmationLayout = confirmDialogView.findViewById(R.id.operatorConfirmation);
            TextView operatorConfirmText = confirmDialogView.findViewById(R.id.operator_confirm_text);
            Button confirmDialogConfirmButton = confirmDialogView.findViewById(R.id.confirmDialogConfirmButton);

            confirmDialogConfirmButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The dialog is dismissed before the next screen starts.
                    confirmDialog.dismiss();
                    launchActivity();
                }
            });
            confirmDialogBuilder.setView(confirmDialogView);
            confirmDialog = confirmDialogBuilder.create();
        } catch (Exception ex)
        {
            System.out.println("Exception : " + ex);
        }
    }

    /**
     * Opens PrepaidActivity at pos 0. Unlike the Back handling in the other screens, this activity
     * is not finished here.
     */
    private void launchActivity()
    {

        Intent intent = new Intent(this, PrepaidActivity.class);
        Integer pos = 0;
        Bundle bundle = new Bundle();
        bundle.putInt("pos", pos);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
