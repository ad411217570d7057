package gr.dormetix.csse.ai.myplanner.data;

import java.io.Serializable;
import java.util.Date;

/**
 * One scheduled piece of a task: [start, end) at a location. The duration is kept in 30-minute
 * solver slots, as the solver reports it.
 */
public class SubTask implements Serializable {

	private static final long serialVersionUID = 1L;

	private Task partOf;
	private Date start;
	private Date end;
	private int dur;
	private String locationName;
	private boolean completed;

	/**
	 * @param partOf the task (for a periodic task, the part of the period) it belongs to
	 * @param dur length in 30-minute slots
	 * @param locationName name of the chosen location
	 */
	public SubTask(Task partOf, Date start, Date end, int dur, String locationName) {
		this.partOf = partOf;
		this.start = start;
		this.end = end;
		this.dur = dur;
		this.locationName = locationName;
	}

	public Task partOf() {
		return partOf;
	}

	public Date getStartTime() {
		return start;
	}

	public Date getEndTime() {
		return end;
	}

	public String locationName() {
		return locationName;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	/**
	 * Length in 30-minute slots.
	 */
	int duration() {
		return dur;
	}

	/**
	 * Points the sub-task at the task whose row now holds it (TaskManager.retrieveSolution).
	 */
	void setPartOf(Task t) {
		this.partOf = t;
	}
}
