/*
 * Edits one e-mail list. onCreate fills the shared static entryList from the database when the
 * intent names a list. The add button opens EmailListFromContacts, which appends picked addresses
 * to that same list, and onActivityResult only refreshes the adapter to show them. The save button
 * runs save, which writes the name and any unsaved entries through EmailListDbAdapter and then
 * rebuilds the list's contact through saveContact. savedName tracks the name last stored, so save
 * can tell a rename from no change and saveContact can delete the old contact.
 */
package com.example.android.contactslist;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.cyralin.R;
import com.example.android.contactslist.ui.EmailListEntryModel;
import com.example.android.contactslist.ui.EmailListFromContacts;

import elite.database.EmailListDbAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Names an e-mail list and holds its addresses. Opened without extras it makes a new list; with
 * "_id" and "emaillistname" it edits that one. Saving also keeps a contact named after the list
 * that holds its addresses (EmailListsFragment deletes it with the list).
 */
public class EmailListDetail extends Activity {
	/** The list's entries; EmailListFromContacts appends the addresses picked there. */
	public static ArrayList<EmailListEntryModel> entryList = new ArrayList<EmailListEntryModel>();
	/**
	 * Request code for the contact picker; onActivityResult refreshes the list for any result,
	 * whatever the code.
	 */
	private static final int ACTIVITY_PICK_CONTACTS = 1;

	private EmailListDbAdapter dbHelper;
	/**
	 * Null until the list exists in the database, and null tells save it must create the list; it
	 * is set from the intent or from createEmailList.
	 */
	private Long rowId;
	/**
	 * The name as last stored, or null for a new list; save compares it with the edited name to
	 * skip an unneeded rename, and saveContact deletes the contact under it.
	 */
	private String savedName;
	private EditText nameText;
	private ArrayAdapter<EmailListEntryModel> entries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_list_detail);
		dbHelper = new EmailListDbAdapter(this);
		dbHelper.open();
		nameText = (EditText) findViewById(R.id.emaillist_name);
		// entryList is static and outlives this activity, so it is emptied before loading;
		// otherwise entries of a previously opened list would show here and be saved into this
		// one.
		entryList.clear();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			rowId = extras.getLong("_id");
			savedName = extras.getString("emaillistname");
			nameText.setText(savedName);
			Cursor cursor = dbHelper.fetchAllEmailEntriesForList(rowId);
			while (!cursor.isAfterLast()) {
				// Columns are read as 0 = entry id, 1 = display name, 2 = address, to fit the
				// constructor's (name, id, address) order; loaded entries carry their database id,
				// which save uses to tell them from new ones with id 0.
				entryList.add(new EmailListEntryModel(cursor.getString(1), cursor.getLong(0), cursor.getString(2)));
				cursor.moveToNext();
			}
			cursor.close();
		}
		// The adapter wraps entryList itself, so entries the picker appends appear once
		// notifyDataSetChanged is called.
		entries = new ArrayAdapter<EmailListEntryModel>(this, android.R.layout.simple_list_item_1, entryList);
		((ListView) findViewById(R.id.emaillist_entries)).setAdapter(entries);
		findViewById(R.id.emaillist_add).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(EmailListDetail.this, EmailListFromContacts.class), ACTIVITY_PICK_CONTACTS);
			}
		});
		findViewById(R.id.emaillist_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker appends to the static entryList directly and returns no data, so the result
		// code and intent are ignored and the view is only told the list changed; this also runs
		// when the picker was cancelled.
		entries.notifyDataSetChanged();
	}

	/** The database adapter's toasts say why a name or an address is refused. */
	private void save() {
		// Trimmed so "  Work " and "Work" count as the same name, both for the rename check and
		// for the contact's name.
		String name = nameText.getText().toString().trim();
		if (rowId == null) {
			long id = dbHelper.createEmailList(name);
			// A negative id means the adapter refused the name; the activity stays open so the
			// name can be corrected, and rowId stays null so the next save tries to create the
			// list again.
			if (id < 0) {
				return;
			}
			rowId = id;
		} else if (!name.equals(savedName) && !dbHelper.updateEmailListName(rowId, name)) {
			return;
		}
		// Only entries with id 0 are new; each takes the id the adapter returns, and one the
		// adapter refuses keeps id 0, so it is left out of the contact and tried again on the next
		// save.
		for (EmailListEntryModel entry : entryList) {
			if (entry.id == 0) {
				long id = dbHelper.createEmailListEntry(rowId, entry.display_name, entry.email_address);
				if (id > 0) {
					entry.id = id;
				}
			}
		}
		// The contact is rebuilt before savedName moves to the new name, since saveContact still
		// needs the old name to delete the old contact.
		saveContact(name);
		savedName = name;
		setResult(RESULT_OK);
		finish();
	}

	/** Replaces the list's contact (under its old and new name) with one holding its addresses. */
	private void saveContact(String name) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// The LinkedHashSet drops the new name when it equals the old one, so an unchanged name
		// yields one delete, not two.
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		if (savedName != null) {
			names.add(savedName);
		}
		names.add(name);
		for (String oldName : names) {
			ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
					.withSelection(ContactsContract.Data.DISPLAY_NAME + " = ? ", new String[] { oldName }).build());
		}
		// Position of the raw contact insert within the batch; the data rows below refer back to
		// it, so they join the contact created in the same batch. Example: a renamed list adds two
		// deletes, so the index is 2; an unchanged or new list adds one, so it is 1.
		int rawContactIndex = ops.size();
		// A null account type and name make the raw contact a local one, not tied to any sync
		// account.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
		for (EmailListEntryModel entry : entryList) {
			// Only entries the database accepted (id above 0) go into the contact.
			if (entry.id > 0) {
				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Email.DATA, entry.email_address).build());
			}
		}
		try {
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			Log.w("EmailListDetail", "Unable to save the list's contact", e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the adapter opened in onCreate.
		dbHelper.close();
	}
}
