/*
 * Carries out message operations directly on each account's LocalStore, synchronously on the
 * calling thread. Listing and searching deliver results through MessagingListener callbacks, to
 * the registered listeners and to a per-call listener. Flag, move, copy and expunge write to the
 * store and report failures only to the log, except markAllMessagesRead, which throws. One
 * controller exists per Application, obtained through getInstance.
 */
package com.fsck.k9.controller;

import android.app.Application;
import android.util.Log;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.store.LocalStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Runs the mail operations on the accounts' local stores, on the caller's thread.
 */
public class MessagingController {

    public enum SORT_TYPE {
        SORT_DATE, SORT_SUBJECT, SORT_SENDER, SORT_UNREAD, SORT_FLAGGED, SORT_ATTACHMENT
    }

    /**
     * Uids starting with this prefix mark messages created locally and never synced; isMoveCapable
     * rejects them.
     */
    private static final String LOCAL_UID_PREFIX = "K9LOCAL:";

    private static MessagingController sInstance;

    private final Application mApplication;
    /**
     * Copy-on-write, so listeners can be added or removed, even from inside a callback, while a
     * listing iterates over the set.
     */
    private final Set<MessagingListener> mListeners = new CopyOnWriteArraySet<MessagingListener>();

    private MessagingController(Application application) {
        mApplication = application;
    }

