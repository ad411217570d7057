package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.TestServer;
import gr.dormetix.csse.ai.myplanner.data.MyPlannerData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test support: the real server (TestServer) and the applet started as its main() does, driven through its
 * own windows. Clicks are queued on the EDT and return at once, since most handlers open modal dialogs; the
 * test thread then waits for what the user would see. Dialogs opened by the Client's listening thread
 * (sub-task validation, location classes) are modal and block that thread until the test closes them.
 */
public class AppletSession {

	public static final long TIMEOUT = 30000;
	public final MyPlannerApplet applet;

	/** Starts the server and the applet's login window (MyPlannerApplet.main, plannerAddr=localhost). */
	public AppletSession() throws Exception {
		TestServer.start();
		System.setProperty("plannerAddr", "localhost");
		List<Window> before = Arrays.asList(Window.getWindows());
		edt(() -> { MyPlannerApplet.main(new String[0]); return null; });
		MyPlannerApplet a = null;
		for (Window w : Window.getWindows())
			if (!before.contains(w) && w instanceof JFrame && !all((JFrame) w, MyPlannerApplet.class).isEmpty())
				a = all((JFrame) w, MyPlannerApplet.class).get(0);
		applet = a;
	}

	/** Signs up through the applet's Sign-Up window; if the name is taken, cancels the window. */
	public void ensureUser(String user, String pass) throws Exception {
		ensureUser(user, pass, "");
	}

	/** As ensureUser(user, pass), with a Google account of the stand-in (password gpass) or "" for none. */
	public void ensureUser(String user, String pass, String googleAcc) throws Exception {
		SFrame s = openSignUp();
		setText(field(s, JTextField.class, 1), googleAcc);
		setText(field(s, JPasswordField.class, 2), googleAcc.isEmpty() ? "" : "gpass");
		if (submitSignUp(s, user, pass).equals("User exists on server"))
			click(s, "Cancel");
		waitFor(() -> !s.isDisplayable(), "sign-up window closed");
	}

	public SFrame openSignUp() throws Exception {
		click(applet, "Sign-Up");
		return window(SFrame.class);
	}

	/** Types name and password (twice) into the sign-up window and presses OK; returns the message shown: a dialog's or the applet's. */
	public String submitSignUp(SFrame s, String user, String pass) throws Exception {
		setText(field(s, JTextField.class, 0), user);
		setText(field(s, JPasswordField.class, 0), pass);
		setText(field(s, JPasswordField.class, 1), pass);
		click(s, "OK");
		waitFor(() -> optionPane() != null || !s.isDisplayable(), "sign-up answer");
		return optionPane() != null ? option("OK") : msg();
	}

	/** Logs in and waits until the main window is ready (locations loaded, buttons enabled). */
	public MFrame login(String user, String pass) throws Exception {
		String m = tryLogin(user, pass);
		if (!m.isEmpty())
			throw new AssertionError("login failed: " + m);
		MFrame f = window(MFrame.class);
		// The first "Ready" (subtasks validated) comes just before the locations are shown; the start-up is
		// over once Ready still holds a moment later (a click in between would be finished by the start-up's reply).
		waitFor(() -> ready(f), "main window ready");
		Thread.sleep(300);
		waitFor(() -> ready(f), "main window ready");
		return f;
	}

