/*
 * Static helpers plus one process-wide flag: leading-zero handling for phone numbers and a delayed
 * dialog dismissal.
 */
package com.tortania.androidlab.flash;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Small helpers shared by the screens.
 */
public class Util {

    /**
     * Set once the non-critical update dialog has been shown; lives as long as the process.
     */
    public static boolean isUpdateNotified = false;

    public static boolean getIsUpdateNotified() {
        // Reads the public field. There is no setter, so writers assign isUpdateNotified directly.
        return isUpdateNotified;
    }

    /**
     * True when the number starts with '0'; false for null or "".
     */
    public static boolean isZeroPrefixed(String number) {
        return number != null && number.startsWith("0");
    }

    /**
     * Strips one leading zero: "0712345678" becomes "712345678". Other text is returned as it is.
     */
    public static String removeZero(String number) {
        if (isZeroPrefixed(number)) {
            // substring(1) drops only the first character, so "00712" becomes "0712".
            return number.substring(1);
        }
        return number;
    }

    /**
     * Dismisses the dialog after time milliseconds if it is still showing, so a request that never
     * answers does not leave the screen blocked.
     */
    public static void timerDelayRemoveDialog(long time, final Dialog d, Context c) {
        // A Handler on the main looper runs the check on the UI thread even when this is called
        // from another thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                try {
                    // A null dialog is ignored, and isShowing skips a dialog the caller has
                    // already closed.
                    if (d != null && d.isShowing()) {
                        d.dismiss();
                    }
                } catch (Exception e) {
                    // The screen may be gone by now; nothing is left to dismiss.
                }
            }
        }, time);
    }
}
