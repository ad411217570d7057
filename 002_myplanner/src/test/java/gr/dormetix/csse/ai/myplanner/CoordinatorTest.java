/*
 * Runs a test server through the coordinator's two logins and the commands it sends, reading each
 * reply from ProtocolClient streams. The coordinator helper signs the server's nonce and leaves
 * the answer unread. The session and joined helpers build on it: one is a plain login, the other
 * then logs in as a stored user, and both send a MyPlannerData built by data. Reads must match the
 * exact order in which the server writes, because solved assumes one fixed reply shape; skipping a
 * read leaves later reads on the wrong object. Solution histories grow within a session, so the
 * counts asserted in a test depend on its earlier solves.
 */
package gr.dormetix.csse.ai.myplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import gr.dormetix.csse.ai.myplanner.data.BinaryConstraint;
import gr.dormetix.csse.ai.myplanner.data.BinaryManager;
import gr.dormetix.csse.ai.myplanner.data.Domain;
import gr.dormetix.csse.ai.myplanner.data.DomainAction;
import gr.dormetix.csse.ai.myplanner.data.DomainManager;
import gr.dormetix.csse.ai.myplanner.data.DomainPrefs;
import gr.dormetix.csse.ai.myplanner.data.Location;
import gr.dormetix.csse.ai.myplanner.data.LocationClass;
import gr.dormetix.csse.ai.myplanner.data.LocationClassManager;
import gr.dormetix.csse.ai.myplanner.data.LocationManager;
import gr.dormetix.csse.ai.myplanner.data.MyPlannerData;
import gr.dormetix.csse.ai.myplanner.data.Solution;
import gr.dormetix.csse.ai.myplanner.data.Task;
import gr.dormetix.csse.ai.myplanner.data.TaskManager;
import gr.dormetix.csse.ai.myplanner.data.Template;
import gr.dormetix.csse.ai.myplanner.data.TemplateManager;

/** The coordinating program's part of the protocol: its two logins and the commands it sends. */
public class CoordinatorTest {

	/**
	 * Short aliases for the two coordinator login names; as joined shows, an MVPSP login is
	 * followed by a user name and password, an MVP login is not.
	 */
	private static final String MVP = MyPlannerProtocol.MVP, MVPSP = MyPlannerProtocol.MVPSP;

	@Test
	public void coordinatorLoginChecksTheSignedNonce() throws Exception {
		// The shift of 1 makes the signed value differ from the nonce sent, so the server closes
		// the stream without answering and assertClosed sees an IOException.
		assertClosed(coordinator(MVP, TestServer.mvpPrivateKey, 1)); // taken for a replayed login
		// A fresh 1024-bit RSA key signs the right nonce but is not the key the server checks
		// against.
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		// With a wrong key the MVPSP login gets the "Wrong Password" answer instead of a closed
		// stream.
		assertEquals("Wrong Password", answer(coordinator(MVPSP, g.generateKeyPair().getPrivate().getEncoded(), 0)));
	}

	@Test
	public void tooManyCoordinatorsAreTurnedAway() throws Exception {
		// Every client stays open until the loop ends, so the server's client count only grows
		// while logging in.
		List<ProtocolClient> open = new ArrayList<ProtocolClient>();
		String reply;
		do {
			open.add(coordinator(MVP, TestServer.mvpPrivateKey, 0));
			reply = open.get(open.size() - 1).in.readUTF();
		} while (reply.equals("Auth succeeded") && open.size() <= MyPlannerServer.MAX_CLIENTS);
		// All sockets close before the assert so a failure does not leave sessions open for later
		// tests.
		for (ProtocolClient c : open)
			c.close();
		assertEquals("Too many clients connected", reply);
		// the closed sessions leave the list again
		for (int i = 0; !(reply = answer(coordinator(MVP, TestServer.mvpPrivateKey, 0))).equals("Auth succeeded") && i < 50; i++)
			Thread.sleep(100);
		// The retry loop above polls up to 50 times at 100 ms, since the server drops closed
		// sessions from its list only after noticing them.
		assertEquals("Auth succeeded", reply);
	}

