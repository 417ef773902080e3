/*
 * Shows the reports menu under BaseActivity's drawers, with a header title and icon chosen by the
 * "pos" extra, which defaults to 4. Each of the four cards opens a report screen and passes that
 * screen its own pos. Back closes an open drawer first; otherwise it returns to PrepaidActivity
 * with pos 0 and finishes this screen.
 */
package com.tortania.androidlab.flash.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortania.androidlab.flash.BaseActivity;
import com.tortania.androidlab.flash.R;

public class ReportsActivity extends BaseActivity {

    ImageView activityIcon;
    TextView activityName;

    CardView purchaseReportCard,transactionReportCard,criticalBalanceReportCard,salesReportCard;

    //bundle for activity
    Bundle bundle;
    /**
     * Reused fields; each click handler overwrites them with a fresh pair before starting its
     * screen.
     */
    Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);

        // Runs after setContentView, once this screen's layout is in place.
        super.onCreateDrawer();


        activityIcon = findViewById(R.id.ipayheaderactivityIcon);
        activityName = findViewById(R.id.ipayheaderactivityName);

        //receive bundles from previous activity

        Integer pos;

        bundle = getIntent().getExtras();

        if (bundle != null) {
            // A bundle without a pos key yields 0 from getInt, so only a missing extras bundle
            // selects the default of 4.
            pos = bundle.getInt("pos");
        } else {
            pos = 4;
        }

        //right main menu title and icon from previous activity
        activityName.setText(settingsMenuTitles[pos]);
        // pos indexes both settingsMenuTitles and settingsIcons, and getResourceId returns -1 when
        // the icon entry holds no resource.
        activityIcon.setImageResource(settingsIcons.getResourceId(pos, -1));

        purchaseReportCard = findViewById(R.id.purchaseReportCard);
        transactionReportCard = findViewById(R.id.transactionReportCard);
        criticalBalanceReportCard = findViewById(R.id.criticalBalanceReportCard);
        salesReportCard = findViewById(R.id.salesReportCard);

        // Each card sends its own pos to the screen it opens: purchase 1, transaction 0, critical
        // balance 2, sales 3.
        purchaseReportCard.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent(ReportsActivity.this, PurchaseReportActivity.class);

                        // bundle send
                        bundle = new Bundle();
                        bundle.putInt("pos", 1);

                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
        );

        transactionReportCard.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent(ReportsActivity.this, TransactionReportActivity.class);

                        // bundle send
                        bundle = new Bundle();
                        bundle.putInt("pos", 0);

                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
        );

        criticalBalanceReportCard.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent(ReportsActivity.this, CriticalBalanceReportActivity.class);

                        // bundle send
                        bundle = new Bundle();
                        bundle.putInt("pos", 2);

                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
        );

        salesReportCard.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent(ReportsActivity.this, SalesReportActivity.class);

                        // bundle send
                        bundle = new Bundle();
                        bundle.putInt("pos", 3);

                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
        );
    }

    /**
     * Back first closes whichever drawer is open, checking left before right. Only when both are
     * closed does it open PrepaidActivity with pos 0 and finish this screen.
     */
    @Override
    public void onBackPressed() {

        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }  else {
            Intent intent = new Intent(this, PrepaidActivity.class);

            // bundle send
            bundle = new Bundle();
            bundle.putInt("pos", 0);

            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }

    }

}
