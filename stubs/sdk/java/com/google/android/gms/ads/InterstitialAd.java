/*
 * Stands in for the Google Mobile Ads SDK's InterstitialAd. A plain stand-in written from the app's
 * callers: no ad ever loads, so loadAd answers onAdFailedToLoad(ERROR_CODE_NO_FILL), isLoaded() is
 * false and show() shows nothing. The ad unit ID can be set once only.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String id) {
        if (adUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once.");
        }
        adUnitId = id;
    }

    public void loadAd(AdRequest request) {
        // Answers synchronously and requires a listener; the Mobile Ads SDK answers asynchronously
        // and requires an ad unit ID.
        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