    public static synchronized MessagingController getInstance(Application application) {
        // A different Application replaces the controller, along with its registered listeners.
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new MessagingController(application);
        }
        return sInstance;
    }

    public void addListener(MessagingListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(MessagingListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Gives the registered listeners and {@code listener} the folder's messages that are not
     * flagged DELETED, newest first.
     */
    public void listLocalMessages(Account account, String folder, MessagingListener listener) {
        // A null account or folder returns before any callback, so listeners see no
        // started/finished pair.
        if (account == null || folder == null) {
            return;
        }
        // A snapshot in a LinkedHashSet keeps registration order and calls a per-call listener
        // only once, even when it is also registered.
        Set<MessagingListener> listeners = new LinkedHashSet<MessagingListener>(mListeners);
        if (listener != null) {
            listeners.add(listener);
        }
        for (MessagingListener l : listeners) {
            l.listLocalMessagesStarted(account, folder);
        }
        try {
            List<Message> messages = new ArrayList<Message>();
            for (Message message : account.getLocalStore().getFolder(folder).getMessages()) {
                // Messages flagged DELETED but not yet expunged are left out.
                if (!message.isSet(Flag.DELETED)) {
                    messages.add(message);
                }
            }
            for (MessagingListener l : listeners) {
                l.listLocalMessagesAddMessages(account, folder, messages);
            }
        } catch (MessagingException e) {
            Log.e("k9", "Unable to list the messages of " + folder, e);
        }
        // Finished is sent even after a store error; listeners then get started and finished with
        // no messages in between.
        for (MessagingListener l : listeners) {
            l.listLocalMessagesFinished(account, folder);
        }
    }

    /**
     * Searches {@code messages}, or when it is null every message of the named accounts and
     * folders (null names all). The matches go to the listener once per account and folder.
     */
    public void searchLocalMessages(String[] accountUuids, String[] folderNames, Message[] messages, String query,
            boolean integrate, Flag[] requiredFlags, Flag[] forbiddenFlags, MessagingListener listener) {
        // Candidates are grouped by account, then by folder name, in the order first seen; Account
        // compares by uuid, so messages whose folders return different Account objects for one
        // account still share a group.
        Map<Account, Map<String, List<Message>>> candidates = new LinkedHashMap<Account, Map<String, List<Message>>>();
        try {
            if (messages != null) {
                for (Message message : messages) {
                    // Given messages are grouped under their own folder's account and name; the
                    // uuid and folder filters are ignored in this case.
                    group(candidates, message.getFolder().getAccount(), message.getFolder().getName()).add(message);
                }
            } else {
                Preferences preferences = Preferences.getPreferences(mApplication);
                List<Account> accounts = new ArrayList<Account>();
                if (accountUuids == null) {
                    accounts.addAll(Arrays.asList(preferences.getAccounts()));
                } else {
                    for (String uuid : accountUuids) {
                        Account account = preferences.getAccount(uuid);
                        // Unknown uuids are skipped.
                        if (account != null) {
                            accounts.add(account);
                        }
                    }
                }
                for (Account account : accounts) {
                    LocalStore store = account.getLocalStore();
                    List<LocalStore.LocalFolder> folders = new ArrayList<LocalStore.LocalFolder>();
                    if (folderNames == null) {
                        folders.addAll(store.getFolders());
                    } else {
                        for (String name : folderNames) {
                            folders.add(store.getFolder(name));
                        }
                    }
                    for (LocalStore.LocalFolder folder : folders) {
                        List<Message> group = group(candidates, account, folder.getName());
                        // Unlike listLocalMessages, this keeps DELETED messages unless
                        // forbiddenFlags names DELETED.
                        for (Message message : folder.getMessages()) {
                            group.add(message);
                        }
                    }
                }
            }
        } catch (MessagingException e) {
            // On a store error the groups gathered so far are still searched and reported.
            Log.e("k9", "Unable to search the local messages", e);
        }

        // Lowercased once with Locale.US, as contains does with the searched texts, so matching
        // ignores case; a null query becomes empty and matches every message that passes the flag
        // tests.
        String q = query == null ? "" : query.toLowerCase(Locale.US);
        for (Map.Entry<Account, Map<String, List<Message>>> accountEntry : candidates.entrySet()) {
            for (Map.Entry<String, List<Message>> folderEntry : accountEntry.getValue().entrySet()) {
                List<Message> matches = new ArrayList<Message>();
                for (Message message : folderEntry.getValue()) {
                    if (matches(message, q, requiredFlags, forbiddenFlags)) {
                        matches.add(message);
                    }
                }
                // Called for every group, even one with no matches, so the listener must not be
                // null and hears from each account and folder once.
                listener.listLocalMessagesAddMessages(accountEntry.getKey(), folderEntry.getKey(), matches);
            }
        }
    }

    /** The candidate list of one account and folder, created when missing. */
    private static List<Message> group(Map<Account, Map<String, List<Message>>> candidates, Account account,
            String folderName) {
        // Example: the first message of account A in folder Inbox creates both maps; later
        // messages for A and Inbox reuse that list.
        Map<String, List<Message>> folders = candidates.get(account);
        if (folders == null) {
            folders = new LinkedHashMap<String, List<Message>>();
            candidates.put(account, folders);
        }
        List<Message> list = folders.get(folderName);
        if (list == null) {
            list = new ArrayList<Message>();
            folders.put(folderName, list);
        }
        return list;
    }

    /**
     * Flags are checked first: every required flag must be set and no forbidden flag may be. Then
     * the query must occur in the subject, a From address or a TO recipient. A null flag array
     * imposes nothing.
     */
    private static boolean matches(Message message, String query, Flag[] requiredFlags, Flag[] forbiddenFlags) {
        if (requiredFlags != null) {
            for (Flag flag : requiredFlags) {
                if (!message.isSet(flag)) {
                    return false;
                }
            }
        }
        if (forbiddenFlags != null) {
            for (Flag flag : forbiddenFlags) {
                if (message.isSet(flag)) {
                    return false;
                }
            }
        }
        if (query.length() == 0 || contains(message.getSubject(), query) || contains(message.getFrom(), query)) {
            return true;
        }
        try {
            // Recipients are read last because only this lookup can throw; a failure counts as no
            // match.
            return contains(message.getRecipients(Message.RecipientType.TO), query);
        } catch (MessagingException e) {
            Log.e("k9", "Unable to read the recipients", e);
            return false;
        }
    }

    private static boolean contains(Address[] addresses, String query) {
        for (Address address : addresses) {
            // Both the bare address and the personal name are searched, so a query can match
            // either.
            if (contains(address.getAddress(), query) || contains(address.getPersonal(), query)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(String text, String query) {
        // Null text never matches.
        return text != null && text.toLowerCase(Locale.US).contains(query);
    }

    /** Sets the flag on each message and writes it through the message's folder. */
    public void setFlag(Message[] messages, Flag flag, boolean value) {
        // One call per message, through that message's own folder, so the array may mix folders;
        // each folder must be a LocalStore.LocalFolder.
        for (Message message : messages) {
            ((LocalStore.LocalFolder) message.getFolder()).setFlags(new Message[] { message }, flag, value);
        }
    }

    /** Flags the messages DELETED; {@link #expunge} removes them from the store. */
    public void deleteMessages(Message[] messages, MessagingListener listener) {
        // The messages stay in the store until expunge; listLocalMessages already hides them.
        setFlag(messages, Flag.DELETED, true);
    }

    public boolean isMoveCapable(Account account) {
        // Always true, so only the per-message test limits moves and copies.
        return true;
    }

    public boolean isCopyCapable(Account account) {
        return true;
    }

    /** A message without a uid or with only a local one was never synced and cannot be moved. */
    public boolean isMoveCapable(Message message) {
        String uid = message.getUid();
        // Example: a uid starting with "K9LOCAL:" gives false, and so does a null uid.
        return uid != null && !uid.startsWith(LOCAL_UID_PREFIX);
    }

    public boolean isCopyCapable(Message message) {
        return isMoveCapable(message);
    }

    public void moveMessages(Account account, String srcFolder, Message[] messages, String destFolder,
            MessagingListener listener) {
        moveOrCopy(account, srcFolder, messages, destFolder, true);
    }

    public void copyMessages(Account account, String srcFolder, Message[] messages, String destFolder,
            MessagingListener listener) {
        moveOrCopy(account, srcFolder, messages, destFolder, false);
    }

    private void moveOrCopy(Account account, String srcFolder, Message[] messages, String destFolder, boolean move) {
        // Moving or copying into the same folder does nothing.
        if (srcFolder.equals(destFolder)) {
            return;
        }
        List<Message> capable = new ArrayList<Message>();
        for (Message message : messages) {
            // Messages that fail the test are dropped silently; example: of three messages, one
            // with a local uid, two are moved.
            if (move ? isMoveCapable(message) : isCopyCapable(message)) {
                capable.add(message);
            }
        }
        try {
            LocalStore store = account.getLocalStore();
            LocalStore.LocalFolder source = store.getFolder(srcFolder);
            Message[] toDo = capable.toArray(new Message[capable.size()]);
            if (move) {
                // The destination is looked up by name in the same account's store.
                source.moveMessages(toDo, store.getFolder(destFolder));
            } else {
                source.copyMessages(toDo, store.getFolder(destFolder));
            }
        } catch (MessagingException e) {
            Log.e("k9", "Unable to " + (move ? "move" : "copy") + " messages to " + destFolder, e);
        }
    }

    /**
     * Unlike the other operations here, store errors reach the caller.
     */
    public void markAllMessagesRead(Account account, String folder) throws MessagingException {
        LocalStore.LocalFolder localFolder = account.getLocalStore().getFolder(folder);
        localFolder.setFlags(localFolder.getMessages(), Flag.SEEN, true);
    }

    public void expunge(Account account, String folder, MessagingListener listener) {
        try {
            // Errors are logged, not thrown, so callers cannot tell whether the expunge happened.
            account.getLocalStore().getFolder(folder).expunge();
        } catch (MessagingException e) {
            Log.e("k9", "Unable to expunge " + folder, e);
        }
    }
}
