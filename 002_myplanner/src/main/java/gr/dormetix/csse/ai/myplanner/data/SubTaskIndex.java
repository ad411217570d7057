package gr.dormetix.csse.ai.myplanner.data;

import java.io.Serializable;

/**
 * Position of a sub-task: task id, row (period) and index in the row. Equal by value.
 */
public class SubTaskIndex implements Serializable {

	private static final long serialVersionUID = 1L;

	private int taskId;
	private int period;
	private int index;

	public SubTaskIndex(int taskId, int period, int index) {
		this.taskId = taskId;
		this.period = period;
		this.index = index;
	}

	@Override
	public boolean equals(Object o) {
		if(this == o)
			return true;
		if(!(o instanceof SubTaskIndex))
			return false;
		SubTaskIndex s = (SubTaskIndex)o;
		return taskId == s.taskId && period == s.period && index == s.index;
	}

	@Override
	public int hashCode() {
		return (taskId * 31 + period) * 31 + index;
	}
}
