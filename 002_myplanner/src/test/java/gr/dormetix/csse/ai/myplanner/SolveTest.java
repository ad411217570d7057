package gr.dormetix.csse.ai.myplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gr.dormetix.csse.ai.myplanner.data.BinaryConstraint;
import gr.dormetix.csse.ai.myplanner.data.BinaryPreference;
import gr.dormetix.csse.ai.myplanner.data.Domain;
import gr.dormetix.csse.ai.myplanner.data.DomainAction.Action;
import gr.dormetix.csse.ai.myplanner.data.DomainAction.ActionAffects;
import gr.dormetix.csse.ai.myplanner.data.DomainPrefs;
import gr.dormetix.csse.ai.myplanner.data.LocationManager;
import gr.dormetix.csse.ai.myplanner.data.ManualAction;
import gr.dormetix.csse.ai.myplanner.data.MyPlannerData;
import gr.dormetix.csse.ai.myplanner.data.Solution;
import gr.dormetix.csse.ai.myplanner.data.SubTask;
import gr.dormetix.csse.ai.myplanner.data.SubTaskIndex;
import gr.dormetix.csse.ai.myplanner.data.Task;
import gr.dormetix.csse.ai.myplanner.data.TaskManager;
import gr.dormetix.csse.ai.myplanner.data.TaskSolved;
import gr.dormetix.csse.ai.myplanner.data.Template;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

/**
 * Solve System over the socket, played as the applet plays it, against the server running the
 * solver stand-in in its work folder.
 */
public class SolveTest {

	private static final long MIN = 60000L;
	/** Start of every task's window: two hours after the next :00 or :30. */
	private final long w = (System.currentTimeMillis() / (30 * MIN) + 1) * 30 * MIN + 120 * MIN;
	private MyPlannerData data;
	private LocationManager lm;

	@Test
	public void solvesTasksAtTwoLocationsWithConstraintAndPreference() throws Exception {
		ProtocolClient c = open("solveok");
		Task report = task("Report", 60, "Office", 0, 240, 10), groceries = task("Groceries", 60, "Market", 0, 240, 5),
				shop = task("Shop", 30, "Market", 0, 240, 1);
		c.send("Sending Task data", 3, report, groceries, shop);
		c.send("Sending Binary Constraint data", 1, new BinaryConstraint(groceries.id(), report.id(), BinaryConstraint.Type.ORD));
		c.send("Sending Binary Preference data", 1, new BinaryPreference(report.id(), shop.id(), 2.0, BinaryPreference.Type.ORD));
		assertEquals("System Solved", solve(c));
		// Groceries first (the constraint), then 30 minutes' travel to the Office, then back to the Market
		assertPlaced("Groceries", 0, 60, "Market");
		assertPlaced("Report", 90, 60, "Office");
		assertPlaced("Shop", 180, 30, "Market");
		Solution s = data.lastSolution();
		assertEquals(10 + 5 + 1 + 2, s.quality(), 1e-9); // the task utilities and the preference kept
		assertEquals(100, s.percentage(), 1e-9);
		c.close();
	}

	@Test
	public void tasksThatCannotFitAreListedAsUnsolved() throws Exception {
		ProtocolClient c = open("solvepart");
		// one that fits, one too long for its window, and one whose window has passed (no domain left to write)
		c.send("Sending Task data", 3, task("Fits", 60, "Office", 0, 120, 1), task("TooLong", 120, "Market", 0, 60, 1),
				task("Missed", 60, "Office", -1440, 60, 1));
		assertEquals("System partially solved", solve(c));
		TaskSolved[] unsolved = data.lastSolution().unsolvedTasks();
		assertEquals(2, unsolved.length);
		assertEquals("TooLong", unsolved[0].task().name());
		assertEquals("Missed", unsolved[1].task().name());
		assertTrue(data.lastSolution().percentage() < 99);
		String ecl = new String(Files.readAllBytes(Paths.get("solvepart.ecl")));
		assertEquals(ecl, 4, ecl.split("\\)\\)\\.\n", -1).length - 1); // every task fact (the dummy's too) is complete
		c.close();
	}

	@Test
	public void solveWithoutSolverFailsAndKeepsTheConnection() throws Exception {
		ProtocolClient c = open("solvefail");
		c.send("Sending Task data", 1, task("Report", 60, "Office", 0, 120, 1));
		Path swo = Paths.get("swo"), away = Paths.get("swo.away");
		Files.move(swo, away);
		try {
			assertEquals("Could Not Solve System", solve(c));
		} finally {
			Files.move(away, swo);
		}
		c.send("Retrieve Learning Weights");
		assertEquals(3, ((double[]) c.readAfter("Sending Learning Weights")).length);
		c.close();
	}