	/**
	 * Presses Login; returns "" when a main window opened, else the applet's message. (The applet's connected
	 * flag is not used: a stale Client's finalize() may reset it at any garbage collection.)
	 */
	public String tryLogin(String user, String pass) throws Exception {
		List<Window> before = Arrays.asList(Window.getWindows());
		edt(() -> { applet.msg(" "); return null; });
		setText(field(applet, JTextField.class, 0), user);
		setText(field(applet, JPasswordField.class, 0), pass);
		click(applet, "Login");
		List<String> transients = Arrays.asList(" ", "Connecting...", "Establishing encrypted connection", "Logining in...", "   ");
		Callable<Boolean> opened = () -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof MFrame && !before.contains(w));
		waitFor(() -> opened.call() || !applet.isConnecting() && !transients.contains(msg()), "login answer");
		return opened.call() ? "" : msg();
	}

	/** Buttons enabled, status Ready, and the location list came from the server (no placeholder). */
	public static boolean ready(MFrame f) {
		return f.newTaskBut.isEnabled() && f.statusBar.getText().equals("Ready")
				&& !String.valueOf(f.locBox.getItemAt(0)).contains("UNSPECIFIED");
	}

	/** Closes the main window as the user does and waits until the server has saved the user's data. */
	public void closeMain(MFrame f, String user) throws Exception {
		File data = new File(user + ".spdata");
		long before = data.lastModified();
		edt(() -> { f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)); return null; });
		waitFor(() -> data.lastModified() != before && !f.isDisplayable(), "data saved on close");
		Thread.sleep(300);
	}

	/** What the server saved for the user (the test JVM's cwd is the server's folder). */
	public static MyPlannerData saved(String user) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(user + ".spdata"))) {
			return (MyPlannerData) in.readObject();
		}
	}

	/** Gives the user locations as an operator does: maps/<user>.map in the server's folder. */
	public static void locations(String user, String... names) throws Exception {
		StringBuilder b = new StringBuilder();
		for (String n : names)
			b.append(n).append(" 37.9 23.7\n");
		Files.write(Paths.get("maps", user + ".map"), b.toString().getBytes());
	}

	/** Presses New Task (or Quick Ins) and returns the dialog once it shows (after locations and calendars load). */
	public static <T extends Window> T openDialog(MFrame m, String button, Class<T> dialog) throws Exception {
		click(m, button);
		return window(dialog);
	}

	/** Rows of the first showing list under root, as shown. */
	public static List<String> rows(Container root) throws Exception {
		return edt(() -> {
			JList<?> l = shown(root, JList.class);
			List<String> r = new ArrayList<>();
			for (int i = 0; i < l.getModel().getSize(); i++)
				r.add(String.valueOf(l.getModel().getElementAt(i)));
			return r;
		});
	}

	/** Clicks (count 1) or double-clicks the row with this text in the first showing list under root. */
	public static void clickRow(Container root, String row, int count) throws Exception {
		JList<?> l = shown(root, JList.class);
		int i = rows(root).indexOf(row);
		Rectangle r = edt(() -> l.getCellBounds(i, i));
		mouse(l, new Point(r.x + r.width / 2, r.y + r.height / 2), count);
	}

	/** Presses, releases and clicks the mouse on c at p, queued on the EDT. */
	public static void mouse(Component c, Point p, int count) {
		long t = System.currentTimeMillis();
		SwingUtilities.invokeLater(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				c.dispatchEvent(new MouseEvent(c, id, t, id == MouseEvent.MOUSE_CLICKED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
						p.x, p.y, count, false, MouseEvent.BUTTON1));
		});
	}

	/** Selects the tab with this title in the tabbed pane under root that has it. */
	public static void tab(Container root, String title) throws Exception {
		edt(() -> {
			for (JTabbedPane p : all(root, JTabbedPane.class))
				if (p.indexOfTab(title) >= 0) {
					p.setSelectedIndex(p.indexOfTab(title));
					return null;
				}
			throw new AssertionError("no tab " + title);
		});
	}

	/** Selects the item shown as this text in the showing combo box under root that lists it. */
	public static void choose(Container root, String item) throws Exception {
		edt(() -> {
			for (JComboBox<?> b : all(root, JComboBox.class))
				for (int i = 0; b.isShowing() && i < b.getItemCount(); i++)
					if (String.valueOf(b.getItemAt(i)).equals(item)) {
						b.setSelectedIndex(i);
						return null;
					}
			throw new AssertionError("no combo box item " + item);
		});
	}

	/** The first showing component of this type under root. */
	public static <T extends Component> T shown(Container root, Class<T> c) throws Exception {
		return edt(() -> {
			for (T k : all(root, c))
				if (k.isShowing())
					return k;
			throw new AssertionError("no showing " + c.getSimpleName());
		});
	}

	/** Answers an input dialog: types the text and presses OK; returns its question. */
	public static String input(String text) throws Exception {
		waitFor(() -> optionPane() != null, "input dialog");
		for (Component k : allOf(optionPane()))
			if (k instanceof JTextField)
				setText((JTextField) k, text);
		return option("OK");
	}

	public String msg() {
		return applet.msgLabel.getText();
	}

	/** Closes what is left: main windows as the user does, then every window. */
	public void close() throws Exception {
		for (Window w : Window.getWindows())
			if (w instanceof MFrame && w.isDisplayable())
				edt(() -> { w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)); return null; });
		for (Window w : Window.getWindows())
			edt(() -> { w.dispose(); return null; });
	}

	// ---- Swing tree helpers ----

	/** Components of exactly this class (or, for non-Swing-widget classes, of this type) under root, depth first. */
	public static <T> List<T> all(Container root, Class<T> c) {
		List<T> r = new ArrayList<>();
		for (Component k : root.getComponents()) {
			if (k.getClass() == c || !c.getName().startsWith("javax.swing.") && c.isInstance(k))
				r.add(c.cast(k));
			if (k instanceof Container)
				r.addAll(all((Container) k, c));
		}
		return r;
	}

	public static <T extends JTextComponent> T field(Container root, Class<T> c, int index) {
		return all(root, c).get(index);
	}

	/** The showing button (or check box / radio) with this text. */
	public static AbstractButton button(Container root, String text) {
		for (Component k : allOf(root))
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()) && k.isShowing())
				return (AbstractButton) k;
		throw new AssertionError("no button " + text + " in " + root.getClass().getSimpleName());
	}

	/** Waits until the button is enabled, then queues its click on the EDT. */
	public static void click(Container root, String text) throws Exception {
		AbstractButton b = button(root, text);
		waitFor(b::isEnabled, "button " + text + " enabled");
		SwingUtilities.invokeLater(b::doClick);
	}

	public static void setText(JTextComponent t, String s) throws Exception {
		edt(() -> { t.setText(s); return null; });
	}

	/** The newest showing window of this class. */
	public static <T extends Window> T window(Class<T> c) throws Exception {
		List<T> found = new ArrayList<>();
		waitFor(() -> {
			found.clear();
			for (Window w : Window.getWindows())
				if (c.isInstance(w) && w.isShowing())
					found.add(c.cast(w));
			return !found.isEmpty();
		}, c.getSimpleName() + " showing");
		return found.get(found.size() - 1);
	}

	/** The showing JOptionPane, or null. */
	public static JOptionPane optionPane() {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && !all((JDialog) w, JOptionPane.class).isEmpty())
				return all((JDialog) w, JOptionPane.class).get(0);
		return null;
	}

	/** Waits for a message dialog, presses its button and returns its message. */
	public static String option(String buttonText) throws Exception {
		waitFor(() -> optionPane() != null, "message dialog");
		JOptionPane p = optionPane();
		String m = String.valueOf(p.getMessage());
		click(p, buttonText);
		waitFor(() -> !p.isShowing(), "message dialog closed");
		return m;
	}

	/** Waits (on the EDT's view of things) until cond holds; fails after TIMEOUT. */
	public static void waitFor(Callable<Boolean> cond, String what) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!edt(cond)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + " (windows: " + showing() + ")");
			Thread.sleep(100);
		}
	}

	public static <T> T edt(Callable<T> c) throws Exception {
		if (SwingUtilities.isEventDispatchThread())
			return c.call();
		Object[] r = new Object[1];
		Exception[] e = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				r[0] = c.call();
			} catch (Exception x) {
				e[0] = x;
			}
		});
		if (e[0] != null)
			throw e[0];
		@SuppressWarnings("unchecked") T t = (T) r[0];
		return t;
	}

	private static List<Component> allOf(Container root) {
		return all(root, Component.class);
	}

	private static String showing() {
		List<String> r = new ArrayList<>();
		for (Window w : Window.getWindows())
			if (w.isShowing())
				r.add(w.getClass().getSimpleName() + (w instanceof Frame ? "'" + ((Frame) w).getTitle() + "'" : ""));
		return r.toString();
	}
}
