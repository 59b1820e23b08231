/*
 * Binds each AutoText cursor row to a row view and saves checkbox changes back to the database.
 * newView inflates the row and stores an AutoTextViewHolder as its tag, and bindView fills the
 * name, phone and email fields and sets the checkbox from the "enabled" column. A toggle writes
 * "1" or "0" through the static dbHelper, which AutoTextsFragment.fillData assigns before building
 * the adapter. After the write, the host EntryPointActivity clears and rebuilds the list, so the
 * context must be that activity and its application a K9.
 */
package elite;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;

import com.cyralin.R;
import com.fsck.k9.K9;

import elite.database.AutoTextDbAdapter;

public class AutoTextSimpleCursorAdapter extends CursorAdapter {

	/**
	 * One helper is shared by every instance. It is null until it is assigned, and a checkbox
	 * toggle uses it directly.
	 */
	public static AutoTextDbAdapter dbHelper;
	private LayoutInflater mInflater;
	Cursor cursor;
	private Activity mContext;
	
	/**
	 * Toggle handling casts this context to EntryPointActivity and casts its application to K9.
	 */
	public AutoTextSimpleCursorAdapter(Activity context, Cursor c) { 
		super(context, c);
		mInflater =  LayoutInflater.from(context);
		mContext = context;
		cursor= c;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The holder always exists here because newView tags every view it creates.
		AutoTextViewHolder holder = (AutoTextViewHolder) view.getTag();
		Log.v("AutoText", "Displayname: " + cursor.getString(
				cursor.getColumnIndex("displayname")));

		Log.v("Autotext", "Checkbox: " + cursor.getString(
				cursor.getColumnIndex("enabled")));

		CheckBox cb = holder.getCheckBox();
		
		holder.getDisplayName().setText(cursor.getString(
				cursor.getColumnIndex("displayname"))); 

		holder.getPhoneNumber().setText(cursor.getString(
				cursor.getColumnIndex("phonenumber"))); 

		holder.getEmailAddress().setText(cursor.getString(
				cursor.getColumnIndex("emailaddress"))); 
		
		
		
			// Rows are recycled, so the checkbox's position is kept in its tag. For example, a tap
			// on a box tagged 3 moves the cursor to row 3 and reads that row's _id, rather than
			// the id of the row the view was first bound to.
			cb.setTag(new Integer(cursor.getPosition()));
			CompoundButton.OnCheckedChangeListener checkedChange = new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){	
					ContentValues contentValues = new ContentValues();
					Integer currentPosition = (Integer)buttonView.getTag();	
					Log.v("onCheckedChanged", "currentPosition: " + currentPosition +  " isChecked: " + isChecked);
					  // If the cursor cannot reach that position, nothing is written, but the list
					  // is still cleared and rebuilt below.
					  if (cursor.moveToPosition(currentPosition)) {
						  Log.v("onCheckedChanged", "updating " + currentPosition);
							// _id is read as text and parsed with Long.parseLong.
							String rowID = cursor.getString(cursor
									.getColumnIndex("_id"));
							if(isChecked){
								contentValues.put("enabled", "1" );

								dbHelper.updateEnabled(Long.parseLong(rowID), contentValues);
								((K9) mContext.getApplication())
								.sendEvent(K9.TrackerName.APP_TRACKER,
										"Auto Text", "Enable/Disable", "Enable",
										0);			
							}
							else if(!isChecked){
								contentValues.put("enabled", "0");
								dbHelper.updateEnabled(Long.parseLong(rowID), contentValues);	
								((K9) mContext.getApplication())
								.sendEvent(K9.TrackerName.APP_TRACKER,
										"Auto Text", "Enable/Disable", "Disable",
										0);
							}
							
					  }	
					((EntryPointActivity)mContext).clearAutoTextsList();
					((EntryPointActivity)mContext).populateAutoTextsList();	
				}
			};
			// The listener is detached while setChecked shows the stored state, so binding a row
			// writes nothing; it is attached again afterwards for the user's own changes.
			cb.setOnCheckedChangeListener(null);
			// Only the exact text "1" shows as checked, and any other value shows unchecked.
			if (cursor.getString(cursor.getColumnIndex("enabled")).compareTo("1") == 0 ){
				cb.setChecked(true);
			}
			else {
				cb.setChecked(false);
			}
			cb.setOnCheckedChangeListener(checkedChange);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The view is not attached to the parent here. The holder looks up its child views lazily
		// on first use.
		View convertView = mInflater.inflate(R.layout.autotexts_row,
				parent, false);
		AutoTextViewHolder holder = new AutoTextViewHolder(convertView);
		convertView.setTag(holder);
		return convertView;
	}

}
