/*
 * Turns TrialPay touchpoint callbacks into ad-free time, analytics events and rows in the
 * advertiser tables. A balance update grants hours through AdUnitManager.UpdateAdsAndRewards and
 * logs the payout. An open is logged in the advertisers table, and a close is only written to the
 * log.
 */
package elite.ads;

import android.util.Log;

import com.fsck.k9.K9;
import com.trialpay.android.base.TrialpayManager;

import elite.Accounts;
import elite.MessageManager;
import elite.database.AdUnitDbAdapter;

//This is a Listener to handle TrialPay touchpoint events
public class TrialPayHandler extends TrialpayManager.EventListener {

	private static final String LOG_TAG = "Elite.TrialPayManager";
    /**
     * The constructor sets this once, and onBalanceUpdate needs it to be non-null to withdraw the
     * balance.
     */
    private TrialpayManager trialpayManager = null;
    
    //The constructor takes the trialpayManager as a paramater
    public TrialPayHandler(TrialpayManager tpm )
    {
    	trialpayManager = tpm;
    }
    
    //When a touchpoint has balance to be withdrawn.
    //Handle it by giving the user as many hours without ads (and without rewards, for the
    //removeAdsAndRewards touchpoint) as the balance holds.
    @Override
    public void onBalanceUpdate(String touchpointName)
    {
        // The withdrawn amount is used three times below: for the grant, as the event value and as
        // the stored payout.
        int balanceToAdd = trialpayManager.withdrawBalance(touchpointName);
        Log.v(LOG_TAG, "touchpointname: " + touchpointName +  " Balanceto add: " +  balanceToAdd);
        
        //this touchpoint removes rewards as well as ads
        boolean removerewardstoo = false;
        // The match is exact and case-sensitive, and any other touchpoint name removes ads only.
        if  (touchpointName.compareTo("removeAdsAndRewards") == 0)
        	removerewardstoo = true;
        
        // Each unit of balance buys one hour, so a balance of 3 gives 3 × MILLISECS_PER_HOUR
        // milliseconds, and a balance of 0 gives a duration of 0.
        long duration =  MessageManager.MILLISECS_PER_HOUR * balanceToAdd;
        AdUnitManager.UpdateAdsAndRewards(duration, removerewardstoo);
        
        // The grant above is applied before this check, so a missing context skips only the
        // tracking and the database row.
        if (AdUnitManager.getContext() == null) return;
        
        //Track the event
        K9 application = (K9) ((Accounts) AdUnitManager.getContext()).getApplication();
        application.sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "TrialPay ad Redeemed", "Successful", balanceToAdd);
        
        //Track it in SQLLITE
        AdUnitDbAdapter mDbHelper = new AdUnitDbAdapter(AdUnitManager.getContext());
		mDbHelper.open();
		// The payout column stores the raw balance, not the duration in milliseconds.
		mDbHelper.insertAdvertiserRedeemed(AdUnitManager.TRIALPAY_OFFERWALL, balanceToAdd);
		mDbHelper.close();
    }
    
    //Log the closing of the touchpoint
    @Override
    public void onClose(String touchpointName)
    {
        Log.v(LOG_TAG, "onClose touchpointname: " + touchpointName);
    }
    
    //Track opening of the touchpoint and store it in the database
    @Override
    public void onOpen(String touchpointName)
    {
    	if (AdUnitManager.getContext() == null) return;
    	
    	//Track the event
    	K9 application = (K9) ((Accounts) AdUnitManager.getContext()).getApplication();
        application.sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "TrialPay ad shown", "Successful", 0L);
    	
    	//Track it in SQLLITE
    	AdUnitDbAdapter mDbHelper = new AdUnitDbAdapter(AdUnitManager.getContext());
		mDbHelper.open();
		mDbHelper.insertAdvertiser(AdUnitManager.TRIALPAY_OFFERWALL);
		mDbHelper.close();
    }
}
