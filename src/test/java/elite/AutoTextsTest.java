/*
 * Tests the Auto Texts page, its detail screen, the picker that makes entries from contacts and
 * the SMS sent to recipients with an enabled entry. Entries are created through the UI and checked
 * both in the lists and in the database read through AutoTextDbAdapter. MessageManager.autotexts
 * holds the enabled entries as a map keyed by lower-cased address; it is filled once startMain has
 * run.
 */
package elite;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.cyralin.AutoTextsFromContacts;
import com.cyralin.R;
import com.fsck.k9.mail.Address;

import elite.database.AutoTextDbAdapter;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.ContactsProvider;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Auto Texts page, its detail screen, the picker from contacts and the SMS they lead to. */
public class AutoTextsTest extends AppTestCase {

	private static ListView autoTextsList(EntryPointActivity main) {
		return (ListView) page(main, FragmentAdapter.AutoTexts).findViewById(R.id.autotextslist);
	}

	/**
	 * Opens a fresh adapter on each call and returns every row, so the counts reflect what was
	 * actually saved.
	 */
	private Cursor rows() {
		AutoTextDbAdapter db = new AutoTextDbAdapter(context).open();
		return db.fetchAllAutoTexts();
	}

	/**
	 * Only types the values; the detail screen saves them when it pauses. Returns the controller
	 * so a lifecycle can be chained onto the call.
	 */
	private ActivityController<AutoTextDetailActivity> fill(ActivityController<AutoTextDetailActivity> detail, String name, String email, String phone) {
		((EditText) detail.get().findViewById(R.id.autotext_displayname)).setText(name);
		((EditText) detail.get().findViewById(R.id.autotext_emailaddress)).setText(email);
		((EditText) detail.get().findViewById(R.id.autotext_phonenumber)).setText(phone);
		return detail;
	}

	@Test
	public void entriesAreAddedByHandEditedAndRefusedWhenEmptyOrDuplicate() throws Exception {
		EntryPointActivity main = startMain();
		ListView list = autoTextsList(main);
		click(main, R.id.bTodo2);
		ActivityController<AutoTextDetailActivity> detail = fill(next(main, AutoTextDetailActivity.class), "Ann", "ann@mail.example", "555-0101");
		// Saved on pause; coming back and pausing again saves again through the same open database.
		detail.pause().resume().pause().stop().destroy();
		// Resuming the main screen is what makes the page's list show the row saved by the detail
		// screen.
		mainController.pause().resume();
		idle();
		assertEquals(1, list.getAdapter().getCount());

		shadowOf(list).performItemClick(0);
		detail = next(main, AutoTextDetailActivity.class);
		assertEquals("Ann", ((EditText) detail.get().findViewById(R.id.autotext_displayname)).getText().toString());
		// The edited phone number overwrites the same row instead of adding a second one.
		fill(detail, "Ann Lee", "ann@mail.example", "555-0199").pause().stop().destroy();
		Cursor rows = rows();
		assertTrue(rows.moveToFirst());
		assertEquals("555-0199", rows.getString(rows.getColumnIndex("phonenumber")));

		click(main, R.id.bTodo2);
		// With every field empty, pausing refuses to save and shows a toast.
		fill(next(main, AutoTextDetailActivity.class), "", "", "").pause();
		assertEquals(main.getString(R.string.auto_text_empty), ShadowToast.getTextOfLatestToast());
		click(main, R.id.bTodo2);
		// These values repeat the existing row's address and phone, so nothing is added and the
		// count stays at one.
		fill(next(main, AutoTextDetailActivity.class), "Again", "ann@mail.example", "555-0199").pause();
		assertEquals(1, rows().getCount());
	}

