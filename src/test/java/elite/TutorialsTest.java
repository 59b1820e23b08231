/*
 * Tests the help screens. Each page's read button starts the read screen with that page's subject
 * number, and its watch button opens a video link. The read screen shows its subject's help text,
 * the watch screen starts its subject's video, and the calendar screen inflates its layout and
 * options menu.
 */
package elite;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyralin.R;
import com.cyralin.ReadOverviewActivity;
import com.cyralin.WatchOverviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tutorial buttons of the pages, their read and watch screens, and the calendar stub screen. */
public class TutorialsTest extends AppTestCase {

	@Test
	public void eachPagesReadButtonOpensItsSubjectAndWatchOpensAVideoLink() throws Exception {
		account();
		EntryPointActivity main = startMain();
		// Pairs of page index and the Subject extra that page's read button must send, numbered 0
		// to 4.
		int[][] pageAndSubject = { { FragmentAdapter.Flags, 0 }, { FragmentAdapter.Vault, 1 }, { FragmentAdapter.Calendar, 2 },
				{ FragmentAdapter.AutoTexts, 3 }, { FragmentAdapter.EmailLists, 4 } };
		for (int[] pair : pageAndSubject) {
			View page = page(main, pair[0]);
			page.findViewById(R.id.showReadOverview).performClick();
			// `getNextStartedActivity` takes each intent off the queue, so the read intent and
			// then the watch intent come in click order.
			Intent read = shadowOf(main).getNextStartedActivity();
			assertEquals(ReadOverviewActivity.class.getName(), read.getComponent().getClassName());
			// The default of -1 makes a missing extra fail the check instead of passing as subject
			// 0.
			assertEquals(pair[1], read.getIntExtra("Subject", -1));
			page.findViewById(R.id.showYouTube).performClick();
			Intent watch = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, watch.getAction());
			// Only the host of the link is checked, not its path.
			assertEquals("www.youtube.com", watch.getData().getHost());
		}
	}

	@Test
	public void readOverviewShowsTheSubjectsHelp() {
		// Subject 1 must show the vault help text, matching the Vault page's pair above.
		Intent intent = new Intent(context, ReadOverviewActivity.class).putExtra("Subject", 1);
		ReadOverviewActivity read = Robolectric.buildActivity(ReadOverviewActivity.class, intent).setup().get();
		assertNotNull(findText(read.getWindow().getDecorView(), read.getString(R.string.read_vault_text)));
	}

	/**
	 * Depth-first search for a `TextView` whose text equals the string exactly; returns null when
	 * none matches.
	 */
	private static TextView findText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return (TextView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void watchOverviewPlaysTheSubjectsVideo() {
		Intent intent = new Intent(context, WatchOverviewActivity.class).putExtra("Subject", 2);
		WatchOverviewActivity watch = Robolectric.buildActivity(WatchOverviewActivity.class, intent).setup().get();
		ShadowVideoView video = shadowOf((VideoView) watch.findViewById(R.id.myvideoview));
		// Only the start of the URI is compared, and the video must be in the START state once the
		// screen is set up.
		assertTrue(video.getVideoURIString().startsWith("rtsp://r5---sn-p5qlsu7l."));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void calendarScreenShowsItsLayoutAndMenu() {
		com.cyralin.AddToCalendar screen = Robolectric.buildActivity(com.cyralin.AddToCalendar.class).setup().visible().get();
		idle();
		// The content frame holds one child, the inflated layout.
		assertEquals(1, ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
		RoboMenu menu = new RoboMenu(screen);
		// `onCreateOptionsMenu` is called directly on a `RoboMenu`, because the test never opens
		// the menu.
		assertTrue(screen.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.action_settings));
	}
}
