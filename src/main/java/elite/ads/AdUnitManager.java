/*
 * Decides when interstitial ads, offer walls and reward popups may appear, and turns earned
 * offer-wall points and rewards into ad-free or reward-free time stored through AdUnitDbAdapter.
 * All state is static: setContext must run first with an Activity, because it builds the five
 * interstitials and most database paths read through the stored context. The readyXxxAd calls then
 * load the interstitials before showAd can display one. Ad removal and rewards follow one pattern:
 * rebuild per-provider goals from redeemed history, subtract recent shown counts, rank the gaps,
 * then pop providers off that ranking until one matches. Tapjoy and Kiip callbacks on the
 * singleton turn earned hours into milliseconds and push the stored expiry forward.
 */
package elite.ads;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import co.dibbz.android.sdk.Dibbz;

import com.appflood.AppFlood;
import com.cyralin.R;
import com.fsck.k9.K9;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyViewNotifier;
import com.trialpay.android.base.TrialpayManager;

import elite.Accounts;
import elite.EntryPointActivity;
import elite.MessageManager;
import elite.database.AdUnitDbAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Poptart;

/**
 * Singleton only so that SDK callbacks have an object to call; every other member is static and
 * works without getInstance.
 */
public class AdUnitManager implements TapjoyViewNotifier, Kiip.OnContentListener, TapjoyNotifier {
	public static final String SCAN_INTERSTITIAL_AD_UNIT_ID = "YOUR_ADMOB_SCAN_AD_UNIT_ID";
	public static final String HYPER_SCROLL_INTERSTITIAL_AD_UNIT_ID = "YOUR_ADMOB_HYPER_SCROLL_AD_UNIT_ID";
	public static final String ADD_TO_CALENDAR_INTERSTITIAL_AD_UNIT_ID = "YOUR_ADMOB_ADD_TO_CALENDAR_AD_UNIT_ID";
	public static final String ADD_TO_VAULT_INTERSTITIAL_AD_UNIT_ID = "YOUR_ADMOB_ADD_TO_VAULT_AD_UNIT_ID";
	public static final String EMAIL_SENT_INTERSTITIAL_AD_UNIT_ID = "YOUR_ADMOB_EMAIL_SENT_AD_UNIT_ID";
	public static final String AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";

	public static final String FlurryCode = "YOUR_FLURRY_API_KEY";

	public static int SESSION_M_REWARD = 4;

	public static boolean KIIP_ENABLED = true;
	public static boolean removerewards = false;
	public static boolean isRemoval = false;
	/**
	 * Id of the ad action waiting for a reward, or -1 when none is pending; showPendingReward acts
	 * only on values of 0 or more, and showKiip uses it to pick the moment text.
	 */
	private static int pendingReward = -1;
	
	/**
	 * Used only as a fallback for analytics events in the Kiip callbacks when context is null.
	 */
	public static EntryPointActivity activity = null;
	public static Accounts account = null;

	public static String TapjoyappID = "YOUR_TAPJOY_APP_ID";
	public static String TapjoysecretKey = "YOUR_TAPJOY_SECRET_KEY";

	public static final int SCAN = 0;
	public static final int ADD_TO_CALENDAR = 1;
	public static final int ADD_TO_VAULT = 2;
	public static final int HYPER_SCROLL = 3;
	public static final int EMAIL_SENT = 4;
	public static final int USING_ELITE_MAIL = 5;

	/**
	 * Cast to Accounts in every analytics call and to Activity in setContext, so the value passed
	 * to setContext must be an Accounts activity.
	 */
	private static  Context context = null;
	/**
	 * Set by setPendingAd and consumed once by showPendingAd.
	 */
	private static InterstitialAd pendingAd = null;
	public static InterstitialAd scanInterstitialAd = null;
	public static InterstitialAd hyperScrollInterstitialAd = null;
	public static InterstitialAd addToCalendarInterstitialAd = null;
	public static InterstitialAd addToVaultInterstitialAd = null;
	public static InterstitialAd emailSentInterstitialAd = null;
	private static final String LOG_TAG ="Elite.AdUnitIDs";
	public static TapJoyNotifiers tjNotifiers = null;
	
	private static AdUnitManager instance = null;
	
	//reward types
	public static final int KIIP_REWARD = 1;
	public static final int DIBBZ_REWARD = 2;
	
	//rewards providers
	public static Dibbz dibbz = null;
	public static TrialPayHandler trialpayhandler = null;
	private static K9 application = null;
	
	//goals
	public static int[] goals = { 7, 7, 6 };
	/**
	 * Goals per provider, out of a 20-record window; rewardsgoals starts at 5 each and goals at 7,
	 * 7, 6, and both are replaced by the calculateGoals methods once 30 redemptions exist. The
	 * totals array is shared: calculateGoalsForOfferWalls fills it with payout sums, and
	 * calculateDistanceFromOfferWallGoals then resets it to shown counts.
	 */
	public static int[] rewardsgoals = {5,5,5, 5};
	//totals
	static int[] totals = new int[3];
	/**
	 * Index i holds rewarder id i+1, so ids outside 1 to 4 would overflow this array.
	 */
	static int[] rewardstotals = new int[4];
	//difference from goals
	static int[] difference = new int[3];
	static int[] rewardsdifference = new int[4];
	/**
	 * Provider indexes 0 to 2, largest goal gap first; showOffers and showOffersForRewards remove
	 * from the front, so each removal walk uses up the ranking.
	 */
	static ArrayList<Integer> adOrder = new ArrayList<Integer>();
	/**
	 * Rewarder indexes 0 to 3, largest gap first, built by sortDifferencesForRewards and consumed
	 * from the front by showRewards.
	 */
	private static ArrayList<Integer> rewardOrder = new ArrayList<Integer>();
	
	//trial pay
	public static TrialpayManager trialpayManager = null;
	public static final String TrialPayOfferWallCode = "YOUR_TRIALPAY_OFFERWALL_VIC";
	//offerwalls
	public static final int TRIALPAY_OFFERWALL = 1;
	/**
	 * An index taken from adOrder plus one is matched against these values: 1 opens TrialPay, 3
	 * opens Tapjoy, and 2 matches neither, so the next entry is tried.
	 */
	public static final int TRIALPAY_DEALSPOT = 1;
	/**
	 * Also the advertiser id written to the database when the Tapjoy view opens, which lands at
	 * totals index 2.
	 */
	public static final int TAPJOY_OFFERWALL = 3;
	public static final int TRIALPAY_ENGAGE_REWARD = 3;

	
	protected AdUnitManager()
	{
		
	}
	
