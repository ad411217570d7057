/*
 * Drives a logged-in user's main window through the Groups view and the cleanup of old tasks, then
 * checks what the server kept. Each test makes a fresh user named after the clock and stores its
 * tasks with DialogHelp.save before logging in. It then acts on the windows and calls closeMain so
 * the server writes the user's data. saved(user) reads that data back for the final assertion, and
 * the session is closed after every test.
 */
package gr.dormetix.csse.ai.myplannerapp;

import static gr.dormetix.csse.ai.myplannerapp.AppletSession.click;
import static gr.dormetix.csse.ai.myplannerapp.AppletSession.option;
import static gr.dormetix.csse.ai.myplannerapp.AppletSession.saved;
import static gr.dormetix.csse.ai.myplannerapp.AppletSession.waitFor;
import static gr.dormetix.csse.ai.myplannerapp.DialogHelp.expect;
import static gr.dormetix.csse.ai.myplannerapp.DialogHelp.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gr.dormetix.csse.ai.myplanner.data.SubTask;
import gr.dormetix.csse.ai.myplanner.data.Task;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** The task group dialog from the Groups view, and the main window's deletion of completed or expired tasks. */
public class GroupAndCleanupTest {

	/**
	 * JUnit 4 builds a new instance for each test method, so each test gets its own session from
	 * this initializer.
	 */
	private final AppletSession s = new AppletSession();

	/**
	 * Declares Exception so that the field initializer above may throw a checked exception, which
	 * Java requires every constructor to declare.
	 */
	public GroupAndCleanupTest() throws Exception {
	}

	@After
	public void close() throws Exception {
		s.close();
	}

	/** Logs a new user in with the given tasks already saved. */
	private MFrame login(String user, Task... tasks) throws Exception {
		// The account must exist before its tasks are saved and before the login, so these three
		// calls keep this order.
		s.ensureUser(user, "pass12");
		DialogHelp.save(user, false, tasks);
		return s.login(user, "pass12");
	}

	/**
	 * Keeps the stored order, so the assertions compare ordered lists and not just contents.
	 */
	private static List<String> names(Task[] tasks) {
		return Arrays.stream(tasks).map(Task::name).toList();
	}

	/**
	 * Picks the cleanup kind in the main window's chooser, presses Apply and answers Yes to the
	 * confirmation whose text is checked.
	 */
	private static void deleteOld(MFrame m, String which) throws Exception {
		AppletSession.choose(m, which);
		click(m, "Apply");
		assertEquals("This action will delete your old tasks.\nAre you sure you want to continue?", option("Yes"));
	}

	/** Double-clicking a group shows its tasks; Delete asks first, then removes the whole group here and on the server. */
	@Test
	public void groupDialogShowsAndDeletesGroup() throws Exception {
		String user = "grp" + System.currentTimeMillis();
		// Plan and Book share the group Trip and Call is alone in Work; Solo has a null group, so
		// it never shows in the Groups view.
		MFrame m = login(user, task(0, "Plan", "Trip", 60, -1, 48), task(1, "Call", "Work", 60, -1, 48),
				task(2, "Book", "Trip", 60, -1, 48), task(3, "Solo", null, 60, -1, 48));
		click(m, "Groups");
		// The Groups view lists one row per group and none for the ungrouped task.
		expect(m.taskList, "Task Group: Trip", "Task Group: Work");
		// A click count of 2 is the double-click that opens the group dialog.
		AppletSession.clickRow(m, "Task Group: Trip", 2);
		MFrame_Group g = AppletSession.window(MFrame_Group.class);
		assertEquals("Task Group: Trip", g.groupPanel.jLabel1.getText());
		expect(g.groupPanel.groupList, "Plan", "Book");
		click(g, "Delete");
		// Answering No first must leave the dialog open and the group intact; the Yes below is
		// what deletes.
		assertTrue(option("No").startsWith("WARNING: Are you sure you want to delete the whole group?"));
		assertTrue(g.isShowing());
		click(g, "Delete");
		option("Yes");
		waitFor(() -> !g.isDisplayable(), "group dialog closed");
		expect(m.taskList, "Task Group: Work");
		click(m, "All");
		// Plan and Book went with their group, so only Call and Solo remain under All.
		expect(m.taskList, "Call", "Solo");
		s.closeMain(m, user);
		assertEquals(Arrays.asList("Call", "Solo"), names(saved(user).getTaskManager().tasks()));
	}

	/** "Completed Tasks" then "Expired Tasks" with Apply remove just those tasks, after a confirmation. */
	@Test
	public void deletesCompletedThenExpiredTasks() throws Exception {
		String user = "cln" + System.currentTimeMillis();
		// Done is made completed by giving it one subtask, from four hours ago to three hours ago,
		// that is marked completed.
		Task done = task(0, "Done", null, 60, -5, 48);
		Date start = new Date(System.currentTimeMillis() - 4 * DialogHelp.HOUR);
		SubTask part = new SubTask(done, start, new Date(start.getTime() + DialogHelp.HOUR), 2, "ANYWHERE");
		part.setCompleted(true);
		done.setSubTasks(new SubTask[][] { { part } });
		// Old has both of its last two numbers negative and is the task the expired cleanup
		// removes; Open must survive both passes.
		MFrame m = login(user, done, task(1, "Old", null, 60, -48, -2), task(2, "Open", null, 60, -1, 48));
		click(m, "All");
		expect(m.taskList, "Done", "Old", "Open");
		// Completed Tasks removes only Done, and Old stays until Expired Tasks runs on the next
		// line.
		deleteOld(m, "Completed Tasks");
		expect(m.taskList, "Old", "Open");
		deleteOld(m, "Expired Tasks");
		expect(m.taskList, "Open");
		s.closeMain(m, user);
		assertEquals(Arrays.asList("Open"), names(saved(user).getTaskManager().tasks()));
	}
}
