/*
 * Tests opening a message from the All Email page, stepping through the list in the message view,
 * adding a message to the vault and adding a message to a calendar through the chooser screen.
 * Messages come from addMessage, and calendar events and reminders are read back through the
 * calendar provider. Results of the chooser are delivered to the message view by hand, since
 * Robolectric does not return them.
 */
package elite;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyralin.R;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.store.LocalStore;

import org.junit.Test;

import standin.CalendarProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A message opened from a page, stepped through, and added to the vault and to a calendar. */
public class MessageViewTest extends AppTestCase {

	/**
	 * Shows the All Email page, expands its first day and clicks that day's first message as a tap
	 * would, then builds the message view it starts. At least one message must exist in the first
	 * group.
	 */
	private MyMessageView openFirstOfAllEmail(EntryPointActivity main) {
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(FragmentAdapter.AllEmail, false);
		idle();
		ExpandableListView days = (ExpandableListView) main.findViewById(R.id.lAllEmailsForLastWeek1);
		days.expandGroup(0);
		((ExpandableMessageListAdapter) days.getExpandableListAdapter()).onChildClick(days, null, 0, 0, 0);
		return startNext(main, MyMessageView.class);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static ListView pageList(EntryPointActivity main, int page) {
		return (ListView) page(main, page).findViewById(android.R.id.list);
	}

	@Test
	public void showsTheMessageAndStepsThroughItsList() throws Exception {
		// Both messages are from today; the one with uid 1 is listed first, so the view opens on
		// it.
		addMessage("INBOX", "1", "\"Ann Lee\" <ann@mail.example>", "Newer", daysAgo(0));
		addMessage("INBOX", "2", "ben@mail.example", "Older", daysAgo(0));
		MyMessageView view = openFirstOfAllEmail(startMain());

		// The sender field shows the display name, and the recipient field shows the account's
		// address.
		assertEquals("Ann Lee", text(view, R.id.from));
		assertEquals("me@mail.example", text(view, R.id.to));
		assertEquals("Newer", text(view, R.id.subject));
		assertEquals("Body of Newer", text(view, R.id.body));
		// On the first message Previous is disabled; after one step Next is disabled on the last
		// message.
		assertFalse(view.findViewById(R.id.previous).isEnabled());

		click(view, R.id.next);
		assertEquals("Older", text(view, R.id.subject));
		assertFalse(view.findViewById(R.id.next).isEnabled());
		click(view, R.id.previous);
		assertEquals("Newer", text(view, R.id.subject));
	}

	@Test
	public void vaultPageListsTheVaultMailThatIsNotCalendarMailAndOpensIt() throws Exception {
		addMessage("INBOX", "1", "ann@mail.example", "Keep me", daysAgo(1));
		// A calendar-flagged message already in the vault folder must not appear on the Vault
		// page.
		addMessage(MyMessageView.VAULT_FOLDER, "9", "ann@mail.example", "Meeting", daysAgo(3), Flag.E_CALENDAR_EMAIL);
		EntryPointActivity main = startMain();
		MyMessageView view = openFirstOfAllEmail(main);

		click(view, R.id.add_to_vault);
		ListView vault = pageList(main, FragmentAdapter.Vault);
		// The Vault page lists only the message just added from the inbox, and opening it shows
		// that message.
		assertEquals(1, vault.getAdapter().getCount());
		shadowOf(vault).performItemClick(0);
		MyMessageView opened = startNext(main, MyMessageView.class);
		assertEquals("Keep me", text(opened, R.id.subject));
	}

	@Test
	public void vaultAndCalendarPagesNeedASingleAccount() throws Exception {
		VaultFragment.listDirty = true;
		CalendarFragment.listDirty = true;
		// No account is ever created in this test, so neither page gets an adapter and the vault
		// list has no read-overview view.
		EntryPointActivity main = startMain();
		ListView vault = pageList(main, FragmentAdapter.Vault);
		assertEquals(null, ((android.view.View) vault.getParent()).findViewById(R.id.showReadOverview));
		assertEquals(null, vault.getAdapter());
		assertEquals(null, pageList(main, FragmentAdapter.Calendar).getAdapter());
		// Both flags are static, so they are set back to false here for the tests that follow.
		VaultFragment.listDirty = false;
		CalendarFragment.listDirty = false;
	}

	@Test
	public void addToCalendarInsertsAnEventWithItsReminderAndListsTheMessageOnTheCalendarPage() throws Exception {
		long personal = CalendarProvider.addCalendar(context.getContentResolver(), "Personal");
		CalendarProvider.addCalendar(context.getContentResolver(), "Work");
		LocalStore.LocalMessage inbox = addMessage("INBOX", "1", "ann@mail.example", "Dentist", daysAgo(1));
		EntryPointActivity main = startMain();
		MyMessageView view = openFirstOfAllEmail(main);

		click(view, R.id.add_to_calendar);
		AddToCalendar chooser = startNext(view, AddToCalendar.class);
		ListView calendars = (ListView) chooser.findViewById(R.id.listView11);
		// Both calendars are listed, and the first row, which is checked next, is expected to be
		// the first calendar added.
		assertEquals(2, calendars.getAdapter().getCount());
		((CheckBox) calendars.getChildAt(0).findViewById(R.id.checkBox1)).setChecked(true);
		// A checked row's view recycled for the unchecked row shows that row unchecked.
		assertFalse(((CheckBox) calendars.getAdapter().getView(1, calendars.getChildAt(0), calendars).findViewById(R.id.checkBox1)).isChecked());
		((Spinner) chooser.findViewById(R.id.spinner11)).setSelection(3);
		idle();
		click(chooser, R.id.calendarOK);
		shadowOf(view).receiveResult(new Intent(view, AddToCalendar.class), shadowOf(chooser).getResultCode(),
				shadowOf(chooser).getResultIntent());

		Cursor event = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
				new String[] { CalendarContract.Events._ID, CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.TITLE }, null, null, null);
		assertTrue(event.moveToFirst());
		assertEquals(1, event.getCount());
		assertEquals(personal, event.getLong(1));
		assertEquals("Dentist", event.getString(2));
		Cursor reminder = context.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
				new String[] { CalendarContract.Reminders.EVENT_ID, CalendarContract.Reminders.MINUTES }, null, null, null);
		assertTrue(reminder.moveToFirst());
		assertEquals(event.getLong(0), reminder.getLong(0));
		assertEquals(5, reminder.getInt(1));
		// After the event is added, the inbox message carries the calendar flag, so it moves from
		// the Vault page's list to the Calendar page's list.
		assertTrue(inbox.getFolder().getAccount().getLocalStore().getFolder("INBOX").getMessage("1").isSet(Flag.E_CALENDAR_EMAIL));
		assertEquals(1, pageList(main, FragmentAdapter.Calendar).getAdapter().getCount());
		assertEquals(0, pageList(main, FragmentAdapter.Vault).getAdapter().getCount());
	}

	@Test
	public void cancellingTheCalendarChangesNothing() throws Exception {
		CalendarProvider.addCalendar(context.getContentResolver(), "Personal");
		addMessage("INBOX", "1", "ann@mail.example", "Dentist", daysAgo(1));
		MyMessageView view = openFirstOfAllEmail(startMain());

		click(view, R.id.add_to_calendar);
		AddToCalendar chooser = startNext(view, AddToCalendar.class);
		((CheckBox) ((ListView) chooser.findViewById(R.id.listView11)).getChildAt(0).findViewById(R.id.checkBox1)).setChecked(true);
		// Cancel finishes the chooser with RESULT_CANCELED, even though a calendar was checked.
		click(chooser, R.id.calendarCancel);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
		shadowOf(view).receiveResult(new Intent(view, AddToCalendar.class), Activity.RESULT_CANCELED, null);
		click(view, R.id.add_to_calendar);
		chooser = startNext(view, AddToCalendar.class);
		// Leaving without OK or Cancel, as the back key does, returns nothing either.
		chooser.finish();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());

		assertEquals(0, context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null).getCount());
		// No event was inserted and the message was not flagged; the account field is set because
		// addMessage created the account.
		assertFalse(account.getLocalStore().getFolder("INBOX").getMessage("1").isSet(Flag.E_CALENDAR_EMAIL));
	}
}