	/**
	 * Stores the application used for analytics events; null disables those events in
	 * setApplication and both showAd overloads.
	 */
	public static void setApplication(K9 app)
	{
		application = app;
		if (application != null)
		{
			application.sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "Initialize application", "Done", 0);
		}
		
	}
	
	/**
	 * Lazy and unsynchronized, so it is meant to be called from one thread.
	 */
	public static AdUnitManager getInstance()
	{
		if(instance == null)
		{
			instance = new AdUnitManager();
		}
	
		return instance;
	}
	
	//sets the global context pointer
	public static void setContext(Context pcontext)
	{
		// Each call replaces all five interstitials, so any loaded ad is dropped and the
		// readyXxxAd methods must run again.
		emailSentInterstitialAd = new InterstitialAd(pcontext);
		hyperScrollInterstitialAd = new InterstitialAd(pcontext);
		addToCalendarInterstitialAd = new InterstitialAd(pcontext);
		addToVaultInterstitialAd = new InterstitialAd(pcontext);
		scanInterstitialAd = new InterstitialAd(pcontext); 		
		context = pcontext;
		// Casts to Activity, so a non-Activity context fails here.
		trialpayManager = TrialpayManager.getInstance((Activity)context);
		AppFlood.initialize(context, "YOUR_APPFLOOD_APP_KEY", "YOUR_APPFLOOD_SECRET_KEY", 255);
		
		 //HYPER SCROLL
		hyperScrollInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d("HYPER", "hyperScrollInterstitialAd onAdLoaded");

			}
		
			@Override
			public void onAdOpened() {
				Log.d("HYPER", "hyperScrollInterstitialAd onAdOpened");

			}
			
			@Override
			public void onAdLeftApplication() {
				Log.d("HYPER", "onAdLeftApplication");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Every listener only logs; no ad is reloaded after it closes or fails.
				String message = "hyperScrollInterstitialAd onAdFailedToLoad: " + getErrorReason(errorCode);
				Log.d("HYPER", message);
			}

			@Override
			public void onAdClosed() {
				Log.d("HYPER", "hyperScrollInterstitialAd onAdClosed");
			}
		});
		
		//Email sent
		emailSentInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d(LOG_TAG, "emailSentInterstitialAd onAdLoaded");

			}
		
			@Override
			public void onAdOpened() {
				Log.d(LOG_TAG, "onAdOpened");

			}
			
			@Override
			public void onAdLeftApplication() {
				Log.d(LOG_TAG, "onAdLeftApplication");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				String message = "emailSentInterstitialAd onAdFailedToLoad: " + getErrorReason(errorCode);
				Log.d(LOG_TAG, message);
			}

			@Override
			public void onAdClosed() {
				Log.d(LOG_TAG, "onAdClosed");
			}
		});
		
	
		
		//Add to calendar
		addToCalendarInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d(LOG_TAG, "addToCalendarInterstitialAd onAdLoaded");

			}
		
			@Override
			public void onAdOpened() {
				Log.d(LOG_TAG, "addToCalendarInterstitialAd onAdOpened");

			}
			
			@Override
			public void onAdLeftApplication() {
				Log.d(LOG_TAG, "onAdLeftApplication");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				String message = "addToCalendarInterstitialAd onAdFailedToLoad: " + getErrorReason(errorCode);
				Log.d(LOG_TAG, message);
			}

			@Override
			public void onAdClosed() {
				Log.d(LOG_TAG, "addToCalendarInterstitialAd onAdClosed");
			}
		});
		
		//Add to Vault
		addToVaultInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d(LOG_TAG, "onAdLoaded");

			}
		
			@Override
			public void onAdOpened() {
				Log.d(LOG_TAG, "onAdOpened");

			}
			
			@Override
			public void onAdLeftApplication() {
				Log.d(LOG_TAG, "onAdLeftApplication");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				String message = "onAdFailedToLoad: " + getErrorReason(errorCode);
				Log.d(LOG_TAG, message);
			}

			@Override
			public void onAdClosed() {
				Log.d(LOG_TAG, "onAdClosed");
			}
		});
		
		//SCAN
		scanInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d("SCAN", "scanInterstitialAd onAdLoaded");

			}
		
			@Override
			public void onAdOpened() {
				Log.d("SCAN", "scanInterstitialAd onAdOpened");

			}
			
			@Override
			public void onAdLeftApplication() {
				Log.d("SCAN", "onAdLeftApplication");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				String message = "scanInterstitialAd onAdFailedToLoad: " + getErrorReason(errorCode);
				Log.d("SCAN", message);
			}

			@Override
			public void onAdClosed() {
				Log.d("SCAN", " scanInterstitialAd onAdClosed");
			}
		});

	}
	
	/**
	 * Replaces the TrialpayManager created in setContext with one bound to hostActivity and gives
	 * it a fixed sid.
	 */
	public static void setTrialPayManager(Activity hostActivity)
	{
		trialpayManager = TrialpayManager.getInstance(hostActivity);
		trialpayManager.setSid("1234567890");

	}

	
	//SCAN
	public static void readyScanAd()
	{
		// The ad unit id is assigned only on first use; later calls just request a fresh ad on the
		// same object. The same pattern holds for the other four readyXxxAd methods.
		if (scanInterstitialAd != null)
		{
			Log.v(LOG_TAG, "scanAd: " + scanInterstitialAd.getAdUnitId());
			if (scanInterstitialAd.getAdUnitId() == null)
			{
				scanInterstitialAd.setAdUnitId(SCAN_INTERSTITIAL_AD_UNIT_ID);
			}
			
			scanInterstitialAd.loadAd(getAdRequest());
		}
	}
	
	//HYPER SCROLL
	public static void readyHyperScrollAd()
	{
		if (hyperScrollInterstitialAd != null)
		{
			Log.v(LOG_TAG, "hyperscroll: " + hyperScrollInterstitialAd.getAdUnitId());
			if (hyperScrollInterstitialAd.getAdUnitId() == null)
			{
				hyperScrollInterstitialAd.setAdUnitId(HYPER_SCROLL_INTERSTITIAL_AD_UNIT_ID);
			}
			
			hyperScrollInterstitialAd.loadAd(getAdRequest());
		}
	}
	
	//ADD TO CALENDAR
	public static void readyAddToCalendarAd()
	{
		if (addToCalendarInterstitialAd != null)
		{
			Log.v(LOG_TAG, "add to calendar: " + addToCalendarInterstitialAd.getAdUnitId());
			if (addToCalendarInterstitialAd.getAdUnitId() == null)
			{
				addToCalendarInterstitialAd.setAdUnitId(ADD_TO_CALENDAR_INTERSTITIAL_AD_UNIT_ID);
			}
			
			addToCalendarInterstitialAd.loadAd(getAdRequest());
		}
	}
	
	//ADD TO VAULT
	public static void readyAddToVaultAd()
	{
		if (addToVaultInterstitialAd != null)
		{
			Log.v(LOG_TAG, "add to vault: " + addToVaultInterstitialAd.getAdUnitId());
			
			if (addToVaultInterstitialAd.getAdUnitId() == null)
			{
				addToVaultInterstitialAd.setAdUnitId(ADD_TO_VAULT_INTERSTITIAL_AD_UNIT_ID);
			}
			
			addToVaultInterstitialAd.loadAd(getAdRequest());
		}
	}
	
	//MSG SENT
	public static void readyEmailSentAd()
	{
		if (emailSentInterstitialAd != null)
		{
			Log.v(LOG_TAG, "email sent: " + emailSentInterstitialAd.getAdUnitId());

			if (emailSentInterstitialAd.getAdUnitId() == null)
			{
				emailSentInterstitialAd.setAdUnitId(EMAIL_SENT_INTERSTITIAL_AD_UNIT_ID);
			}
			emailSentInterstitialAd.loadAd(getAdRequest());
			Log.v(LOG_TAG, "emailSentInterstitialAd loadAd");
		}
	}
	
	/**
	 * Every interstitial load uses this request; the colour values travel as AdMob network extras.
	 */
	public static AdRequest getAdRequest() {
		Bundle adExtraBundle = new Bundle();
	    // Allows you to specify colors (formatted as 6-digit hex, without leading #)
	    // for various parts of the ad.
	    adExtraBundle.putString("color_bg", "AAAAFF");
	    adExtraBundle.putString("color_bg_top", "FFFFFF");
	    adExtraBundle.putString("color_border", "FFFFFF");
	    adExtraBundle.putString("color_link", "000080");
	    adExtraBundle.putString("color_text", "808080");
	    adExtraBundle.putString("color_url", "008000");


	    AdMobExtras adMobExtras = new AdMobExtras(adExtraBundle);
	    return new AdRequest.Builder()
	    .addNetworkExtras(adMobExtras)
	    .build();
	}
	
	/**
	 * Gates on the stored context, then maps the action to an interstitial; ADD_TO_VAULT instead
	 * goes to a Kiip moment. USING_ELITE_MAIL and unknown ids match no case and show nothing.
	 */
	public static void showAd(int adID)
	{
		
		if (application != null)
		{
			application.sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "ShowAd", "Called", adID);
		}
		
		// show repeats this check, so one call reads the ad-free time from the database twice.
		if (CanShowAds(getContext()) == false)
		{
			if (application != null)
			{
				application.sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "ShowAd", "Cannot Show Ads", adID);
			}
			return;
		}
		else
		{
			if (application != null)
			{
				application.sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "ShowAd", "can Show Ads", adID);
			}
		}
		
		
		switch(adID)
		{
		case SCAN:
			Log.v(LOG_TAG, "show SCAN");
			show(scanInterstitialAd);
			break;
			
		case ADD_TO_CALENDAR:
			Log.v(LOG_TAG, "show CALENDAR");

			show(addToCalendarInterstitialAd);
			break;
			
		case ADD_TO_VAULT:
			Log.v(LOG_TAG, "show VAULT");
			showKiip(ADD_TO_VAULT, context);
			break;
			
		case HYPER_SCROLL:
			Log.v(LOG_TAG, "show SCROLL");
			show(hyperScrollInterstitialAd);
			break;
			
		case EMAIL_SENT:
			Log.v(LOG_TAG, "show SENT");
			show(emailSentInterstitialAd);
			break;
		}
	}

	/**
	 * Same gate as showAd but against ctx, and with a different mapping: calendar and vault set
	 * pendingReward and walk the reward ranking, and EMAIL_SENT goes to Kiip. showRewards does
	 * nothing until sortDifferencesForRewards has filled rewardOrder.
	 */
	public static void showAd(int adID, Context ctx)
	{
		
		if (application != null)
		{
			application.sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "ShowAd with Context", "Called", adID);
		}
		
		if (CanShowAds(ctx) == false)
		{
			if (application != null)
			{
				application.sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "ShowAd with Context", "Cannot Show Ad", adID);
			}
			return;
		}
		else
		{
			if (application != null)
			{
				application.sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "ShowAd with Context", "Showing Ad", adID);
			}
				
		}
		
		switch(adID)
		{
		case SCAN:
			Log.v(LOG_TAG, "show SCAN");
			show(scanInterstitialAd);
			break;
			
		case ADD_TO_CALENDAR:
			Log.v(LOG_TAG, "show CALENDAR");
			// Must be set before showRewards, because a Kiip choice reads pendingReward to choose
			// the moment.
			pendingReward = ADD_TO_CALENDAR;

			showRewards(ctx);
			break;
			
		case ADD_TO_VAULT:
			Log.v(LOG_TAG, "show VAULT");
			pendingReward = ADD_TO_VAULT;

			showRewards(ctx);
			break;
			
		case HYPER_SCROLL:
			Log.v(LOG_TAG, "show SCROLL");
			
			show(hyperScrollInterstitialAd);
			break;
			
		case EMAIL_SENT:
			Log.v(LOG_TAG, "show SENT");
			showKiip(EMAIL_SENT, ctx);
			break;
		}
	}

	//shows the pending ad, if any, and clears it
	public static void showPendingAd()
	{
		// Cleared whether or not an ad was stored, so a second call shows nothing.
		if (pendingAd != null) 
		{
			AdUnitManager.show(pendingAd);
		}
		pendingAd = null;
	}
	
	public static void setPendingReward(int adID)
	{
		pendingReward = adID;
		Log.v(LOG_TAG, "setPendingReward: " + pendingReward);

	}
	
	//sets the pending ad to be shown later
	public static void setPendingAd(int adID)
	{
		Log.v(LOG_TAG, "pendingAd called: " + adID);
		// An unknown id leaves the previous pendingAd in place.
		switch(adID)
		{
		case SCAN:
			pendingAd = scanInterstitialAd;
			break;
		case ADD_TO_CALENDAR:
			pendingAd = addToCalendarInterstitialAd;
			break;
		case ADD_TO_VAULT:
			pendingAd = addToVaultInterstitialAd;
			break;
		case HYPER_SCROLL:
			pendingAd = hyperScrollInterstitialAd;
			break;
		case EMAIL_SENT:
			pendingAd = emailSentInterstitialAd;
			break;
		}
	}
	
	/**
	 * An ad that is not loaded yet is skipped rather than queued; the caller has to retry.
	 */
	private static void show(InterstitialAd iad)
	{
		//check if can show ads
		if (CanShowAds(getContext()) == true)
		{
			Log.v(LOG_TAG, "show called");
			if (iad != null)
			{
				Log.v(LOG_TAG, "iad.AdUnit " + iad.getAdUnitId());
				if (iad.isLoaded())
				{
					Log.v(LOG_TAG, "ad ready to show");
					iad.show();
				}
				else
				{
					// Interstitial ad is still loading.
					Log.v(LOG_TAG, "Interstitial ad was not ready to be shown.");
				}
			}
		}
	}
	
	/**
	 * Sets both expiry columns of row 1 to the current time, which ends ad-free and reward-free
	 * periods at once, because CanShowAds and CanShowRewards pass as soon as now is strictly
	 * later.
	 */
	public static void ClearAdsAndRewards()
	{
		AdUnitDbAdapter adapter = new AdUnitDbAdapter(getContext());
		adapter.open();
		adapter.updateAds(1, Calendar.getInstance().getTimeInMillis());
		adapter.updateRewards(1, Calendar.getInstance().getTimeInMillis());
		adapter.close();
	}
	
	/**
	 * Extends from GetAdTime, which is the later of now and the stored expiry. For example, with
	 * an expired value and three hours granted, the new expiry is now plus three hours; with an
	 * expiry one hour ahead, it becomes four hours ahead.
	 */
	private static void UpdateAdsAndRewards(long time)
	{
		//get the ads time from the db
		//add time to ads
		AdUnitDbAdapter adapter = new AdUnitDbAdapter(getContext());
		adapter.open();
		// Computed for the log only; the next line queries the database again for the value it
		// stores.
		long time1 = GetAdTime(getContext()) + time;
		Log.v(LOG_TAG, "ads updated to: " + time1);
		adapter.updateAds(1, GetAdTime(getContext()) + time);
		// removerewards is the mode chosen by removeAds or removeAdsAndRewards, and it is reset
		// below, so only the first credit after removeAdsAndRewards also extends the reward-free
		// time.
		if (removerewards == true)
		{
			adapter.updateRewards(1, GetRewardsTime(getContext()) + time);
		}
		adapter.close();
		removerewards = false;
	}
	
	/**
	 * Sets the flag for one call; because the private overload resets it to false, the earlier
	 * mode is not restored.
	 */
	protected static void UpdateAdsAndRewards(long time, boolean removerewardstoo)
	{
		removerewards = removerewardstoo;
		UpdateAdsAndRewards(time);
	}
	
	//TRIGGERS the offerwalls
	public static void showOffers()
	{
		//Determine ranked order
		//the largest number of deficit is shown first 
		//offerwall funnel
		if (adOrder.size() == 0)
		{
			if (getContext() != null)
			{
				Toast.makeText(getContext(), "Ad removal currently unavailable. Please try again in a few minutes.", Toast.LENGTH_LONG).show();
			}
			
		}
		else
		{
			// Stored indexes are 0-based while the offer-wall constants start at 1, hence the
			// increment; the entry is removed before dispatch so that the recursive default goes
			// on to the next one.
			int pos = adOrder.get(0);
			pos++;
			adOrder.remove(0);
			switch(pos)
			{
				case TAPJOY_OFFERWALL:
					//Tapjoy
					TapjoyConnect.getTapjoyConnectInstance().showOffers();
					break;
					
				case TRIALPAY_OFFERWALL:
					//Trial Pay
					trialpayManager.registerVic("removeAds", TrialPayOfferWallCode);
					trialpayManager.open("removeAds");
					break;
					
				// Recursion walks at most the three entries; once adOrder is empty, the
				// unavailable toast is shown.
				default:
					showOffers();
					break;
			}
		}
		

	}
	
	//shows the TrialPay engagement popup, or falls back to the next reward
	public static void showTrialPayEngageRewards(Context ctx)
	{
		// Must be registered before isAvailable can answer for the "engage" key.
		trialpayManager.registerVic("engage","YOUR_TRIALPAY_ENGAGE_VIC");
		if (trialpayManager.isAvailable("engage"))
		{
			trialpayManager.openPopup("engage");
			AdUnitDbAdapter adapter = new AdUnitDbAdapter(getContext());
			adapter.open();
			// Recording rewarder 3 here feeds calculateDistanceFromRewardGoals, which counts it at
			// index 2.
			adapter.insertRewarder(TRIALPAY_ENGAGE_REWARD);
			adapter.close();
			setPendingReward(-1);
		}
		else
		{
			AdUnitManager.showRewards(ctx);
		}
	}
	
	/**
	 * Needed before a DIBBZ_REWARD choice in showRewards, which dereferences dibbz without a
	 * check.
	 */
	public static void initializeDibbz(FragmentActivity activity)
	{
		AdUnitManager.dibbz = Dibbz.getInstance(activity);
	}
	
	/**
	 * Same funnel as showOffers, but TrialPay opens under the "removeAdsAndRewards" key; the mode
	 * flag was already set by removeAdsAndRewards.
	 */
	public static void showOffersForRewards()
	{
		//Determine ranked order
		//the largest number of deficit is shown first 
		if (adOrder.size() == 0)
		{
			if (getContext() != null)
			{
				Toast.makeText(getContext(), "Ad removal currently unavailable. Please try again in a few minutes.", Toast.LENGTH_LONG).show();
			}
			
		}
		else
		{
			int pos = adOrder.get(0);
			pos++;
			adOrder.remove(0);
			switch(pos)
			{
				case TAPJOY_OFFERWALL:
					//Tapjoy
					TapjoyConnect.getTapjoyConnectInstance().showOffers();

					break;
					
				case TRIALPAY_OFFERWALL:
					//Trial Pay
					trialpayManager.registerVic("removeAdsAndRewards", TrialPayOfferWallCode);
					trialpayManager.open("removeAdsAndRewards");
					break;
					
				// Index 1 (value 2) matches no case and falls through to the next ranked provider.
				default:
					showOffersForRewards();
					break;
			}
		}
		
	}
	
	/**
	 * Saves a Kiip moment and, on a null reward or a failure, walks on to the next ranked reward
	 * provider; on success it records a Kiip rewarder entry and clears the pending reward.
	 */
	private static void showKiipReward(String my_moment_id, Context ctx, int adID)
	{
		// Uses the stored context, not ctx, so this returns early when setContext has not run.
		if (CanShowRewards(getContext()) == false)
		{
			return;
		}
		
		if (context != null)
		{
			((K9)((Accounts)context).getApplication()).sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "Show Kiip Reward", "Pending", 0);
		}
		Kiip.getInstance().saveMoment(my_moment_id, new Kiip.Callback() {
		    @Override
		    public void onFinished(Kiip kiip, Poptart reward) {
		        Log.v(LOG_TAG, "showReward onFinished");
		        
				Log.v(LOG_TAG, "Capability Virtual: " + "virtual");

		        	if (reward == null)
		        	{
		        		if (context != null)
		        		{
		        			((K9) ((Accounts) context).getApplication()).sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "Show Kiip Reward", "Failed", 0);
		        		}
		        		else if (activity != null)
		        		{
		        			((K9) activity.getApplication()).sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "Show Kiip Reward", "Failed", 0);
		        		}
		        		
		        		// Restores the pending id for whichever provider showRewards picks next,
		        		// since a Kiip choice reads it again.
		        		pendingReward = adID;
		        		
		        		showRewards(ctx);

		        	}
		        	else
		        	{
		        		Log.v(LOG_TAG, "showReward onFinished not null");
		        		// The Poptart is shown on ctx, the caller's context, not the stored one.
		        		reward.show(ctx, true);
		        		// The pending reward is used up, as after the TrialPay and Dibbz rewards.
		        		setPendingReward(-1);
		        		 if (AdUnitManager.getContext() != null)
		        	        {
		        		 	if (context != null)
		        			{
		        				((K9) ((Accounts) context).getApplication()).sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "Show Kiip Reward", "Successful", 0);
		        			}
		         	            // Recording KIIP_REWARD lets calculateDistanceFromRewardGoals
		         	            // count this showing at index 0.
		         	            AdUnitDbAdapter adapter = new AdUnitDbAdapter(getContext());
		        	            adapter.open();
		        	            adapter.insertRewarder(KIIP_REWARD);
		        	            adapter.close();
		        	            isRemoval = false;

		        	        }
		        	}
 
		    }

		    @Override
		    public void onFailed(Kiip kiip, Exception exception) {
		        Log.v(LOG_TAG, "showReward FAILED!!!!");
		        
		        if (context != null)
        		{
        			((K9) ((Accounts) context).getApplication()).sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "Show Kiip Reward", "Failed", 0);
        		}
        		else if (activity != null)
        		{
        			((K9) activity.getApplication()).sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "Show Kiip Reward", "onFailed", 0);
        		}
		        // Unlike the null-reward path, pendingReward is not restored here, so a following
		        // Kiip choice uses whatever value is current.
		        showRewards(ctx);
		    }
		});
	}

	//activates the kiip moment
	//pass in the ad ID
	//get the string from the ID
	private static void showKiip(int adID, Context ctx)
	{
		// The moment id is the localized text for the action; ids without a case, such as -1, save
		// no moment and trigger no fallback.
		if (ctx != null)
		{
			switch(adID)
			{
			case SCAN:
				showKiipReward(ctx.getString(R.string.scanning_for_email),ctx, adID);
				
				break;
				
			case ADD_TO_CALENDAR:
				showKiipReward(ctx.getString(R.string.adding_email_to_calendar),ctx, adID);
				break;
				
			case ADD_TO_VAULT:
				Log.v(LOG_TAG, "Calling showKiip to vault");
				showKiipReward(ctx.getString(R.string.adding_email_to_vault),ctx, adID);
				break;
				
			case HYPER_SCROLL:
				showKiipReward(ctx.getString(R.string.glideviewing_email),ctx, adID);
				break;
				
			case EMAIL_SENT:
				showKiipReward(ctx.getString(R.string.sending_an_email),ctx, adID);
				break;
				
			// The only moment whose text has a fixed suffix appended.
			case USING_ELITE_MAIL:
				showKiipReward(ctx.getString(R.string.using_elite_mail) + " Elite Mail",ctx, adID);
				break;
			}
		}

	}
	
    /**
     * Unknown codes give an empty string, so the log line ends with no reason.
     */
    private static String getErrorReason(int errorCode) {
        String errorReason = "";
        switch(errorCode) {
        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
            errorReason = "Internal error";
            break;
        case AdRequest.ERROR_CODE_INVALID_REQUEST:
            errorReason = "Invalid request";
            break;
        case AdRequest.ERROR_CODE_NETWORK_ERROR:
            errorReason = "Network Error";
            break;
        case AdRequest.ERROR_CODE_NO_FILL:
            errorReason = "No fill";
            break;
        }
        return errorReason;
    }
	
    /**
     * Returns the later of now and the expiry in the last row's column 1. For example, an expiry
     * of 10:00 read at 09:00 returns 10:00, and read at 11:00 returns 11:00; with no rows it
     * returns now.
     */
    public static long GetAdTime(Context context)
    {
    	AdUnitDbAdapter adapter = new AdUnitDbAdapter(context);
		adapter.open();
		Cursor c = adapter.fetchAllAdUnits();
		c.moveToFirst();
		Calendar dateNow = Calendar.getInstance();
		Calendar dateAds = Calendar.getInstance();
		long adFreeUntilTimeNow = Calendar.getInstance().getTimeInMillis();
		
		// Every row is read, but each overwrites the last, so only the final row's value counts.
		while(!c.isAfterLast())
		{
			long adFreeUntilTime = c.getLong(1);
			c.moveToNext();
			
			dateAds = Calendar.getInstance();
			dateAds.setTimeInMillis(adFreeUntilTime);
			adFreeUntilTimeNow = adFreeUntilTime;
			Log.v(LOG_TAG, "ads Date: " + dateAds.getTime().toString());
		}
		c.close();
		adapter.close();
		
		if (dateNow.getTimeInMillis() > adFreeUntilTimeNow)
		{
			adFreeUntilTimeNow = dateNow.getTimeInMillis();
		}
		return adFreeUntilTimeNow;

    }
    
    /**
     * Same as GetAdTime but for the reward-free expiry in column 2.
     */
    public static long GetRewardsTime(Context context)
    {
    	AdUnitDbAdapter adapter = new AdUnitDbAdapter(context);
		adapter.open();
		Cursor c = adapter.fetchAllAdUnits();
		c.moveToFirst();
		Calendar dateNow = Calendar.getInstance();
		Calendar dateRewards = Calendar.getInstance();
		long rewardFreeUntilTimeNow = Calendar.getInstance().getTimeInMillis();
		
		while(!c.isAfterLast())
		{
			long rewardFreeUntilTime = c.getLong(2);
			
			c.moveToNext();
			
			dateRewards = Calendar.getInstance();
			dateRewards.setTimeInMillis(rewardFreeUntilTime);
			
			rewardFreeUntilTimeNow = rewardFreeUntilTime;
			Log.v(LOG_TAG, "ads Date: " + dateRewards.getTime().toString());
		}
		c.close();
		adapter.close();
		
		if (dateNow.getTimeInMillis() > rewardFreeUntilTimeNow)
		{
			rewardFreeUntilTimeNow = dateNow.getTimeInMillis();
		}
		return rewardFreeUntilTimeNow;

    }
    
    //determine if ads can be shown
	public static boolean CanShowAds(Context ctx)
	{
		// A null context is treated as not allowed to show ads.
		if (ctx == null)
		{
			return false;
		}
	
		AdUnitDbAdapter adapter = new AdUnitDbAdapter(ctx);
		adapter.open();
		Cursor c = adapter.fetchAllAdUnits();
		c.moveToFirst();
		// dateAds is taken just after dateNow, so with no rows the times compare equal or later
		// and the result is false.
		Calendar dateNow = Calendar.getInstance();
		Calendar dateAds = Calendar.getInstance();
		
		while(!c.isAfterLast())
		{
			long adFreeUntilTime = c.getLong(1);
			c.moveToNext();
			
			dateAds = Calendar.getInstance();
			dateAds.setTimeInMillis(adFreeUntilTime);
			Log.v(LOG_TAG, "ads Date: " + dateAds.getTime().toString());
		}
		c.close();
		adapter.close();
		
		Log.v(LOG_TAG, "ads Date: " + dateAds.getTime().toString());
		Log.v(LOG_TAG, "now Date: " + dateNow.getTime().toString());

		
		Log.v(LOG_TAG, "now: " + dateNow.getTimeInMillis() + " ads: " + dateAds.getTimeInMillis());
		// canShow only feeds the log line; the return below repeats the same comparison.
		boolean canShow = true;
		if (dateAds.getTimeInMillis() >= dateNow.getTimeInMillis())
		{
			canShow = false;
		}
		Log.v(LOG_TAG, "result: " + canShow);
		
		// Strictly earlier: an expiry equal to now still suppresses ads.
		if (dateAds.getTimeInMillis() < dateNow.getTimeInMillis())
		{
			return true;
		}
		else
		{
			return false;
		}
	
	}
	
	//can show rewards
	public static boolean CanShowRewards(Context ctx)
	{

		// The ctx argument is not read; the stored context is used for both the null check and the
		// database.
		if (AdUnitManager.getContext() != null)
		{
		
			AdUnitDbAdapter adapter = new AdUnitDbAdapter(getContext());
			adapter.open();
			Cursor c = adapter.fetchAllAdUnits();
			c.moveToFirst();
			Calendar dateNow = Calendar.getInstance();
			Calendar dateRewards = Calendar.getInstance();
			
			while(!c.isAfterLast())
			{
				long rewardFreeUntilTime = c.getLong(2);
				c.moveToNext();
				
				dateRewards = Calendar.getInstance();
				dateRewards.setTimeInMillis(rewardFreeUntilTime);
				Log.v(LOG_TAG, "ads Date: " + dateRewards.getTime().toString());
			}
			c.close();
			adapter.close();
			
			Log.v(LOG_TAG, "rewards Date: " + dateRewards.getTime().toString());
			Log.v(LOG_TAG, "rewards Date: " + dateNow.getTime().toString());
	
			// Strictly earlier: an expiry equal to now still suppresses rewards.
			if (dateRewards.getTimeInMillis() < dateNow.getTimeInMillis() == true)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{

			return false;
		}
	}

	//returns the date until which ads are removed
	public static Date getAdFreeUntil(Context context)
	{
		// Unlike GetAdTime, the value is not clamped to now, so the date can lie in the past; with
		// no rows it is the current time.
		AdUnitDbAdapter adapter = new AdUnitDbAdapter(context);
		adapter.open();
		Cursor c = adapter.fetchAllAdUnits();
		c.moveToFirst();
		Calendar dateAds = Calendar.getInstance();
		
		while(!c.isAfterLast())
		{
			long value = c.getLong(1);
			
			c.moveToNext();
			
			dateAds = Calendar.getInstance();
			dateAds.setTimeInMillis(value);
			Log.v(LOG_TAG, "ads Date: " + dateAds.getTime().toString());
		}
		
		c.close();
		adapter.close();
		
		return dateAds.getTime();
	}
	
	/**
	 * Column-2 counterpart of getAdFreeUntil, also unclamped.
	 */
	public static Date getRewardsFreeUntil(Context context)
	{
		AdUnitDbAdapter adapter = new AdUnitDbAdapter(context);
		adapter.open();
		Cursor c = adapter.fetchAllAdUnits();
		c.moveToFirst();
		Calendar dateRewards = Calendar.getInstance();
		
		while(!c.isAfterLast())
		{
			long rewardFreeUntilTime = c.getLong(2);
			c.moveToNext();
			
			dateRewards = Calendar.getInstance();
			dateRewards.setTimeInMillis(rewardFreeUntilTime);
			Log.v(LOG_TAG, "ads Date: " + dateRewards.getTime().toString());
		}
		
		c.close();
		adapter.close();
		
		return dateRewards.getTime();
	}

	
	//sort differences for reward goals
	public static void sortDifferencesForRewards()
	{
		//clear previous order
		//store copy of differences modified
		//sort differences original
		//copy indexes of differences original that are in descending order
		ArrayList<Integer> sortedDifferences = new ArrayList();
		
		// Fixed at four entries to match rewardsdifference and the four rewarder slots.
		for(int i = 0; i < 4; i++)
		{
			sortedDifferences.add(rewardsdifference[i]);
		}
		
		ArrayList<Integer> store = new ArrayList(sortedDifferences);
		
		// Sorted ascending and then read from the end to get descending order. For example,
		// differences {5,-1,3,3} sort to [-1,3,3,5], giving rewardOrder [0,2,3,1].
		Collections.sort(sortedDifferences);
		
		//get indexes in descending order
		int[] indexes = new int[sortedDifferences.size()];
		rewardOrder.clear();
		for (int n = sortedDifferences.size() - 1; n>-1; n--)
		{
			// indexOf returns the first match, so a taken index is blanked in store; equal
			// differences then give each of their indexes once, lowest first.
			indexes[n] = store.indexOf(sortedDifferences.get(n));
			store.set(indexes[n], null);
			rewardOrder.add(new Integer(indexes[n]));
		}
		
		for(int n = 0; n < sortedDifferences.size(); n++)
		{
			Log.v(LOG_TAG, "indexes[" + n + "]: " +  indexes[n]);
		}
		
		for(int n = 0; n < rewardOrder.size() - 1; n++)
		{
			Log.v(LOG_TAG, "rewardOrder[" + n + "]: " + rewardOrder.get(n));
		}
	}
	
	//sort differences
	public static void sortDifferences()
	{
		//hardcode
		//difference 0 1
		//difference 1 2
		
		adOrder.clear();
		
		// Strict comparisons send ties to the else branches: all-equal differences give 2,1,0.
		// Example: differences {3,7,-4} reach the branch with 1 > 2 and 0 > 2, giving 1,0,2;
		// showOffers then skips index 1 (no case for value 2) and opens TrialPay for index 0.
		if (difference[0] > difference[1])
		{
			//0 > 1
			if (difference[0] > difference[2])
			{
				//0 > 1
				//0 > 2
				if (difference[1] > difference[2])
				{
					//0 1 2
					adOrder.add(new Integer(0));
					adOrder.add(new Integer(1));
					adOrder.add(new Integer(2));
				}
				else
				{
					//0 2 1
					adOrder.add(new Integer(0));
					adOrder.add(new Integer(2));
					adOrder.add(new Integer(1));
					
				}
			}
			else
			{
				//2 > 1
				//2 > 0
				//2 0 1
				adOrder.add(new Integer(2));
				adOrder.add(new Integer(0));
				adOrder.add(new Integer(1));
			}
		}
		else
		{
			//1 > 0
			if (difference[1] > difference[2])
			{
				//1 > 0
				//1 > 2
				if (difference[0] > difference[2])
				{
					//1 > 0 > 2
					adOrder.add(new Integer(1));
					adOrder.add(new Integer(0));
					adOrder.add(new Integer(2));
				}
				else
				{
					//1 > 2 > 0
					adOrder.add(new Integer(1));
					adOrder.add(new Integer(2));
					adOrder.add(new Integer(0));
				}
			}
			else
			{
				//2 1 0
				adOrder.add(new Integer(2));
				adOrder.add(new Integer(1));
				adOrder.add(new Integer(0));
			}
		}
		
		//used differences
		for(int i = 0; i < adOrder.size(); i++)
		{
			Log.v(LOG_TAG, "adorder[" + i + "]:" + adOrder.get(i).toString());
		}
		
	}

	/**
	 * Counts how often each advertiser was shown in at most 20 records and stores goal minus
	 * count, so a positive value means the provider is under its share.
	 */
	public static void calculateDistanceFromOfferWallGoals()
	{
		if (getContext() != null)
		{
			//get all shown advertiser units
			//get advertiser ID
			AdUnitDbAdapter adapter = new AdUnitDbAdapter(getContext());
			adapter.open();
			Cursor c = adapter.fetchAllAdvertiserAdUnits();
			c.moveToFirst();
			Log.v(LOG_TAG, "calculateGoals record count: " + c.getCount());
			
			if (context != null)
			{
				((K9) ((Accounts) context).getApplication()).sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "Advertisements Shown", "Successful", c.getCount());
			}
			
			//counter, at most 20 records are counted
			int counter = 0;
			
			//amount in order for each
			for (int i = 0; i < 3; i++)
			{
				totals[i] = 0;
			}

			// Stops after 20 rows, the window that the goals add up to.
			while(c.isAfterLast() == false && counter != 20)
			{

				
				int advertiserID = c.getInt(1);
				c.moveToNext();
				Log.v(LOG_TAG, "adID:" + advertiserID);

				
				// Advertiser ids must be 1 to 3; the Tapjoy id 3 maps to index 2.
				int position = advertiserID - 1;
				totals[position] = totals[position] + 1;
				
				counter++;
			}
			
			c.close();
			adapter.close();
			
			for (int i = 0; i < 3; i++)
			{
				Log.v(LOG_TAG, "adunit totals[" + i + "]: " + totals[i]);
			}

			
			//comparing goals to actual
			for(int i = 0; i < 3; i++)
			{
				// Example: goals {7,7,6} with shown counts {4,0,10} give {3,7,-4}; negative values
				// mean the provider was shown more than its goal.
				difference[i] = goals[i] - totals[i];
				System.out.println("difference[" + i + "]: " + difference[i]);

			}
			
			
		}
		
	}
	
	//for reward units
	public static void calculateDistanceFromRewardGoals()
	{
		// Reward-side version: up to 20 rewarder rows, four slots, with ids 1 to 4 mapping to
		// indexes 0 to 3.
		if (getContext() != null)
		{
			//get all shown rewarder units
			//get rewarder ID
			AdUnitDbAdapter adapter = new AdUnitDbAdapter(getContext());
			adapter.open();
			Cursor c = adapter.fetchAllRewarderAdUnits();
			c.moveToFirst();
			Log.v(LOG_TAG, "calculateDistanceFromRewardGoals record count: " + c.getCount());
			
			if (context != null)
			{
				((K9) ((Accounts) context).getApplication()).sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "Calculate Rewards Shown", "Successful", c.getCount());
			}
			
			//counter, at most 20 records are counted
			int counter = 0;
			
			//amount in order for each
			for (int i = 0; i < 4; i++)
			{
				rewardstotals[i] = 0;
			}

			while(c.isAfterLast() == false && counter != 20)
			{

				
				int rewarderID = c.getInt(1);
				c.moveToNext();
				Log.v(LOG_TAG, "adID:" + rewarderID);

				
				// Kiip records id 1 and TrialPay engage records id 3, so they count at indexes 0
				// and 2.
				int position = rewarderID - 1;
				rewardstotals[position] = rewardstotals[position] + 1;
				
				counter++;
			}
			
			c.close();
			adapter.close();
			
			for (int i = 0; i < 4; i++)
			{
				Log.v(LOG_TAG, "rewardunit totals[" + i + "]: " + rewardstotals[i]);
			}

			
			//comparing goals to actual
			for(int i = 0; i < 4; i++)
			{
				// Positive entries rank first in sortDifferencesForRewards.
				rewardsdifference[i] = rewardsgoals[i] - rewardstotals[i];
				Log.v(LOG_TAG, "rewardsdifference[" + i + "]: " + rewardsdifference[i]);

			}
		}
		
	}
	
	
	/**
	 * Replaces goals with each advertiser's share of redeemed payout, scaled to 20. Below 30
	 * redemptions the earlier goals stay as they are.
	 */
	public static void calculateGoalsForOfferWalls()
	{
		//for ads
		if (getContext() != null)
		{
			//30 might be the minimum needed to compute meaningful criteria
			//if there are not 30 records
			// no computation done, continue with the last computation
			AdUnitDbAdapter adapter = new AdUnitDbAdapter(getContext());
			adapter.open();
			Cursor c = adapter.fetchAllAdvertiserRedeemedAdUnits();
			c.moveToFirst();
			
			if (context != null)
			{
				((K9) ((Accounts) context).getApplication()).sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "Ads Redeemed", "Redemption units", c.getCount());
			}
			
			Log.v(LOG_TAG, "calculateGoals record count: " + c.getCount());

			if (c.getCount() >= 30)
			{


				//amount in order for each
				for (int i = 0; i < 3; i++)
				{
					totals[i] = 0;
				}

				while(c.isAfterLast() == false)
				{
					//payout
					int payout = c.getInt(3);
					
					// Column 1 is the advertiser id and column 3 is the payout; ids must be 1 to
					// 3.
					int advertiserID = c.getInt(1);
					c.moveToNext();
					Log.v(LOG_TAG, "adID:" + advertiserID + " payout: " + payout);
	
					
					int position = advertiserID - 1;
					
					totals[position] = totals[position] + payout;
				}
				
				c.close();
				adapter.close();
				
				for (int i = 0; i < 3; i++)
				{
					Log.v(LOG_TAG, "totals[" + i + "]: " + totals[i]);
				}
				
				//get the total
				int total = 0;
				
				for (int i = 0; i < 3; i++)
				{
					total += totals[i];
				}
				
				if (context != null)
					{
						((K9) ((Accounts) context).getApplication()).sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "Ads Redeemed", "Total hours", total);
					}
				
				// Example: payouts {30,10,0} give a total of 40 and goals 15, 5 and 0. If every
				// payout is 0, 0f/0 is NaN and Math.round gives 0 for each goal.
				for (int i = 0; i < 3; i++)
				{
					// The float cast keeps the share fractional; integer division would give 0 for
					// every provider except a sole earner.
					float value = ((float)totals[i] / total);
					value = (float) (value * 20.0);
					goals[i] = Math.round(value);
					Log.v(LOG_TAG, "totals[" + i + "]: " + Math.round(value));

				}
			}
			else
			{
				c.close();
				adapter.close();
			}
		}
	}
	
	//for rewards
	public static void calculateGoalsForRewards()
	{
		// Like calculateGoalsForOfferWalls, but each redemption counts as 1 regardless of payout,
		// so goals reflect how often each rewarder was redeemed.
		if (getContext() != null)
		{
			//30 might be the minimum needed to compute meaningful criteria
			//if there are not 30 records
			// no computation done, continue with the last computation
			AdUnitDbAdapter adapter = new AdUnitDbAdapter(getContext());
			adapter.open();
			Cursor c = adapter.fetchAllRewardsRedeemedAdUnits();
			c.moveToFirst();
			
			if (context != null)
			{
				((K9) ((Accounts) context).getApplication()).sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "Calculate Rewards Redeemed", "Redemption units", c.getCount());
			}
			
			Log.v(LOG_TAG, "calculateGoalsForRewards record count: " + c.getCount());

			// With fewer than 30 redemptions, rewardsgoals keeps its previous values.
			if (c.getCount() >= 30)
			{


				//amount in order for each
				for (int i = 0; i < 4; i++)
				{
					rewardstotals[i] = 0;
				}

				while(c.isAfterLast() == false)
				{
					//payout
					int payout = c.getInt(3);
					
					int rewarderID = c.getInt(1);
					c.moveToNext();
					Log.v(LOG_TAG, "adID:" + rewarderID + " payout: " + payout);
	
					
					// Rewarder ids must be 1 to 4 to fit rewardstotals.
					int position = rewarderID - 1;
					
					//count of rewards redeemed
					rewardstotals[position] = rewardstotals[position] + 1;
				}
				
				c.close();
				adapter.close();
				
				for (int i = 0; i < 4; i++)
				{
					Log.v(LOG_TAG, "rewardstotals[" + i + "]: " + rewardstotals[i]);
				}
				
				//get the total
				int total = 0;
				
				for (int i = 0; i < 4; i++)
				{
					total += rewardstotals[i];
				}
				
				if (context != null)
					{
						((K9) ((Accounts) context).getApplication()).sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "Calculate Rewards Redeemed", "Total rewards", total);
					}
				
				// Rounding can make the four goals add up to 19 or 21 instead of 20.
				for (int i = 0; i < 4; i++)
				{
					float value = ((float)rewardstotals[i] / total);
					value = (float) (value * 20.0);
					rewardsgoals[i] = Math.round(value);
					Log.v(LOG_TAG, "rewardgoals[" + i + "]: " + Math.round(value));

				}
			}
			else
			{
				c.close();
				adapter.close();
			}
		}
	}
	
	
	//removes ads only
	public static void removeAds()
	{
		// Sets the credit mode read by the next UpdateAdsAndRewards; isRemoval is cleared again by
		// a successful Kiip reward.
		removerewards = false;
		isRemoval = true;
		
		if (context != null)
		{
			((K9) ((Accounts) context).getApplication()).sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "Remove Ads", "Pending", 0);
		}
		
		// Order matters: goals must exist before distances, and distances before ranking, because
		// each step reads the arrays the previous one wrote.
		calculateGoalsForOfferWalls();
		calculateDistanceFromOfferWallGoals();
		sortDifferences();
		showOffers();

	}
	//removes ads and rewards
	public static void removeAdsAndRewards()
	{
		// Same pipeline as removeAds; with the flag set, the next credit also extends the
		// reward-free time.
		removerewards = true;
		isRemoval = true;
		
		if (context != null)
		{
			((K9) ((Accounts) context).getApplication()).sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "Remove Ads and Rewards", "Pending", 0);
		}
		
		calculateGoalsForOfferWalls();
		calculateDistanceFromOfferWallGoals();
		sortDifferences();
		showOffersForRewards();
	}

	
	/**
	 * Acts only when a reward is pending and the reward-free period is over, then rebuilds the
	 * reward ranking before offering the top provider.
	 */
	public static void showPendingReward(Context ctx)
	{
		if (pendingReward >= 0 && CanShowRewards(getContext()) == true)
		{
			Log.v(LOG_TAG, "showPendingReward: " + pendingReward);
			calculateGoalsForRewards();
			calculateDistanceFromRewardGoals();
			sortDifferencesForRewards();
			showRewards(ctx);

		}
	}
	
	/**
	 * Pops the top-ranked rewarder and dispatches it; providers that cannot show call back in
	 * here, so one call can walk the whole ranking. An empty ranking does nothing.
	 */
	public static void showRewards(Context ctx)
	{
		if (rewardOrder.size() != 0)
		{
			// Index plus one gives the rewarder id: 1 Kiip, 2 Dibbz, 3 TrialPay engage; index 3
			// gives 4, which matches no case.
			int pos = rewardOrder.get(0);
			pos++;
			rewardOrder.remove(0);
			switch(pos)
			{
				case KIIP_REWARD:
				{
					//Kiip
					showKiip(AdUnitManager.pendingReward, ctx);
					break;
				}
					
				case DIBBZ_REWARD:
				{
					//Dibbz
					DibbzListener dibbz_listener = new DibbzListener(ctx);
					AdUnitManager.dibbz.showReward(dibbz_listener);
					break;
				}
				
				case TRIALPAY_ENGAGE_REWARD:
				{
					showTrialPayEngageRewards(ctx);
					break;
				}
				// Falls through to the next ranked rewarder.
				default:
					showRewards(ctx);
					break;
			}
		}
		

	}
	
	/**
	 * Lazily built around whatever trialpayManager is current at the first call; later manager
	 * replacements do not change it.
	 */
	public static TrialpayManager.EventListener getTrialPayHandler()
	{
		if (trialpayhandler == null)
		{
			trialpayhandler = new TrialPayHandler(trialpayManager);
		}
		
		return trialpayhandler;

	}


	/**
	 * Kiip reports the earned quantity as hours, which are converted to milliseconds and added to
	 * the ad-free time, plus the reward-free time when the current mode asks for it.
	 */
	@Override
	public void onContent(Kiip kiip, String momentId, int quantity, String transactionId, String signature) {
		Log.v(LOG_TAG, "momentID: " + momentId + " quantity: " + quantity);

	       //update Ads time
        //get initial time
        //add reward
        //set time
        long hoursToMilli = MessageManager.MILLISECS_PER_HOUR * quantity;
        
        // Uses and then resets removerewards, so the mode applies only to this credit.
        UpdateAdsAndRewards(hoursToMilli);
        
        //adunits

        if (getContext() != null)
        {
        	if (context != null)
        	{
        		((K9) ((Accounts) context).getApplication()).sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "Redeem Kiip Reward", "Successful", quantity);
        	}
        	
            AdUnitDbAdapter adapter = new AdUnitDbAdapter(getContext());
            adapter.open();
            adapter.insertRewardRedeemed(KIIP_REWARD, quantity);
            adapter.close();
        }
	}
	
	/**
	 * Instance method over a static field: every singleton access shares one notifier.
	 */
	public TapJoyNotifiers getTapJoyNotifiers()
	{
		if (tjNotifiers == null)
		{
			tjNotifiers = new TapJoyNotifiers();
		}
		
		return tjNotifiers;
	}
	
	public static Context getContext()
	{
		return context;
	}
	

	/**
	 * Logs earned points only; crediting time happens in getUpdatePoints.
	 */
	public class TapJoyNotifiers implements TapjoyEarnedPointsNotifier
	{

		@Override
		public void earnedTapPoints(int amount) 
		{
			Log.v(LOG_TAG, "earned points:  amount: " + amount);
		}
		
	}
	@Override
	public void viewDidClose(int type) 
	{
		Log.v(LOG_TAG, "TapJoy View Closed");
		// Asks for the point balance with the singleton as notifier, so the answer arrives in
		// getUpdatePoints.
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(getInstance());
	}

	/**
	 * Counts a Tapjoy showing as advertiser 3 for the 20-record window in
	 * calculateDistanceFromOfferWallGoals.
	 */
	@Override
	public void viewDidOpen(int type) 
	{
		//add to the ads
		if (getContext() != null)
		{
			if (context != null)
			{
				((K9) ((Accounts) context).getApplication()).sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "Show TapJoy ad", "Successful", 0);
			}
			
			AdUnitDbAdapter adapter = new AdUnitDbAdapter(getContext());
		    adapter.open();
            adapter.insertAdvertiser(TAPJOY_OFFERWALL);
            adapter.close();
		}
		
	}

	@Override
	public void viewWillClose(int type) {
		
		
	}

	@Override
	public void viewWillOpen(int type) {
	}

	/**
	 * Each point becomes one hour of ad-free time, and the points are then spent so that the same
	 * balance is not credited on the next close.
	 */
	@Override
	public void getUpdatePoints(String currencyName, int amount) {
        Log.v(LOG_TAG, "currency: " + currencyName + " amount: " + amount);

        //update Ads time
        //get initial time
        //add reward
        //set time
        final long hoursToMilli = MessageManager.MILLISECS_PER_HOUR * amount;
        // Captured before the update, because UpdateAdsAndRewards resets the flag and the failure
        // path must reverse both expiries the same way.
        final boolean rewardsToo = removerewards;
        // Runs even for an amount of 0, which writes the unchanged time and still clears
        // removerewards.
        UpdateAdsAndRewards(hoursToMilli);

        // Time is granted before the spend is confirmed; the failure callback undoes it.
        TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(amount, new TapjoySpendPointsNotifier()
        {
			@Override
			public void getSpendPointsResponse(String currencyName, int pointsSpent) 
			{
		        Log.v(LOG_TAG, "spend points:  amount: " + pointsSpent);
			}

			@Override
			public void getSpendPointsResponseFailed(String error) 
			{
		        Log.v(LOG_TAG, "spend points failed: " + error);
		        // The points stay on the balance and are credited on a later close, so the time
		        // granted for them is taken back.
		        UpdateAdsAndRewards(-hoursToMilli, rewardsToo);
			}      	
        });
        
        
        // Only positive amounts count as redemptions for calculateGoalsForOfferWalls, with the
        // amount stored as the payout.
        if (getContext() != null && amount > 0)
        {
        	if (context != null)
			{
				((K9) ((Accounts) context).getApplication()).sendEvent(K9.TrackerName.APP_TRACKER, "Ads", "TapJoy ad redeemed", "Successful", amount);
			}
        	
            AdUnitDbAdapter adapter = new AdUnitDbAdapter(getContext());
            adapter.open();
            adapter.insertAdvertiserRedeemed(TAPJOY_OFFERWALL, amount);
            adapter.close();
        }
	}

	@Override
	public void getUpdatePointsFailed(String error) {
	}
		
	/**
	 * Returns true once displayReward has been called, meaning only that the Dibbz instance
	 * exists, not that a reward appeared.
	 */
	public static boolean showDibbz()
	{
		boolean showing = false;
		
		if (dibbz != null)
		{
			dibbz.displayReward();
			showing = true;
		}
		
		return showing;
	}

}
