/*
 * Builds the plan tab pages. The constructor turns the sub-type object into an ordered list of
 * names and reads the conversion value once. getItem then looks up each page's plan array by name
 * and hands it, with that value and both currencies, to a new PageFragment.
 */
package com.tortania.androidlab.flash;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One tab of prepaid plans per recharge sub-type (AllPlansActivity). rechargeSubTypes maps an
 * index key to a sub-type name, e.g. {"0":"TOPUP","1":"DATA_3G"}, and each name keys its plan array
 * in plansData. Tabs follow the order of those keys and are titled with the names. Each page is a
 * PageFragment, which shows MRPs in the user's currency: it gets the currency code and the
 * session's conversion value ("1" when none is stored).
 */
public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Returned by getCount as it is. It must not be null, since it is unboxed there, and must not
     * exceed the number of names collected, because getItem and getPageTitle index subTypeNames by
     * position.
     */
    private Integer noOfRechargeSubTypes;
    private List<String> subTypeNames = new ArrayList<String>();
    private JSONObject plansData;
    private String currencyCode;
    private String localCurrency;
    private String conversionValue = "1";

    public CustomFragmentPagerAdapter(FragmentManager fm, Context context, Integer noOfRechargeSubTypes,
                                      JSONObject rechargeSubTypes, JSONObject plansData,
                                      String currencyCode, String localCurrency) {
        super(fm);
        this.noOfRechargeSubTypes = noOfRechargeSubTypes;
        this.plansData = plansData;
        this.currencyCode = currencyCode;
        this.localCurrency = localCurrency;

        // Only the values are kept and the index keys are dropped. Position 0 is the first value
        // the iterator yields.
        Iterator<String> keys = rechargeSubTypes.keys();
        while (keys.hasNext()) {
            subTypeNames.add(rechargeSubTypes.optString(keys.next()));
        }

        // The default "1" stays when the session has no conversion object. It also stays when
        // currency_value is missing, because getString then throws a JSONException that is caught
        // and only printed.
        try {
            JSONObject conversion = new SessionManager(context).getCurrencyConversion();
            if (conversion != null) {
                conversionValue = conversion.getString("currency_value");
            }
        } catch (JSONException e) {
            System.out.println(e.getMessage());
        }
    }

    @Override
    public int getCount() {
        return noOfRechargeSubTypes;
    }

    @Override
    public Fragment getItem(int position) {
        // A sub-type without a plan array in data gets an empty page.
        JSONArray plans = plansData.optJSONArray(subTypeNames.get(position));
        if (plans == null) {
            plans = new JSONArray();
        }
        // position + 1 gives the fragment a 1-based page number; the first tab gets 1.
        return PageFragment.newInstance(conversionValue, position + 1, plans, currencyCode, localCurrency);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return subTypeNames.get(position);
    }
}
