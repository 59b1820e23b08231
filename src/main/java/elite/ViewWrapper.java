/*
 * Wraps a row view and finds its checkbox, label, phone and email views by id on first request.
 * Each found view is cached in a field so later calls skip findViewById. If an id is absent from
 * the row, the lookup returns null and is repeated on every call.
 */
package elite;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyralin.R;

class ViewWrapper {
	View base;
	RatingBar rate = null;
	TextView label = null;
	CheckBox check = null;
	TextView phone = null;
	TextView email = null;

	ViewWrapper(View base) {
		this.base = base;
	}

	CheckBox getCheckBox() {
		if (check == null) {
			check = (CheckBox) base.findViewById(R.id.checkBox1);
		}
		return check;
	}

	TextView getLabel() {
		if (label == null) {
			label = (TextView) base.findViewById(R.id.calendarDisplayName);
		}
		return label;
	}
	
	TextView getPhone() {
		if (phone == null) {
			phone = (TextView) base.findViewById(R.id.phone); 
		}
		return phone;
	}
	
	TextView getEmail() {
		if (email == null) {
			email = (TextView) base.findViewById(R.id.email); 
		}
		return email;
	}
}
