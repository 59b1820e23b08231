/*
 * Gives access to the app's private shared preferences file and to the accounts listed there. The
 * comma-separated "accountUuids" string is the one account registry. getAccounts splits it into
 * new Account objects on every call, getAccount searches that result, and newAccount appends a
 * fresh uuid to it.
 */
package com.fsck.k9;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app's stored settings and accounts. One instance per application context.
 */
public class Preferences {

    private static Preferences sInstance;

    final Context mContext;

    private Preferences(Context context) {
        mContext = context;
    }

    /**
     * Reuses the instance while the application context is the same and replaces it otherwise;
     * synchronized so two threads cannot build separate instances at once.
     */
    public static synchronized Preferences getPreferences(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new Preferences(app);
        }
        return sInstance;
    }

    public SharedPreferences getPreferences() {
        return mContext.getSharedPreferences("com.fsck.k9_preferences", Context.MODE_PRIVATE);
    }

    /** The stored accounts, in the order of "accountUuids". */
    public Account[] getAccounts() {
        String uuids = getPreferences().getString("accountUuids", "");
        // Needed because "".split(",") yields one empty string, which would otherwise become an
        // account with an empty uuid.
        if (uuids.length() == 0) {
            return new Account[0];
        }
        String[] split = uuids.split(",");
        Account[] accounts = new Account[split.length];
        for (int i = 0; i < split.length; i++) {
            accounts[i] = new Account(this, split[i]);
        }
        return accounts;
    }

    public Account getAccount(String uuid) {
        // Linear scan over freshly built accounts; an unknown or null uuid gives null.
        for (Account account : getAccounts()) {
            if (account.getUuid().equals(uuid)) {
                return account;
            }
        }
        return null;
    }

    public Account newAccount() {
        String uuid = UUID.randomUUID().toString();
        String uuids = getPreferences().getString("accountUuids", "");
        // Example: "a" becomes "a,b"; with no accounts the string is just the new uuid, keeping
        // the no-leading-comma form that getAccounts expects.
        uuids = uuids.length() == 0 ? uuid : uuids + "," + uuid;
        getPreferences().edit().putString("accountUuids", uuids).commit();
        return new Account(this, uuid);
    }
}
