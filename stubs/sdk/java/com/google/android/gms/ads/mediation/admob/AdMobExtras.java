/*
 * Stands in for the Google Mobile Ads SDK's AdMobExtras. A plain stand-in written from the app's
 * callers: the extras would style a real ad; no ad ever loads here, so they are not kept.
 */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {

    public AdMobExtras(Bundle extras) {
    }
}
