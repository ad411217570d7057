/*
 * Exercises the location-class windows that the main window's Locs button opens. Before logging
 * in, the test writes the user's map file under maps/, one line per location: a name and then two
 * numbers. The editor then lists Office, Home and Gym in file order. Classes are made, refused,
 * edited and deleted through MFrame_LocClass and MFrame_EdLocClass. After closeMain, the saved
 * LocationClassManager is read to confirm that only the edited class remains.
 */
package gr.dormetix.csse.ai.myplannerapp;

import static gr.dormetix.csse.ai.myplannerapp.AppletSession.click;
import static gr.dormetix.csse.ai.myplannerapp.AppletSession.clickRow;
import static gr.dormetix.csse.ai.myplannerapp.AppletSession.option;
import static gr.dormetix.csse.ai.myplannerapp.AppletSession.waitFor;
import static gr.dormetix.csse.ai.myplannerapp.AppletSession.window;
import static gr.dormetix.csse.ai.myplannerapp.DialogHelp.expect;
import static gr.dormetix.csse.ai.myplannerapp.DialogHelp.ticked;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import gr.dormetix.csse.ai.myplanner.data.LocationClass;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** Location classes through "Locs": new, edit and delete, over the user's locations from maps/. */
public class LocationClassTest {

	private final AppletSession s = new AppletSession();

	public LocationClassTest() throws Exception {
	}

	@After
	public void close() throws Exception {
		s.close();
	}

	/** Opens the class editor with New (cls null) or with Edit on the class's row, names it, toggles the given locations. */
	private static MFrame_EdLocClass edit(MFrame_LocClass lc, String cls, String name, String... toggle) throws Exception {
		if (cls != null) {
			clickRow(lc, cls, 1);
			click(lc, "Edit");
		} else
			click(lc, "New");
		MFrame_EdLocClass e = window(MFrame_EdLocClass.class);
		if (name != null)
			AppletSession.setText(e.edLocPanel.nameField, name);
		for (String loc : toggle)
			clickRow(e, loc, 1);
		return e;
	}

	/**
	 * Classes of the user's locations are made, refused under a taken name (the editor stays open), edited and deleted,
	 * here and on the server.
	 */
	@Test
	public void newEditAndDeleteLocationClasses() throws Exception {
		String user = "lcu" + System.currentTimeMillis();
		// The file name is the user name plus .map, so each run's fresh user gets its own
		// locations.
		Files.write(Paths.get("maps", user + ".map"), Arrays.asList("Office 37.98 23.72", "Home 37.99 23.73", "Gym 38.00 23.74"));
		s.ensureUser(user, "pass12");
		MFrame m = s.login(user, "pass12");
		click(m, "Locs");
		MFrame_LocClass lc = window(MFrame_LocClass.class);
		// Called with no names, this checks that a new user starts with no classes.
		expect(lc.lcPanel.list);

		MFrame_EdLocClass work = edit(lc, null, "Work", "Office", "Gym");
		assertEquals("New Location Class", work.getTitle());
		expect(work.edLocPanel.list, "Office", "Home", "Gym");
		// ticked returns the ticked locations in list order, so Gym comes after Office even though
		// both were clicked in the order Office, Gym.
		assertEquals(Arrays.asList("Office", "Gym"), ticked(work.edLocPanel.list));
		click(work, "OK");
		waitFor(() -> !work.isDisplayable(), "editor closed");
		// Classes are listed with the prefix "CLASS: " before the typed name.
		expect(lc.lcPanel.list, "CLASS: Work");

		// " Work " with spaces is refused as a taken name, so the name is trimmed before the
		// check.
		MFrame_EdLocClass taken = edit(lc, null, " Work ");
		click(taken, "OK");
		assertEquals("A location class with this name already exists", option("OK"));
		// After the refusal the editor is still open; Cancel closes it and adds nothing.
		click(taken, "Cancel");
		waitFor(() -> !taken.isDisplayable(), "editor closed");
		expect(lc.lcPanel.list, "CLASS: Work");

		// Toggling Gym and Home on a class holding Office and Gym leaves it with Office and Home.
		MFrame_EdLocClass e = edit(lc, "CLASS: Work", null, "Gym", "Home");
		assertEquals("CLASS: Work", e.getTitle());
		assertFalse(e.edLocPanel.nameField.isEditable());
		assertEquals(Arrays.asList("Office", "Home"), ticked(e.edLocPanel.list));
		click(e, "OK");
		// Reopening the class with a double-click proves that OK stored the new ticks and did not
		// only change the open editor.
		clickRow(lc, "CLASS: Work", 2);
		e = window(MFrame_EdLocClass.class);
		assertEquals(Arrays.asList("Office", "Home"), ticked(e.edLocPanel.list));
		click(e, "Cancel");

		// A second class is listed after the first, so deleting Shop checks that the right row is
		// removed.
		click(edit(lc, null, "Shop", "Home"), "OK");
		expect(lc.lcPanel.list, "CLASS: Work", "CLASS: Shop");
		clickRow(lc, "CLASS: Shop", 1);
		click(lc, "Delete");
		// The confirmation shows the name without the CLASS prefix.
		assertEquals("Are you sure you want to delete location class\n Shop", option("Yes"));
		expect(lc.lcPanel.list, "CLASS: Work");
		click(lc, "Close");
		// Close hands control back to the main window; closeMain waits for this so that it acts on
		// a ready window.
		waitFor(() -> AppletSession.ready(m), "main window ready");

		s.closeMain(m, user);
		LocationClass[] saved = AppletSession.saved(user).getLocationClassManager().locationClasses();
		assertEquals(1, saved.length);
		assertEquals("CLASS: Work", saved[0].name());
		// The server keeps the prefixed name and the locations in list order.
		assertArrayEquals(new String[] { "Office", "Home" }, saved[0].locations());
	}
}
