/*
 * Exercises the main screen's batch and menu operations against the test account's local store.
 * Every test starts from three of today's INBOX messages, listed on the All Email page. It checks
 * rows through their checkboxes, clicks a menu item, then reads flags and counts straight from the
 * store's INBOX folder. The helpers rely on the `main` and `days` fields that the `@Before` method
 * sets, so a test that starts the screen again must refresh both fields itself.
 */
package elite;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.cyralin.R;
import com.fsck.k9.activity.ChooseFolder;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.store.LocalStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's menu on the messages checked on the All Email page. */
public class OperationsTest extends AppTestCase {
	private EntryPointActivity main;
	/**
	 * The All Email page's day-grouped list. All three setup messages are dated the same day, so
	 * they share the first group, which is what `shown()` counts.
	 */
	private ExpandableListView days;

	@Before
	public void startWithThreeMessagesOfToday() throws Exception {
		addMessage("INBOX", "1", "ann@mail.example", "Banana", daysAgo(0));
		addMessage("INBOX", "2", "ben@mail.example", "Apple", daysAgo(0));
		addMessage("INBOX", "3", "cat@mail.example", "Cherry", daysAgo(0));
		main = startMain();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(FragmentAdapter.AllEmail, false);
		idle();
		days = (ExpandableListView) main.findViewById(R.id.lAllEmailsForLastWeek1);
	}

	/**
	 * Clicks the checkbox of every row, in every group, whose subject equals the given one; null
	 * children are skipped. The row is built through `getChildView` with no convert view, so the
	 * click does not depend on the row being laid out on screen.
	 */
	private void check(String subject) {
		ExpandableMessageListAdapter adapter = (ExpandableMessageListAdapter) days.getExpandableListAdapter();
		for (int group = 0; group < adapter.getGroupCount(); group++) {
			for (int i = 0; i < adapter.getChildrenCount(group); i++) {
				Object holder = adapter.getChild(group, i);
				// Children are cast to `MessageInfoHolder`. A subject shared by several messages
				// checks each of them.
				if (holder != null && ((com.fsck.k9.activity.MessageInfoHolder) holder).message.getSubject().equals(subject)) {
					adapter.getChildView(group, i, false, null, days).findViewById(R.id.message_checkbox).performClick();
				}
			}
		}
	}

	/**
	 * Picks the item as if from the activity's options menu, then idles so work posted to the
	 * looper is done before the asserts run.
	 */
	private void menu(int item) {
		shadowOf(main).clickMenuItem(item);
		idle();
	}

	private LocalStore.LocalFolder folder(String name) throws Exception {
		return account.getLocalStore().getFolder(name);
	}

	/**
	 * Counts only the first group's children, or 0 once no group is left. With every setup message
	 * in one day group, this is the number still listed.
	 */
	private int shown() {
		return days.getExpandableListAdapter().getGroupCount() == 0 ? 0 : days.getExpandableListAdapter().getChildrenCount(0);
	}

	@Test
	public void deleteHidesTheMessageAndExpungeRemovesItFromTheStore() throws Exception {
		check("Apple");
		menu(R.id.batch_delete);
		// Delete only marks the message. It leaves the list at once, but the store keeps it with
		// the `DELETED` flag.
		assertEquals(2, shown());
		assertTrue(folder("INBOX").getMessage("2").isSet(Flag.DELETED));

		// Expunge then removes the marked message: uid 2 is gone and the folder count falls from 3
		// to 2.
		menu(R.id.expunge);
		assertNull(folder("INBOX").getMessage("2"));
		assertEquals(2, folder("INBOX").getMessageCount());
	}

	@Test
	public void markReadUnreadAndFlagChangeTheStore() throws Exception {
		check("Apple");
		menu(R.id.batch_mark_read);
		assertTrue(folder("INBOX").getMessage("2").isSet(Flag.SEEN));
		menu(R.id.batch_flag);
		assertTrue(folder("INBOX").getMessage("2").isSet(Flag.FLAGGED));
		// No new check is made before this step, so the checked message stays selected across the
		// earlier menu actions; unread clears `SEEN` on it again.
		menu(R.id.batch_mark_unread);
		assertFalse(folder("INBOX").getMessage("2").isSet(Flag.SEEN));
	}

