package com.fsck.k9.mail.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.fsck.k9.Account;
import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Folder;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The local store of one account: an SQLite database "<uuid>.db" with its folders and messages.
 */
public class LocalStore {

    private static final String[] MESSAGE_COLUMNS = {
        "id", "uid", "subject", "sender_list", "to_list", "date", "internal_date", "flags", "text_content"
    };

    private static final Map<String, LocalStore> sStores = new HashMap<String, LocalStore>();

    private final Account mAccount;
    private final Context mContext;
    private final SQLiteOpenHelper mHelper;
    private final SQLiteDatabase mDb;

    private LocalStore(Account account, Context context) throws MessagingException {
        mAccount = account;
        mContext = context;
        mHelper = new SQLiteOpenHelper(context, account.getUuid() + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE folders (id INTEGER PRIMARY KEY, name TEXT UNIQUE NOT NULL)");
                db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY, folder_id INTEGER NOT NULL,"
                        + " uid TEXT, subject TEXT, sender_list TEXT, to_list TEXT, date INTEGER,"
                        + " internal_date INTEGER, flags TEXT, text_content TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        try {
            mDb = mHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            throw new MessagingException("Unable to open the local store of " + account.getUuid(), e);
        }
    }

    /** One store per account uuid, rebuilt when asked for with another application context. */
    public static synchronized LocalStore getInstance(Account account, Context context) throws MessagingException {
        Context app = context.getApplicationContext();
        LocalStore store = sStores.get(account.getUuid());
        if (store == null || store.mContext != app) {
            if (store != null) {
                store.mHelper.close();
            }
            store = new LocalStore(account, app);
            sStores.put(account.getUuid(), store);
        }
        return store;
    }

    public LocalFolder getFolder(String name) {
        return new LocalFolder(name);
    }

    /** The existing folders, ordered by name. */
    public List<LocalFolder> getFolders() {
        List<LocalFolder> folders = new ArrayList<LocalFolder>();
        Cursor c = mDb.rawQuery("SELECT name FROM folders ORDER BY name", null);
        try {
            while (c.moveToNext()) {
                folders.add(new LocalFolder(c.getString(0)));
            }
        } finally {
            c.close();
        }
        return folders;
    }

    /** The number of messages in all folders of the store. */
    public int getMessageCount() throws MessagingException {
        return (int) DatabaseUtils.queryNumEntries(mDb, "messages");
    }

    private static String packFlags(Message message) {
        StringBuilder sb = new StringBuilder();
        for (Flag flag : message.getFlags()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(flag.name());
        }
        return sb.toString();
    }

