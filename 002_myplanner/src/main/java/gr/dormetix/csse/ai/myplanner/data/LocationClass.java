package gr.dormetix.csse.ai.myplanner.data;

import java.util.ArrayList;

/**
 * A named group of locations; a task placed at a class may be scheduled at any member.
 * The stored name is PREFIX ("CLASS: ", 7 characters) followed by the name the user gave,
 * so the UI shows name().substring(7). Members are kept by location name.
 */
public class LocationClass extends Location {

	private static final long serialVersionUID = 1L;

	/** Prefix of every stored class name; exactly 7 characters. */
	static final String PREFIX = "CLASS: ";

	private ArrayList<String> locations = new ArrayList<String>();

	/**
	 * @param name the bare name; the stored name gets PREFIX in front of it
	 */
	public LocationClass(int id, String name) {
		super(id, PREFIX + name);
	}

	/** Adds a member by name; a name already present is not added again. */
	public void addLocation(String name) {
		if (!this.locations.contains(name))
			this.locations.add(name);
	}

	/** Removes a member by name; an absent name is ignored. */
	public void removeLocation(String name) {
		this.locations.remove(name);
	}

	/** Member location names, in the order they were added. */
	public String[] locations() {
		return this.locations.toArray(new String[this.locations.size()]);
	}

	@SuppressWarnings("unchecked")
	public Object clone() {
		LocationClass lc = (LocationClass) super.clone();
		if (lc != null)
			lc.locations = (ArrayList<String>) this.locations.clone();
		return lc;
	}
}
