package gr.dormetix.csse.ai.myplanner.data;

import java.util.Objects;

/**
 * A time-of-day preference, read by the server in place of the DomainPrefs kind. pref() is
 * NO_PREF.
 */
public class NewDomainPrefs extends DomainPrefs {

	private static final long serialVersionUID = 1L;

	public enum NewPref {
		MORNING,
		AFTERNOON,
		EVENING,
		NOT_AFTERNOON
	}

	private NewPref newPref;
	private double newPrefUtil;

	public NewDomainPrefs(NewPref newPref, double newPrefUtil) {
		super(Pref.NO_PREF);
		this.newPref = newPref;
		this.newPrefUtil = newPrefUtil;
	}

	public NewPref newPref() {
		return newPref;
	}

	/**
	 * The unary utility of the time-of-day distribution.
	 */
	public double newPrefUtil() {
		return newPrefUtil;
	}

	@Override
	public boolean equals(Object o) {
		if(!super.equals(o))
			return false;
		NewDomainPrefs p = (NewDomainPrefs)o;
		return newPref == p.newPref && Double.compare(newPrefUtil, p.newPrefUtil) == 0;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), newPref, newPrefUtil);
	}
}
