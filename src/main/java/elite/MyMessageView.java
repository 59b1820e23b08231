/*
 * Shows one message of a list of references and steps between them with previous and next buttons.
 * The message is loaded from the account's local store on each step and kept for the vault and
 * calendar actions. Add to calendar fills AddToCalendar's calendar rows from the calendar provider
 * and waits for its result; onActivityResult then adds reminders, flags the message and copies it
 * to the vault, and both paths mark the matching page's list as changed.
 */
package elite;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyralin.R;
import com.fsck.k9.Account;
import com.fsck.k9.K9;
import com.fsck.k9.Preferences;
import com.fsck.k9.activity.MessageReference;
import com.fsck.k9.controller.MessagingController;
import com.fsck.k9.helper.Contacts;
import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.store.LocalStore;

import elite.ads.AdUnitManager;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * Shows one message of a list and steps to the previous and next one. From here a message goes
 * into the vault, or onto calendars (an event each, with a reminder) and then into the vault as
 * calendar mail.
 */
public class MyMessageView extends Activity {
	private static final String EXTRA_REFERENCE = "elite.MyMessageView.reference";
	private static final String EXTRA_REFERENCES = "elite.MyMessageView.references";
	static final String VAULT_FOLDER = "LOCAL_VAULT";
	private static final int ACTIVITY_ADD_TO_CALENDAR = 1;
	/** Minutes before the event for each reminder choice of AddToCalendar; -1 is no reminder. */
	private static final int[] REMINDER_MINUTES = { -1, 0, 1, 5, 10, 15, 30 };

	private ArrayList<MessageReference> references;
	private int position;
	private Account account;
	private LocalStore.LocalMessage message;
	private Button previous;
	private Button next;

	public static void actionView(Context context, MessageReference reference, ArrayList<MessageReference> references, Bundle extras) {
		// The extras are added first, so the two reference extras override any same-named keys in
		// them.
		Intent intent = new Intent(context, MyMessageView.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.putExtra(EXTRA_REFERENCE, reference);
		intent.putExtra(EXTRA_REFERENCES, references);
		context.startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_view);
		MessageReference reference = (MessageReference) getIntent().getSerializableExtra(EXTRA_REFERENCE);
		references = (ArrayList<MessageReference>) getIntent().getSerializableExtra(EXTRA_REFERENCES);
		// With no list, or one lacking this message, the viewer falls back to a one-item list so
		// indexOf below never gives -1.
		if (references == null || !references.contains(reference)) {
			references = new ArrayList<MessageReference>();
			references.add(reference);
		}
		previous = (Button) findViewById(R.id.previous);
		next = (Button) findViewById(R.id.next);
		previous.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				show(position - 1);
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				show(position + 1);
			}
		});
		findViewById(R.id.add_to_vault).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addToVault();
			}
		});
		findViewById(R.id.add_to_calendar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addToCalendar();
			}
		});
		// show sets the position, loads the message and enables the buttons.
		show(references.indexOf(reference));
	}

	private void show(int newPosition) {
		position = newPosition;
		// Account and message are loaded on every step, so the vault and calendar actions use the
		// message shown.
		MessageReference reference = references.get(position);
		account = Preferences.getPreferences(this).getAccount(reference.accountUuid);
		try {
			message = account.getLocalStore().getFolder(reference.folderName).getMessage(reference.uid);
			// Contacts are looked up only when K9's show-contact-name setting is on.
			Contacts contacts = K9.showContactName() ? Contacts.getInstance(this) : null;
			((TextView) findViewById(R.id.from)).setText(Address.toFriendly(message.getFrom(), contacts));
			((TextView) findViewById(R.id.to)).setText(Address.toFriendly(message.getRecipients(Message.RecipientType.TO), contacts));
			((TextView) findViewById(R.id.date)).setText(DateFormat.getDateTimeInstance().format(message.getSentDate()));
			((TextView) findViewById(R.id.subject)).setText(message.getSubject());
			((TextView) findViewById(R.id.body)).setText(message.getTextContent());
		} catch (MessagingException e) {
			// On a load failure the views keep the previous text, but the position and buttons
			// still move.
			Log.w("MyMessageView", "Unable to load message", e);
		}
		// Buttons are disabled at either end, so show never gets an index outside the list.
		previous.setEnabled(position > 0);
		next.setEnabled(position < references.size() - 1);
	}

	private void copyToVault() {
		// A copy: the message stays in its own folder as well.
		MessagingController.getInstance(getApplication()).copyMessages(account, message.getFolder().getName(),
				new Message[] { message }, VAULT_FOLDER, null);
	}

	private void addToVault() {
		copyToVault();
		// Marks the vault page's list as changed.
		VaultFragment.listDirty = true;
		Toast.makeText(this, R.string.added_to_vault, Toast.LENGTH_SHORT).show();
		AdUnitManager.showAd(AdUnitManager.ADD_TO_VAULT, this);
	}

	/** Offers the device's calendars for this message's event. */
	private void addToCalendar() {
		// AddToCalendar's rows are static, so the previous offer's rows are cleared first.
		AddToCalendar.clearRows();
		Cursor cursor = getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
				new String[] { CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME },
				null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Columns follow the projection above: 1 is the display name, 0 the calendar id.
				AddToCalendar.addToRow(cursor.getString(1), cursor.getLong(0));
			}
			cursor.close();
		}
		Intent intent = new Intent(this, AddToCalendar.class);
		intent.putExtra("Subject", message.getSubject());
		intent.putExtra("body", message.getTextContent());
		startActivityForResult(intent, ACTIVITY_ADD_TO_CALENDAR);
	}

	/** The events AddToCalendar made get the chosen reminder; the message becomes calendar mail. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or foreign result changes nothing.
		if (requestCode != ACTIVITY_ADD_TO_CALENDAR || resultCode != RESULT_OK || data == null) {
			return;
		}
		// The reminder extra indexes the table above. Example: 3 gives 5 minutes; a missing extra
		// gives index 0, which is -1, so no reminders are added.
		int minutes = REMINDER_MINUTES[data.getIntExtra("reminder", 0)];
		if (minutes >= 0) {
			for (String eventId : data.getStringArrayListExtra("longIDs")) {
				ContentValues values = new ContentValues();
				// Each event id comes back as a string and gets one alert reminder.
				values.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventId));
				values.put(CalendarContract.Reminders.MINUTES, minutes);
				values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
				getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
			}
		}
		// The flag is set on the message first, then it is copied to the vault and the calendar
		// page's list is marked changed.
		MessagingController.getInstance(getApplication()).setFlag(new Message[] { message }, Flag.E_CALENDAR_EMAIL, true);
		copyToVault();
		CalendarFragment.listDirty = true;
		AdUnitManager.showAd(AdUnitManager.ADD_TO_CALENDAR, this);
	}
}
