package gr.dormetix.csse.ai.myplanner;

import gr.dormetix.csse.ai.myplanner.data.MyPlannerData;
import gr.dormetix.csse.ai.myplanner.data.Properties;
import gr.dormetix.csse.ai.myplanner.data.SubTask;
import gr.dormetix.csse.ai.myplanner.data.Task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads and writes the user's Google calendars through the calendar interface that takes an
 * account and a password: a ClientLogin POST gives an auth token, Atom feeds list the account's
 * calendars and the events of a time range, an Atom entry is posted per sub-task and an event is
 * deleted by its edit link.
 * The addresses come from the system properties myplanner.google.login (the ClientLogin address)
 * and myplanner.google.calendar (the feeds root); their defaults are Google's.
 * The events posted here carry the extended property TASK_PROPERTY with the task id, so they are
 * not read back as the user's own busy times and can be found again for deletion.
 */
public class GoogleManager {

	private static final String LOGIN_PROPERTY = "myplanner.google.login";
	private static final String CALENDAR_PROPERTY = "myplanner.google.calendar";
	private static final String TASK_PROPERTY = "myplanner.task";

	private static final String ATOM = "http://www.w3.org/2005/Atom";
	private static final String GD = "http://schemas.google.com/g/2005";
	private static final int TIMEOUT = 60000;

	private static String spAccount = null;
	private static String spPassword = null;

	/**
	 * Only the server's guard thread uses this. No authorization receiver is ever started here,
	 * so it stays null.
	 */
	static Receiver receiver = null;

	interface Receiver {
		void stop();
	}

	private MyPlannerData data;
	private String auth = null; //token of the current session
	private String account = null; //account of the current session
	private boolean ownAccount; //whether the session is on the user's own account

	/**
	 * The user is looked up again at each login, because the password file is reloaded.
	 */
	public GoogleManager(User user, MyPlannerData data, Planner planner) {
		this.data = data;
	}

	/**
	 * Sets the server's own account (from spgcal), used for users without access to their own.
	 */
	public static void setSPAccount(String account, String password) {
		spAccount = account;
		spPassword = password;
	}

	/**
	 * Logins run to the end or throw, so no authorization is ever left pending.
	 */
	public boolean lock() {
		return false;
	}

	/**
	 * Opens a session on the user's own account, or on the server's account when the user has
	 * not given access to his. A refused login throws.
	 */
	public synchronized void login() throws Exception {
		String acc, pw;
		boolean own = data.haveAccessToGoogleAccount();
		if (own) {
			User u = FileManager.getInstance().getUser(data.user());
			if (u == null)
				throw new Exception("Unknown user " + data.user());
			acc = u.googleAccount();
			pw = u.googlePassword();
		} else {
			if (spAccount == null)
				throw new Exception("No server Google account");
			acc = spAccount;
			pw = spPassword;
		}
		auth = null;
		String reply = send("POST", System.getProperty(LOGIN_PROPERTY, "https://www.google.com/accounts/ClientLogin"),
				"application/x-www-form-urlencoded", "accountType=HOSTED_OR_GOOGLE&Email=" + enc(acc) + "&Passwd=" + enc(pw) + "&service=cl");
		for (String line : reply.split("\n")) {
			if (line.startsWith("Auth="))
				auth = line.substring(5).trim();
		}
		if (auth == null)
			throw new IOException("No auth token for " + acc);
		account = acc;
		ownAccount = own;
	}

