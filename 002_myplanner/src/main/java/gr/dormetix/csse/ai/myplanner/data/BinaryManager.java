package gr.dormetix.csse.ai.myplanner.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The binary constraints and preferences of one type (a user has four managers: ORD, DMIN,
 * DMAX, IMP), kept in the order they were added. The TaskManager reference decides which
 * relations are active.
 */
public class BinaryManager implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user;
	private TaskManager tasks;
	private ArrayList<BinaryConstraint> constraints = new ArrayList<BinaryConstraint>();
	private ArrayList<BinaryPreference> preferences = new ArrayList<BinaryPreference>();

	public BinaryManager(String user, TaskManager tasks) {
		this.user = user;
		this.tasks = tasks;
	}

	public void setTaskManager(TaskManager tasks) {
		this.tasks = tasks;
	}

	public void addConstraint(BinaryConstraint c) {
		this.constraints.add(c);
	}

	public void addPreference(BinaryPreference p) {
		this.preferences.add(p);
	}

	/** Removes the first constraint equal to c (by value). */
	public void removeContraint(BinaryConstraint c) {
		this.constraints.remove(c);
	}

	/** Removes the first preference equal to p (by value). */
	public void removePreference(BinaryPreference p) {
		this.preferences.remove(p);
	}

	/** All constraints; empty, never null. */
	public BinaryConstraint[] constraints() {
		return this.constraints.toArray(new BinaryConstraint[this.constraints.size()]);
	}

	/** All preferences; empty, never null. */
	public BinaryPreference[] preferences() {
		return this.preferences.toArray(new BinaryPreference[this.preferences.size()]);
	}

	/**
	 * The constraints whose two tasks are in the task manager, in the order of constraints().
	 * Since removing a task also removes its relations, this normally equals constraints().
	 */
	public BinaryConstraint[] activeConstraints() {
		ArrayList<BinaryConstraint> l = new ArrayList<BinaryConstraint>();
		for (int i = 0; i < this.constraints.size(); i++) {
			BinaryConstraint c = this.constraints.get(i);
			if (hasTask(c.getFirstTaskID()) && hasTask(c.getSecondTaskID()))
				l.add(c);
		}
		return l.toArray(new BinaryConstraint[l.size()]);
	}

	/**
	 * The preferences whose two tasks are in the task manager, in the order of preferences().
	 */
	public BinaryPreference[] activePreferences() {
		ArrayList<BinaryPreference> l = new ArrayList<BinaryPreference>();
		for (int i = 0; i < this.preferences.size(); i++) {
			BinaryPreference p = this.preferences.get(i);
			if (hasTask(p.getFirstTaskID()) && hasTask(p.getSecondTaskID()))
				l.add(p);
		}
		return l.toArray(new BinaryPreference[l.size()]);
	}

	private boolean hasTask(int id) {
		return this.tasks == null || this.tasks.getTask(id) != null;
	}

	/** The constraint between the two tasks (in either order), or null. */
	public BinaryConstraint constraintThatConcernsTasks(Task t1, Task t2) {
		for (int i = 0; i < this.constraints.size(); i++) {
			BinaryConstraint c = this.constraints.get(i);
			if ((c.getFirstTaskID() == t1.id() && c.getSecondTaskID() == t2.id())
					|| (c.getFirstTaskID() == t2.id() && c.getSecondTaskID() == t1.id()))
				return c;
		}
		return null;
	}

	/** The preference between the two tasks (in either order), or null. */
	public BinaryPreference preferenceThatConcernsTasks(Task t1, Task t2) {
		for (int i = 0; i < this.preferences.size(); i++) {
			BinaryPreference p = this.preferences.get(i);
			if ((p.getFirstTaskID() == t1.id() && p.getSecondTaskID() == t2.id())
					|| (p.getFirstTaskID() == t2.id() && p.getSecondTaskID() == t1.id()))
				return p;
		}
		return null;
	}

	/** Drops every constraint and preference that names the task. */
	void removeTaskRelations(int taskId) {
		for (int i = this.constraints.size() - 1; i >= 0; i--) {
			BinaryConstraint c = this.constraints.get(i);
			if (c.getFirstTaskID() == taskId || c.getSecondTaskID() == taskId)
				this.constraints.remove(i);
		}
		for (int i = this.preferences.size() - 1; i >= 0; i--) {
			BinaryPreference p = this.preferences.get(i);
			if (p.getFirstTaskID() == taskId || p.getSecondTaskID() == taskId)
				this.preferences.remove(i);
		}
	}
}