	/** The password reload's list of connected clients shows a coordinator, who has no entry in the password file. */
	@Test
	public void connectedClientsInfoShowsACoordinator() throws Exception {
		TestServer.start(); // for the coordinator's key
		MyPlannerServer server = MyPlannerServer.getInstance(); // one in this JVM, serving a single connection
		// Port 0 lets the system pick a free port; the thread hands exactly one accepted
		// connection to a ClientThread of this JVM's server instance.
		ServerSocket ss = new ServerSocket(0);
		new Thread(() -> {
			try {
				server.new ClientThread(ss.accept()).start();
			} catch (IOException e) {
				// the login below fails
			}
		}).start();
		// The login is done by hand here because the coordinator helper connects to the test
		// server's port, not this socket.
		ProtocolClient c = new ProtocolClient(ss.getLocalPort());
		c.send("Login", MVP);
		c.send(CryptoManager.getInstance().encryptNonce((Long) c.in.readObject(), TestServer.mvpPrivateKey));
		assertEquals("Auth succeeded", c.in.readUTF());
		String info;
		// Polls because the ClientThread registers the client on its own thread after answering.
		for (int i = 0; !(info = server.getConnectedClientsInfo()).contains(MVP) && i < 50; i++)
			Thread.sleep(100);
		assertTrue(info, info.contains(MVP));
		c.close();
		ss.close();
	}

	@Test
	public void coordinatorSolvesOnceManyAndAtOnce() throws Exception {
		// Two tasks are sent, so each solution is expected to hold two entries.
		ProtocolClient c = session(data("coordvisit", DomainPrefs.Pref.NO_PREF, "museum", "harbour"));
		c.send("Solve System", null);
		// Each solved reply carries the whole history, so after one solve it has length one.
		assertEquals(1, solved(c, null).length);
		c.send("Multi Solve System", 2, null);
		Solution[] past = solved(c, null);
		// A multi solve of 2 adds two entries: 1 + 2 = 3, with index 1 the main solution and index
		// 2 an alternative.
		assertEquals(3, past.length);
		assertTrue(past[1].isMainSolution() && !past[2].isMainSolution());
		// The at-once variant writes one "System Solved" block per solution, each with a double
		// and a single Solution, and no history array.
		c.send("Multi Solve At Once System", 2, null);
		for (int i = 0; i < 2; i++) {
			assertEquals("System Solved", c.in.readUTF());
			c.in.readDouble();
			assertEquals(2, ((Solution) c.in.readObject()).tasks().length);
		}
		c.send("Solve System", null); // the at-once run left nothing more on the stream
		// 3 earlier entries plus 2 at once plus this solve give 6, which also shows the at-once
		// solutions were stored.
		assertEquals(6, solved(c, null).length);
		c.close();
	}

	@Test
	public void chosenPlanAdaptsTheWeightsAndSwoParametersReachTheSolver() throws Exception {
		ProtocolClient c = session(data("coordlearn", DomainPrefs.Pref.LINEAR_DESC, "walk"));
		c.send("Multi Solve System", 2, null);
		Solution[] past = solved(c, null);
		// past[1] is sent as the chosen plan, and the weights request follows in the same send;
		// the reply is a double array.
		c.send("Sending Solution data", past[1], "Retrieve Learning Weights");
		assertEquals("Sending Learning Weights", c.in.readUTF());
		double[] w = (double[]) c.in.readObject();
		assertEquals(1, w[0], 1e-9);
		// The first weight stays at 1 while the second, for time preferences, drops below 1 after
		// learning from the chosen plan.
		assertTrue("weight of the time preferences " + w[1], w[1] < 1);
		// The timestamp makes the parameter string unique, so the log match below cannot come from
		// an earlier run.
		String params = "-t " + System.currentTimeMillis();
		c.send("Sending SWO Parameters", params, "Solve System", null);
		// 2 from the multi solve, 1 for the chosen plan and 1 for this solve give 4.
		assertEquals("the chosen plan is stored too", 4, solved(c, null).length);
		// The solver's log file sp-log in the working directory must show the parameters followed
		// by -a.
		assertTrue(new String(Files.readAllBytes(Paths.get("sp-log"))).contains("with SWO parameters " + params + " -a"));
		c.close();
	}

