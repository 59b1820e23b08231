/*
 * Identifies a stored message by account uuid, folder name and uid. It compares and hashes on
 * those three fields, so it can serve as a key or be passed in a Bundle as a Serializable.
 */
package com.fsck.k9.activity;

import java.io.Serializable;

/**
 * Names one stored message: account, folder and uid.
 */
public class MessageReference implements Serializable {

    private static final long serialVersionUID = 1L;

    public String accountUuid;
    public String folderName;
    public String uid;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MessageReference)) {
            return false;
        }
        MessageReference other = (MessageReference) o;
        // Fields may be null; two nulls count as equal.
        return equal(accountUuid, other.accountUuid) && equal(folderName, other.folderName)
                && equal(uid, other.uid);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals, so equal references hash alike; a null field
        // contributes 0.
        int result = accountUuid == null ? 0 : accountUuid.hashCode();
        result = 31 * result + (folderName == null ? 0 : folderName.hashCode());
        return 31 * result + (uid == null ? 0 : uid.hashCode());
    }
}
