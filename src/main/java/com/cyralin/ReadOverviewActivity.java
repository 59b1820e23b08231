/*
 * Shows one of several read-only pages, chosen by the integer extra "Subject" from the launching
 * intent. Before that it picks a light or dark Holo theme from the stored "theme" preference, and
 * afterwards it enables the action bar's up button.
 */
package com.cyralin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fsck.k9.Preferences;

public class ReadOverviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent myIntent = getIntent();
        Bundle bundle = myIntent.getExtras();
        // A missing extra gives -1, which selects the general overview layout.
        int subject = bundle.getInt("Subject", -1);
		Preferences prefs = Preferences.getPreferences(this);
		// Only a stored Theme_Light selects the light Holo theme; any other stored value, or none,
		// falls through to the check below with the default.
		int THEME = prefs.getPreferences().getInt("theme", android.R.style.Theme_Light);
		if (THEME==android.R.style.Theme_Light)
			this.setTheme(android.R.style.Theme_Holo_Light);
		else
			this.setTheme(android.R.style.Theme_Holo);
        // Values -1 to 4 each pick one layout; any other value leaves the activity without a
        // content view.
        switch(subject) {
            case -1:
                setContentView(R.layout.activity_read_overview);
                break;
            case 0: //Flags
            	setContentView(R.layout.read_flags);
                break;
            case 1:
                setContentView(R.layout.read_vault);
                break;
            case 2:
                setContentView(R.layout.read_calendar_vault);
                break;
            case 3:
                setContentView(R.layout.read_auto_texts);
                break;
            case 4:
                setContentView(R.layout.read_email_list);
                break;
            default:
                break;
        }
	    ActionBar ab = getActionBar();
	    ab.setDisplayHomeAsUpEnabled(true);
    }
}