	@Test
	public void joinedLoginMergesSolvesAndUpdatesTheCalendar() throws Exception {
		MyPlannerData stored = data("coordjoin", DomainPrefs.Pref.NO_PREF, "visit A");
		stored.getLocationManager().addLocation(location(0, "home", "37.98 23.72"));
		stored.setHaveAccessToGoogleAccount(true);
		String visitB = "visit B " + System.currentTimeMillis();
		// sent shares "visit A" with stored and adds a uniquely named task and a different
		// location.
		MyPlannerData sent = data("coordinator", DomainPrefs.Pref.NO_PREF, "visit A", visitB);
		sent.getLocationManager().addLocation(location(0, "office", "38.25 21.73"));
		ProtocolClient c = joined("hank@test", stored, sent);
		c.send("Solve System", null);
		TaskManager[] tm = new TaskManager[1];
		assertEquals(1, solved(c, tm).length);
		assertEquals(2, tm[0].size());
		assertEquals(0, tm[0].getTask("visit A").id());
		// The merged manager keeps visit A's stored id 0 and gives visit B id 2, not the id 1 it
		// had in the sent data.
		assertEquals(2, tm[0].getTask(visitB).id());
		LocationManager lm = FileManager.getInstance().loadUserData("coordjoin").getLocationManager();
		// office is numbered after the stored home (id 0), and a distance between the two
		// coordinates is expected in the saved data.
		assertEquals(1, lm.getLocation("office").id());
		assertTrue(lm.containsDistance(lm.getLocation("home"), lm.getLocation("office")));
		// Polls up to 10 seconds, since the calendar entry appears apart from the solve reply.
		for (int i = 0; !calendar("hank@test").contains(visitB) && i < 100; i++)
			Thread.sleep(100);
		assertTrue(calendar("hank@test").contains(visitB));
		c.send("Update Google Calendar");
		assertEquals("Updated Google Calendar", c.in.readUTF());
		c.close();
	}

	@Test
	public void sentManagersReplaceTheUsersOnes() throws Exception {
		String u = "coordmgr";
		// Both the stored and the sent data start with no tasks, so everything checked below comes
		// from the managers sent afterwards.
		ProtocolClient c = joined("frank@test", data(u, DomainPrefs.Pref.NO_PREF), data(u, DomainPrefs.Pref.NO_PREF));
		MyPlannerData d = data(u, DomainPrefs.Pref.NO_PREF, "mgr task", "mgr task 2");
		d.getLocationManager().addLocation(new Location(0, "office"));
		d.getLocationManager().addLocation(new Location(1, "depot"));
		d.getLocationClassManager().addLocationClass(new LocationClass(0, "sites"));
		d.getTemplateManager().addTemplate(new Template(DomainAction.ActionAffects.DAY, "mgr template", -1));
		Domain dom = new Domain(new Date(), new Date());
		dom.setName("mgr domain");
		d.getDomainManager().addDomain(dom);
		// One BinaryManager per constraint type, indexed by ordinal; the array size assumes four
		// types.
		BinaryManager[] bms = new BinaryManager[4];
		for (BinaryConstraint.Type t : BinaryConstraint.Type.values()) {
			// each linked to a task manager without the tasks: the server must link it to its own
			bms[t.ordinal()] = new BinaryManager(u, new TaskManager(u));
			// The distance 30 * ordinal tags each manager, for example 60 for the third type, so
			// the check below can tell them apart.
			bms[t.ordinal()].addConstraint(new BinaryConstraint(0, 1, 30 * t.ordinal(), t));
		}
		// All managers, then the removal of depot, then the solve go in one send; depot must
		// already be in the sent location manager for its removal to show.
		c.send("Sending Task manager", d.getTaskManager(), "Sending Location manager", d.getLocationManager(),
				"Sending Location Class manager", d.getLocationClassManager(), "Sending Binary manager", bms[0],
				"Sending Distance min manager", bms[1], "Sending Distance max manager", bms[2],
				"Sending Implication manager", bms[3], "Sending Template manager", d.getTemplateManager(),
				"Sending Domain manager", d.getDomainManager(), "Remove Location", "depot", "Solve System", null);
		c.in.readUTF(); // a joined solve stores the data first
		c.close();
		// The data is read back from the user's saved file, which the joined solve wrote.
		MyPlannerData s = FileManager.getInstance().loadUserData(u);
		assertNotNull(s.getTaskManager().getTask("mgr task 2"));
		assertNotNull(s.getLocationManager().getLocation("office"));
		assertNull(s.getLocationManager().getLocation("depot"));
		assertNotNull(s.getLocationClassManager().getLocationClass("sites"));
		assertNotNull(s.getTemplateManager().getTemplate("mgr template"));
		assertNotNull(s.getDomainManager().getDomain("mgr domain"));
		BinaryManager[] got = { s.getBinaryManager(), s.getDistMinBinaryManager(), s.getDistMaxBinaryManager(), s.getImpBinaryManager() };
		// Each stored manager's first active constraint must carry its own tag, so swapping any
		// two managers fails here.
		for (BinaryConstraint.Type t : BinaryConstraint.Type.values())
			assertEquals(30 * t.ordinal(), got[t.ordinal()].activeConstraints()[0].getDistance());
	}

