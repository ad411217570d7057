/*
 * Drives the binary constraint and preference screens through the applet's own windows and checks
 * what the server stores. Each test signs up a user, writes that user's tasks to the data file,
 * and then logs in. It adds or deletes entries through the Prefs dialogs and waits for each list
 * to show the expected rows. After closing the main window it reads the saved file and compares it
 * with objects built the same way as the dialog input.
 */
package gr.dormetix.csse.ai.myplannerapp;

import static gr.dormetix.csse.ai.myplannerapp.AppletSession.click;
import static gr.dormetix.csse.ai.myplannerapp.AppletSession.edt;
import static gr.dormetix.csse.ai.myplannerapp.AppletSession.option;
import static gr.dormetix.csse.ai.myplannerapp.AppletSession.waitFor;
import static gr.dormetix.csse.ai.myplannerapp.AppletSession.window;
import static gr.dormetix.csse.ai.myplannerapp.DialogHelp.expect;
import static gr.dormetix.csse.ai.myplannerapp.DialogHelp.task;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import gr.dormetix.csse.ai.myplanner.data.BinaryConstraint;
import gr.dormetix.csse.ai.myplanner.data.BinaryManager;
import gr.dormetix.csse.ai.myplanner.data.BinaryPreference;
import gr.dormetix.csse.ai.myplanner.data.MyPlannerData;
import gr.dormetix.csse.ai.myplanner.data.Task;

import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** Binary constraints and preferences of the four kinds through "Prefs", between tasks saved before login. */
public class ConstraintTest {

	/** The kind radios of the Prefs chooser, in the order of BinaryConstraint.Type. */
	private static final String[] KINDS = { "Ordering Prefs", "Minimum Distance Prefs", "Maximum Distance Prefs",
			"Implication Prefs" };
	/**
	 * JUnit creates a new instance for each test method, so each test starts its own server and
	 * applet; the constructor declares throws Exception only because this initializer can throw.
	 */
	private final AppletSession s = new AppletSession();

	public ConstraintTest() throws Exception {
	}

	@After
	public void close() throws Exception {
		s.close();
	}

	/**
	 * Task i is named Ti with id i and lasts 60 minutes, available from one hour ago until 48
	 * hours ahead. The tasks are written between sign-up and login, so the login loads them.
	 */
	private MFrame login(String user, int tasks) throws Exception {
		s.ensureUser(user, "pass12");
		DialogHelp.save(user, false, IntStream.range(0, tasks).mapToObj(i -> task(i, "T" + i, null, 60, -1, 48))
				.toArray(Task[]::new));
		return s.login(user, "pass12");
	}

	/** Prefs, the kind's radio, OK: the kind's list of constraints and preferences. */
	private static MFrame_Prefs open(MFrame m, int kind) throws Exception {
		// Prefs opens the kind chooser; the radio at KINDS[kind] picks the kind whose list is then
		// opened.
		click(m, "Prefs");
		MFrame_ConType t = window(MFrame_ConType.class);
		click(t, KINDS[kind]);
		click(t, "OK");
		return window(MFrame_Prefs.class);
	}

	/**
	 * Unlike click, this takes the button itself rather than its text and queues the press without
	 * waiting for the button to be enabled.
	 */
	private static void press(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}

	/** New on the constraint or preference side, tasks of rows a and b, distance 90 min and utility 7.5 where enabled, OK. */
	private static MFrame_AddConstraint add(MFrame_Prefs p, boolean pref, int a, int b) throws Exception {
		press(pref ? p.constPanel.newPrefBut : p.constPanel.newConstBut);
		MFrame_AddConstraint d = window(MFrame_AddConstraint.class);
		DialogHelp.click(d.constPanel.list1, a, 1);
		DialogHelp.click(d.constPanel.list2, b, 1);
		// Only enabled fields are set, so only kinds 1 and 2 store the 90-minute distance,
		// matching constraint and preference below.
		edt(() -> {
			if (d.constPanel.dist.isEnabled())
				d.constPanel.dist.setDuration(90);
			if (d.constPanel.utility.isEnabled())
				d.constPanel.utility.setValue(7.5);
			return null;
		});
		click(d, "OK");
		// Returns without waiting, so the caller can either wait for the dialog to close or answer
		// a refusal while it stays open.
		return d;
	}

