/*
 * Stands in for the Google Mobile Ads SDK's AdMobExtras. A plain stand-in written from the app's
 * callers: it holds the Bundle it was given and answers it from getExtras().
 */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {

    private final Bundle extras;

    public AdMobExtras(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
