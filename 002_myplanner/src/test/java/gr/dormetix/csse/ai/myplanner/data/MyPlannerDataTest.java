/*
 * Checks a user's MyPlannerData the way the server keeps it, saves it and sends it, using a
 * Fixtures.roundTrip copy wherever data crosses to the file or the applet. Each test builds a
 * fresh user with Fixtures.newUser, so no state is shared between tests. The tests cover the
 * Anywhere location's identity after a copy, serializability of the whole object graph, solutions
 * travelling inside a TaskManager clone, location class names, and how relations between tasks are
 * removed.
 */
package gr.dormetix.csse.ai.myplanner.data;

import static gr.dormetix.csse.ai.myplanner.data.Fixtures.at;
import static gr.dormetix.csse.ai.myplanner.data.Fixtures.newUser;
import static gr.dormetix.csse.ai.myplanner.data.Fixtures.roundTrip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import gr.dormetix.csse.ai.myplanner.data.DomainAction.Action;
import gr.dormetix.csse.ai.myplanner.data.DomainAction.ActionAffects;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** A user's data as the server keeps it, saves it as <user>.spdata and sends it to the applet. */
public class MyPlannerDataTest {

	/**
	 * A one-hour task at ANYWHERE whose domain runs from 8 January 2024 00:00 to 9 January 00:00,
	 * with no domain or periodic preferences.
	 */
	private static Task task(int id) {
		return new Task(id, "T" + id, 60, "ANYWHERE", new Domain(at(1, 8, 0, 0), at(1, 9, 0, 0)), null, null);
	}

	/**
	 * A plan with no solved tasks; quality is passed in two constructor slots and is also the
	 * first of three plan utilities, so later asserts can tell the plans apart by quality.
	 */
	private static Solution solution(Date run, boolean main, double quality) {
		Solution s = new Solution(new TaskSolved[0], run, quality, 100, quality, 0);
		s.setMainSolution(main);
		s.setPlanUtilities(new double[] {quality, 0, 0});
		return s;
	}

	/**
	 * Counts entries with id -1 that are the very object getLocationAnywhereInstance returns, so a
	 * deserialized list holding its own separate Anywhere object would count 0, not 1.
	 */
	private static int anywheres(MyPlannerData data) {
		int n = 0;
		for (Location l : data.getLocationManager().getLocations())
			if (l.id() == -1 && l == data.getLocationManager().getLocationAnywhereInstance())
				n++;
		return n;
	}

	@Test
	public void newUserHasOneWeightPerUtilityAndAnywhereOnceAlsoWhenSavedOrSent() throws Exception {
		MyPlannerData data = newUser("tdata");
		// There is one weight per plan utility; solution() sets three.
		assertArrayEquals(new double[] {1, 1, 1}, data.weights(), 0);
		LocationManager lm = data.getLocationManager();
		// New ids come from getMaxId() + 1. Home and Work are asserted below as 3 entries together
		// with Anywhere.
		lm.addLocation(new Location(lm.getMaxId() + 1, "Home"));
		lm.addLocation(new Location(lm.getMaxId() + 1, "Work"));
		MyPlannerData saved = roundTrip(data);
		assertEquals(1, anywheres(data));
		assertEquals(1, anywheres(saved));

		// The clone is edited, and saved's own manager is asserted still to hold 3 locations, so
		// the sent clone does not share its list.
		LocationManager sent = (LocationManager) saved.getLocationManager().clone(); // EditLocPanel sends a clone
		sent.addLocation(new Location(2, "Gym"));
		assertEquals(3, saved.getLocationManager().size());
		// After Home is removed, Work is asserted to have id 0, so removal renumbers the remaining
		// locations.
		saved.removeLocation(saved.getLocationManager().getLocation("Home"));
		assertEquals(0, saved.getLocationManager().getLocation("Work").id()); // solver location 1
	}

