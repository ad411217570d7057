package gr.dormetix.csse.ai.myplanner.data;

import java.io.Serializable;

/**
 * The outcome of one task, or one period of a periodic task, in a solution.
 */
public class TaskSolved implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * NOT: nothing scheduled; PARTIAL: less than required; FULL: all that was required.
	 */
	public enum Status {
		NOT,
		PARTIAL,
		FULL
	}

	private Task task;
	private Task period;
	private SubTask[][] solution;
	private int scheduled;
	private int required;

	/**
	 * @param original the user's task
	 * @param period the task as planned (a part for a periodic task, else the task itself)
	 * @param solution its sub-tasks, one row
	 * @param scheduledMinutes minutes scheduled
	 * @param requiredMinutes minutes that were to be scheduled
	 */
	public TaskSolved(Task original, Task period, SubTask[][] solution, int scheduledMinutes, int requiredMinutes) {
		this.task = original;
		this.period = period;
		this.solution = solution;
		this.scheduled = scheduledMinutes;
		this.required = requiredMinutes;
	}

	public Task task() {
		return task;
	}

	public Task period() {
		return period;
	}

	public SubTask[][] solution() {
		return solution;
	}

	public TaskSolved.Status status() {
		if(scheduled <= 0)
			return Status.NOT;
		if(scheduled < required)
			return Status.PARTIAL;
		return Status.FULL;
	}
}
