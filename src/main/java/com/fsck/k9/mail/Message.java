package com.fsck.k9.mail;

import com.fsck.k9.activity.MessageReference;

import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

/**
 * A mail message held in memory.
 */
public class Message {

    public enum RecipientType {
        TO
    }

    protected String mUid;
    protected String mSubject;
    protected Address[] mFrom = new Address[0];
    protected Address[] mTo = new Address[0];
    protected Date mSentDate;
    protected Date mInternalDate;
    protected String mTextContent;
    protected Folder mFolder;
    protected Set<Flag> mFlags = EnumSet.noneOf(Flag.class);

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public Address[] getFrom() {
        return mFrom;
    }

    public void setFrom(Address... from) {
        mFrom = from;
    }

    public Address[] getRecipients(RecipientType type) throws MessagingException {
        return mTo;
    }

    public void setRecipients(RecipientType type, Address... addresses) {
        mTo = addresses;
    }

    public Date getSentDate() {
        return mSentDate;
    }

    public void setSentDate(Date sentDate) {
        mSentDate = sentDate;
    }

    public Date getInternalDate() {
        return mInternalDate;
    }

    public void setInternalDate(Date internalDate) {
        mInternalDate = internalDate;
    }

    public String getTextContent() {
        return mTextContent;
    }

    public void setTextContent(String textContent) {
        mTextContent = textContent;
    }

    public Folder getFolder() {
        return mFolder;
    }

    public boolean isSet(Flag flag) {
        return mFlags.contains(flag);
    }

    public Set<Flag> getFlags() {
        return mFlags;
    }

    public void setFlag(Flag flag, boolean set) {
        if (set) {
            mFlags.add(flag);
        } else {
            mFlags.remove(flag);
        }
    }

    public MessageReference makeMessageReference() {
        MessageReference ref = new MessageReference();
        ref.accountUuid = mFolder.getAccount().getUuid();
        ref.folderName = mFolder.getName();
        ref.uid = mUid;
        return ref;
    }

    public boolean equalsReference(MessageReference ref) {
        return makeMessageReference().equals(ref);
    }
}
