/*
 * Stands in for the Veecheck update checker library's PrefSettings. A plain stand-in written from the
 * app's callers: it answers the private "veecheck" SharedPreferences that hold the checker settings.
 */
package com.elletia.android.veecheck.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefSettings {

    private PrefSettings() {
    }

    public static SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences("veecheck", Context.MODE_PRIVATE);
    }
}
