/*
 * Holds one list entry's name, address and database id as public fields, which EmailListDetail
 * reads and updates after saving.
 */
package com.example.android.contactslist.ui;

/**
 * One address of an e-mail list; id is its row in the list's entries, 0 until it is saved.
 */
public class EmailListEntryModel {
	public String display_name;
	public long id;
	public String email_address;

	public EmailListEntryModel(String display_name, long id, String email_address) {
		this.display_name = display_name;
		this.id = id;
		this.email_address = email_address;
	}

	@Override
	public String toString() {
		// Text shown for the entry in EmailListDetail's list; name N and address A give "N <A>".
		return display_name + " <" + email_address + ">";
	}
}
