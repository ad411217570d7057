/*
 * Keeps the user list for a multi-user planner and moves each user's data between memory and
 * files. An in-memory list of users, filled by readPasswd and rewritten in full by savePassFile
 * after every add, delete or change, backs login checks, which compare the first 24 characters of
 * Base64 MD5 hashes. Serialized MyPlannerData for each user is read by loadUserData and written by
 * saveData. loadLocations builds a LocationManager from a user's .map and .dis files.
 * savePlannerData turns a Planner's tasks, locations, constraints and preferences into a text file
 * of Prolog-style facts named after the user with the .ecl suffix.
 */
package gr.dormetix.csse.ai.myplanner;

import gr.dormetix.csse.ai.myplanner.data.BinaryConstraint;
import gr.dormetix.csse.ai.myplanner.data.BinaryManager;
import gr.dormetix.csse.ai.myplanner.data.BinaryPreference;
import gr.dormetix.csse.ai.myplanner.data.DomainManager;
import gr.dormetix.csse.ai.myplanner.data.Location;
import gr.dormetix.csse.ai.myplanner.data.LocationClass;
import gr.dormetix.csse.ai.myplanner.data.LocationClassManager;
import gr.dormetix.csse.ai.myplanner.data.LocationManager;
import gr.dormetix.csse.ai.myplanner.data.MyPlannerData;
import gr.dormetix.csse.ai.myplanner.data.NewDomainPrefs;
import gr.dormetix.csse.ai.myplanner.data.Task;
import gr.dormetix.csse.ai.myplanner.data.TaskManager;
import gr.dormetix.csse.ai.myplanner.data.Template;
import gr.dormetix.csse.ai.myplanner.data.TemplateManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import java.util.Base64;

/**
 * One instance serves the whole process through getInstance, and every user-list method shares its
 * passwd list.
 */
public class FileManager {

	/**
	 * Relative file name of the user list. It resolves against the working directory, as do the
	 * other files this class opens.
	 */
	public static final String PASSWD = "sppasswd";
	/**
	 * Relative file name read by loadGoogleAcc. Its first line holds an account name and an
	 * encrypted password separated by whitespace.
	 */
	public static final String GCALPASS = "spgcal";
	
	private static FileManager instance = null;
	
	/**
	 * Users held in memory. readPasswd replaces this list in full, and savePassFile writes it back
	 * in full after every change.
	 */
	private ArrayList<User> passwd = new ArrayList<User>();
	/**
	 * The basic encoder emits no line breaks. It is used for both hashes and encrypted values.
	 */
	private Base64.Encoder encoder = Base64.getEncoder();
	/**
	 * The MIME decoder skips line separators and other characters outside the Base64 alphabet, so
	 * wrapped input still decodes.
	 */
	private Base64.Decoder decoder = Base64.getMimeDecoder();
	/**
	 * Holds a clone of the shared CryptoManager. encrypt and decrypt both go through it.
	 */
	private CryptoManager crypto = (CryptoManager) CryptoManager.getInstance().clone();
	
	/**
	 * Creates the instance on the first call. The constructor reads no file, so readPasswd must
	 * run before the user methods see stored users.
	 */
	public static FileManager getInstance() {
		if (instance == null)
			instance = new FileManager();
		return instance;
	}
	
	private FileManager() {
	}

	/**
	 * Rejects a login already in the list with IllegalArgumentException, then rewrites the whole
	 * file. If the write throws, the user stays added in memory.
	 */
	public synchronized void addUser(User u) throws IOException {
		if (userExists(u.user()))
			throw new IllegalArgumentException("User exists");
		passwd.add(u);
		savePassFile();
	}

	/**
	 * Checks the login first, then removes the entry that User.equals matches with u, then
	 * rewrites the file.
	 */
	public synchronized void deleteUser(User u) throws IOException {
		if (!userExists(u.user()))
			throw new IllegalArgumentException("User does not exist");
		passwd.remove(u);
		savePassFile();
	}

	/**
	 * Checks oldPassword against the hash stored in the passed User object. The new hash is stored
	 * on the list entry found by login, and the file is then saved.
	 */
	public synchronized void changePassword(User u, String oldPassword, String newPassword) throws IOException {
		if (!userExists(u.user()))
			throw new IllegalArgumentException("User does not exist");
		String coldPass = hash(oldPassword);
		// Only the first 24 characters are compared: a 16-byte MD5 digest is 24 Base64 characters,
		// and hash appends a newline after them.
		if (!u.pass().substring(0, 24).equals(coldPass.substring(0, 24)))
			throw new IllegalArgumentException("Did not auth user");
		String cnewPass = hash(newPassword);
		User user = getUser(u.user());
		user.changePassword(cnewPass);
		savePassFile();
	}
	
	/**
	 * Stores the account and password on the list entry as given. savePassFile encrypts the
	 * password only when it writes the file.
	 */
	public synchronized void changeGoogleAccount(User u, String googleAccount, String googlePassword) throws IOException {
		if (!userExists(u.user()))
			throw new IllegalArgumentException("User does not exist");
		User user = getUser(u.user());
		user.changeGoogleAccount(googleAccount);
		user.changeGooglePassword(googlePassword);
		savePassFile();
	}
	
