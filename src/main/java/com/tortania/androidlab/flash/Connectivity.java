/*
 * Reports whether any network is connected: it checks the active network first, then scans all
 * networks, and returns false when the connectivity service is unavailable.
 */
package com.tortania.androidlab.flash;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network. Shows nothing; callers show their own message.
 */
public class Connectivity {

    private Context context;

    public Connectivity(Context context) {
        this.context = context;
    }

    public boolean connectivity_status() {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr == null) {
            return false;
        }
        NetworkInfo active = conMgr.getActiveNetworkInfo();
        if (active != null && active.isConnected()) {
            return true;
        }
        // Reached when there is no active network or the active one is not connected. Any other
        // connected network still counts, so the method returns true for it.
        for (Network network : conMgr.getAllNetworks()) {
            NetworkInfo networkInfo = conMgr.getNetworkInfo(network);
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }
}