    private static Address[] getTo(Message message) {
        try {
            return message.getRecipients(Message.RecipientType.TO);
        } catch (MessagingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Long getTime(Date date) {
        return date == null ? null : date.getTime();
    }

    public class LocalFolder extends Folder {

        private final String mName;

        LocalFolder(String name) {
            mName = name;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public Account getAccount() {
            return mAccount;
        }

        public void create() {
            ContentValues values = new ContentValues();
            values.put("name", mName);
            mDb.insertWithOnConflict("folders", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }

        /** Nothing is held open per folder. */
        public void close() {
        }

        private long getId() {
            Cursor c = mDb.rawQuery("SELECT id FROM folders WHERE name = ?", new String[] { mName });
            try {
                return c.moveToFirst() ? c.getLong(0) : -1;
            } finally {
                c.close();
            }
        }

        private LocalMessage[] query(String selection, String[] selectionArgs) {
            List<LocalMessage> messages = new ArrayList<LocalMessage>();
            Cursor c = mDb.query("messages", MESSAGE_COLUMNS, selection, selectionArgs, null, null,
                    "date DESC, id DESC");
            try {
                while (c.moveToNext()) {
                    messages.add(new LocalMessage(this, c));
                }
            } finally {
                c.close();
            }
            return messages.toArray(new LocalMessage[messages.size()]);
        }

        /** This folder's messages, newest sent date first. */
        public LocalMessage[] getMessages() {
            return query("folder_id = ?", new String[] { String.valueOf(getId()) });
        }

        public LocalMessage getMessage(String uid) {
            LocalMessage[] messages = query("folder_id = ? AND uid = ?", new String[] { String.valueOf(getId()), uid });
            return messages.length == 0 ? null : messages[0];
        }

        public int getMessageCount() {
            return (int) DatabaseUtils.queryNumEntries(mDb, "messages", "folder_id = ?",
                    new String[] { String.valueOf(getId()) });
        }

        /**
         * For the vault folder: with calendar true the messages flagged E_CALENDAR_EMAIL, else
         * the others.
         */
        public LocalMessage[] getMessagesFromVault(boolean calendar) throws MessagingException {
            List<LocalMessage> messages = new ArrayList<LocalMessage>();
            for (LocalMessage message : getMessages()) {
                if (message.isSet(Flag.E_CALENDAR_EMAIL) == calendar) {
                    messages.add(message);
                }
            }
            return messages.toArray(new LocalMessage[messages.size()]);
        }

        /**
         * Stores copies of the messages here. A message without uid gets a local one; a message
         * whose uid is already here replaces that row.
         */
        public void appendMessages(Message[] messages) {
            create();
            long folderId = getId();
            mDb.beginTransaction();
            try {
                for (Message message : messages) {
                    String uid = message.getUid();
                    if (uid == null) {
                        uid = "K9LOCAL:" + UUID.randomUUID().toString();
                    } else {
                        mDb.delete("messages", "folder_id = ? AND uid = ?", new String[] { String.valueOf(folderId), uid });
                    }
                    ContentValues values = new ContentValues();
                    values.put("folder_id", folderId);
                    values.put("uid", uid);
                    values.put("subject", message.getSubject());
                    values.put("sender_list", Address.pack(message.getFrom()));
                    values.put("to_list", Address.pack(getTo(message)));
                    values.put("date", getTime(message.getSentDate()));
                    values.put("internal_date", getTime(message.getInternalDate()));
                    values.put("flags", packFlags(message));
                    values.put("text_content", message.getTextContent());
                    mDb.insert("messages", null, values);
                }
                mDb.setTransactionSuccessful();
            } finally {
                mDb.endTransaction();
            }
        }

        public void copyMessages(Message[] messages, LocalFolder destination) {
            destination.appendMessages(messages);
        }

        /** The rows change folder; a row of the same uid at the destination is replaced. */
        public void moveMessages(Message[] messages, LocalFolder destination) {
            destination.create();
            String sourceId = String.valueOf(getId());
            long destinationId = destination.getId();
            mDb.beginTransaction();
            try {
                for (Message message : messages) {
                    mDb.delete("messages", "folder_id = ? AND uid = ?", new String[] { String.valueOf(destinationId), message.getUid() });
                    ContentValues values = new ContentValues();
                    values.put("folder_id", destinationId);
                    mDb.update("messages", values, "folder_id = ? AND uid = ?", new String[] { sourceId, message.getUid() });
                    if (message instanceof LocalMessage) {
                        ((LocalMessage) message).setFolder(destination);
                    }
                }
                mDb.setTransactionSuccessful();
            } finally {
                mDb.endTransaction();
            }
        }

        public void setFlags(Message[] messages, Flag flag, boolean value) {
            for (Message message : messages) {
                message.setFlag(flag, value);
            }
        }

        /** Deletes this folder's messages flagged DELETED. */
        public void expunge() {
            mDb.delete("messages", "folder_id = ? AND (',' || flags || ',') LIKE ?",
                    new String[] { String.valueOf(getId()), "%," + Flag.DELETED.name() + ",%" });
        }
    }

    public class LocalMessage extends Message {

        private final long mId;

        LocalMessage(LocalFolder folder, Cursor c) {
            mFolder = folder;
            mId = c.getLong(0);
            mUid = c.getString(1);
            mSubject = c.getString(2);
            mFrom = Address.parse(c.getString(3));
            mTo = Address.parse(c.getString(4));
            mSentDate = c.isNull(5) ? null : new Date(c.getLong(5));
            mInternalDate = c.isNull(6) ? null : new Date(c.getLong(6));
            for (String name : c.getString(7).split(",")) {
                if (name.length() > 0) {
                    mFlags.add(Flag.valueOf(name));
                }
            }
            mTextContent = c.getString(8);
        }

        private void setFolder(LocalFolder folder) {
            mFolder = folder;
        }

        /** Sets the flag and writes it to the message's row. */
        @Override
        public void setFlag(Flag flag, boolean set) {
            super.setFlag(flag, set);
            ContentValues values = new ContentValues();
            values.put("flags", packFlags(this));
            mDb.update("messages", values, "id = ?", new String[] { String.valueOf(mId) });
        }
    }
}
