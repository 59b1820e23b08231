/*
 * Tests the static state of `AdUnitManager`. It covers how `removeAds` ranks offer walls from
 * their counts in the ad unit database, how a pending reward tries the reward providers, and how a
 * balance credited on the offer wall becomes ad-free and reward-free time. The manager's context
 * and static fields are in place only after `startMain`, so every test starts the main screen
 * first. `openTheWall` goes through the manager's own `open` call and builds the wall activity
 * from the intent that call started.
 */
package elite.ads;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import com.cyralin.R;
import com.trialpay.android.base.TrialpayManager;

import elite.AppTestCase;
import elite.MessageManager;
import elite.database.AdUnitDbAdapter;
import elite.database.AdUnitTable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ad-free and reward-free times, the ranked offer walls, and the balance an offer wall earns. */
public class AdsTest extends AppTestCase {

	private static final long HOUR = MessageManager.MILLISECS_PER_HOUR;

	/** Opens TrialPay's offer wall for the touchpoint, as the user would; the caller closes it. */
	private ActivityController<TrialpayActivity> openTheWall(String touchpoint) {
		// The manager's context is the activity that starts the wall, so the started intent is
		// read from that activity's shadow.
		Activity host = (Activity) AdUnitManager.getContext();
		AdUnitManager.trialpayManager.open(touchpoint);
		Intent wall = shadowOf(host).getNextStartedActivity();
		assertEquals(TrialpayActivity.class.getName(), wall.getComponent().getClassName());
		return Robolectric.buildActivity(TrialpayActivity.class, wall).setup();
	}

	@Test
	public void removeAdsRanksTheOfferWallsByTheirGoalsAndOpensTheFirst() throws Exception {
		startMain();
		Thread.sleep(5);
		AdUnitDbAdapter db = new AdUnitDbAdapter(context).open();
		// Twenty inserts of one offer wall give it a recent count of 20 in `totals[2]`, while
		// `totals[0]` stays 0.
		for (int i = 0; i < 20; i++) {
			db.insertAdvertiser(AdUnitManager.TAPJOY_OFFERWALL);
		}

		AdUnitManager.removeAds();

		Intent wall = shadowOf((Activity) AdUnitManager.getContext()).getNextStartedActivity();
		assertEquals(TrialpayActivity.class.getName(), wall.getComponent().getClassName());
		// TrialPay, never shown lately, came first; Tapjoy, shown 20 times, is left for last.
		assertEquals(0, AdUnitManager.totals[0]);
		assertEquals(20, AdUnitManager.totals[2]);
		// After the first wall is opened, `adOrder` keeps the walls not yet tried: one entry,
		// index 2, the most-shown wall.
		assertEquals(1, AdUnitManager.adOrder.size());
		assertEquals(Integer.valueOf(2), AdUnitManager.adOrder.get(0));
	}

	@Test
	public void aPendingRewardWithEqualGoalsTriesEachRewardProviderInTurn() throws Exception {
		startMain();
		Thread.sleep(5);
		// No reward history yet, and the default goals: every provider is as far from its goal.
		new AdUnitDbAdapter(context).open().close();
		SQLiteDatabase ads = context.openOrCreateDatabase("adunitdata", Context.MODE_PRIVATE, null);
		ads.delete(AdUnitTable.REWARDSDB_TABLE, null, null);
		ads.delete(AdUnitTable.REWARDSREDEEMEDDB_TABLE, null, null);
		ads.close();
		// With empty reward histories and four equal goals, no provider is nearer its goal than
		// another. The test only looks for one provider's unavailable message in the K9 log.
		AdUnitManager.rewardsgoals = new int[] { 5, 5, 5, 5 };
		AdUnitManager.setPendingReward(AdUnitManager.ADD_TO_VAULT);
		AdUnitManager.showPendingReward(AdUnitManager.getContext());

		boolean dibbzAsked = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("K9")) {
			dibbzAsked |= item.msg.contains("Ads / Dibbz / Not Available");
		}
		assertTrue(dibbzAsked);
	}

	@Test
	public void aBalanceEarnedOnTheWallEndsAdsForItsHoursButNotRewards() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		startMain();
		assertTrue(AdUnitManager.CanShowAds(context));

		// A balance of 2 is credited for this touchpoint. Destroying the wall activity collects
		// it, and the 2 become two hours without ads, while rewards stay allowed.
		TrialpayManager.getInstance((Activity) AdUnitManager.getContext()).creditBalanceForTest("removeAds", 2);
		openTheWall("removeAds").destroy();

		assertFalse(AdUnitManager.CanShowAds(context));
		assertTrue(AdUnitManager.CanShowRewards(context));
		long adFree = AdUnitManager.getAdFreeUntil(context).getTime() - System.currentTimeMillis();
		// The remaining span must lie within one minute below two hours, allowing for the time
		// passed since it was set.
		assertTrue(adFree > 2 * HOUR - MessageManager.MILLISECS_PER_MINUTE && adFree <= 2 * HOUR);

		TrialpayManager.getInstance((Activity) AdUnitManager.getContext()).creditBalanceForTest("removeAdsAndRewards", 1);
		// A balance on the second touchpoint ends rewards as well.
		openTheWall("removeAdsAndRewards").destroy();
		assertFalse(AdUnitManager.CanShowRewards(context));
	}

	@Test
	public void withoutABalanceTheWallEarnsNothingAndItsDoneButtonCloses() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		startMain();
		ActivityController<TrialpayActivity> wall = openTheWall("removeAds");
		// With no balance credited, the wall loads its dispatch page in the web view; Done
		// finishes it with `RESULT_OK`, and ads stay on.
		assertTrue(shadowOf((WebView) wall.get().findViewById(R.id.webView1)).getLastLoadedUrl()
				.startsWith("https://www.trialpay.com/dispatch/TRIALPAY_DISPATCH_ID?sid=123&appver="));
		wall.get().findViewById(R.id.doneButton).performClick();
		assertTrue(wall.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(wall.get()).getResultCode());
		wall.destroy();
		assertTrue(AdUnitManager.CanShowAds(context));
	}
}
