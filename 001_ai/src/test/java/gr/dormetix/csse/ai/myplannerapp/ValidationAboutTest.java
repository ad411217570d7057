package gr.dormetix.csse.ai.myplannerapp;

import static gr.dormetix.csse.ai.myplannerapp.AppletSession.click;
import static gr.dormetix.csse.ai.myplannerapp.AppletSession.waitFor;
import static gr.dormetix.csse.ai.myplannerapp.AppletSession.window;
import static gr.dormetix.csse.ai.myplannerapp.DialogHelp.expect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gr.dormetix.csse.ai.myplanner.MyPlannerServer;
import gr.dormetix.csse.ai.myplanner.data.Solution;
import gr.dormetix.csse.ai.myplanner.data.SubTask;
import gr.dormetix.csse.ai.myplanner.data.Task;
import gr.dormetix.csse.ai.myplanner.data.TaskSolved;

import java.util.Date;

import org.junit.After;
import org.junit.Test;

/** The sub-task validation dialog at start-up and before a solve, the plan dialog, and the About box. */
public class ValidationAboutTest {

	private final AppletSession s = new AppletSession();

	public ValidationAboutTest() throws Exception {
	}

	@After
	public void close() throws Exception {
		s.close();
	}

	/** Ticks the only row of the validation dialog, which must read label, and presses OK. */
	private static void tick(String label) throws Exception {
		MFrame_ValidateSubTasks v = window(MFrame_ValidateSubTasks.class);
		assertEquals("Completed Sub Tasks", v.getTitle());
		expect(v.panel1.list, label);
		AppletSession.clickRow(v, label, 1);
		click(v, "OK");
		waitFor(() -> !v.isDisplayable(), "validation dialog closed");
	}

	/**
	 * At login the user ticks the planned sub-task whose time has passed; at Solve, the one whose time has come
	 * since. Both count as done, so the task (two hours, planned as two one-hour sub-tasks) is completed; the solve
	 * plans the other task.
	 */
	@Test
	public void startUpAndPreSolveValidation() throws Exception {
		String user = "val" + System.currentTimeMillis();
		s.ensureUser(user, "pass12", "kate@test");
		Task t = DialogHelp.task(0, "Report", null, 120, -5, 48);
		Date first = new Date(System.currentTimeMillis() - 3 * DialogHelp.HOUR);
		Date second = new Date(System.currentTimeMillis() + 12000);
		t.setSubTasks(new SubTask[][] { { new SubTask(t, first, new Date(first.getTime() + DialogHelp.HOUR), 2, "ANYWHERE"),
				new SubTask(t, second, new Date(second.getTime() + DialogHelp.HOUR), 2, "ANYWHERE") } });
		DialogHelp.save(user, true, t, DialogHelp.task(1, "Review", null, 60, -5, 48));

		assertEquals("", s.tryLogin(user, "pass12"));
		tick("Report Part: 1/2 at " + first);
		MFrame m = window(MFrame.class);
		waitFor(() -> AppletSession.ready(m), "main window ready");
		assertTrue("start-up outlasted the second sub-task's start", new Date().before(second));
		expect(m.taskList, "Report", "Review");

		Thread.sleep(second.getTime() + 1000 - System.currentTimeMillis());
		click(m, "Solve");
		tick("Report Part: 2/2 at " + second);
		waitFor(() -> m.solveBut.isEnabled() && !m.statusBar.getText().startsWith("Communicating"), "solve answered");
		assertTrue(m.statusBar.getText(), m.statusBar.getText().startsWith("Problem solved in "));
		expect(m.taskList, "Review");
		click(m, "Completed");
		expect(m.taskList, "Report");
		s.closeMain(m, user);
		assertTrue(AppletSession.saved(user).getTaskManager().getTask(0).isCompleted());
	}

	/** A plan in which the solver placed nothing (its only task has status NOT) still gets its tab in the plan dialog. */
	@Test
	public void planWithNothingScheduled() throws Exception {
		Task t = DialogHelp.task(0, "Report", null, 60, 0, 24);
		Solution sol = new Solution(new TaskSolved[] { new TaskSolved(t, t, new SubTask[0][], 0, 60) }, new Date(), 0, 1, 0, 0);
		MFrame_SelectPlan p = AppletSession.edt(() -> new MFrame_SelectPlan(null, "Select Plan", false, new Solution[] { sol }));
		assertEquals("Plan 1", p.tabbedPane.getTitleAt(0));
	}

	/** About shows the applet's version and the one the server greeted with. */
	@Test
	public void aboutShowsBothVersions() throws Exception {
		s.ensureUser("abUser", "pass12");
		MFrame m = s.login("abUser", "pass12");
		click(m, "About");
		MFrame_AboutBox a = window(MFrame_AboutBox.class);
		assertEquals("About", a.getTitle());
		assertEquals("Applet version: 2.19c", a.jLabel1.getText());
		assertEquals("Server version: " + m.connection().getServerVersion(), a.jLabel2.getText());
		assertTrue(a.jLabel2.getText().endsWith(" " + MyPlannerServer.VERSION));
		click(a, "OK");
		waitFor(() -> !a.isDisplayable(), "About closed");
	}
}
