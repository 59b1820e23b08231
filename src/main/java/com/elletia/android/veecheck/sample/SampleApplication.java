package com.elletia.android.veecheck.sample;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elletia.android.veecheck.Veecheck;
import com.elletia.android.veecheck.util.PrefSettings;

public class SampleApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		
		// test if check uri is set - set if not (should happen only once!)
		SharedPreferences prefs = PrefSettings.getSharedPrefs(this);
		// The defaults are written only while "check_uri" is absent, so it acts as the marker;
		// once it is stored, later changes to the other keys are kept.
		if (prefs.getString("check_uri", null) == null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("enabled", true);
			editor.putLong("period", 30000L);
			editor.putLong("check_interval", 60000L);
			editor.putString("check_uri", "http://www.update-host.example/myphp/sample.xml");
			// commit writes synchronously, so the defaults are stored before the broadcast below
			// is sent.
			editor.commit();
		}

		// broadcast a 'reschedule' request to set any scheduled updates in motion
		Intent intent = new Intent(Veecheck.getRescheduleAction(this));
		// This is sent on every process start, not only the first.
		sendBroadcast(intent);
	}

}