	/**
	 * Kinds 0 and 3 carry no distance; kinds 1 and 2 carry the 90 minutes that add enters. Task
	 * ids 0 and 1 match rows 0 and 1.
	 */
	private static BinaryConstraint constraint(int kind) {
		BinaryConstraint.Type t = BinaryConstraint.Type.values()[kind];
		return kind == 0 || kind == 3 ? new BinaryConstraint(0, 1, t) : new BinaryConstraint(0, 1, 90, t);
	}

	private static BinaryPreference preference(int kind) {
		BinaryPreference.Type t = BinaryPreference.Type.values()[kind];
		return kind == 0 || kind == 3 ? new BinaryPreference(0, 1, 7.5, t) : new BinaryPreference(0, 1, 7.5, 90, t);
	}

	/**
	 * The managers are listed in KINDS order, so the index selects the same kind.
	 */
	private static BinaryManager manager(MyPlannerData d, int kind) {
		return new BinaryManager[] { d.getBinaryManager(), d.getDistMinBinaryManager(), d.getDistMaxBinaryManager(),
				d.getImpBinaryManager() }[kind];
	}

	/** Without two tasks New refuses with its message. */
	@Test
	public void newNeedsTwoTasks() throws Exception {
		MFrame m = login("cnOne", 1);
		MFrame_Prefs p = open(m, 0);
		press(p.constPanel.newConstBut);
		assertEquals("You need to add more tasks", option("OK"));
	}

	/**
	 * For each kind a constraint and a preference are added (a pair already tied, or one task twice, is refused)
	 * and reach the server; after a new login they are listed and deleted there too.
	 */
	@Test
	public void fourKindsAddedAndDeleted() throws Exception {
		// A name with a timestamp gives a user with no earlier constraints, so each list starts
		// empty.
		String user = "cn" + System.currentTimeMillis();
		MFrame m = login(user, 3);
		for (int k = 0; k < KINDS.length; k++) {
			MFrame_Prefs p = open(m, k);
			for (boolean pref : new boolean[] { false, true }) {
				MFrame_AddConstraint d = add(p, pref, 0, 1);
				waitFor(() -> !d.isDisplayable(), "add dialog closed");
			}
			expect(p.constPanel.constList, constraint(k).toString());
			expect(p.constPanel.prefList, preference(k).toString());
			// Refusals are checked for the ordering kind only. Rows 1 and 0 form the pair already
			// tied as 0 and 1, and row 2 twice is the same task. After each refusal the dialog
			// stays open, so it is reused and finally cancelled.
			if (k == 0) {
				MFrame_AddConstraint d = add(p, false, 1, 0);
				assertEquals("There is already a constraint of that type between these tasks", option("OK"));
				DialogHelp.click(d.constPanel.list1, 2, 1);
				DialogHelp.click(d.constPanel.list2, 2, 1);
				click(d, "OK");
				assertEquals("Please select two different tasks", option("OK"));
				click(d, "Cancel");
				waitFor(() -> !d.isDisplayable(), "add dialog closed");
			}
			click(p, "Close");
		}
		// closeMain waits until the data file is rewritten, so saved reads this session's result.
		s.closeMain(m, user);
		MyPlannerData saved = AppletSession.saved(user);
		for (int k = 0; k < KINDS.length; k++) {
			assertArrayEquals(new BinaryConstraint[] { constraint(k) }, manager(saved, k).constraints());
			assertArrayEquals(new BinaryPreference[] { preference(k) }, manager(saved, k).preferences());
		}

		m = s.login(user, "pass12");
		for (int k = 0; k < KINDS.length; k++) {
			MFrame_Prefs p = open(m, k);
			DialogHelp.click(p.constPanel.constList, 0, 1);
			press(p.constPanel.deleteConstBut);
			// The confirmation quotes the selected entry's text, so a match also checks which
			// entry is being deleted.
			assertEquals("Are you sure you want to delete constraint\n " + constraint(k), option("Yes"));
			expect(p.constPanel.constList);
			DialogHelp.click(p.constPanel.prefList, 0, 1);
			press(p.constPanel.deletePrefBut);
			assertEquals("Are you sure you want to delete preference\n " + preference(k), option("Yes"));
			expect(p.constPanel.prefList);
			click(p, "Close");
		}
		s.closeMain(m, user);
		saved = AppletSession.saved(user);
		for (int k = 0; k < KINDS.length; k++)
			assertEquals(0, manager(saved, k).constraints().length + manager(saved, k).preferences().length);
	}
}
