package gr.dormetix.csse.ai.myplanner.data;

import java.io.Serializable;

/**
 * A hard relation between two tasks, given by their ids. ORD: the first task is scheduled
 * before the second; DMIN/DMAX: the two tasks are at least/at most getDistance() minutes apart
 * (Integer.MAX_VALUE = unbounded); IMP: scheduling the first implies scheduling the second.
 * ORD and IMP have distance 0. Equal when ids, type and distance are equal.
 */
public class BinaryConstraint implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum Type { ORD, DMIN, DMAX, IMP }

	private int firstTaskID;
	private int secondTaskID;
	private int distance;
	private Type type;

	public BinaryConstraint(int firstTaskID, int secondTaskID, Type type) {
		this(firstTaskID, secondTaskID, 0, type);
	}

	public BinaryConstraint(int firstTaskID, int secondTaskID, int distance, Type type) {
		this.firstTaskID = firstTaskID;
		this.secondTaskID = secondTaskID;
		this.distance = distance;
		this.type = type;
	}

	public int getFirstTaskID() { return this.firstTaskID; }
	public int getSecondTaskID() { return this.secondTaskID; }
	/** Minutes. */
	public int getDistance() { return this.distance; }
	Type type() { return this.type; }

	/**
	 * Positional snapshot: [0] first task id, [1] second task id, [2] distance (all Integer),
	 * [3] type.
	 */
	public Object[] getInternalState() {
		return new Object[] { Integer.valueOf(this.firstTaskID), Integer.valueOf(this.secondTaskID),
				Integer.valueOf(this.distance), this.type };
	}

	/**
	 * Takes back an array in the getInternalState layout.
	 */
	public void setInternalState(Object[] state) {
		this.firstTaskID = ((Integer) state[0]).intValue();
		this.secondTaskID = ((Integer) state[1]).intValue();
		this.distance = ((Integer) state[2]).intValue();
		this.type = (Type) state[3];
	}

	public boolean equals(Object o) {
		if (!(o instanceof BinaryConstraint))
			return false;
		BinaryConstraint c = (BinaryConstraint) o;
		return this.firstTaskID == c.firstTaskID && this.secondTaskID == c.secondTaskID
			&& this.distance == c.distance && this.type == c.type;
	}

	public int hashCode() {
		return ((this.firstTaskID * 31 + this.secondTaskID) * 31 + this.distance) * 31
			+ (this.type == null ? 0 : this.type.ordinal());
	}

	/** For example "Task 3 before task 5" or "Task 3 at least 60 min from task 5". */
	public String toString() {
		return BinaryConstraint.describe(this.firstTaskID, this.secondTaskID, this.distance, String.valueOf(this.type));
	}

	/** Text shared with BinaryPreference; type is the constant's name. */
	static String describe(int first, int second, int distance, String type) {
		String d = distance == Integer.MAX_VALUE ? "unbounded" : distance + " min";
		if ("ORD".equals(type))
			return "Task " + first + " before task " + second;
		if ("DMIN".equals(type))
			return "Task " + first + " at least " + d + " from task " + second;
		if ("DMAX".equals(type))
			return "Task " + first + " at most " + d + " from task " + second;
		if ("IMP".equals(type))
			return "Task " + first + " implies task " + second;
		return "Task " + first + " " + type + " task " + second;
	}
}