	/**
	 * Lists the account's calendars (on the server's account only the one titled with the user's
	 * name), keeping the previous default and omitted calendars that still exist. Otherwise the
	 * default is the account's primary calendar, or the first one.
	 */
	public synchronized Properties getProperties() throws Exception {
		session();
		Document doc = parse(send("GET", feeds() + "/default/allcalendars/full", null, null));
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();
		for (Element e : children(doc.getDocumentElement(), ATOM, "entry")) {
			String name = text(e, "title");
			String id = text(e, "id");
			id = URLDecoder.decode(id.substring(id.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
			if (ownAccount || name.equals(data.user())) {
				names.add(name);
				ids.add(id);
			}
		}
		if (ids.isEmpty())
			throw new Exception("No calendar named " + data.user() + " in " + account);
		Properties old = data.properties();
		String defName = null, defId = null;
		ArrayList<String> omitted = new ArrayList<String>();
		for (int i = 0; i < ids.size(); i++) {
			if (old != null && old.isOmitted(ids.get(i)))
				omitted.add(ids.get(i));
			if (old != null && ids.get(i).equals(old.defaultCalendarID())) {
				defName = names.get(i);
				defId = ids.get(i);
			}
		}
		if (defId == null) {
			int k = Math.max(ids.indexOf(account), 0);
			defName = names.get(k);
			defId = ids.get(k);
			omitted.remove(defId);
		}
		return new Properties(defName, defId, names, ids, omitted);
	}

	/**
	 * The user's own entries from planDate to the latest task deadline in the calendars not
	 * omitted, each as {start, end}. Entries posted here are left out.
	 */
	public synchronized ArrayList<Date[]> getUserEntryDates(Date planDate, TimeZone tz) throws Exception {
		ArrayList<Date[]> dates = new ArrayList<Date[]>();
		Date to = planDate;
		for (Task t : data.getTaskManager().tasks()) {
			if (t.domain().deadlineDate().after(to))
				to = t.domain().deadlineDate();
		}
		if (!to.after(planDate))
			return dates;
		session();
		Properties p = calendars();
		for (String id : p.googleCalendarsIDs()) {
			if (p.isOmitted(id))
				continue;
			for (Event ev : events(id, planDate, to, tz)) {
				if (ev.taskId == null)
					dates.add(new Date[] {ev.start, ev.end});
			}
		}
		return dates;
	}

	/**
	 * Removes the tasks' entries that start after planDate, then posts every later sub-task not
	 * completed to the task's calendar (a calendar name; null means the default write calendar).
	 */
	public synchronized void update(Task[] tasks, Date planDate, TimeZone tz) throws Exception {
		Date from = (planDate != null) ? planDate : new Date();
		session();
		Properties p = calendars();
		HashMap<String, HashSet<String>> taskIds = new HashMap<String, HashSet<String>>();
		for (Task t : tasks) {
			String cal = calendarId(p, t.calendar());
			if (!taskIds.containsKey(cal))
				taskIds.put(cal, new HashSet<String>());
			taskIds.get(cal).add(String.valueOf(t.id()));
		}
		for (String cal : taskIds.keySet()) {
			for (Event ev : events(cal, from, null, tz)) {
				if (ev.taskId != null && taskIds.get(cal).contains(ev.taskId) && ev.start.after(from))
					send("DELETE", ev.edit, null, null);
			}
		}
		for (Task t : tasks) {
			if (t.isCompleted() || t.subTasks() == null)
				continue;
			String feed = eventFeed(calendarId(p, t.calendar()));
			for (SubTask[] row : t.subTasks()) {
				if (row == null)
					continue;
				for (SubTask st : row) {
					if (st == null || st.isCompleted() || !st.getStartTime().after(from))
						continue;
					String entry = "<entry xmlns='" + ATOM + "' xmlns:gd='" + GD + "'>"
							+ "<category scheme='" + GD + "#kind' term='" + GD + "#event'/>"
							+ "<title type='text'>" + xml(t.name()) + "</title>"
							+ "<gd:where valueString='" + xml(st.locationName()) + "'/>"
							+ "<gd:when startTime='" + time(st.getStartTime()) + "' endTime='" + time(st.getEndTime()) + "'/>"
							+ "<gd:extendedProperty name='" + TASK_PROPERTY + "' value='" + t.id() + "'/>"
							+ "</entry>";
					send("POST", feed, "application/atom+xml", entry);
				}
			}
		}
	}

	/**
	 * Deletes the entries posted for these sub-tasks (same start and end, in the task's calendar).
	 */
	public synchronized void delete(ArrayList<SubTask> subTasks, TimeZone tz) throws Exception {
		if (subTasks == null || subTasks.isEmpty())
			return;
		session();
		Properties p = calendars();
		for (SubTask st : subTasks) {
			for (Event ev : events(calendarId(p, st.partOf().calendar()), st.getStartTime(), st.getEndTime(), tz)) {
				if (ev.taskId != null && ev.start.equals(st.getStartTime()) && ev.end.equals(st.getEndTime()))
					send("DELETE", ev.edit, null, null);
			}
		}
	}

	/**
	 * Deletes the task's entries that start after from, in the calendar it writes to.
	 */
	public synchronized void deleteFutureTaskEntries(Task task, Date from, TimeZone tz) throws Exception {
		if (task == null)
			return;
		session();
		for (Event ev : events(calendarId(calendars(), task.calendar()), from, null, tz)) {
			if (String.valueOf(task.id()).equals(ev.taskId) && ev.start.after(from))
				send("DELETE", ev.edit, null, null);
		}
	}

	/**
	 * Deletes every entry posted here that starts after from, in all the current calendars.
	 */
	public synchronized void deleteFutureSPTasks(Date from, TimeZone tz) throws Exception {
		session();
		for (String id : calendars().googleCalendarsIDs()) {
			for (Event ev : events(id, from, null, tz)) {
				if (ev.taskId != null && ev.start.after(from))
					send("DELETE", ev.edit, null, null);
			}
		}
	}

	/**
	 * Logs in when there is no session yet or the account choice changed since.
	 */
	private void session() throws Exception {
		if (auth == null || ownAccount != data.haveAccessToGoogleAccount())
			login();
	}

	/**
	 * The stored calendars; on the server's account they are always read again, so that only
	 * the user's calendar is used.
	 */
	private Properties calendars() throws Exception {
		if (ownAccount && data.properties() != null)
			return data.properties();
		return getProperties();
	}

	/**
	 * The id of the calendar with that name, or of the default write calendar.
	 */
	private static String calendarId(Properties p, String name) {
		String[] names = p.googleCalendars();
		for (int i = 0; name != null && names != null && i < names.length; i++) {
			if (name.equals(names[i]))
				return p.googleCalendarsIDs()[i];
		}
		return p.defaultCalendarID();
	}

	private static String feeds() {
		return System.getProperty(CALENDAR_PROPERTY, "https://www.google.com/calendar/feeds");
	}

	private static String eventFeed(String calendarId) {
		return feeds() + "/" + enc(calendarId) + "/private/full";
	}

	/**
	 * The events of a calendar that end after from and start before to (null = no bound).
	 */
	private ArrayList<Event> events(String calendarId, Date from, Date to, TimeZone tz) throws Exception {
		String url = eventFeed(calendarId) + "?start-min=" + enc(time(from)) + ((to != null) ? "&start-max=" + enc(time(to)) : "")
				+ "&max-results=100000&singleevents=true";
		Document doc = parse(send("GET", url, null, null));
		ArrayList<Event> list = new ArrayList<Event>();
		for (Element e : children(doc.getDocumentElement(), ATOM, "entry")) {
			String edit = null, taskId = null;
			for (Element l : children(e, ATOM, "link")) {
				if ("edit".equals(l.getAttribute("rel")))
					edit = l.getAttribute("href");
			}
			for (Element x : children(e, GD, "extendedProperty")) {
				if (TASK_PROPERTY.equals(x.getAttribute("name")))
					taskId = x.getAttribute("value");
			}
			for (Element s : children(e, GD, "eventStatus")) {
				if (s.getAttribute("value").endsWith("canceled"))
					edit = null;
			}
			if (edit == null)
				continue;
			for (Element w : children(e, GD, "when")) {
				Event ev = new Event();
				ev.edit = edit;
				ev.taskId = taskId;
				ev.start = parseTime(w.getAttribute("startTime"), tz);
				ev.end = (w.getAttribute("endTime").length() > 0) ? parseTime(w.getAttribute("endTime"), tz) : ev.start;
				list.add(ev);
			}
		}
		return list;
	}

	/**
	 * One HTTP exchange, following redirects; a status of 400 or more throws.
	 */
	private String send(String method, String url, String contentType, String body) throws IOException {
		for (int redirects = 0; ; redirects++) {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setInstanceFollowRedirects(false);
			c.setConnectTimeout(TIMEOUT);
			c.setReadTimeout(TIMEOUT);
			c.setRequestMethod(method);
			c.setRequestProperty("GData-Version", "2");
			if (auth != null)
				c.setRequestProperty("Authorization", "GoogleLogin auth=" + auth);
			if (method.equals("DELETE"))
				c.setRequestProperty("If-Match", "*");
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
				OutputStream out = c.getOutputStream();
				out.write(body.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			int code = c.getResponseCode();
			String location = c.getHeaderField("Location");
			InputStream in = (code < 400) ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			if (in != null) {
				in.transferTo(reply);
				in.close();
			}
			String text = reply.toString(StandardCharsets.UTF_8);
			if (code >= 300 && code < 400 && location != null && redirects < 5) {
				url = location;
				continue;
			}
			if (code >= 300)
				throw new IOException(method + " " + url + " gave " + code + ": " + text.trim());
			return text;
		}
	}

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		dbf.setExpandEntityReferences(false);
		return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	private static ArrayList<Element> children(Element e, String ns, String name) {
		ArrayList<Element> list = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ns.equals(n.getNamespaceURI()) && name.equals(n.getLocalName()))
				list.add((Element) n);
		}
		return list;
	}

	private static String text(Element e, String name) {
		ArrayList<Element> list = children(e, ATOM, name);
		return list.isEmpty() ? "" : list.get(0).getTextContent().trim();
	}

	/**
	 * An RFC 3339 time, or a date alone for an all-day entry (midnight in tz).
	 */
	private static Date parseTime(String s, TimeZone tz) {
		if (s.length() == 10)
			return Date.from(LocalDate.parse(s).atStartOfDay(tz.toZoneId()).toInstant());
		return Date.from(OffsetDateTime.parse(s).toInstant());
	}

	private static String time(Date d) {
		return DateTimeFormatter.ISO_INSTANT.format(d.toInstant());
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String xml(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	private static class Event {
		String edit; //edit link
		String taskId; //TASK_PROPERTY value, null for the user's own entries
		Date start, end;
	}
}
