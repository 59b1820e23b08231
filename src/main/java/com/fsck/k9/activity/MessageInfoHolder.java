/*
 * Plain holder for the state a message list row shows. Its public fields are read by the
 * comparators in MessageList: compareDate for the date order, compareCounterparty for the sender
 * order, message for its subject, and read and flagged for their orders.
 */
package com.fsck.k9.activity;

import com.fsck.k9.helper.MessageHelper;
import com.fsck.k9.mail.store.LocalStore;

import java.util.Date;

/**
 * What a message list shows of one message.
 */
public class MessageInfoHolder {

    public LocalStore.LocalMessage message;
    public Date compareDate;
    public FolderInfoHolder folder;
    public boolean read;
    public boolean answered;
    public boolean flagged;
    public boolean downloaded;
    public boolean partially_downloaded;
    public boolean selected;
    public boolean dirty;
    public CharSequence sender;
    public String compareCounterparty;
    public String senderAddress;
    public String uid;
    public String account;

    public String getDate(MessageHelper helper) {
        // Formatting is left to the given MessageHelper.
        return helper.formatDate(compareDate);
    }
}
