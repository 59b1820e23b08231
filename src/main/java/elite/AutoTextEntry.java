package elite;

/**
 * One enabled auto text: the phone number that gets an SMS when its e-mail address is a
 * recipient. MessageManager.autotexts keys these by lower-cased address.
 */
public class AutoTextEntry {
	private final String phonenumber;

	public AutoTextEntry(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getPhonenumber() {
		return phonenumber;
	}
}
