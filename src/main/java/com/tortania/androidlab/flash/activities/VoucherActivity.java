/*
 * Shows a grid of twelve fixed voucher brands. Tapping one opens VoucherDenomination, passing that
 * voucher's id, name and path and a fixed pos of 8. The list and its adapter are rebuilt in every
 * onResume. The header title and icon come from navMenuTitles and icons at the pos passed in.
 */
package com.tortania.androidlab.flash.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortania.androidlab.flash.BaseActivity;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.Voucher;
import com.tortania.androidlab.flash.VoucherGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class VoucherActivity extends BaseActivity{
    private ImageView activityIcon;
    private TextView activityName;
    GridView voucher_grid;
    List<Voucher> vouchers = null;
    VoucherGridAdapter voucherGridAdapter = null;
    Bundle bundle;
    Voucher selected_voucher = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);
        super.onCreateDrawer();

        activityIcon = findViewById(R.id.ipayheaderactivityIcon);
        activityName = findViewById(R.id.ipayheaderactivityName);
        voucher_grid = findViewById( R.id.gvidvouchergrid );

        bundle = getIntent().getExtras();
        // Stays 1 only when the intent has no extras. Extras without a "pos" key give 0 from
        // getInt.
        Integer pos = 1;
        if(bundle != null){
            pos = bundle.getInt("pos");
        }
        activityName.setText(navMenuTitles[pos]);
        activityIcon.setImageResource(icons.getResourceId(pos, -1));

        voucher_grid.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the grid position. It indexes vouchers directly because the adapter was
                // built from this same list in the same order.
                selected_voucher = vouchers.get(i);
                Intent intent = new Intent(VoucherActivity.this, VoucherDenomination.class);
                intent.putExtra("pos", 8);
                intent.putExtra("id", selected_voucher.getId());
                intent.putExtra("name", selected_voucher.getName());
                intent.putExtra("path", selected_voucher.getPath());
                startActivity(intent);
            }
        } );

    }

    @Override
    public void onResume(){
        super.onResume();

       // The list is rebuilt each time the screen resumes, so the click handler always reads the
       // current list.
       set_voucher_grid();
    }

    /**
     * Ids run from 1 to 12 in list order, and each entry carries a drawable resource for its tile.
     * The adapter is notified and then attached, replacing any earlier adapter.
     */
    private void set_voucher_grid() {
        vouchers = new ArrayList<Voucher>();
        vouchers.add(new Voucher(1, "Google Play", R.drawable.googleplay));
        vouchers.add(new Voucher(2, "I Tunes", R.drawable.itunes));
        vouchers.add(new Voucher(3, "League Leagends", R.drawable.leagueleagends));
        vouchers.add(new Voucher(4, "Minecraft", R.drawable.minecraft));
        vouchers.add(new Voucher(5, "Netflix", R.drawable.netflix));
        vouchers.add(new Voucher(6, "Nintendo", R.drawable.nintendo));
        vouchers.add(new Voucher(7, "Play Station", R.drawable.playstation));
        vouchers.add(new Voucher(8, "Skype", R.drawable.skype));
        vouchers.add(new Voucher(9, "Spotify", R.drawable.spotify));
        vouchers.add(new Voucher(10, "Steam", R.drawable.steam));
        vouchers.add(new Voucher(11, "Warcraft", R.drawable.warcraft));
        vouchers.add(new Voucher(12, "Xbox", R.drawable.xbox));

        voucherGridAdapter = new VoucherGridAdapter(this, vouchers);
        voucherGridAdapter.notifyDataSetChanged();
        voucher_grid.setAdapter( voucherGridAdapter );
    }
}
