/*
 * Collects messages into named groups and serves them to an ExpandableListView, three per group
 * while truncate is set, with a closing row that opens the full list. addChildItem files a message
 * under a group, then updateGroups drops messages no longer in the static messages list and sorts
 * the group names, and updateMessages puts each group's messages in that list's order. setListView
 * binds the view and sizes it to the groups. Ticking a message's box updates its selected flag,
 * the owning activity's manager count and its batch buttons.
 */
package elite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cyralin.R;
import com.fsck.k9.activity.MessageInfoHolder;
import com.fsck.k9.activity.MessageReference;
import com.fsck.k9.helper.MessageHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Messages grouped under a key: the sender's contact name (type 0), a flag text (type 1) or a
 * day (type 3). Type 2 is the ungrouped list of all messages. While truncate is set, a group shows
 * its first few messages and a last row that opens the whole adapter on its own screen.
 */
public class ExpandableMessageListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {

	/** The screen that owns the message manager; set by EntryPointActivity. */
	public static EntryPointActivity activity;

	/** Every shown message, in the chosen sort order: the manager's list (see MyMessageHandler2). */
	public static List<MessageInfoHolder> messages = new ArrayList<MessageInfoHolder>();

	/**
	 * Groups longer than this show this many messages plus one "show all" row. Example: a group of
	 * 5 gives getChildrenCount 4, and child 3 is the "show all" row.
	 */
	static final int TRUNCATED_SIZE = 3;

	/**
	 * Cleared only in onChildClick, after which this same adapter, handed to the next screen,
	 * shows every message of every group.
	 */
	public boolean truncate = true;
	public MyActivityListener2 mListener;

	/**
	 * Only 3 changes how groups are ordered and only 1 picks the flagged screen; every other value
	 * behaves alike here.
	 */
	private final int type;
	private ExpandableListView listView;
	/**
	 * Every name here is also a key in children; both are changed together under the adapter's
	 * lock, so a lookup by a listed group never gives null.
	 */
	private final ArrayList<String> groups = new ArrayList<String>();
	private final HashMap<String, List<MessageInfoHolder>> children = new HashMap<String, List<MessageInfoHolder>>();

