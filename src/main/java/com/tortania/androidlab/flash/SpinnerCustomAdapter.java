/*
 * Shows Country entries held in an ArrayList, each row with flag, name and "+extension".
 * getDropDownView returns getView, so the open dropdown and the closed spinner use the same
 * country_list_item row.
 */
package com.tortania.androidlab.flash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Countries outside the featured grid, for the spinner and the "other country" dialog of
 * PrepaidActivity: flag, name and dialling code. Position is the list index.
 */
public class SpinnerCustomAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so items the caller adds to this list appear after notifyDataSetChanged.
     */
    private ArrayList<Country> countries;

    public SpinnerCustomAdapter(Context context, ArrayList<Country> countries) {
        this.context = context;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are never called on it.
        return countries == null ? 0 : countries.size();
    }

    @Override
    public Object getItem(int i) {
        return countries.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.country_list_item, viewGroup, false);
        }
        Country country = countries.get(i);
        ImageView flag = view.findViewById(R.id.countryListFlag);
        TextView name = view.findViewById(R.id.countryListName);
        TextView extension = view.findViewById(R.id.countryListExtension);
        flag.setImageResource(country.getFlag());
        name.setText(country.getName());
        // A null extension shows an empty label rather than "+null". For example, extension "44"
        // shows as "+44".
        extension.setText(country.getExtension() == null ? "" : "+" + country.getExtension());
        return view;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        return getView(i, view, viewGroup);
    }
}
