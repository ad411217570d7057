package gr.dormetix.csse.ai.myplannerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gr.dormetix.csse.ai.myplanner.FileManager;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Sign-up and login through the applet's own windows against the real server. */
public class SignUpLoginTest {

	private AppletSession s;

	@Before
	public void open() throws Exception {
		s = new AppletSession();
		s.ensureUser("suTaken", "taken1");
	}

	@After
	public void close() throws Exception {
		s.close();
	}

	/** A taken name is refused and the same window takes another; the new user lands in sppasswd and can log in. */
	@Test
	public void signUpRetriesTakenNameAndStoresNewUser() throws Exception {
		SFrame f = s.openSignUp();
		assertEquals("User exists on server", s.submitSignUp(f, "suTaken", "secret1"));
		assertTrue(f.isShowing());
		String user = "su" + System.currentTimeMillis();
		assertEquals("Account created", s.submitSignUp(f, user, "secret1"));
		assertEquals(user, AppletSession.field(s.applet, javax.swing.JTextField.class, 0).getText());
		String hash = FileManager.getInstance().hash("secret1").trim();
		assertTrue(Files.readAllLines(Paths.get("sppasswd")).stream().anyMatch(l -> l.startsWith(user + " " + hash + " undef ")));
		MFrame m = s.login(user, "secret1");
		assertTrue(AppletSession.rows(m).isEmpty());
	}

	/** Wrong password and unknown user are told on the login screen, and no main window opens. */
	@Test
	public void loginErrorsShowOnLoginScreen() throws Exception {
		assertEquals("Wrong Password", s.tryLogin("suTaken", "wrong1"));
		assertEquals("No such user", s.tryLogin("suNobody" + System.currentTimeMillis(), "taken1"));
		assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof MFrame && w.isShowing()));
	}
}
