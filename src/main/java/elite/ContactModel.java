/*
 * Holds one contact's name, calendar id, email and phone, together with whether the contact is
 * selected in the list.
 */
package elite;

//the contact model; the list of contacts is an array of this type
public class ContactModel {
	
	public String email_address;
	
	public String phone_number;
	
	public String display_name;
	
	public boolean selected=false;
	
	float rating=2F;
	long calendarID=0;
	
	public ContactModel(String display_name,long calendarID,String email_address,String phone_number)
	{
		this.display_name=display_name;
		this.calendarID=calendarID;
		this.email_address=email_address;
		this.phone_number=phone_number;
	}

	@Override
	public String toString()
	{
		// rating starts at 2, so names show unchanged unless it is raised; at 3.0, "Ann" becomes
		// "ANN".
		if(rating>=3)
			return display_name.toUpperCase();
		return this.display_name;
	}
	
	public String getLabel()
	{
		return this.selected?display_name:display_name;
	}
}