	/** Logs in as the coordinator with the nonce (plus shift) signed by key; the answer is still unread. */
	private static ProtocolClient coordinator(String login, byte[] key, long shift) throws Exception {
		TestServer.start();
		ProtocolClient c = new ProtocolClient();
		c.send("Login", login);
		// The nonce arrives as a serialized Long; shift is added before signing to make a
		// mismatching signature on purpose.
		long nonce = (Long) c.in.readObject();
		c.send(CryptoManager.getInstance().encryptNonce(nonce + shift, key));
		return c;
	}

	/** A plain coordinator session that has sent its data. */
	private static ProtocolClient session(MyPlannerData d) throws Exception {
		ProtocolClient c = coordinator(MVP, TestServer.mvpPrivateKey, 0);
		assertEquals("Auth succeeded", c.in.readUTF());
		c.send("Sending Self Planner Data", d);
		return c;
	}

	/**
	 * A joined session of the user of stored (signed up with that Google account if new, and with stored as his
	 * data) that has sent d.
	 */
	private static ProtocolClient joined(String account, MyPlannerData stored, MyPlannerData d) throws Exception {
		TestServer.start();
		String user = stored.user();
		ProtocolClient.signUp(user, "cpass", account, "gpass"); // "Unrecognized Login" on a re-run
		// Saving overwrites the user's stored data, so stored is the server-side starting state
		// for the merge.
		FileManager.getInstance().saveData(stored);
		ProtocolClient c = coordinator(MVPSP, TestServer.mvpPrivateKey, 0);
		assertEquals("Auth succeeded", c.in.readUTF());
		// After the coordinator login, MVPSP asks for the user's name and then "Password:".
		c.send(user);
		assertEquals("Password:", c.in.readUTF());
		c.send("cpass");
		assertEquals("Auth succeeded", c.in.readUTF());
		c.send("Sending Self Planner Data", d);
		return c;
	}

	/** Reads a solved reply; a joined session's TaskManager goes to tm[0]. Returns the past solutions. */
	private static Solution[] solved(ProtocolClient c, TaskManager[] tm) throws Exception {
		assertEquals("System Solved", c.in.readUTF());
		// The double in the reply is read and ignored; it must still be consumed before the
		// objects that follow.
		c.in.readDouble();
		if (tm != null)
			tm[0] = (TaskManager) c.in.readObject();
		return (Solution[]) c.in.readObject();
	}

	/** Data of tasks of one hour, due within a day, with the given time preference. */
	private static MyPlannerData data(String user, DomainPrefs.Pref pref, String... tasks) {
		// Ids come from getMaxId()+1, so tasks are numbered 0, 1, 2 in argument order.
		TaskManager tm = new TaskManager(user);
		Date now = new Date();
		for (String name : tasks)
			tm.addTask(new Task(tm.getMaxId() + 1, name, 60, 60, 5.0, null, new Domain(now, new Date(now.getTime() + 86400000L)),
					new DomainPrefs(pref, 0, 1), null, 10.0, 1.0));
		// The same task manager backs all four binary managers.
		return new MyPlannerData(user, tm, new LocationManager(user), new BinaryManager(user, tm), new TemplateManager(user),
				new DomainManager(user), new LocationClassManager(user), new BinaryManager(user, tm), new BinaryManager(user, tm),
				new BinaryManager(user, tm));
	}

	private static Location location(int id, String name, String latLng) {
		Location l = new Location(id, name);
		l.setLatLng(latLng);
		return l;
	}

	/** The server's answer to a login; the connection is then closed. */
	private static String answer(ProtocolClient c) throws Exception {
		String reply = c.in.readUTF();
		c.close();
		return reply;
	}

	private static void assertClosed(ProtocolClient c) throws Exception {
		try {
			// Any answer fails the test; only a read ending in IOException counts as a closed
			// connection.
			c.in.readUTF();
			fail("the server answered");
		} catch (IOException e) {
			c.close();
		}
	}

	/** The event feed of the account's own calendar at the Google stand-in. */
	private static String calendar(String account) throws Exception {
		HttpClient h = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
		// Posts a form login with the account and its password; the token is whatever follows
		// "Auth=" in the body, trimmed.
		String login = h.send(HttpRequest.newBuilder(URI.create(System.getProperty("myplanner.google.login")))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("Email=" + account + "&Passwd=gpass")).build(), BodyHandlers.ofString()).body();
		String auth = login.substring(login.indexOf("Auth=") + 5).trim();
		// Fetches the account's private full feed using that token in a GoogleLogin authorization
		// header.
		return h.send(HttpRequest.newBuilder(URI.create(System.getProperty("myplanner.google.calendar") + "/" + account + "/private/full"))
				.header("Authorization", "GoogleLogin auth=" + auth).build(), BodyHandlers.ofString()).body();
	}
}
