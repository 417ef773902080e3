/*
 * Turns a Voucher list into grid cells. It inflates voucher_grid_item only when no recycled view
 * is given, then fills in that voucher's logo and name.
 */
package com.tortania.androidlab.flash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Grid of voucher brands, each cell the brand's logo and name. Position is the list index.
 */
public class VoucherGridAdapter extends BaseAdapter {

    private Context context;
    private List<Voucher> vouchers;

    public VoucherGridAdapter(Context context, List<Voucher> vouchers) {
        this.context = context;
        this.vouchers = vouchers;
    }

    @Override
    public int getCount() {
        // The list must not be null: size() is called directly, so a null list throws
        // NullPointerException as soon as the grid is sized.
        return vouchers.size();
    }

    @Override
    public Object getItem(int i) {
        return vouchers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, not Voucher.getId, so a click handler must use getItem to reach
        // the brand's own id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.voucher_grid_item, viewGroup, false);
        }
        ImageView logo = view.findViewById(R.id.voucherGridLogo);
        TextView name = view.findViewById(R.id.voucherGridName);
        logo.setImageResource(vouchers.get(i).getPath());
        name.setText(vouchers.get(i).getName());
        return view;
    }
}
