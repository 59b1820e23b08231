/*
 * A plain stand-in for a mail server sync, used by the start command and the tests. Fetching mail
 * is not part of this app; this class fills one account's local store from the sample mailbox
 * resource standin/sample-mailbox.mbox, the way a sync would.
 */
package standin;

import android.content.Context;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.store.LocalStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SampleMailbox {

    private static final String RESOURCE = "standin/sample-mailbox.mbox";

    /**
     * Syncs the sample mailbox into the first account (made when there is none): creates the
     * folders INBOX, Archive, Spam and Sent and appends the messages to INBOX. Returns the account.
     */
    public static Account sync(Context context) {
        Preferences preferences = Preferences.getPreferences(context);
        Account[] accounts = preferences.getAccounts();
        Account account;
        if (accounts.length > 0) {
            account = accounts[0];
        } else {
            account = preferences.newAccount();
            account.setEmail("me@mail.example");
        }
        try {
            LocalStore store = account.getLocalStore();
            LocalStore.LocalFolder inbox = store.getFolder("INBOX");
            inbox.create();
            store.getFolder("Archive").create();
            store.getFolder("Spam").create();
            store.getFolder("Sent").create();
            inbox.appendMessages(readMessages());
        } catch (MessagingException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
        return account;
    }

    /** The mailbox's messages; each one's uid is its 1-based position in the mailbox. */
    private static Message[] readMessages() throws IOException, ParseException {
        List<Message> messages = new ArrayList<Message>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                SampleMailbox.class.getClassLoader().getResourceAsStream(RESOURCE), StandardCharsets.UTF_8));
        try {
            List<String> lines = new ArrayList<String>();
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("From ") && !lines.isEmpty()) {
                    messages.add(parse(lines, messages.size() + 1));
                    lines.clear();
                }
                lines.add(line);
            }
            if (!lines.isEmpty()) {
                messages.add(parse(lines, messages.size() + 1));
            }
        } finally {
            reader.close();
        }
        return messages.toArray(new Message[messages.size()]);
    }

    /** One message: its "From " line, the headers up to the first blank line, then the body. */
    private static Message parse(List<String> lines, int position) throws ParseException {
        Message message = new Message();
        message.setUid(String.valueOf(position));
        message.setFlag(Flag.X_DOWNLOADED_FULL, true);
        int i = 1;
        for (; i < lines.size() && lines.get(i).length() > 0; i++) {
            String header = lines.get(i);
            int colon = header.indexOf(':');
            String name = header.substring(0, colon);
            String value = header.substring(colon + 1).trim();
            if (name.equalsIgnoreCase("From")) {
                message.setFrom(Address.parse(value));
            } else if (name.equalsIgnoreCase("To")) {
                message.setRecipients(Message.RecipientType.TO, Address.parse(value));
            } else if (name.equalsIgnoreCase("Subject")) {
                message.setSubject(value);
            } else if (name.equalsIgnoreCase("Date")) {
                Date date = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).parse(value);
                message.setSentDate(date);
                message.setInternalDate(date);
            } else if (name.equalsIgnoreCase("Status")) {
                message.setFlag(Flag.SEEN, value.contains("R"));
            } else if (name.equalsIgnoreCase("X-Status")) {
                message.setFlag(Flag.FLAGGED, value.contains("F"));
            }
        }
        StringBuilder body = new StringBuilder();
        for (i++; i < lines.size(); i++) {
            body.append(lines.get(i)).append('\n');
        }
        message.setTextContent(body.toString().trim());
        return message;
    }
}