	/**
	 * Writes one line per user: login, password hash, Google account and encrypted Google
	 * password, separated by spaces.
	 */
	protected void savePassFile() throws IOException {
		// The old file is copied to the .backup file first, because the FileWriter below truncates
		// it.
		backUpPassFile();
		BufferedWriter bw = new BufferedWriter(new FileWriter(PASSWD, false));
		for (Iterator it = passwd.iterator(); it.hasNext(); ) {
			User u = (User) it.next();
			String encPass;
			try {
				encPass = encrypt(u.googlePassword());
			} catch (Exception e) {
				encPass = u.googlePassword();
			}
			// With false, format strips every newline. This removes the newline that hash appends
			// to the stored password and keeps each user on one line.
			String toWrite = format(u.user() + " " + u.pass() + " " + u.googleAccount() + " " + encPass, false);
			bw.write(toWrite + "\n");
		}
		bw.close();
	}
	
	/**
	 * A missing file means nothing to back up. Otherwise the file is copied line by line while the
	 * reader reports ready, and every line ends with a newline.
	 */
	protected void backUpPassFile() throws IOException {
		if (!new File(PASSWD).exists())
			return;
		BufferedReader br = new BufferedReader(new FileReader(PASSWD));
		BufferedWriter bw = new BufferedWriter(new FileWriter(PASSWD + ".backup", false));
		while (br.ready()) {
			String s = br.readLine();
			bw.write(s + "\n");
		}
		bw.close();
		br.close();
	}
	
	/**
	 * Parses the user file into a new list and swaps it in only after the whole file is read, so a
	 * read that throws leaves the previous list in place.
	 */
	protected synchronized void readPasswd() throws IOException {
		ArrayList<User> passwd = new ArrayList<User>();
		// When the file is absent, this returns at once and the current list stays as it was.
		if (!new File(PASSWD).exists())
			return;
		BufferedReader br = new BufferedReader(new FileReader(PASSWD));
		String s[] = new String[256];
		while (br.ready()) {
			// Fields 1 to 4 start as undef, so a line with only a login and a hash gets undef for
			// the Google account and password. loadUserData tests for that value.
			for (int k = 0; k < 5; k++)
				s[k] = "undef";
			s[1] = "!" + s[1];
			// Tokens fill s from index 1, so after the loop i is one more than the token count.
			// For example, login hash account gives i = 4.
			int i = 1;
			s[0] = br.readLine();
			StringTokenizer st = new StringTokenizer(s[0]);
			while (st.hasMoreTokens()) {
				s[i] = st.nextToken();
				i++;
			}
			// Lines with fewer than two tokens, blank lines included, are skipped.
			if (i < 3) // wrong line
				continue;
			if (s[0].length() > 5 && i < 3)
				throw new IOException("Corrupted passwd file");
			// Tokens past the fourth are read into s but ignored.
			passwd.add(new User(s[1], s[2], s[3], s[4]));
		}
		br.close();
		this.passwd = passwd;
	}
	
	/**
	 * Reads only the first line of the file. The first token is the account name; the second is
	 * decrypted, and both go to GoogleManager. A missing file or a line with fewer than two tokens
	 * throws to the caller.
	 */
	public void loadGoogleAcc() throws Exception {
		BufferedReader br = new BufferedReader(new FileReader(GCALPASS));
		String s = br.readLine();
		StringTokenizer st = new StringTokenizer(s);
		String u = st.nextToken();
		String p = decrypt(st.nextToken());
		GoogleManager.setSPAccount(u, p);
		br.close();
	}

	public boolean userExists(String login) {
		if (getUser(login) != null)
			return true;
		return false;
	}
	
	/**
	 * Linear search by exact, case-sensitive login. Returns null when no entry matches.
	 */
	public synchronized User getUser(String login) {
		for (Iterator it = passwd.iterator(); it.hasNext(); ) {
			User u = (User) it.next();
			if (u.user().equals(login))
				return u;
		}
		return null;
	}
	
	/**
	 * Only the first entry with this login is checked. Its stored hash and the hash of password
	 * must agree on the first 24 characters. An unknown login gives false.
	 */
	public synchronized boolean authUser(String login, String password) {
		for (Iterator it = passwd.iterator(); it.hasNext(); ) {
			User u = (User) it.next();
			if (u.user().equals(login)) {
				String pass = hash(password);
				return u.pass().substring(0, 24).equals(pass.substring(0, 24));
			}
		}
		return false;
	}

	/**
	 * Returns a new array in list order. The User objects in it are the same ones the list holds.
	 */
	public synchronized User[] getAllUsers() {
		User[] users = new User[passwd.size()];
		Iterator<User> it = passwd.iterator();
		int i = 0;
		while (it.hasNext()) {
			users[i] = it.next();
			i++;
		}
		return users;
	}
	
	/**
	 * Encrypts the platform-default bytes of s and returns them Base64 encoded. Results of 79
	 * characters or more also go through newline removal.
	 */
	public String encrypt(String s) throws Exception {
		return format(encoder.encodeToString(crypto.enc(s.getBytes())), true);
	}

