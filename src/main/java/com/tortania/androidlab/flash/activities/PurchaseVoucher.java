/*
 * Shows one voucher passed in through the intent extras and collects a number typed by the user.
 * The header title and icon come from the "pos" extra. The voucher icon resource id comes from
 * "path", and the value and price texts come from their own keys. The proceed button only logs the
 * voucher id, value, price and the trimmed number. It sends nothing and does not leave the screen.
 */
package com.tortania.androidlab.flash.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortania.androidlab.flash.BaseActivity;
import com.tortania.androidlab.flash.R;

public class PurchaseVoucher extends BaseActivity {
    private ImageView activityIcon;
    private TextView activityName;
    private ImageView voucherIcon;
    private TextView txt_value;
    private TextView txt_price;
    EditText edt_number;
    Button btn_proceed;
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_voucher);



        super.onCreateDrawer();

        // widget intialize
        activityIcon = findViewById(R.id.activityIcon);
        activityName = findViewById(R.id.activityName);
        voucherIcon  = findViewById(R.id.ividpurchasevouchericon);
        txt_value = findViewById(R.id.tvidpurchasevouchervalue);
        txt_price = findViewById(R.id.tvidpurchasevoucherprice);
        edt_number = findViewById(R.id.etidpurchasevouchernumber);
        btn_proceed = findViewById(R.id.btidpurchasevoucherproceed);

        bundle = getIntent().getExtras();

        // Bundle.getInt returns 0 when "pos" is absent, so 1 is used only when there are no
        // extras.
        Integer pos = 1;

        if (bundle != null) {
            pos = bundle.getInt("pos");
        }

        activityName.setText(navMenuTitles[pos]);
        activityIcon.setImageResource(icons.getResourceId(pos, -1));

        // "path" must hold a drawable resource id, because it is passed straight to
        // setImageResource.
        voucherIcon.setImageResource(bundle.getInt("path"));
        txt_value.setText(bundle.getString("value"));
        txt_price.setText(bundle.getString("price"));

        // The extras are read again at click time from the same bundle, not from the views.
        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("voucher_id",""+bundle.getInt("voucher_id"));
                Log.d("value",bundle.getString("value"));
                Log.d("price",bundle.getString("price"));
                Log.d("number",edt_number.getText().toString().trim());


            }
        });





    }
}