	public ExpandableMessageListAdapter(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public ExpandableListView getListView() {
		return listView;
	}

	void setListView(ExpandableListView listView) {
		this.listView = listView;
		// The adapter must be set before sizing, since Utility reads it back from the view and
		// does nothing when there is none.
		listView.setAdapter(this);
		listView.setOnChildClickListener(this);
		Utility.setInitialListViewHeightForGroups(listView);
	}

	/** Adds a message to a group once; adding it again does nothing. */
	public synchronized void addChildItem(String group, MessageInfoHolder holder) {
		List<MessageInfoHolder> list = children.get(group);
		if (list == null) {
			list = new ArrayList<MessageInfoHolder>();
			children.put(group, list);
			// A new group goes at the end; its real place is settled by the next updateGroups.
			groups.add(group);
		}
		// contains compares with MessageInfoHolder's equals, so adding a message twice keeps its
		// first place.
		if (!list.contains(holder)) {
			list.add(holder);
		}
	}

	/**
	 * Drops the messages that left the message list and the groups left empty, then orders the
	 * groups: days newest first, names and flags alphabetically.
	 */
	public synchronized void updateGroups() {
		Iterator<String> iterator = groups.iterator();
		while (iterator.hasNext()) {
			String group = iterator.next();
			List<MessageInfoHolder> list = children.get(group);
			// Checks against the shared static list, so a message removed from the manager's list
			// leaves every group here.
			list.retainAll(messages);
			if (list.isEmpty()) {
				// Removing through the iterator is what lets groups shrink inside this loop
				// without a ConcurrentModificationException.
				iterator.remove();
				children.remove(group);
			}
		}
		if (type == 3) {
			Collections.sort(groups, new Comparator<String>() {
				public int compare(String a, String b) {
					// b before a gives newest first; a day whose messages all lack compareDate
					// counts as time 0 and sorts last.
					return newest(b).compareTo(newest(a));
				}
			});
		} else {
			Collections.sort(groups, String.CASE_INSENSITIVE_ORDER);
		}
	}

	/**
	 * Latest compareDate in the group, skipping nulls and starting from time 0, so it is never
	 * null.
	 */
	private Date newest(String group) {
		Date newest = new Date(0);
		for (MessageInfoHolder holder : children.get(group)) {
			if (holder.compareDate != null && holder.compareDate.after(newest)) {
				newest = holder.compareDate;
			}
		}
		return newest;
	}

	/** Orders each group's messages as the message list is ordered. */
	public synchronized void updateMessages() {
		// A copy fixes the order the comparator reads. Example: order [m1, m2, m3] and a group
		// [m3, m1] give indices 2 and 0, so the group becomes [m1, m3]; a message missing from the
		// list gets -1 and sorts first.
		final List<MessageInfoHolder> order = new ArrayList<MessageInfoHolder>(messages);
		for (List<MessageInfoHolder> list : children.values()) {
			Collections.sort(list, new Comparator<MessageInfoHolder>() {
				public int compare(MessageInfoHolder a, MessageInfoHolder b) {
					return order.indexOf(a) - order.indexOf(b);
				}
			});
		}
	}

	public void invalidate() {
		// Redraws the rows without telling the view that counts changed; a change in groups or
		// sizes needs notifyDataSetChanged.
		if (listView != null) {
			listView.invalidateViews();
		}
	}

	/** A new list of every grouped message, each once. */
	public synchronized ArrayList<MessageInfoHolder> getAllMessages() {
		// Keeps group order and the first place of each message, so a message filed under several
		// groups is listed once.
		LinkedHashSet<MessageInfoHolder> all = new LinkedHashSet<MessageInfoHolder>();
		for (String group : groups) {
			all.addAll(children.get(group));
		}
		return new ArrayList<MessageInfoHolder>(all);
	}

	public ArrayList<MessageInfoHolder> getAllUnreadMessages() {
		ArrayList<MessageInfoHolder> unread = new ArrayList<MessageInfoHolder>();
		// Works on the deduplicated list, so each unread message appears once.
		for (MessageInfoHolder holder : getAllMessages()) {
			if (!holder.read) {
				unread.add(holder);
			}
		}
		return unread;
	}

	private boolean isMoreRow(int groupPosition, int childPosition) {
		// Only child 3, only while truncating and only when the group has more than 3; a group of
		// exactly 3 has no "show all" row.
		return truncate && childPosition == TRUNCATED_SIZE && getGroupSize(groupPosition) > TRUNCATED_SIZE;
	}

	private int getGroupSize(int groupPosition) {
		return children.get(groups.get(groupPosition)).size();
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int size = getGroupSize(groupPosition);
		// Example: with truncate set, size 2 gives 2 and size 7 gives 4 (three messages and the
		// "show all" row).
		if (truncate && size > TRUNCATED_SIZE) {
			return TRUNCATED_SIZE + 1;
		}
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (isMoreRow(groupPosition, childPosition)) {
			// Callers must check isMoreRow before casting the result to MessageInfoHolder.
			return null;
		}
		return children.get(groups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, which shift as groups change; hence hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getChildTypeCount() {
		// Two child view types make the view recycle "show all" rows only into "show all" rows, so
		// getChildView can cast convertView safely.
		return 2;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return isMoreRow(groupPosition, childPosition) ? 1 : 0;
	}

	/** A LinearLayout whose child 0 shows the message count and child 1 the group name. */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_group_row, parent, false);
		}
		((TextView) row.findViewById(R.id.group_count)).setText(String.valueOf(getGroupSize(groupPosition)));
		((TextView) row.findViewById(R.id.group_name)).setText(groups.get(groupPosition));
		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		if (isMoreRow(groupPosition, childPosition)) {
			TextView more = (TextView) (convertView != null ? convertView
					: LayoutInflater.from(context).inflate(R.layout.message_more_row, parent, false));
			// Shows the whole group's size, not the truncated row count.
			more.setText(context.getString(R.string.show_all, getGroupSize(groupPosition)));
			return more;
		}
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.message_child_row, parent, false);
		}
		final MessageInfoHolder holder = (MessageInfoHolder) getChild(groupPosition, childPosition);
		TextView sender = (TextView) row.findViewById(R.id.message_sender);
		sender.setText(holder.sender);
		sender.setTypeface(null, holder.read ? Typeface.NORMAL : Typeface.BOLD);
		((TextView) row.findViewById(R.id.message_subject)).setText(holder.message.getSubject());
		((TextView) row.findViewById(R.id.message_date)).setText(holder.getDate(MessageHelper.getInstance(context)));
		CheckBox check = (CheckBox) row.findViewById(R.id.message_checkbox);
		// The old listener is taken off a recycled row first; otherwise setChecked would fire it
		// for the row's previous message and change the selection count.
		check.setOnCheckedChangeListener(null);
		check.setChecked(holder.selected);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				holder.selected = isChecked;
				// Counts by plus or minus one per change, so it stays right only because
				// setChecked above runs with no listener attached.
				activity.getManager().mSelectedCount += isChecked ? 1 : -1;
				activity.toggleBatchButtons();
			}
		});
		return row;
	}

	/**
	 * The "show all" row opens the whole adapter on its own screen; a message opens in the viewer,
	 * which can step through the rest of its group.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Context context = parent.getContext();
		if (isMoreRow(groupPosition, childPosition)) {
			// Cleared before notifying so the counts now cover every message, then this object is
			// handed on through a static field to the screen being opened.
			truncate = false;
			notifyDataSetChanged();
			Class<?> screen;
			// Type 1 opens the flagged screen; every other type opens the contact screen, which
			// also needs the manager.
			if (type == 1) {
				FlaggedEmailsActivity.flaggedEmailsAdapter = this;
				screen = FlaggedEmailsActivity.class;
			} else {
				ContactEmailsActivity.messageListAdapter = this;
				ContactEmailsActivity.manager = activity.getManager();
				screen = ContactEmailsActivity.class;
			}
			context.startActivity(new Intent(context, screen));
			return true;
		}
		// References cover the whole group, not just the visible rows, so the viewer can step past
		// the truncated ones.
		ArrayList<MessageReference> references = new ArrayList<MessageReference>();
		for (MessageInfoHolder holder : children.get(groups.get(groupPosition))) {
			references.add(holder.message.makeMessageReference());
		}
		// Not the "show all" row here, so getChild gives a message.
		MessageInfoHolder holder = (MessageInfoHolder) getChild(groupPosition, childPosition);
		MyMessageView.actionView(context, holder.message.makeMessageReference(), references, null);
		return true;
	}
}
