/*
 * Application class that records itself in a static field, so the static setting readers below can
 * reach Preferences without a Context. It also writes analytics events and screens to the log.
 */
package com.fsck.k9;

import android.util.Log;

import com.elletia.android.veecheck.sample.SampleApplication;

/**
 * The application. Its settings live in the shared preferences of {@link Preferences}.
 */
public class K9 extends SampleApplication {

    public enum TrackerName {
        APP_TRACKER
    }

    private static K9 sApp;

    @Override
    public void onCreate() {
        // Set before super.onCreate so the static readers already work during the superclass's
        // startup; they must not be called before this runs, since sApp is null until then.
        sApp = this;
        super.onCreate();
    }

    /** Analytics is an outside service that is not part of this app: the event is only logged. */
    public void sendEvent(TrackerName tracker, String category, String action, String label, long value) {
        Log.i("K9", "event " + tracker + ": " + category + " / " + action + " / " + label + " / " + value);
    }

    /** Analytics is an outside service that is not part of this app: the screen is only logged. */
    public void sendScreen(TrackerName tracker, String screenName) {
        Log.i("K9", "screen " + tracker + ": " + screenName);
    }

    /**
     * Each reader fetches the shared preferences anew, so a stored change shows on the next call;
     * the defaults are showContactName true, confirmMarkAllAsRead true and confirmSpam false.
     */
    public static boolean showContactName() {
        return Preferences.getPreferences(sApp).getPreferences().getBoolean("showContactName", true);
    }

    public static boolean confirmMarkAllAsRead() {
        return Preferences.getPreferences(sApp).getPreferences().getBoolean("confirmMarkAllAsRead", true);
    }

    public static boolean confirmSpam() {
        return Preferences.getPreferences(sApp).getPreferences().getBoolean("confirmSpam", false);
    }
}
