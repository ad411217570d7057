package gr.dormetix.csse.ai.myplanner.data;

import java.io.Serializable;

/**
 * A soft relation between two tasks, given by their ids, worth utility() when met. The types
 * mean the same as for BinaryConstraint; only DMIN and DMAX carry a distance (minutes).
 * Equal when ids, type, distance and utility are equal.
 */
public class BinaryPreference implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum Type { ORD, DMIN, DMAX, IMP }

	private int firstTaskID;
	private int secondTaskID;
	private double utility;
	private int distance;
	private Type type;

	public BinaryPreference(int firstTaskID, int secondTaskID, double utility, Type type) {
		this(firstTaskID, secondTaskID, utility, 0, type);
	}

	public BinaryPreference(int firstTaskID, int secondTaskID, double utility, int distance, Type type) {
		this.firstTaskID = firstTaskID;
		this.secondTaskID = secondTaskID;
		this.utility = utility;
		this.distance = distance;
		this.type = type;
	}

	public int getFirstTaskID() { return this.firstTaskID; }
	public int getSecondTaskID() { return this.secondTaskID; }
	/** Minutes. */
	public int getDistance() { return this.distance; }
	public double utility() { return this.utility; }
	Type type() { return this.type; }

	/**
	 * Positional snapshot: [0] first task id, [1] second task id (Integer), [2] utility (Double),
	 * [3] distance (Integer), [4] type.
	 */
	public Object[] getInternalState() {
		return new Object[] { Integer.valueOf(this.firstTaskID), Integer.valueOf(this.secondTaskID),
				Double.valueOf(this.utility), Integer.valueOf(this.distance), this.type };
	}

	/**
	 * Takes back an array in the getInternalState layout.
	 */
	public void setInternalState(Object[] state) {
		this.firstTaskID = ((Integer) state[0]).intValue();
		this.secondTaskID = ((Integer) state[1]).intValue();
		this.utility = ((Double) state[2]).doubleValue();
		this.distance = ((Integer) state[3]).intValue();
		this.type = (Type) state[4];
	}

	public boolean equals(Object o) {
		if (!(o instanceof BinaryPreference))
			return false;
		BinaryPreference p = (BinaryPreference) o;
		return this.firstTaskID == p.firstTaskID && this.secondTaskID == p.secondTaskID
			&& this.distance == p.distance && this.type == p.type
			&& Double.compare(this.utility, p.utility) == 0;
	}

	public int hashCode() {
		long u = Double.doubleToLongBits(this.utility);
		return (((this.firstTaskID * 31 + this.secondTaskID) * 31 + this.distance) * 31
			+ (this.type == null ? 0 : this.type.ordinal())) * 31 + (int) (u ^ (u >>> 32));
	}

	/** For example "Task 3 before task 5 (utility 10.0)". */
	public String toString() {
		return BinaryConstraint.describe(this.firstTaskID, this.secondTaskID, this.distance, String.valueOf(this.type))
			+ " (utility " + this.utility + ")";
	}
}
