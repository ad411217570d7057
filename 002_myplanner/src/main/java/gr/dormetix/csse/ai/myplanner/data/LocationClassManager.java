package gr.dormetix.csse.ai.myplanner.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The location classes of a user. Class names are unique; lookups accept the stored name
 * (with LocationClass.PREFIX) or the bare name the user typed.
 */
public class LocationClassManager implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user;
	private ArrayList<LocationClass> classes = new ArrayList<LocationClass>();

	public LocationClassManager(String user) {
		this.user = user;
	}

	/**
	 * Registers a class. A class with the placeholder id -10, or with an id another class
	 * already has, gets the highest class id plus one (0 for the first class).
	 */
	public void addLocationClass(LocationClass lc) {
		boolean used = lc.id() == -10;
		int max = -1;
		for (int i = 0; i < this.classes.size(); i++) {
			if (this.classes.get(i).id() == lc.id())
				used = true;
			if (this.classes.get(i).id() > max)
				max = this.classes.get(i).id();
		}
		if (used)
			lc.setId(max + 1);
		this.classes.add(lc);
	}

	/**
	 * Replaces the class with the same name, or adds lc when there is none.
	 */
	public void replaceLocationClass(LocationClass lc) {
		for (int i = 0; i < this.classes.size(); i++) {
			if (this.classes.get(i).name().equals(lc.name())) {
				this.classes.set(i, lc);
				return;
			}
		}
		addLocationClass(lc);
	}

	/** Removes the class with the same name; null or unknown classes are ignored. */
	void removeLocationClass(LocationClass lc) {
		if (lc == null)
			return;
		for (int i = 0; i < this.classes.size(); i++) {
			if (this.classes.get(i).name().equals(lc.name())) {
				this.classes.remove(i);
				return;
			}
		}
	}

	/**
	 * @param name the stored name ("CLASS: Shops") or the bare name ("Shops")
	 * @return the class, or null if absent
	 */
	public LocationClass getLocationClass(String name) {
		for (int i = 0; i < this.classes.size(); i++) {
			String n = this.classes.get(i).name();
			if (n.equals(name) || n.equals(LocationClass.PREFIX + name))
				return this.classes.get(i);
		}
		return null;
	}

	public LocationClass[] locationClasses() {
		return this.classes.toArray(new LocationClass[this.classes.size()]);
	}

	public int size() {
		return this.classes.size();
	}
}