	/** The calendar entries of the first plan are the planner's own, not busy time for the next solve. */
	@Test
	public void secondSolveIgnoresTheFirstPlansEntries() throws Exception {
		ProtocolClient c = open("solveagain");
		c.send("Sending Task data", 1, task("Report", 60, "Office", 0, 60, 1));
		assertEquals("System Solved", solve(c));
		assertEquals("System Solved", solve(c));
		assertPlaced("Report", 0, 60, "Office");
		c.close();
	}

	/**
	 * A new user of the applet whose maps give Office and Market 30 minutes apart: sign-up, login
	 * and the applet's opening exchange up to the loaded locations.
	 */
	private ProtocolClient open(String user) throws Exception {
		TestServer.start();
		Files.write(Paths.get("maps", user + ".map"), "Office 37.98 23.72\nMarket 37.99 23.75\n".getBytes());
		Files.write(Paths.get("maps", user + ".dis"), "Office Market 1800\nMarket Office 1800\n".getBytes());
		Files.deleteIfExists(Paths.get(user + ".spdata")); // a re-run starts from no data
		String r = ProtocolClient.signUp(user, "pw", user + "@test", "gpass");
		assertTrue(r, r.equals("Sign-up OK") || r.equals("Unrecognized Login"));
		ProtocolClient c = new ProtocolClient();
		assertEquals("Auth succeeded", c.login(user, "pw"));
		data = (MyPlannerData) c.readAfter("Sending Self Planner Data");
		c.readAfter("Just Validate Subtasks");
		c.send("Just Subtasks validated", new ArrayList<SubTaskIndex>(), "Sending Local Timezone data", TimeZone.getDefault(), "Load Locations");
		assertEquals("Validated", c.in.readUTF());
		c.in.readObject();
		lm = (LocationManager) c.readAfter("Sending Location manager");
		return c;
	}

	/**
	 * A task as MFrame_Task makes it: a domain from yesterday to three days on, cleared by the
	 * "Clear Domain" template, with the window from w+from minutes, window minutes long, included.
	 */
	private Task task(String name, int minutes, String loc, int from, int window, double utility) {
		long day = w / (1440 * MIN) * 1440 * MIN;
		Domain d = new Domain(new Date(day - 1440 * MIN), new Date(day + 3 * 1440 * MIN));
		Template clear = new Template(ActionAffects.DAY, "Clear Domain", -1);
		clear.setMultipleActions(0, Action.NOT_INC, 48);
		d.addTemplate(clear, null, null, Action.NOT_INC);
		d.addManualAction(new ManualAction(new Date(w + from * MIN), new Date(w + (from + window) * MIN), Action.INC));
		Task t = new Task(data.getTaskManager().getMaxId() + 1, name, minutes, minutes, 0, loc, d, new DomainPrefs(DomainPrefs.Pref.NO_PREF), null,
				utility, 1.0);
		t.setProxPreference(0, 0, Integer.MAX_VALUE, 0);
		t.setDescription("");
		t.setGroup("");
		data.getTaskManager().addTask(t);
		return t;
	}

	/** Solve System from the Office, validating no sub-tasks; the reply's TaskManager replaces the applet's. */
	private String solve(ProtocolClient c) throws Exception {
		c.send("Solve System", lm.getLocation("Office"));
		c.readAfter("Validate Subtasks");
		c.send("Subtasks validated", new ArrayList<SubTaskIndex>());
		String reply = c.in.readUTF();
		if (reply.startsWith("System"))
			c.in.readDouble();
		data.replaceTaskManager((TaskManager) c.in.readObject());
		return reply;
	}

	/** The task has one sub-task starting start minutes into the window, lasting minutes, at loc. */
	private void assertPlaced(String name, int start, int minutes, String loc) {
		SubTask[] row = data.getTaskManager().getTask(name).subTasks()[0];
		assertEquals(name, 1, row.length);
		assertEquals(name, new Date(w + start * MIN), row[0].getStartTime());
		assertEquals(name, new Date(w + (start + minutes) * MIN), row[0].getEndTime());
		assertEquals(name, loc, row[0].locationName());
	}
}
