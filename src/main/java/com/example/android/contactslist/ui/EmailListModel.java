/*
 * Holds one selectable contact row: display name, email address, a numeric id, and a selected flag
 * that the copy step reads.
 */
package com.example.android.contactslist.ui;

public class EmailListModel    {
	 public String display_name;
	 long calendarID=0;
	 
	 public String email_address;
    public boolean selected = false;
    public EmailListModel(String display_name, long calendarID, 
			String email_address, String phone_number) {
		this.display_name = display_name;
		this.calendarID = calendarID;
		this.email_address=email_address;
	}
	/**
	 * Returning the name lets default adapters display it directly.
	 */
	public String toString() {
		
			return display_name;
		}
    
    public String getLabel() {
        return selected? display_name:display_name;
	}

}
