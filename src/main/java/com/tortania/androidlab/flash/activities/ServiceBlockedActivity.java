/*
 * Shows that a service is blocked in the user's country. The header comes from the left navigation
 * menu or the right settings menu, chosen by the "location" extra, and the "pos" extra picks both
 * the header entry and the blocked-service icon and name. Back closes an open drawer first;
 * otherwise it opens PrepaidActivity at pos 0 and finishes this screen.
 */
package com.tortania.androidlab.flash.activities;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortania.androidlab.flash.BaseActivity;
import com.tortania.androidlab.flash.R;

public class ServiceBlockedActivity extends BaseActivity
{

    private ImageView activityIcon;
    private TextView activityName;
    public TypedArray blockedServiceIcons;
    ImageView blockedServiceIcon;
    TextView blockedServiceName;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_blocked);
        super.onCreateDrawer();
        activityIcon = findViewById(R.id.activityIcon);
        activityName = findViewById(R.id.activityName);
        blockedServiceIcons = getResources().obtainTypedArray(R.array.blocked_service_icons);
        blockedServiceIcon = findViewById(R.id.blockedServiceIcon);
        blockedServiceName = findViewById(R.id.blockedServiceName);
        Bundle bundle = getIntent().getExtras();
        // pos is 1 when there are no extras. When the bundle lacks "pos", getInt returns 0.
        Integer pos = 1;
        if(bundle!=null)
        {
            pos = bundle.getInt("pos");
            String location=bundle.getString("location");
            // Any location other than "LEFT" or "RIGHT" leaves the header as the layout defines
            // it.
            if(location.equals("LEFT"))
            {
                activityName.setText(navMenuTitles[pos]);
                // getResourceId returns -1 when the entry at pos is not a resource.
                activityIcon.setImageResource(icons.getResourceId(pos, -1));
            }
            else if(location.equals("RIGHT"))
            {
                activityName.setText(settingsMenuTitles[pos]);
                activityIcon.setImageResource(settingsIcons.getResourceId(pos, -1));
            }
        }
        // The same pos indexes blocked_service_icons, so that array must line up with the
        // navigation menu entries.
        blockedServiceIcon.setImageResource(blockedServiceIcons.getResourceId(pos, -1));
        // The typed array is released here and must not be read after this line.
        blockedServiceIcons.recycle();
        // The name always comes from navMenuTitles, even when location is "RIGHT". With pos 3 the
        // text is the fourth left-menu title followed by " is blocked in your Country."
        blockedServiceName.setText(navMenuTitles[pos]+" is blocked in your Country.");
    }

    @Override
    public void onBackPressed()
    {
        // The left drawer is checked before the right one, so a single Back press closes only one
        // drawer.
        if(drawerLayout.isDrawerOpen(Gravity.LEFT))
        {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
        else if(drawerLayout.isDrawerOpen(Gravity.RIGHT))
        {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
        else
        {
            Intent intent = new Intent(this, PrepaidActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("pos", 0);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }
}
