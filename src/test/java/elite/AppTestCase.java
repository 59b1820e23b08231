/*
 * Base class for the app tests. registerHosts runs before each test and registers the providers.
 * account() creates one account per test instance on first use. addMessage stores messages the way
 * a sync would. startMain and next follow the activities the app starts one after another. page,
 * contextMenu and click drive the UI. Every helper that drives the UI idles the main looper
 * afterwards, so posted work has finished before a test asserts anything.
 */
package elite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.cyralin.R;
import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.store.LocalStore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import standin.CalendarProvider;
import standin.ContactsProvider;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the tests: the device's contacts and calendar stand-ins, an account whose
 * store is filled the way a sync fills it, and the app started from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected Context context;
	/**
	 * Stays null until account() runs; tests that read this field directly must call addMessage or
	 * account() first.
	 */
	protected Account account;
	/**
	 * Set by startMain, so tests can pause and resume the main screen themselves.
	 */
	protected ActivityController<EntryPointActivity> mainController;

	@Before
	public void registerHosts() {
		context = RuntimeEnvironment.getApplication();
		ContactsProvider.register();
		CalendarProvider.register();
	}

	protected Account account() {
		if (account == null) {
			account = Preferences.getPreferences(context).newAccount();
			account.setEmail("me@mail.example");
		}
		return account;
	}

	/** Stores a message in a folder of the account; uid null makes it a local-only message. */
	protected LocalStore.LocalMessage addMessage(String folder, String uid, String from, String subject, Date date, Flag... flags)
			throws Exception {
		// Every message is addressed to the account's address and given the body "Body of " plus
		// its subject, which the message-view tests check.
		Message message = new Message();
		message.setUid(uid);
		message.setFrom(Address.parse(from));
		message.setRecipients(Message.RecipientType.TO, new Address("me@mail.example", null));
		message.setSubject(subject);
		message.setSentDate(date);
		message.setTextContent("Body of " + subject);
		for (Flag flag : flags) {
			message.setFlag(flag, true);
		}
		LocalStore.LocalFolder localFolder = account().getLocalStore().getFolder(folder);
		localFolder.appendMessages(new Message[] { message });
		// When uid is null, the store assigns one, and the message is read back under the uid of
		// the folder's first message.
		return localFolder.getMessage(uid == null ? localFolder.getMessages()[0].getUid() : uid);
	}

	protected static Date daysAgo(int days) {
		// Example: daysAgo(2) is the current time minus two days; daysAgo(0) is now.
		return new Date(System.currentTimeMillis() - days * MessageManager.MILLISECS_PER_DAY);
	}

	/** The launcher from the manifest, then the main screen it opens. */
	protected EntryPointActivity startMain() throws Exception {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity launcher = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Fails unless the launcher started EntryPointActivity as its next screen.
		mainController = next(launcher, EntryPointActivity.class);
		return mainController.get();
	}

	/** Builds and shows the screen that {@code from} started last, which must be a {@code screen}. */
	protected static <T extends Activity> T startNext(Activity from, Class<T> screen) {
		return next(from, screen).get();
	}

	protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails fast when the last started screen is of another class; if nothing was started, the
		// intent is null and the call throws.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().visible();
		idle();
		return controller;
	}

	/** Shows a page of the main screen and gives its view. */
	protected static View page(EntryPointActivity main, int page) {
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(page, false);
		idle();
		// Looks the page up by the tag FragmentPagerAdapter gives its fragments
		// ("android:switcher:" + pager id + ":" + position). This only works because the page was
		// made current and the looper idled just above, so its fragment exists.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
	}

	/** Picks an item of a page's context menu for the list row with that id, as a long press would. */
	protected static void contextMenu(EntryPointActivity main, int groupId, int itemId, final long rowId) {
		// The menu info carries only rowId as the row id, with no target view and position 0, so
		// the handler under test can use the id alone.
		RoboMenuItem item = new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, rowId);
			}
		};
		item.setGroupId(groupId);
		// Passing the context-menu feature routes the item to the context-item handlers, where
		// each fragment checks the group id.
		main.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		idle();
	}
}
