/*
 * On every incoming push message, increments the stored unread notification count and sends a
 * local TAG_REFRESH broadcast so a listening screen can update.
 */
package com.tortania.androidlab.flash;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private SessionManager session;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        session = new SessionManager(getApplicationContext());
        // The new count is getNotificationCount() plus one, e.g. 3 becomes 4; the message content
        // is not read.
        session.setUnreadNotificationCount(session.getNotificationCount() + 1);
        sendBroadcastToBaseActivity();
    }
    protected void sendBroadcastToBaseActivity() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        Intent i = new Intent("TAG_REFRESH");
        lbm.sendBroadcast(i);
    }
}
