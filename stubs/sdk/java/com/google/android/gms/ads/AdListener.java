/*
 * Stands in for the Google Mobile Ads SDK's AdListener. A plain stand-in written from the app's
 * callers: every callback is empty; the app overrides the ones it needs.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
