package gr.dormetix.csse.ai.myplanner.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

/**
 * The time a task may use: release (inclusive) to deadline (exclusive), refined by an ordered list
 * of actions keyed 0 to actsSize()-1. Time is split into 30-minute slots; a slot lying wholly in
 * [release, deadline) starts as INC (available), any other slot is OUT_OF_DOMAIN, and the actions
 * are then applied in key order. A domain without actions is available throughout.
 * <p>
 * Solver slots are counted from the plan date rounded up to the next :00 or :30 in the client's
 * time zone (seconds ignored), the same start MathDistrUtils.parseDate gives.
 */
public class Domain implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private static final long SLOT = 30 * 60 * 1000L;

	private Date release;
	private Date deadline;
	private String name;
	private HashMap<Integer, DomainAction> actions;

	public Domain(Date release, Date deadline) {
		this.release = release;
		this.deadline = deadline;
		this.actions = new HashMap<Integer, DomainAction>();
	}

	public Date releaseDate() {
		return release;
	}

	public void setReleaseDate(Date release) {
		this.release = release;
	}

	/**
	 * Exclusive: the first moment after the domain.
	 */
	public Date deadlineDate() {
		return deadline;
	}

	public void setDeadlineDate(Date deadline) {
		this.deadline = deadline;
	}

	/**
	 * Name of a saved domain; null otherwise.
	 */
	public String name() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The live action map, keyed 0 to actsSize()-1 in application order.
	 */
	public HashMap<Integer, DomainAction> actions() {
		return actions;
	}

	public int actsSize() {
		return actions.size();
	}

	public void addManualAction(ManualAction action) {
		actions.put(actions.size(), action);
	}

	/**
	 * Appends a copy of the template applied over [from, to) with INC or NOT_INC; null dates mean
	 * the whole domain. Later changes to the template do not reach the domain.
	 */
	public void addTemplate(Template t, Date from, Date to, DomainAction.Action action) {
		actions.put(actions.size(), t.applied(from, to, action));
	}

	/**
	 * Removes the action at index; the later ones move down one key.
	 */
	public void removeAction(int index) {
		int size = actions.size();
		if(index < 0 || index >= size)
			return;
		for(int i = index; i < size - 1; i++)
			actions.put(i, actions.get(i + 1));
		actions.remove(size - 1);
	}

	public void exchangeActions(int i, int j) {
		DomainAction a = actions.get(i);
		actions.put(i, actions.get(j));
		actions.put(j, a);
	}

	/**
	 * Slot states for a view, applying only the actions keyed 0 to maxIndex. DAY: the 48
	 * half-hours of date's day. WEEK: 336 entries, index halfHour*7 + day, for the week (Sunday
	 * first) holding date. MONTH: one entry per day of date's month. YEAR: 372 entries, index
	 * month*31 + day-1, for date's year (days a month lacks are OUT_OF_DOMAIN). A day is
	 * OUT_OF_DOMAIN when none of its slots is in the domain, otherwise INC or NOT_INC when all its
	 * slots in the domain agree, else PARDEF.
	 */
	public DomainAction.Action[] actionsAt(Date date, TimeZone tz, DomainAction.ActionAffects view, int maxIndex) {
		Calendar cal = midnight(date, tz);
		int days;
		int[] group;
		switch(view) {
		case DAY:
			days = 1;
			group = null;
			break;
		case WEEK:
			cal.add(Calendar.DATE, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));
			days = 7;
			group = null;
			break;
		case MONTH:
			cal.set(Calendar.DAY_OF_MONTH, 1);
			days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			group = new int[days * 48];
			for(int i = 0; i < group.length; i++)
				group[i] = i / 48;
			break;
		case YEAR:
			cal.set(Calendar.DAY_OF_YEAR, 1);
			days = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
			group = new int[days * 48];
			break;
		default:
			throw new IllegalArgumentException("No slot states for " + view);
		}
		long[] starts = new long[days * 48];
		for(int d = 0; d < days; d++) {
			Calendar day = (Calendar)cal.clone();
			day.add(Calendar.DATE, d);
			for(int h = 0; h < 48; h++) {
				day.set(Calendar.HOUR_OF_DAY, h / 2);
				day.set(Calendar.MINUTE, (h % 2) * 30);
				starts[d * 48 + h] = day.getTimeInMillis();
				if(view == DomainAction.ActionAffects.YEAR)
					group[d * 48 + h] = day.get(Calendar.MONTH) * 31 + day.get(Calendar.DAY_OF_MONTH) - 1;
			}
		}
		DomainAction.Action[] states = states(new Slots(starts, tz), maxIndex);
		if(view == DomainAction.ActionAffects.DAY)
			return states;
		if(view == DomainAction.ActionAffects.WEEK) {
			DomainAction.Action[] week = new DomainAction.Action[336];
			for(int d = 0; d < 7; d++)
				for(int h = 0; h < 48; h++)
					week[h * 7 + d] = states[d * 48 + h];
			return week;
		}
		int groups = view == DomainAction.ActionAffects.MONTH ? days : 372;
		DomainAction.Action[] res = new DomainAction.Action[groups];
		for(int i = 0; i < states.length; i++) {
			int g = group[i];
			DomainAction.Action s = states[i];
			if(s == DomainAction.Action.OUT_OF_DOMAIN)
				continue;
			if(res[g] == null)
				res[g] = s;
			else if(res[g] != s)
				res[g] = DomainAction.Action.PARDEF;
		}
		for(int g = 0; g < groups; g++) {
			if(res[g] == null)
				res[g] = DomainAction.Action.OUT_OF_DOMAIN;
		}
		return res;
	}

	/**
	 * The available slots as ascending inclusive [start, end] pairs of solver slots counted from
	 * the rounded plan date, or null when none. A new array on every call.
	 */
	int[][] intervals(Date planDate, TimeZone tz) {
		if(release == null || deadline == null)
			return null;
		long base = slotBase(planDate, tz).getTime();
		long n = (deadline.getTime() - base) / SLOT;
		if(n <= 0)
			return null;
		long[] starts = new long[(int)n];
		for(int i = 0; i < starts.length; i++)
			starts[i] = base + i * SLOT;
		DomainAction.Action[] states = states(new Slots(starts, tz), actions.size() - 1);
		ArrayList<int[]> list = new ArrayList<int[]>();
		int begin = -1;
		for(int i = 0; i <= states.length; i++) {
			boolean inc = i < states.length && states[i] == DomainAction.Action.INC;
			if(inc && begin < 0)
				begin = i;
			else if(!inc && begin >= 0) {
				list.add(new int[] {begin, i - 1});
				begin = -1;
			}
		}
		if(list.isEmpty())
			return null;
		return list.toArray(new int[list.size()][]);
	}

	/**
	 * States of the given slots after the domain bounds and the actions 0 to maxIndex.
	 */
	private DomainAction.Action[] states(Slots slots, int maxIndex) {
		DomainAction.Action[] states = new DomainAction.Action[slots.start.length];
		for(int i = 0; i < states.length; i++) {
			long s = slots.start[i];
			boolean in = release != null && deadline != null
					&& s >= release.getTime() && s + SLOT <= deadline.getTime();
			states[i] = in ? DomainAction.Action.INC : DomainAction.Action.OUT_OF_DOMAIN;
		}
		for(int k = 0; k <= maxIndex && k < actions.size(); k++) {
			DomainAction a = actions.get(k);
			if(a != null)
				a.apply(states, slots);
		}
		return states;
	}

	/** A calendar in tz set to 00:00 of date's day. */
	static Calendar midnight(Date date, TimeZone tz) {
		Calendar cal = Calendar.getInstance(tz, Locale.ENGLISH);
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * Start of solver slot 0: the plan date rounded up to the next :00 or :30 in tz, seconds
	 * ignored (14:10 gives 14:30, 14:45 gives 15:00, 14:30:40 gives 14:30).
	 */
	static Date slotBase(Date planDate, TimeZone tz) {
		Calendar cal = Calendar.getInstance(tz, Locale.ENGLISH);
		cal.setTime(planDate);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		int m = cal.get(Calendar.MINUTE);
		if(m > 30)
			cal.add(Calendar.MINUTE, 60 - m);
		else if(m > 0 && m < 30)
			cal.add(Calendar.MINUTE, 30 - m);
		return cal.getTime();
	}

	/**
	 * For a busy time [from, to): element [0] is the last solver slot that ends by from and [1]
	 * the first slot that starts at or after to, so the slots strictly between them are the busy
	 * ones; an interval of available slots is cut back to [0] and resumes at [1]. Null when to is
	 * not after slot 0's start.
	 */
	public static int[] getIntervalsIndeces(Date planDate, Date from, Date to, TimeZone tz) {
		long base = slotBase(planDate, tz).getTime();
		if(to.getTime() <= base)
			return null;
		int[] res = new int[2];
		res[0] = (int)Math.floorDiv(from.getTime() - base, SLOT) - 1;
		res[1] = (int)-Math.floorDiv(base - to.getTime(), SLOT);
		return res;
	}

	/**
	 * Start and end of the solver slots begSlot to endSlot: [0] = slot 0 + begSlot*30 min, [1] =
	 * slot 0 + endSlot*30 min, slot 0 being the rounded plan date.
	 */
	public Date[] getIntervalTimes(Date planDate, TimeZone tz, int begSlot, int endSlot) {
		long base = slotBase(planDate, tz).getTime();
		Date[] res = new Date[2];
		res[0] = new Date(base + begSlot * SLOT);
		res[1] = new Date(base + endSlot * SLOT);
		return res;
	}

	/**
	 * [0] = from + begSlot*30 min and [1] = from + endSlot*30 min, neither later than horizon.
	 */
	public static Date[] getIntervalTimes(Date from, Date horizon, TimeZone tz, int begSlot, int endSlot) {
		Date[] res = new Date[2];
		res[0] = new Date(Math.min(from.getTime() + begSlot * SLOT, horizon.getTime()));
		res[1] = new Date(Math.min(from.getTime() + endSlot * SLOT, horizon.getTime()));
		return res;
	}

	/**
	 * Deep copy: the dates, the map and its actions are copied; the name is kept.
	 */
	@Override
	public Object clone() {
		try {
			Domain d = (Domain)super.clone();
			d.release = release == null ? null : (Date)release.clone();
			d.deadline = deadline == null ? null : (Date)deadline.clone();
			d.actions = new HashMap<Integer, DomainAction>();
			Iterator<Map.Entry<Integer, DomainAction>> it = actions.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry<Integer, DomainAction> e = it.next();
				d.actions.put(e.getKey(), e.getValue() == null ? null : e.getValue().copy());
			}
			return d;
		} catch(CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Equal when release, deadline and actions are equal; the name is not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if(this == o)
			return true;
		if(!(o instanceof Domain))
			return false;
		Domain d = (Domain)o;
		return Objects.equals(release, d.release) && Objects.equals(deadline, d.deadline)
				&& actions.equals(d.actions);
	}

	@Override
	public int hashCode() {
		return Objects.hash(release, deadline, actions);
	}

	/**
	 * The name of a saved domain, otherwise its dates.
	 */
	@Override
	public String toString() {
		if(name != null)
			return name;
		return DomainAction.format(release) + " to " + DomainAction.format(deadline);
	}

	/**
	 * Slot starts and their calendar fields in one time zone.
	 */
	static final class Slots {
		final long[] start;
		final int[] halfHour;
		final int[] dayOfWeek;
		final int[] dayOfMonth;
		final int[] month;

		Slots(long[] start, TimeZone tz) {
			this.start = start;
			halfHour = new int[start.length];
			dayOfWeek = new int[start.length];
			dayOfMonth = new int[start.length];
			month = new int[start.length];
			Calendar cal = Calendar.getInstance(tz, Locale.ENGLISH);
			for(int i = 0; i < start.length; i++) {
				cal.setTimeInMillis(start[i]);
				halfHour[i] = cal.get(Calendar.HOUR_OF_DAY) * 2 + (cal.get(Calendar.MINUTE) >= 30 ? 1 : 0);
				dayOfWeek[i] = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
				dayOfMonth[i] = cal.get(Calendar.DAY_OF_MONTH);
				month[i] = cal.get(Calendar.MONTH);
			}
		}
	}
}
