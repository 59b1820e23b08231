/*
 * Lets the user pick contacts to turn into auto texts. onCreate builds the screen, shows a
 * horizontal progress dialog and starts a worker thread running initializecontacts. That method
 * walks the contacts by display name and, for each one flagged with a phone number, calls
 * add_phone_numbers. add_phone_numbers fills the shared collections: list for contacts with no
 * phone rows, and the email-keyed mListDataGroup/mListDataChild pair for the rest. When the walk
 * ends, the UI thread binds these to their adapters and dismisses the dialog. The OK button then
 * writes every selected child of the map to the auto-text database and closes the activity.
 */
package com.cyralin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.fsck.k9.K9;

import elite.ContactAdapter;
import elite.ContactModel;
import elite.MyExpandableListAdapter;
import elite.Utility;
import elite.database.AutoTextDbAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * A simple class shows list of contacts with 'select' checkbox
 * 
 */

public class AutoTextsFromContacts extends Activity {

	/**
	 * Shown in onCreate, advanced row by row from the worker thread, and dismissed on the UI
	 * thread once the lists are bound.
	 */
	ProgressDialog progress;
	ContentResolver cr;
	public String[] Contacts_2 = {};
	public int[] to = {};
    ListView listView;
	/**
	 * Filled by add_phone_numbers with one entry per email of each contact that has no phone rows;
	 * each entry has a null phone, and the list is shown in listView.
	 */
	ArrayList<ContactModel> list = new ArrayList<ContactModel>();
	private Button btn;
	View header;
	static final String[] numbers = new String[] { "one", "two", "three",
			"four", "five", "six", "seven", "eight", "nine", "ten", "eleven",
			"twelve", "thirteen", "fourteen", "fifteen", "sixteen",
			"seventeen", "eighteen", "nineteen", "twenty", "twenty one",
			"twenty two" };
	private AutoTextDbAdapter mDbHelper;
	// Expandable list of contact emails
	private ExpandableListView elvContactEmails;
	 
