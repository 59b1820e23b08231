/*
 * Checks local-store and controller rules that the screens rely on, using messages stored through
 * AppTestCase.addMessage. The search helper runs the controller's local search over INBOX only and
 * collects the subjects it receives through the listener. The helper returns right after the
 * search call, so its result is complete only if the listener is called before searchLocalMessages
 * returns.
 */
package com.fsck.k9;

import com.fsck.k9.controller.MessagingController;
import com.fsck.k9.controller.MessagingListener;
import com.fsck.k9.helper.Contacts;
import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.store.LocalStore;

import elite.AppTestCase;

import org.junit.Test;

import standin.ContactsProvider;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Rules of the local store and controller that the pages rest on. */
public class MailCoreTest extends AppTestCase {

	private List<String> search(String query, Flag[] required, Flag[] forbidden) {
		final List<String> found = new ArrayList<String>();
		MessagingController.getInstance((android.app.Application) context).searchLocalMessages(null, new String[] { "INBOX" }, null,
				query, false, required, forbidden, new MessagingListener() {
					@Override
					public void listLocalMessagesAddMessages(Account account, String folder, List<Message> messages) {
						for (Message message : messages) {
							found.add(message.getSubject());
						}
					}
				});
		return found;
	}

	@Test
	public void searchMatchesSubjectOrAddressesWithRequiredAndForbiddenFlags() throws Exception {
		addMessage("INBOX", "1", "\"Ann Lee\" <ann@mail.example>", "Lunch", daysAgo(2), Flag.SEEN);
		addMessage("INBOX", "2", "shop@store.example", "Invoice", daysAgo(1), Flag.FLAGGED);
		addMessage("INBOX", "3", "ben@mail.example", "Plans for lunch", daysAgo(0));
		// This message is in another folder, so none of the INBOX-only searches below may return
		// it.
		addMessage("Archive", "4", "ann@mail.example", "Old lunch", daysAgo(9));

		// Matching ignores case: "LUNCH" finds both INBOX subjects that contain "lunch" or
		// "Lunch".
		assertEquals(2, search("LUNCH", null, null).size());
		// A query can match the sender's display name, not only the subject.
		assertEquals("[Lunch]", search("ann lee", null, null).toString());
		assertEquals("[Invoice]", search(null, new Flag[] { Flag.FLAGGED }, null).toString());
		// The forbidden SEEN flag drops the first message even though its subject matches.
		assertEquals("[Plans for lunch]", search("lunch", null, new Flag[] { Flag.SEEN }).toString());
	}

	@Test
	public void theVaultSplitsCalendarMailFromTheRest() throws Exception {
		addMessage("LOCAL_VAULT", "1", "ann@mail.example", "Kept", daysAgo(1));
		addMessage("LOCAL_VAULT", "2", "ann@mail.example", "Dentist", daysAgo(1), Flag.E_CALENDAR_EMAIL);
		LocalStore.LocalFolder vault = account.getLocalStore().getFolder("LOCAL_VAULT");

		// true returns only the vault messages flagged as calendar mail, and false returns the
		// rest; each call here yields exactly one.
		assertEquals("Dentist", vault.getMessagesFromVault(true)[0].getSubject());
		assertEquals(1, vault.getMessagesFromVault(true).length);
		assertEquals("Kept", vault.getMessagesFromVault(false)[0].getSubject());
		assertEquals(1, vault.getMessagesFromVault(false).length);
	}

	@Test
	public void friendlyAddressesPreferTheContactsNameThenTheirOwnName() {
		ContactsProvider.addContact(context.getContentResolver(), "Ann Lee", new String[] { "ann@mail.example" }, new String[0]);
		Address[] addresses = Address.parse("\"Annie\" <ann@mail.example>, \"Ben O.\" <ben@mail.example>, cat@mail.example");

		// A contact's name replaces the name given in the message. Without a contacts source
		// (null), the address's own name is used, and the bare address when it has none.
		assertEquals("Ann Lee, Ben O., cat@mail.example", Address.toFriendly(addresses, Contacts.getInstance(context)).toString());
		assertEquals("Annie, Ben O., cat@mail.example", Address.toFriendly(addresses, null).toString());
	}
}
