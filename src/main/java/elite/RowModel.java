/*
 * Holds one calendar choice of AddToCalendar's list: its display name, its id in the calendar
 * provider and whether it is checked.
 */
package elite;

/**
 * One calendar row of AddToCalendar's chooser: its name, its id in the calendar provider and
 * whether the user checked it.
 */
public class RowModel {
	public String displayName;
	public long calendarID;
	/**
	 * Every row starts unchecked.
	 */
	public boolean selected = false;

	public RowModel(String displayName, long calendarID) {
		this.displayName = displayName;
		this.calendarID = calendarID;
	}

	public String getLabel() {
		return displayName;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
