package gr.dormetix.csse.ai.myplanner.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * All the planning data of one user: tasks, locations and location classes, the four binary
 * managers (ORD ordering, DMIN minimum distance, DMAX maximum distance, IMP implication),
 * templates, saved domains, calendar properties and the learning weights.
 * <p>
 * The solution history lives in the TaskManager (so a TaskManager clone carries it); at most
 * MAX_SOLUTIONS are kept, oldest first.
 * <p>
 * weights() holds one weight per utility kind the solver reports, in this order:
 * [0] the tasks' own utility (task and duration utility, and the dummy task's 1000),
 * [1] the time preferences (domain utilities and proximity preferences),
 * [2] the binary preferences. A new user starts with 1.0 for each.
 */
public class MyPlannerData implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Largest number of solutions kept in the history. */
	public static final int MAX_SOLUTIONS = 128;

	private String user;
	private TaskManager tasks;
	private LocationManager locations;
	private LocationClassManager locationClasses;
	private BinaryManager ordering;
	private BinaryManager distMin;
	private BinaryManager distMax;
	private BinaryManager implication;
	private TemplateManager templates;
	private DomainManager domains;
	private Properties properties;
	private boolean haveAccessToGoogleAccount;
	private double[] weights = { 1.0, 1.0, 1.0 };
	/** Weight of the location distances passed to the solver; 0 leaves them out. */
	private double locationDistanceUtility = 0;

	public MyPlannerData(String user, TaskManager tasks, LocationManager locs, BinaryManager ordering,
			TemplateManager templates, DomainManager domains, LocationClassManager locClasses,
			BinaryManager distMin, BinaryManager distMax, BinaryManager implication) {
		this.user = user;
		this.tasks = tasks;
		this.locations = locs;
		this.ordering = ordering;
		this.templates = templates;
		this.domains = domains;
		this.locationClasses = locClasses;
		this.distMin = distMin;
		this.distMax = distMax;
		this.implication = implication;
	}

	public String user() { return this.user; }

	public TaskManager getTaskManager() { return this.tasks; }
	public LocationManager getLocationManager() { return this.locations; }
	public LocationClassManager getLocationClassManager() { return this.locationClasses; }
	/** ORD constraints and preferences. */
	public BinaryManager getBinaryManager() { return this.ordering; }
	/** DMIN constraints and preferences. */
	public BinaryManager getDistMinBinaryManager() { return this.distMin; }
	/** DMAX constraints and preferences. */
	public BinaryManager getDistMaxBinaryManager() { return this.distMax; }
	/** IMP constraints and preferences. */
	public BinaryManager getImpBinaryManager() { return this.implication; }
	public TemplateManager getTemplateManager() { return this.templates; }
	public DomainManager getDomainManager() { return this.domains; }

	/** Also points the four binary managers at tm. */
	public void replaceTaskManager(TaskManager tm) {
		this.tasks = tm;
		this.ordering.setTaskManager(tm);
		this.distMin.setTaskManager(tm);
		this.distMax.setTaskManager(tm);
		this.implication.setTaskManager(tm);
	}

	public void replaceLocationManager(LocationManager lm) { this.locations = lm; }
	public void replaceLocationClassManager(LocationClassManager lcm) { this.locationClasses = lcm; }
	public void replaceTemplateManager(TemplateManager tm) { this.templates = tm; }
	public void replaceDomainManager(DomainManager dm) { this.domains = dm; }

	/** The new manager is pointed at the current task manager. */
	public void replaceBinaryManager(BinaryManager bm) {
		this.ordering = bm;
		bm.setTaskManager(this.tasks);
	}

	/** The new manager is pointed at the current task manager. */
	public void replaceDistMinBinaryManager(BinaryManager bm) {
		this.distMin = bm;
		bm.setTaskManager(this.tasks);
	}

	/** The new manager is pointed at the current task manager. */
	public void replaceDistMaxBinaryManager(BinaryManager bm) {
		this.distMax = bm;
		bm.setTaskManager(this.tasks);
	}

	/** The new manager is pointed at the current task manager. */
	public void replaceImpBinaryManager(BinaryManager bm) {
		this.implication = bm;
		bm.setTaskManager(this.tasks);
	}

	/**
	 * Removes the task and every constraint and preference that names it. Null is ignored.
	 */
	public void removeTask(Task t) {
		if (t == null)
			return;
		this.tasks.removeTask(t);
		this.ordering.removeTaskRelations(t.id());
		this.distMin.removeTaskRelations(t.id());
		this.distMax.removeTaskRelations(t.id());
		this.implication.removeTaskRelations(t.id());
	}

	/** Removes every task of the group, as removeTask does. */
	public void deleteGroup(String group) {
		Task[] g = this.tasks.getGroup(group);
		for (int i = 0; i < g.length; i++)
			removeTask(g[i]);
	}

	/**
	 * Removes the location, its distances and its membership in every class; higher location
	 * ids move down by one. Null and the anywhere location are ignored.
	 */
	public void removeLocation(Location l) {
		if (l == null || l.id() == -1)
			return;
		this.locations.removeLocation(l);
		LocationClass[] lcs = this.locationClasses.locationClasses();
		for (int i = 0; i < lcs.length; i++)
			lcs[i].removeLocation(l.name());
	}

	/** Null is ignored. */
	public void removeLocationClass(LocationClass lc) {
		this.locationClasses.removeLocationClass(lc);
	}

	/**
	 * A location or, failing that, a location class (stored or bare name); null if neither.
	 */
	public Location getLocation(String name) {
		if (name == null)
			return null;
		Location l = this.locations.getLocation(name);
		if (l == null)
			l = this.locationClasses.getLocationClass(name);
		return l;
	}

	/** All locations (the anywhere instance included) followed by all location classes. */
	public Location[] locations() {
		Location[] locs = this.locations.getLocations();
		LocationClass[] lcs = this.locationClasses.locationClasses();
		Location[] all = new Location[locs.length + lcs.length];
		System.arraycopy(locs, 0, all, 0, locs.length);
		System.arraycopy(lcs, 0, all, locs.length, lcs.length);
		return all;
	}

	/**
	 * The member locations of the class, one entry per member name; an entry is null when no
	 * location has that name.
	 */
	public Location[] locationsOfAClass(LocationClass lc) {
		String[] names = lc.locations();
		Location[] locs = new Location[names.length];
		for (int i = 0; i < names.length; i++)
			locs[i] = this.locations.getLocation(names[i]);
		return locs;
	}

	/* Solutions, kept in getTaskManager().solutions() */

	/** Appends the solution; when MAX_SOLUTIONS are stored the oldest is dropped first. */
	public void addSolution(Solution s) {
		ArrayList<Solution> sols = this.tasks.solutions();
		while (sols.size() >= MAX_SOLUTIONS)
			sols.remove(0);
		sols.add(s);
	}

	/** The most recently added solution, or null. */
	public Solution lastSolution() {
		ArrayList<Solution> sols = this.tasks.solutions();
		return sols.isEmpty() ? null : sols.get(sols.size() - 1);
	}

	/** The stored solutions, oldest first. */
	public Solution[] pastSolutions() {
		ArrayList<Solution> sols = this.tasks.solutions();
		return sols.toArray(new Solution[sols.size()]);
	}

	/** Number of stored solutions, i.e. the index the next added solution gets (below the limit). */
	public int solutionsStored() {
		return this.tasks.solutions().size();
	}

	public void clearPastSolutions() {
		this.tasks.solutions().clear();
	}

	/**
	 * The stored solutions of the run planned at date, the first main solution at index 0 and
	 * the others in stored order.
	 */
	public Solution[] getSolutions(Date date) {
		ArrayList<Solution> sols = this.tasks.solutions();
		ArrayList<Solution> l = new ArrayList<Solution>();
		boolean mainFound = false;
		for (int i = 0; i < sols.size(); i++) {
			Solution s = sols.get(i);
			if (s.solutionDate() == null ? date != null : !s.solutionDate().equals(date))
				continue;
			if (!mainFound && s.isMainSolution()) {
				l.add(0, s);
				mainFound = true;
			} else
				l.add(s);
		}
		return l.toArray(new Solution[l.size()]);
	}

	/** Makes stored solution i (index into pastSolutions()) the current one of the tasks. */
	public void retrieveSolution(int i) {
		this.tasks.retrieveSolution(this.tasks.solutions().get(i));
	}

	/* Settings */

	/** See the class comment for the order. */
	public double[] weights() { return this.weights; }
	public void setWeights(double[] weights) { this.weights = weights; }

	/** Weight of location distances for the solver; 0 means not used. */
	public double locationDistanceUtility() { return this.locationDistanceUtility; }

	/** True: post to the user's own Google account; false: use the server's account. */
	public boolean haveAccessToGoogleAccount() { return this.haveAccessToGoogleAccount; }
	public void setHaveAccessToGoogleAccount(boolean access) { this.haveAccessToGoogleAccount = access; }

	/** May be null (no calendar list loaded). */
	public Properties properties() { return this.properties; }
	public void setProperties(Properties p) { this.properties = p; }

	/**
	 * Called after a template was overwritten in the TemplateManager: the template copies held
	 * by the tasks' domains and the saved domains take the slots of the stored template with
	 * the same name and scope. Copies with no such template are left as they are.
	 */
	public void reloadTemplates() {
		Task[] ts = this.tasks.tasks();
		for (int i = 0; i < ts.length; i++)
			if (ts[i].domain() != null)
				reloadTemplates(ts[i].domain());
		Domain[] ds = this.domains.domains();
		for (int i = 0; i < ds.length; i++)
			reloadTemplates(ds[i]);
	}

	private void reloadTemplates(Domain d) {
		for (DomainAction a : d.actions().values()) {
			if (a instanceof Template) {
				Template t = (Template) a;
				Template stored = this.templates.getTemplate(t.name());
				if (stored != null && stored.affects() == t.affects())
					t.setActions(stored.actions());
			}
		}
	}

	/* Expansion of binary relations onto periodic task parts */

	/**
	 * Maps constraints given between original tasks onto an expanded task array (periodic tasks
	 * replaced by their parts, see TaskManager.getPeriodicPartsOf). Between two periodic tasks,
	 * part k is paired with part k; between a periodic and a plain task, every part is paired
	 * with the plain task. Only tasks present in the array are used, so every id of the result
	 * is in the array; relations whose tasks are absent are dropped.
	 * @return the mapped constraints, or null when an argument is null
	 */
	public BinaryConstraint[] expandConstraints(Task[] expanded, BinaryConstraint[] cs) {
		if (expanded == null || cs == null)
			return null;
		ArrayList<BinaryConstraint> l = new ArrayList<BinaryConstraint>();
		for (int i = 0; i < cs.length; i++) {
			BinaryConstraint c = cs[i];
			ArrayList<int[]> pairs = pairParts(partsOf(c.getFirstTaskID(), expanded), partsOf(c.getSecondTaskID(), expanded));
			for (int k = 0; k < pairs.size(); k++) {
				int[] p = pairs.get(k);
				if (p[0] == c.getFirstTaskID() && p[1] == c.getSecondTaskID())
					l.add(c);
				else
					l.add(new BinaryConstraint(p[0], p[1], c.getDistance(), c.type()));
			}
		}
		return l.toArray(new BinaryConstraint[l.size()]);
	}

	/** As expandConstraints, for preferences. */
	private BinaryPreference[] expandPreferences(Task[] expanded, BinaryPreference[] ps) {
		if (expanded == null || ps == null)
			return null;
		ArrayList<BinaryPreference> l = new ArrayList<BinaryPreference>();
		for (int i = 0; i < ps.length; i++) {
			BinaryPreference bp = ps[i];
			ArrayList<int[]> pairs = pairParts(partsOf(bp.getFirstTaskID(), expanded), partsOf(bp.getSecondTaskID(), expanded));
			for (int k = 0; k < pairs.size(); k++) {
				int[] p = pairs.get(k);
				if (p[0] == bp.getFirstTaskID() && p[1] == bp.getSecondTaskID())
					l.add(bp);
				else
					l.add(new BinaryPreference(p[0], p[1], bp.utility(), bp.getDistance(), bp.type()));
			}
		}
		return l.toArray(new BinaryPreference[l.size()]);
	}

	/** ORD preferences mapped onto the expanded tasks. */
	public BinaryPreference[] expandPreferences(Task[] expanded) {
		return expandPreferences(expanded, this.ordering.preferences());
	}

	public BinaryConstraint[] expandDminConstraints(Task[] expanded) {
		return expandConstraints(expanded, this.distMin.constraints());
	}

	public BinaryPreference[] expandDminPreferences(Task[] expanded) {
		return expandPreferences(expanded, this.distMin.preferences());
	}

	public BinaryConstraint[] expandDmaxConstraints(Task[] expanded) {
		return expandConstraints(expanded, this.distMax.constraints());
	}

	public BinaryPreference[] expandDmaxPreferences(Task[] expanded) {
		return expandPreferences(expanded, this.distMax.preferences());
	}

	public BinaryConstraint[] expandImpConstraints(Task[] expanded) {
		return expandConstraints(expanded, this.implication.constraints());
	}

	public BinaryPreference[] expandImpPreferences(Task[] expanded) {
		return expandPreferences(expanded, this.implication.preferences());
	}

	/**
	 * The entries of expanded that stand for task id: its parts in period order, or the task
	 * itself; empty when none of them is in the array.
	 */
	private Task[] partsOf(int id, Task[] expanded) {
		Task t = this.tasks.getTask(id);
		Task[] parts;
		if (t == null) {
			parts = new Task[0];
			for (int i = 0; i < expanded.length; i++)
				if (expanded[i].id() == id)
					parts = new Task[] { expanded[i] };
			return parts;
		}
		parts = TaskManager.getPeriodicPartsOf(t, expanded);
		ArrayList<Task> present = new ArrayList<Task>();
		for (int i = 0; parts != null && i < parts.length; i++) {
			for (int k = 0; k < expanded.length; k++) {
				if (expanded[k].id() == parts[i].id()) {
					present.add(parts[i]);
					break;
				}
			}
		}
		return present.toArray(new Task[present.size()]);
	}

	/**
	 * Id pairs: every element with the other side when one side has a single task, otherwise
	 * element k with element k.
	 */
	private static ArrayList<int[]> pairParts(Task[] a, Task[] b) {
		ArrayList<int[]> pairs = new ArrayList<int[]>();
		if (a.length == 1 || b.length == 1) {
			for (int i = 0; i < a.length; i++)
				for (int k = 0; k < b.length; k++)
					pairs.add(new int[] { a[i].id(), b[k].id() });
		} else {
			for (int i = 0; i < a.length && i < b.length; i++)
				pairs.add(new int[] { a[i].id(), b[i].id() });
		}
		return pairs;
	}
}
