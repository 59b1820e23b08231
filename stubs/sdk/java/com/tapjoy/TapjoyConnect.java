/*
 * Stands in for the Tapjoy SDK's TapjoyConnect. A plain stand-in written from the app's callers:
 * showOffers shows nothing, the point balance starts at 0 and nothing is ever earned; getTapPoints
 * answers the balance and spendTapPoints spends from it or answers that it is too low.
 */
package com.tapjoy;

import android.util.Log;

public class TapjoyConnect {

    private static final String LOG_TAG = "TapjoyConnect.standin";
    private static final String CURRENCY_NAME = "points";

    private static TapjoyConnect instance;

    private int balance = 0;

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
        notifier.getUpdatePoints(CURRENCY_NAME, balance);
    }

    public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
        if (amount <= balance) {
            balance -= amount;
            notifier.getSpendPointsResponse(CURRENCY_NAME, amount);
        } else {
            notifier.getSpendPointsResponseFailed("Balance too low");
        }
    }

    /** Only tests call this: the app never earns points here. */
    public void awardTapPointsForTest(int amount) {
        balance += amount;
    }
}
