/*
 * Tests the Email Lists page and the list detail screen with addresses picked from contacts. Each
 * saved list also exists as a contact with the list's name, and contactsNamed counts such contacts
 * through the contacts provider. save types a name and taps save, and passes a result back to the
 * main screen only when the detail screen accepted the save and finished.
 */
package elite;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.R;
import com.example.android.contactslist.EmailListDetail;
import com.example.android.contactslist.ui.EmailListFromContacts;

import elite.database.EmailListDbAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.ContactsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Email Lists page and the list detail, with addresses picked from contacts. */
public class EmailListsTest extends AppTestCase {

	/**
	 * Counts contacts whose display name equals the given name exactly.
	 */
	private int contactsNamed(String name) {
		Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
				ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[] { name }, null);
		return cursor.getCount();
	}

	private void save(EmailListDetail detail, String name, EntryPointActivity main) {
		((EditText) detail.findViewById(R.id.emaillist_name)).setText(name);
		click(detail, R.id.emaillist_save);
		if (detail.isFinishing()) {
			// Robolectric does not return results on its own, so the main screen receives
			// RESULT_OK here; this makes its list show the saved list.
			shadowOf(main).receiveResult(new Intent(main, EmailListDetail.class), Activity.RESULT_OK, null);
			idle();
		}
	}

	@Test
	public void aListIsMadeFromPickedContactsReopenedRenamedAndDeletedWithItsContact() throws Exception {
		ContactsProvider.addContact(context.getContentResolver(), "Ann Lee", new String[] { "ann@mail.example" }, new String[0]);
		ContactsProvider.addContact(context.getContentResolver(), "Ben Ortiz", new String[] { "ben@mail.example" }, new String[0]);
		EntryPointActivity main = startMain();
		View page = page(main, FragmentAdapter.EmailLists);
		page.findViewById(R.id.bTodo1).performClick();
		EmailListDetail detail = startNext(main, EmailListDetail.class);

		click(detail, R.id.emaillist_add);
		EmailListFromContacts picker = startNext(detail, EmailListFromContacts.class);
		ListView contacts = (ListView) picker.findViewById(R.id.list_id);
		// The picker loads in the background; this polls for up to two seconds, idling on each
		// pass.
		for (int i = 0; i < 100 && contacts.getAdapter() == null; i++) {
			Thread.sleep(20);
			idle();
		}
		contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.checkBox1).performClick();
		contacts.getAdapter().getView(1, null, contacts).findViewById(R.id.checkBox1).performClick();
		click(picker, R.id.btnOK);
		// The detail screen gets a cancelled result with no data, yet still shows both picked
		// addresses, so the count does not depend on result data.
		shadowOf(detail).receiveResult(new Intent(detail, EmailListFromContacts.class), Activity.RESULT_CANCELED, null);
		assertEquals(2, ((ListView) detail.findViewById(R.id.emaillist_entries)).getAdapter().getCount());
		save(detail, "Team", main);

		ListView lists = (ListView) page.findViewById(R.id.emaillist2);
		assertEquals(1, lists.getAdapter().getCount());
		// Saving a list creates one contact with the list's name.
		assertEquals(1, contactsNamed("Team"));
		shadowOf(lists).performItemClick(0);
		detail = startNext(main, EmailListDetail.class);
		assertEquals("Team", ((TextView) detail.findViewById(R.id.emaillist_name)).getText().toString());
		assertEquals(2, ((ListView) detail.findViewById(R.id.emaillist_entries)).getAdapter().getCount());
		// Renaming replaces the list's contact: the old name leaves the contacts and the new one
		// appears.
		save(detail, "Crew", main);
		assertEquals(0, contactsNamed("Team"));
		assertEquals(1, contactsNamed("Crew"));

		// Menu.FIRST + 1 in this page's group deletes the list and its contact; the member
		// contacts remain.
		contextMenu(main, EmailListsFragment.FRAGMENT_GROUPID, android.view.Menu.FIRST + 1, lists.getAdapter().getItemId(0));
		assertEquals(0, lists.getAdapter().getCount());
		assertEquals(0, contactsNamed("Crew"));
		assertEquals(1, contactsNamed("Ann Lee"));
	}

	@Test
	public void anEmptyOrDuplicateNameIsRefused() throws Exception {
		new EmailListDbAdapter(context).open().createEmailList("Team");
		EntryPointActivity main = startMain();
		page(main, FragmentAdapter.EmailLists).findViewById(R.id.bTodo1).performClick();
		EmailListDetail detail = startNext(main, EmailListDetail.class);

		// An empty name is refused with the same text the Auto Texts screen uses for empty input.
		save(detail, "", main);
		assertEquals(main.getString(R.string.auto_text_empty), ShadowToast.getTextOfLatestToast());
		// A name that is already taken is refused with a toast naming it, and the detail screen
		// stays open.
		save(detail, "Team", main);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Team"));
		assertFalse(detail.isFinishing());
		// Asking for the entries of a list that does not exist gives an empty cursor, not an
		// error.
		assertEquals(0, new EmailListDbAdapter(context).open().fetchAllEmailEntriesForList("No such list").getCount());
	}
}
