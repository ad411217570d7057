package gr.dormetix.csse.ai.myplanner.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's Google calendar settings: the default calendar written to, the calendars of the
 * account (names and ids in parallel lists) and the ids of the calendars to leave out.
 */
public class Properties implements Serializable {

	private static final long serialVersionUID = 1L;

	private String defaultCalendar;
	private String defaultCalendarID;
	private ArrayList<String> calendarNames;
	private ArrayList<String> calendarIDs;
	private ArrayList<String> omittedIDs;

	public Properties(String defaultCalendar, String defaultCalendarID, ArrayList<String> calendarNames,
			ArrayList<String> calendarIDs, ArrayList<String> omittedIDs) {
		this.defaultCalendar = defaultCalendar;
		this.defaultCalendarID = defaultCalendarID;
		this.calendarNames = calendarNames;
		this.calendarIDs = calendarIDs;
		this.omittedIDs = omittedIDs;
	}

	/** Name of the default calendar. */
	public String defaultCalendar() { return this.defaultCalendar; }

	/** Id of the default calendar. */
	public String defaultCalendarID() { return this.defaultCalendarID; }

	/** Calendar names, null when there is no list; index i matches googleCalendarsIDs()[i]. */
	public String[] googleCalendars() {
		return this.calendarNames == null ? null : this.calendarNames.toArray(new String[this.calendarNames.size()]);
	}

	/** Calendar ids, in the same order as googleCalendars(). */
	public String[] googleCalendarsIDs() {
		return this.calendarIDs == null ? null : this.calendarIDs.toArray(new String[this.calendarIDs.size()]);
	}

	/** True when the calendar with this id is left out. */
	public boolean isOmitted(String calendarId) {
		return this.omittedIDs != null && this.omittedIDs.contains(calendarId);
	}
}
