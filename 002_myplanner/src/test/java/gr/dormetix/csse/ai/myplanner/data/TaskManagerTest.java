/*
 * Checks TaskManager on its own: look-up by id, the splitting of periodic tasks into parts by
 * expandedTasks in the client's time zone, carrying a chosen plan back to the parts and the task's
 * period rows, and the filters and groups. Dates come from Fixtures.at, in January to May 2024.
 * assertParts is the shared check of part bounds, and names turns a task array into an ordered
 * string for comparison.
 */
package gr.dormetix.csse.ai.myplanner.data;

import static gr.dormetix.csse.ai.myplanner.data.Fixtures.TZ;
import static gr.dormetix.csse.ai.myplanner.data.Fixtures.at;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import gr.dormetix.csse.ai.myplanner.data.PeriodicPrefs.Period;
import gr.dormetix.csse.ai.myplanner.data.PeriodicPrefs.Range;

import java.util.Date;
import java.util.HashSet;

import org.junit.Test;

/** Tasks as the server and the applet use them: look-up, periodic parts, filters, solutions. */
public class TaskManagerTest {

	/**
	 * One day in milliseconds.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/**
	 * Every test task lasts 60 minutes at ANYWHERE with no domain preferences.
	 */
	private static Task task(int id, String name, Date release, Date deadline, PeriodicPrefs pp) {
		return new Task(id, name, 60, "ANYWHERE", new Domain(release, deadline), null, pp);
	}

	private static TaskManager manager(Task... tasks) {
		TaskManager tm = new TaskManager("tdata");
		for (Task t : tasks)
			tm.addTask(t);
		return tm;
	}

	/** The parts of t are [bounds[k], bounds[k+1]), keep its name and have one sub-task row each. */
	private static Task[] assertParts(Task t, Date... bounds) {
		// A manager holding only t, so every part returned is a part of t.
		Task[] parts = manager(t).expandedTasks(TZ);
		assertEquals(bounds.length - 1, parts.length);
		for (int k = 0; k < parts.length; k++) {
			assertEquals(t.name(), parts[k].name());
			assertEquals(bounds[k], parts[k].domain().releaseDate());
			assertEquals(bounds[k + 1], parts[k].domain().deadlineDate());
			assertEquals(1, parts[k].subTasks().length);
		}
		return parts;
	}

	/**
	 * Names joined by single spaces in array order, so the asserts also check order.
	 */
	private static String names(Task[] tasks) {
		StringBuilder s = new StringBuilder();
		for (Task t : tasks)
			s.append(t.name()).append(' ');
		return s.toString().trim();
	}

	@Test
	public void getTaskLooksUpTheIdTheAppletSends() {
		// Ids are added out of order, so the look-up goes by id, not position; the absent id 1
		// gives null.
		TaskManager tm = manager(task(5, "A", at(1, 1, 0, 0), at(1, 2, 0, 0), null),
				task(3, "B", at(1, 1, 0, 0), at(1, 2, 0, 0), null));
		assertEquals("B", tm.getTask(3).name());
		assertNull(tm.getTask(1));
	}

	@Test
	public void weeklyPartsStartAtTheFirstSundayAfterTheRelease() {
		// PeriodicPanel, End After 3 from Wednesday 10 January 10:00: deadline shown 3 February, kept 4th
		PeriodicPrefs pp = new PeriodicPrefs(Period.WEEKLY, Range.END_AFTER, 3, true);
		// Weeks run from Sunday 14 January, the first Sunday after Wednesday 10 January, giving
		// three parts. Excluding 21 January marks only the second part as omitted.
		pp.excludedPeriod(at(1, 21, 0, 0));
		Task[] parts = assertParts(task(4, "Gym", at(1, 10, 10, 0), at(2, 4, 0, 0), pp),
				at(1, 14, 0, 0), at(1, 21, 0, 0), at(1, 28, 0, 0), at(2, 4, 0, 0));
		assertFalse(parts[0].isOmitted());
		assertTrue(parts[1].isOmitted());
	}

	@Test
	public void firstAndLastPeriodsAreDroppedWhenNotIncluded() {
		// End After 2 without the first period from 15 January: deadline shown 30 April, kept 1 May
		assertParts(task(1, "Rent", at(1, 15, 10, 0), at(5, 1, 0, 0), new PeriodicPrefs(Period.MONTHLY, Range.END_AFTER, 2, false)),
				at(3, 1, 0, 0), at(4, 1, 0, 0), at(5, 1, 0, 0));
		// The first period is kept and starts at the release, 10 January 10:00. The last period,
		// 13 January 00:00 to 12:00, is dropped, so the parts end at 13 January 00:00.
		assertParts(task(2, "Walk", at(1, 10, 10, 0), at(1, 13, 12, 0), new PeriodicPrefs(Period.DAILY, Range.END_BY_DEADLINE, true, false)),
				at(1, 10, 10, 0), at(1, 11, 0, 0), at(1, 12, 0, 0), at(1, 13, 0, 0));
	}

