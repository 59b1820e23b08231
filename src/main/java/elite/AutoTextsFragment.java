package elite;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.cyralin.AutoTextsFromContacts;
import com.cyralin.R;
import com.cyralin.ReadOverviewActivity;
import com.cyralin.WatchOverviewActivity;
import com.fsck.k9.K9;

import elite.database.AutoTextDbAdapter;

/**
 * 
 * A List View for the SQLite Database where the address and other information of the AutoTexts
 * are presented.
 *
 */

public class AutoTextsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{

	private Cursor cursor;
	private ListView list;

	private AutoTextDbAdapter dbHelper;
	public static final int ACTIVITY_CREATE=0;
	public static final int ACTIVITY_EDIT=1;

	private static final int DELETE_ID = 2;
	/**
	 * Static, and it must be set before onCreateView. It is dereferenced there without a check,
	 * and in fillData as well.
	 */
	public static EntryPointActivity activity;
	
	private Button mAutoTextButton;
	private Button mAutoTextManualButton;
	private LinearLayout svTutorial; 

	private TextView text;

	/**
	 * Serves as the context menu group, so onContextItemSelected ignores items from other
	 * fragments sharing the activity. It is also passed as the "Subject" extra.
	 */
	static final int FRAGMENT_GROUPID = 3;

	String SrcPath = "rtsp://v5.cache1.c.youtube.com/CjYLENy73wIaLQnhycnrJQ8qmRMYESARFEIJbXYtZ29vZ2xlSARSBXdhdGNoYPj_hYjnq6uUTQw=/0/0/0/video.3gp";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		//Connect the xml layout to the list. 
		View v = inflater.inflate(R.layout.autotexts_list2,null);
		list = (ListView)v.findViewById(R.id.autotextslist);
		mAutoTextButton = (Button)v.findViewById(R.id.bTodo1);
		mAutoTextManualButton = (Button)v.findViewById(R.id.bTodo2);
		
		mAutoTextButton.setOnClickListener(this);

		svTutorial = (LinearLayout)v.findViewById(R.id.svFlagsTutorial);


