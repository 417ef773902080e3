/*
 * Feeds a grid view from a fixed Country array. getCount sizes the grid, and for each index
 * getView fills a recycled or newly inflated country_grid_item cell with that country's flag
 * drawable and name. getItem and getItemId expose the same index, so a click listener's position
 * maps straight back to countries[position].
 */
package com.tortania.androidlab.flash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Grid of featured countries, each cell a flag and a name. Position is the array index, which the
 * callers use to look the country up again. A null array shows an empty grid.
 */
public class GridViewCustomAdapter extends BaseAdapter {

    private Context context;
    private Country[] countries;

    public GridViewCustomAdapter(Context context, Country[] countries) {
        this.context = context;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries == null ? 0 : countries.length;
    }

    @Override
    public Object getItem(int i) {
        // There is no null check here, but a null array gives a count of 0, so the grid never asks
        // for a position.
        return countries[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // attachToRoot is false because the grid adds the cell itself. A recycled view skips
            // inflation and is only refilled below.
            view = LayoutInflater.from(context).inflate(R.layout.country_grid_item, viewGroup, false);
        }
        ImageView flag = view.findViewById(R.id.countryGridFlag);
        TextView name = view.findViewById(R.id.countryGridName);
        flag.setImageResource(countries[i].getFlag());
        name.setText(countries[i].getName());
        return view;
    }
}
