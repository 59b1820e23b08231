/*
 * Stands in for the TrialPay SDK's TrialpayManager. A plain stand-in written from the app's callers:
 * no offers are available here (isAvailable is false, openPopup shows nothing) and every touchpoint
 * balance starts at 0. open(touchpoint) starts the app's own offer wall screen and tells the listener
 * onOpen, then onClose (and onBalanceUpdate when the balance is above 0) once that screen is destroyed.
 */
package com.trialpay.android.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TrialpayManager {

    private static final String LOG_TAG = "TrialpayManager.standin";
    private static final String OFFER_WALL_SCREEN = "elite.ads.TrialpayActivity";

    private static TrialpayManager instance;

    private Activity activity;
    private EventListener listener;
    private final Map<String, Integer> balances = new HashMap<String, Integer>();

    public static class EventListener {

        public void onOpen(String touchpointName) {
        }

        public void onClose(String touchpointName) {
        }

        public void onBalanceUpdate(String touchpointName) {
        }
    }

    private TrialpayManager() {
    }

    public static TrialpayManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new TrialpayManager();
        }
        instance.activity = activity;
        return instance;
    }

    public void setSid(String sid) {
        Log.v(LOG_TAG, "setSid: " + sid);
    }

    public void registerVic(String touchpointName, String vic) {
        Log.v(LOG_TAG, "registerVic: " + touchpointName);
    }

    public void setEventListener(EventListener eventListener) {
        listener = eventListener;
    }

    public boolean isAvailable(String touchpointName) {
        return false;
    }

    public void openPopup(String touchpointName) {
        Log.v(LOG_TAG, "openPopup: no offers for " + touchpointName);
    }

    public void open(final String touchpointName) {
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (!destroyed.getClass().getName().equals(OFFER_WALL_SCREEN)) {
                    return;
                }
                application.unregisterActivityLifecycleCallbacks(this);
                if (listener != null) {
                    listener.onClose(touchpointName);
                    if (getBalance(touchpointName) > 0) {
                        listener.onBalanceUpdate(touchpointName);
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
        activity.startActivity(new Intent().setClassName(activity, OFFER_WALL_SCREEN));
        if (listener != null) {
            listener.onOpen(touchpointName);
        }
    }

    public int withdrawBalance(String touchpointName) {
        int balance = getBalance(touchpointName);
        balances.put(touchpointName, 0);
        return balance;
    }

    /** Only tests call this: no offer here ever credits a balance. */
    public void creditBalanceForTest(String touchpointName, int amount) {
        balances.put(touchpointName, getBalance(touchpointName) + amount);
    }

    private int getBalance(String touchpointName) {
        Integer balance = balances.get(touchpointName);
        return balance == null ? 0 : balance;
    }
}
