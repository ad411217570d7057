package gr.dormetix.csse.ai.myplanner.data;

import java.io.Serializable;

/**
 * A named place. The name is the key used by tasks, sub-tasks, location classes and distances;
 * the id gives the solver location (id()+1, the anywhere location -1 becoming 0).
 * Two locations are equal when they have the same id and name.
 */
public class Location implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	/** "latitude longitude", two whitespace-separated numbers; null when unknown. */
	private String latLng;

	public Location(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int id() { return this.id; }
	public String name() { return this.name; }
	public void setName(String name) { this.name = name; }
	public String latLng() { return this.latLng; }
	public void setLatLng(String latLng) { this.latLng = latLng; }

	/** Used by the managers when they (re)number locations and classes. */
	void setId(int id) { this.id = id; }

	/**
	 * Positional snapshot: [0] name (String), [1] id (Integer), [2] latLng (String).
	 */
	public Object[] getInternalState() {
		return new Object[] { this.name, Integer.valueOf(this.id), this.latLng };
	}

	/**
	 * Takes back an array in the getInternalState layout.
	 */
	public void setInternalState(Object[] state) {
		this.name = (String) state[0];
		this.id = ((Integer) state[1]).intValue();
		this.latLng = (String) state[2];
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public boolean equals(Object o) {
		if (!(o instanceof Location))
			return false;
		Location l = (Location) o;
		return this.id == l.id && (this.name == null ? l.name == null : this.name.equals(l.name));
	}

	public int hashCode() {
		return 31 * this.id + (this.name == null ? 0 : this.name.hashCode());
	}

	public String toString() {
		return this.name;
	}
}
