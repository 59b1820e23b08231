/*
 * Finds the name of the contact that owns an e-mail address, through the contacts provider. One
 * instance is kept per application context, as in Preferences.
 */
package com.fsck.k9.helper;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;

/**
 * Looks up contact names in the contacts provider.
 */
public class Contacts {

    private static Contacts sInstance;

    private final Context mContext;

    private Contacts(Context context) {
        mContext = context;
    }

    /**
     * Holding the application context rather than the caller's keeps the static instance from
     * holding on to an activity.
     */
    public static synchronized Contacts getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new Contacts(app);
        }
        return sInstance;
    }

    /**
     * The display name of the first contact with this e-mail address, or null. (Email.DISPLAY_NAME
     * is the address's own label column, so the contact's name comes from Contacts.DISPLAY_NAME.)
     */
    public String getNameForAddress(String address) {
        if (address == null) {
            return null;
        }
        // The address must match Email.DATA exactly; the projection reads the contact's own name
        // rather than the address label.
        Cursor c = mContext.getContentResolver().query(Email.CONTENT_URI, new String[] { ContactsContract.Contacts.DISPLAY_NAME },
                Email.DATA + " = ?", new String[] { address }, null);
        // A null cursor is treated as no match.
        if (c == null) {
            return null;
        }
        try {
            // Only the first match is used when several contacts share the address; the finally
            // block closes the cursor on every path.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
