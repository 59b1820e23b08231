/*
 * Lists the saved email lists from EmailListDbAdapter in a ListView and lets the user open, create
 * or delete them. The static EntryPointActivity must be set before the view is created, because it
 * supplies the context, manages the list cursor and resolves contacts. Tapping a row or the create
 * button starts EmailListDetail. Every activity result, whatever its code, triggers fillData,
 * which rebuilds the adapter from a fresh cursor and shows the tutorial panel only when no lists
 * exist. Deleting from the context menu removes both the database row and the matching contact
 * data.
 */
package elite;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.cyralin.R;
import com.cyralin.ReadOverviewActivity;
import com.cyralin.WatchOverviewActivity;
import com.example.android.contactslist.EmailListDetail;
import com.fsck.k9.K9;

import elite.database.EmailListDbAdapter;

import java.util.ArrayList;

public class EmailListsFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Menu ids are offset from Menu.FIRST. FRAGMENT_GROUPID tags this fragment's context items and
	 * is also passed as the Subject extra to the tutorial screens.
	 */
	private static final int DELETE_ID = Menu.FIRST + 1;
	public static final int ACTIVITY_CREATE = 0;
	public static final int ACTIVITY_EDIT = 1;
	static final int FRAGMENT_GROUPID = Menu.FIRST + 3;
	private EmailListDbAdapter dbHelper;
	private ListView list;
	private Button mButton;
	private Cursor cursor;
	private LinearLayout svTutorial;
	public static EntryPointActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.emaillistsfragment, null);

		list = (ListView) v.findViewById(R.id.emaillist2);

		mButton = (Button) v.findViewById(R.id.bTodo1);
		mButton.setOnClickListener(this);
		// A view keeps one click listener, so this replaces the one set just above and the button
		// creates a list.
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				createEmailList();

			}
		});

		svTutorial=(LinearLayout) v.findViewById(R.id.svFlagsTutorial);
		
		list.setDividerHeight(2);
		// A view made again while the fragment lives keeps the helper it opened first.
		if (dbHelper == null) {
			dbHelper = new EmailListDbAdapter(activity);
			dbHelper.open();
		}
		fillData();
		registerForContextMenu(list);
		list.setOnItemClickListener(this);
		// mButton is reused for each button; only the last one found stays in the field.
		mButton = (Button) v.findViewById(R.id.showYouTube);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((K9) getActivity().getApplication()).sendEvent(
						K9.TrackerName.APP_TRACKER, "Tutorial", "Watch", "Email Lists Fragment", 0L);
				new Intent(activity, WatchOverviewActivity.class).putExtra(
						"Subject", FRAGMENT_GROUPID);
				// Opens the tutorial video with ACTION_VIEW, so any installed app that handles the
				// link can play it, and asks for full screen through an extra.
				Intent playIntent = new Intent(Intent.ACTION_VIEW);
				playIntent
						.setData(Uri
								.parse("https://www.youtube.com/watch?v=Wa4bpyxo7Gw"));
				playIntent.putExtra("force_fullscreen", true);
				startActivity(playIntent);

			}
		});

		mButton = (Button) v.findViewById(R.id.showReadOverview);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((K9) getActivity().getApplication()).sendEvent(
						K9.TrackerName.APP_TRACKER, "Tutorial", "Read", "Email Lists Fragment", 0L);
				Intent intent = new Intent(activity, ReadOverviewActivity.class);
				intent.putExtra("Subject", FRAGMENT_GROUPID);
				startActivity(intent);
			}
		});

		return v;
	}
	
	protected void createEmailList() 
	{
		Intent i = new Intent(activity, EmailListDetail.class);
		startActivityForResult(i, ACTIVITY_EDIT);
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.insert:
			createAutoText();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		// Every fragment in the activity receives context item clicks, so only items in this
		// fragment's group are handled here and the rest go to the superclass.
		if (item.getGroupId() == FRAGMENT_GROUPID) 
		{
			switch (item.getItemId()) {
			
			case DELETE_ID:
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
						.getMenuInfo();
				// The name is read before the row is deleted, because deleteFromContacts needs it
				// afterwards.
				Cursor emailList = dbHelper.fetchEmailList(info.id);
				String text = emailList.getString(emailList
						.getColumnIndexOrThrow("emaillistname"));
				emailList.close();

				Log.v("delete", "about to delete " + text);
				dbHelper.deleteEmailList(info.id);
				deleteFromContacts(text);	
				fillData();

				handled = true;
				break;
			
			default:
				handled = super.onContextItemSelected(item);

			}
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	// removes the contact entries carrying the list's name
	private void deleteFromContacts(String emailListName) 
	{
		ArrayList< ContentProviderOperation> ops =new  ArrayList< ContentProviderOperation>();
		
		// Every contacts Data row whose display name equals the list name is deleted in one batch.
		// The name is bound as a parameter, so quotes in it need no escaping.
		String where = ContactsContract.Data.DISPLAY_NAME+" = ? ";
		String[] params = new String[] { emailListName };
		ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI).withSelection(where, params).build());
						
		try 
		{
			activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY,ops);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Toast.makeText(activity, "Exception: " + e.getMessage(),Toast.LENGTH_LONG).show();						
		}		
	}	
	
	public void createAutoText() {
		Intent i = new Intent(activity, AutoTextDetailActivity.class);
		startActivityForResult(i, ACTIVITY_CREATE);
	}

	@Override
	public void setMenuVisibility(final boolean visible) 
	{
		super.setMenuVisibility(visible);
		if (getActivity() != null && visible) 
		{
			((K9)(getActivity().getApplication())).sendScreen(K9.TrackerName.APP_TRACKER, "Auto Texts");
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Both create and edit results end here; the list is refreshed whatever the request or
		// result code.
		fillData();
	}

	private void fillData() 
	{
		// The activity manages the cursor, so its lifecycle follows the activity rather than this
		// fragment. The previous list's cursor is released first.
		if (cursor != null) {
			activity.stopManagingCursor(cursor);
			cursor.close();
		}
		cursor = dbHelper.fetchAllEmailLists();
		activity.startManagingCursor(cursor);
		String[] from = new String[] { "emaillistname" };
		int[] to = new int[] { R.id.text1 };
		SimpleCursorAdapter notes = new SimpleCursorAdapter(activity,
				R.layout.email_list_item2, cursor, from, to);
		list.setAdapter(notes);
		
		if(!notes.isEmpty())
		{
			svTutorial.setVisibility(View.GONE);
		}
		else
		{
			svTutorial.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(FRAGMENT_GROUPID, DELETE_ID, 0, R.string.menu_delete_email_list);
	}

	@Override
	public void onDestroy() {
		Log.v("AutoTextOverviewActivity.onDestroy", "Auto Texts onDestroy");
		super.onDestroy();
		// Null when no view was ever created, because the helper is opened in onCreateView.
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// id is the row's _id supplied by the cursor adapter. The name read from that row is
		// passed along with it, so the detail screen gets both.
		Cursor emailList = dbHelper.fetchEmailList(id);
		String text = emailList.getString(emailList
				.getColumnIndexOrThrow("emaillistname"));
		emailList.close();
		Intent i = new Intent(activity, EmailListDetail.class);
		i.putExtra("_id", id);
		i.putExtra("emaillistname", text);
		Log.v("onItemClick", "name: " + text);
		startActivityForResult(i, ACTIVITY_EDIT);
	}
}