	@Test
	public void moveAndCopyGoToTheFolderPickedInChooseFolder() throws Exception {
		// The chooser lists exactly these two folders, so position 0 is Archive and position 1 is
		// Spam, as the later asserts show.
		folder("Archive").create();
		folder("Spam").create();
		check("Apple");
		menu(R.id.batch_move);
		ChooseFolder chooser = startNext(main, ChooseFolder.class);
		ListView folders = chooser.getListView();
		assertEquals(2, folders.getAdapter().getCount());
		shadowOf(folders).performItemClick(0);
		// The chooser's result code and intent, set by the item click, are handed back to the main
		// activity as if the chooser had finished; this is what performs the move.
		shadowOf(main).receiveResult(new Intent(main, ChooseFolder.class), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		idle();
		assertEquals("Archive", shadowOf(chooser).getResultIntent().getStringExtra(ChooseFolder.EXTRA_NEW_FOLDER));
		// Moved, not copied: Archive gains the message, INBOX loses uid 2, and the day group falls
		// to two rows.
		assertEquals(1, folder("Archive").getMessageCount());
		assertNull(folder("INBOX").getMessage("2"));
		assertEquals(2, shown());

		check("Cherry");
		menu(R.id.batch_copy);
		chooser = startNext(main, ChooseFolder.class);
		shadowOf(chooser.getListView()).performItemClick(1);
		shadowOf(main).receiveResult(new Intent(main, ChooseFolder.class), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		// Copy adds the message to Spam while INBOX keeps its two remaining messages.
		assertEquals(1, folder("Spam").getMessageCount());
		assertEquals(2, folder("INBOX").getMessageCount());
	}

	@Test
	public void archiveAndSpamMoveToTheAccountsFolders() throws Exception {
		check("Apple");
		menu(R.id.batch_archive);
		check("Cherry");
		menu(R.id.batch_spam);
		// Each folder holds only the one message sent to it. Two of the three left the list, so
		// one row remains.
		assertEquals("Apple", folder("Archive").getMessages()[0].getSubject());
		assertEquals("Cherry", folder("Spam").getMessages()[0].getSubject());
		assertEquals(1, shown());
	}

	@Test
	public void aLocalOnlyMessageIsNotMoved() throws Exception {
		// A null uid gives a message that was never synced. The screen is restarted so it is
		// listed, and `main` and `days` are refreshed because the helpers read them.
		addMessage("INBOX", null, "draft@mail.example", "Draft", daysAgo(1));
		main = startMain();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(FragmentAdapter.AllEmail, false);
		idle();
		days = (ExpandableListView) main.findViewById(R.id.lAllEmailsForLastWeek1);
		check("Draft");
		menu(R.id.batch_archive);
		// Archiving is refused with a toast and nothing moves: INBOX keeps the three setup
		// messages plus this one, four in all.
		assertEquals(main.getString(R.string.move_copy_cannot_copy_unsynced_message), ShadowToast.getTextOfLatestToast());
		assertEquals(4, folder("INBOX").getMessageCount());
	}

	@Test
	public void markAllAsReadAsksFirst() throws Exception {
		menu(R.id.mark_all_as_read);
		// The menu item only opens a confirmation; until its positive button is pressed, nothing
		// in the store changes.
		assertFalse(folder("INBOX").getMessage("1").isSet(Flag.SEEN));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// No row was checked in this test, yet after confirming every INBOX message is `SEEN`.
		for (LocalStore.LocalMessage message : folder("INBOX").getMessages()) {
			assertTrue(message.isSet(Flag.SEEN));
		}
	}

	@Test
	public void sortBySubjectOrdersTheGroups() throws Exception {
		menu(R.id.sort_by_subject);
		ExpandableMessageListAdapter adapter = (ExpandableMessageListAdapter) days.getExpandableListAdapter();
		// `getAllMessages` gives the flat order across groups. Added as Banana, Apple, Cherry,
		// they now come out as Apple, Banana, Cherry.
		assertEquals("Apple", adapter.getAllMessages().get(0).message.getSubject());
		assertEquals("Cherry", adapter.getAllMessages().get(2).message.getSubject());
	}
}
