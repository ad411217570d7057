package gr.dormetix.csse.ai.myplanner.data;

import gr.dormetix.csse.ai.myplanner.LocationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * The locations of a user and the distances between them (minutes). The first location is
 * always the single LocationAnywhere instance (id -1). Distances are looked up by location
 * name, in either order.
 */
public class LocationManager implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String user;
	private LocationAnywhere anywhere;
	private ArrayList<Location> locations = new ArrayList<Location>();
	private ArrayList<LocationPair> distances = new ArrayList<LocationPair>();

	public LocationManager(String user) {
		this.user = user;
		this.anywhere = new LocationAnywhere();
		this.locations.add(this.anywhere);
	}

	public void addLocation(Location l) {
		this.locations.add(l);
	}

	/**
	 * Removes the location (matched by name) and its distances. Locations with a higher id
	 * move down by one, so the ids stay contiguous from 0 as the solver file expects.
	 * The anywhere location and unknown locations are ignored.
	 */
	void removeLocation(Location l) {
		if (l == null || l.id() == -1)
			return;
		Location stored = getLocation(l.name());
		if (stored == null)
			return;
		this.locations.remove(stored);
		for (int i = this.distances.size() - 1; i >= 0; i--) {
			LocationPair p = this.distances.get(i);
			if (p.getLocation1() == stored || p.getLocation2() == stored
					|| p.getLocation1().name().equals(stored.name()) || p.getLocation2().name().equals(stored.name()))
				this.distances.remove(i);
		}
		for (int i = 0; i < this.locations.size(); i++) {
			Location x = this.locations.get(i);
			if (x.id() > stored.id())
				x.setId(x.id() - 1);
		}
	}

	/** By name; null if absent. */
	public Location getLocation(String name) {
		for (int i = 0; i < this.locations.size(); i++)
			if (this.locations.get(i).name().equals(name))
				return this.locations.get(i);
		return null;
	}

	/** By id; null if absent. */
	public Location getLocation(int id) {
		for (int i = 0; i < this.locations.size(); i++)
			if (this.locations.get(i).id() == id)
				return this.locations.get(i);
		return null;
	}

	/** All locations, the anywhere instance first. */
	public Location[] getLocations() {
		return this.locations.toArray(new Location[this.locations.size()]);
	}

	public Location getLocationAnywhereInstance() {
		return this.anywhere;
	}

	/** The highest location id, -1 when only the anywhere location exists. */
	public int getMaxId() {
		int max = -1;
		for (int i = 0; i < this.locations.size(); i++)
			if (this.locations.get(i).id() > max)
				max = this.locations.get(i).id();
		return max;
	}

	/** Number of locations, the anywhere location included. */
	public int size() {
		return this.locations.size();
	}

	/**
	 * Stores the distance (minutes) between the two locations, replacing a stored one.
	 */
	public void addDistance(Location l1, Location l2, int distance) {
		LocationPair p = findPair(l1, l2);
		if (p != null)
			p.changeDistance(distance);
		else
			this.distances.add(new LocationPair(l1, l2, distance));
	}

	/** Same as addDistance: changes the stored distance, or stores it when there is none. */
	public void changeDistance(Location l1, Location l2, int distance) {
		addDistance(l1, l2, distance);
	}

	public boolean containsDistance(Location l1, Location l2) {
		return findPair(l1, l2) != null;
	}

	/**
	 * The distance in minutes: 0 from a location to itself and to or from the anywhere
	 * location (id -1), LocationUtils.UNDEFINED_DISTANCE when none is stored.
	 */
	public int getDistance(Location l1, Location l2) {
		if (l1.id() == -1 || l2.id() == -1 || l1.name().equals(l2.name()))
			return 0;
		LocationPair p = findPair(l1, l2);
		if (p == null)
			return LocationUtils.UNDEFINED_DISTANCE;
		return p.getDistance();
	}

	private LocationPair findPair(Location l1, Location l2) {
		for (int i = 0; i < this.distances.size(); i++)
			if (this.distances.get(i).joins(l1.name(), l2.name()))
				return this.distances.get(i);
		return null;
	}

	/**
	 * A copy with its own lists and Location objects (pairs point to the copied locations).
	 */
	public Object clone() {
		LocationManager lm;
		try {
			lm = (LocationManager) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
		IdentityHashMap<Location, Location> copies = new IdentityHashMap<Location, Location>();
		lm.locations = new ArrayList<Location>();
		for (int i = 0; i < this.locations.size(); i++)
			lm.locations.add(copyOf(this.locations.get(i), copies));
		lm.anywhere = (LocationAnywhere) copyOf(this.anywhere, copies);
		lm.distances = new ArrayList<LocationPair>();
		for (int i = 0; i < this.distances.size(); i++) {
			LocationPair p = this.distances.get(i);
			lm.distances.add(new LocationPair(copyOf(p.getLocation1(), copies), copyOf(p.getLocation2(), copies), p.getDistance()));
		}
		return lm;
	}

	private static Location copyOf(Location l, IdentityHashMap<Location, Location> copies) {
		Location c = copies.get(l);
		if (c == null) {
			c = (Location) l.clone();
			copies.put(l, c);
		}
		return c;
	}
}
