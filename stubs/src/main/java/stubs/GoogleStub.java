/*
 * A STAND-IN for Google's calendar and distance-matrix services, for runs and tests on a machine
 * without them. It is not Google and not part of the planner: it answers only the few requests
 * the server makes, keeps its events in memory and loses them when it stops.
 *
 * Requests answered (paths matched by their ending, so any host or prefix works; a request line
 * may carry an absolute URI, as a client sends it to a proxy):
 *   POST .../accounts/ClientLogin            form Email, Passwd (service etc. ignored);
 *                                            200 "SID=..\nLSID=..\nAuth=<token>\n", or 403
 *                                            "Error=BadAuthentication" for a wrong password
 *   GET  .../calendar/feeds/default/allcalendars/full     Atom feed of the account's calendars
 *                                            (title; id ending in /<url-encoded calendar id>)
 *   GET  .../calendar/feeds/<calendar id>/private/full?start-min=..&start-max=..
 *                                            Atom feed of the events that end after start-min
 *                                            and start before start-max (either may be left out)
 *   POST .../calendar/feeds/<calendar id>/private/full     Atom entry (title, gd:when,
 *                                            gd:where, gd:extendedProperty); 201 with the entry
 *   DELETE .../calendar/feeds/<calendar id>/private/full/<event id>   200, or 404
 *   GET  .../maps/api/distancematrix/xml?origins=<lat lng>&destinations=<lat lng>&mode=..
 *                                            the haversine distance, and a time at 5 km/h for
 *                                            mode=walking, else at 30 km/h
 * Calendar requests need "Authorization: GoogleLogin auth=<token>" (401 otherwise) and a
 * calendar the account may see (403 otherwise; 404 for an unknown calendar).
 * Every answer is written in one piece with a Content-Length, and the connection is closed.
 *
 * Accounts file (plain text, one entry per line, fields separated by spaces, lines starting
 * with # and blank lines ignored):
 *   account <account> <password>
 *   calendar <calendar id> <account>[,<account>...] <title, may contain spaces>
 * The first account of a calendar owns it; the others see it shared (same events). An account
 * that owns no calendar gets a primary calendar whose id and title are the account name.
 * Example: the user alice has her own account, and shares the calendar titled "alice" with the
 * server's account:
 *   account alice@example.com secret
 *   account planner@example.com sppass
 *   calendar alice@example.com alice@example.com Alice
 *   calendar alice-shared alice@example.com,planner@example.com alice
 *
 * Run: java -cp stubs/target/classes stubs.GoogleStub <port> <accounts file>
 */
