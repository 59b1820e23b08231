package com.fsck.k9.mail;

public enum Flag {
    DELETED,
    SEEN,
    ANSWERED,
    FLAGGED,
    X_DOWNLOADED_FULL,
    X_DOWNLOADED_PARTIAL,
    /** The user added the message to a calendar. */
    E_CALENDAR_EMAIL
}
