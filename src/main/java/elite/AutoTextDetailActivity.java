package elite;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyralin.R;
import com.fsck.k9.K9;

import elite.database.AutoTextDbAdapter;

/**
 * 
 * Screen for creating or editing a single AutoText entry stored in the SQLite database.
 *
 */

public class AutoTextDetailActivity extends Activity { 

	private EditText mNameText;
	private EditText mEmailText;
	private EditText mPhoneText;
	private Long mRowId;
	private AutoTextDbAdapter mDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Start a connection with the database to retrieve the addresses. 
		mDbHelper = new AutoTextDbAdapter(this);
		mDbHelper.open();

		setContentView(R.layout.autotexts_edit);
		mNameText = (EditText) findViewById(R.id.autotext_displayname);
		mEmailText = (EditText) findViewById(R.id.autotext_emailaddress);
		mPhoneText = (EditText) findViewById(R.id.autotext_phonenumber);
		Button confirmButton = (Button) findViewById(R.id.autotext_edit_button);

		mRowId = null;
		Bundle extras = getIntent().getExtras();
		// A saved id is read first, but when the launching intent carries extras, the "_id" there
		// replaces it.
		mRowId = (savedInstanceState == null) ? null :
			(Long) savedInstanceState.getSerializable("_id");
		if (extras != null) {
			mRowId = extras.getLong("_id");

		}

		populateFields();

		confirmButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				setResult(RESULT_OK);
				finish();
			}

		});
	}

	private void populateFields() {
		if (mRowId != null) {
			Cursor autoText = mDbHelper.fetchAutoText(mRowId);
			startManagingCursor(autoText);
			mNameText.setText(autoText.getString(
					autoText.getColumnIndexOrThrow("displayname")));
			mEmailText.setText(autoText.getString(
					autoText.getColumnIndexOrThrow("emailaddress")));
			mPhoneText.setText(autoText.getString(
					autoText.getColumnIndexOrThrow("phonenumber")));
			autoText.close();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		saveState();
		// saveState runs before the id is stored, because a first save inserts a row and sets
		// mRowId. The new id is then kept across recreation, so the next save updates that row
		// instead of inserting a second one.
		outState.putSerializable("_id", mRowId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		saveState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		populateFields();
	}

	/**
	 * Writes the three fields back. With no row id it inserts, and keeps the returned id only when
	 * it is positive. Otherwise it updates the existing row. The enabled flag is always written as
	 * 1. The helper stays open until the screen is destroyed.
	 */
	private void saveState() {
		String displayname = mNameText.getText().toString();
		String emailaddress = mEmailText.getText().toString();
		String phonenumber = mPhoneText.getText().toString();

		if (mRowId == null) {
			long id = mDbHelper.createAutoText(displayname, emailaddress, phonenumber, 1);
			if (id > 0) {
				mRowId = id;
				((K9) this.getApplication())
				.sendEvent(K9.TrackerName.APP_TRACKER, "Auto Text", "Create", "Manually", 0l);				
			}
		} else {
			mDbHelper.updateAutoText(mRowId, displayname, emailaddress, phonenumber, 1);
			((K9) this.getApplication())
			.sendEvent(K9.TrackerName.APP_TRACKER, "Auto Text", "Update", "Manually", 0l);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDbHelper.close();
	}

}
