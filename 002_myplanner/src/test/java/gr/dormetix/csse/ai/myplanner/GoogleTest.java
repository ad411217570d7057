/*
 * Tests the Google calendar jobs end to end: each test signs a user up, logs in over the encrypted
 * socket protocol as the applet does, and then checks what the Google service started by
 * TestServer holds, read over its HTTP feed. fresh, login, loadCalendars and solve wrap the
 * protocol exchanges, while post, events, feed, auth and http call the Google service directly on
 * TestServer.google().port(). Every task gets tomorrow's 09:00 to 13:00 UTC window, so expected
 * event times are built with at(). fresh must run before login, because login saves the data and
 * answers the start-up check before anything else is sent.
 */
package gr.dormetix.csse.ai.myplanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gr.dormetix.csse.ai.myplanner.data.Domain;
import gr.dormetix.csse.ai.myplanner.data.DomainPrefs;
import gr.dormetix.csse.ai.myplanner.data.MyPlannerData;
import gr.dormetix.csse.ai.myplanner.data.Properties;
import gr.dormetix.csse.ai.myplanner.data.SubTask;
import gr.dormetix.csse.ai.myplanner.data.SubTaskIndex;
import gr.dormetix.csse.ai.myplanner.data.Task;
import gr.dormetix.csse.ai.myplanner.data.TaskManager;

import java.io.File;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Google jobs as the applet drives them over the socket protocol, against the Google stand-in.
 */
public class GoogleTest {

	/**
	 * UTC is sent as the client's time zone and passed to update, so at() times and sub-task times
	 * share one zone; HOUR is in milliseconds.
	 */
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	private static final long HOUR = 3600000L;

	@BeforeClass
	public static void start() throws Exception {
		// Repeated calls return at once, so the server process is shared by every test class in
		// this JVM.
		TestServer.start();
	}

	@Test
	public void calendarsAreListedAndTheChoiceIsKeptAndUsed() throws Exception {
		ProtocolClient c = login(fresh("gtcal", "gtcal@test", "gpass"), new ArrayList<SubTaskIndex>());
		Properties p = loadCalendars(c);
		assertEquals(Arrays.asList("gtcal@test", "Work", "Trips"), Arrays.asList(p.googleCalendars()));
		assertEquals("gtcal@test", p.defaultCalendarID());
		// The sent Properties makes gtcal-work the default calendar and omits gtcal-trips; the
		// next load shows that both choices were stored.
		c.send("Sending Properties", new Properties("Work", "gtcal-work", list(p.googleCalendars()), list(p.googleCalendarsIDs()),
				list("gtcal-trips")));
		p = loadCalendars(c);
		assertEquals("gtcal-work", p.defaultCalendarID());
		assertTrue(p.isOmitted("gtcal-trips") && !p.isOmitted("gtcal@test"));
		// an entry in the omitted calendar is not busy time; the plan goes to the write calendar
		post("gtcal@test", "gtcal-trips", "Trip", at(9), at(11));
		// The Trip entry covers 09:00 to 11:00, but it sits in the omitted calendar, so the
		// one-hour Essay can still start at 09:00.
		c.send("Sending Task data", 1, task(1, "Essay"));
		solve(c, "System Solved");
		assertEquals(Arrays.asList("Essay " + at(9).toInstant()), events("gtcal@test", "gpass", "gtcal-work"));
		c.close();
	}

	@Test
	public void solveAvoidsOwnEntriesPostsReplacesAndRemoveTaskDeletes() throws Exception {
		ProtocolClient c = login(fresh("gtsolve", "gtsolve@test", "gpass"), new ArrayList<SubTaskIndex>());
		// Dentist takes 09:00 to 11:00 in the write calendar itself, so the earliest free hour in
		// the 09:00 to 13:00 window starts at 11:00.
		post("gtsolve@test", "gtsolve@test", "Dentist", at(9), at(11));
		c.send("Sending Task data", 1, task(1, "Essay"));
		TaskManager tm = solve(c, "System Solved");
		assertEquals(at(11), tm.getTask(1).subTasks()[0][0].getStartTime());
		solve(c, "System Solved"); // its own earlier entry is not busy time, and it is replaced
		// There are only two entries, so the second solve replaced the first Essay entry instead
		// of adding another.
		assertEquals(Arrays.asList("Dentist " + at(9).toInstant(), "Essay " + at(11).toInstant()),
				events("gtsolve@test", "gpass", "gtsolve@test"));
		c.send("Remove Task", 1);
		// Waiting for the Load Calendars reply gives the server time to handle Remove Task before
		// the feed is read.
		loadCalendars(c);
		assertEquals(Arrays.asList("Dentist " + at(9).toInstant()), events("gtsolve@test", "gpass", "gtsolve@test"));
		c.close();
	}

