// Stand-in for Google's app-indexing API (Google's services can't be had here): just its API token.
package com.google.android.gms.appindexing;

public class AppIndex {

    /**
     * A bare Object here, not an Api as in Google's AppIndex.
     */
    public static final Object API = new Object();
}
