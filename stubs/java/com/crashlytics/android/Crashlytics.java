// Stand-in for the Crashlytics crash-reporting kit, which needs Fabric's services and can't be had here.
// It keeps the user it is told about; nothing is reported anywhere.
package com.crashlytics.android;

public class Crashlytics {

    private static String userIdentifier;
    private static String userName;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserName(String name) {
        userName = name;
    }
}