	@Test
	public void startUpCheckDeletesUntickedPastSubTasks() throws Exception {
		MyPlannerData data = fresh("gtpast", "gtpast@test", "gpass");
		Task t = task(1, "Walk");
		long now = System.currentTimeMillis();
		// Both sub-tasks ended a day or more ago, so the start-up check at login treats them as
		// past.
		t.setSubTasks(new SubTask[][] {{new SubTask(t, new Date(now - 26 * HOUR), new Date(now - 25 * HOUR), 2, "ANYWHERE"),
				new SubTask(t, new Date(now - 24 * HOUR), new Date(now - 23 * HOUR), 2, "ANYWHERE")}});
		data.getTaskManager().addTask(t);
		// update is called directly here, so both sub-tasks are in the calendar before the first
		// login.
		new GoogleManager(null, data, null).update(data.getTaskManager().tasks(), new Date(now - 48 * HOUR), UTC);
		assertEquals(2, events("gtpast@test", "gpass", "gtpast@test").size());
		// The ticked index points at the second sub-task (row 0, position 1), so only the unticked
		// first one is deleted.
		login(data, list(new SubTaskIndex(1, 0, 1))).close();
		assertEquals(Arrays.asList("Walk " + new Date(now - 24 * HOUR).toInstant()), events("gtpast@test", "gpass", "gtpast@test"));
	}

	@Test
	public void spAccountWritesToTheCalendarNamedAfterTheUser() throws Exception {
		ProtocolClient c = login(fresh("gtsp", "gtsp@test", "gpass"), new ArrayList<SubTaskIndex>());
		// After the switch, only a calendar named after the user is listed, and events go to
		// gtsp-shared under TestServer.SP_ACCOUNT, whose password TestServer writes to the
		// server's keys file.
		c.send("Use SP Account");
		assertArrayEquals(new String[] {"gtsp"}, loadCalendars(c).googleCalendars());
		c.send("Sending Task data", 1, task(1, "Essay"));
		solve(c, "System Solved");
		assertEquals(Arrays.asList("Essay " + at(9).toInstant()), events(TestServer.SP_ACCOUNT, "sppass", "gtsp-shared"));
		c.close();
	}

	@Test
	public void wrongGooglePasswordIsReported() throws Exception {
		// The Google password does not match gtcal@test, so Load Calendars sends a null Properties
		// and solve gets the connection error.
		ProtocolClient c = login(fresh("gtwrong", "gtcal@test", "nope"), new ArrayList<SubTaskIndex>());
		assertNull(loadCalendars(c));
		solve(c, "Could Not connect to Google account");
		c.close();
	}

