/*
 * Shows the device's contact email addresses as a checkable list and, on OK, appends the checked
 * ones to EmailListDetail.entryList before closing. onCreate shows a horizontal progress dialog
 * and starts a background thread that runs initializecontacts. That method reads the rows from
 * getContactEmails into the shared list field, one EmailListModel per row, then posts back to the
 * UI thread to bind a ContactAdapter and dismiss the dialog. The OK handler reads each model's
 * selected flag from that same list. add_phone_numbers and getContacts build per-contact phone and
 * email data into the expandable-list maps from separate queries.
 */
package com.example.android.contactslist.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.cyralin.R;
import com.example.android.contactslist.EmailListDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmailListFromContacts extends Activity  {
	static final String[] numbers = new String[] { "one", "two", "three",
		"four", "five", "six", "seven", "eight", "nine", "ten",
		"eleven", "twelve", "thirteen", "fourteen", "fifteen",
		"sixteen", "seventeen", "eighteen", "nineteen", "twenty",
		"twenty one", "twenty two" };

	public String[] Contacts_2 = new String[] {};
	public int[] to = new int[] {};
	
	ListView listView;
	private Button btn;
	ContentResolver cr;
	View header;
	ProgressDialog progress;
	
	/**
	 * Holds every model shown in the list, in cursor order; written by initializecontacts and
	 * add_phone_numbers and scanned by add_items_to_email_list.
	 */
	ArrayList<EmailListModel> list = new ArrayList<EmailListModel>();
	private ExpandableListView elvContactEmails;
	/**
	 * Maps each email address to one model per phone number of its contact; mListDataGroup keeps
	 * the same addresses in the order they were added.
	 */
	private HashMap<String, List<EmailListModel>> mListDataChild = new HashMap<String, List<EmailListModel>>();
	private ArrayList<String> mListDataGroup = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emaillistrelative);
		cr = this.getContentResolver();

		listView = (ListView) findViewById(R.id.list_id);
		
	
		this.getLayoutInflater();
	
		// The dialog appears before the thread starts, so it is visible during the query; its
		// maximum of 100 is later replaced by the row count.
		progress = new ProgressDialog(this);
		progress.setMessage("Scanning Email Addresses");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMax(100);
		progress.show();
		
		// Load the contacts off the UI thread
		Thread Init_Contacts = new Thread() {
			public void run() {
				initializecontacts();	
			}
		};
		Init_Contacts.start();



		btn=(Button)findViewById(R.id.btnOK);
		btn.setOnClickListener( new View.OnClickListener() {

			public void onClick(View v) {
				
				// Items are copied before finish, so the destination list already holds them when
				// this activity closes.
				add_items_to_email_list();
				EmailListFromContacts.this.finish();

			}

		});

		btn=(Button)findViewById(R.id.btnCancel);
		btn.setOnClickListener( new View.OnClickListener() {

			public void onClick(View v) {

				EmailListFromContacts.this.finish();

			}

		});


	}
	protected void initializecontacts() {
		Cursor mCursor=getContactEmails();
		
		int count = mCursor.getCount();
		Log.v("email list", "count: " +count);
		// The bar maximum becomes the row count, so rowsRead runs from 1 to count. With 40 rows, the bar
		// is full at row 40. With no rows the loop is skipped, but the dialog is still dismissed
		// below.
		progress.setMax(mCursor.getCount());
		int rowsRead=0;
		if (mCursor.getCount() > 0) {
			while (mCursor.moveToNext()) {
				rowsRead++;
				progress.setProgress(rowsRead);
				mCursor.getString(mCursor
						.getColumnIndex(BaseColumns._ID));
				String name = mCursor
						.getString(mCursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String email = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				
				 // One model per email row, so a contact with two addresses gives two entries; the
				 // id is 0 and no phone is passed.
				 list.add(new EmailListModel(name, 0, 
						 email, null));

			}
		}

		mCursor.close();
		// The adapter and dialog must be touched on the UI thread, and the adapter is built only
		// after every row has been added to list.
		this.runOnUiThread(new Runnable() {
			
				public void run() {
					listView.setAdapter(new ContactAdapter(EmailListFromContacts.this, list, listView));

					progress.dismiss();
				}
		});

	}


	/**
	 * Appends only entries whose selected flag is set. Entries already in EmailListDetail.entryList
	 * are kept, and nothing is deduplicated against them.
	 */
	protected void add_items_to_email_list() {
		
		mListDataChild.values();
		
		// Iterates in query order, so selected entries are appended in the sorted order produced
		// by getContactEmails.
		for (EmailListModel contact : list) {
			
			if (contact.selected) {
				
				Log.v("Contacts", "name: "+ contact.display_name + 
							" address: " + contact.email_address);

				EmailListDetail.entryList.add(new EmailListEntryModel(contact.display_name, 0,
						contact.email_address));	
			}

		}
	}


	/**
	 * Queries the phone rows and email rows of one contact id. If it has no phone rows, each
	 * address goes straight into list; otherwise each address becomes a group with one child per
	 * phone. For example, 2 addresses and 3 phones give 2 groups of 3 children each.
	 */
	private void add_phone_numbers(String contactId, String name) {
		ArrayList<String> phonenumbers = new ArrayList<String>();
		ArrayList<String> emailaddresses = new ArrayList<String>();
		boolean manual=false;
		Cursor pCur = cr
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
						+ " = ?", new String[] { contactId }, null);
		if (pCur.getCount() < 1 )
		{
			manual=true;
		}
		while (pCur.moveToNext()) {
			String phone = pCur
					.getString(pCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
			// contains compares exact strings, so repeated normalized numbers collapse into one.
			if (!phonenumbers.contains(phone)) {
				phonenumbers.add(phone);
			}
		}

		pCur.close();

		Cursor emailCur = cr
				.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID
						+ " = ?", new String[] { contactId }, null);
		while (emailCur.moveToNext()) {
	
			String email = emailCur
					.getString(emailCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

			emailCur.getString(
					emailCur
					.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
			// Same exact-string deduplication as for phones, so each address yields at most one
			// model or group per call.
			if (!emailaddresses.contains(email)) {
				emailaddresses.add(email);
			}
		}

		emailCur.close();
		if (manual)
		{
			

			for (String email : emailaddresses) {
				list.add(new EmailListModel(name, 0, email,null));
				}	
		}
		else
		
		
		for (String email : emailaddresses) {
			if (email.equalsIgnoreCase("jdoe@mail.example"))
					Log.v("Jane", "its Jane Doe");
			mListDataGroup.add(email);					
			ArrayList<EmailListModel> list2 = new ArrayList<EmailListModel>();
			for (String phone : phonenumbers)
			{
				list2.add(new EmailListModel(name, 0, email,phone));
			}
		    mListDataChild.put(email, list2); // Header, Child data
		}

	}




	/**
	 * Returns an open cursor over Email data rows; the caller owns it and must close it.
	 */
	private Cursor getContactEmails() {
		String[] PROJECTION = new String[] {
				ContactsContract.Data._ID,
				ContactsContract.Data.DISPLAY_NAME,
				ContactsContract.Data.PHOTO_ID,
				ContactsContract.CommonDataKinds.Email.DATA,
				ContactsContract.CommonDataKinds.Email.CONTACT_ID 
		};  


		// Under SQL rules a NULL address also fails NOT LIKE, so rows with an empty or missing
		// address are left out.
		String SELECTION =
				ContactsContract.CommonDataKinds.Email.DATA1 + " NOT LIKE ''";

		// Names without '@' first, then by name and address
		String SORT_ORDER =  "CASE WHEN " 
                + ContactsContract.Contacts.DISPLAY_NAME 
                + " NOT LIKE '%@%' THEN 1 ELSE 2 END, " 
                + ContactsContract.Contacts.DISPLAY_NAME 
                + ", " 
                + ContactsContract.CommonDataKinds.Email.DATA 
                + " COLLATE NOCASE";

		// Under SORT_ORDER a contact whose display name is itself an address, such as x@y, sorts
		// after a name like Zed because the CASE gives it 2 rather than 1; NOCASE applies only to
		// the address key.
		Cursor cur=cr.query(
				ContactsContract.CommonDataKinds.Email.CONTENT_URI, // The content URI of the contact email addresses
				PROJECTION,                        // The columns to return for each row
				SELECTION,                         // Selection criteria
				null,                     // Selection arguments
				SORT_ORDER);

		return cur;

	}

	/**
	 * Returns contacts with at least one phone number, sorted by localized name; managedQuery lets
	 * the activity manage the cursor's lifecycle.
	 */
	private Cursor getContacts() {
		// Run query
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String[] projection = new String[] {
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME
		};
		String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1'";
		String[] selectionArgs = null;
		String sortOrder = ContactsContract.Contacts.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC";

		return managedQuery(uri, projection, selection, selectionArgs, sortOrder);
	}

}
