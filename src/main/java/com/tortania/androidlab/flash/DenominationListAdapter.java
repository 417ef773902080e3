/*
 * Shows a list of Denomination objects, one inflated row each holding the value and price labels.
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
 * List of a voucher's denominations, each row the value and its price. Position is the list index.
 */
public class DenominationListAdapter extends BaseAdapter {

    private Context context;
    private List<Denomination> denominations;

    public DenominationListAdapter(Context context, List<Denomination> denominations) {
        this.context = context;
        this.denominations = denominations;
    }

    @Override
    public int getCount() {
        return denominations.size();
    }

    @Override
    public Object getItem(int i) {
        return denominations.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it shifts if the list changes order.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused and both labels are overwritten below, so no stale value or
        // price remains.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.denomination_list_item, viewGroup, false);
        }
        TextView value = view.findViewById(R.id.denominationValue);
        TextView price = view.findViewById(R.id.denominationPrice);
        value.setText(denominations.get(i).getValue());
        price.setText(denominations.get(i).getPrice());
        return view;
    }
}
