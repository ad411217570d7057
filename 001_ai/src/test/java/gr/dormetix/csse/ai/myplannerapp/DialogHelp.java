package gr.dormetix.csse.ai.myplannerapp;

import static org.junit.Assert.assertEquals;

import gr.dormetix.csse.ai.myplanner.FileManager;
import gr.dormetix.csse.ai.myplanner.data.BinaryManager;
import gr.dormetix.csse.ai.myplanner.data.Domain;
import gr.dormetix.csse.ai.myplanner.data.DomainManager;
import gr.dormetix.csse.ai.myplanner.data.DomainPrefs;
import gr.dormetix.csse.ai.myplanner.data.LocationClassManager;
import gr.dormetix.csse.ai.myplanner.data.LocationManager;
import gr.dormetix.csse.ai.myplanner.data.MyPlannerData;
import gr.dormetix.csse.ai.myplanner.data.Task;
import gr.dormetix.csse.ai.myplanner.data.TaskManager;
import gr.dormetix.csse.ai.myplanner.data.TemplateManager;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JList;

/**
 * Test support for the dialog tests: data saved before login, and the rows of a given list (clicked,
 * shown, ticked).
 */
class DialogHelp {

	static final long HOUR = 3600000;

	/** A task of the given minutes, available from release to deadline (hours from now), at ANYWHERE. */
	static Task task(int id, String name, String group, int minutes, long releaseHours, long deadlineHours) {
		long now = System.currentTimeMillis();
		Task t = new Task(id, name, minutes, "ANYWHERE", new Domain(new Date(now + releaseHours * HOUR),
				new Date(now + deadlineHours * HOUR)), new DomainPrefs(DomainPrefs.Pref.NO_PREF), null);
		t.setGroup(group);
		return t;
	}

	/** Saves the tasks as the user's data, as an earlier session would have left them; before login. */
	static void save(String user, boolean googleAccess, Task... tasks) throws Exception {
		TaskManager tm = new TaskManager(user);
		for (Task t : tasks)
			tm.addTask(t);
		MyPlannerData d = new MyPlannerData(user, tm, new LocationManager(user), new BinaryManager(user, tm),
				new TemplateManager(user), new DomainManager(user), new LocationClassManager(user),
				new BinaryManager(user, tm), new BinaryManager(user, tm), new BinaryManager(user, tm));
		d.setHaveAccessToGoogleAccount(googleAccess);
		FileManager.getInstance().saveData(d);
	}

	/** Clicks a row of the list with the mouse (count 2: double click). */
	static void click(JList<?> list, int row, int count) throws Exception {
		Rectangle r = AppletSession.edt(() -> list.getCellBounds(row, row));
		AppletSession.mouse(list, new Point(r.x + r.width / 2, r.y + r.height / 2), count);
	}

	/** The rows of a list as shown (call on the event thread, e.g. inside waitFor). */
	static List<String> rows(JList<?> list) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < list.getModel().getSize(); i++)
			r.add(String.valueOf(list.getModel().getElementAt(i)));
		return r;
	}

	/** Waits until the list shows exactly these rows; on a time-out shows what it does show. */
	static void expect(JList<?> list, String... rows) throws Exception {
		try {
			AppletSession.waitFor(() -> rows(list).equals(Arrays.asList(rows)), "rows " + Arrays.toString(rows));
		} catch (AssertionError e) {
			assertEquals(Arrays.asList(rows), AppletSession.edt(() -> rows(list)));
			throw e;
		}
	}

	/** The labels of the ticked rows of a list of check boxes. */
	static List<String> ticked(JList<?> list) throws Exception {
		return AppletSession.edt(() -> {
			List<String> r = new ArrayList<>();
			for (int i = 0; i < list.getModel().getSize(); i++) {
				ListBox.CheckableItem c = (ListBox.CheckableItem) list.getModel().getElementAt(i);
				if (c.isSelected())
					r.add(c.toString());
			}
			return r;
		});
	}
}
