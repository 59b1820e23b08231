/*
 * Shows message previews in a pager, one page per holder, from either the unread list or the full
 * list. A button switches between the two lists. show() stores which list is in use, gives the
 * pager a new adapter over that list and relabels the button. The adapter inflates one page per
 * position. A page shows the sender, subject, date and a shortened body, or only emptyContent in
 * the subject view when the holder has no message. The adapter keeps the list it was given, so the
 * static lists must be filled before onCreate runs.
 */
package k.k.sharma.corouselpagerkk;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyralin.R;
import com.fsck.k9.activity.MessageInfoHolder;
import com.fsck.k9.helper.MessageHelper;

import elite.ads.AdUnitManager;

import java.util.ArrayList;

/**
 * Quick scroll: one page per message, the unread ones first and all of them on demand. The lists
 * come in through the static fields, set just before this screen starts; a holder without a
 * message stands for an empty list and shows emptyContent.
 */
public class MainActivity extends Activity {
	/**
	 * Text for the subject view of a holder whose message is null; every other view on that page
	 * keeps its layout default.
	 */
	public static String emptyContent = "";
	public static ArrayList<MessageInfoHolder> refs = new ArrayList<MessageInfoHolder>();
	public static ArrayList<MessageInfoHolder> unreadsrefs = new ArrayList<MessageInfoHolder>();
	/** How much of the body a page shows. */
	private static final int BODY_PREVIEW_LENGTH = 200;

	private ViewPager pager;
	private Button toggle;
	/**
	 * True while the full list is shown; each toggle click inverts it through show().
	 */
	private boolean showingAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_scroll);
		pager = (ViewPager) findViewById(R.id.quick_scroll_pager);
		toggle = (Button) findViewById(R.id.quick_scroll_toggle);
		toggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				show(!showingAll);
			}
		});
		// The screen always opens on the unread list.
		show(false);
		AdUnitManager.showAd(AdUnitManager.HYPER_SCROLL, this);
	}

	/**
	 * Reads the static field at call time, so a list that was reassigned since the last toggle is
	 * picked up here and not before.
	 */
	private void show(boolean all) {
		showingAll = all;
		pager.setAdapter(new MessagePagerAdapter(all ? refs : unreadsrefs));
		// The label names the list the next click switches to: while all messages are shown, the
		// button offers the unread list.
		toggle.setText(all ? R.string.quick_scroll_unread : R.string.quick_scroll_all);
	}

	private class MessagePagerAdapter extends PagerAdapter {
		private final ArrayList<MessageInfoHolder> holders;

		MessagePagerAdapter(ArrayList<MessageInfoHolder> holders) {
			this.holders = holders;
		}

		@Override
		public int getCount() {
			return holders.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is inflated without being attached, then added to the container below. It
			// is returned as the key object, which isViewFromObject matches by identity and
			// destroyItem removes.
			View page = getLayoutInflater().inflate(R.layout.quick_scroll_page, container, false);
			MessageInfoHolder holder = holders.get(position);
			if (holder.message == null) {
				((TextView) page.findViewById(R.id.message_subject)).setText(emptyContent);
			} else {
				String body = holder.message.getTextContent();
				// A null body skips the cut and is passed to setText as is. A 350-character body
				// keeps its first 200 characters.
				if (body != null && body.length() > BODY_PREVIEW_LENGTH) {
					body = body.substring(0, BODY_PREVIEW_LENGTH);
				}
				((TextView) page.findViewById(R.id.message_sender)).setText(holder.sender);
				((TextView) page.findViewById(R.id.message_subject)).setText(holder.message.getSubject());
				((TextView) page.findViewById(R.id.message_date)).setText(holder.getDate(MessageHelper.getInstance(MainActivity.this)));
				((TextView) page.findViewById(R.id.message_body)).setText(body);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
