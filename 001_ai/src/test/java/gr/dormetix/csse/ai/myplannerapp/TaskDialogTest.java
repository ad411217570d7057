/*
 * Drives the task dialogs of one shared user and checks what the server stored after closeMain.
 * Before each test the user is ensured with a Google account and an Office location, so New Task
 * can offer Office. Tests fill fields by their index, apply templates through apply, page the
 * Manual views and set the Periodic spinner. They then read back the saved Task through saved(U).
 * Date-based tests build their dates a year ahead with day, and one test drives a bare TaskPanel
 * on the event thread.
 */
package gr.dormetix.csse.ai.myplannerapp;

import static gr.dormetix.csse.ai.myplannerapp.AppletSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gr.dormetix.csse.ai.myplanner.data.PeriodicPrefs;
import gr.dormetix.csse.ai.myplanner.data.Task;
import gr.dormetix.csse.ai.myplannerapp.domain.PrevNextPanel;
import gr.dormetix.csse.ai.myplannerapp.domain.TableSquare;

import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** New Task (every tab), Quick Insert, editing and deleting a task, through the dialogs and the real server. */
public class TaskDialogTest {

	/**
	 * One user serves every test, so each test makes its task names unique with the clock.
	 */
	private static final String U = "tdTask", P = "tdpass";
	private AppletSession s;

	@Before
	public void open() throws Exception {
		s = new AppletSession();
		s.ensureUser(U, P, "tgui1@test");
		// Gives the user the location Office, which the dialog's chooser must list for choose(d,
		// "Office").
		locations(U, "Office");
	}

	@After
	public void close() throws Exception {
		s.close();
	}

	/** Every tab of New Task; the task is sent, listed, saved by the server and shown again at the next login. */
	@Test
	public void newTaskWithEveryTab() throws Exception {
		String name = "td" + System.currentTimeMillis();
		MFrame m = s.login(U, P);
		MFrame_Task d = openDialog(m, "New Task", MFrame_Task.class);
		// The first OK, with no name, is refused; the second, with no temporal domain, is refused
		// too, so both checks run before anything is sent.
		click(d, "Ok");
		assertEquals("Please select a new name for your task", option("OK"));
		setText(field(d, JTextField.class, 0), name);
		setText(field(d, JTextField.class, 1), "talks");
		choose(d, "Office");
		choose(d, "Work");
		click(d, "Ok");
		assertTrue(option("OK").startsWith("You must specify the task's temporal domain"));
		tab(d, "Description");
		setText(field(d, JTextArea.class, 0), "Bring the slides");

		tab(d, "Domain");
		// Each apply adds one action row; with the row already there at start, three templates
		// give the four rows checked below.
		apply(d, "Day Templates", "All Day", "Add Hours");
		apply(d, "Week Templates", "Office Working hours", "Remove Hours");
		apply(d, "Month Templates", "Middle ten days", "Add Hours");
		List<String> acts = rows(d);
		assertEquals(4, acts.size());
		assertTrue(acts.get(1).startsWith("Add All Day (DAY"));
		assertTrue(acts.get(2).startsWith("Remove Office Working hours (WEEK"));
		assertTrue(acts.get(3).startsWith("Add Middle ten days (MONTH"));
		tab(d, "Manual");
		tab(d, "Day View");
		click(d, "Next Day");
		// After Next Day, the first square under the view's navigation panel is 00:00 of tomorrow.
		TableSquare midnight = edt(() -> all(shown(d, PrevNextPanel.class).getParent(), TableSquare.class).get(0));
		waitFor(() -> midnight.getSquareColor().equals(Color.GREEN), "tomorrow 00:00 in the domain");
		// A single click at (2, 2) inside the square turns it red and adds an Exclude action as
		// the fifth row.
		mouse(midnight, new Point(2, 2), 1);
		waitFor(() -> midnight.getSquareColor().equals(Color.RED), "tomorrow 00:00 excluded");
		waitFor(() -> rows(d).size() == 5 && rows(d).get(4).startsWith("Exclude "), "manual action listed");
		for (String view : new String[] { "Week", "Month", "Year" }) {
			tab(d, view + " View");
			PrevNextPanel pn = shown(d, PrevNextPanel.class);
			// Every view must show some green, in-domain squares from the actions made above.
			assertTrue(view, greens(pn.getParent()) > 0);
			// six months always hold one whose 1st falls on an earlier weekday than the 1st before it
			for (int i = 0; i < (view.equals("Month") ? 6 : 1); i++) {
				// The shown label is kept so that the wait below ends only once the page has
				// really moved.
				String before = pn.getDisp();
				click(d, "Next " + view);
				waitFor(() -> !pn.getDisp().equals(before), view + " paged");
				// Only the month grid has grey squares for days outside the month, so only it is
				// checked.
				if (view.equals("Month"))
					assertTrue(pn.getDisp(), edt(() -> noGreyDay(pn.getParent())));
			}
		}

		tab(d, "Periodic");
		click(d, "Periodic");
		click(d, "End After");
		// The spinner shown now is the End After count.
		JSpinner rec = shown(d, JSpinner.class);
		edt(() -> { rec.setValue(3); return null; });
		waitFor(() -> labelShown(d, "Periods: 3"), "three periodic parts");
		// On this tab the rows are the three periods, not the domain actions.
		assertEquals(3, rows(d).size());
		click(d, "Ok");
		waitFor(() -> !d.isDisplayable() && ready(m), "task sent");
		assertTrue(rows(m).contains(name));

		s.closeMain(m, U);
		Task t = saved(U).getTaskManager().getTask(name);
		assertEquals("Office", t.locationName());
		assertEquals("Work", t.calendar());
		assertEquals("talks", t.group());
		assertEquals("Bring the slides", t.description());
		// No duration was set, so this is the dialog's default total of 60 minutes.
		assertEquals(60, t.totalDurationMin());
		assertEquals(PeriodicPrefs.Period.DAILY, t.periodicPrefs().period());
		assertEquals(3, t.periodicPrefs().recurrences());
		// Five actions: the starting row, three templates and the manual exclusion.
		assertEquals(5, t.domain().actsSize());
		// A new login reads the list from the server, so the task must still be there.
		assertTrue(rows(s.login(U, P)).contains(name));
	}