	@Test
	public void theCheckBoxDisablesAnEntryAndTheContextMenuDeletesIt() throws Exception {
		AutoTextDbAdapter db = new AutoTextDbAdapter(context).open();
		// The last argument 1 creates the entry enabled. The mixed-case address is then found
		// under its lower-case key.
		long id = db.createAutoText("Ann", "Ann@Mail.example", "555-0101", 1);
		EntryPointActivity main = startMain();
		ListView list = autoTextsList(main);
		assertEquals(1, MessageManager.autotexts.get("ann@mail.example").size());

		// Clearing the row's check box disables the entry, which empties its list of enabled
		// entries.
		list.getChildAt(0).findViewById(R.id.autotextcheckbox).performClick();
		assertEquals(0, MessageManager.autotexts.get("ann@mail.example").size());
		// Binding the row again shows its cursor's state and writes nothing back.
		list.getAdapter().getView(0, list.getChildAt(0), list);
		assertEquals(0, MessageManager.autotexts.get("ann@mail.example").size());

		// Item 2 of the Auto Texts group deletes the row whose id the menu info carries.
		contextMenu(main, AutoTextsFragment.FRAGMENT_GROUPID, 2, id);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void pickedContactNumbersBecomeAutoTexts() throws Exception {
		ContactsProvider.addContact(context.getContentResolver(), "Ann Lee", new String[] { "ann@mail.example" }, new String[] { "555-0101", "555-0102" });
		// A contact with no phone number is not listed, so the picker has one group with two
		// numbers.
		ContactsProvider.addContact(context.getContentResolver(), "No Phone", new String[] { "nophone@mail.example" }, new String[0]);
		EntryPointActivity main = startMain();
		autoTextsList(main);
		click(main, R.id.bTodo1);
		AutoTextsFromContacts picker = startNext(main, AutoTextsFromContacts.class);
		ExpandableListView contacts = (ExpandableListView) picker.findViewById(R.id.lAllEmailsForLastWeek1);
		// The picker loads contacts in the background; this polls for up to two seconds (100
		// passes of 20 ms), idling on each pass.
		for (int i = 0; i < 100 && contacts.getExpandableListAdapter() == null; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(1, contacts.getExpandableListAdapter().getGroupCount());
		assertEquals(2, contacts.getExpandableListAdapter().getChildrenCount(0));

		contacts.getExpandableListAdapter().getChildView(0, 1, true, null, contacts).findViewById(R.id.checkBox1).performClick();
		click(picker, R.id.btnOK);
		Cursor rows = rows();
		assertTrue(rows.moveToFirst());
		assertEquals(1, rows.getCount());
		// Only the checked second number is saved, and it is stored as digits only.
		assertEquals("5550102", rows.getString(rows.getColumnIndex("phonenumber")));

		// The rows of contacts without a phone row keep what their check box says.
		ArrayList<ContactModel> models = new ArrayList<ContactModel>();
		models.add(new ContactModel("Cy", 0, "cy@mail.example", null));
		ListView flat = new ListView(picker);
		flat.setAdapter(new ContactAdapter(picker, models, flat));
		flat.getAdapter().getView(0, null, flat).findViewById(R.id.checkBox1).performClick();
		assertTrue(models.get(0).selected);
	}

	@Test
	public void aRecipientWithAnEnabledAutoTextGetsAnSms() throws Exception {
		new AutoTextDbAdapter(context).open().createAutoText("Ann", "ann@mail.example", "555-0101", 1);
		startMain();

		// No entry matches this address, so no SMS is sent.
		MessageManager.textMessageRecipients(new Address[] { new Address("nobody@mail.example", null) }, "Hello");
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		// The address matches the entry despite its different case, and the text carries the
		// message in quotes.
		MessageManager.textMessageRecipients(new Address[] { new Address("ANN@mail.example", "Ann") }, "Hello");
		assertEquals("555-0101", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().contains("\"Hello\""));

		// Each report is taken by its own receiver, which then leaves.
		context.sendBroadcast(new Intent("SMS_SENT"));
		context.sendBroadcast(new Intent("SMS_DELIVERED"));
		idle();
		assertFalse(shadowOf((Application) context).hasReceiverForIntent(new Intent("SMS_SENT")));
		assertFalse(shadowOf((Application) context).hasReceiverForIntent(new Intent("SMS_DELIVERED")));
	}
}