package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class GoogleStub {

	private static final String ATOM = "http://www.w3.org/2005/Atom";
	private static final String GD = "http://schemas.google.com/g/2005";
	private static final double WALKING_KM_PER_HOUR = 5;
	private static final double DRIVING_KM_PER_HOUR = 30;

	private final ServerSocket socket;
	private final Map<String, String> passwords = new LinkedHashMap<String, String>();
	private final Map<String, Calendar> calendars = new LinkedHashMap<String, Calendar>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private int nextEvent = 1;

	private static class Calendar {
		String id, title;
		List<String> accounts = new ArrayList<String>();
		List<Event> events = new ArrayList<Event>();
	}

	private static class Event {
		String id, title, where, startText, endText;
		Instant start, end;
		Map<String, String> properties = new LinkedHashMap<String, String>();
	}

	private static class Reply {
		int code;
		String type, body;

		Reply(int code, String type, String body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: GoogleStub <port> <accounts file>");
			System.exit(2);
		}
		GoogleStub stub = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Google stand-in listening on port " + stub.port());
	}

	/**
	 * Reads the accounts file and starts answering on the port (0 = any free port).
	 */
	public static GoogleStub start(int port, File accounts) throws IOException {
		GoogleStub stub = new GoogleStub(port, accounts);
		Thread t = new Thread(stub::serve, "google-stub-" + stub.port());
		t.start();
		return stub;
	}

	private GoogleStub(int port, File accounts) throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(accounts, StandardCharsets.UTF_8));
		for (String line = br.readLine(); line != null; line = br.readLine()) {
			String[] f = line.trim().split("\\s+", 4);
			if (f[0].isEmpty() || f[0].startsWith("#"))
				continue;
			if (f[0].equals("account") && f.length == 3) {
				passwords.put(f[1], f[2]);
			} else if (f[0].equals("calendar") && f.length == 4) {
				Calendar c = new Calendar();
				c.id = f[1];
				c.title = f[3];
				for (String a : f[2].split(","))
					c.accounts.add(a);
				calendars.put(c.id, c);
			} else {
				br.close();
				throw new IOException("Bad line in " + accounts + ": " + line);
			}
		}
		br.close();
		for (String a : passwords.keySet()) {
			boolean owns = false;
			for (Calendar c : calendars.values())
				owns |= c.accounts.get(0).equals(a);
			if (!owns && !calendars.containsKey(a)) {
				Calendar c = new Calendar();
				c.id = a;
				c.title = a;
				c.accounts.add(a);
				calendars.put(a, c);
			}
		}
		socket = new ServerSocket(port);
	}

	public int port() {
		return socket.getLocalPort();
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void serve() {
		while (!socket.isClosed()) {
			try {
				Socket s = socket.accept();
				new Thread(() -> exchange(s)).start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/**
	 * Reads one request and writes the whole answer at once.
	 */
	private void exchange(Socket s) {
		try (Socket so = s) {
			InputStream in = so.getInputStream();
			String[] request = line(in).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (String h = line(in); !h.isEmpty(); h = line(in)) {
				int k = h.indexOf(':');
				if (k > 0)
					headers.put(h.substring(0, k).trim().toLowerCase(), h.substring(k + 1).trim());
			}
			byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
			Reply r;
			try {
				URI uri = new URI(request[1]);
				String base = "http://" + headers.getOrDefault("host", "127.0.0.1:" + port());
				r = answer(request[0], uri.getRawPath(), query(uri.getRawQuery()), headers, new String(body, StandardCharsets.UTF_8), base);
			} catch (Exception e) {
				r = new Reply(400, "text/plain", "Bad request: " + e + "\n");
			}
			byte[] b = r.body.getBytes(StandardCharsets.UTF_8);
			String head = "HTTP/1.1 " + r.code + " " + (r.code < 300 ? "OK" : "Error") + "\r\n"
					+ "Content-Type: " + r.type + "; charset=UTF-8\r\n"
					+ "Content-Length: " + b.length + "\r\n"
					+ "Connection: close\r\n\r\n";
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			all.write(head.getBytes(StandardCharsets.ISO_8859_1));
			all.write(b);
			OutputStream out = so.getOutputStream();
			out.write(all.toByteArray());
			out.flush();
		} catch (Exception e) {
			// the client went away
		}
	}

	private synchronized Reply answer(String method, String path, Map<String, String> q, Map<String, String> headers, String body, String base)
			throws Exception {
		if (path.endsWith("/maps/api/distancematrix/xml"))
			return distance(q);
		if (path.endsWith("/accounts/ClientLogin")) {
			Map<String, String> form = query(body);
			String acc = form.get("Email");
			if (acc == null || !passwords.containsKey(acc) || !passwords.get(acc).equals(form.get("Passwd")))
				return new Reply(403, "text/plain", "Error=BadAuthentication\n");
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, acc);
			return new Reply(200, "text/plain", "SID=" + token + "\nLSID=" + token + "\nAuth=" + token + "\n");
		}
		int k = path.indexOf("/calendar/feeds/");
		if (k < 0)
			return new Reply(404, "text/plain", "Not found\n");
		String auth = headers.getOrDefault("authorization", "");
		int a = auth.indexOf("auth=");
		String acc = (a < 0) ? null : tokens.get(auth.substring(a + 5));
		if (acc == null)
			return new Reply(401, "text/plain", "Token invalid\n");
		String feeds = base + path.substring(0, k) + "/calendar/feeds";
		String[] p = path.substring(k + "/calendar/feeds/".length()).split("/");
		if (method.equals("GET") && path.endsWith("/default/allcalendars/full")) {
			StringBuilder sb = feed(feeds + "/default/allcalendars/full", acc + "'s calendars");
			for (Calendar c : calendars.values()) {
				if (!c.accounts.contains(acc))
					continue;
				String id = enc(c.id);
				sb.append("<entry><id>").append(feeds).append("/default/calendars/").append(id).append("</id>")
						.append("<title type='text'>").append(xml(c.title)).append("</title>")
						.append("<content type='application/atom+xml' src='").append(feeds).append("/").append(id).append("/private/full'/>")
						.append("</entry>\n");
			}
			return new Reply(200, "application/atom+xml", sb.append("</feed>\n").toString());
		}
		if (p.length < 3 || !p[1].equals("private") || !p[2].equals("full"))
			return new Reply(404, "text/plain", "Not found\n");
		Calendar c = calendars.get(URLDecoder.decode(p[0], StandardCharsets.UTF_8));
		if (c == null)
			return new Reply(404, "text/plain", "No such calendar\n");
		if (!c.accounts.contains(acc))
			return new Reply(403, "text/plain", "Forbidden\n");
		String events = feeds + "/" + enc(c.id) + "/private/full";
		if (method.equals("GET") && p.length == 3) {
			Instant min = q.containsKey("start-min") ? instant(q.get("start-min")) : null;
			Instant max = q.containsKey("start-max") ? instant(q.get("start-max")) : null;
			StringBuilder sb = feed(events, c.title);
			ArrayList<Event> found = new ArrayList<Event>();
			for (Event e : c.events) {
				if ((min == null || e.end.isAfter(min)) && (max == null || e.start.isBefore(max)))
					found.add(e);
			}
			found.sort((x, y) -> x.start.compareTo(y.start));
			for (Event e : found)
				sb.append(entry(e, events));
			return new Reply(200, "application/atom+xml", sb.append("</feed>\n").toString());
		}
		if (method.equals("POST") && p.length == 3) {
			Element root = parse(body).getDocumentElement();
			Event e = new Event();
			e.id = "e" + (nextEvent++);
			e.title = text(root, ATOM, "title");
			Element when = child(root, GD, "when");
			if (when == null)
				return new Reply(400, "text/plain", "No gd:when\n");
			e.startText = when.getAttribute("startTime");
			e.endText = when.getAttribute("endTime").isEmpty() ? e.startText : when.getAttribute("endTime");
			e.start = instant(e.startText);
			e.end = instant(e.endText);
			Element where = child(root, GD, "where");
			e.where = (where == null) ? "" : where.getAttribute("valueString");
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && GD.equals(n.getNamespaceURI()) && "extendedProperty".equals(n.getLocalName()))
					e.properties.put(((Element) n).getAttribute("name"), ((Element) n).getAttribute("value"));
			}
			c.events.add(e);
			return new Reply(201, "application/atom+xml", "<?xml version='1.0' encoding='UTF-8'?>\n" + entry(e, events).replaceFirst("<entry>",
					"<entry xmlns='" + ATOM + "' xmlns:gd='" + GD + "'>"));
		}
		if (method.equals("DELETE") && p.length == 4) {
			String id = URLDecoder.decode(p[3], StandardCharsets.UTF_8);
			if (c.events.removeIf(e -> e.id.equals(id)))
				return new Reply(200, "text/plain", "");
			return new Reply(404, "text/plain", "No such event\n");
		}
		return new Reply(405, "text/plain", "Method not allowed\n");
	}

	/**
	 * The distance-matrix answer for the first origin and destination.
	 */
	private static Reply distance(Map<String, String> q) {
		StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n<DistanceMatrixResponse>\n");
		String o = q.get("origins"), d = q.get("destinations");
		if (o == null || d == null)
			return new Reply(200, "application/xml", sb.append("<status>INVALID_REQUEST</status>\n</DistanceMatrixResponse>\n").toString());
		sb.append("<status>OK</status>\n<origin_address>").append(xml(o)).append("</origin_address>\n<destination_address>")
				.append(xml(d)).append("</destination_address>\n<row>\n<element>\n");
		try {
			String[] a = o.trim().split("[\\s,]+"), b = d.trim().split("[\\s,]+");
			double metres = haversine(Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(b[0]), Double.parseDouble(b[1]));
			double speed = "walking".equals(q.get("mode")) ? WALKING_KM_PER_HOUR : DRIVING_KM_PER_HOUR;
			long secs = Math.round(metres / 1000 / speed * 3600);
			long mins = Math.max(1, Math.round(secs / 60.0));
			sb.append("<status>OK</status>\n<duration>\n<value>").append(secs).append("</value>\n<text>").append(mins)
					.append(mins == 1 ? " min" : " mins").append("</text>\n</duration>\n<distance>\n<value>").append(Math.round(metres))
					.append("</value>\n<text>").append(String.format(java.util.Locale.ROOT, "%.1f km", metres / 1000)).append("</text>\n</distance>\n");
		} catch (RuntimeException e) {
			sb.append("<status>NOT_FOUND</status>\n");
		}
		return new Reply(200, "application/xml", sb.append("</element>\n</row>\n</DistanceMatrixResponse>\n").toString());
	}

	/**
	 * Great-circle distance in metres (the same radius as the server's own estimate).
	 */
	private static double haversine(double latA, double lngA, double latB, double lngB) {
		double dLat = Math.toRadians(latA - latB), dLng = Math.toRadians(lngA - lngB);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(latA)) * Math.cos(Math.toRadians(latB)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * Math.asin(Math.sqrt(h)) * 6372797.560856;
	}

	private static StringBuilder feed(String id, String title) {
		return new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n<feed xmlns='" + ATOM + "' xmlns:gd='" + GD + "'>\n<id>" + xml(id)
				+ "</id>\n<title type='text'>" + xml(title) + "</title>\n");
	}

	private static String entry(Event e, String events) {
		String href = xml(events + "/" + enc(e.id));
		StringBuilder sb = new StringBuilder("<entry><id>").append(href).append("</id>")
				.append("<title type='text'>").append(xml(e.title)).append("</title>")
				.append("<link rel='edit' type='application/atom+xml' href='").append(href).append("'/>")
				.append("<gd:where valueString='").append(xml(e.where)).append("'/>")
				.append("<gd:when startTime='").append(xml(e.startText)).append("' endTime='").append(xml(e.endText)).append("'/>");
		for (Map.Entry<String, String> x : e.properties.entrySet())
			sb.append("<gd:extendedProperty name='").append(xml(x.getKey())).append("' value='").append(xml(x.getValue())).append("'/>");
		return sb.append("</entry>\n").toString();
	}

	/**
	 * An RFC 3339 time, or a date alone (midnight UTC).
	 */
	private static Instant instant(String s) {
		if (s.length() == 10)
			return LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant();
		return OffsetDateTime.parse(s).toInstant();
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read())
			if (c != '\r')
				b.write(c);
		return b.toString(StandardCharsets.ISO_8859_1);
	}

	private static Map<String, String> query(String q) {
		Map<String, String> m = new HashMap<String, String>();
		if (q == null || q.isEmpty())
			return m;
		for (String kv : q.split("&")) {
			int k = kv.indexOf('=');
			if (k > 0)
				m.put(URLDecoder.decode(kv.substring(0, k), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(k + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	private static Element child(Element e, String ns, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ns.equals(n.getNamespaceURI()) && name.equals(n.getLocalName()))
				return (Element) n;
		}
		return null;
	}

	private static String text(Element e, String ns, String name) {
		Element c = child(e, ns, name);
		return (c == null) ? "" : c.getTextContent().trim();
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}
}
