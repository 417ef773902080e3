/*
 * Lets a user pick a complaint type from a dialog, type a description and post both to the server.
 * The post button first validates the two fields, then postTextComplaint builds the request
 * through WorldRechargeAPI with the session's keys and runs it on a DoAsyncTask whose delegate is
 * this fragment. The task reports back through processFinish, which reads the response code, or
 * processFinishError for a timeout or network failure. The session is created in onCreateView, so
 * posting and the callbacks rely on the view having been created first.
 */
package com.tortania.androidlab.flash;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortania.androidlab.flash.activities.PostComplaintActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PostComplaintFragment extends Fragment implements AsyncResponse{

    EditText fragmentComplaintType;
    EditText fragmentComplaint;
    Button fragmentPostButton;
    DoAsyncTask asyncRequest;
    private WorldRechargeAPI wrproapi;
    String complaint;
    Integer duration;
    AlertDialog dialog;
    AlertDialog.Builder builder;
    private String selectedComplaintType;
    Context context;
    TextView customerCareContact;
    View view;
    /**
     * Sentinel returned by doValidation when both fields are filled; any other return value is a
     * message to show the user.
     */
    private static String success = "SUCCESS";
    private static String fail = "FAIL";
    private SessionManager session;

    /**
     * Returns a new instance of this fragment for the given page
     * and title.
     */
    public static PostComplaintFragment newInstance(int page, String title) {
        // Stores the page number and title in the arguments under the keys someInt and someTitle.
        PostComplaintFragment fragmentFirst = new PostComplaintFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The session is created here rather than in onCreate and supplies the customer care
        // number now and the auth keys and logout later.
        session = new SessionManager(getActivity().getApplicationContext());
        view = inflater.inflate(R.layout.post_complaint, container, false);
        customerCareContact = view.findViewById(R.id.customer_care_number);
        customerCareContact.setText(session.getCustomerCareContactNumber());
        fragmentComplaintType = view.findViewById(R.id.fragmentComplaintType);
        fragmentComplaint = view.findViewById(R.id.fragmentComplaint);
        fragmentPostButton = view.findViewById(R.id.fragmentPostButton);
        fragmentComplaint.setOnFocusChangeListener(new MyFocusChangeListener(fragmentComplaint, getActivity()));
        // The application context is kept for the toasts shown from the callbacks.
        context = getActivity().getApplicationContext();
        duration = Toast.LENGTH_SHORT;
        fragmentComplaintType.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The type field is filled only from this dialog, which also sets
                // selectedComplaintType. Only the field keeps its text when the screen is
                // recreated, so the complaint is posted with the field's text.
                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.type_select)
                        .setItems(Constant.COMPLAINT_TYPE, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.out.println("\n Which" + Constant.COMPLAINT_TYPE[which]);
                                fragmentComplaintType.setText(Constant.COMPLAINT_TYPE[which]);
                                selectedComplaintType = Constant.COMPLAINT_TYPE[which];
                            }
                        });
                dialog = builder.create();
                dialog.show();

            }
        });
        fragmentPostButton.setOnClickListener(new View.OnClickListener() {
            String status;

            @Override
            public void onClick(View v) {
                // A result other than the success sentinel is the reason the form is invalid, and
                // it is shown as a toast unchanged.
                status = doValidation();
                if (status.equals(success)) {
                    complaint = fragmentComplaint.getText().toString();
                    postTextComplaint();
                } else {
                    Toast toast = Toast.makeText(context, status, duration);
                    toast.show();
                }
            }
        });

        return view;
    }


    protected String doValidation() {


        String msg = fail;
        // The type is checked before the description, so with both empty the user is asked for the
        // type first.
        if (fragmentComplaintType.getText().toString().isEmpty()) {

            msg = "Please choose a complaint type";
        } else if (fragmentComplaint.getText().toString().isEmpty()) {
            msg = "Please enter complaint description";
        } else {
            msg = success;
        }
        return msg;
    }

    protected void postTextComplaint() {
        try {
            // Parameters are given as alternating names and values: complaintType, then the type
            // field's text, then message, then the description saved by the post button.
            String[] params = new String[]{
                    "complaintType", fragmentComplaintType.getText().toString()
                    , "message", complaint};
            wrproapi = new WorldRechargeAPI(session.getAuthKey(),session.getAuthSecretKey());
            wrproapi.createEndPoint("postComplaint", params);
            String urlString = wrproapi.getEndpointURL();
            String data = wrproapi.getDataString();
            String[] paramsToPass = new String[]{
                    urlString, data};
            asyncRequest = new DoAsyncTask();
            asyncRequest.delegate = this;
            // The endpoint URL and its data string travel as the two task parameters; the delegate
            // is set before execute so the result reaches processFinish or processFinishError.
            asyncRequest.execute(paramsToPass);
        } catch (Exception ex) {
            // Any failure while building or starting the request is logged with the exception
            // class name, using the text No message when the exception has none; the user sees no
            // toast.
            if(ex.getMessage()!=null)
            {
                System.out.println(ex.getMessage());
                LogException.sendLog(ex.getClass().getName(), ex.getMessage());
            }
            else
            {
                LogException.sendLog(ex.getClass().getName(), "No message");
            }
        }
    }

    @Override
    public void processFinishError(String output) {
        // A timeout points the user to the view complaints tab; any other error output is reported
        // as a connectivity problem.
        if (output.equals("timeout")) {
            Toast toast = Toast.makeText(context, "Request timed out. Check view complaints tab.", duration);
            toast.show();
        } else {
            Toast toast = Toast.makeText(context, "There is some issue with your network. Please check your connectivity.", duration);
            toast.show();
        }

    }

    @Override
    public void processFinish(String output) {
        try {
            JSONObject response = new JSONObject(output);
            String response_code = response.getString("response_code");
            // The response code is compared as text: 100 clears both fields and sets the static
            // PostComplaintActivity.isPosted flag, 401 ends the session through logOut, and any
            // other code shows the server's error_message.
            if (response_code.equals("100")) {
                fragmentComplaintType.setText("");
                fragmentComplaint.setText("");
                Toast toast = Toast.makeText(context, "Complaint posted successfully.", duration);
                toast.show();
                PostComplaintActivity.isPosted =true;
            }
            //Unauthorized request
            else if (response_code.equals("401")) {
                session.logOut(context);
            } else {
                Toast toast = Toast.makeText(context, response.getString("error_message"), duration);
                toast.show();
            }
        } catch (JSONException ex) {
            System.out.println(ex.getMessage());
            Toast toast = Toast.makeText(context, "Complaint could not be posted.", duration);
            toast.show();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            Toast toast = Toast.makeText(context, "Complaint could not be posted.", duration);
            toast.show();
        }
    }
}