	@Test
	public void locationUtilsPrintsDistanceTimeAndHaversine() throws Exception {
		String cp = Paths.get(LocationUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
		// LocationUtils runs in a child JVM with its HTTP proxy set to the Google service's port,
		// so its requests are answered there; stderr is merged into the output checked below.
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Dhttp.proxyHost=127.0.0.1",
				"-Dhttp.proxyPort=" + TestServer.google().port(), "-cp", cp, LocationUtils.class.getName()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertTrue(out, out.contains("distance in secs: 1795\n") && out.contains("distance in meters: 2493\n")
				&& out.contains("(without calling google): 2492.92"));
	}

	/** Signs the user up (once per work folder) and returns fresh data in place of his stored data. */
	private static MyPlannerData fresh(String user, String googleAccount, String googlePassword) throws Exception {
		// A repeat run in the same work folder gets "Unrecognized Login" for an existing user,
		// which is accepted too.
		String r = ProtocolClient.signUp(user, "pw", googleAccount, googlePassword);
		assertTrue(r, r.equals("Sign-up OK") || r.equals("Unrecognized Login"));
		// Deleting the stored file and re-reading the password file makes loadUserData return
		// empty data for a user this JVM knows.
		new File(user + ".spdata").delete();
		FileManager.getInstance().readPasswd();
		MyPlannerData data = FileManager.getInstance().loadUserData(user);
		assertTrue(data.haveAccessToGoogleAccount());
		return data;
	}

	/** Stores the data, logs in as the applet does and answers the start-up check with the ticked sub-tasks. */
	private static ProtocolClient login(MyPlannerData data, ArrayList<SubTaskIndex> ticked) throws Exception {
		// Saving first makes the server load exactly this data at login.
		FileManager.getInstance().saveData(data);
		ProtocolClient c = new ProtocolClient();
		assertEquals("Auth succeeded", c.login(data.user(), "pw"));
		c.readAfter("Sending Self Planner Data");
		c.readAfter("Just Validate Subtasks");
		c.send("Just Subtasks validated", ticked);
		assertEquals("Validated", c.in.readUTF());
		// The object that follows "Validated" is read and dropped.
		c.in.readObject();
		c.send("Sending Local Timezone data", UTC);
		return c;
	}

	private static Properties loadCalendars(ProtocolClient c) throws Exception {
		c.send("Load Calendars");
		return (Properties) c.readAfter("Sending Properties");
	}

	/** Solve System from anywhere; returns the TaskManager of the reply. */
	private static TaskManager solve(ProtocolClient c, String reply) throws Exception {
		// A null start location means solving from anywhere.
		c.send("Solve System", (Serializable) null);
		c.readAfter("Validate Subtasks");
		c.send("Subtasks validated", new ArrayList<SubTaskIndex>());
		assertEquals(reply, c.in.readUTF());
		// A double comes before the TaskManager in the reply and is skipped.
		c.in.readDouble();
		return (TaskManager) c.in.readObject();
	}

	/** One hour of work anywhere, tomorrow 09:00-13:00 UTC, in the default calendar. */
	private static Task task(int id, String name) {
		return new Task(id, name, 60, "ANYWHERE", new Domain(at(9), at(13)), new DomainPrefs(DomainPrefs.Pref.NO_PREF), null);
	}

	/** Tomorrow at this hour, UTC. */
	private static Date at(int hour) {
		// Midnight tomorrow in UTC plus whole hours, so at(9) is 09:00 UTC on the day after the
		// test runs.
		return Date.from(LocalDate.now(ZoneOffset.UTC).plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant().plusSeconds(hour * 3600L));
	}

	@SafeVarargs
	private static <T> ArrayList<T> list(T... items) {
		return new ArrayList<T>(Arrays.asList(items));
	}

	/** The user's own entry (no task mark), posted to the stand-in. */
	private static void post(String account, String calendar, String title, Date start, Date end) throws Exception {
		http("POST", feed(calendar), auth(account, "gpass"), "<entry xmlns='http://www.w3.org/2005/Atom' xmlns:gd='http://schemas.google.com/g/2005'>"
				+ "<title>" + title + "</title><gd:when startTime='" + start.toInstant() + "' endTime='" + end.toInstant() + "'/></entry>");
	}

	/** The stand-in's events of a calendar as "title start", in start order. */
	private static List<String> events(String account, String password, String calendar) throws Exception {
		// The lazy groups pair each entry's title with the first startTime after it, so the order
		// of the list follows the feed.
		Matcher m = Pattern.compile("<entry>.*?<title type='text'>(.*?)</title>.*?startTime='(.*?)'")
				.matcher(http("GET", feed(calendar), auth(account, password), null));
		List<String> list = new ArrayList<String>();
		while (m.find())
			list.add(m.group(1) + " " + m.group(2));
		return list;
	}

	private static String feed(String calendar) {
		// Calendar IDs such as gtcal@test contain '@', so they are URL-encoded into the path.
		return "/calendar/feeds/" + URLEncoder.encode(calendar, StandardCharsets.UTF_8) + "/private/full";
	}

	private static String auth(String account, String password) throws Exception {
		// (?s) lets .* span the reply's lines, so only the word characters after "Auth=" remain as
		// the token.
		return http("POST", "/accounts/ClientLogin", null, "Email=" + account + "&Passwd=" + password).replaceAll("(?s).*Auth=(\\w+).*", "$1");
	}

	private static String http(String method, String path, String auth, String body) throws Exception {
		HttpURLConnection h = (HttpURLConnection) new URL("http://127.0.0.1:" + TestServer.google().port() + path).openConnection();
		h.setRequestMethod(method);
		if (auth != null)
			h.setRequestProperty("Authorization", "GoogleLogin auth=" + auth);
		if (body != null) {
			h.setDoOutput(true);
			h.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		// getResponseCode sends the request; any status of 300 or above fails the test and names
		// the method and path.
		assertTrue(method + " " + path + " gave " + h.getResponseCode(), h.getResponseCode() < 300);
		return new String(h.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
