/*
 * Caches the subviews of one list row, looking each one up by id on its first request and reusing
 * it afterwards, so rebinding a row avoids repeated searches.
 */
package com.example.android.contactslist.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyralin.R;

public class EmailListViewWrapper {
	View base;
	RatingBar rate=null;
	TextView label=null;
	CheckBox check=null;
	TextView phone  = null;
	TextView email  = null;
	EmailListViewWrapper(View base) {
		this.base=base;
	}
	/**
	 * If the row has no view with this id, check stays null and the lookup runs again on every
	 * call.
	 */
	CheckBox getCheckBox() {
		if (check==null) {
			check=(CheckBox)base.findViewById(R.id.checkBox1);
		}
		return(check);
	}
	
	TextView getLabel() {
		if (label==null) {
			label=(TextView)base.findViewById(R.id.emaillistDisplayName);
		}
		return(label);
	}

	TextView getEmail() {
		if (email==null) {
			email=(TextView)base.findViewById(R.id.email);
		}
		return(email);
	}
	
}
