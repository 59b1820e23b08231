/*
 * Tests the quick-scroll screen started from a page's unread button. It pages through that page's
 * unread mail, a toggle widens it to all of the page's mail, and with no unread mail it shows one
 * page carrying the empty text.
 */
package elite;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cyralin.R;
import com.fsck.k9.mail.Flag;

import k.k.sharma.corouselpagerkk.MainActivity;

import org.junit.Test;

import standin.ContactsProvider;

import static org.junit.Assert.assertEquals;

public class QuickScrollTest extends AppTestCase {

	@Test
	public void quickScrollPagesTheUnreadMailOfAPageThenAllOfIt() throws Exception {
		ContactsProvider.addContact(context.getContentResolver(), "Ann Lee", new String[] { "ann@mail.example" }, new String[0]);
		// One read and one unread message from the contact: unread-only gives one page, and after
		// the toggle there are two.
		addMessage("INBOX", "1", "ann@mail.example", "Read one", daysAgo(2), Flag.SEEN);
		addMessage("INBOX", "2", "ann@mail.example", "Unread one", daysAgo(1));
		EntryPointActivity main = startMain();

		click(main, R.id.flashunreadcontacts1);
		MainActivity scroll = startNext(main, MainActivity.class);
		ViewPager pager = (ViewPager) scroll.findViewById(R.id.quick_scroll_pager);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("Unread one", ((TextView) pager.getChildAt(0).findViewById(R.id.message_subject)).getText().toString());

		click(scroll, R.id.quick_scroll_toggle);
		assertEquals(2, pager.getAdapter().getCount());
	}

	@Test
	public void aPageWithoutUnreadMailShowsItsEmptyText() throws Exception {
		addMessage("INBOX", "1", "news@newsletter.example", "Tips", daysAgo(1), Flag.SEEN);
		EntryPointActivity main = startMain();
		// The flag matches the only message, which is already read, so the flags page has mail but
		// none of it unread.
		main.addFlag("newsletter");
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(FragmentAdapter.Flags, false);
		idle();

		click(main, R.id.flashunreadflags);
		MainActivity scroll = startNext(main, MainActivity.class);
		ViewPager pager = (ViewPager) scroll.findViewById(R.id.quick_scroll_pager);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("No unread flagged messages", ((TextView) pager.getChildAt(0).findViewById(R.id.message_subject)).getText().toString());
	}
}
