/*
 * Sets a list's height to the sum of its measured rows, the dividers between them and its padding.
 * For expandable lists it counts child rows only in groups that are open, or about to be when a
 * group has just been clicked.
 */
package elite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes lists that sit inside scroll views. A list there only shows its first row unless its
 * height is set to the height of all its rows, so these measure the rows and set that height.
 */
public class Utility {

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A fresh row is inflated for every item, so every row is measured, not only visible
			// ones.
			height += measure(adapter.getView(i, null, listView), listView);
		}
		setHeight(listView, height, adapter.getCount());
	}

	/**
	 * Fits the list to its groups as they are now. The list may be null while its page is not
	 * shown yet.
	 */
	public static void setInitialListViewHeightForGroups(ExpandableListView listView) {
		if (listView != null) {
			// -1 matches no group, so the current expansion state is used as it is.
			setExpandableListViewHeight(listView, -1);
		}
	}

	/**
	 * Called from a group click, before the list expands or collapses that group: fits the list to
	 * the state the click leads to.
	 */
	public static void setExpandableListViewHeightBasedOnChildren(ExpandableListView listView, int groupPosition) {
		setExpandableListViewHeight(listView, groupPosition);
	}

	private static void setExpandableListViewHeight(ExpandableListView listView, int toggledGroup) {
		ExpandableListAdapter adapter = listView.getExpandableListAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		int rows = 0;
		for (int group = 0; group < adapter.getGroupCount(); group++) {
			height += measure(adapter.getGroupView(group, false, null, listView), listView);
			rows++;
			boolean expanded = listView.isGroupExpanded(group);
			if (group == toggledGroup) {
				// The clicked group is measured in the state it is about to take, since the list
				// changes it after this call.
				expanded = !expanded;
			}
			if (expanded) {
				int children = adapter.getChildrenCount(group);
				for (int child = 0; child < children; child++) {
					// Counts come from the adapter, so a truncated group is measured with its
					// "show all" row.
					height += measure(adapter.getChildView(group, child, child == children - 1, null, listView), listView);
					rows++;
				}
			}
		}
		setHeight(listView, height, rows);
	}

	private static int measure(View row, ListView listView) {
		// Before layout the list's width is 0, so rows are then measured at their own natural
		// width.
		int widthSpec = listView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		row.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return row.getMeasuredHeight();
	}

	private static void setHeight(ListView listView, int rowsHeight, int rows) {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers fall between rows only. Example: 3 rows of 50 px, a 2 px divider and 8 px
		// padding top and bottom give 150 + 4 + 16 = 170 px; with no rows only the padding is
		// left.
		params.height = rowsHeight + listView.getDividerHeight() * Math.max(rows - 1, 0)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}
}
