package gr.dormetix.csse.ai.myplannerapp;

import static gr.dormetix.csse.ai.myplannerapp.AppletSession.click;
import static gr.dormetix.csse.ai.myplannerapp.AppletSession.edt;
import static gr.dormetix.csse.ai.myplannerapp.AppletSession.option;
import static gr.dormetix.csse.ai.myplannerapp.AppletSession.setText;
import static gr.dormetix.csse.ai.myplannerapp.AppletSession.waitFor;
import static gr.dormetix.csse.ai.myplannerapp.DialogHelp.expect;
import static gr.dormetix.csse.ai.myplannerapp.DialogHelp.ticked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gr.dormetix.csse.ai.myplanner.FileManager;
import gr.dormetix.csse.ai.myplanner.data.Properties;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * "Params": the write calendar and omitted calendars (from the user's Google account in the stand-in:
 * ivy@test has "ivy@test" and "Home"), and the account data (password, Google account, server account).
 */
public class ParamsTest {

	private final AppletSession s = new AppletSession();
	private final String user = "prm" + System.currentTimeMillis();

	public ParamsTest() throws Exception {
	}

	@After
	public void close() throws Exception {
		s.close();
	}

	private MFrame login() throws Exception {
		s.ensureUser(user, "pass12", "ivy@test");
		return s.login(user, "pass12");
	}

	/** Params, once the calendars are loaded, at the tab "Write Calendar" or "Account Data". */
	private static MFrame_Preferences params(MFrame m, String tab) throws Exception {
		MFrame_Preferences p = AppletSession.openDialog(m, "Params", MFrame_Preferences.class);
		AppletSession.tab(p, tab);
		return p;
	}

	/** Presses OK on the shown tab and waits until the dialog has closed and the main window is ready again. */
	private static void ok(MFrame m, MFrame_Preferences p) throws Exception {
		click(p, "OK");
		waitFor(() -> !p.isDisplayable() && AppletSession.ready(m), "Parameters closed");
	}

	/** The user's sppasswd fields: name, password hash, Google account, sealed Google password. */
	private String[] passwd() throws Exception {
		return Files.readAllLines(Paths.get("sppasswd")).stream().filter(l -> l.startsWith(user + " ")).findFirst()
				.get().split(" ");
	}

	/**
	 * The default write calendar cannot be omitted nor left unselected; another default with the first calendar
	 * omitted is kept.
	 */
	@Test
	public void writeCalendarAndOmittedCalendars() throws Exception {
		MFrame m = login();
		MFrame_Preferences p = params(m, "Write Calendar");
		expect(p.calPanel.jList1, "ivy@test", "Home");
		assertEquals("ivy@test", edt(p.calPanel.jList1::getSelectedValue));
		assertEquals(Arrays.asList("ivy@test", "Home"), ticked(p.calPanel.list));
		DialogHelp.click(p.calPanel.list, 0, 1);
		click(p, "OK");
		assertEquals("Default write calendar cannot be omitted", option("OK"));
		edt(() -> {
			p.calPanel.jList1.clearSelection();
			return null;
		});
		click(p, "OK");
		assertEquals("Please choose the default write calendar", option("OK"));
		DialogHelp.click(p.calPanel.jList1, 1, 1);
		ok(m, p);

		MFrame_Preferences again = params(m, "Write Calendar");
		assertEquals("Home", edt(again.calPanel.jList1::getSelectedValue));
		assertEquals(Arrays.asList("Home"), ticked(again.calPanel.list));
		click(again, "Cancel");
		s.closeMain(m, user);
		Properties saved = AppletSession.saved(user).properties();
		assertEquals("ivy-home", saved.defaultCalendarID());
		assertTrue(saved.isOmitted("ivy@test"));
		assertFalse(saved.isOmitted("ivy-home"));
	}

	/**
	 * A new password that differs from its verification is refused; a matching one closes the dialog and is stored.
	 * A new Google account is stored and its calendars are offered; the server account option tells the user what to
	 * do, and from then on the user's own account is not used and OK on the empty calendar tab just closes.
	 */
	@Test
	public void passwordGoogleAccountAndServerAccount() throws Exception {
		MFrame m = login();
		MFrame_Preferences p = params(m, "Account Data");
		assertFalse(p.passPanel.useSPAcc.isSelected());
		setText(p.passPanel.oldPassField, "pass12");
		setText(p.passPanel.newPassField, "pass34");
		setText(p.passPanel.verPassField, "pass43");
		click(p, "OK");
		assertEquals("Passwords do not match", option("OK"));
		setText(p.passPanel.verPassField, "pass34");
		ok(m, p);
		assertEquals(FileManager.getInstance().hash("pass34").trim(), passwd()[1]);

		MFrame_Preferences google = params(m, "Account Data");
		setText(google.passPanel.googleAccountField, "jack@test");
		setText(google.passPanel.googlePassField, "gpass");
		ok(m, google);
		MFrame_Preferences sp = params(m, "Write Calendar");
		expect(sp.calPanel.jList1, "jack@test");
		assertEquals("jack@test", passwd()[2]);
		AppletSession.tab(sp, "Account Data");
		click(sp, "Don't give your Google Account password");
		click(sp, "OK");
		assertTrue(option("OK").contains("create a calendar named " + user + " into your google calendar account"));
		waitFor(() -> !sp.isDisplayable() && AppletSession.ready(m), "Parameters closed");

		MFrame_Preferences after = params(m, "Write Calendar");
		assertEquals("Could not connect to your Google Calendar", after.calPanel.jLabel1.getText());
		assertTrue(after.passPanel.useSPAcc.isSelected());
		ok(m, after);
		s.closeMain(m, user);
		assertFalse(AppletSession.saved(user).haveAccessToGoogleAccount());
		assertEquals("", s.tryLogin(user, "pass34"));
	}
}
