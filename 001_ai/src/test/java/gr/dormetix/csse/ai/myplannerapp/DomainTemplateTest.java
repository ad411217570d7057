package gr.dormetix.csse.ai.myplannerapp;

import static gr.dormetix.csse.ai.myplannerapp.AppletSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import gr.dormetix.csse.ai.myplanner.data.DomainAction;
import gr.dormetix.csse.ai.myplanner.data.Template;
import gr.dormetix.csse.ai.myplannerapp.domain.TableSquare;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Named domains and templates from the Domain tab of the task dialog, kept by the real server. */
public class DomainTemplateTest {

	private static final String U = "dtUser", P = "dtpass";
	private AppletSession s;
	private MFrame m;

	@Before
	public void open() throws Exception {
		s = new AppletSession();
		s.ensureUser(U, P);
	}

	@After
	public void close() throws Exception {
		s.close();
	}

	/** Save names the domain and sends it; Load puts it back into the task; Delete in the load dialog removes it. */
	@Test
	public void domainSavedLoadedAndDeleted() throws Exception {
		String name = "dom" + System.currentTimeMillis();
		MFrame_Task d = domainTab();
		tab(d, "Day Templates");
		choose(d, "All Day");
		click(d, "Add Hours");
		waitFor(() -> rows(d).size() == 2, "template applied");
		List<String> acts = rows(d);
		click(d, "Save");
		assertEquals("Enter a name for you domain:", input(name));
		click(d, "Del");
		waitFor(() -> rows(d).size() == 1, "action deleted");
		click(d, "Load");
		MFrame_DomainLoad l = window(MFrame_DomainLoad.class);
		clickRow(l, name, 1);
		click(l, "OK");
		waitFor(() -> !l.isDisplayable() && rows(d).equals(acts), "domain loaded");
		finish(d);
		assertEquals(2, saved(U).getDomainManager().getDomain(name).actsSize());

		MFrame_Task d2 = domainTab();
		click(d2, "Load");
		MFrame_DomainLoad l2 = window(MFrame_DomainLoad.class);
		clickRow(l2, name, 1);
		click(l2, "Delete");
		assertEquals("Are you sure you want to delete this domain?", option("Yes"));
		waitFor(() -> !rows(l2).contains(name), "domain gone from the list");
		click(l2, "Cancel");
		finish(d2);
		assertNull(saved(U).getDomainManager().getDomain(name));
	}

	/** New Template is edited on its grid and saved under a name ("New Template" is refused); Del Template removes it. */
	@Test
	public void templateSavedAndDeleted() throws Exception {
		String name = "tpl" + System.currentTimeMillis();
		MFrame_Task d = domainTab();
		tab(d, "Day Templates");
		click(d, "New Template");
		TableSquare first = edt(() -> all(d, TableSquare.class).stream().filter(q -> q.isShowing()).findFirst().get());
		waitFor(() -> first.getSquareColor().equals(Color.GREEN), "new template all included");
		mouse(first, new Point(2, 2), 1);
		waitFor(() -> first.getSquareColor().equals(Color.RED), "00:00 excluded");
		click(d, "Save Template");
		input("New Template");
		assertEquals("Illegal template name", option("OK"));
		click(d, "Save Template");
		input(name);
		waitFor(() -> name.equals(String.valueOf(shown(d, JComboBox.class).getSelectedItem())), "template saved");
		finish(d);
		Template t = saved(U).getTemplateManager().getTemplate(name);
		assertEquals(DomainAction.Action.NOT_INC, t.actions()[0]);
		assertEquals(DomainAction.Action.INC, t.actions()[1]);

		MFrame_Task d2 = domainTab();
		tab(d2, "Day Templates");
		choose(d2, name);
		click(d2, "Del Template");
		assertEquals("Are you sure you want to delete template " + name + "?", option("Yes"));
		waitFor(() -> !items(shown(d2, JComboBox.class)).contains(name), "template gone from the box");
		finish(d2);
		assertNull(saved(U).getTemplateManager().getTemplate(name));
	}

	/** With no template of the view's type the box is empty: Add Hours, Remove Hours and Del Template do nothing, and a discarded New Template leaves it empty. */
	@Test
	public void noTemplateOfTheViewType() throws Exception {
		String u = "nt" + System.currentTimeMillis();
		s.ensureUser(u, P);
		DialogHelp.save(u, false);
		m = s.login(u, P);
		MFrame_Task d = openDialog(m, "New Task", MFrame_Task.class);
		tab(d, "Domain");
		tab(d, "Day Templates");
		for (String b : new String[] { "Add Hours", "Remove Hours", "Del Template" })
			edt(() -> { button(d, b).doClick(); return null; });
		assertEquals(1, rows(d).size());
		click(d, "New Template");
		waitFor(() -> items(shown(d, JComboBox.class)).equals(Arrays.asList("New Template")), "placeholder listed");
		click(d, "Del Template");
		waitFor(() -> items(shown(d, JComboBox.class)).isEmpty(), "placeholder discarded");
	}

	/** On a day whose clock springs forward at 02:00 the day grid still reads 00:00 to 23:30, one half-hour a square. */
	@Test
	public void dayGridOnSpringForwardDay() throws Exception {
		TimeZone old = TimeZone.getDefault();
		int hour = 3600000, raw = (int) (12 - System.currentTimeMillis() / hour % 24) * hour; // about noon there now
		Calendar c = Calendar.getInstance(new SimpleTimeZone(raw, "noon"));
		TimeZone.setDefault(new SimpleTimeZone(raw, "spring", c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 2 * hour,
				(c.get(Calendar.MONTH) + 6) % 12, 1, 0, 2 * hour));
		try {
			MFrame_Task d = domainTab();
			tab(d, "Day Templates");
			List<String> expected = new ArrayList<>();
			for (int i = 0; i < 48; i++)
				expected.add(String.format("%02d:%02d", i / 2, i % 2 * 30));
			assertEquals(expected, edt(() -> all(d, TableSquare.class).stream().filter(q -> q.isShowing()).map(q -> q.getText()).toList()));
			finish(d);
		} finally {
			TimeZone.setDefault(old);
		}
	}

	/** Logs in, opens New Task and shows its Domain tab. */
	private MFrame_Task domainTab() throws Exception {
		m = s.login(U, P);
		MFrame_Task d = openDialog(m, "New Task", MFrame_Task.class);
		tab(d, "Domain");
		return d;
	}

	/** Cancels the task dialog and closes the main window, so the server saves. */
	private void finish(MFrame_Task d) throws Exception {
		click(d, "Cancel");
		waitFor(() -> !d.isDisplayable() && ready(m), "dialog closed");
		s.closeMain(m, U);
	}

	private static List<String> items(JComboBox<?> b) {
		List<String> r = new java.util.ArrayList<>();
		for (int i = 0; i < b.getItemCount(); i++)
			r.add(String.valueOf(b.getItemAt(i)));
		return r;
	}
}
