package gr.dormetix.csse.ai.myplanner.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * The tasks of a user, in the order they were added, and the history of solutions (kept here so
 * that a TaskManager sent to the applet carries it; MyPlannerData manages it).
 * <p>
 * A periodic task is expanded into one part per period, counted as the applet's periodic panel
 * counts them, in the client's time zone: DAILY periods are calendar days from the day of the
 * release, WEEKLY periods are weeks from the first Sunday at or after the release, MONTHLY
 * periods are calendar months from the first 1st of a month at or after the release (all from
 * midnight). Without includesFirst the first of these periods is skipped. END_AFTER keeps
 * recurrences() periods, END_BY_DEADLINE those starting before the deadline, less the last one
 * without includesLast. Each period is cut to the task's domain.
 */
public class TaskManager implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	public enum Filter {
		COMPLETED,
		NOT_COMPLETED,
		EXPIRED,
		BOTH
	}

	private String user;
	private ArrayList<Task> tasks = new ArrayList<Task>();
	private ArrayList<Solution> solutions = new ArrayList<Solution>();
	/** The parts made by the last expandedTasks call, by id. */
	private transient HashMap<Integer, Task> parts;

	public TaskManager(String user) {
		this.user = user;
	}

	public void addTask(Task t) {
		tasks.add(t);
	}

	/**
	 * Replaces the task with t's id, or adds t when there is none.
	 */
	public void replaceTask(Task t) {
		for(int i = 0; i < tasks.size(); i++) {
			if(tasks.get(i).id() == t.id()) {
				tasks.set(i, t);
				return;
			}
		}
		tasks.add(t);
	}

	/**
	 * Removes the task with t's id.
	 */
	void removeTask(Task t) {
		for(int i = 0; i < tasks.size(); i++) {
			if(tasks.get(i).id() == t.id()) {
				tasks.remove(i);
				return;
			}
		}
	}

	/**
	 * The task with this id, or null.
	 */
	public Task getTask(int id) {
		for(int i = 0; i < tasks.size(); i++) {
			if(tasks.get(i).id() == id)
				return tasks.get(i);
		}
		return null;
	}

	/**
	 * The task with this name, or null.
	 */
	public Task getTask(String name) {
		for(int i = 0; i < tasks.size(); i++) {
			if(tasks.get(i).name().equals(name))
				return tasks.get(i);
		}
		return null;
	}

	public Task[] tasks() {
		return tasks.toArray(new Task[tasks.size()]);
	}

	public int size() {
		return tasks.size();
	}

	/**
	 * The largest task id, -1 when there are no tasks; a new task gets getMaxId()+1.
	 */
	public int getMaxId() {
		int max = -1;
		for(int i = 0; i < tasks.size(); i++)
			max = Math.max(max, tasks.get(i).id());
		return max;
	}

	/**
	 * The distinct non-empty group names, in task order.
	 */
	public String[] groups() {
		ArrayList<String> l = new ArrayList<String>();
		for(int i = 0; i < tasks.size(); i++) {
			String g = tasks.get(i).group();
			if(g != null && g.length() > 0 && !l.contains(g))
				l.add(g);
		}
		return l.toArray(new String[l.size()]);
	}

	/**
	 * The tasks whose group is name.
	 */
	public Task[] getGroup(String name) {
		ArrayList<Task> l = new ArrayList<Task>();
		for(int i = 0; i < tasks.size(); i++) {
			if(name.equals(tasks.get(i).group()))
				l.add(tasks.get(i));
		}
		return l.toArray(new Task[l.size()]);
	}

	/**
	 * COMPLETED, NOT_COMPLETED, EXPIRED (deadline now or earlier) or BOTH (completed or expired).
	 */
	public Task[] filterTasks(TaskManager.Filter f) {
		Date now = new Date();
		ArrayList<Task> l = new ArrayList<Task>();
		for(int i = 0; i < tasks.size(); i++) {
			Task t = tasks.get(i);
			boolean completed = t.isCompleted();
			boolean expired = t.domain().deadlineDate().compareTo(now) <= 0;
			boolean in;
			switch(f) {
			case COMPLETED:
				in = completed;
				break;
			case NOT_COMPLETED:
				in = !completed;
				break;
			case EXPIRED:
				in = expired;
				break;
			default:
				in = completed || expired;
				break;
			}
			if(in)
				l.add(t);
		}
		return l.toArray(new Task[l.size()]);
	}

	/**
	 * The sub-tasks of all tasks in a new array, or null when there are none.
	 */
	public SubTask[] subTasks() {
		ArrayList<SubTask> l = new ArrayList<SubTask>();
		for(int i = 0; i < tasks.size(); i++) {
			SubTask[][] rows = tasks.get(i).subTasks();
			for(int k = 0; rows != null && k < rows.length; k++) {
				for(int x = 0; rows[k] != null && x < rows[k].length; x++) {
					if(rows[k][x] != null)
						l.add(rows[k][x]);
				}
			}
		}
		if(l.isEmpty())
			return null;
		return l.toArray(new SubTask[l.size()]);
	}

	/**
	 * The parts of t in period order (omitted ones included), in the default time zone; {t}
	 * when t is not periodic.
	 */
	public Task[] expandTask(Task t) {
		return expand(t, TimeZone.getDefault());
	}

	/**
	 * All tasks, each periodic task replaced by its parts (see the class comment).
	 */
	public Task[] expandedTasks(TimeZone tz) {
		ArrayList<Task> l = new ArrayList<Task>();
		HashMap<Integer, Task> made = new HashMap<Integer, Task>();
		for(int i = 0; i < tasks.size(); i++) {
			Task[] p = expand(tasks.get(i), tz);
			for(int k = 0; k < p.length; k++) {
				l.add(p[k]);
				if(p[k].isPart())
					made.put(p[k].id(), p[k]);
			}
		}
		parts = made;
		return l.toArray(new Task[l.size()]);
	}

	/**
	 * The parts of t found in tasks, in period order, or {t} when there are none.
	 */
	public static Task[] getPeriodicPartsOf(Task t, Task[] tasks) {
		ArrayList<Task> l = new ArrayList<Task>();
		for(int i = 0; i < tasks.length; i++) {
			if(tasks[i].isPart() && tasks[i].parentId() == t.id())
				l.add(tasks[i]);
		}
		if(l.isEmpty())
			return new Task[] {t};
		Task[] res = l.toArray(new Task[l.size()]);
		Arrays.sort(res, new Comparator<Task>() {
			public int compare(Task a, Task b) {
				return Integer.compare(a.period(), b.period());
			}
		});
		return res;
	}

	/**
	 * Makes s the current plan: each entry's sub-tasks (a copy of its row) go to the task it was
	 * planned as, and the sub-tasks are pointed at that task. A period's row goes to the part of
	 * the last expandedTasks call with the same id (else to the entry's own part) and to the
	 * parent's row of that period.
	 */
	public void retrieveSolution(Solution s) {
		TaskSolved[] ts = s.tasks();
		for(int i = 0; i < ts.length; i++) {
			if(ts[i] == null)
				continue;
			Task planned = ts[i].period();
			SubTask[][] sol = ts[i].solution();
			SubTask[] row = sol != null && sol.length > 0 && sol[0] != null ? sol[0].clone() : new SubTask[0];
			Task target;
			if(planned.isPart()) {
				target = parts == null ? null : parts.get(planned.id());
				if(target == null)
					target = planned;
			} else
				target = getTask(planned.id());
			if(target == null)
				continue;
			for(int k = 0; k < row.length; k++) {
				if(row[k] != null)
					row[k].setPartOf(target);
			}
			target.setSubTasks(new SubTask[][] {row});
			if(planned.isPart()) {
				Task parent = getTask(planned.parentId());
				if(parent != null)
					parent.setPeriodSubTasks(planned.period(), row);
			}
		}
	}

	/**
	 * The solution history, oldest first (the live list).
	 */
	ArrayList<Solution> solutions() {
		return solutions;
	}

	/**
	 * A copy with new task and solution lists holding the same tasks and solutions.
	 */
	@Override
	public TaskManager clone() {
		try {
			TaskManager tm = (TaskManager)super.clone();
			tm.tasks = new ArrayList<Task>(tasks);
			tm.solutions = new ArrayList<Solution>(solutions);
			tm.parts = null;
			return tm;
		} catch(CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * The parts of t (see the class comment), or {t} when t is not periodic.
	 */
	private static Task[] expand(Task t, TimeZone tz) {
		if(!t.isPeriodic())
			return new Task[] {t};
		PeriodicPrefs pp = t.periodicPrefs();
		Date release = t.domain().releaseDate();
		Date deadline = t.domain().deadlineDate();
		Calendar cal = Domain.midnight(release, tz);
		int field = Calendar.DATE;
		int step = 1;
		if(pp.period() == PeriodicPrefs.Period.WEEKLY) {
			cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			step = 7;
			while(cal.getTime().compareTo(release) < 0)
				cal.add(field, step);
		} else if(pp.period() == PeriodicPrefs.Period.MONTHLY) {
			cal.set(Calendar.DATE, 1);
			field = Calendar.MONTH;
			while(cal.getTime().compareTo(release) < 0)
				cal.add(field, step);
		}
		if(!pp.includesFirst())
			cal.add(field, step);
		ArrayList<Date[]> periods = new ArrayList<Date[]>();
		while(cal.getTime().compareTo(deadline) < 0
				&& (pp.range() != PeriodicPrefs.Range.END_AFTER || periods.size() < pp.recurrences())) {
			Date from = cal.getTime();
			cal.add(field, step);
			Date to = cal.getTime();
			periods.add(new Date[] {from.before(release) ? release : from, to.after(deadline) ? deadline : to});
		}
		if(pp.range() == PeriodicPrefs.Range.END_BY_DEADLINE && !pp.includesLast() && !periods.isEmpty())
			periods.remove(periods.size() - 1);
		Task[] res = new Task[periods.size()];
		for(int k = 0; k < res.length; k++)
			res[k] = t.makePart(k, periods.get(k)[0], periods.get(k)[1]);
		return res;
	}
}
