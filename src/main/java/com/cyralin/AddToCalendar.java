package com.cyralin;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Shows the add_to_calendar1 layout and its options menu; it has no other behaviour.
 */
public class AddToCalendar extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_to_calendar1);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_to_calendar, menu);
		return true;
	}

}
