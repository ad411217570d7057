package gr.dormetix.csse.ai.myplanner.data;

import java.util.Date;

/**
 * Sets every domain slot whose start lies in [start, end) to the action (INC or NOT_INC). A null
 * start or end changes nothing.
 */
public class ManualAction extends DomainAction {

	private static final long serialVersionUID = 1L;

	public ManualAction(Date start, Date end, DomainAction.Action action) {
		super(start, end, action);
	}

	@Override
	void apply(Action[] states, Domain.Slots slots) {
		if(start == null || end == null)
			return;
		for(int i = 0; i < states.length; i++) {
			if(covers(states, slots, i))
				states[i] = action;
		}
	}

	@Override
	DomainAction copy() {
		return new ManualAction(start == null ? null : (Date)start.clone(),
				end == null ? null : (Date)end.clone(), action);
	}

	@Override
	public String toString() {
		return (action == Action.INC ? "Include " : "Exclude ") + format(start) + " to " + format(end);
	}
}
