/*
 * Shows the denomination choices for one voucher picked on the previous screen and passes the
 * chosen one on to PurchaseVoucher. onCreate reads the voucher's icon, name, id and header
 * position from the intent extras and sets up two listeners. onResume then fills the list with
 * three fixed Denomination entries each time the screen comes to the front. Tapping a row sends
 * that entry's value and price to PurchaseVoucher, along with the voucher id, icon and header
 * position. Tapping the change pane finishes this activity.
 */
package com.tortania.androidlab.flash.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortania.androidlab.flash.BaseActivity;
import com.tortania.androidlab.flash.Denomination;
import com.tortania.androidlab.flash.DenominationListAdapter;
import com.tortania.androidlab.flash.R;

import java.util.ArrayList;
import java.util.List;

public class VoucherDenomination extends BaseActivity {

    RelativeLayout rlchangevoucherpane;
    TextView txt_selected_name,txt_change;
    Bundle bundle;
    ImageView img_selected_icon;
    ListView lst_denomination;
    Integer voucher_id = null;
    List<Denomination> denominationList = null;
    DenominationListAdapter denominationListAdapter = null;
    private ImageView activityIcon;
    private TextView activityName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_denomination);
        super.onCreateDrawer();


        activityIcon = findViewById(R.id.activityIcon);
        activityName = findViewById(R.id.activityName);

        /** get value from bundle **/
        bundle = getIntent().getExtras();
        // Defaults to 1 when the activity starts with no extras; if extras exist but lack "pos",
        // Bundle.getInt yields 0 instead.
        Integer pos =1;
        if (bundle != null) {
            pos = bundle.getInt("pos");

        }

        // pos indexes both the title array and the icon array, so it must be a valid index in
        // each; getResourceId returns -1 when that slot holds no resource.
        activityName.setText(navMenuTitles[pos]);
        activityIcon.setImageResource(icons.getResourceId(pos, -1));

        rlchangevoucherpane = findViewById(R.id.rlidvoucherdenominationchange);
        img_selected_icon = findViewById(R.id.ividchangevoucherlogo);
        txt_selected_name = findViewById(R.id.tvidchangevouchername);
        txt_change = findViewById(R.id.tvidchangevoucherchange);
        lst_denomination = findViewById(R.id.lvidvoucherdenominationdeno);

        /*set Logo path in Image View*/
        img_selected_icon.setImageResource(bundle.getInt("path"));
        txt_selected_name.setText(bundle.getString("name"));



        txt_change.setText("Change");

        // Bundle.getInt returns 0 when "id" is absent, so voucher_id is not null after this line.
        voucher_id =  bundle.getInt("id");

        /*on click Listner for change for reset*/
        rlchangevoucherpane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               VoucherDenomination.this.finish();
            }
        });
        // pos is reassigned above, so the anonymous listener cannot capture it; this final copy
        // carries the header position into the purchase intent.
        final Integer headerPos = pos;
        lst_denomination.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.d("voucher_id", voucher_id+"");
                // The clicked position indexes denominationList directly, which holds because
                // set_denomination_list builds the adapter from this same list instance.
                Log.d("price", denominationList.get(position).getPrice());
                Log.d("value", denominationList.get(position).getValue());

                // Starting new intent
                Intent in = new Intent(VoucherDenomination.this, PurchaseVoucher.class);
                in.putExtra("voucher_id", voucher_id);
                in.putExtra("value", denominationList.get(position).getValue());
                in.putExtra("price", denominationList.get(position).getPrice());
                in.putExtra("path", bundle.getInt("path"));
                in.putExtra("pos", headerPos);


                startActivity(in);
            }
        });




    }




    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here rather than in onCreate recreates the list and adapter whenever the
        // activity resumes, including after returning from PurchaseVoucher.
        set_denomination_list();

    }





    private void set_denomination_list() {

        Log.d("voucher_id", voucher_id+"");
        denominationList = new ArrayList<Denomination>();

        denominationList.add(new Denomination("1800","$15"));
        denominationList.add(new Denomination("2000","$20"));
        denominationList.add(new Denomination("2500","$30"));



        denominationListAdapter = new DenominationListAdapter(VoucherDenomination.this, denominationList);
        denominationListAdapter.notifyDataSetChanged();
        lst_denomination.setAdapter(denominationListAdapter);

    }
}
