/*
 * Stands in for the AppFlood ad SDK's AppFlood class. A plain stand-in written from the app's callers:
 * initialize keeps nothing and only logs; no ad is ever served.
 */
package com.appflood;

import android.content.Context;
import android.util.Log;

public class AppFlood {

    private static final String LOG_TAG = "AppFlood.standin";

    private AppFlood() {
    }

    public static void initialize(Context context, String appKey, String secretKey, int adTypes) {
        Log.v(LOG_TAG, "initialize: adTypes " + adTypes + " (no ads are served)");
    }
}
