package com.fsck.k9.helper;

import android.content.Context;

import com.fsck.k9.Account;
import com.fsck.k9.K9;
import com.fsck.k9.activity.FolderInfoHolder;
import com.fsck.k9.activity.MessageInfoHolder;
import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.store.LocalStore;

import java.text.DateFormat;
import java.util.Date;

/**
 * Fills the list rows of messages. Without a context no contact names are used.
 */
public class MessageHelper {

    private static MessageHelper sInstance;

    private final Context mContext;

    private MessageHelper(Context context) {
        mContext = context;
    }

    public static synchronized MessageHelper getInstance(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new MessageHelper(app);
        }
        return sInstance;
    }

    public void populate(MessageInfoHolder target, Message message, FolderInfoHolder folder, Account account) {
        Contacts contacts = null;
        if (mContext != null && K9.showContactName()) {
            contacts = Contacts.getInstance(mContext);
        }
        target.message = (LocalStore.LocalMessage) message;
        target.compareDate = message.getSentDate();
        if (target.compareDate == null) {
            target.compareDate = message.getInternalDate();
        }
        target.folder = folder;
        target.read = message.isSet(Flag.SEEN);
        target.answered = message.isSet(Flag.ANSWERED);
        target.flagged = message.isSet(Flag.FLAGGED);
        target.downloaded = message.isSet(Flag.X_DOWNLOADED_FULL);
        target.partially_downloaded = message.isSet(Flag.X_DOWNLOADED_PARTIAL);
        Address[] from = message.getFrom();
        target.sender = Address.toFriendly(from, contacts);
        target.compareCounterparty = target.sender.toString();
        target.senderAddress = from.length > 0 ? from[0].getAddress() : target.compareCounterparty;
        target.uid = message.getUid();
        target.account = account.getUuid();
    }

    public String formatDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }
}