	@Test
	public void aChosenPlanReachesTheServersPartAndThePeriodRowOfItsTask() throws Exception {
		Task gym = task(4, "Gym", at(1, 10, 10, 0), at(2, 4, 0, 0), new PeriodicPrefs(Period.WEEKLY, Range.END_AFTER, 3, true));
		Task plain = task(7, "Plain", at(1, 10, 0, 0), at(1, 11, 0, 0), null);
		TaskManager tm = manager(gym, plain);
		Task[] ordered = tm.expandedTasks(TZ);
		// A task with no periodic preferences is its own only part.
		assertArrayEquals(new Task[] {plain}, TaskManager.getPeriodicPartsOf(plain, ordered));
		Task part = TaskManager.getPeriodicPartsOf(gym, ordered)[1];
		assertEquals(at(1, 21, 0, 0), part.domain().releaseDate());

		SubTask s = new SubTask(part, at(1, 22, 9, 0), at(1, 22, 10, 0), 2, "ANYWHERE");
		Solution plan = new Solution(new TaskSolved[] {new TaskSolved(gym, part, new SubTask[][] {{s}}, 60, 60)},
				at(1, 10, 12, 0), 10, 10, 100, 0);
		// The deserialized plan's sub-task is rebound to this manager's own part, and its time
		// lands in gym's period row 1.
		tm.retrieveSolution(Fixtures.roundTrip(plan)); // the plan the applet sends back
		assertSame(part, part.subTasks()[0][0].partOf());
		assertEquals(s.getStartTime(), gym.subTasks()[1][0].getStartTime());

		// A second expansion gives the same ids in the same order: 4 distinct ids (3 weekly parts
		// and plain), none of them gym's own. Only row 1 carries the plan.
		Task[] again = tm.expandedTasks(TZ);
		HashSet<Integer> ids = new HashSet<Integer>();
		for (int k = 0; k < again.length; k++) {
			assertEquals(ordered[k].id(), again[k].id());
			ids.add(again[k].id());
		}
		assertEquals(4, ids.size());
		assertFalse(ids.contains(gym.id()));
		Task[] parts = TaskManager.getPeriodicPartsOf(gym, again);
		assertEquals(0, parts[0].subTasks()[0].length);
		assertEquals(s.getStartTime(), parts[1].subTasks()[0][0].getStartTime());
	}

	@Test
	public void filtersSplitCompletedAndExpiredTasks() {
		// The filters compare against the current time, so the dates are built from now: Done is
		// completed, Past ended a day ago, Open is neither.
		long now = System.currentTimeMillis();
		Task done = task(1, "Done", new Date(now), new Date(now + DAY), null);
		SubTask s = new SubTask(done, new Date(now), new Date(now + 3600000), 2, "ANYWHERE");
		s.setCompleted(true);
		done.setSubTasks(new SubTask[][] {{s}});
		TaskManager tm = manager(done, task(2, "Past", new Date(now - 2 * DAY), new Date(now - DAY), null),
				task(3, "Open", new Date(now), new Date(now + DAY), null));
		assertEquals("Done", names(tm.filterTasks(TaskManager.Filter.COMPLETED)));
		assertEquals("Past", names(tm.filterTasks(TaskManager.Filter.EXPIRED)));
		assertEquals("Done Past", names(tm.filterTasks(TaskManager.Filter.BOTH)));
		// NOT_COMPLETED keeps Past, so being expired does not count as completed.
		assertEquals("Past Open", names(tm.filterTasks(TaskManager.Filter.NOT_COMPLETED)));
	}

	@Test
	public void replaceTaskReplacesByIdOrAddsAndGroupsAreDistinct() {
		Task a = task(1, "A", at(1, 1, 0, 0), at(1, 2, 0, 0), null);
		Task b = task(2, "B", at(1, 1, 0, 0), at(1, 2, 0, 0), null);
		Task c = task(3, "C", at(1, 1, 0, 0), at(1, 2, 0, 0), null);
		Task edited = task(2, "B2", at(1, 1, 0, 0), at(1, 2, 0, 0), null);
		a.setGroup("Work");
		b.setGroup("Work");
		c.setGroup("Home");
		edited.setGroup("Home");
		TaskManager tm = manager(a, b, c);
		// Replacing by id keeps B's position. The unknown id 9 is appended. Groups are listed once
		// each in first-seen order, and B2 now counts under Home.
		tm.replaceTask(edited);
		tm.replaceTask(task(9, "New", at(1, 1, 0, 0), at(1, 2, 0, 0), null));
		assertEquals("A B2 C New", names(tm.tasks()));
		assertArrayEquals(new String[] {"Work", "Home"}, tm.groups());
		assertEquals("B2 C", names(tm.getGroup("Home")));
	}
}
