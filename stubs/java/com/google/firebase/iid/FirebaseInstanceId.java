// Stand-in for Firebase's instance id (Google's services can't be had here): the token is this
// install's own id, made once and kept in the app's preferences.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        SharedPreferences prefs = ActivityThread.currentApplication()
                .getSharedPreferences("instance_id", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        // Never null here, while Firebase's getToken gives null until a token exists.
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
