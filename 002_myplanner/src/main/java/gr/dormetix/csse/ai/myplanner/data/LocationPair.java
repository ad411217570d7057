package gr.dormetix.csse.ai.myplanner.data;

import java.io.Serializable;

/**
 * The travel distance between two locations, in minutes.
 */
public class LocationPair implements Serializable {

	private static final long serialVersionUID = 1L;

	private Location l1;
	private Location l2;
	private int distance;

	public LocationPair(Location l1, Location l2, int distance) {
		this.l1 = l1;
		this.l2 = l2;
		this.distance = distance;
	}

	Location getLocation1() { return this.l1; }
	public Location getLocation2() { return this.l2; }
	public int getDistance() { return this.distance; }
	public void changeDistance(int distance) { this.distance = distance; }

	/** True when the pair joins the two names, in either order. */
	boolean joins(String n1, String n2) {
		return (this.l1.name().equals(n1) && this.l2.name().equals(n2))
			|| (this.l1.name().equals(n2) && this.l2.name().equals(n1));
	}

	/** For example "Home - Office: 30 min". */
	public String toString() {
		return this.l1.name() + " - " + this.l2.name() + ": " + this.distance + " min";
	}
}
