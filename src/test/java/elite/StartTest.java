/*
 * Checks start-up: the update-check defaults the application stores, the launcher's set-up of the
 * ads context and page icons, and that reopening the main screen lists each message once.
 */
package elite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.cyralin.R;
import com.elletia.android.veecheck.Veecheck;
import com.elletia.android.veecheck.util.PrefSettings;
import com.fsck.k9.K9;

import elite.ads.AdUnitManager;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

	@Test
	public void appStoresUpdateCheckDefaultsOnceAndAsksForARescheduleOnEachStart() {
		K9 app = (K9) context;
		SharedPreferences prefs = PrefSettings.getSharedPrefs(app);
		// These defaults are present before the test calls `onCreate` itself. The interval is then
		// changed to see whether a second `onCreate` overwrites it.
		assertTrue(prefs.getBoolean("enabled", false));
		assertEquals(60000L, prefs.getLong("check_interval", 0));
		prefs.edit().putLong("check_interval", 5000L).commit();

		app.onCreate();

		// The changed value survives, so defaults do not replace a stored value. Two broadcasts
		// are recorded by now, and the later one is the reschedule request.
		assertEquals(5000L, prefs.getLong("check_interval", 0));
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		assertEquals(2, broadcasts.size());
		assertEquals(Veecheck.getRescheduleAction(app), broadcasts.get(1).getAction());
	}

	@Test
	public void launcherSetsUpTheAdsContextAndOpensSevenPagesWithIconsThatSwitchPages() throws Exception {
		EntryPointActivity main = startMain();

		assertTrue(AdUnitManager.getContext() instanceof Accounts);
		assertSame(main, AdUnitManager.activity);
		// The indicator's first child holds one icon per page, seven in all. Clicking the Calendar
		// icon moves the pager to that page.
		ViewGroup icons = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals(7, icons.getChildCount());
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		icons.getChildAt(FragmentAdapter.Calendar).performClick();
		idle();
		assertEquals(FragmentAdapter.Calendar, pager.getCurrentItem());
	}

	@Test
	public void aScreenOpenedAgainListsEachMessageOnce() throws Exception {
		addMessage("INBOX", "1", "ann@mail.example", "First", daysAgo(3));
		startMain();
		// Each screen is destroyed before the next message is added and the next start. After
		// three starts and three messages, the manager must hold exactly three messages, not
		// repeats of ones earlier starts saw.
		mainController.pause().stop().destroy();
		addMessage("INBOX", "2", "ann@mail.example", "Second", daysAgo(2));
		startMain();
		mainController.pause().stop().destroy();
		addMessage("INBOX", "3", "ann@mail.example", "Third", daysAgo(1));

		EntryPointActivity main = startMain();
		assertEquals(3, main.getManager().messages.size());
		assertEquals(main.getString(R.string.special_mailbox_name_inbox), main.getTitle().toString());
	}
}