	/** Quick Insert adds a task; double-clicking its row edits it (rename); Delete removes it, here and on the server. */
	@Test
	public void quickInsertEditAndDelete() throws Exception {
		String name = "qi" + System.currentTimeMillis();
		MFrame m = s.login(U, P);
		MFrame_QuickIns q = openDialog(m, "Quick Ins", MFrame_QuickIns.class);
		setText(field(q, JTextField.class, 0), name);
		// Picking "01" in the duration panel gives the 60-minute maximum asserted after saving.
		choose(shown(q, DurationPanel.class), "01");
		click(q, "OK");
		waitFor(() -> !q.isDisplayable() && ready(m) && rows(m).contains(name), "quick task listed");

		// A click count of 2 opens the task in the edit dialog, titled "Edit Task" plus the name.
		clickRow(m, name, 2);
		MFrame_Task d = window(MFrame_Task.class);
		assertEquals("Edit Task " + name, d.getTitle());
		setText(field(d, JTextField.class, 0), name + "b");
		click(d, "Ok");
		// The rename must replace the row and not add a second one.
		waitFor(() -> !d.isDisplayable() && ready(m) && rows(m).contains(name + "b") && !rows(m).contains(name), "renamed");
		s.closeMain(m, U);
		Task t = saved(U).getTaskManager().getTask(name + "b");
		assertEquals(60, t.totalDurationMax());

		MFrame m2 = s.login(U, P);
		clickRow(m2, name + "b", 2);
		MFrame_Task d2 = window(MFrame_Task.class);
		click(d2, "Delete");
		assertEquals("Are you sure you want to delete this task?", option("Yes"));
		waitFor(() -> !d2.isDisplayable() && ready(m2), "task deleted");
		assertFalse(rows(m2).contains(name + "b"));
		s.closeMain(m2, U);
		assertNull(saved(U).getTaskManager().getTask(name + "b"));
	}

	/** Quick Insert on the last day of a month, ending that day: the deadline is the next midnight, the 1st. */
	@Test
	public void quickInsertOnTheLastDayOfAMonth() throws Exception {
		String name = "qm" + System.currentTimeMillis();
		// Next year keeps the chosen dates in the future.
		int y = Calendar.getInstance().get(Calendar.YEAR) + 1;
		MFrame m = s.login(U, P);
		MFrame_QuickIns q = openDialog(m, "Quick Ins", MFrame_QuickIns.class);
		setText(field(q, JTextField.class, 0), name);
		choose(shown(q, DurationPanel.class), "01");
		HFTimeControl start = all(q, HFTimeControl.class).get(0);
		// With a start on January 31 and a task ending that day, the deadline is midnight of
		// February 1.
		edt(() -> { start.setTime(day(y, Calendar.JANUARY, 31)); return null; });
		click(q, "OK");
		waitFor(() -> !q.isDisplayable() && ready(m) && rows(m).contains(name), "quick task listed");
		s.closeMain(m, U);
		assertEquals(day(y, Calendar.FEBRUARY, 1), saved(U).getTaskManager().getTask(name).domain().deadlineDate());
	}

