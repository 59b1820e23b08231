/*
 * Tests the main screen's grouping pages. The contacts page groups INBOX mail whose sender matches
 * a contact's address. The flags page groups mail whose sender contains a flag the user typed. The
 * All Email page groups mail by day. Each test seeds the store, and the contacts provider where
 * needed, before `startMain`. `list()` switches the pager and idles before looking a page's list
 * up. The last test follows a cut-short group to its own full-list screen, for contacts and for
 * flags.
 */
package elite;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cyralin.R;
import com.fsck.k9.activity.MessageInfoHolder;
import com.fsck.k9.controller.MessagingController;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Message;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ContactsProvider;

import java.lang.reflect.Field;
import java.text.DateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The three grouping pages: Contacts, Flags and All Email, and their whole-group screens. */
public class PagesTest extends AppTestCase {

	/**
	 * The page must be current and the looper idle before `findViewById`, so that the page's list
	 * is in the view tree.
	 */
	private static ExpandableListView list(EntryPointActivity main, int page, int id) {
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(page, false);
		idle();
		return (ExpandableListView) main.findViewById(id);
	}

	@Test
	public void contactsPageGroupsMailOfContactsUnderTheirNamesAndExpandsAll() throws Exception {
		// The contact's address differs from the sender only in letter case, yet the message is
		// grouped, so matching ignores case. The stranger's message joins no group.
		ContactsProvider.addContact(context.getContentResolver(), "Ann Lee", new String[] { "Ann.Lee@mail.example" }, new String[0]);
		addMessage("INBOX", "1", "ann.lee@mail.example", "Lunch", daysAgo(1));
		addMessage("INBOX", "2", "stranger@else.example", "Offer", daysAgo(1));
		EntryPointActivity main = startMain();

		ExpandableListView contacts = list(main, FragmentAdapter.Contacts, R.id.lContactEmails1);
		assertEquals(1, contacts.getExpandableListAdapter().getGroupCount());
		assertEquals("Ann Lee", contacts.getExpandableListAdapter().getGroup(0));
		assertEquals(1, contacts.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(View.GONE, main.findViewById(R.id.tvNoContactEmails1).getVisibility());

		// The expand-all button toggles: the first click opens every group and the second closes
		// them.
		click(main, R.id.expandallcontacts);
		assertTrue(contacts.isGroupExpanded(0));
		click(main, R.id.expandallcontacts);
		assertFalse(contacts.isGroupExpanded(0));
		// Clicking the group row at position 0 expands that group again.
		contacts.performItemClick(contacts.getChildAt(0), 0, 0);
		assertTrue(contacts.isGroupExpanded(0));

		// Deleted elsewhere, the message leaves its group when the folder is listed again.
		MessagingController.getInstance(main.getApplication()).deleteMessages(new Message[] { account.getLocalStore().getFolder("INBOX").getMessage("1") }, null);
		main.getManager().doit();
		idle();
		assertEquals(0, contacts.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void contactsPageSaysSoWhenNoMailComesFromAContact() throws Exception {
		addMessage("INBOX", "1", "stranger@else.example", "Offer", daysAgo(1));
		EntryPointActivity main = startMain();

		list(main, FragmentAdapter.Contacts, R.id.lContactEmails1);
		// With no mail from a contact, the empty text shows and the expand-all button is disabled.
		assertEquals(View.VISIBLE, main.findViewById(R.id.tvNoContactEmails1).getVisibility());
		assertFalse(main.findViewById(R.id.expandallcontacts).isEnabled());
	}

	@Test
	public void flagsPageShowsItsTutorialUntilAFlagGroupsTheMailWhoseSenderContainsIt() throws Exception {
		addMessage("INBOX", "1", "news@Newsletter.example", "Tips", daysAgo(2));
		addMessage("INBOX", "2", "ann.lee@mail.example", "Lunch", daysAgo(1));
		EntryPointActivity main = startMain();
		ExpandableListView flags = list(main, FragmentAdapter.Flags, R.id.lFlaggedEmails1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.svFlagsTutorial).getVisibility());

		click(main, R.id.bTodo);
		// The flag entry dialog is the latest dialog shown. Its text field is found by walking the
		// dialog's view tree.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText text = findEditText(dialog.getWindow().getDecorView());
		// The typed flag differs in case from the sender's domain. It still matches, and the group
		// title shows it lower-cased.
		text.setText("NewsLetter");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// A single flag is enough to hide the tutorial.
		assertEquals(View.GONE, main.findViewById(R.id.svFlagsTutorial).getVisibility());
		assertEquals(1, flags.getExpandableListAdapter().getGroupCount());
		assertEquals("newsletter", flags.getExpandableListAdapter().getGroup(0));
		assertEquals(1, flags.getExpandableListAdapter().getChildrenCount(0));
		// The flag is kept: a new start groups by it again.
		ExpandableListView again = list(startMain(), 1, R.id.lFlaggedEmails1);
		assertEquals(1, again.getExpandableListAdapter().getGroupCount());
	}

	/**
	 * Depth-first search that returns the first `EditText` in child order, or null when the tree
	 * has none.
	 */
	private static EditText findEditText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				EditText found = findEditText(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void allEmailPageGroupsByDayNewestFirst() throws Exception {
		addMessage("INBOX", "1", "a@x.example", "Old", daysAgo(9));
		addMessage("INBOX", "2", "b@x.example", "Yesterday's", daysAgo(1));
		addMessage("INBOX", "3", "c@x.example", "Today's", new java.util.Date());
		// The DELETED message of yesterday is not listed, so the Yesterday group holds one row,
		// not two.
		addMessage("INBOX", "4", "d@x.example", "Gone", daysAgo(1), Flag.DELETED);
		EntryPointActivity main = startMain();

		ExpandableListView days = list(main, FragmentAdapter.AllEmail, R.id.lAllEmailsForLastWeek1);
		assertEquals(3, days.getExpandableListAdapter().getGroupCount());
		assertEquals("Today", days.getExpandableListAdapter().getGroup(0));
		assertEquals("Yesterday", days.getExpandableListAdapter().getGroup(1));
		// Days before yesterday are titled with the medium date format; the nine-day-old message
		// gets its own dated group.
		assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(daysAgo(9)), days.getExpandableListAdapter().getGroup(2));
		assertEquals(1, days.getExpandableListAdapter().getChildrenCount(1));
	}

	@Test
	public void aGroupCutShortOpensItsWholeListOnItsOwnScreen() throws Exception {
		ContactsProvider.addContact(context.getContentResolver(), "Ann Lee", new String[] { "ann@mail.example" }, new String[0]);
		// Five messages from one contact, one a day from 1 to 5 days ago, all in a single contact
		// group.
		for (int i = 1; i <= 5; i++) {
			addMessage("INBOX", String.valueOf(i), "ann@mail.example", "Note " + i, daysAgo(i));
		}
		// The first screen of a new process: no manager has set the shared context yet.
		Field shared = MessageManager.class.getDeclaredField("context");
		shared.setAccessible(true);
		shared.set(null, null);
		EntryPointActivity main = startMain();
		ExpandableListView contacts = list(main, FragmentAdapter.Contacts, R.id.lContactEmails1);
		ExpandableMessageListAdapter adapter = (ExpandableMessageListAdapter) contacts.getExpandableListAdapter();
		// The group holds `TRUNCATED_SIZE` message rows plus one extra child at index
		// `TRUNCATED_SIZE`, the row that opens the whole list.
		assertEquals(ExpandableMessageListAdapter.TRUNCATED_SIZE + 1, adapter.getChildrenCount(0));
		// The sender shows the contact's display name, not the address.
		assertEquals("Ann Lee", ((MessageInfoHolder) adapter.getChild(0, 0)).sender.toString());

		// `onChildClick` is called directly with a null view, group 0 and the extra child's
		// position; it must start `ContactEmailsActivity`.
		adapter.onChildClick(contacts, null, 0, ExpandableMessageListAdapter.TRUNCATED_SIZE, 0);
		ContactEmailsActivity whole = startNext(main, ContactEmailsActivity.class);
		assertEquals(whole.getString(R.string.all_contact_list), ((TextView) whole.findViewById(R.id.contacttextview1)).getText().toString());
		// The whole-list screen shows all five messages.
		assertEquals(5, ((ExpandableListView) whole.findViewById(R.id.elvContactEmails)).getExpandableListAdapter().getChildrenCount(0));

		// The adapter at index 1 is used as the flags page's adapter. The added flag is contained
		// in the sender, and the same extra-row click on it opens the flagged screen with all
		// five.
		ExpandableMessageListAdapter flags = main.getManager().adapters.get(1);
		main.addFlag("ann");
		flags.onChildClick(contacts, null, 0, ExpandableMessageListAdapter.TRUNCATED_SIZE, 0);
		FlaggedEmailsActivity flagged = startNext(main, FlaggedEmailsActivity.class);
		assertEquals(5, ((ExpandableListView) flagged.findViewById(R.id.elvFlaggedEmails)).getExpandableListAdapter().getChildrenCount(0));
	}
}
