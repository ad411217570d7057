package gr.dormetix.csse.ai.myplanner.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;

/**
 * How a task repeats: the period (a calendar day, a Sunday-to-Sunday week or a calendar month),
 * how the range ends, whether the first and last periods count, and the periods the user excluded,
 * each identified by its part's release date.
 */
public class PeriodicPrefs implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum Period {
		DAILY,
		WEEKLY,
		MONTHLY
	}

	public enum Range {
		END_AFTER,
		END_BY_DEADLINE
	}

	private Period period;
	private Range range;
	private int recurrences;
	private boolean includesFirst;
	private boolean includesLast;
	private ArrayList<Date> excluded = new ArrayList<Date>();

	/**
	 * END_AFTER: a fixed number of periods; the last period always counts.
	 */
	public PeriodicPrefs(PeriodicPrefs.Period period, PeriodicPrefs.Range range, int recurrences, boolean includesFirst) {
		this.period = period;
		this.range = range;
		this.recurrences = recurrences;
		this.includesFirst = includesFirst;
		this.includesLast = true;
	}

	/**
	 * END_BY_DEADLINE: periods up to the domain's deadline; recurrences() is 0.
	 */
	public PeriodicPrefs(PeriodicPrefs.Period period, PeriodicPrefs.Range range, boolean includesFirst, boolean includesLast) {
		this.period = period;
		this.range = range;
		this.includesFirst = includesFirst;
		this.includesLast = includesLast;
	}

	public PeriodicPrefs.Period period() {
		return period;
	}

	public PeriodicPrefs.Range range() {
		return range;
	}

	public int recurrences() {
		return recurrences;
	}

	public boolean includesFirst() {
		return includesFirst;
	}

	public boolean includesLast() {
		return includesLast;
	}

	/**
	 * Excludes the period whose part is released at partRelease.
	 */
	public void excludedPeriod(Date partRelease) {
		Date d = new Date(partRelease.getTime());
		int i = Collections.binarySearch(excluded, d);
		if(i < 0)
			excluded.add(-i - 1, d);
	}

	/**
	 * Adds the other's excluded periods to these.
	 */
	public void copyExcludedListFrom(PeriodicPrefs other) {
		for(Date d : other.excluded)
			excludedPeriod(d);
	}

	/**
	 * True when excludedPeriod was called with the same instant.
	 */
	boolean isExcluded(Date partRelease) {
		return Collections.binarySearch(excluded, partRelease) >= 0;
	}

	@Override
	public boolean equals(Object o) {
		if(this == o)
			return true;
		if(!(o instanceof PeriodicPrefs))
			return false;
		PeriodicPrefs p = (PeriodicPrefs)o;
		return period == p.period && range == p.range && recurrences == p.recurrences
				&& includesFirst == p.includesFirst && includesLast == p.includesLast
				&& excluded.equals(p.excluded);
	}

	@Override
	public int hashCode() {
		return Objects.hash(period, range, recurrences, includesFirst, includesLast, excluded);
	}
}
