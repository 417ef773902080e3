/*
 * Supplies the DTH plan tabs. The page count and titles come from rechargeTypes. getItem looks up
 * that type's plans in the map, converts each to JSON with toJson and passes the array to a new
 * DthTvPageFragment. Both collections are held by reference, and each getItem call builds a fresh
 * array from their current contents.
 */
package com.tortania.androidlab.flash;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * One tab of DTH plans per recharge type (DthTvPlansActivity), in the server's order and titled
 * with the type. Each page is a DthTvPageFragment, which reads the plans as JSON with the server's
 * keys, so every DthTvPlan is turned back into such an object here.
 */
public class DthTvPlansFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<String> rechargeTypes;
    private Map<String, List<DthTvPlan>> plans;

    public DthTvPlansFragmentPagerAdapter(FragmentManager fm, Context context, List<String> rechargeTypes,
                                          Map<String, List<DthTvPlan>> plans) {
        super(fm);
        this.rechargeTypes = rechargeTypes;
        this.plans = plans;
    }

    @Override
    public int getCount() {
        return rechargeTypes.size();
    }

    @Override
    public Fragment getItem(int position) {
        JSONArray plansArray = new JSONArray();
        // A type with no entry in the map yields an empty array, and so an empty page.
        List<DthTvPlan> typePlans = plans.get(rechargeTypes.get(position));
        if (typePlans != null) {
            for (DthTvPlan plan : typePlans) {
                try {
                    // A plan whose conversion throws is printed and skipped, so the page still
                    // shows the other plans.
                    plansArray.put(toJson(plan));
                } catch (JSONException e) {
                    System.out.println(e.getMessage());
                }
            }
        }
        // position + 1 gives the fragment a 1-based page number.
        return DthTvPageFragment.newInstance(position + 1, plansArray);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return rechargeTypes.get(position);
    }

    /**
     * The plan under the keys DthTvPageFragment reads. A benefit that is missing or was JSON null
     * ("null") goes back as JSON null, so the page keeps its default benefits text.
     */
    private JSONObject toJson(DthTvPlan plan) throws JSONException {
        JSONObject json = new JSONObject();
        // For getters that return objects, a null value makes put remove the key rather than store
        // JSON null. Only benefits gets an explicit JSONObject.NULL.
        json.put("denominationId", plan.getDenomId());
        json.put("rechargeSubType", plan.getRechrgeSubType());
        json.put("MRP", plan.getMrp());
        json.put("rechargeAmount", plan.getAmount());
        String benefit = plan.getBenefit();
        json.put("benefits", benefit == null || benefit.equals("null") ? JSONObject.NULL : benefit);
        json.put("validity", plan.getValidity());
        json.put("operatingCurrency", plan.getOperatingCurrency());
        json.put("localCurrency", plan.getLocalCurrency());
        return json;
    }
}
