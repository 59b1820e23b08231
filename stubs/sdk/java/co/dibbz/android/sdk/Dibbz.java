/*
 * Stands in for the Dibbz rewards SDK's Dibbz class. A plain stand-in written from the app's callers:
 * there is never a reward, so showReward answers onRewardNotAvailable() and displayReward shows nothing.
 */
package co.dibbz.android.sdk;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

public class Dibbz {

    private static final String LOG_TAG = "Dibbz.standin";

    private static Dibbz instance;

    public interface RewardListener {
        void onRewardComplete();

        void onRewardDiscard();

        void onRewardFetched();

        void onRewardNotAvailable();
    }

    private Dibbz() {
    }

    public static Dibbz getInstance(FragmentActivity activity) {
        if (instance == null) {
            instance = new Dibbz();
        }
        return instance;
    }

    public void showReward(RewardListener listener) {
        listener.onRewardNotAvailable();
    }

    public void displayReward() {
        Log.v(LOG_TAG, "displayReward: no reward to display");
    }
}
