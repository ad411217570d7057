/*
 * Tests how Domain turns templates and manual actions into the solver's 30-minute slot intervals
 * and back into times, and how its day, week and month views show them. cleared builds a domain in
 * which every half hour is excluded, so only INC actions added later open slots. slots reads the
 * intervals through a Task as the server does. Times come from Fixtures.at in Fixtures.TZ.
 */
package gr.dormetix.csse.ai.myplanner.data;

import static gr.dormetix.csse.ai.myplanner.data.Fixtures.TZ;
import static gr.dormetix.csse.ai.myplanner.data.Fixtures.at;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import gr.dormetix.csse.ai.myplanner.data.DomainAction.Action;
import gr.dormetix.csse.ai.myplanner.data.DomainAction.ActionAffects;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;

/** The time model: the solver's 30-minute slots from templates and manual actions, and the views. */
public class DomainTest {

	/** A domain cleared by an all-NOT_INC DAY template, as Quick Insert and "Clear Domain" make it. */
	private static Domain cleared(Date release, Date deadline) {
		Domain d = new Domain(release, deadline);
		Template clear = new Template(ActionAffects.DAY, "Clear Domain", -1);
		clear.setMultipleActions(0, Action.NOT_INC, 48);
		// Forty-eight NOT_INC actions from index 0 cover every half hour of a day, so any day in
		// the domain starts fully excluded.
		d.addTemplate(clear, null, null, Action.NOT_INC);
		return d;
	}

	/** The available solver slots, as the server reads them from a task. */
	private static int[][] slots(Domain d, Date plan) {
		return new Task(0, "Task", 30, "ANYWHERE", d, null, null).getDomainIntervals(plan, TZ);
	}

	@Test
	public void quickInsertGivesTheSolverTheChosenSlotsAndTheirTimesBack() {
		Domain d = cleared(at(1, 8, 0, 0), at(1, 9, 0, 0));
		Date start = at(1, 8, 10, 0);
		// Three slots (90/30) from 10:00 end at 11:30.
		Date end = Domain.getIntervalTimes(start, d.deadlineDate(), TZ, 0, 90 / 30)[1];
		assertEquals(at(1, 8, 11, 30), end);
		d.addManualAction(new ManualAction(start, end, Action.INC));
		Date plan = at(1, 8, 8, 10); // slot 0 starts at 08:30, as MathDistrUtils.parseDate rounds
		int[][] s = slots(d, plan);
		// With slot 0 at 08:30, 10:00 is slot 3, and 11:30 is an exclusive end, so the last slot
		// is 5 (11:00 to 11:30).
		assertArrayEquals(new int[][] {{3, 5}}, s);
		// Interval ends are inclusive, so one is added to get the exclusive slot index for
		// getIntervalTimes.
		assertArrayEquals(new Date[] {start, end}, d.getIntervalTimes(plan, TZ, s[0][0], s[0][1] + 1));
	}

	@Test
	public void weekTemplateSlotIsHalfHourTimesSevenPlusDayAndViewsApplyActionsUpToMaxIndex() {
		Domain d = cleared(at(1, 7, 0, 0), at(1, 14, 0, 0)); // Sunday to the next Sunday (shown: Saturday)
		Template week = new Template(ActionAffects.WEEK, "One slot", -1);
		assertEquals(336, week.actions().length);
		week.setSingleAction(15, Action.INC); // row 2 (01:00), column 1 (Monday)
		d.addTemplate(week, null, null, Action.INC);

		// Monday 01:00 to 01:30 is slot 2 from a plan at Monday midnight.
		assertArrayEquals(new int[][] {{2, 2}}, slots(d, at(1, 8, 0, 0)));
		// With the last index at 1, the week template (key 1) is applied over the clear one; at 0,
		// only the clear template counts, so 15 stays NOT_INC.
		Action[] w = d.actionsAt(at(1, 10, 12, 0), TZ, ActionAffects.WEEK, 1);
		assertEquals(336, w.length);
		assertEquals(Action.INC, w[15]);
		assertEquals(Action.NOT_INC, w[14]);
		assertEquals(Action.NOT_INC, w[16]);
		assertEquals(Action.NOT_INC, d.actionsAt(at(1, 10, 12, 0), TZ, ActionAffects.WEEK, 0)[15]);
		Action[] day = d.actionsAt(at(1, 8, 0, 0), TZ, ActionAffects.DAY, 1);
		assertEquals(48, day.length);
		assertEquals(Action.INC, day[2]);
		// The deadline instant is outside the domain.
		assertEquals(Action.OUT_OF_DOMAIN, d.actionsAt(at(1, 14, 0, 0), TZ, ActionAffects.WEEK, 1)[0]);
		Action[] month = d.actionsAt(at(1, 8, 0, 0), TZ, ActionAffects.MONTH, 1);
		assertEquals(31, month.length);
		// In the month view, the 6th comes before the release, the cleared Sunday 7th is all
		// NOT_INC, and the 8th mixes one INC slot with NOT_INC ones, so it shows PARDEF.
		assertEquals(Action.OUT_OF_DOMAIN, month[5]);
		assertEquals(Action.NOT_INC, month[6]);
		assertEquals(Action.PARDEF, month[7]);
	}

	@Test
	public void monthTemplateCoversTheLastDaysAndActionsStayKeyedFromZero() {
		Domain d = cleared(at(1, 1, 0, 0), at(2, 1, 0, 0));
		Template last = Fixtures.newUser("tdata").getTemplateManager().getTemplate("Last ten days");
		d.addTemplate(last, null, null, Action.INC);
		Date plan = at(1, 1, 0, 0);
		assertArrayEquals(new int[][] {{20 * 48, 31 * 48 - 1}}, slots(d, plan)); // 21st to 31st

		// Once the clear template is gone, the month template is re-keyed to 0, and the whole
		// month comes back as one interval.
		d.removeAction(0);
		assertEquals(Collections.singleton(0), d.actions().keySet());
		assertEquals(ActionAffects.MONTH, ((Template) d.actions().get(0)).affects());
		assertArrayEquals(new int[][] {{0, 31 * 48 - 1}}, slots(d, plan));
	}

	@Test
	public void busyTimeIndecesBoundTheSlotsItTouches() {
		Date plan = at(1, 8, 0, 0);
		// 10:10 to 10:50 touches slots 20 and 21; the returned bounds are one below and one above
		// them.
		assertArrayEquals(new int[] {19, 22}, Domain.getIntervalsIndeces(plan, at(1, 8, 10, 10), at(1, 8, 10, 50), TZ));
		// Busy time that ends at the plan start touches no slot, so the result is null.
		assertNull(Domain.getIntervalsIndeces(plan, at(1, 7, 10, 0), at(1, 8, 0, 0), TZ));
	}
}