	/** Monthly, End After 2 from the 15th: the deadline closes the month after next, one month later without the first period, and so again when the task is opened. */
	@Test
	public void monthlyEndAfterDeadlineAlsoOnReopening() throws Exception {
		String name = "pm" + System.currentTimeMillis();
		int y = Calendar.getInstance().get(Calendar.YEAR) + 1;
		MFrame m = s.login(U, P);
		MFrame_Task d = openDialog(m, "New Task", MFrame_Task.class);
		setText(field(d, JTextField.class, 0), name);
		tab(d, "Domain");
		apply(d, "Day Templates", "All Day", "Add Hours");
		List<TimeControl> dates = all(d.domainPanel, TimeControl.class);
		// Both date controls are set in one event-thread task, index 1 before index 0.
		edt(() -> { dates.get(1).setDate(day(y, Calendar.JANUARY, 20)); dates.get(0).setDate(day(y, Calendar.JANUARY, 15)); return null; });
		tab(d, "Periodic");
		click(d, "Periodic");
		click(d, "Monthly");
		click(d, "End After");
		JSpinner rec = shown(d, JSpinner.class);
		edt(() -> { rec.setValue(2); return null; });
		// Monthly with End After 2 from January 15 gives a deadline of April 1.
		assertEquals(day(y, Calendar.APRIL, 1), edt(() -> d.domainPanel.getDomain().deadlineDate()));
		click(d, "Include first period");
		// Clicking Include first period toggles it and moves the deadline one month on, from April
		// 1 to May 1.
		assertEquals(day(y, Calendar.MAY, 1), edt(() -> d.domainPanel.getDomain().deadlineDate()));
		click(d, "Ok");
		waitFor(() -> !d.isDisplayable() && ready(m) && rows(m).contains(name), "periodic task listed");
		clickRow(m, name, 2);
		MFrame_Task e = window(MFrame_Task.class);
		// The reopened task computes the same May 1, so the deadline does not shift on editing.
		assertEquals(day(y, Calendar.MAY, 1), edt(() -> e.domainPanel.getDomain().deadlineDate()));
		click(e, "Cancel");
	}

	/** A task shown after one with 30 of 120 minutes left keeps its own lower totals. */
	@Test
	public void taskPanelShowsALowerTotalAfterAnotherTask() throws Exception {
		// The first call sets larger totals (120) and the second sets 60; both totals must then
		// read 60 and not keep the earlier maximum.
		TaskPanel p = edt(() -> { TaskPanel t = new TaskPanel(); t.setDuration(30, 120, 120); t.setDuration(60, 60, 60); return t; });
		assertEquals("60 60", edt(() -> p.getTotalMinDuration() + " " + p.getTotalMaxDuration()));
	}

	/** Midnight of the day. */
	private static Date day(int year, int month, int date) {
		// clear() zeroes every field, including the time of day, so the result is midnight in the
		// default time zone.
		Calendar c = Calendar.getInstance(Locale.ENGLISH);
		c.clear();
		c.set(year, month, date);
		return c.getTime();
	}

	/** In the template tab: picks the template and applies it with the button. */
	private static void apply(Container d, String tab, String template, String button) throws Exception {
		tab(d, tab);
		choose(d, template);
		// The row count is taken before the click, so the wait ends once exactly one action has
		// been added.
		int n = rows(d).size();
		click(d, button);
		waitFor(() -> rows(d).size() == n + 1, template + " applied");
	}

	private static long greens(Container view) {
		// Only squares that are showing count, because the tabs hold grids that are hidden.
		return all(view, TableSquare.class).stream().filter(q -> q.isShowing() && Color.GREEN.equals(q.getSquareColor())).count();
	}

	/** Each day of the shown month, from its 1st to the square before the next month's 1st, is never the grey of the squares around it. */
	private static boolean noGreyDay(Container view) {
		// Walks from the square labelled 1 up to the next square labelled 1. For example, if the
		// 1st is square 3 and the next month's 1st is square 34, squares 3 to 33 are checked.
		List<TableSquare> q = all(view, TableSquare.class);
		int first = 0;
		while (!"1".equals(q.get(first).getText()))
			first++;
		// The i == first test lets the loop start on the 1 itself, which would otherwise end it at
		// once.
		for (int i = first; i == first || !"1".equals(q.get(i).getText()); i++)
			if (Color.GRAY.equals(q.get(i).getSquareColor()))
				return false;
		return true;
	}

	private static boolean labelShown(Container root, String text) {
		// Only a showing label counts, so a label left on a hidden tab cannot pass.
		return all(root, JLabel.class).stream().anyMatch(l -> l.isShowing() && text.equals(l.getText()));
	}
}