	@Test
	public void everythingReachableIsSerializableWithAFixedUid() throws Exception {
		MyPlannerData data = newUser("tdata");
		Domain d = new Domain(at(1, 8, 0, 0), at(1, 15, 0, 0));
		d.addTemplate(data.getTemplateManager().getTemplate("All Day"), null, null, Action.NOT_INC);
		d.addManualAction(new ManualAction(at(1, 9, 9, 0), at(1, 9, 12, 0), Action.INC));
		Task t = new Task(0, "Gym", 60, "ANYWHERE", d, new DomainPrefs(DomainPrefs.Pref.LINEAR_ASC, 1, 10),
				new PeriodicPrefs(PeriodicPrefs.Period.DAILY, PeriodicPrefs.Range.END_BY_DEADLINE, true, true));
		data.getTaskManager().addTask(t);
		Task u = task(1);
		u.setDomainPrefs(new NewDomainPrefs(NewDomainPrefs.NewPref.MORNING, 5));
		u.setSubTasks(new SubTask[][] {{new SubTask(u, at(1, 8, 9, 0), at(1, 8, 10, 0), 2, "Home")}});
		data.getTaskManager().addTask(u);
		data.addSolution(new Solution(new TaskSolved[] {new TaskSolved(u, u, u.subTasks(), 60, 60)}, at(1, 8, 0, 0), 1, 1, 100, 0));
		Location home = new Location(0, "Home");
		data.getLocationManager().addLocation(home);
		data.getLocationManager().addDistance(home, data.getLocationManager().getLocationAnywhereInstance(), 30);
		LocationClass shops = new LocationClass(-10, "Shops");
		shops.addLocation("Home");
		data.getLocationClassManager().addLocationClass(shops);
		data.getBinaryManager().addConstraint(new BinaryConstraint(0, 1, BinaryConstraint.Type.ORD));
		data.getImpBinaryManager().addPreference(new BinaryPreference(1, 0, 5, BinaryPreference.Type.IMP));
		Domain saved = (Domain) d.clone();
		saved.setName("Week");
		data.getDomainManager().addDomain(saved);
		data.setProperties(new Properties("Main", "id0", new ArrayList<String>(Arrays.asList("Main")),
				new ArrayList<String>(Arrays.asList("id0")), new ArrayList<String>()));

		// Every object the stream writes passes through replaceObject, which records its class;
		// enableReplaceObject(true) must run first, or the hook is never called.
		final Set<Class<?>> seen = new HashSet<Class<?>>();
		ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream()) {
			{
				enableReplaceObject(true);
			}

			@Override
			protected Object replaceObject(Object o) throws IOException {
				seen.add(o.getClass());
				return o;
			}
		};
		out.writeObject(data);
		// Written separately because a SubTaskIndex list is not reachable from data.
		out.writeObject(new ArrayList<SubTaskIndex>(Arrays.asList(new SubTaskIndex(1, 0, 0)))); // sent alone
		out.close();
		// Each class and its project superclasses must declare a static serialVersionUID.
		// getDeclaredField throws when the field is absent, which fails the test. Enums are
		// skipped.
		for (Class<?> c : seen)
			for (; c != null && c.getName().startsWith("gr.dormetix") && !c.isEnum(); c = c.getSuperclass())
				assertTrue(c.getName(), Modifier.isStatic(c.getDeclaredField("serialVersionUID").getModifiers()));
		// Shows that the graph really reached these classes, so the loop above did not pass on too
		// few classes.
		assertTrue(seen.contains(Template.class) && seen.contains(LocationPair.class) && seen.contains(TaskSolved.class));
		// The domain with its template and manual action comes back equal after a round trip.
		assertEquals(d, roundTrip(data).getTaskManager().getTask(0).domain());
	}

	@Test
	public void solutionsStoredByTheServerReachTheAppletWithTheTaskManagerClone() throws Exception {
		MyPlannerData server = newUser("tdata");
		MyPlannerData applet = roundTrip(server); // what the applet received at login
		// Fills the store with main plans dated Date(0), Date(1) and so on.
		for (int i = 0; i < MyPlannerData.MAX_SOLUTIONS; i++)
			server.addSolution(solution(new Date(i), true, i));
		int plans = 3;
		// Example: if 128 are already stored, first is 125, and the three plans of run take
		// indexes 125 to 127 after the store drops its oldest.
		int first = Math.min(server.solutionsStored(), 128 - plans); // as Planner.plan clamps it
		Date run = at(1, 10, 12, 0);
		for (int x = 0; x < plans; x++)
			server.addSolution(solution(run, x == 0, 50 + x));
		assertEquals(128, server.solutionsStored());
		// The run's first plan is the one at index first, and it is the main one.
		assertSame(server.pastSolutions()[first], server.getSolutions(run)[0]);
		assertTrue(server.getSolutions(run)[0].isMainSolution());

		TaskManager sent = server.getTaskManager().clone();
		// Added after the clone was taken, so the applet's last plan is quality 52 (50 + 2, the
		// third plan of run), not 99.
		server.addSolution(solution(at(2, 1, 0, 0), true, 99)); // a later run does not reach the copy already taken
		applet.replaceTaskManager(roundTrip(sent)); // Client, "System Solved"
		assertEquals(52, applet.lastSolution().quality(), 0);
		assertEquals(3, applet.getSolutions(run).length);
		assertTrue(applet.getSolutions(run)[0].isMainSolution());
	}

	@Test
	public void locationClassNameServesTheEditorAndTheServer() {
		MyPlannerData data = newUser("tdata");
		LocationClassManager lcm = data.getLocationClassManager();
		// Built with id -10; its name() carries a 7-character prefix before "Shops".
		LocationClass lc = new LocationClass(-10, "Shops"); // EditLocClassPanel.save
		lcm.addLocationClass(lc);
		assertEquals("Shops", lc.name().substring(7));
		// The look-up accepts the plain name here and the full name() below.
		assertSame(lc, lcm.getLocationClass("Shops")); // the editor's duplicate check
		assertSame(lc, data.getLocation(lc.name())); // a task placed at the class
		// data.getLocation resolves the full name to the class itself, and removal by that name
		// empties the manager.
		data.removeLocationClass(lcm.getLocationClass(lc.name())); // the server, "Remove Location Class"
		assertEquals(0, lcm.size());
	}

	@Test
	public void serverRemovesRelationsByValueAndWithTheirTask() throws Exception {
		MyPlannerData server = newUser("tdata");
		for (int id = 1; id <= 3; id++)
			server.getTaskManager().addTask(task(id));
		BinaryConstraint dmin = new BinaryConstraint(1, 2, 60, BinaryConstraint.Type.DMIN);
		BinaryPreference ord = new BinaryPreference(1, 2, 10, BinaryPreference.Type.ORD);
		// Each add and remove gets a separate deserialized copy, so removal has to match by value,
		// not by identity.
		server.getDistMinBinaryManager().addConstraint(roundTrip(dmin));
		server.getBinaryManager().addPreference(roundTrip(ord));
		server.getDistMinBinaryManager().removeContraint(roundTrip(dmin));
		server.getBinaryManager().removePreference(roundTrip(ord));
		assertEquals(0, server.getDistMinBinaryManager().constraints().length);
		assertEquals(0, server.getBinaryManager().preferences().length);

		server.getBinaryManager().addConstraint(new BinaryConstraint(1, 2, BinaryConstraint.Type.ORD));
		server.getImpBinaryManager().addConstraint(new BinaryConstraint(2, 3, BinaryConstraint.Type.IMP));
		server.getDistMaxBinaryManager().addConstraint(new BinaryConstraint(1, 3, 120, BinaryConstraint.Type.DMAX));
		server.getDistMinBinaryManager().addPreference(new BinaryPreference(3, 2, 5, 30, BinaryPreference.Type.DMIN));
		server.getDistMinBinaryManager().addPreference(new BinaryPreference(1, 3, 5, 30, BinaryPreference.Type.DMIN));
		// Every relation naming task 2 on either side goes: 1-2 ORD, 2-3 IMP and the 3-2 DMIN
		// preference. The 1-3 DMAX constraint and the 1-3 DMIN preference stay.
		server.removeTask(server.getTaskManager().getTask(2)); // "Remove Task" carries the id
		assertNull(server.getTaskManager().getTask(2));
		assertEquals(0, server.getBinaryManager().constraints().length);
		assertEquals(0, server.getImpBinaryManager().constraints().length);
		assertEquals(1, server.getDistMaxBinaryManager().constraints().length);
		BinaryPreference[] left = server.getDistMinBinaryManager().preferences();
		assertEquals(1, left.length);
		assertEquals(1, left[0].getFirstTaskID());
	}
}
