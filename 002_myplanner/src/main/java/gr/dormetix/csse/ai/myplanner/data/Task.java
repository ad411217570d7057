package gr.dormetix.csse.ai.myplanner.data;

import java.io.Serializable;
import java.util.Date;
import java.util.TimeZone;

/**
 * A task of the user. Durations and distances are in minutes; for a periodic task the totals
 * hold for every period.
 * <p>
 * Sub-tasks are kept as rows: one row per period for a periodic task, a single row otherwise (and
 * for a part). A completed sub-task still counts as done when a later setSubTasks drops it from
 * its row: the task remembers, per row, the minutes and the number of such sub-tasks. The work
 * done in a row is those minutes plus the minutes of the completed sub-tasks still in it; done()
 * is the largest of the rows. durationMin() and duration() are the totals less done(), and are
 * what the solver is asked to schedule.
 * <p>
 * A part is the task of one period, built by TaskManager.expandTask: it keeps the parent's name,
 * gets the id partId(parent id, period index), a copy of the parent's domain cut to the period,
 * no periodic prefs, and shares the parent's row of that period.
 */
public class Task implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/** Parts of one task are numbered below this; see partId. */
	static final int MAX_PERIODS = 10000;

	private int id;
	private String name;
	private int totalDurationMin;
	private int totalDurationMax;
	private double durationUtil;
	private String locationName;
	private Domain domain;
	private DomainPrefs domainPrefs;
	private PeriodicPrefs periodicPrefs;
	private double utility;
	private double utilization;
	private boolean interruptible;
	private int minDuration;
	private int maxDuration;
	private int minDistance;
	private int maxDistance;
	private int proxMinDis;
	private double proxMinDisUtil;
	private int proxMaxDis = Integer.MAX_VALUE;
	private double proxMaxDisUtil;
	private String calendar;
	private String description;
	private String group;
	private SubTask[][] subTasks = new SubTask[1][0];
	/** Minutes scheduled by the solution the sub-tasks come from. */
	private int currentTotalDuration;
	/** Per row: minutes of completed sub-tasks no longer in the row. */
	private int[] doneDurations = new int[1];
	/** Per row: number of completed sub-tasks no longer in the row. */
	private int[] doneParts = new int[1];
	/** A part of an excluded period. */
	private boolean omitted;
	/** For a part: the parent's id; -1 otherwise. */
	private int parentId = -1;
	/** For a part: the period index; -1 otherwise. */
	private int period = -1;

	/**
	 * A task of the given duration (minimum and maximum), not interruptible, with utility 10,
	 * duration utility 5 and utilization 1.
	 */
	public Task(int id, String name, int duration, String locationName, Domain domain, DomainPrefs prefs,
			PeriodicPrefs periodic) {
		this(id, name, duration, duration, 5.0, locationName, domain, prefs, periodic, 10.0, 1.0);
	}

	/**
	 * A task that is not interruptible.
	 */
	public Task(int id, String name, int durMin, int durMax, double durUtil, String locationName, Domain domain,
			DomainPrefs prefs, PeriodicPrefs periodic, double utility, double utilization) {
		this.id = id;
		this.name = name;
		this.totalDurationMin = durMin;
		this.totalDurationMax = durMax;
		this.durationUtil = durUtil;
		this.locationName = locationName;
		this.domain = domain;
		this.domainPrefs = prefs;
		this.periodicPrefs = periodic;
		this.utility = utility;
		this.utilization = utilization;
	}

	/**
	 * An interruptible task: pieces of minPartDur to maxPartDur minutes, minPartDist to
	 * maxPartDist minutes apart (Integer.MAX_VALUE = unbounded).
	 */
	public Task(int id, String name, int durMin, int durMax, double durUtil, String locationName, Domain domain,
			DomainPrefs prefs, PeriodicPrefs periodic, double utility, double utilization, int minPartDur,
			int maxPartDur, int minPartDist, int maxPartDist) {
		this(id, name, durMin, durMax, durUtil, locationName, domain, prefs, periodic, utility, utilization);
		this.interruptible = true;
		this.minDuration = minPartDur;
		this.maxDuration = maxPartDur;
		this.minDistance = minPartDist;
		this.maxDistance = maxPartDist;
	}

	public int id() {
		return id;
	}

	public String name() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The minimum total the user entered.
	 */
	public int totalDurationMin() {
		return totalDurationMin;
	}

	/**
	 * The maximum total the user entered.
	 */
	public int totalDurationMax() {
		return totalDurationMax;
	}

	public void setDuration(int totalMin, int totalMax) {
		this.totalDurationMin = totalMin;
		this.totalDurationMax = totalMax;
	}

	/**
	 * The minimum still to schedule: totalDurationMin() less done(), not below 0.
	 */
	public int durationMin() {
		return Math.max(0, totalDurationMin - done());
	}

	/**
	 * The maximum still to schedule: totalDurationMax() less done(), not below 0.
	 */
	public int duration() {
		return Math.max(0, totalDurationMax - done());
	}

	/**
	 * Same as duration(): what is left of the maximum total after the work done.
	 */
	public int remainingDuration() {
		return duration();
	}

	/**
	 * Number of completed sub-tasks that are no longer in the rows (all rows together).
	 */
	public int partsDone() {
		int n = 0;
		for(int i = 0; i < doneParts.length; i++)
			n += doneParts[i];
		return n;
	}

	/**
	 * Records the minutes scheduled by the current solution (setSubTasks sets it to the minutes
	 * of the new rows).
	 */
	public void setCurrentTotalDuration(int minutes) {
		this.currentTotalDuration = minutes;
	}

	public double durationUtil() {
		return durationUtil;
	}

	public void setDurationUtil(double durationUtil) {
		this.durationUtil = durationUtil;
	}

	/**
	 * Name of a location, of a location class or of the anywhere location.
	 */
	public String locationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public Domain domain() {
		return domain;
	}

	public void setDomain(Domain domain) {
		this.domain = domain;
	}

	public DomainPrefs domainPrefs() {
		return domainPrefs;
	}

	public void setDomainPrefs(DomainPrefs prefs) {
		this.domainPrefs = prefs;
	}

	/**
	 * Null when the task is not periodic.
	 */
	public PeriodicPrefs periodicPrefs() {
		return periodicPrefs;
	}

	public void setPeriodicPrefs(PeriodicPrefs periodic) {
		this.periodicPrefs = periodic;
	}

	public boolean isPeriodic() {
		return periodicPrefs != null;
	}

	public double utility() {
		return utility;
	}

	public void setUtility(double utility) {
		this.utility = utility;
	}

	public double utilization() {
		return utilization;
	}

	public void setUtilization(double utilization) {
		this.utilization = utilization;
	}

	public boolean isInterruptible() {
		return interruptible;
	}

	public void setInterruptible(boolean interruptible) {
		this.interruptible = interruptible;
	}

	/**
	 * Minimum piece length.
	 */
	public int minDuration() {
		return minDuration;
	}

	public void setMinDuration(int minDuration) {
		this.minDuration = minDuration;
	}

	/**
	 * Maximum piece length.
	 */
	public int maxDuration() {
		return maxDuration;
	}

	public void setMaxDuration(int maxDuration) {
		this.maxDuration = maxDuration;
	}

	/**
	 * Minimum distance between pieces.
	 */
	public int minDistance() {
		return minDistance;
	}

	public void setMinDistance(int minDistance) {
		this.minDistance = minDistance;
	}

	/**
	 * Maximum distance between pieces; Integer.MAX_VALUE = unbounded.
	 */
	public int maxDistance() {
		return maxDistance;
	}

	public void setMaxDistance(int maxDistance) {
		this.maxDistance = maxDistance;
	}

	/**
	 * Preferred distances between pieces and their utilities; maxDis Integer.MAX_VALUE = none.
	 */
	public void setProxPreference(int minDis, double minDisUtil, int maxDis, double maxDisUtil) {
		this.proxMinDis = minDis;
		this.proxMinDisUtil = minDisUtil;
		this.proxMaxDis = maxDis;
		this.proxMaxDisUtil = maxDisUtil;
	}

	public int getProxPreferenceMinDis() {
		return proxMinDis;
	}

	public double getProxPreferenceMinDisUtil() {
		return proxMinDisUtil;
	}

	public int getProxPreferenceMaxDis() {
		return proxMaxDis;
	}

	public double getProxPreferenceMaxDisUtil() {
		return proxMaxDisUtil;
	}

	/**
	 * Google calendar name; null = the default calendar.
	 */
	public String calendar() {
		return calendar;
	}

	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}

	public String description() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Group name; may be null.
	 */
	public String group() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	/**
	 * The live rows (one per period, or one); rows and entries may be null.
	 */
	public SubTask[][] subTasks() {
		return subTasks;
	}

	/**
	 * Replaces the rows. A completed sub-task of an old row that is not in the new rows is
	 * remembered as done for that row. The current total becomes the minutes of the new rows.
	 */
	public void setSubTasks(SubTask[][] subTasks) {
		for(int k = 0; this.subTasks != null && k < this.subTasks.length; k++) {
			for(int l = 0; this.subTasks[k] != null && l < this.subTasks[k].length; l++) {
				SubTask s = this.subTasks[k][l];
				if(s != null && s.isCompleted() && !contains(subTasks, s))
					addDone(k, 30 * s.duration());
			}
		}
		this.subTasks = subTasks;
		this.currentTotalDuration = minutes(subTasks, false);
	}

	/**
	 * Index of s in its row, or -1.
	 */
	public int getSubTaskIndex(SubTask s) {
		for(int k = 0; subTasks != null && k < subTasks.length; k++) {
			for(int l = 0; subTasks[k] != null && l < subTasks[k].length; l++) {
				if(subTasks[k][l] == s)
					return l;
			}
		}
		return -1;
	}

	/**
	 * A periodic task is never completed as a whole (it expires). Otherwise the task is
	 * completed once some work is done and either the maximum total is done, or the minimum is
	 * done and every sub-task of the current solution is completed.
	 */
	public boolean isCompleted() {
		if(isPeriodic())
			return false;
		int done = done();
		if(done <= 0)
			return false;
		return done >= totalDurationMax
				|| (done >= totalDurationMin && minutes(subTasks, true) >= currentTotalDuration);
	}

	/**
	 * True for a part of a period the user excluded.
	 */
	public boolean isOmitted() {
		return omitted;
	}

	/**
	 * The available 30-minute solver slots from planDate as inclusive [start, end] pairs, or
	 * null when there are none.
	 */
	public int[][] getDomainIntervals(Date planDate, TimeZone tz) {
		return domain.intervals(planDate, tz);
	}

	/**
	 * The solver slot (from planDate) holding domainPrefs().stepPoint(); negative when it lies
	 * before slot 0.
	 */
	public int getStepPoint(Date planDate, TimeZone tz) {
		long base = Domain.slotBase(planDate, tz).getTime();
		return (int)Math.floorDiv(domainPrefs.stepPoint().getTime() - base, 30 * 60 * 1000L);
	}

	/**
	 * All fields in declaration order; [0] is the id as an Integer.
	 */
	public Object[] getInternalState() {
		return new Object[] {id, name, totalDurationMin, totalDurationMax, durationUtil, locationName, domain,
				domainPrefs, periodicPrefs, utility, utilization, interruptible, minDuration, maxDuration, minDistance,
				maxDistance, proxMinDis, proxMinDisUtil, proxMaxDis, proxMaxDisUtil, calendar, description, group,
				subTasks, currentTotalDuration, doneDurations, doneParts, omitted, parentId, period};
	}

	/**
	 * Sets all fields from an array laid out as getInternalState() returns it.
	 */
	public void setInternalState(Object[] s) {
		id = (Integer)s[0];
		name = (String)s[1];
		totalDurationMin = (Integer)s[2];
		totalDurationMax = (Integer)s[3];
		durationUtil = (Double)s[4];
		locationName = (String)s[5];
		domain = (Domain)s[6];
		domainPrefs = (DomainPrefs)s[7];
		periodicPrefs = (PeriodicPrefs)s[8];
		utility = (Double)s[9];
		utilization = (Double)s[10];
		interruptible = (Boolean)s[11];
		minDuration = (Integer)s[12];
		maxDuration = (Integer)s[13];
		minDistance = (Integer)s[14];
		maxDistance = (Integer)s[15];
		proxMinDis = (Integer)s[16];
		proxMinDisUtil = (Double)s[17];
		proxMaxDis = (Integer)s[18];
		proxMaxDisUtil = (Double)s[19];
		calendar = (String)s[20];
		description = (String)s[21];
		group = (String)s[22];
		subTasks = (SubTask[][])s[23];
		currentTotalDuration = (Integer)s[24];
		doneDurations = (int[])s[25];
		doneParts = (int[])s[26];
		omitted = (Boolean)s[27];
		parentId = (Integer)s[28];
		period = (Integer)s[29];
	}

	/**
	 * A copy with its own copies of the domain and the periodic prefs and its own row arrays
	 * (holding the same sub-tasks); the domain prefs, which have no setters, are shared. Null on
	 * CloneNotSupportedException.
	 */
	@Override
	public Object clone() {
		try {
			Task t = (Task)super.clone();
			if(domain != null)
				t.domain = (Domain)domain.clone();
			if(periodicPrefs != null) {
				PeriodicPrefs pp = periodicPrefs;
				if(pp.range() == PeriodicPrefs.Range.END_AFTER)
					t.periodicPrefs = new PeriodicPrefs(pp.period(), pp.range(), pp.recurrences(), pp.includesFirst());
				else
					t.periodicPrefs = new PeriodicPrefs(pp.period(), pp.range(), pp.includesFirst(), pp.includesLast());
				t.periodicPrefs.copyExcludedListFrom(pp);
			}
			if(subTasks != null) {
				t.subTasks = new SubTask[subTasks.length][];
				for(int k = 0; k < subTasks.length; k++)
					t.subTasks[k] = subTasks[k] == null ? null : subTasks[k].clone();
			}
			t.doneDurations = doneDurations.clone();
			t.doneParts = doneParts.clone();
			return t;
		} catch(CloneNotSupportedException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return name;
	}

	/* Parts of periodic tasks */

	/**
	 * Id of part k of task parentId: -2 - (parentId*MAX_PERIODS + k), below every task id.
	 */
	static int partId(int parentId, int k) {
		return -2 - (parentId * MAX_PERIODS + k);
	}

	/**
	 * True for a part built by makePart.
	 */
	boolean isPart() {
		return period >= 0;
	}

	/**
	 * For a part: the parent's id.
	 */
	int parentId() {
		return parentId;
	}

	/**
	 * For a part: its period index.
	 */
	int period() {
		return period;
	}

	/**
	 * Part k of this periodic task for [release, deadline): a copy with the domain cut to the
	 * period, no periodic prefs, the row and done work of period k, omitted when the period is
	 * excluded.
	 */
	Task makePart(int k, Date release, Date deadline) {
		Task p = (Task)clone();
		p.id = partId(id, k);
		p.parentId = id;
		p.period = k;
		p.domain.setReleaseDate(release);
		p.domain.setDeadlineDate(deadline);
		p.periodicPrefs = null;
		p.omitted = periodicPrefs.isExcluded(release);
		SubTask[] row = subTasks != null && k < subTasks.length ? subTasks[k] : null;
		p.subTasks = new SubTask[][] {row == null ? new SubTask[0] : row};
		p.doneDurations = new int[] {k < doneDurations.length ? doneDurations[k] : 0};
		p.doneParts = new int[] {k < doneParts.length ? doneParts[k] : 0};
		p.currentTotalDuration = minutes(p.subTasks, false);
		return p;
	}

	/**
	 * Sets row k to row (rows are added as needed), through setSubTasks.
	 */
	void setPeriodSubTasks(int k, SubTask[] row) {
		int n = subTasks == null ? 0 : subTasks.length;
		SubTask[][] rows = new SubTask[Math.max(n, k + 1)][];
		for(int i = 0; i < rows.length; i++)
			rows[i] = i < n && subTasks[i] != null ? subTasks[i] : new SubTask[0];
		rows[k] = row;
		setSubTasks(rows);
	}

	/* Work done */

	/**
	 * Minutes done: for each row the dropped completed minutes plus the completed minutes still
	 * in it; the largest row counts.
	 */
	private int done() {
		int rows = Math.max(doneDurations.length, subTasks == null ? 0 : subTasks.length);
		int max = 0;
		for(int k = 0; k < rows; k++) {
			int d = k < doneDurations.length ? doneDurations[k] : 0;
			if(subTasks != null && k < subTasks.length)
				d += minutes(new SubTask[][] {subTasks[k]}, true);
			max = Math.max(max, d);
		}
		return max;
	}

	private void addDone(int k, int minutes) {
		if(k >= doneDurations.length) {
			int[] d = new int[k + 1];
			int[] p = new int[k + 1];
			System.arraycopy(doneDurations, 0, d, 0, doneDurations.length);
			System.arraycopy(doneParts, 0, p, 0, doneParts.length);
			doneDurations = d;
			doneParts = p;
		}
		doneDurations[k] += minutes;
		doneParts[k]++;
	}

	/**
	 * Minutes of the sub-tasks in rows (only the completed ones if completedOnly).
	 */
	private static int minutes(SubTask[][] rows, boolean completedOnly) {
		int m = 0;
		for(int k = 0; rows != null && k < rows.length; k++) {
			for(int l = 0; rows[k] != null && l < rows[k].length; l++) {
				SubTask s = rows[k][l];
				if(s != null && (!completedOnly || s.isCompleted()))
					m += 30 * s.duration();
			}
		}
		return m;
	}

	private static boolean contains(SubTask[][] rows, SubTask s) {
		for(int k = 0; rows != null && k < rows.length; k++) {
			for(int l = 0; rows[k] != null && l < rows[k].length; l++) {
				if(rows[k][l] == s)
					return true;
			}
		}
		return false;
	}
}
