/*
 * Shows one page of DTH recharge plans and hands the plan the user taps back to the hosting
 * activity. newInstance puts the page number and the plans, as a JSON string, into the fragment
 * arguments. onCreate parses them back into a JSONArray, and onCreateView builds one row per plan
 * inside plansContainer. Tapping a row copies that plan's fields onto the activity's intent as
 * extras, sets it as an OK result and finishes the activity.
 */
package com.tortania.androidlab.flash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DthTvPageFragment extends Fragment {

    /**
     * Argument keys shared by newInstance and onCreate; the same key must be used on both sides
     * for a value to round-trip.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String RECHARGE_PLANS = "RECHARGE_PLANS";

    private int mPage;
    private String rechargePlans;
    /**
     * onCreateView builds its rows from this array, and each click listener holds one of its
     * objects.
     */
    private JSONArray rechargePlansArray;

    Intent resultIntent;

    /**
     * The array is stored as its toString text because Bundle arguments take strings but not a
     * JSONArray; onCreate parses it back.
     */
    public static Fragment newInstance(int page, JSONArray rechargePlansArray) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        String rechargePlans = rechargePlansArray.toString();
        System.out.println(rechargePlansArray);
        args.putString(RECHARGE_PLANS, rechargePlans);
        DthTvPageFragment fragment = new DthTvPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            mPage = getArguments().getInt(ARG_PAGE);
            rechargePlans = getArguments().getString(RECHARGE_PLANS);

            rechargePlansArray = new JSONArray(rechargePlans);

            System.out.println(rechargePlansArray);
        } catch (JSONException e) {
            // A malformed plans string is only printed; mPage is still set because it was read
            // before parsing.
            System.out.print("Message" + e);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dth_tv_fragment, container, false);
        final LinearLayout linearLayoutParent = view.findViewById(R.id.plansContainer);
        System.out.println(rechargePlansArray);
        // Each plan is inflated without attaching, then added to plansContainer. A plan missing a
        // read key, or with an MRP that is not a number, is skipped alone.
        for (Integer i = 0; i < rechargePlansArray.length(); i++) {
            try {
                final JSONObject rechargePlan = rechargePlansArray.getJSONObject(i);
                final View planView = inflater.inflate(R.layout.dth_plan, container, false);
                final LinearLayout planContainer = planView.findViewById(R.id.planContainer);
                // setBackgroundResource can replace the view's padding with the drawable's own, so
                // the layout padding is read first and set back after each background change.
                int paddingBototm = planContainer.getPaddingBottom();
                int paddingTop = planContainer.getPaddingTop();
                int paddingRight = planContainer.getPaddingRight();
                int paddingLeft = planContainer.getPaddingLeft();
                // Backgrounds alternate by 1-based position: i = 1 gives (1+1)%2 == 0, so the
                // second, fourth and later even rows get the even drawable, while i = 0 and i = 2
                // get border_bottom.
                if((i+1)%2 == 0){
                    planContainer.setBackgroundResource(R.drawable.border_bottom_plan_even);
                    planContainer.setPadding(paddingLeft, paddingTop, paddingRight, paddingBototm);
                }else{
                    planContainer.setBackgroundResource(R.drawable.border_bottom);
                    planContainer.setPadding(paddingLeft, paddingTop, paddingRight, paddingBototm);
                }

                planContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The extras are put on the intent that started the activity rather
                            // than a new one, so any extras it already carried come back in the
                            // result too.
                            resultIntent = getActivity().getIntent();
                            // denominationId is read only on tap; if any of these keys is missing,
                            // the JSONException skips setResult and finish.
                            resultIntent.putExtra("denomId",rechargePlan.getString("denominationId"));
                            resultIntent.putExtra("operatingCurrency",rechargePlan.getString("operatingCurrency"));
                            resultIntent.putExtra("MRP",rechargePlan.getString("MRP"));
                            resultIntent.putExtra("localCurrency",rechargePlan.getString("localCurrency"));
                            resultIntent.putExtra("rechargeAmount",rechargePlan.getString("rechargeAmount"));
                            getActivity().setResult(Activity.RESULT_OK, resultIntent);
                            getActivity().finish();
                        } catch (JSONException e) {
                        }
                    }
                });
                TextView operatingCurrencyTextView = planView.findViewById(R.id.operatingCurrency);
                operatingCurrencyTextView.setText(rechargePlan.getString("operatingCurrency"));
                TextView operatingCurrencyValue = planView.findViewById(R.id.operatingCurrencyValue);
                operatingCurrencyValue.setText(rechargePlan.getString("MRP"));
                // parsed only to make sure the MRP is numeric; NumberFormatException skips the plan
                Float.valueOf(rechargePlan.getString("MRP"));


                //local currency
                TextView localCurrencyTextView = planView.findViewById(R.id.localCurrency);
                localCurrencyTextView.setText(rechargePlan.getString("localCurrency"));

                TextView localCurrencyValueTextView = planView.findViewById(R.id.localCurrencyValue);
                localCurrencyValueTextView.setText(rechargePlan.getString("rechargeAmount"));

                TextView benefitsTextView = planView.findViewById(R.id.benefitsValue);
                System.out.println("Benefits: "+rechargePlan.getString("benefits"));
                // A JSON null is held as JSONObject.NULL, whose equals(null) is true, so a null
                // benefits value leaves the text view as the layout defines it.
                if(!rechargePlan.get("benefits").equals(null) ){
                    benefitsTextView.setText(rechargePlan.getString("benefits"));
                }

                TextView validityTextView = planView.findViewById(R.id.validity);
                System.out.println(rechargePlan.getString("validity"));

                // Validity is shown as a day count, e.g. "30" becomes "30 days".
                validityTextView.setText(rechargePlan.getString("validity")+" days");

                // The row is added only after every field is set, so a plan that throws part-way
                // leaves no partial row.
                linearLayoutParent.addView(planView);
            } catch (JSONException | NumberFormatException e) {

                System.out.print(e);
            }
        }

        return view;
    }

}
