/*
 * Adds nothing to SpinnerCustomAdapter: the rows, count and positions are the same, under a
 * separate type for the popup list.
 */
package com.tortania.androidlab.flash;

import android.content.Context;

import java.util.ArrayList;

/**
 * List of the "other" countries in PrepaidActivity's popup: the same rows as the spinner of those
 * countries. Position is the list index, which the caller uses to pick the country.
 */
public class OthercountryListAdapter extends SpinnerCustomAdapter {

    public OthercountryListAdapter(Context context, ArrayList<Country> countries) {
        super(context, countries);
    }
}
