package gr.dormetix.csse.ai.myplanner.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user's saved domains, each under a unique name, in the order they were added.
 */
public class DomainManager implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user;
	private ArrayList<Domain> domains;

	public DomainManager(String user) {
		this.user = user;
		this.domains = new ArrayList<Domain>();
	}

	/**
	 * Returns false, adding nothing, when the name is already taken.
	 */
	public boolean addDomain(Domain d) {
		if(getDomain(d.name()) != null)
			return false;
		domains.add(d);
		return true;
	}

	/**
	 * A new array, never null.
	 */
	public Domain[] domains() {
		return domains.toArray(new Domain[domains.size()]);
	}

	/**
	 * The domain with that name, or null.
	 */
	public Domain getDomain(String name) {
		for(Domain d : domains) {
			if(d.name() != null && d.name().equals(name))
				return d;
		}
		return null;
	}

	/**
	 * Removes the domain with d's name; a null d is ignored.
	 */
	public void removeDomain(Domain d) {
		if(d == null)
			return;
		for(int i = 0; i < domains.size(); i++) {
			Domain x = domains.get(i);
			if(x == d || (x.name() != null && x.name().equals(d.name()))) {
				domains.remove(i);
				return;
			}
		}
	}
}
