package gr.dormetix.csse.ai.myplanner.data;

import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

/**
 * A pattern of INC/NOT_INC slots for one scope: DAY has 48 half-hours; WEEK has 336, index
 * halfHour*7 + day with Sunday 0; MONTH has 30 days, the last one standing for days 30 and 31;
 * YEAR has 372, index month*31 + day-1 with January 0, as in the year view. Every slot starts as
 * NOT_INC.
 * <p>
 * Domain.addTemplate stores a copy that also holds the range and the action. Applied with INC
 * ("Add Hours"), the slots where the template (complemented if set) is INC become available;
 * applied with NOT_INC ("Remove Hours"), the slots where it is NOT_INC become unavailable. Other
 * slots keep the state earlier actions gave them.
 */
public class Template extends DomainAction {

	private static final long serialVersionUID = 1L;

	private ActionAffects affects;
	private String name;
	private int taskId;
	private Action[] actions;
	private boolean complement;

	/**
	 * taskId is -1 for built-in and ad-hoc templates.
	 */
	public Template(DomainAction.ActionAffects affects, String name, int taskId) {
		super(null, null, null);
		this.affects = affects;
		this.name = name;
		this.taskId = taskId;
		this.actions = new Action[size(affects)];
		Arrays.fill(this.actions, Action.NOT_INC);
	}

	private static int size(ActionAffects affects) {
		if(affects == null)
			return 0;
		switch(affects) {
		case DAY: return 48;
		case WEEK: return 336;
		case MONTH: return 30;
		case YEAR: return 372;
		default: return 0;
		}
	}

	/**
	 * The live slot array.
	 */
	public DomainAction.Action[] actions() {
		return actions;
	}

	public DomainAction.ActionAffects affects() {
		return affects;
	}

	public String name() {
		return name;
	}

	public boolean isComplementSet() {
		return complement;
	}

	/**
	 * When set, INC and NOT_INC are swapped as the template is applied.
	 */
	public void setComplement(boolean complement) {
		this.complement = complement;
	}

	public void setSingleAction(int index, DomainAction.Action action) {
		actions[index] = action;
	}

	/**
	 * Sets count slots from index from on, stopping at the end of the array.
	 */
	public void setMultipleActions(int from, DomainAction.Action action, int count) {
		for(int i = from; i < from + count && i < actions.length; i++)
			actions[i] = action;
	}

	/**
	 * Keeps a copy of the given array.
	 */
	public void setActions(DomainAction.Action[] actions) {
		this.actions = actions.clone();
	}

	/**
	 * Copy to store in a domain, applied over [from, to) (null = unbounded) with the action.
	 */
	Template applied(Date from, Date to, Action action) {
		Template t = (Template)copy();
		t.start = from == null ? null : (Date)from.clone();
		t.end = to == null ? null : (Date)to.clone();
		t.action = action;
		return t;
	}

	@Override
	DomainAction copy() {
		Template t = new Template(affects, name, taskId);
		t.actions = actions.clone();
		t.complement = complement;
		t.start = start == null ? null : (Date)start.clone();
		t.end = end == null ? null : (Date)end.clone();
		t.action = action;
		return t;
	}

	private int index(Domain.Slots slots, int i) {
		switch(affects) {
		case DAY: return slots.halfHour[i];
		case WEEK: return slots.halfHour[i] * 7 + slots.dayOfWeek[i];
		case MONTH: return Math.min(slots.dayOfMonth[i] - 1, actions.length - 1);
		case YEAR: return slots.month[i] * 31 + slots.dayOfMonth[i] - 1;
		default: return -1;
		}
	}

	@Override
	void apply(Action[] states, Domain.Slots slots) {
		if(action == null || affects == null)
			return;
		for(int i = 0; i < states.length; i++) {
			if(!covers(states, slots, i))
				continue;
			int k = index(slots, i);
			if(k < 0 || k >= actions.length)
				continue;
			Action a = actions[k];
			if(complement) {
				if(a == Action.INC)
					a = Action.NOT_INC;
				else if(a == Action.NOT_INC)
					a = Action.INC;
			}
			if(a == action)
				states[i] = action;
		}
	}

	/**
	 * The name for a stored template; a description for one applied in a domain.
	 */
	@Override
	public String toString() {
		if(action == null)
			return name;
		String s = (action == Action.INC ? "Add " : "Remove ") + name + " (" + affects
				+ (complement ? ", complement" : "") + ")";
		if(start == null && end == null)
			return s + " whole domain";
		return s + " " + format(start) + " to " + format(end);
	}

	@Override
	public boolean equals(Object o) {
		if(!super.equals(o))
			return false;
		Template t = (Template)o;
		return affects == t.affects && Objects.equals(name, t.name) && taskId == t.taskId
				&& complement == t.complement && Arrays.equals(actions, t.actions);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), affects, name, taskId, complement, Arrays.hashCode(actions));
	}
}
