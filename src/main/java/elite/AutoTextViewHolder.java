/*
 * Caches the child views of one AutoText row. Each getter searches the base view only while its
 * field is still null, so repeated binds of a recycled row reuse the same references.
 */
package elite;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyralin.R;

public class AutoTextViewHolder {
	TextView displayname = null;
	TextView emailaddress = null;
	TextView phonenumber = null;
	CheckBox check = null;
	View base;

	AutoTextViewHolder(View base) {
		this.base=base;
	}

	/**
	 * If the lookup finds nothing, the field stays null and the search runs again on the next
	 * call.
	 */
	CheckBox getCheckBox() {
		if (check == null) {
			check = (CheckBox) base.findViewById(R.id.autotextcheckbox);

		}
		return check;
	}

	TextView getDisplayName() {
		if (displayname == null) {
			displayname = (TextView) base.findViewById(R.id.tDisplayName);
		}
		return displayname;
	}
	
	TextView getPhoneNumber() {
		if (phonenumber == null) {
			phonenumber = (TextView) base.findViewById(R.id.tPhoneNumber);
		}
		return phonenumber;
	}
	
	TextView getEmailAddress() {
		if (emailaddress == null) {
			emailaddress = (TextView) base.findViewById(R.id.tEmailAddress);
		}
		return emailaddress;
	}
}
