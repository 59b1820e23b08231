/*
 * Receives reward callbacks from the Dibbz SDK and turns them into analytics events and rows in
 * the rewarders table. Every handler reads the host activity from AdUnitManager.getContext(),
 * which must be an Accounts instance for the cast, and skips tracking when that context is null.
 */
package elite.ads;

import android.content.Context;

import co.dibbz.android.sdk.Dibbz;

import com.fsck.k9.K9;

import elite.Accounts;
import elite.database.AdUnitDbAdapter;

public class DibbzListener implements Dibbz.RewardListener {

	/**
	 * Used only to hand to AdUnitManager.showRewards when no Dibbz reward is available; tracking
	 * uses AdUnitManager's context instead.
	 */
	private Context context;

	public DibbzListener(Context context) {
		this.context = context;
	}
	
	//The onRewardComplete method is called on a successful reward,
	@Override
	public void onRewardComplete() {
		// The reset comes first, so the early returns below still leave the pending reward at -1.
		AdUnitManager.setPendingReward(-1);
		// When showDibbz() is false the reward is neither tracked nor stored.
		if (!AdUnitManager.showDibbz()) return;
		
		if (AdUnitManager.getContext() == null) return;
		
    	//Track the event
    	K9 application = (K9) ((Accounts) AdUnitManager.getContext()).getApplication();
		application.sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "Dibbz", "Redeemed", 0L);
    	
    	//Track it in SQLLITE
    	AdUnitDbAdapter mDbHelper = new AdUnitDbAdapter(AdUnitManager.getContext());
		// A fresh adapter is opened and closed around the one insert; open() must come before
		// insertRewarder, or the adapter's database field is still null.
		mDbHelper.open();
		mDbHelper.insertRewarder(AdUnitManager.DIBBZ_REWARD);
		mDbHelper.close();
	}

	
	//The onRewardDiscard method is called when a user does not fulfill the reward's requirements,
	@Override
	public void onRewardDiscard() {
		// Unlike the other handlers, a discard is tracked whatever showDibbz() returns, and no
		// database row is written.
		AdUnitManager.setPendingReward(-1);
		
		if (AdUnitManager.getContext() == null) return;
		
    	//Track the event
    	K9 application = (K9) ((Accounts) AdUnitManager.getContext()).getApplication();
		application.sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "Dibbz", "Discarded", 0L);
	}

	
	//The onRewardFetched method is called for each newly fetched reward.
	@Override
	public void onRewardFetched() {
		AdUnitManager.setPendingReward(-1);
		if (!AdUnitManager.showDibbz()) return;
		
		if (AdUnitManager.getContext() == null) return;
		
    	//Track the event
    	K9 application = (K9) ((Accounts) AdUnitManager.getContext()).getApplication();
		application.sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "Dibbz", "Fetched", 0L);

    	//Track it in SQLLITE
    	AdUnitDbAdapter mDbHelper = new AdUnitDbAdapter(AdUnitManager.getContext());
		// Fetched rewards go into the same rewarders table as completed ones, so the table alone
		// cannot tell the two apart.
		mDbHelper.open();
		mDbHelper.insertRewarder(AdUnitManager.DIBBZ_REWARD);
		mDbHelper.close();
	}

	//The onRewardNotAvailable method is called when there are no newly fetched rewards available
	@Override
	public void onRewardNotAvailable() {
		if (AdUnitManager.getContext() != null) {
	    	//Track the event
	    	K9 application = (K9) ((Accounts) AdUnitManager.getContext()).getApplication();
			application.sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "Dibbz", "Not Available", 0L);
		}

		// This runs even when AdUnitManager has no context, and this is the only handler that
		// leaves the pending reward as it was.
		AdUnitManager.showRewards(context);	
	}

}
