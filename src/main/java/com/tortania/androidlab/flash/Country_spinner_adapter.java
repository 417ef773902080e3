/*
 * Feeds a spinner from a list of Country. The closed spinner and its drop-down draw the same row,
 * showing each country's name and code.
 */
package com.tortania.androidlab.flash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Sign-up country spinner: each row shows the country name and its dialling code (the
 * abbreviation of the short Country constructor, e.g. "+971"). Position is the list index.
 */
public class Country_spinner_adapter extends BaseAdapter {

    private Context context;
    private List<Country> countries;

    public Country_spinner_adapter(Context context, List<Country> countries) {
        this.context = context;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int i) {
        return countries.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it changes if the list is reordered. hasStableIds keeps
        // BaseAdapter's false.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused as it is and both labels are overwritten below, so no stale
        // text remains. findViewById still runs on every bind.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.country_spinner_item, viewGroup, false);
        }
        TextView name = view.findViewById(R.id.countrySpinnerName);
        TextView code = view.findViewById(R.id.countrySpinnerCode);
        name.setText(countries.get(i).getName());
        code.setText(countries.get(i).getAbbreviation());
        return view;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        // The drop-down reuses the same layout and binding, so its rows look exactly like the
        // closed spinner's row.
        return getView(i, view, viewGroup);
    }
}
