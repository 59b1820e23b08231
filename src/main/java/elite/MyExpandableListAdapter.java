/*
 * Shows contact e-mail addresses as groups with their ContactModel rows, reading the caller's list
 * and map as they are at each call. Row views keep a ViewWrapper in their tag so a recycled row
 * reuses it. Ticking a box sets that model's selected flag for the caller to read later.
 */
package elite;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyralin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Contact e-mail addresses as groups, each with one row per phone number of its contact. A row's
 * check box marks that address and number pair as selected.
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {
	private final Activity context;
	private final ArrayList<String> groups;
	private final HashMap<String, List<ContactModel>> children;

	public MyExpandableListAdapter(Activity context, ArrayList<String> groups, HashMap<String, List<ContactModel>> children) {
		this.context = context;
		this.groups = groups;
		// The caller's list and map are held directly, so later changes to them show here after
		// notifyDataSetChanged. Every group name must be a key in children, or getChildrenCount
		// and getChild fail.
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groups.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, so they shift when groups change; hence hasStableIds returns false.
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = context.getLayoutInflater().inflate(R.layout.message_group_row, parent, false);
		}
		((TextView) row.findViewById(R.id.group_count)).setText(String.valueOf(getChildrenCount(groupPosition)));
		((TextView) row.findViewById(R.id.group_name)).setText(groups.get(groupPosition));
		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewWrapper wrapper;
		if (row == null) {
			row = context.getLayoutInflater().inflate(R.layout.autotextsfacebookcontacts_row, parent, false);
			wrapper = new ViewWrapper(row);
			// The wrapper rides on the row's tag so the branch below finds it again when this row
			// is recycled.
			row.setTag(wrapper);
		} else {
			wrapper = (ViewWrapper) row.getTag();
		}
		final ContactModel model = (ContactModel) getChild(groupPosition, childPosition);
		wrapper.getLabel().setText(model.toString());
		wrapper.getPhone().setText(model.phone_number);
		wrapper.getEmail().setText(model.email_address);
		CheckBox check = wrapper.getCheckBox();
		// The old listener is taken off first so setChecked on a recycled row does not change its
		// previous model.
		check.setOnCheckedChangeListener(null);
		check.setChecked(model.selected);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				model.selected = isChecked;
			}
		});
		return row;
	}
}
