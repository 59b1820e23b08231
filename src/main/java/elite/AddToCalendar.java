/*
 * Lets the user pick a date, a time, a reminder choice and one or more calendars, then inserts one
 * event per selected calendar and hands the new event IDs back to the caller. The event title and
 * description come from the launching intent's "Subject" and "body" extras. The calendar rows live
 * in the static list, which callers fill through addToRow and clearRows; CheckAdapter shows
 * whatever it holds when onCreate runs, and each row's checkbox writes into that row's selected
 * flag. The date and time dialogs both write into the shared dateAndTime Calendar, which
 * updateLabel displays and add_items_to_calendar reads as the event start. finish picks the
 * activity result from the cancelled flag and from whether data has been built.
 */
package elite;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyralin.R;
import com.fsck.k9.K9;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AddToCalendar extends Activity implements AdapterView.OnItemSelectedListener
{
	// declare variables 
	ListView listview;
	private TextView dateLabel;
	private TextView timeLabel;
	DateFormat fmtDateAndTime    = DateFormat.getDateTimeInstance();
	DateFormat fmtDate    = DateFormat.getDateInstance();
	/**
	 * Starts at the moment the activity is created and is the single source of the event start;
	 * both picker listeners modify it in place.
	 */
	Calendar dateAndTime=Calendar.getInstance();

	String subject = "";
	String body = "";

	/**
	 * Changes only year, month and day, so a time already picked is kept.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateLabel();           
		}
	};

	TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Only hour and minute change; seconds and milliseconds keep whatever they held when
			// dateAndTime was created.
			dateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			dateAndTime.set(Calendar.MINUTE, minute);
			updateLabel();           
		}
	};


	private DateFormat fmtTime=DateFormat.getTimeInstance();
	/**
	 * Stays null until add_items_to_calendar builds it, and finish treats null as "not confirmed".
	 */
	private Intent data;
	private boolean cancelled = false;
	/**
	 * Holds the spinner position, 0 to 6, in the order of the items array built in onCreate; it is
	 * returned to the caller as that index, not as a number of minutes.
	 */
	private int reminder;

	/**
	 * Static, so it outlives this activity and is shared with whoever calls addToRow; the adapter
	 * wraps this same list, so checkbox changes land in these RowModel objects.
	 */
	public static ArrayList<RowModel> list = new ArrayList<RowModel>();



	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		//GA
		K9 app = (K9) this.getApplication();
		app.sendScreen(K9.TrackerName.APP_TRACKER, "Add To Calendar");


		// The position of each string here is the reminder value sent back, e.g. picking the third
		// entry gives reminder 2.
		String[] items = new String[]{getString(R.string.no_reminder),
				getString(R.string.on_time),
				getString(R.string.one_minute_before),
				getString(R.string.five_minute_before),
				getString(R.string.ten_minute_before),
				getString(R.string.fifteen_minute_before),
				getString(R.string.thirty_minute_before)};

		setContentView(R.layout.add_to_calendar);

		setTitle(getString(R.string.add_email_to_calendar));

		Button btn = (Button)findViewById(R.id.button21);

		final TextView tv = (TextView) findViewById(R.id.calendarsubject1);

		Bundle bundle = getIntent().getExtras();
		// The keys differ in case ("Subject" and "body"); a missing key yields an empty string.
		subject = bundle.getString("Subject","");
		body = bundle.getString("body","");

		tv.setText(subject);

		btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens preset to the current dateAndTime value rather than to today.
				new DatePickerDialog(AddToCalendar.this, dateSetListener, dateAndTime.get(Calendar.YEAR),
						dateAndTime.get(Calendar.MONTH), 
						dateAndTime.get(Calendar.DAY_OF_MONTH)).show();

			}
		});

		Button btn1 = (Button)findViewById(R.id.button11);
		btn1.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The final true shows the picker in 24-hour mode.
				new TimePickerDialog(AddToCalendar.this, timeSetListener, 
						dateAndTime.get(Calendar.HOUR_OF_DAY), 
						dateAndTime.get(Calendar.MINUTE), true).show();                

			}
		});

		dateLabel = (TextView)findViewById(R.id.calendar_date);
		timeLabel = (TextView)findViewById(R.id.calendar_time);
		// Must run after both labels are looked up, since updateLabel writes into them.
		updateLabel();



		Button btn2 = (Button)findViewById(R.id.calendarOK);
		btn2.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				add_items_to_calendar();

			}
		});

		Button btn3 = (Button)findViewById(R.id.calendarCancel);
		btn3.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before finish so that finish reports RESULT_CANCELED.
				cancelled  = true; 
				//GA
				K9 app = (K9) AddToCalendar.this.getApplication();
				app.sendEvent(K9.TrackerName.APP_TRACKER,"Calendar" ,"Add to calendar" ,"Cancelled", 0L);

				finish();

			}
		});


		listview = (ListView)findViewById(R.id.listView11);
		// The adapter is backed by the static list itself, not by a copy, so getModel and the list
		// agree on positions.
		listview.setAdapter(new CheckAdapter(this,list));
		listview.invalidate();
		Utility.setListViewHeightBasedOnChildren(listview);

		Spinner spin = (Spinner) findViewById(R.id.spinner11);
		spin.setOnItemSelectedListener(this);


		ArrayAdapter<String> aa = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, items);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
	}

	/**
	 * Each selected row gets an event from dateAndTime to 30 minutes later: thirtymin is
	 * 60*30*1000 = 1,800,000 ms, so a 10:00 start ends at 10:30. If no row is selected, the lists
	 * stay empty but data is still built, so the caller gets RESULT_OK with no IDs.
	 */
	protected void add_items_to_calendar() {

		ContentResolver cr  = getContentResolver();

		long thirtymin= 60*30*1000;
		data = new Intent();
		ArrayList<Long> eventIDs = new ArrayList<Long>();
		ArrayList<String> longIDs = new ArrayList<String>();


		for (int i = 0; i < list.size(); i++) {
			RowModel row = list.get(i);
			if (row.selected) {

				long calID = row.calendarID;

				long startMillis = dateAndTime.getTimeInMillis();
				long endMillis = startMillis + thirtymin;

				ContentValues values = new ContentValues();
				values.put(CalendarContract.Events.DTSTART, startMillis);
				values.put(CalendarContract.Events.DTEND, endMillis);
				values.put(CalendarContract.Events.TITLE, subject);
				values.put(CalendarContract.Events.DESCRIPTION, body);
				values.put(CalendarContract.Events.CALENDAR_ID, calID);
				values.put(CalendarContract.Events.EVENT_TIMEZONE, "America/Los_Angeles");
				// The row ID of the new event is taken from the last path segment of the returned
				// URI.
				Uri event = cr.insert(CalendarContract.Events.CONTENT_URI, values);



				long eventID = Long.parseLong(event.getLastPathSegment());
				// The same ID is kept twice, as a String for longIDs and as a Long for eventIDs.
				longIDs.add(String.valueOf(eventID));

				eventIDs.add(Long.valueOf(eventID));



			}
		}

		data.putExtra("eventIDs",eventIDs.toArray());
		data.putStringArrayListExtra("longIDs",longIDs);
		// reminder is the raw spinner index described above.
		data.putExtra("reminder", reminder);

		//GA
		K9 app = (K9) this.getApplication();
		app.sendEvent(K9.TrackerName.APP_TRACKER,"Calendar" ,"Add to calendar" ,"Created", 0L);
		// Runs after data is set, so finish returns RESULT_OK with these extras.
		finish();
	}



	private void updateLabel() {
		// Both labels use the default-locale date and time formats behind a localized prefix.
		dateLabel.setText(getString(R.string.date) + " " + fmtDate.format(dateAndTime.getTime()));
		timeLabel.setText(getString(R.string.time)  + " " +fmtTime.format(dateAndTime.getTime()));          
	}



	private RowModel getModel(int position) {

		// Reads through the adapter, which wraps the static list, so position i is list.get(i).
		return (((CheckAdapter) listview.getAdapter()).getItem(position));
	}

	public static void addToRow(String displayname, long calID) {
		list.add(new RowModel(displayname, calID));
	}

	public static void clearRows() {
		list.clear();

	}




	//Inner class adapter
	class CheckAdapter extends ArrayAdapter<RowModel>
	{
		Activity context;

		CheckAdapter(Activity context, ArrayList<RowModel> list)
		{
			super(context,R.layout.row,list);
			this.context = context;

		}


		/**
		 * Rows are recycled: the checkbox listener is attached only when a row is first inflated,
		 * so it cannot capture a position and instead reads the current one from the checkbox tag.
		 */
		@Override
		public View getView(int position,View  convertView, ViewGroup parent)
		{
			View row = convertView;
			CheckBox check = null;
			ViewWrapper wrapper = null;
			if (row == null)
			{
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(R.layout.row, null);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
				check = wrapper.getCheckBox();
				CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton checkbox,
							boolean isChecked) {
						// This tag is set in getView before setChecked, so it always names the row
						// currently shown.
						Integer myPosition = (Integer) checkbox.getTag();
						RowModel model = getModel(myPosition);
						model.selected = isChecked;
						LinearLayout vwParentRow = (LinearLayout)checkbox.getParent();
						TextView lbl = (TextView)vwParentRow.findViewById(R.id.calendarDisplayName);
						// Refreshes the label from the model after the selection changes.
						lbl.setText(model.getLabel());
					}
				};
				check.setOnCheckedChangeListener(checkListener);
			}


			else
			{
				wrapper = (ViewWrapper) row.getTag();
				check = wrapper.getCheckBox();
			}
			RowModel model = getModel(position);
			wrapper.getLabel().setText(model.toString());
			// The tag must be updated before setChecked: setChecked can fire the listener, and
			// with a stale tag from a recycled row it would write this row's state into another
			// row's model.
			check.setTag(new Integer(position));
			check.setChecked(model.selected);
			return (row);
		}
	}

	/**
	 * Caches the row's child views so each findViewById lookup happens at most once per inflated
	 * row.
	 */
	class ViewWrapper
	{
		RatingBar rate=null;
		TextView label=null;
		CheckBox check=null;
		View base=null;

		ViewWrapper(View base)
		{
			this.base=base;

		}

		CheckBox getCheckBox()
		{
			if(check==null)
			{
				check=(CheckBox)base.findViewById(R.id.checkBox1);
			}
			return(check);
		}

		TextView getLabel()
		{
			if(label==null)
			{
				label=(TextView)base.findViewById(R.id.calendarDisplayName);
			}
			return(label);
		}

	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The position is stored as is; onNothingSelected leaves the last value.
		reminder = position;

	}


	@Override
	public void onNothingSelected(AdapterView<?> parent) {


	}


	/**
	 * Cancel, and any finish before the confirm path has run (such as the back key), returns
	 * RESULT_CANCELED with no data. After the confirm path it returns RESULT_OK with data.
	 */
	@Override
	public void finish() {
		if (cancelled || data == null)
			setResult(RESULT_CANCELED);
		else
			setResult(RESULT_OK,data);
		super.finish();
	}






}
