/*
 * Shows one page of recharge plans, one row per plan, each with its price in two currencies,
 * benefits, talktime and validity. newInstance packs the plan array as JSON text with the currency
 * names and conversion factor into the arguments, onCreate parses them back, and onCreateView
 * builds a row for each plan. Tapping a row copies that plan's fields into the hosting activity's
 * intent, returns it as an OK result and finishes the activity.
 */
package com.tortania.androidlab.flash;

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

public class PageFragment extends Fragment {
    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String RECHARGE_PLANS = "RECHARGE_PLANS";
    public static final String OPERATING_CURRENCY= "OPERATING_CURRENCY";
    public static final String LOCAL_CURRENCY="LOCAL_CURRENCY";
    private int mPage;
    private String rechargePlans;
    private String operatingCurrency;
    private String localCurrency;
    private String currency_conversion_value;
    private JSONArray rechargePlansArray;
    Intent resultIntent;

    /**
     * The JSONArray is stored as its JSON text because a Bundle cannot hold it directly; onCreate
     * rebuilds the array from that string. The conversion factor is kept as a string under the key
     * currency_conversion.
     */
    public static PageFragment newInstance(String currency_conversion, int page, JSONArray rechargePlansArray, String operatingCurrency, String localCurrency) {

        Bundle args = new Bundle();

        args.putInt(ARG_PAGE, page);
        String rechargePlans = rechargePlansArray.toString();
        args.putString(RECHARGE_PLANS, rechargePlans);
        args.putString(OPERATING_CURRENCY, operatingCurrency);
        args.putString(LOCAL_CURRENCY, localCurrency);
        args.putString("currency_conversion", currency_conversion);
        PageFragment fragment = new PageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            // The arguments set by newInstance must be present; a JSONException from the plan text
            // is only printed, so the fields read before it keep their values and the plan array
            // and conversion factor stay null.
            mPage = getArguments().getInt(ARG_PAGE);
            rechargePlans = getArguments().getString(RECHARGE_PLANS);
            operatingCurrency = getArguments().getString(OPERATING_CURRENCY);
            localCurrency = getArguments().getString(LOCAL_CURRENCY);
            rechargePlansArray = new JSONArray(rechargePlans);
            currency_conversion_value = getArguments().getString("currency_conversion");

        } catch (JSONException e) {
            System.out.print(e);;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        LinearLayout linearLayoutParent = view.findViewById(R.id.plansContainer);

        // Each plan gets its own inflated row added to plansContainer in array order; a
        // JSONException for one plan is printed and that plan's row is left out, while the loop
        // goes on with the next.
        for (Integer i = 0 ; i < rechargePlansArray.length(); i++)
        {
            try {
                final JSONObject rechargePlan = rechargePlansArray.getJSONObject(i);
                System.out.println("Plan #"+rechargePlan.getString("denominationId"));
                System.out.println("MRP"+rechargePlan.getString("MRP"));
                //inflate Plan
                View planView=inflater.inflate(R.layout.plan, container, false);

                //find plan container and set background for even and odd
                LinearLayout planContainer = planView.findViewById(R.id.planContainer);

                // Padding is read before the background is set and applied again after, because
                // setBackgroundResource can replace the view's padding with the drawable's own
                // padding.
                int bottom = planContainer.getPaddingBottom();
                int top = planContainer.getPaddingTop();
                int right = planContainer.getPaddingRight();
                int left = planContainer.getPaddingLeft();
                // Rows alternate by 1-based position: i = 1 gives (1+1)%2 = 0 and the even
                // drawable, so the second, fourth and later even rows use it while the first,
                // third and so on use the other.
                if((i+1)%2 == 0){
                    planContainer.setBackgroundResource(R.drawable.border_bottom_plan_even_1);
                    planContainer.setPadding(left, top, right, bottom);
                }
                else
                {
                    planContainer.setBackgroundResource(R.drawable.border_bottom_1);
                    planContainer.setPadding(left, top, right, bottom);
                }

                //Plan container on click listener for returning intent, using final json object in inner class
                planContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The extras go on the activity's own launch intent, which is then
                            // passed back with RESULT_OK so the caller receives the chosen plan. A
                            // JSONException here leaves the result unset and the activity open.
                            resultIntent = getActivity().getIntent();
                            resultIntent.putExtra("planId",rechargePlan.getString("denominationId"));
                            resultIntent.putExtra("rechargeSubType",rechargePlan.getString("rechargeSubType"));
                            resultIntent.putExtra("MRP",rechargePlan.getString("MRP"));
                            resultIntent.putExtra("rechargeAmount",rechargePlan.getString("rechargeAmount"));
                            resultIntent.putExtra("benefits",rechargePlan.getString("benefits"));
                            // A JSON null for validity, talktime or dataMB is sent as an empty
                            // string rather than the text null that getString would give.
                            String validity="";
                            if(!rechargePlan.isNull("validity")) {
                                validity = rechargePlan.getString("validity");
                            }
                            resultIntent.putExtra("validity",validity);
                            String talktime="";
                            if(!rechargePlan.isNull("talktime")) {
                                talktime = rechargePlan.getString("talktime");
                            }
                            resultIntent.putExtra("talktime",talktime);
                            String dataMB="";
                            if(!rechargePlan.isNull("dataMB")) {
                                dataMB = rechargePlan.getString("dataMB");
                            }
                            resultIntent.putExtra("dataMB", dataMB);

                            getActivity().setResult(getActivity().RESULT_OK, resultIntent);
                            getActivity().finish();
                        } catch (JSONException ex) {
                        }
                    }
                });
                //Set Operating Currency
                TextView operatingCurrencyTextView = planView.findViewById(R.id.operatingCurrency);
                operatingCurrencyTextView.setText(operatingCurrency);
                TextView operatingCurrencyValue = planView.findViewById(R.id.operatingCurrencyValue);
                // The operating-currency price is MRP times the conversion factor, shown to four
                // decimals: an MRP of 10 with a factor of 0.015 gives 0.1500.
                Float mask_value = Float.parseFloat(currency_conversion_value);
                Float masked_MRP = Float.valueOf(rechargePlan.getString("MRP")) * mask_value;
                operatingCurrencyValue.setText(String.format("%.4f", masked_MRP));

                //Set Local Currency
                TextView localCurrencyTextView = planView.findViewById(R.id.localCurrency);
                // The local currency takes a trailing space to separate it from the recharge
                // amount shown beside it.
                localCurrencyTextView.setText(localCurrency +" ");
                TextView localCurrencyValueTextView = planView.findViewById(R.id.localCurrencyValue);
                localCurrencyValueTextView.setText(rechargePlan.getString("rechargeAmount"));

                //Set Benefits Text
                TextView benefitsTextView = planView.findViewById(R.id.benefitsValue);
                benefitsTextView.setText(rechargePlan.getString("benefits"));

                // Set Talktime Currency and Talktime amount
                String talktimeCurrency="";
                String talktimeValue="-";

                // Talktime shows the local currency and the value only when it is present and not
                // exactly the text 0.00; otherwise the currency is blank and the value is a dash.
                if(!rechargePlan.isNull("talktime")) {
                    if(!rechargePlan.getString("talktime").equals("0.00")) {
                        talktimeCurrency = localCurrency;
                        talktimeValue = rechargePlan.getString("talktime");
                    }
                }
                TextView talktimeCurrencyTextView = planView.findViewById(R.id.talktimeCurrency);
                TextView talktimeValueTextView = planView.findViewById(R.id.talktimeValue);
                talktimeCurrencyTextView.setText(talktimeCurrency);
                talktimeValueTextView.setText(talktimeValue);

                //Set validity

                System.out.println("Validity:"+rechargePlan.optString("validity"));

                // Validity is shown as the day count with the suffix days, so 28 gives 28 days, or
                // NA when the field is JSON null.
                String validity = "NA";
                if(!rechargePlan.isNull("validity")) {
                    validity=rechargePlan.getString("validity")+" days";
                }
                TextView validityTextView = planView.findViewById(R.id.validity);
                validityTextView.setText(validity);

                linearLayoutParent.addView(planView); // Add the view to the linear layout
            } catch (JSONException e) {
                System.out.print(e);;
            }
        }
        return view;
    }

}
