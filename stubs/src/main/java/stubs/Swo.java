/*
 * STAND-IN for the external solver "swo", which is not available. This is NOT the real solver.
 * The server runs "./swo [flags] <user>.ecl" in its work folder and parses what this program prints
 * (Planner.plan). It reads the facts of the .ecl file and builds each plan with a simple greedy
 * search. Tasks are taken in file order, which the server has already sorted by the ordering
 * constraints. Each task goes to the earliest place inside its domain that keeps clear of other
 * pieces, travel times and the ordering and distance constraints. Implications are enforced
 * afterwards. Flags: -r N (plans), -a w0 w1 ... (weights), -j v (read but not used); any other
 * flag is skipped. The file name comes last.
 */
package stubs;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Swo {

	static final int MAX = Integer.MAX_VALUE;

	/** One task fact. Slots are 30 minutes; pieces are {start, length}. */
	static class Task {
		int id, dmin, dmax, smin, smax, c1, c2, p1, p2, loc;
		int[] locs, cand;
		boolean split;
		double du, u1, u2, util;
		List<int[]> dom = new ArrayList<int[]>();
		List<double[]> domU = new ArrayList<double[]>();
		List<int[]> pieces = new ArrayList<int[]>();

		int total() { return sum(pieces); }
		boolean done() { return total() > 0 && total() >= dmin; }
	}

	/** A binary fact between tasks a and b: distance d, and utility u for preferences. */
	static class Rel { int a, b, d; double u; }

	static List<Task> tasks = new ArrayList<Task>();
	static Map<Integer, Task> byId = new HashMap<Integer, Task>();
	static Map<Long, Integer> dists = new HashMap<Long, Integer>();
	static List<Rel> before, minD, maxD, imp, pBefore, pMin, pMax, pImp;
	static int[] owner, locAt;

	public static void main(String[] args) {
		StringBuilder out = new StringBuilder();
		try {
			long t0 = System.nanoTime();
			int plans = 1;
			List<Double> w = new ArrayList<Double>();
			boolean weights = false;
			for (int i = 0; i < args.length - 1; i++) {
				if (args[i].equals("-r"))
					plans = Integer.parseInt(args[++i]);
				else if (args[i].equals("-j"))
					i++;
				else if (args[i].equals("-a")) {
					weights = true;
					while (i + 2 < args.length && isNum(args[i + 1]))
						w.add(Double.parseDouble(args[++i]));
				}
			}
			if (!weights)
				for (int i = 0; i < 3; i++) w.add(1.0);
			read(new String(Files.readAllBytes(Paths.get(args[args.length - 1]))));
			Set<Long> first = null;
			for (int k = 0; k < plans; k++) {
				schedule(k, plans);
				Set<Long> used = new HashSet<Long>();
				for (Task t : tasks)
					if (t.id != 0)
						for (int[] p : t.pieces)
							for (int x = p[0]; x < p[0] + p[1]; x++)
								used.add(((long) t.id << 32) | x);
				if (k == 0 && used.isEmpty()) {
					out.setLength(0);
					out.append("PROBLEM NOT SOLVED\n");
					break;
				}
				double diff = 0;
				if (k == 0)
					first = used;
				else {
					Set<Long> both = new HashSet<Long>(first);
					both.retainAll(used);
					diff = (double) (first.size() + used.size() - 2 * both.size()) / (first.size() + used.size());
				}
				double[][] um = utilities();
				double q = 0, mq = 0;
				StringBuilder ut = new StringBuilder();
				for (int i = 0; i < w.size(); i++) {
					double u = i < 3 ? um[0][i] : 0;
					q += w.get(i) * u;
					mq += w.get(i) * (i < 3 ? um[1][i] : 0);
					ut.append(i > 0 ? "," : "").append(u);
				}
				out.append(String.format(Locale.ROOT, "%.3f", (System.nanoTime() - t0) / 1e9)).append('\n');
				t0 = System.nanoTime();
				out.append("quality(").append(q).append(")\n");
				out.append("difference(").append(diff).append(")\n");
				out.append("maxquality(").append(mq).append(")\n");
				out.append("planut(").append(ut).append(")\n");
				List<Task> uns = new ArrayList<Task>();
				for (Task t : tasks)
					if (t.id != 0 && t.total() < t.dmin)
						uns.add(t);
				out.append("nof_unsolved(").append(uns.size()).append(")\n");
				for (Task t : uns)
					out.append("task(").append(t.id).append(")\n");
				out.append("tasks\n");
				for (Task t : tasks) {
					out.append("taskid(").append(t.id).append(")\n");
					out.append("n_subtasks(").append(t.pieces.size()).append(")\n");
					for (int[] p : t.pieces)
						out.append("<").append(p[0]).append(", ").append(p[1]).append(">@").append(t.loc).append('\n');
				}
			}
		} catch (Exception e) {
			out.setLength(0);
			out.append("PROBLEM NOT SOLVED\n");
		}
		System.out.print(out);
		System.out.flush();
	}

	static boolean isNum(String s) {
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** A double from the file; Infinity and NaN count as 0. */
	static double num(String s) {
		double v = Double.parseDouble(s.trim());
		return Double.isInfinite(v) || Double.isNaN(v) ? 0 : v;
	}

	/** The groups of the first match of regex in s, or null. */
	static String[] grab(String s, String regex) {
		Matcher m = Pattern.compile(regex).matcher(s);
		if (!m.find())
			return null;
		String[] g = new String[m.groupCount()];
		for (int i = 0; i < g.length; i++)
			g[i] = m.group(i + 1);
		return g;
	}

	static void read(String text) {
		// A task fact runs to the next task fact or to nof_locations, so an unterminated
		// fact (a task the server wrote without a domain) still counts, with no domain.
		List<Integer> starts = new ArrayList<Integer>();
		for (int i = text.indexOf("task(id("); i >= 0; i = text.indexOf("task(id(", i + 1))
			starts.add(i);
		int horizon = 2;
		for (int n = 0; n < starts.size(); n++) {
			int end = n + 1 < starts.size() ? starts.get(n + 1) : text.length();
			int nl = text.indexOf("nof_locations(", starts.get(n));
			String s = text.substring(starts.get(n), nl >= 0 && nl < end ? nl : end);
			Task t = new Task();
			t.id = Integer.parseInt(grab(s, "id\\((\\d+)\\)")[0]);
			String[] g = grab(s, "loc\\(\\[([^\\]]*)\\]\\)");
			if (g == null)
				g = grab(s, "loc\\((\\d+)\\)");
			String[] ls = g[0].trim().isEmpty() ? new String[] {"0"} : g[0].split(",");
			t.locs = new int[ls.length];
			for (int i = 0; i < ls.length; i++)
				t.locs[i] = Integer.parseInt(ls[i].trim());
			t.loc = t.locs[0];
			g = grab(s, "dur\\((\\d+),\\s*(\\d+),\\s*([^,]+),\\s*(\\d+)\\)");
			t.dmin = Integer.parseInt(g[0]);
			t.dmax = Math.max(t.dmin, Integer.parseInt(g[1]));
			t.du = num(g[2]);
			t.split = g[3].equals("1");
			t.smin = Math.max(1, Integer.parseInt(grab(s, "smin\\((\\d+)\\)")[0]));
			t.smax = Math.max(t.smin, Integer.parseInt(grab(s, "smax\\((\\d+)\\)")[0]));
			g = grab(s, "prox_cons\\((\\d+),\\s*(\\d+)\\)");
			t.c1 = Integer.parseInt(g[0]);
			t.c2 = Integer.parseInt(g[1]);
			g = grab(s, "prox_prefs\\((\\d+),\\s*([^,]+),\\s*(\\d+),\\s*([^)]+)\\)");
			t.p1 = Integer.parseInt(g[0]);
			t.u1 = num(g[1]);
			t.p2 = Integer.parseInt(g[2]);
			t.u2 = num(g[3]);
			g = grab(s, "utility\\(([^)]+)\\)");
			t.util = g == null ? 0 : num(g[0]);
			TreeSet<Integer> cand = new TreeSet<Integer>();
			Matcher m = Pattern.compile("\\[(\\d+)\\.\\.(\\d+),([^,\\]]+),([^,\\]]+)\\]").matcher(s);
			while (m.find()) {
				int a = Integer.parseInt(m.group(1)), b = Integer.parseInt(m.group(2));
				t.dom.add(new int[] {a, b});
				t.domU.add(new double[] {num(m.group(3)), num(m.group(4))});
				for (int x = a; x <= b; x++)
					cand.add(x);
				horizon = Math.max(horizon, b + 1);
			}
			t.cand = new int[cand.size()];
			int i = 0;
			for (int x : cand)
				t.cand[i++] = x;
			tasks.add(t);
			byId.put(t.id, t);
		}
		owner = new int[horizon];
		locAt = new int[horizon];
		Matcher m = Pattern.compile("loc_dist\\((\\d+),(\\d+),(\\d+)\\)").matcher(text);
		while (m.find())
			dists.put(((long) Integer.parseInt(m.group(1)) << 32) | Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
		before = rels(text, "before", 2, false);
		minD = rels(text, "min_dist", 3, false);
		maxD = rels(text, "max_dist", 3, false);
		imp = rels(text, "implies", 2, false);
		pBefore = rels(text, "before", 2, true);
		pMin = rels(text, "min_dist", 3, true);
		pMax = rels(text, "max_dist", 3, true);
		pImp = rels(text, "implies", 2, true);
	}

	/** The facts name(a,b[,d]) (constraints) or name(a,b[,d],u) (preferences). */
	static List<Rel> rels(String text, String name, int ints, boolean pref) {
		String regex = name + "\\((\\d+),(\\d+)" + (ints == 3 ? ",(-?\\d+)" : "") + (pref ? ",([^,)]+)" : "") + "\\)\\.";
		List<Rel> list = new ArrayList<Rel>();
		Matcher m = Pattern.compile(regex).matcher(text);
		while (m.find()) {
			Rel r = new Rel();
			r.a = Integer.parseInt(m.group(1));
			r.b = Integer.parseInt(m.group(2));
			if (ints == 3)
				r.d = Integer.parseInt(m.group(3));
			if (pref)
				r.u = num(m.group(ints + 1));
			list.add(r);
		}
		return list;
	}

	static int sum(List<int[]> pieces) {
		int s = 0;
		for (int[] p : pieces)
			s += p[1];
		return s;
	}

	/** Travel time in slots; location 0 (anywhere) needs none, an unknown pair 48 (one day). */
	static int dist(int a, int b) {
		if (a == 0 || b == 0 || a == b)
			return 0;
		Integer d = dists.get(((long) a << 32) | b);
		return d == null ? 48 : d;
	}

	static Task partner(Rel r, Task t) {
		return r.a == t.id ? byId.get(r.b) : r.b == t.id ? byId.get(r.a) : null;
	}

	/** Plan k: every task but the dummy starts its search k/(plans+1) of the way into its domain. */
	static void schedule(int k, int plans) {
		Arrays.fill(owner, -1);
		for (Task t : tasks)
			t.pieces.clear();
		for (Task t : tasks) {
			if (t.id == 0) { // the dummy: slot 0 at the current location
				put(t, t.locs[0], 0, 1);
				continue;
			}
			List<int[]> best = new ArrayList<int[]>();
			int bestLoc = t.locs[0];
			for (int j = 0; j < t.locs.length && sum(best) < t.dmax; j++) {
				int loc = t.locs[(j + k) % t.locs.length];
				List<int[]> p = place(t, loc, k * t.cand.length / (plans + 1));
				if (sum(p) > sum(best)) {
					best = p;
					bestLoc = loc;
				}
			}
			if (sum(best) >= t.dmin)
				for (int[] p : best)
					put(t, bestLoc, p[0], p[1]);
		}
		for (boolean changed = true; changed; ) { // implies(A,B): no A without B
			changed = false;
			for (Rel r : imp) {
				Task a = byId.get(r.a), b = byId.get(r.b);
				if (a != null && b != null && a.done() && !b.done()) {
					for (int[] p : a.pieces)
						Arrays.fill(owner, p[0], p[0] + p[1], -1);
					a.pieces.clear();
					changed = true;
				}
			}
		}
	}

	/** The pieces task t gets at loc, searching from position off of its candidate starts. */
	static List<int[]> place(Task t, int loc, int off) {
		List<int[]> p = greedy(t, loc, off);
		if (sum(p) < t.dmin && off > 0)
			p = greedy(t, loc, off = 0);
		while (sum(p) < t.dmin && t.split && t.c2 < MAX && ++off < t.cand.length)
			p = greedy(t, loc, off);
		return p;
	}

	static List<int[]> greedy(Task t, int loc, int from) {
		List<int[]> got = new ArrayList<int[]>();
		if (!t.split) { // one piece, as long as possible
			for (int d = t.dmax; d >= Math.max(t.dmin, 1); d--)
				for (int i = from; i < t.cand.length; i++)
					if (fits(t, loc, t.cand[i], d)) {
						got.add(new int[] {t.cand[i], d});
						return got;
					}
			return got;
		}
		int tot = 0, lastEnd = 0;
		for (int i = from; i < t.cand.length && t.dmax - tot >= t.smin; i++) {
			int s = t.cand[i];
			if (!got.isEmpty() && s - lastEnd < Math.max(t.c1, 1))
				continue;
			if (!got.isEmpty() && t.c2 < MAX && s - lastEnd > t.c2)
				break;
			for (int d = Math.min(t.smax, t.dmax - tot); d >= t.smin; d--)
				if (fits(t, loc, s, d)) {
					put(t, loc, s, d);
					got.add(new int[] {s, d});
					tot += d;
					lastEnd = s + d;
					break;
				}
		}
		for (int[] p : got) { // only tried: take the pieces out again
			t.pieces.remove(t.pieces.size() - 1);
			Arrays.fill(owner, p[0], p[0] + p[1], -1);
		}
		return got;
	}

	static void put(Task t, int loc, int s, int d) {
		t.loc = loc;
		t.pieces.add(new int[] {s, d});
		Arrays.fill(owner, s, s + d, t.id);
		Arrays.fill(locAt, s, s + d, loc);
	}

	/** Whether slots s..s+d-1 are free for t at loc under the domain and the constraints. */
	static boolean fits(Task t, int loc, int s, int d) {
		boolean in = false;
		for (int[] iv : t.dom)
			in |= iv[0] <= s && s + d - 1 <= iv[1];
		if (!in)
			return false;
		for (int x = s; x < s + d; x++)
			if (owner[x] >= 0)
				return false;
		for (Rel r : before) {
			Task o = partner(r, t);
			if (o != null)
				for (int[] p : o.pieces)
					if (r.b == t.id ? p[0] + p[1] > s : s + d > p[0])
						return false;
		}
		if (!distOk(minD, t, s, d, true) || !distOk(maxD, t, s, d, false))
			return false;
		if (loc != 0) { // travel from the previous and to the next piece that has a location
			int p = s - 1, q = s + d;
			while (p >= 0 && (owner[p] < 0 || locAt[p] == 0))
				p--;
			while (q < owner.length && (owner[q] < 0 || locAt[q] == 0))
				q++;
			if (p >= 0 && s - p - 1 < dist(locAt[p], loc))
				return false;
			if (q < owner.length && q - s - d < dist(loc, locAt[q]))
				return false;
		}
		return true;
	}

	/** The gap between two pieces, in slots (negative when they overlap). */
	static int gap(int[] p, int s, int d) {
		return Math.max(p[0] - s - d, s - p[0] - p[1]);
	}

	static boolean distOk(List<Rel> rs, Task t, int s, int d, boolean min) {
		for (Rel r : rs) {
			Task o = partner(r, t);
			if (o != null)
				for (int[] p : o.pieces)
					if (min ? gap(p, s, d) < r.d : gap(p, s, d) > r.d)
						return false;
		}
		return true;
	}

	/** Whether every piece of a is at least (min) or at most d slots from every piece of b. */
	static boolean apart(Task a, Task b, int d, boolean min) {
		for (int[] p : a.pieces)
			for (int[] q : b.pieces)
				if (min ? gap(p, q[0], q[1]) < d : gap(p, q[0], q[1]) > d)
					return false;
		return true;
	}

	static boolean both(Rel r) {
		Task a = byId.get(r.a), b = byId.get(r.b);
		return a != null && b != null && a.done() && b.done();
	}

	/** Whether every piece of a ends before every piece of b starts. */
	static boolean ordered(Task a, Task b) {
		for (int[] p : a.pieces)
			for (int[] q : b.pieces)
				if (p[0] + p[1] > q[0])
					return false;
		return true;
	}

	/** Slot x's time-preference utility, interpolated between UA and UB of its interval. */
	static double slotUtil(Task t, int x) {
		for (int i = 0; i < t.dom.size(); i++) {
			int[] iv = t.dom.get(i);
			double[] u = t.domU.get(i);
			if (iv[0] <= x && x <= iv[1])
				return iv[1] == iv[0] ? u[0] : u[0] + (u[1] - u[0]) * (x - iv[0]) / (iv[1] - iv[0]);
		}
		return 0;
	}

	/**
	 * {got, best}: [0] own utility (utility and duration utility of each task done, the dummy's
	 * 1000 included), [1] time preferences (slot utilities and proximity preferences), [2] binary
	 * preferences that hold. best is the same with full durations and every preference held.
	 */
	static double[][] utilities() {
		double[] u = new double[3], m = new double[3];
		for (Task t : tasks) {
			double top = 0;
			for (double[] v : t.domU)
				top = Math.max(top, Math.max(v[0], v[1]));
			m[0] += t.util + t.du;
			m[1] += top * t.dmax + t.u1 + t.u2;
			if (!t.done())
				continue;
			u[0] += t.util + (t.dmax > t.dmin ? t.du * (t.total() - t.dmin) / (t.dmax - t.dmin) : t.du);
			boolean far = true, near = true;
			for (int i = 0; i < t.pieces.size(); i++) {
				int[] p = t.pieces.get(i);
				for (int x = p[0]; x < p[0] + p[1]; x++)
					u[1] += slotUtil(t, x);
				if (i > 0) {
					int g = gap(t.pieces.get(i - 1), p[0], p[1]);
					far &= g >= t.p1;
					near &= g <= t.p2;
				}
			}
			u[1] += (far ? t.u1 : 0) + (near ? t.u2 : 0);
		}
		for (Rel r : pBefore)
			u[2] += both(r) && ordered(byId.get(r.a), byId.get(r.b)) ? r.u : 0;
		for (Rel r : pMin)
			u[2] += both(r) && apart(byId.get(r.a), byId.get(r.b), r.d, true) ? r.u : 0;
		for (Rel r : pMax)
			u[2] += both(r) && apart(byId.get(r.a), byId.get(r.b), r.d, false) ? r.u : 0;
		for (Rel r : pImp) {
			Task a = byId.get(r.a), b = byId.get(r.b);
			u[2] += a == null || !a.done() || b != null && b.done() ? r.u : 0;
		}
		for (List<Rel> rs : List.of(pBefore, pMin, pMax, pImp))
			for (Rel r : rs)
				m[2] += r.u;
		return new double[][] {u, m};
	}
}