		// The manual button is handed to the activity; this fragment sets no listener on it.
		activity.setAutoTextsManualButton(mAutoTextManualButton);
		mAutoTextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { 
				addAutoTextsFromContacts();
			} });

		list.setDividerHeight(2);
		//Start a connection with the database to retrieve the Addresses; a view made again while
		//the fragment lives keeps the helper it opened first.
		if (dbHelper == null) {
			dbHelper = new AutoTextDbAdapter(activity); 
			dbHelper.open(); 
		}
		fillData(); 
		registerForContextMenu(list);
		list.setOnItemClickListener(this);

		// The field is reused for two more buttons. After onCreateView it refers to the
		// read-overview button.
		mAutoTextButton = (Button) v.findViewById(R.id.showYouTube);
		mAutoTextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				((K9) getActivity().getApplication())
				.sendEvent(K9.TrackerName.APP_TRACKER,
						"Tutorial", "Watch",
						"Auto Texts Fragment", 0);
				new Intent(activity,
						WatchOverviewActivity.class).putExtra(
								"Subject", AutoTextsFragment.FRAGMENT_GROUPID);
				Intent playIntent = new Intent(
						Intent.ACTION_VIEW);
				playIntent
				.setData(Uri
						.parse("https://www.youtube.com/watch?v=mGsyAgq6Fe0"));
				playIntent.putExtra("force_fullscreen", true);
				startActivity(playIntent);
			}
		});

		mAutoTextButton = (Button) v.findViewById(R.id.showReadOverview);

		mAutoTextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				((K9) getActivity().getApplication())
				.sendEvent(K9.TrackerName.APP_TRACKER,
						"Tutorial", "Read",
						"Auto Texts Fragment", 0);
				Intent intent = new Intent(activity,
						ReadOverviewActivity.class);
				intent.putExtra("Subject", AutoTextsFragment.FRAGMENT_GROUPID);
				startActivity(intent);
			}
		});
		
		return v;
	}

	protected void addAutoTextsFromContacts() {
		Intent i = new Intent(activity, AutoTextsFromContacts.class);
		// onActivityResult refreshes on any result, so this request code has no effect on
		// handling.
		startActivityForResult(i, 1);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	//Menu to insert a new AutoText to the database. Only one option as yet.
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		switch(item.getItemId()){
		case R.id.insert:
			createAutoText();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override	
	/**
	 * This method is called when the context menu is called. 
	 * It will delete the appropriate row from the database. 
	 * 
	 * @param item the chosen context menu item
	 */
	public boolean onContextItemSelected(android.view.MenuItem item){
		Log.v("AutoTextsFragment", "delete called");
		// Only items from this fragment's group are handled, since other fragments on the same
		// activity share the callback.
		if (item.getGroupId() == FRAGMENT_GROUPID) {
			switch(item.getItemId()) {
			case DELETE_ID:
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo(); 

				// For a cursor-backed list, info.id is the row's _id column.
				dbHelper.deleteAutoText(info.id);
				if (activity != null)
				((K9) activity.getApplication())
				.sendEvent(K9.TrackerName.APP_TRACKER, "Auto Text", "Delete", "", 0l);				
				fillData();
				return true; }
		}
		return super.onContextItemSelected(item); 
	}

	public void createAutoText() {
		Intent i = new Intent(activity, AutoTextDetailActivity.class);
		startActivityForResult(i, ACTIVITY_CREATE);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (getActivity() != null && menuVisible) {
			((K9) getActivity().getApplication()).sendScreen(K9.TrackerName.APP_TRACKER, "Auto Texts");
		}
	}
	
	/**
	 * Refreshes after any result, including a cancelled edit.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){ 
		super.onActivityResult(requestCode, resultCode, intent); 
		fillData(); 
	}

	
	/**
	 * Re-queries every row and installs a new adapter each call, releasing the previous cursor.
	 * The static helper is assigned first so checkbox toggles write through this fragment's
	 * helper. The tutorial panel is visible only when the list is empty.
	 */
	private void fillData(){ 
		AutoTextSimpleCursorAdapter.dbHelper = dbHelper;
		if (cursor != null) {
			activity.stopManagingCursor(cursor);
			cursor.close();
		}
		cursor = dbHelper.fetchAllAutoTexts();
		activity.startManagingCursor(cursor);

		//Attach the displayname, emailaddress and phonenumber to the appropriate view. 
		String[] from=new String[]{
				"displayname", 
				"emailaddress",
				"phonenumber", 
				"enabled"};
		int[] to = new int[]{R.id.tDisplayName, R.id.tEmailAddress, R.id.tPhoneNumber};
		//Create a cursor adapter.
		SimpleCursorAdapter notes = new SimpleCursorAdapter(activity, R.layout.autotexts_row, cursor, from,to); 
		AutoTextSimpleCursorAdapter notes1 = new AutoTextSimpleCursorAdapter(activity, cursor);
		list.setAdapter(notes1); 
		if (activity != null)
		((K9) activity.getApplication())
		.sendEvent(K9.TrackerName.APP_TRACKER, "Auto Text", "Count", "fillData", notes.getCount());				

		if(!notes1.isEmpty()) {
			svTutorial.setVisibility(View.GONE);
		}
		else{
			svTutorial.setVisibility(View.VISIBLE);
		}
	}

	@Override	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){ 
		super.onCreateContextMenu(menu, v, menuInfo); 
		menu.add(FRAGMENT_GROUPID, DELETE_ID, 0, R.string.menu_delete_auto_text);
	}

	@Override
	public void onResume(){ 
		super.onResume(); 
		// Also refreshes on return from the detail activity, where edits are saved in onPause.
		fillData(); 
	}

	@Override
	public void onDestroy(){ 
		Log.v("AutoTextOverviewActivity.onDestroy", "Auto Texts onDestroy");
		super.onDestroy(); 
		if (dbHelper != null){
			dbHelper.close(); 
		}
	}
	
	@Override
	public void onClick(View view) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(activity, AutoTextDetailActivity.class);
		// id is the row _id, which AutoTextDetailActivity reads as "_id" to edit that row.
		i.putExtra("_id", id);
		startActivityForResult(i, ACTIVITY_EDIT);
	}

}
