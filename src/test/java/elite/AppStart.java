/*
 * Runs as a test that prints instead of asserting. It sets up the contacts and calendar providers
 * with two contacts and one calendar and syncs the sample mailbox. It then starts the manifest's
 * launcher and builds the main screen from the intent the launcher started. Finally it steps
 * through the pager's seven pages and prints the visible texts of each one. The labels array is
 * used only in the printed headings; the page index alone decides which page is shown.
 */
package elite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CalendarProvider;
import standin.ContactsProvider;
import standin.SampleMailbox;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -q test -Pstart): the device's contacts and calendar (stand-ins with two
 * contacts and a calendar), one account synced from the sample mailbox, then the manifest's
 * launcher; it walks the main screen's seven pages and prints the texts each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ContactsProvider.register();
		CalendarProvider.register();
		ContactsProvider.addContact(context.getContentResolver(), "Ann Lee",
				new String[] { "ann.lee@mail.example" }, new String[] { "555-0101" });
		ContactsProvider.addContact(context.getContentResolver(), "Ben Ortiz",
				new String[] { "ben.ortiz@work.example" }, new String[] { "555-0102" });
		CalendarProvider.addCalendar(context.getContentResolver(), "Personal");
		SampleMailbox.sync(context);

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().visible().get();
		// Robolectric records the launcher's next started activity but does not start it, so the
		// main screen is built by hand from that intent.
		Intent main = shadowOf(launcher).getNextStartedActivity();
		EntryPointActivity screen = Robolectric.buildActivity(EntryPointActivity.class, main).setup().visible().get();
		// Runs the work posted to the main thread during setup, so the pages have their content
		// before the first one is printed.
		shadowOf(Looper.getMainLooper()).idle();

		ViewPager pager = (ViewPager) screen.findViewById(com.cyralin.R.id.pager);
		String[] pages = { "Contacts", "Flags", "All Email", "Vault", "Calendar", "Auto Texts", "Email Lists" };
		for (int page = 0; page < pages.length; page++) {
			// false switches the page at once, with no scroll animation left pending.
			pager.setCurrentItem(page, false);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("=== Page " + (page + 1) + ": " + pages[page] + " (title: " + screen.getTitle() + ")");
			printShownTexts(screen.getWindow().getDecorView());
		}
	}

	/**
	 * Walks the view tree depth-first and prints non-empty texts of TextViews and their
	 * subclasses. The early return skips a view that is hidden or has no visible area, and its
	 * whole subtree with it.
	 */
	private static void printShownTexts(View view) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printShownTexts(group.getChildAt(i));
			}
		}
	}
}