	// Contacts per email address, and the email addresses as groups
	private HashMap<String, List<ContactModel>> mListDataChild = new HashMap<String, List<ContactModel>>();
	/**
	 * Groups hold emails in insertion order, and the map keys children by the same email. An email
	 * shared by two contacts is one group holding both contacts' children.
	 */
	private ArrayList<String> mListDataGroup = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.relative);
		final ScrollView scrollable_contents = (ScrollView) findViewById(R.id.scrollableContents);
		getLayoutInflater().inflate(R.layout.contents, scrollable_contents);
		setTitle("Auto Texts");
		cr = getContentResolver();
		listView = (ListView) findViewById(R.id.list_id);
		elvContactEmails = (ExpandableListView) findViewById(R.id.lAllEmailsForLastWeek1); 
		// Returning false lets the list expand or collapse the group as usual, after the height
		// helper has run for the clicked group.
		elvContactEmails.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
                        Utility.setExpandableListViewHeightBasedOnChildren(parent,groupPosition);

                        return false;
                }
        });
		
		getLayoutInflater();
        progress = new ProgressDialog(AutoTextsFromContacts.this);
        progress.setMessage(getString(R.string.getting_contacts));
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // initializecontacts replaces this maximum with the real contact count before the first
        // row is read.
        progress.setMax(100);
        progress.show();
		
        // Contact queries run off the UI thread; the list views are only touched inside the
        // runOnUiThread block at the end of initializecontacts.
        Thread t = new Thread() {
            public void run() {
            	initializecontacts();
            
            	}
            };
        t.start();
        
		btn = (Button) findViewById(R.id.btnOK);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				add_items_to_autotext();
				finish();
			}

		});
		// btn is reused for the Cancel button; the OK listener stays attached to its own view.
		btn = (Button) findViewById(R.id.btnCancel);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}
	/**
	 * Runs on the worker thread started in onCreate, and must finish filling the shared
	 * collections before the UI block below binds them.
	 */
	protected void initializecontacts() {
	    Cursor c = getContacts();
	    
		// Reads every contact row; HAS_PHONE_NUMBER is checked per row here rather than in the
		// query.
		Cursor cur =cr.query(ContactsContract.Contacts.CONTENT_URI,null, null, null,ContactsContract.Contacts.DISPLAY_NAME + " ASC");
		int rowsRead = 0;
		// With the maximum equal to the row count, rowsRead reaches it on the last row, so 40
		// contacts ends at 40 of 40.
		progress.setMax(cur.getCount());
    	if(cur.getCount() > 0){
    		while(cur.moveToNext()) {
            	rowsRead++;
    		 progress.setProgress(rowsRead);
    			
    	         String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
    	                 String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
    	                 
    	         // The flag column is read as text and parsed, so contacts flagged 0 are skipped
    	         // entirely: a contact with only email addresses is never shown.
    	         int hasPhoneNumber = Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
    	         // get phone numbers and emails
    	         if (hasPhoneNumber > 0) {
    	        	add_phone_numbers(id, name);
    	        	 } 
    	     } 
    	}
    	cur.close();
    	
 // Posted only after every contact is processed, so each adapter is built from the finished
 // collections.
 runOnUiThread(new Runnable(){
        	
        	public void run(){
        		// With entries in list, the border and message views are shown; otherwise only one
        		// message is hidden. The expandable list is bound in both cases.
        		if (!list.isEmpty())
        		{
         		listView.setAdapter(new ContactAdapter(AutoTextsFromContacts.this, list,listView));
         		findViewById(R.id.autotextborder1).setVisibility(View.VISIBLE);
         		findViewById(R.id.autotextborder2).setVisibility(View.VISIBLE);
         		findViewById(R.id.autotextfacebookmessage2).setVisibility(View.VISIBLE);
        		} else
        		{
        			findViewById(R.id.autotextfacebookmessage).setVisibility(View.GONE);
        		}
        		elvContactEmails.setAdapter(new MyExpandableListAdapter(AutoTextsFromContacts.this,mListDataGroup, mListDataChild));
        		
        		findViewById(R.id.autotextmakeselection).setVisibility(View.VISIBLE);
        		Utility.setListViewHeightBasedOnChildren(listView);
        		Utility.setInitialListViewHeightForGroups(elvContactEmails);
            progress.dismiss();
        	}
        	
        });
	}
	/**
	 * Only children in mListDataChild are read; entries in list are not written here. Each
	 * selected child sends one tracker event and creates one row with its name, email and phone.
	 */
	protected void add_items_to_autotext() {
		Collection<List<ContactModel>> childLists = mListDataChild.values();
		 mDbHelper = new AutoTextDbAdapter(this);
	        mDbHelper.open();
	        for  (List<ContactModel> contactlist : childLists)
	        {
	        	for (ContactModel contact : contactlist)
	        	{
	        		// Children are per email and phone pair, so a contact with two numbers under
	        		// one email is two children, and selecting both writes two rows.
	        		if (contact.selected) {
	        			((K9) getApplication()).sendEvent(K9.TrackerName.APP_TRACKER, "Auto Text", "Create", "From Contacts", 0L);
	        			mDbHelper.createAutoText(contact.display_name, contact.email_address, contact.phone_number, 1);
	        			Log.v("Contacts", "name: " + contact.display_name + " address: " + contact.email_address + "phone: " + contact.phone_number);
	        		}
	        	}
	        }
	        mDbHelper.close();
	}

	/**
	 * Collects one contact's phone numbers and emails, each deduplicated by exact string match,
	 * then files the contact either into list or into the email groups.
	 */
	private void add_phone_numbers(String id, String name) {
		ArrayList<String> phonenumbers = new ArrayList<String>();
		ArrayList<String> emailaddresses = new ArrayList<String>();
		boolean manual = false;
		Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);

        // A contact flagged as having a phone number but with no phone rows takes the manual path
        // below.
        if (pCur.getCount() < 1) {
        	manual = true;
        }
        while (pCur.moveToNext()) {
          // The normalized form is collected, so two phone rows that normalize to the same value
          // count as one number.
          String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
          if (!phonenumbers.contains(phone)){
          phonenumbers.add(phone);
          }
          }
          pCur.close();

          Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
         while (emailCur.moveToNext()) 
         {
              String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
              if (!emailaddresses.contains(email))
            	  
              {
            	  emailaddresses.add(email);
              }
         } 
         emailCur.close();
           // Manual contacts add one list entry per email and skip the groups; with no emails they
           // add nothing.
           if (manual) {
        	   for (String email : emailaddresses)
               {
        		   list.add(new ContactModel(name, 0, email, null));
               }
        	return;
           }
           // Each email and phone pair becomes one child. For example, 2 numbers and 3 distinct
           // new emails give 3 groups with 2 children each. A contact with phones but no email
           // adds nothing.
           for (String email : emailaddresses)
           {
        	   if (email.equalsIgnoreCase("scarter@mail.example")){
        		   Log.v("Sam","its Sam Carter");
        	   }
        	   // This check must come before the put below, or the email would never become a
        	   // group. Keys match case-sensitively, so emails differing only in case form
        	   // separate groups.
        	   if (!mListDataChild.containsKey(email)) mListDataGroup.add(email);

               // These children go only into the map, after those of an earlier contact with the
               // same email.
               List<ContactModel> children = mListDataChild.containsKey(email) ? mListDataChild.get(email) : new ArrayList<ContactModel>();
               for (String phone : phonenumbers)
               {
            	   children.add(new ContactModel(name, 0, email, phone));
               }
               mListDataChild.put(email, children);
           }
          
	
        }

	 /**
	  * Builds an activity-managed query for contacts flagged with a phone number, returning only
	  * id and name, sorted by display name with localized collation.
	  */
	 private Cursor getContacts()
	    {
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
