/*
 * Reads and writes one account's settings in the shared preferences that Preferences opens, each
 * under the key "<uuid>.<setting>", and opens the account's LocalStore. Accounts are identified
 * only by uuid, so equals and hashCode let the separate instances Preferences builds on each
 * lookup stand for the same account, for example as map keys.
 */
package com.fsck.k9;

import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.store.LocalStore;

/**
 * A mail account: its settings are stored in {@link Preferences} under keys that start with its uuid.
 */
public class Account {

    private final Preferences mPreferences;
    private final String mUuid;

    Account(Preferences preferences, String uuid) {
        mPreferences = preferences;
        mUuid = uuid;
    }

    public String getUuid() {
        return mUuid;
    }

    public void setEmail(String email) {
        // commit writes synchronously and returns only after the value is stored.
        mPreferences.getPreferences().edit().putString(mUuid + ".email", email).commit();
    }

    public String getEmail() {
        // Null when no address was ever set.
        return getSetting("email", null);
    }

    public String getInboxFolderName() {
        // Defaults apply only while no value is stored under the key; none of these getters writes
        // the default back.
        return getSetting("inboxFolderName", "INBOX");
    }

    public String getOutboxFolderName() {
        return getSetting("outboxFolderName", "OUTBOX");
    }

    public String getSpamFolderName() {
        return getSetting("spamFolderName", "Spam");
    }

    public String getArchiveFolderName() {
        return getSetting("archiveFolderName", "Archive");
    }

    public String getAutoExpandFolderName() {
        return getSetting("autoExpandFolderName", "INBOX");
    }

    public String getLastSelectedFolderName() {
        return getSetting("lastSelectedFolderName", "INBOX");
    }

    public LocalStore getLocalStore() throws MessagingException {
        return LocalStore.getInstance(this, mPreferences.mContext);
    }

    private String getSetting(String name, String defaultValue) {
        // Example: uuid U and name "email" read the key "U.email".
        return mPreferences.getPreferences().getString(mUuid + "." + name, defaultValue);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Account && ((Account) o).mUuid.equals(mUuid);
    }

    @Override
    public int hashCode() {
        return mUuid.hashCode();
    }
}
