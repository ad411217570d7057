package gr.dormetix.csse.ai.myplanner.data;

/**
 * The "anywhere" location (id -1). Each LocationManager holds exactly one; its distance to
 * every location is 0.
 */
public class LocationAnywhere extends Location {

	private static final long serialVersionUID = 1L;

	static final String NAME = "ANYWHERE";

	public LocationAnywhere() {
		super(-1, NAME);
	}
}
