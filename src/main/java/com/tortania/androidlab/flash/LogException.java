/*
 * Exposes a static sendLog that takes an origin label and content text.
 */
package com.tortania.androidlab.flash;

public class LogException {

    public static void sendLog(String origin, String content){
    }
}
