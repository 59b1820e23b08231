package elite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fsck.k9.K9;

import elite.ads.AdUnitManager;

/**
 * The launcher. It is the ads context that AdUnitManager and its listeners cast their context to:
 * it sets up the ad, reward and offer-wall services, readies the ads, and opens the main screen.
 * Coming back to it leaves the app.
 */
public class Accounts extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdUnitManager.account = this;
		AdUnitManager.setApplication((K9) getApplication());
		AdUnitManager.setContext(this);
		AdUnitManager.setTrialPayManager(this);
		AdUnitManager.trialpayManager.setEventListener(AdUnitManager.getTrialPayHandler());
		AdUnitManager.initializeDibbz(this);
		AdUnitManager.readyScanAd();
		AdUnitManager.readyHyperScrollAd();
		AdUnitManager.readyAddToCalendarAd();
		AdUnitManager.readyAddToVaultAd();
		AdUnitManager.readyEmailSentAd();
		startActivity(new Intent(this, EntryPointActivity.class));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		finish();
	}
}