	/**
	 * Inverse of encrypt: Base64 decode, decrypt, then build a String with the platform default
	 * charset.
	 */
	public String decrypt(String s) throws Exception {
		return new String(crypto.dec(decoder.decode(s)));
	}
	
	/**
	 * With checkLength true, strings under 79 characters come back unchanged. Otherwise, and
	 * always when checkLength is false, every newline character is removed.
	 */
	private static String format(String unformated, boolean checkLength) {
		if (checkLength == true && unformated.length() < 79)
			return unformated;

		char[] t = unformated.toCharArray();
		StringBuffer formated = new StringBuffer(t.length);
		for (int i = 0; i < t.length; i++)
			if (t[i] != '\n')
				formated.append(t[i]);
		return formated.toString();
	}

	/**
	 * Returns the Base64 MD5 digest of the text followed by a newline, 25 characters in all, or
	 * null if MD5 is unavailable.
	 */
	public String hash(String text) {
		byte msg[] = text.getBytes();
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(msg);
			// At 25 characters the string is under 79, so format keeps the newline. savePassFile
			// strips it when it writes the file.
			return format(encoder.encodeToString(md5.digest()) + "\n", true);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
	
	/**
	 * Writes the .ecl facts in a fixed order: the task count, the dummy task when enabled, one
	 * fact per included task, the location count and distance matrix, and then, for each kind of
	 * constraint and preference, a count fact followed by its entries. A task the planner omits is
	 * left out, together with every constraint and preference that names it.
	 */
	public void savePlannerData(Planner planner) throws IOException {
		MyPlannerData data = planner.userData();
		BufferedWriter bw = new BufferedWriter(new FileWriter(data.user() + ".ecl", false));
		Task[] tasks = planner.orderedTasks();
		Location[] locs =  data.getLocationManager().getLocations();
		BinaryConstraint[] consts = planner.expandedConstraints();
		BinaryConstraint[] dminc, dmaxc, impc;
		BinaryPreference[] prefs, dminp, dmaxp, impp;
		// Per-slot utility for the current task's domain. The switches below reassign it for each
		// task.
		double[] utime = null;
		// With periodic tasks, MyPlannerData expands every list except the ordering constraints
		// from the ordered tasks. Otherwise the lists come straight from the binary managers.
		if (Planner.SUPPORT_PERIODIC_TASKS){
			dminc = data.expandDminConstraints(planner.orderedTasks());
			dmaxc = data.expandDmaxConstraints(planner.orderedTasks());
			impc = data.expandImpConstraints(planner.orderedTasks());
			prefs = data.expandPreferences(planner.orderedTasks());
			dminp = data.expandDminPreferences(planner.orderedTasks());
			dmaxp = data.expandDmaxPreferences(planner.orderedTasks());
			impp = data.expandImpPreferences(planner.orderedTasks());
		} else {
			prefs =  data.getBinaryManager().preferences();
			dminc = data.getDistMinBinaryManager().constraints();
			dminp = data.getDistMinBinaryManager().preferences();
			dmaxc = data.getDistMaxBinaryManager().constraints();
			dmaxp = data.getDistMaxBinaryManager().preferences();
			impc = data.getImpBinaryManager().constraints();
			impp = data.getImpBinaryManager().preferences();
		}
		int pref=0;
		String taskLoc = "";
		double utility = 0, utilization=0, unaryUtil=0;
		int pmindis = 0;
		double pmindisutil = 0;
		int pmaxdis = 0;
		double pmaxdisutil = 0;
		// The plan date split by MathDistrUtils for the client's time zone. Its first two entries
		// feed the distribution builders.
		int[] planTime = MathDistrUtils.parseDate(planner.planDate(),planner.clientTimeZone());
		// notincluded[i] marks tasks[i] as omitted, so the constraint sections can skip any pair
		// that references it.
		boolean [] notincluded = new boolean[ tasks.length ];
		for(int i=0; i< notincluded.length; i++)
		    notincluded[i] = false;
		int numOfTasks = Planner.USE_DUMMY_TASK ? planner.numOfTasks() + 1 : planner.numOfTasks();
		
		bw.write("nof_tasks(" + numOfTasks + ").\n");
		
		// The dummy task takes id 0, sits at the planner's current location and has a one-slot
		// duration and domain. Every real task id is therefore shifted up by one.
		if(Planner.USE_DUMMY_TASK) {
			// Location ids are written one higher than Location.id(), which leaves 0 for a missing
			// location. For example, id 4 is written as 5.
			int locida = planner.currentLocation().id() + 1;
			bw.write("task(id(0), " +
					"task_locs(1), loc([" + locida + "])" +
					", dur(1, 1, 0.000000, 0), smin(1), smax(1), " +
					"prox_cons(0, " + Integer.MAX_VALUE + "), " +
					"prox_prefs(0, 0.000000, " + Integer.MAX_VALUE + ", 0.000000), " +
					"utility(1000.000000), utilization(1.000000), domain([[0..1,0.0,0.0]])).\n");
		}
		
		for (int i=0; i<tasks.length; i++) {
		    if(planner.isTaskOmitted(tasks[i])){
			notincluded[i] = true;
			continue;
		    }
		    // The name may resolve to a plain location or, when location classes are enabled, to a
		    // class that expands to several locations.
		    Location loc = data.getLocation(tasks[i].locationName());
		    if(Planner.ENABLE_LOCATION_CLASSES && loc != null && loc instanceof LocationClass) {
		    	Location[] tlocs = planner.locationsOfAClass((LocationClass)loc);
		    	if(tlocs != null && tlocs.length != 0){
		    		// Builds, for example, task_locs(2), loc([3,5]) for a class whose locations
		    		// have ids 2 and 4. A class with no locations gets loc([0]).
		    		taskLoc = "task_locs(" + tlocs.length + "), loc([";
		    		for(int m=0; m < tlocs.length; m++) {
				    	int locidb = (tlocs[m]!= null) ? tlocs[m].id() : -1;
				    	int locida = locidb + 1;
				    	taskLoc += locida;
				    	if(m==(tlocs.length-1) )
				    		taskLoc += "])";
				    	else
				    		taskLoc += ",";
		    		}
		    	} else
		    		taskLoc = "task_locs(1), loc([0])"; //if no locations of its classe exist
		    	
		    } else {
		    	// Without location classes, the single loc(n) form is written. A name that
		    	// resolves to nothing gives 0.
		    	int locidb = (loc != null) ? loc.id() : -1;
		    	int locida = locidb + 1;
		    	taskLoc = Planner.ENABLE_LOCATION_CLASSES ? "task_locs(1), loc([" + locida + "])" : "loc(" + locida + ")";
		    }
		    
		    
		    // The second argument is 1 when the dummy task is in use and 0 otherwise, and is
		    // passed on to the planner's interval filtering.
		    int[][] domain = Planner.USE_DUMMY_TASK ? planner.getFilteredTaskIntervals(tasks[i], 1) : planner.getFilteredTaskIntervals(tasks[i], 0);

		    // Durations and distances are divided by 30 with integer division into the slot unit
		    // of the output, so 90 becomes 3 and 100 also becomes 3.
		    int durMin = tasks[i].durationMin() / 30;
		    int durMax = tasks[i].duration() / 30;
		    double durUtil = tasks[i].durationUtil();
		    // tasks[i] gets id i + 1 with the dummy task and i without it, the same shift the
		    // constraint sections apply.
		    int taskID = Planner.USE_DUMMY_TASK ? i + 1 : i;
		    utility = tasks[i].utility();
		    utilization = tasks[i].utilization();
		    bw.write("task(id(" + taskID + "), " +
			     taskLoc + ", dur(" +
			     durMin + ", " + durMax + ", " + durUtil);
		    // The flag after durUtil is 1 for interruptible tasks, which also get their own part
		    // sizes and a minimum and maximum gap between parts. Other tasks use the total
		    // duration bounds as part bounds and an unlimited gap.
		    if(tasks[i].isInterruptible()){
		    	int mindur = tasks[i].minDuration() / 30;
		    	int maxdur = tasks[i].maxDuration() / 30;
		    	int mindis = tasks[i].minDistance() / 30;
				// Integer.MAX_VALUE stands for no upper limit and is written unscaled.
				int maxDis = tasks[i].maxDistance();
				if(maxDis < Integer.MAX_VALUE)
					maxDis=maxDis / 30;

				bw.write(", 1), smin(" + mindur + "), smax(" + maxdur + "), " +
						"prox_cons(" + mindis + ", " + maxDis + "), ");

			} else{
				bw.write(", 0), smin(" + durMin + "), smax(" + durMax + "), " +
			             "prox_cons(0, " + Integer.MAX_VALUE + "), ");
			}
		    pmindis = tasks[i].getProxPreferenceMinDis() / 30;
		    pmindisutil = tasks[i].getProxPreferenceMinDisUtil();
		    // The preferred maximum distance follows the same rule: MAX_VALUE is written unscaled.
		    pmaxdis = tasks[i].getProxPreferenceMaxDis();
		    if(pmaxdis < Integer.MAX_VALUE)
			pmaxdis = pmaxdis / 30;
		    pmaxdisutil = tasks[i].getProxPreferenceMaxDisUtil();
		    bw.write("prox_prefs(" + pmindis + ", " + pmindisutil + ", " + pmaxdis 
			     + ", " + pmaxdisutil + "), ");
		    // A task with no interval is reported on the server console and still written, with an
		    // empty domain.
		    if(domain == null || domain.length == 0) {
			MyPlannerServer.getInstance().console().write(data.user() 
			  + ": NULL or empty domain for Task " + tasks[i].name() + "\n");
			bw.write("utility(" + tasks[i].utility() + "), utilization(" + tasks[i].utilization() + "), domain([])).\n");
			continue;
		    }
			// The end of the last interval, so arrays indexed by slot number minus one reach every
			// interval end.
			int domlength = domain[domain.length - 1][1];
			
			// NewDomainPrefs pick one of the MathDistrUtils time-of-day distributions, sized
			// domlength + 47 and scaled by newPrefUtil. The other preference kinds are computed
			// here slot by slot.
			if (tasks[i].domainPrefs() instanceof NewDomainPrefs) {
				NewDomainPrefs newPref = (NewDomainPrefs)tasks[i].domainPrefs();
				unaryUtil = newPref.newPrefUtil();
				switch (newPref.newPref()) {

				case MORNING:
					utime = MathDistrUtils.createMorningDist(domlength + 47, unaryUtil, planTime[0], planTime[1]);
					break;
				case AFTERNOON:
					utime = MathDistrUtils.createNounDistr(domlength + 47, unaryUtil, planTime[0], planTime[1]);
					break;
				case EVENING:
					utime = MathDistrUtils.createEveningDist(domlength + 47, unaryUtil, planTime[0], planTime[1]);
					break;
				case NOT_AFTERNOON:
					utime = MathDistrUtils.createNonNounDistr(domlength + 47, unaryUtil, planTime[0], planTime[1]);
					break;
				default:
					break;
				}
			} else {
				// Slot t + 1 of the domain maps to utime[t].
				utime = new double [domlength];

				unaryUtil = tasks[i].domainPrefs().maxUtility();
				// A maximum utility of zero is treated as 1.0.
				if (unaryUtil == 0.0)
				{
					unaryUtil=1.0;
				}
				switch (tasks[i].domainPrefs().pref()) {

				case NO_PREF:
					pref = 0;
					for (int t=0; t<domlength; t++)
						utime[t] = 0.0;
					break;

				// Rises from 0 by unaryUtil / (durMin * domlength) per slot. With unaryUtil 1,
				// durMin 2 and domlength 10, the step is 0.05 and the last slot gets 0.45.
				case LINEAR_ASC:
					pref = 1;
					utime[0] = 0.0;
					for (int t=1; t<domlength; t++)
						utime[t] = utime[t-1] + (unaryUtil / (((double)durMin) * domlength));
					break;

				// Starts at unaryUtil and falls by the same step each slot.
				case LINEAR_DESC:
					pref = -1;
					utime[0] = unaryUtil;
					for (int t=1; t<domlength; t++)
						utime[t] = utime[t-1] - (unaryUtil / (((double)durMin) * domlength));
					break;

				// Slots before the task's step point get 0 and the rest get unaryUtil / durMin, so
				// utility 1 and durMin 2 give 0.5 from the step point on. STEP_DESC swaps the two
				// halves.
				case STEP_ASC:
					pref = 2;
					int stp = tasks[i].getStepPoint(planner.planDate(), planner.clientTimeZone());
					for (int t=0; t<domlength; t++) {
						if (t<stp)
							utime[t] = 0.0;
						else
							utime[t] = unaryUtil / durMin;
					}
						break;
			
				case STEP_DESC:
					pref = -2;
					stp = tasks[i].getStepPoint(planner.planDate(), planner.clientTimeZone());
					for (int t=0; t<domlength; t++) {
						if (t<stp)
							utime[t] = unaryUtil / durMin;
					else
						utime[t] = 0.0;
				}
				break;

				default:
					break;
				}

			}



		    bw.write("utility(" + utility
			     + "), utilization(" + utilization
			     + "), ");
		    if (domain != null && domain.length > 0) {
			bw.write("domain([");
			int k;
			// Each interval is written as [start..end,u(start),u(end)], with utilities read at
			// index slot minus one. The last interval is written after the loop without a trailing
			// comma and closes the fact.
			for (k = 0; k < (domain.length - 1); k++)
			    bw.write("[" + domain[k][0] + ".." + domain[k][1] + ","
				     + utime[domain[k][0] - 1] + ","
				     + utime[domain[k][1] - 1] + "], ");
			bw.write("[" + domain[k][0] + ".." + domain[k][1] + ","
				 + utime[domain[k][0] - 1] + ","
				 + utime[domain[k][1] - 1] + "]" +
				 "])).\n");
		    }
		    else 
			bw.write("domain([])).\n");
		}

		// Writes every ordered pair of locations, self pairs included, so n locations give n*n
		// loc_dist facts, with ids shifted by one and distances in 30-minute slots.
		bw.write("nof_locations(" + locs.length + ").\n");
		for (int i=0; i<locs.length; i++)
		for (int k=0; k<locs.length; k++) {
		    int dist = data.getLocationManager().getDistance(locs[i], locs[k]) / 30;
		    int locida = locs[i].id()+1;
		    int locidb = locs[k].id()+1;
		    bw.write("loc_dist(" + locida + "," + locidb + "," + dist + ").\n");
		}
		
		// Each count fact must come before its entries. A first pass counts the pairs that touch
		// no omitted task, and a second pass writes them under the same test; both passes must
		// keep the same rule or the count will not match the entries.
		int x = consts.length;
		int firstInd, secInd;
		for (int i=0; i<consts.length; i++){
		    firstInd = planner.getTaskArrayIndex(tasks, consts[i].getFirstTaskID());
		    secInd = planner.getTaskArrayIndex(tasks, consts[i].getSecondTaskID());
		    if(notincluded[firstInd] || notincluded[secInd])
			x--;
		}
		
		bw.write("ordering_constraints(" + x + ").\n");
		
		for (int i=0; i<consts.length; i++) {
		    firstInd = planner.getTaskArrayIndex(tasks, consts[i].getFirstTaskID());
		    secInd = planner.getTaskArrayIndex(tasks, consts[i].getSecondTaskID());
		    
		    if(notincluded[firstInd] || notincluded[secInd])
			continue;
		    
		    // Array indexes become output ids through the same dummy-task shift used for the task
		    // facts.
		    firstInd = Planner.USE_DUMMY_TASK ? firstInd + 1 : firstInd;
		    secInd = Planner.USE_DUMMY_TASK ? secInd + 1 : secInd;
		    bw.write("before(" + firstInd + "," + secInd + ").\n");
		}
		
		// Minimum-distance constraints carry a distance that is also divided by 30 into slots.
		x = dminc.length;
		for (int i=0; i<dminc.length; i++){
		    firstInd = planner.getTaskArrayIndex(tasks, dminc[i].getFirstTaskID());
		    secInd = planner.getTaskArrayIndex(tasks,  dminc[i].getSecondTaskID());
		    if(notincluded[firstInd] || notincluded[secInd])
			x--;
		}
		
		bw.write("min_dist_constraints(" + x + ").\n");
		
		for (int i=0; i<dminc.length; i++) {
		    firstInd = planner.getTaskArrayIndex(tasks, dminc[i].getFirstTaskID());
		    secInd = planner.getTaskArrayIndex(tasks,  dminc[i].getSecondTaskID());
		    
		    if(notincluded[firstInd] || notincluded[secInd])
			continue;
		    
		    firstInd = Planner.USE_DUMMY_TASK ? firstInd + 1 : firstInd;
		    secInd = Planner.USE_DUMMY_TASK ? secInd + 1 : secInd;
		    bw.write("min_dist(" + firstInd + "," + secInd + "," + (dminc[i].getDistance() / 30) + ").\n");
		}
		
		x = dmaxc.length;
		for (int i=0; i<dmaxc.length; i++){
		    firstInd = planner.getTaskArrayIndex(tasks, dmaxc[i].getFirstTaskID());
		    secInd = planner.getTaskArrayIndex(tasks,  dmaxc[i].getSecondTaskID());
		    if(notincluded[firstInd] || notincluded[secInd])
			x--;
		}
		
		bw.write("max_dist_constraints(" + x + ").\n");
		
		for (int i=0; i<dmaxc.length; i++) {
		    firstInd = planner.getTaskArrayIndex(tasks, dmaxc[i].getFirstTaskID());
		    secInd = planner.getTaskArrayIndex(tasks,  dmaxc[i].getSecondTaskID());
		    
		    if(notincluded[firstInd] || notincluded[secInd])
			continue;
		    
		    firstInd = Planner.USE_DUMMY_TASK ? firstInd + 1 : firstInd;
		    secInd = Planner.USE_DUMMY_TASK ? secInd + 1 : secInd;
		    bw.write("max_dist(" + firstInd + "," + secInd + "," + (dmaxc[i].getDistance() / 30) + ").\n");
		}
		
		x = impc.length;
		for (int i=0; i<impc.length; i++) {
		    firstInd = planner.getTaskArrayIndex(tasks, impc[i].getFirstTaskID());
		    secInd = planner.getTaskArrayIndex(tasks,  impc[i].getSecondTaskID());
		    if(notincluded[firstInd] || notincluded[secInd])
			x--;
		}
		
		bw.write("implication_constraints(" + x + ").\n");
	
		for (int i=0; i<impc.length; i++) {
		    firstInd = planner.getTaskArrayIndex(tasks, impc[i].getFirstTaskID());
		    secInd = planner.getTaskArrayIndex(tasks,  impc[i].getSecondTaskID());
		    
		    if(notincluded[firstInd] || notincluded[secInd])
			continue;
		    
		    firstInd = Planner.USE_DUMMY_TASK ? firstInd + 1 : firstInd;
		    secInd = Planner.USE_DUMMY_TASK ? secInd + 1 : secInd;
		    bw.write("implies(" + firstInd + "," + secInd + ").\n");
		}
		
		// Ordering preferences reuse the before fact with a third argument, the preference
		// utility. Only the arity separates them from the two-argument constraint form.
		x = prefs.length;
		for (int i=0; i<prefs.length; i++) {
		    firstInd = planner.getTaskArrayIndex(tasks, prefs[i].getFirstTaskID());
		    secInd = planner.getTaskArrayIndex(tasks, prefs[i].getSecondTaskID());
		    if(notincluded[firstInd] || notincluded[secInd])
			x--;
		}
		
		bw.write("ordering_preferences(" + x + ").\n");
		
		for (int i=0; i<prefs.length; i++) {
		    firstInd = planner.getTaskArrayIndex(tasks, prefs[i].getFirstTaskID());
		    secInd = planner.getTaskArrayIndex(tasks, prefs[i].getSecondTaskID());
		    
		    if(notincluded[firstInd] || notincluded[secInd])
			continue;
		    
		    firstInd = Planner.USE_DUMMY_TASK ? firstInd + 1 : firstInd;
		    secInd = Planner.USE_DUMMY_TASK ? secInd + 1 : secInd;
		    bw.write("before(" + firstInd + "," + secInd + "," + prefs[i].utility() + ").\n");
		}
		
		x = dminp.length;
		for (int i=0; i<dminp.length; i++){
		    firstInd = planner.getTaskArrayIndex(tasks, dminp[i].getFirstTaskID());
		    secInd = planner.getTaskArrayIndex(tasks,  dminp[i].getSecondTaskID());
		    if(notincluded[firstInd] || notincluded[secInd])
				x--;
		}
		
		bw.write("min_dist_preferences(" + x + ").\n");
		
		for (int i=0; i<dminp.length; i++) {
		    firstInd = planner.getTaskArrayIndex(tasks, dminp[i].getFirstTaskID());
		    secInd = planner.getTaskArrayIndex(tasks,  dminp[i].getSecondTaskID());
		    
		    if(notincluded[firstInd] || notincluded[secInd])
			continue;
		    
		    firstInd = Planner.USE_DUMMY_TASK ? firstInd + 1 : firstInd;
		    secInd = Planner.USE_DUMMY_TASK ? secInd + 1 : secInd;
		    // Distance preferences add the utility after the scaled distance.
		    bw.write("min_dist(" + firstInd + "," + secInd +
			     "," + (dminp[i].getDistance() / 30) + "," + dminp[i].utility() + ").\n");
		}
		
		x = dmaxp.length;
		for (int i=0; i<dmaxp.length; i++) {
		    firstInd = planner.getTaskArrayIndex(tasks, dmaxp[i].getFirstTaskID());
		    secInd = planner.getTaskArrayIndex(tasks,  dmaxp[i].getSecondTaskID());
		    if(notincluded[firstInd] || notincluded[secInd])
			x--;
		}
		
		bw.write("max_dist_preferences(" + x + ").\n");
		
		for (int i=0; i<dmaxp.length; i++) {
		    firstInd = planner.getTaskArrayIndex(tasks, dmaxp[i].getFirstTaskID());
		    secInd = planner.getTaskArrayIndex(tasks,  dmaxp[i].getSecondTaskID());
		    
		    if(notincluded[firstInd] || notincluded[secInd])
			continue;
		    
		    firstInd = Planner.USE_DUMMY_TASK ? firstInd + 1 : firstInd;
		    secInd = Planner.USE_DUMMY_TASK ? secInd + 1 : secInd;
		    bw.write("max_dist(" + firstInd + "," + secInd + "," + 
			     (dmaxp[i].getDistance() / 30) + "," + dmaxp[i].utility() + ").\n");
		}
		
		x = impp.length;
		for (int i=0; i<impp.length; i++) {
		    firstInd = planner.getTaskArrayIndex(tasks, impp[i].getFirstTaskID());
		    secInd = planner.getTaskArrayIndex(tasks,  impp[i].getSecondTaskID());
		    if(notincluded[firstInd] || notincluded[secInd])
			x--;
		}
		
		bw.write("implication_preferences(" + x + ").\n");
		
		for (int i=0; i<impp.length; i++) {
		    firstInd = planner.getTaskArrayIndex(tasks, impp[i].getFirstTaskID());
		    secInd = planner.getTaskArrayIndex(tasks,  impp[i].getSecondTaskID());
		    
		    if(notincluded[firstInd] || notincluded[secInd])
			continue;
		    
		    firstInd = Planner.USE_DUMMY_TASK ? firstInd + 1 : firstInd;
		    secInd = Planner.USE_DUMMY_TASK ? secInd + 1 : secInd;
		    bw.write("implies(" + firstInd + ","
			     + secInd + "," + impp[i].utility() + ")" + ".\n");
		}
		
		bw.close();
	}
	
	
	
	/**
	 * Writes maps/<username>.token as a small HTML page whose only link points at token. Failures
	 * are printed and not passed to the caller.
	 */
	public void writeToken(String username, String token) {
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter("maps" + File.separator + username + ".token"));
			bw.write("<html>\n");
			bw.write("<head></head>\n");
			bw.write("<title>Auth SelfPlanner to Google</title>\n");
			bw.write("<body>\n");
			bw.write("<center><p><a href=\"" + token + "\">Auth SelfPlanner to Google</a></p></center>\n");
			bw.write("</body>\n");
			bw.write("</html>\n");
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads maps/<username>.map, one location per line as a name and two coordinate tokens, then
	 * maps/<username>.dis, one from, to and seconds triple per line. If either file cannot be
	 * read, the manager is returned with whatever was loaded so far.
	 */
	public LocationManager loadLocations(String username) {
		LocationManager locs = new LocationManager(username);
		// Ids follow the order of accepted map lines starting at 0, so a skipped short line takes
		// no id.
		int id = 0;
		try {
			BufferedReader br = new BufferedReader(new FileReader("maps" + File.separator + username + ".map"));
			while (br.ready()) {
				String line = br.readLine();
				StringTokenizer st = new StringTokenizer(line);
				if (st.countTokens() < 3)
					continue;
				String locName = st.nextToken();
				Location loc1 = new Location(id, locName);
				String latLng = st.nextToken();
				// The two coordinate tokens are kept joined by one space.
				latLng += " " + st.nextToken();
				loc1.setLatLng(latLng);
				locs.addLocation(loc1);
				id++;
			}
			br.close();
		} catch (IOException e) {
			return locs;
		}
		try {
			BufferedReader br = new BufferedReader(new FileReader("maps" + File.separator + username + ".dis"));
			while (br.ready()) {
				String line = br.readLine();
				StringTokenizer st = new StringTokenizer(line);
				if (st.countTokens() < 3)
					continue;
				String fromName = st.nextToken();
				String toName = st.nextToken();
				String secsText = st.nextToken();
				Location loc1 = locs.getLocation(fromName);
				Location loc2 = locs.getLocation(toName);
				// The word undefined in the seconds field stores LocationUtils.UNDEFINED_DISTANCE
				// instead of a number.
				if (secsText.equals("undefined")) {
					locs.addDistance(loc1, loc2, LocationUtils.UNDEFINED_DISTANCE);
					continue;
				}
				// Any other non-numeric seconds field throws NumberFormatException, which the
				// IOException handlers here do not catch.
				long secs = Long.parseLong(secsText);
				// Seconds are truncated to minutes, floored to a multiple of 30, and raised by 30
				// when the remainder reaches DISTANCE_TIME_THRESOLD_IN_MINS. For example, 2700
				// seconds is 45 minutes, floored to 30 with a remainder of 15.
				int mins = (int)(secs / 60);
				/* approximate to 30 mins */
				int mins2 = ((int)Math.floor(mins / 30)) * 30;
				if((mins - mins2) >= LocationUtils.DISTANCE_TIME_THRESOLD_IN_MINS)
					mins2 += 30;
				locs.addDistance(loc1, loc2, mins2);
			}
			br.close();
			return locs;
		} catch (IOException e) {
			return locs;
		}
	}

	/**
	 * Deserializes <username>.spdata. On any failure the file is renamed aside, and a fresh, empty
	 * MyPlannerData with the default templates is returned instead.
	 */
	public MyPlannerData loadUserData(String username) {
		MyPlannerData data = null;
		try {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(username + ".spdata"));
				data = (MyPlannerData) in.readObject();
				in.close();
			}
			catch(Exception e) {
				//a data file that cannot be read is kept aside, so the empty data saved later do not replace it
				new File(username + ".spdata").renameTo(new File(username + ".spdata.unreadable"));
				// The main binary manager and the three extra ones all share this TaskManager.
				TaskManager tasks = new TaskManager(username);
				LocationManager locs = new LocationManager(username);
				BinaryManager binary = new BinaryManager(username, tasks);
				TemplateManager templates = new TemplateManager(username);
				DomainManager domains = new DomainManager(username);
				LocationClassManager locationc = new LocationClassManager(username);
				BinaryManager dmin = new BinaryManager(username, tasks);
				BinaryManager dmax = new BinaryManager(username, tasks);
				BinaryManager imp = new BinaryManager(username, tasks);
				
				addNewDefaultTemplates(templates);
				
				data = new MyPlannerData(username, tasks, locs, binary, templates, domains, locationc, dmin, dmax, imp);
				// getUser must find the user here. A stored Google password of at least three
				// characters, other than the undef placeholder from readPasswd, marks the account
				// as reachable.
				if (getUser(username).googlePassword().length() >= 3 && !getUser(username).googlePassword().equals("undef"))
					data.setHaveAccessToGoogleAccount(true);
				else
					data.setHaveAccessToGoogleAccount(false);
			}
		} catch (Throwable t) {
		}
		// Anything thrown while building the fallback is swallowed, so the result can be null or
		// data whose Google access flag was never set.
		return data;
	}
	
	/**
	 * Adds each default template that no current template equals, as judged by Template.equals.
	 * Templates already present are left as they are.
	 */
	public void addNewDefaultTemplates(TemplateManager mgr) {
		Template[] defaults = DefaultTemplates.getDefaultTemplates();
		// This snapshot is taken before any additions.
		Template[] temps = mgr.templates();
		
		for (int i=0; i<defaults.length; i++) {
			boolean isIncluded = false;
			for (int k=0; k<temps.length; k++) {
				if (defaults[i].equals(temps[k]))
					isIncluded = true;
			}
			if (!isIncluded)
				mgr.addTemplate(defaults[i]);
		}
	}

	public void saveData(MyPlannerData data) throws IOException {
		// resetTemplates is applied to the same object that is then serialized.
		data.getTemplateManager().resetTemplates();
		// Overwrites <user>.spdata, the file loadUserData reads back.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(data.user() + ".spdata", false));
		out.writeObject(data);
		out.close();
	}
	
}
