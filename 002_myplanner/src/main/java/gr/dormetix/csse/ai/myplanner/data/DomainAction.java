package gr.dormetix.csse.ai.myplanner.data;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * One entry of a domain's ordered action list. An action covers the time from start (inclusive)
 * to end (exclusive), a null bound meaning no bound, and sets slots there to INC or NOT_INC.
 */
public abstract class DomainAction implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * State of a 30-minute slot or of a group of slots. INC is available and NOT_INC unavailable;
	 * OUT_OF_DOMAIN lies outside [release, deadline); PARDEF groups slots of mixed states.
	 */
	public enum Action {
		INC,
		NOT_INC,
		OUT_OF_DOMAIN,
		PARDEF,
		UNDEF
	}

	/**
	 * Scope of a template or view. INTERVALS stands for all views together.
	 */
	public enum ActionAffects {
		DAY,
		WEEK,
		MONTH,
		YEAR,
		INTERVALS
	}

	Date start;
	Date end;
	Action action;

	DomainAction(Date start, Date end, Action action) {
		this.start = start;
		this.end = end;
		this.action = action;
	}

	/**
	 * Applies this action to the slot states; slots that are OUT_OF_DOMAIN stay so.
	 */
	abstract void apply(Action[] states, Domain.Slots slots);

	/**
	 * Returns an independent copy, used by Domain.clone.
	 */
	abstract DomainAction copy();

	/**
	 * True when slot i starts inside [start, end) and lies in the domain.
	 */
	boolean covers(Action[] states, Domain.Slots slots, int i) {
		if(states[i] == Action.OUT_OF_DOMAIN)
			return false;
		if(start != null && slots.start[i] < start.getTime())
			return false;
		if(end != null && slots.start[i] >= end.getTime())
			return false;
		return true;
	}

	static String format(Date d) {
		if(d == null)
			return "-";
		return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH).format(d);
	}

	@Override
	public boolean equals(Object o) {
		if(this == o)
			return true;
		if(o == null || o.getClass() != getClass())
			return false;
		DomainAction a = (DomainAction)o;
		return Objects.equals(start, a.start) && Objects.equals(end, a.end) && action == a.action;
	}

	@Override
	public int hashCode() {
		return Objects.hash(start, end, action);
	}
}
