/*
 * Stands in for the Tapjoy SDK's TapjoyConnect. A plain stand-in written from the app's callers:
 * showOffers shows nothing and nothing is ever earned: getTapPoints answers a balance of 0, and
 * spendTapPoints answers that the balance is too low for anything more than 0 points.
 */
package com.tapjoy;

import android.util.Log;

public class TapjoyConnect {

    private static final String LOG_TAG = "TapjoyConnect.standin";
    private static final String CURRENCY_NAME = "points";

    private static TapjoyConnect instance;

    private TapjoyConnect() {
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        if (instance == null) {
            instance = new TapjoyConnect();
        }
        return instance;
    }

    public void showOffers() {
        Log.v(LOG_TAG, "showOffers: no offers to show");
    }

    public void getTapPoints(TapjoyNotifier notifier) {
        // Answers synchronously in this stub, where the Tapjoy SDK answers after a server request.
        notifier.getUpdatePoints(CURRENCY_NAME, 0);
    }

    public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
        if (amount <= 0) {
            notifier.getSpendPointsResponse(CURRENCY_NAME, amount);
        } else {
            notifier.getSpendPointsResponseFailed("Balance too low");
        }
    }
}
