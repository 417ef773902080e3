// Stand-in for Fabric's SDK start-up, which needs Fabric's services and can't be had here.
// It only keeps the kits it is handed; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Object[] kits = new Object[0];

    public static Fabric with(Context context, Object... kits) {
        Fabric.kits = kits;
        // Returns a new object on every call, unlike Fabric's one shared instance.
        return new Fabric();
    }
}
