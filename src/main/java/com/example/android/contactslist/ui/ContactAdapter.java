/*
 * Shows one row per EmailListModel with its label, its address and a check box. It keeps each
 * model's selected flag in step with its box, so a choice survives row recycling.
 */
package com.example.android.contactslist.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.cyralin.R;

import java.util.ArrayList;

/**
 * The contact addresses to pick for an e-mail list; a row's check box selects its address.
 */
public class ContactAdapter extends ArrayAdapter<EmailListModel> {
	private final Activity context;

	public ContactAdapter(Activity context, ArrayList<EmailListModel> list, ListView listView) {
		super(context, R.layout.emaillistcontacts_row, list);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their EmailListViewWrapper in the tag, so the row's views are looked
		// up only when the row is first inflated.
		View row = convertView;
		EmailListViewWrapper wrapper;
		if (row == null) {
			row = context.getLayoutInflater().inflate(R.layout.emaillistcontacts_row, parent, false);
			wrapper = new EmailListViewWrapper(row);
			row.setTag(wrapper);
		} else {
			wrapper = (EmailListViewWrapper) row.getTag();
		}
		final EmailListModel model = getItem(position);
		wrapper.getLabel().setText(model.toString());
		wrapper.getEmail().setText(model.email_address);
		CheckBox check = wrapper.getCheckBox();
		// The old listener is removed first because a recycled row's listener still points at the
		// model the row showed before; without this, setChecked would write this row's state into
		// that earlier model.
		check.setOnCheckedChangeListener(null);
		check.setChecked(model.selected);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Selection lives in the model, not the view, so rows scrolled out of sight keep
				// it.
				model.selected = isChecked;
			}
		});
		return row;
	}
}
