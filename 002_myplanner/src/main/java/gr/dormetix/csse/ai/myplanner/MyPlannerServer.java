/*
 * Runs a TCP server for planner clients: each accepted socket gets its own thread, which sets up
 * an encrypted session and then signs up a new user or authenticates one. An authenticated user's
 * data is then edited through a command loop that can also run the planner. startServer, on the
 * singleton, opens the logs and the listening socket, starts a periodic password-file reload and
 * then accepts connections for as long as the on flag stays set. Ordinary logins go to serve,
 * which loads the user's data from file storage and saves it back when the session ends.
 * Coordinator logins go to apiServe, which works on data the client uploads at the start of the
 * session. Live sessions are kept in one synchronized shared list; the list is read through
 * snapshot copies, and a second login by the same user closes the earlier session before the new
 * one is registered.
 */
package gr.dormetix.csse.ai.myplanner;

import gr.dormetix.csse.ai.myplanner.data.BinaryConstraint;
import gr.dormetix.csse.ai.myplanner.data.BinaryManager;
import gr.dormetix.csse.ai.myplanner.data.BinaryPreference;
import gr.dormetix.csse.ai.myplanner.data.Domain;
import gr.dormetix.csse.ai.myplanner.data.DomainManager;
import gr.dormetix.csse.ai.myplanner.data.Location;
import gr.dormetix.csse.ai.myplanner.data.LocationClass;
import gr.dormetix.csse.ai.myplanner.data.LocationClassManager;
import gr.dormetix.csse.ai.myplanner.data.LocationManager;
import gr.dormetix.csse.ai.myplanner.data.MyPlannerData;
import gr.dormetix.csse.ai.myplanner.data.Properties;
import gr.dormetix.csse.ai.myplanner.data.Solution;
import gr.dormetix.csse.ai.myplanner.data.SubTaskIndex;
import gr.dormetix.csse.ai.myplanner.data.Task;
import gr.dormetix.csse.ai.myplanner.data.TaskManager;
import gr.dormetix.csse.ai.myplanner.data.Template;
import gr.dormetix.csse.ai.myplanner.data.TemplateManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.crypto.SealedObject;

/**
 * Implements MyPlannerProtocol, which is where the unqualified MY_PLANNER_PORT used by startServer
 * comes from.
 */
public class MyPlannerServer implements MyPlannerProtocol {
	
	public static final String VERSION = "2.7.9";
	/**
	 * Upper bound on the size of clientList, which main can override with -maxclients before the
	 * server starts. The two coordinator login paths in ClientThread.run test it; the ordinary
	 * login path does not.
	 */
	public static int MAX_CLIENTS = 40;
	public static final boolean DEBUG = true;
	/**
	 * Set to true by the -debug command-line argument.
	 */
	public static boolean DBG2 = false;
	
	/**
	 * When false, a "Sign-up" request gets the reply "Not supported" and the connection is closed
	 * without reading any account data.
	 */
	public static boolean ALLOW_SIGN = true;
	/**
	 * When true, signup stores the new account under "!" plus the name. A later login under either
	 * name is then refused: the plain name is not found in the password store, and any name
	 * beginning with "!" is rejected before the lookup.
	 */
	public static boolean SIGN_AUTH = false;
	/**
	 * Longest accepted gap, in milliseconds, between the moment serve sends a validate request
	 * (t1) and the moment the client's "Subtasks validated" reply arrives (t2).
	 */
	public static long VALIDATE_TIMEOUT = 300000;//5mins in millis
	
	/**
	 * Created lazily by getInstance. GuardThread also reaches the console through this instance.
	 */
	private static MyPlannerServer instance = null;
	
	private ServerSocket serverSocket = null;
	
	/**
	 * Replaced by a LogConsole in startServer. Until then it is the stdout console set up in the
	 * constructor, and it stays that way if the log file cannot be opened.
	 */
	private Console console = null;
	
	/**
	 * Receives password-reload messages and the list of connected clients. It falls back to the
	 * main console when its own log file cannot be opened.
	 */
	private Console connectionsLog = null;
	
	/**
	 * Loop flag for both the accept loop and the password reloader. Only finalize clears it, and
	 * each loop checks it only between iterations.
	 */
	private boolean on;
	
	/**
	 * Holds every authenticated session. ClientThread adds entries, and the serve methods remove
	 * them in their finally blocks, so several threads write to it; readers iterate over a copy.
	 */
	private List<Client> clientList = null;
	
	/**
	 * Returns the single server object and creates it on first use, which is normally the call
	 * from main.
	 */
	public static MyPlannerServer getInstance() {
		if(instance == null)
			instance = new MyPlannerServer();
		
		return instance;
	}
	
	/**
	 * Starts with on set, an empty synchronized client list, and a console that prints to standard
	 * output until startServer installs a log console.
	 */
	private MyPlannerServer() {
		on = true;
		clientList = Collections.synchronizedList(new ArrayList<Client>());
		
		//default console writes to standard output
		console = new Console() {
			public void write(String s) {
				System.out.print(s);
			}
		};
	}
	
	public void setConsole(Console c){
		console = c;
	}
	
	/**
	 * Accessor used by the password-reloader Runnable to reach the current console, which can
	 * differ from the one in place when the thread was created.
	 */
	public Console console() {
		return console;
	}
	
	/**
	 * Startup runs in a fixed order: log consoles, listening socket (the process exits if it
	 * cannot bind), crypto singleton, password reloader, a short pause, the Google account, and
	 * finally the accept loop. The method does not return while on is true.
	 */
	public void startServer() {
		// Both log consoles must open for the file logging to be used. If either throws,
		// connectionsLog is pointed at whichever console is current at that moment.
		try{
			LogConsole log = new LogConsole();
			setConsole(log);
			connectionsLog = new LogConsole("sp-connections-log");
		}catch(IOException e) {
			console.write("Could not write to log files\n");
			connectionsLog = console;
		}
		
		try {
            // A bind failure ends the process with exit status 1. No client thread exists yet at
            // this point.
            serverSocket = new ServerSocket(MY_PLANNER_PORT);
        } catch (IOException e) {
            console.write("Could not listen on port:7021\n");
            System.exit(1);
        }
		// Creates the crypto singleton here, before any connection is accepted, because every
		// ClientThread constructor clones it. The console is attached to it afterwards.
		CryptoManager.getInstance();
		CryptoManager.setConsole(console);
		
		//reload the password file periodically
		Thread passwdReloader = new Thread(new Runnable() {
			public void run() {
				while(on){
					try {
						FileManager.getInstance().readPasswd();
						connectionsLog.write("Loaded password file\n");
						connectionsLog.write(getConnectedClientsInfo());
						
					}
					catch(IOException e) {
						console().write("Could not read password file\n");
						connectionsLog.write("Could not read password file\n");
						System.exit(1);
					}
					try{
						Thread.sleep(600000);
					}
					catch(InterruptedException e) {
						//ignore
					}
				}
			}
		});
		passwdReloader.start();
		
		try{
			// This 5-second pause runs while the reloader thread does its first readPasswd.
			// Nothing else makes the accept loop wait for that read to finish.
			Thread.sleep(5000);
		}catch(Exception e) {
			//ignore
		}
		try {
			// Any failure while loading the Google account is only logged, and startup continues
			// without it.
			FileManager.getInstance().loadGoogleAcc();
		} catch (Exception e) {
			console.write("Could not read spgcal\n");
		}
		
		console.write("Self Planner " + VERSION + " up and waiting...\n");
		// Each accepted socket gets its own ClientThread and the loop goes straight back to
		// accept. An IOException on one accept is logged and the loop keeps running.
		while(on){
			try{
				Socket s = serverSocket.accept();
				// getHostName can do a reverse name lookup, so this line can hold up the accept
				// loop before the client thread is started.
				console.write("Connection from: "+ s.getInetAddress().getHostName() + "\n");
				ClientThread t = new ClientThread(s);
				t.start();
			}
			catch (IOException e) {
				console.write("I/O error. Closing connection\n");
	       }
		}
	}
	/**
	 * Builds one line per session: user name, Google account ("-" when no User record matches),
	 * host name and the session timestamp.
	 */
	public String getConnectedClientsInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append("Connected clients\n");
		Iterator<Client> it = new ArrayList<Client>(clientList).iterator(); //a copy, taken under the list's lock
		while(it.hasNext()) {
			Client c = it.next();
			User u = FileManager.getInstance().getUser(c.user());
			sb.append(c.user() + " " + (u != null ? u.googleAccount() : "-") + " " + c.getHostName() + " " + c.timestamp() + "\n"); //a coordinator has no user entry
		}
		return sb.toString();
	}
	
	/**
	 * Clears on and closes every session's connection from a snapshot of the list. A blocked
	 * accept or a sleeping reloader notices the cleared flag only when it next wakes.
	 */
	protected void finalize() throws Throwable{
		try{
			console.write("Shutting down server");
		}
		catch(Exception e) {
			//ignore errors here
		}
		on = false;
		Iterator<Client> it = new ArrayList<Client>(clientList).iterator(); //a copy, taken under the list's lock
		while(it.hasNext()) {
			Client c = it.next();
			c.getThread().shutConn();
		}
		super.finalize();
	}
	
	/**
	 * Linear search over a snapshot for the first session whose user name equals the given one;
	 * returns null when there is none. Coordinator API sessions are stored under the login name
	 * plus a millisecond time, so an exact-name search for the plain coordinator name does not
	 * find them.
	 */
	public Client userConnected(String username) {
		Iterator<Client> it = new ArrayList<Client>(clientList).iterator(); //a copy, taken under the list's lock
		while(it.hasNext()) {
			Client c = it.next();
			if(c.user().equals(username))
				return c;
		}
		return null;
	}
	/**
	 * Sign-up exchange: send "OK", read names until a free one arrives, send "OK", then read the
	 * password, the Google account and the Google password. The user is then stored, the outcome
	 * is reported, and the connection is closed after 1 second. The string "!Quit" sent at any
	 * prompt closes the connection without storing anything. The new user is never added to
	 * clientList.
	 */
	private void signup(ClientThread t, EncryptedObjectOutputStream oos, EncryptedObjectInputStream ios) throws IOException {
		String user, pass, googleAcc, googlePass;
		oos.writeUTF("OK");
		console.write("Signing-up a new user\n");
		boolean userExists=false;
		// Rejects a name already stored either as given or with the "!" prefix, and also the two
		// coordinator names in any letter case. Each rejection replies "Unrecognized Login" and
		// waits for another name. For example, "Bob" is refused while "!Bob" is awaiting
		// authorization.
		do {
			user = ios.readUTF();
			if(user.equals("!Quit")) {
				//client cancelled
				t.shutConn();
				return;
			}
			
			//check if user exists
			if(FileManager.getInstance().userExists(user) || FileManager.getInstance().userExists("!" + user)) {
				userExists=true;
				oos.writeUTF("Unrecognized Login");
			}
			else if(user.equalsIgnoreCase("MyVisitPlanner-Coordinator")) {
				userExists=true;
				oos.writeUTF("Unrecognized Login");
			}
			else if(user.equalsIgnoreCase("MyVisitPlanner-Coordinator-Joined")) {
				userExists=true;
				oos.writeUTF("Unrecognized Login");
			}
			else{
				userExists = false;
			}
		}while(userExists);
		oos.writeUTF("OK");
		
		pass = ios.readUTF();
		
		if(pass.equals("!Quit")) {
			//client cancelled
			t.shutConn();
			return;
		}
		// Only the hashed form is handed to the User record; the plain password read from the
		// client is not kept past this line.
		pass = FileManager.getInstance().hash(pass);
		
		googleAcc = ios.readUTF();
		if(googleAcc.equals("!Quit")) {
			//client cancelled
			t.shutConn();
			return;
		}
		
		googlePass = ios.readUTF();
		if(googlePass.equals("!Quit")) {
			//client cancelled
			t.shutConn();
			return;
		}
		
		String us;
		//create the user
		if(SIGN_AUTH)	//if signup needs authentication
			us = "!" + user;
		else
			us = user;
		// The stored name carries the "!" prefix under SIGN_AUTH. The prompts and the log line
		// still use the name as the client typed it.
		User newUser = new User(us, pass, googleAcc, googlePass);
		FileManager.getInstance().addUser(newUser);
		
		//tell the client whether the account awaits authorization
		if(SIGN_AUTH) {
			oos.writeUTF("Sign-up needs AUTH");
		}
		else
			oos.writeUTF("Sign-up OK");
		
		console.write("Signed-up " + user + " (" + googleAcc + ")\n");
		
		//disconnect
		
		try{
			// An interrupted sleep only shortens the wait before the connection closes.
			Thread.sleep(1000);
		}catch(InterruptedException e){
			//nothing
		}
		
		t.shutConn();
	}
	
	//filters double tasks
	public MyPlannerData mergePlannerData(MyPlannerData main, MyPlannerData second, Client c) {
		Task[] secondTasks = second.getTaskManager().tasks();
		ArrayList<Integer> doubleTaskIds = new ArrayList<Integer>();
		Location[] secondLocations = second.getLocationManager().getLocations();
		LocationClass[] secondLocationClasses = second.getLocationClassManager().locationClasses();
		
		int freeID = main.getTaskManager().getMaxId() + 1;
		int lid = main.getLocationManager().getMaxId() + 1;
		// A location is copied only when its id is not -1 and main has no location with the same
		// name. Locations that already exist by name keep main's copy and id.
		for(int i=0; i<secondLocations.length; i++) {
			if(secondLocations[i].id() != -1 && main.getLocationManager().getLocation(secondLocations[i].name()) == null) {
				// The snapshot is taken on each pass, before the new location is added. Distances
				// are therefore filled in against main's original locations and against any added
				// earlier in this loop, but never against the location itself.
				Location[] locs = main.getLocationManager().getLocations();
				console.write("Calculating location distances for user " + c.user() + "\n");
				//add this location and also the locationDistances
				Object[] data = secondLocations[i].getInternalState();
				// Index 1 of a location's internal state holds its id. If main's highest location
				// id is 4, the first new location gets 5 and the next gets 6.
				data[1] = new Integer(lid);	//adjust location id
				lid++;
				secondLocations[i].setInternalState(data);
				main.getLocationManager().addLocation(secondLocations[i]);
				for(int k=0; k<locs.length; k++) {
					// For each existing location (id not -1) whose distance to the new location
					// main does not yet hold, the distance is copied from second when second has
					// it; otherwise LocationUtils adds an estimated pair to main's location
					// manager.
					if(locs[k].id() != -1 && !main.getLocationManager().containsDistance(locs[k], secondLocations[i])) {	//calculate distances - save time
						if(second.getLocationManager().containsDistance(locs[k], secondLocations[i])) {
							main.getLocationManager().addDistance(locs[k], secondLocations[i], second.getLocationManager().getDistance(locs[k], secondLocations[i]));
						}
						else {
							LocationUtils.createEstimatedLocationPair(locs[k], secondLocations[i], main.getLocationManager()); //create location pair with an estimated distance
						}
					}
				}
			}
		}
		
		// Location classes are matched by name. A class whose name already exists in main keeps
		// main's version, and the one from second is dropped.
		for(int i=0; i<secondLocationClasses.length; i++) {
			if(main.getLocationClassManager().getLocationClass(secondLocationClasses[i].name()) == null) {
				main.getLocationClassManager().addLocationClass(secondLocationClasses[i]);
			}
		}
		
		//add tasks
		for(int i=0; i<secondTasks.length; i++) {
			// A task whose name already exists in main is not added. Its shifted id is recorded
			// instead, so that relations between two such tasks can be dropped below.
			if(main.getTaskManager().getTask(secondTasks[i].name()) == null) {
				//manually modify the task id, to do so we create an update from the internal state
				Object[] data = secondTasks[i].getInternalState();
				// Index 0 of a task's internal state holds its id; adding freeID moves it past
				// every id already in main.
				data[0] = new Integer(secondTasks[i].id() + freeID);
				secondTasks[i].setInternalState(data);
				main.getTaskManager().addTask(secondTasks[i]);
			}else {
				//two tasks with the same name: remember the id so relations between such tasks are skipped
				doubleTaskIds.add(secondTasks[i].id() + freeID);
			}
		}
		
		//do binary managers
		BinaryConstraint[] cons = second.getBinaryManager().constraints();
		BinaryPreference[] prefs = second.getBinaryManager().preferences();
		for(int i=0; i<cons.length; i++) {
			// A relation is dropped only when both of its endpoints are recorded duplicates.
			// Otherwise both task ids are shifted by freeID and the relation is added. For
			// example, with freeID 8, a constraint from task 2 to task 3 becomes 10 to 11, and it
			// is dropped only if both 10 and 11 are in doubleTaskIds.
			if(!(doubleTaskIds.contains(cons[i].getFirstTaskID() + freeID) && doubleTaskIds.contains(cons[i].getSecondTaskID() + freeID))) {
				Object[] data = cons[i].getInternalState();
				data[0] = new Integer(cons[i].getFirstTaskID() + freeID);
				data[1] = new Integer(cons[i].getSecondTaskID() + freeID);
				cons[i].setInternalState(data);
				main.getBinaryManager().addConstraint(cons[i]);
			}
		}
		for(int i=0; i<prefs.length; i++) {
			if(!(doubleTaskIds.contains(prefs[i].getFirstTaskID() + freeID) && doubleTaskIds.contains(prefs[i].getSecondTaskID() + freeID))) {
				Object[] data = prefs[i].getInternalState();
				data[0] = new Integer(prefs[i].getFirstTaskID() + freeID);
				data[1] = new Integer(prefs[i].getSecondTaskID() + freeID);
				prefs[i].setInternalState(data);
				main.getBinaryManager().addPreference(prefs[i]);
			}
		}
		
		//do min distance
		cons = second.getDistMinBinaryManager().constraints();
		prefs = second.getDistMinBinaryManager().preferences();
		for(int i=0; i<cons.length; i++) {
			if(!(doubleTaskIds.contains(cons[i].getFirstTaskID() + freeID) && doubleTaskIds.contains(cons[i].getSecondTaskID() + freeID))) {
				Object[] data = cons[i].getInternalState();
				data[0] = new Integer(cons[i].getFirstTaskID() + freeID);
				data[1] = new Integer(cons[i].getSecondTaskID() + freeID);
				cons[i].setInternalState(data);
				main.getDistMinBinaryManager().addConstraint(cons[i]);
			}	
		}
		for(int i=0; i<prefs.length; i++) {
			if(!(doubleTaskIds.contains(prefs[i].getFirstTaskID() + freeID) && doubleTaskIds.contains(prefs[i].getSecondTaskID() + freeID))) {
				Object[] data = prefs[i].getInternalState();
				data[0] = new Integer(prefs[i].getFirstTaskID() + freeID);
				data[1] = new Integer(prefs[i].getSecondTaskID() + freeID);
				prefs[i].setInternalState(data);
				main.getDistMinBinaryManager().addPreference(prefs[i]);
			}	
		}
		
		//do max distance
		cons = second.getDistMaxBinaryManager().constraints();
		prefs = second.getDistMaxBinaryManager().preferences();
		for(int i=0; i<cons.length; i++) {
			if(!(doubleTaskIds.contains(cons[i].getFirstTaskID() + freeID) && doubleTaskIds.contains(cons[i].getSecondTaskID() + freeID))) {
				Object[] data = cons[i].getInternalState();
				data[0] = new Integer(cons[i].getFirstTaskID() + freeID);
				data[1] = new Integer(cons[i].getSecondTaskID() + freeID);
				cons[i].setInternalState(data);
				main.getDistMaxBinaryManager().addConstraint(cons[i]);
			}	
		}
		for(int i=0; i<prefs.length; i++) {
			if(!(doubleTaskIds.contains(prefs[i].getFirstTaskID() + freeID) && doubleTaskIds.contains(prefs[i].getSecondTaskID() + freeID))) {
				Object[] data = prefs[i].getInternalState();
				data[0] = new Integer(prefs[i].getFirstTaskID() + freeID);
				data[1] = new Integer(prefs[i].getSecondTaskID() + freeID);
				prefs[i].setInternalState(data);
				main.getDistMaxBinaryManager().addPreference(prefs[i]);
			}	
		}
		
		//do implication
		cons = second.getImpBinaryManager().constraints();
		prefs = second.getImpBinaryManager().preferences();
		for(int i=0; i<cons.length; i++) {
			if(!(doubleTaskIds.contains(cons[i].getFirstTaskID() + freeID) && doubleTaskIds.contains(cons[i].getSecondTaskID() + freeID))) {
				Object[] data = cons[i].getInternalState();
				data[0] = new Integer(cons[i].getFirstTaskID() + freeID);
				data[1] = new Integer(cons[i].getSecondTaskID() + freeID);
				cons[i].setInternalState(data);
				main.getImpBinaryManager().addConstraint(cons[i]);
			}		
		}
		for(int i=0; i<prefs.length; i++) {
			if(!(doubleTaskIds.contains(prefs[i].getFirstTaskID() + freeID) && doubleTaskIds.contains(prefs[i].getSecondTaskID() + freeID))) {
				Object[] data = prefs[i].getInternalState();
				data[0] = new Integer(prefs[i].getFirstTaskID() + freeID);
				data[1] = new Integer(prefs[i].getSecondTaskID() + freeID);
				prefs[i].setInternalState(data);
				main.getImpBinaryManager().addPreference(prefs[i]);
			}
		}
		// This is the same object as the main argument, now also holding the renumbered objects
		// taken from second.
		return main;
	}
	
	/**
	 * Runs planAndSave and writes the reply that matches its result; every result handled below
	 * ends with a clone of the task manager. When atonce is true, SUCCESS and PARTIAL send only
	 * the clone, and GOOGLE_ERR leaves out the solving time. A result not listed in the switch
	 * writes nothing at all. The returned value is null when planAndSave itself threw.
	 */
	private Planner.Result solve(Planner planner,  EncryptedObjectOutputStream oos, TaskManager tm, int plans, boolean atonce) throws IOException {
		Planner.Result plannerResult = null;

		try {
			plannerResult = planner.planAndSave(plans, atonce);
		
			switch(plannerResult) {
			case SUCCESS:
				if(!atonce) {
					oos.writeUTF("System Solved");
					oos.writeDouble(planner.getSWOTIme());
				}
				// A clone is sent rather than tm itself, so the object the client receives is
				// separate from the server's live task manager.
				oos.writeObject(tm.clone());
				break;
			case PARTIAL:
				if(!atonce) {
					oos.writeUTF("System partially solved");
					oos.writeDouble(planner.getSWOTIme());
				}
				oos.writeObject(tm.clone());
				break;
			case FAIL:
				oos.writeUTF("Could Not Solve System");
				oos.writeObject(tm.clone());
				break;
			case GOOGLE_ERR:
				oos.writeUTF("Could Not connect to Google account");
				if(!atonce) {
					oos.writeDouble(planner.getSWOTIme());
				}
				oos.writeObject(tm.clone());
				break;
			}
		} catch(IOException ex) {
			// Release dates are reset before the failure reply, so tm is not left holding values
			// from the attempt that failed.
			planner.resetReleaseDates();
			oos.writeUTF("Could Not Solve System");
			oos.writeObject(tm.clone());
		}
		
		return plannerResult;
	}
	
	//joined: the client logged in using joined login from MVP
	private void apiServe(Client c, final boolean joined) {
		ClientThread t = c.getThread();
		EncryptedObjectInputStream ios = c.getObjectInputStream();
		EncryptedObjectOutputStream oos = c.getObjectOutputStream();
		
		TimeZone clientTimeZone = null;
		
		long t1=0,t2=0;
		
		MyPlannerData userData = null, spData = null;
		if(joined)
			spData = FileManager.getInstance().loadUserData(c.user());//load stored data for this user
		try {
			//retrieve user's data
			String msg = ios.readUTF();
			// Any other first message, or a failed read, takes the catch path: the session is
			// closed and removed from clientList, which ClientThread.run added it to before
			// calling here.
			if(msg.equals("Sending Self Planner Data")) {
				userData = (MyPlannerData) ios.readObject();
			}
			else
				throw new IOException("Did not receive the user's data");
			console.write(c.user() + "'s data have " + userData.getTaskManager().size() + " tasks defined.\n");
		}
		catch(IOException e) {
			e.printStackTrace();
			t.disconnect();
			console.write("Connection with " + c.user() + " closing\n");
			t.shutConn();
			clientList.remove(c);
			return;
		}
		if(joined) {
			// The stored data is the merge target, so the user's saved tasks keep their ids and
			// the uploaded ones are renumbered after them. Past solutions are then cleared from
			// the merged data.
			userData = mergePlannerData(spData, userData, c);
			userData.clearPastSolutions();
			console.write(c.user() + "'s data have been joined with the new tasks sent.\n");
		}
		
		// Local references to each manager. When the client replaces a whole manager, both the
		// local reference and userData are updated, so later commands act on the new object.
		TaskManager tm = userData.getTaskManager();
		LocationManager lm = userData.getLocationManager();
		BinaryManager bm= userData.getBinaryManager();
		BinaryManager dmin = userData.getDistMinBinaryManager();
		BinaryManager dmax = userData.getDistMaxBinaryManager();
		BinaryManager imp = userData.getImpBinaryManager();
		TemplateManager templm = userData.getTemplateManager();
		DomainManager dm = userData.getDomainManager();
		LocationClassManager lcm = userData.getLocationClassManager();
		Planner planner = new Planner(userData, true, joined, c);
		// Number of plans for the next solve. It defaults to 1 and is set back to 1 after each
		// multi-plan request.
		int plans = 1;
			console.write("Now serving API Client instance:" + c.user() + "\n");
			
			try {
			    // Each pass reads one command string, then the payload that command expects; if
			    // the client sends anything else the stream falls out of step. Unknown commands
			    // are ignored and get no reply. "!Quit" clears the connected flag, so the loop
			    // ends after the 20 ms pause.
			    while(t.isConnected()) {
			    	final String msg = ios.readUTF();
			    	if(msg.equals("!Quit")) {
			    		//client cancelled
			    		t.disconnect();
			    	}
			    	else if(msg.equals("Sending Local Timezone data")) {
			    		clientTimeZone = (TimeZone) ios.readObject();
			    		planner.setClientTimeZone(clientTimeZone);
			    	}
			    	else if(msg.equals("Sending Task data")) {
			    		int dataSize = ios.readInt();
			    		for(int i=0; i<dataSize; i++) {
			    			Task task = (Task)ios.readObject();
			    			//check if the task exists and changed
			    			Task oldTask = tm.getTask(task.id());
			    			// Future calendar entries of the old task are deleted when the name
			    			// changed or the calendar changed. A calendar counts as changed when
			    			// exactly one of the two is null, or when both are set and not equal.
			    			// For example, an old calendar "A" with a new null calendar triggers
			    			// deletion, while two null calendars do not. The task is replaced
			    			// either way.
			    			if(oldTask != null && (!task.name().equals(oldTask.name()) || ((task.calendar() != null || oldTask.calendar() != null) && (task.calendar() != null && oldTask.calendar() == null || task.calendar() == null && oldTask.calendar() != null ||
			    				!task.calendar().equals(oldTask.calendar()))))) { //check for calendar change too   
			    				//delete previous task entries
			    				try{
			    					planner.getGoogleManager().deleteFutureTaskEntries(oldTask, new Date(), planner.clientTimeZone());
						    	}catch(Exception e) {
						    		console.write("Could not delete previous task entries of " + userData.user() + "'s calendar\n");
						    	}
			    			}
			    			tm.replaceTask(task);
			    		}
			    	}
			    	else if(msg.equals("Sending Solution data")) {
			    		// The reported solution is stored, applied to the tasks, and its subtasks
			    		// are handed to periodic tasks. The learning weights are then adapted
			    		// against every stored solution for the same date.
			    		Solution sol = (Solution)ios.readObject();
			    		userData.addSolution(sol);
			    		tm.retrieveSolution(sol);
			    		planner.deliverSubtasksToPeriodicTasks();
			    		planner.adaptWeights(sol, userData.getSolutions(sol.solutionDate()));
			    	}
			    	else if(msg.equals("Update Google Calendar")) {
			    		console.write(userData.user() + " requested an update to his Google Calendar\n");
			    		// Only SUCCESS and GOOGLE_ERR produce a reply. Any other result leaves the
			    		// client with no answer to this command.
			    		Planner.Result plannerResult = planner.updateGoogleCalendar();
						
						switch(plannerResult) {
						case SUCCESS:
							console.write("Updated " + userData.user() + "'s Google Calendar\n");
							oos.writeUTF("Updated Google Calendar");
							break;
						case GOOGLE_ERR:
							console.write("Could not update " + userData.user() + "'s Google Calendar\n");
							oos.writeUTF("Could not connect to Google account while updating");
							break;
						}
			    	}
					else if(msg.equals("Retrieve Learning Weights")) {
						//send the weights
						oos.writeUTF("Sending Learning Weights");
						oos.writeObject(userData.weights());
					}
			    	else if(msg.equals("Sending Location Class data")) {
			    		int dataSize = ios.readInt();
			    		for(int i=0; i<dataSize; i++) {
			    			LocationClass locClass = (LocationClass)ios.readObject();
			        		lcm.replaceLocationClass(locClass);
			    		}
			    	}
			    	else if(msg.equals("Sending Task manager")) {
			    		// A whole new task manager replaces the old one. Binary managers sent
			    		// after this point are bound to it through setTaskManager; ones already
			    		// held are not rebound here.
			    		tm = (TaskManager) ios.readObject();
			    		userData.replaceTaskManager(tm);
			    	}
			    	else if(msg.equals("Sending SWO Parameters")) {
			    		String swoParams = (String) ios.readObject();
			    		planner.setSwoParams(swoParams);
			    	}
			    	else if(msg.equals("Load Locations")) {
			    		// Reloads this user's locations from file storage, installs them in
			    		// userData and sends them back, so the client and the server end up with
			    		// the same manager.
			    		lm = FileManager.getInstance().loadLocations(c.user());
			    		userData.replaceLocationManager(lm);
			    		oos.writeUTF("Sending Location manager");
			    		oos.writeObject(lm);
			    	}
			    	else if(msg.equals("Load Calendars")) {
			    		// Logs in to Google and fetches the calendar properties. On any failure a
			    		// null object is still sent after the header, so the client always
			    		// receives both parts of the reply.
			    		Properties p = null;
			    		try {
			    			planner.getGoogleManager().login();
			    			p = planner.getGoogleManager().getProperties();
			    			userData.setProperties(p);
			    		}
			    		catch(Exception e) {
			    			e.printStackTrace();
			    			console.write("Could not create calendar Properties for " + userData.user() + "\n");
			    			p = null;
			    		}
			    		oos.writeUTF("Sending Properties");
			    		oos.writeObject(p);
			    	}
			    	else if(msg.equals("Sending Location manager")) {
			    		lm = (LocationManager) ios.readObject();
			    		userData.replaceLocationManager(lm);
			    	}
			    	else if(msg.equals("Sending Location Class manager")) {
			    		lcm = (LocationClassManager) ios.readObject();
			    		userData.replaceLocationClassManager(lcm);
			    	}
			    	else if(msg.equals("Sending Binary manager")) {
			    		// A received binary manager is bound to whichever task manager tm points
			    		// to at this moment.
			    		bm = (BinaryManager) ios.readObject();
			    		userData.replaceBinaryManager(bm);
			    		bm.setTaskManager(tm);
			    	}
			    	else if(msg.equals("Sending Distance min manager")) {
			    		dmin = (BinaryManager) ios.readObject();
			    		userData.replaceDistMinBinaryManager(dmin);
			    		dmin.setTaskManager(tm);
			    	}
			    	else if(msg.equals("Sending Distance max manager")) {
			    		dmax = (BinaryManager) ios.readObject();
			    		userData.replaceDistMaxBinaryManager(dmax);
			    		dmax.setTaskManager(tm);
			    	}
			    	else if(msg.equals("Sending Implication manager")) {
			    		imp = (BinaryManager) ios.readObject();
			    		userData.replaceImpBinaryManager(imp);
			    		imp.setTaskManager(tm);
			    	}
			    	else if(msg.equals("Sending Template manager")) {
			    		templm = (TemplateManager) ios.readObject();
			    		userData.replaceTemplateManager(templm);
			    	}
			    	else if(msg.equals("Sending Domain manager")) {
			    		dm = (DomainManager) ios.readObject();
			    		userData.replaceDomainManager(dm);
			    	}
			    	else if(msg.equals("Sending Domain data")) {
			    		// Items are added one at a time, the count read first telling how many
			    		// objects follow.
			    		int dataSize = ios.readInt();
			    		for(int i=0; i<dataSize; i++) {
			    			Domain domain = (Domain) ios.readObject();
			        		dm.addDomain(domain);
			    		}
			    	}
			    	else if(msg.equals("Sending Binary Constraint data")) {
			    		int dataSize = ios.readInt();
			    		for(int i=0; i<dataSize; i++) {
			    			BinaryConstraint bconstraint = (BinaryConstraint) ios.readObject();
			        		bm.addConstraint(bconstraint);
			    		}
			    	}			    	
			    	else if(msg.equals("Sending Binary Preference data")) {
			    		int dataSize = ios.readInt();
			    		for(int i=0; i<dataSize; i++) {
			    			BinaryPreference bpreference = (BinaryPreference) ios.readObject();
			        		bm.addPreference(bpreference);
			    		}
			    	}			    	
			    	else if(msg.equals("Sending Distance min Constraint data")) {
			    		int dataSize = ios.readInt();
			    		for(int i=0; i<dataSize; i++) {
			    			BinaryConstraint bconstraint = (BinaryConstraint) ios.readObject();
			        		dmin.addConstraint(bconstraint);
			    		}
			    	}			    	
			    	else if(msg.equals("Sending Distance min Preference data")) {
			    		int dataSize = ios.readInt();
			    		for(int i=0; i<dataSize; i++) {
			    			BinaryPreference bpreference = (BinaryPreference) ios.readObject();
			        		dmin.addPreference(bpreference);
			    		}
			    	}
			    	else if(msg.equals("Sending Distance max Constraint data")) {
			    		int dataSize = ios.readInt();
			    		for(int i=0; i<dataSize; i++) {
			    			BinaryConstraint bconstraint = (BinaryConstraint) ios.readObject();
			        		dmax.addConstraint(bconstraint);
			    		}
			    	}			    	
			    	else if(msg.equals("Sending Distance max Preference data")) {
			    		int dataSize = ios.readInt();
			    		for(int i=0; i<dataSize; i++) {
			    			BinaryPreference bpreference = (BinaryPreference) ios.readObject();
			        		dmax.addPreference(bpreference);
			    		}
			    	}
			    	else if(msg.equals("Sending Implication Constraint data")) {
			    		int dataSize = ios.readInt();
			    		for(int i=0; i<dataSize; i++) {
			    			BinaryConstraint bconstraint = (BinaryConstraint) ios.readObject();
			        		imp.addConstraint(bconstraint);
			    		}
			    	}			    	
			    	else if(msg.equals("Sending Implication Preference data")) {
			    		int dataSize = ios.readInt();
			    		for(int i=0; i<dataSize; i++) {
			    			BinaryPreference bpreference = (BinaryPreference) ios.readObject();
			        		imp.addPreference(bpreference);
			    		}
			    	}			    	
			    	else if(msg.equals("Sending Template data")) {
			    		int dataSize = ios.readInt();
			    		for(int i=0; i<dataSize; i++) {
			    			Template template = (Template) ios.readObject();
			        		templm.addTemplate(template);
			    		}
			    	}
			    	else if(msg.equals("Sending Properties")) {
			    		// The future planner-created entries are deleted while the old properties
			    		// are still in effect, and only then are the new properties installed.
			    		// Reversing these two steps would point the deletion at the new account
			    		// instead. A failed deletion is logged and the switch still happens.
			    		Properties p = (Properties) ios.readObject();
			    		try {
			    			planner.getGoogleManager().deleteFutureSPTasks(new Date(), planner.clientTimeZone()); //deletes subtasks from the old user's google account
			    		}catch(Exception e) {
			    			console.write("Could not delete " + userData.user() + "'s subtasks from his old Google Calendar\n");
			    		}
			    			userData.setProperties(p);
			    	}
			    	else if(msg.equals("Use SP Account")) {
			    		// Clears the flag for using the user's own Google account; "Use User's
			    		// Account" below sets it.
			    		userData.setHaveAccessToGoogleAccount(false);
			    	}
			    	else if(msg.equals("Use User's Account")) {
			    		userData.setHaveAccessToGoogleAccount(true);
			    	}
			    	else if(msg.equals("Remove Binary Constraint")) {
			    		BinaryConstraint bconstraint = (BinaryConstraint) ios.readObject();
			    		bm.removeContraint(bconstraint);
			    	}
			    	else if(msg.equals("Remove Binary Preference")) {
			    		BinaryPreference bpreference = (BinaryPreference) ios.readObject();
			    		bm.removePreference(bpreference);
			    	}   
			    	else if(msg.equals("Remove Distance min Constraint")) {
			    		BinaryConstraint bconstraint = (BinaryConstraint) ios.readObject();
			    		dmin.removeContraint(bconstraint);
			    	}
			    	else if(msg.equals("Remove Distance min Preference")) {
			    		BinaryPreference bpreference = (BinaryPreference) ios.readObject();
			    		dmin.removePreference(bpreference);
			    	}
			    	else if(msg.equals("Remove Distance max Constraint")) {
			    		BinaryConstraint bconstraint = (BinaryConstraint) ios.readObject();
			    		dmax.removeContraint(bconstraint);
			    	}
			    	else if(msg.equals("Remove Distance max Preference")) {
			    		BinaryPreference bpreference = (BinaryPreference)ios.readObject();
			    		dmax.removePreference(bpreference);
			    	}
			    	else if(msg.equals("Remove Implication Constraint")) {
			    		BinaryConstraint bconstraint = (BinaryConstraint)ios.readObject();
			    		imp.removeContraint(bconstraint);
			    	}
			    	else if(msg.equals("Remove Implication Preference")) {
			    		BinaryPreference bpreference = (BinaryPreference)ios.readObject();
			    		imp.removePreference(bpreference);
			    	}
			    	else if(msg.equals("Remove Location")) {
			    		String name = ios.readUTF();
			    		// The location is looked up by name in the current location manager and
			    		// removed through userData rather than through the manager directly.
			    		userData.removeLocation(lm.getLocation(name));
			    	}
			    	else if(msg.equals("Remove Location Class")) {
			    		String name = ios.readUTF();
			    		userData.removeLocationClass(lcm.getLocationClass(name));
			    	}
			    	else if(msg.equals("Remove Task")) {
			    		int taskId = ios.readInt();
			    		// The calendar entries are deleted while the task is still present in the
			    		// data; only after that is the task removed.
			    		Task task = tm.getTask(taskId);
			    		//also delete previous task entries
			    		try{
			    			planner.getGoogleManager().deleteFutureTaskEntries(task, new Date(), planner.clientTimeZone());
				    	}catch(Exception e) {
				    		console.write("Could not delete previous task entries of " + userData.user() + "'s calendar\n");
				    	}
			    		
			    		userData.removeTask(task);
			    	}
			    	else if(msg.equals("Remove Task Group")) {
			    		String name = ios.readUTF();
			    		// Every task in the named group goes through the same two steps: delete
			    		// its future calendar entries, logging any failure, then remove it from
			    		// userData.
			    		Task[] toDelete = tm.getGroup(name);
			    		for(int i=0; i<toDelete.length; i++) {
			    			//also delete previous task entries
			    			try{
			        			planner.getGoogleManager().deleteFutureTaskEntries(toDelete[i], new Date(), planner.clientTimeZone());
					    	}catch(Exception e) {
					    		console.write("Could not delete previous task entries of " + userData.user() + "'s calendar\n");
					    	}
			    			userData.removeTask(toDelete[i]);
			    		}
			    	}

			    	else if(msg.equals("Remove Template")) {
			    		String name = ios.readUTF();
			    		Template template = templm.getTemplate(name);
			    		templm.removeTemplate(template);
			    	}
			    	else if(msg.equals("Remove Domain")) {
			    		String name = ios.readUTF();
			    		Domain domain = dm.getDomain(name);
			    		dm.removeDomain(domain);
			    	}
			    	else if(msg.equals("Remove Completed Tasks")) {
			    		// COMPLETED, EXPIRED and BOTH select which tasks are removed. These three
			    		// commands do not touch calendar entries.
			    		Task[] tasks = tm.filterTasks(TaskManager.Filter.COMPLETED);
			    		for(int i=0; i<tasks.length; i++) {
			    			userData.removeTask(tasks[i]);
			    		}
			    	}
			    	else if(msg.equals("Remove Expired Tasks")) {
			    		Task[] tasks = tm.filterTasks(TaskManager.Filter.EXPIRED);
			    		for(int i=0; i<tasks.length; i++) {
			    			userData.removeTask(tasks[i]);
			    		}
			    	}
			    	else if(msg.equals("Remove Both Completed and Expired Tasks")) {
			    		Task[] tasks = tm.filterTasks(TaskManager.Filter.BOTH);
			    		for(int i=0; i<tasks.length; i++) {
			    			userData.removeTask(tasks[i]);
			    		}
			    	}
			    	else if(msg.equals("Reload Templates")) {
			    		userData.reloadTemplates();
			    	}
			    	else if(msg.equals("Solve System")) {
			    		//for dummy tasks: set the current location, or anywhere if the client sends none
			    		if(Planner.USE_DUMMY_TASK) {
			    			// The Location object is read only when Planner.USE_DUMMY_TASK is set,
			    			// so client and server must agree on that flag. A null location
			    			// becomes the "anywhere" instance.
			    			Location loc = (Location)ios.readObject();
			    			if(loc == null)
			    				loc = lm.getLocationAnywhereInstance();
			    			planner.setCurrentLocation(loc);
			    		}
			    		// Plans one solution immediately, starting from the current time. No
			    		// validate request is sent to coordinator sessions.
			    		final Planner.Result plannerResult = planner.plan(new Date(), 1, false);
			    		final Planner p = planner;
			    		if(joined) {
			    			//update google calendar, but in another thread, so we can return the results immediately to the coordinator
			    			Thread updater = new Thread(new Runnable() {
			    				public void run() {
			    					if(plannerResult == Planner.Result.SUCCESS || plannerResult == Planner.Result.PARTIAL) {
						    			p.updateGoogleCalendar();
						    		}
			    				}
			    			});
			    			updater.start();
			    		}
			    		
			    		// SUCCESS and PARTIAL send the status, the solving time, a clone of the
			    		// task manager (only when the client used the joined login) and the past
			    		// solutions. FAIL sends only the status; any other result sends nothing.
			    		switch(plannerResult) {
			    		case SUCCESS:
			    			oos.writeUTF("System Solved");
			    			oos.writeDouble(planner.getSWOTIme());
			    			if(c.joinedLogin()) {
			    				oos.writeObject(tm.clone());//return the updated TM
			    			}
			    			oos.writeObject(userData.pastSolutions());
			    			break;
			    		case PARTIAL:
			    			oos.writeUTF("System partially solved");
			    			oos.writeDouble(planner.getSWOTIme());
			    			if(c.joinedLogin()) {
			    				oos.writeObject(tm.clone());//return the updated TM
			    			}
			    			oos.writeObject(userData.pastSolutions());
			    			break;
			    		case FAIL:
			    			oos.writeUTF("Could Not Solve System");
			    			break;
			    		}   			
			    	}
			    	else if(msg.equals("Multi Solve System")) {
			    		// The number of plans comes before the optional location; it is used for
			    		// this one request only and set back to 1 at the end.
			    		plans = ios.readInt();
			    		if(Planner.USE_DUMMY_TASK) {
			    			Location loc = (Location)ios.readObject();
			    			if(loc == null)
			    				loc = lm.getLocationAnywhereInstance();
			    			planner.setCurrentLocation(loc);
			    		}
			    		final Planner.Result plannerResult = planner.plan(new Date(), plans, false);
			    		final Planner p = planner;
			    		if(joined) { //if user joined with MVP
			    			//update google calendar, but in another thread, so we can return the results immediately to the coordinator
			    			Thread updater = new Thread(new Runnable() {
			    				public void run() {
			    					if(plannerResult == Planner.Result.SUCCESS || plannerResult == Planner.Result.PARTIAL) {
						    			p.updateGoogleCalendar();
						    		}
			    				}
			    			});
			    			updater.start();
			    		}
			    		
			    		switch(plannerResult) {
			    		case SUCCESS:
			    			oos.writeUTF("System Solved");
			    			oos.writeDouble(planner.getSWOTIme());
			    			if(c.joinedLogin()) {
			    				oos.writeObject(tm.clone());//return the updated TM
			    			}
			    			oos.writeObject(userData.pastSolutions());
			    			break;
			    		case PARTIAL:
			    			oos.writeUTF("System partially solved");
			    			oos.writeDouble(planner.getSWOTIme());
			    			if(c.joinedLogin()) {
			    				oos.writeObject(tm.clone());//return the updated TM
			    			}
			    			oos.writeObject(userData.pastSolutions());
			    			break;
			    		case FAIL:
			    			oos.writeUTF("Could Not Solve System");
			    			break;
			    		}
			    		plans = 1;
			    	}
			    	else if(msg.equals("Multi Solve At Once System")) {
			    		plans = ios.readInt();
			    		if(Planner.USE_DUMMY_TASK) {
			    			Location loc = (Location)ios.readObject();
			    			if(loc == null)
			    				loc = lm.getLocationAnywhereInstance();
			    			planner.setCurrentLocation(loc);
			    		}
			    		final Planner.Result plannerResult = planner.plan(new Date(), plans, true);
			    		final Planner p = planner;
			    		if(joined) { //if user joined with MVP
			    			//update google calendar, but in another thread, so we can return the results immediately to the coordinator
			    			Thread updater = new Thread(new Runnable() {
			    				public void run() {
			    					if(plannerResult == Planner.Result.SUCCESS || plannerResult == Planner.Result.PARTIAL) {
						    			p.updateGoogleCalendar();
						    		}
			    				}
			    			});
			    			updater.start();
			    		}
			    		// In at-once mode, SUCCESS and PARTIAL send no status line at all: a
			    		// joined-login client gets only the task manager clone, and any other
			    		// client gets nothing. FAIL sends the status string.
			    		switch(plannerResult) {
			    		case SUCCESS:
			    			if(c.joinedLogin()) {
			    				oos.writeObject(tm.clone());//return the updated TM
			    			}
			    			break;
			    		case PARTIAL:
			    			if(c.joinedLogin()) {
			    				oos.writeObject(tm.clone());//return the updated TM
			    			}
			    			break;
			    		case FAIL:
			    			oos.writeUTF("Could Not Solve System");
			    			break;
			    		}
			    		plans = 1;
			    	}
			    	else if(msg.equals("Subtasks validated") || msg.equals("Just Subtasks validated")) {
			    		t2 = System.currentTimeMillis();
			    		if(t1 != 0 && t2 - t1 > VALIDATE_TIMEOUT)  { //an API client is never asked to validate, so no wait is timed
			    			console.write(c.user() + " solve subtask validate timeout\n");
			    			if(msg.equals("Subtasks validated")) {
			    				oos.writeUTF("Could Not Solve System");
			    			}
			    			else {
			    				oos.writeUTF("Could not validate");
			    			}
			    			oos.writeObject(tm.clone());
			    		}
			    		else {
		    				//read subtask indeces
		    				ArrayList<SubTaskIndex> sIndeces =(ArrayList<SubTaskIndex>) ios.readObject();
		        			planner.setSubTaskIndeces(sIndeces);
		        			
		        			if(msg.equals("Subtasks validated")) {
				    			// Solves with the plan count held at this moment, which is 1
				    			// unless a multi-plan request set it.
				    			solve(planner, oos, tm, plans, false);
		        			}
		        			else {
		        				// Checks the sub-tasks without planning. VALIDATED and
		        				// VALIDATE_ERR each get a status string; every result is followed
		        				// by the task manager clone.
		        				Planner.Result plannerResult = planner.validate();
				    			switch(plannerResult) {
					    		case VALIDATED:
					    			oos.writeUTF("Validated");
					    			break;
					    		case VALIDATE_ERR:
					    			oos.writeUTF("Could not validate");
					    			break;
					    		}
					    		oos.writeObject(tm.clone());
		        			}
		    			}
			    		plans = 1;
			    	}
			    	else if(msg.equals("Set Google Account")) {
			    		String userName = ios.readUTF();
			    		String googlePass = ios.readUTF();
			    		// Stores the new Google account name and password for the logged-in user;
			    		// no reply is sent.
			    		FileManager.getInstance().changeGoogleAccount(FileManager.getInstance().getUser(c.user()), userName, googlePass);			    		
			    	}
			    	else if(msg.equals("Change password")) {
			    		String oldPass = ios.readUTF();
			    		String newPass = ios.readUTF();
			    		try {
			    			// changePassword signals a wrong old password with
			    			// IllegalArgumentException, which becomes the reply "Wrong Password".
			    			FileManager.getInstance().changePassword(FileManager.getInstance().getUser(c.user()), oldPass, newPass);
			    			oos.writeUTF("OK");
			    		}catch(IllegalArgumentException e) {
			    			oos.writeUTF("Wrong Password");
			    		}
			    	}
			    	
			    	
			    	try{
			    		// A 20 ms pause after every command; an interrupt only ends the pause
			    		// early.
			    		Thread.sleep(20);
			    	}catch(InterruptedException e){
			    		//nothing
			    		}
			    	}
	    		}
	    		catch(IOException e) {
	    			// After an I/O error the connected flag is cleared. The finally block then
	    			// closes the connection and removes the session, and it also runs after a
	    			// normal "!Quit".
	    			e.printStackTrace();
	    			t.disconnect();
	    			console.write("I/O error closing connection with " + c.user() + "\n");
	    		}
				finally {
					console.write("Connection with " + c.user() + " closing\n");
					t.shutConn();
					clientList.remove(c);
				}
	}
	
	/**
	 * Serves ordinary logins. It loads the user's stored data, sends it to the client, logs in to
	 * Google, and may ask the client to validate old subtasks, then handles commands until the
	 * session ends. When Planner.VALIDATE_OLD_SUBTASKS is set, each solve is a two-step exchange:
	 * the server sends "Validate Subtasks" and the date and records t1, and the real solve happens
	 * when "Subtasks validated" arrives with the indices. The data is saved in finally.
	 */
	private void serve(Client c) {
		
		ClientThread t = c.getThread();
		EncryptedObjectInputStream ios = c.getObjectInputStream();
		EncryptedObjectOutputStream oos = c.getObjectOutputStream();
		
		TimeZone clientTimeZone = null;
		
		long t1=0,t2=0;
		
		// This data object is the one saved in the finally block, so every change made through the
		// commands below persists when the session ends.
		MyPlannerData userData = FileManager.getInstance().loadUserData(c.user());
		Planner planner = new Planner(userData, false, false, c);
		
		TaskManager tm = userData.getTaskManager();
		LocationManager lm = userData.getLocationManager();
		BinaryManager bm= userData.getBinaryManager();
		BinaryManager dmin = userData.getDistMinBinaryManager();
		BinaryManager dmax = userData.getDistMaxBinaryManager();
		BinaryManager imp = userData.getImpBinaryManager();
		TemplateManager templm = userData.getTemplateManager();
		DomainManager dm = userData.getDomainManager();
		LocationClassManager lcm = userData.getLocationClassManager();
		int plans = 1;
		// Remembers whether the pending solve was an at-once request, since that request and the
		// validated reply that starts the solve arrive as separate messages.
		boolean atonce = false;
			console.write("Now serving " + c.getHostName() + "\n");
			
			try {
			    //send user's data
				oos.writeUTF("Sending Self Planner Data");
				oos.writeObject(userData);
			    
				try {
					// A failed Google login or property fetch is logged, and the session carries
					// on without those properties.
					planner.getGoogleManager().login();
					userData.setProperties(planner.getGoogleManager().getProperties());
				}
				catch(Exception e) {
					console.write("Could not connect to Google for " + userData.user() + "\n");
					e.printStackTrace();
				}
				
				//validate old subtasks
				if(Planner.VALIDATE_OLD_SUBTASKS) {
					// The session opens with a validate-only request, which the client answers
					// with "Just Subtasks validated". t1 starts the timeout clock for that answer.
					oos.writeUTF("Just Validate Subtasks");
					oos.writeObject(new Date());
					t1 = System.currentTimeMillis();
				}
				
			    while(t.isConnected()) {
			    	final String msg = ios.readUTF();
			    	if(msg.equals("!Quit")) {
			    		//client cancelled
			    		t.disconnect();
			    	}
			    	else if(msg.equals("Sending Local Timezone data")) {
			    		clientTimeZone = (TimeZone) ios.readObject();
			    		planner.setClientTimeZone(clientTimeZone);
			    	}
			    	else if(msg.equals("Sending Task data")) {
			    		int dataSize = ios.readInt();
			    		for(int i=0; i<dataSize; i++) {
			    			Task task = (Task)ios.readObject();
			    			//check if the task exists and changed
			    			Task oldTask = tm.getTask(task.id());
			    			// Same change test as in apiServe: the old task's future calendar
			    			// entries are deleted when its name changed, or when its calendar
			    			// changed (one side null, or both set and unequal). The task is
			    			// replaced either way.
			    			if(oldTask != null && (!task.name().equals(oldTask.name()) || ((task.calendar() != null || oldTask.calendar() != null) && (task.calendar() != null && oldTask.calendar() == null || task.calendar() == null && oldTask.calendar() != null ||
			    				!task.calendar().equals(oldTask.calendar())))) ) { //check for calendar change too;
			    				
			    				//delete previous task entries
			    				try{
			    					planner.getGoogleManager().deleteFutureTaskEntries(oldTask, new Date(), planner.clientTimeZone());
						    	}catch(Exception e) {
						    		console.write("Could not delete previous task entries of " + userData.user() + "'s calendar\n");
						    	}
			    			}
			    			tm.replaceTask(task);
			    		}
			    	}
			    	else if(msg.equals("Sending Solution data")) {
			    		Solution sol = (Solution)ios.readObject();
			    		userData.addSolution(sol);
			    		tm.retrieveSolution(sol);
			    		planner.deliverSubtasksToPeriodicTasks();
			    		planner.adaptWeights(sol, userData.getSolutions(sol.solutionDate()));
			    	}
			    	else if(msg.equals("Update Google Calendar")) {
			    		console.write(userData.user() + " requested an update to his Google Calendar\n");
			    		// As in apiServe, only SUCCESS and GOOGLE_ERR produce a reply.
			    		Planner.Result plannerResult = planner.updateGoogleCalendar();
						
						switch(plannerResult) {
						case SUCCESS:
							console.write("Updated " + userData.user() + "'s Google Calendar\n");
							oos.writeUTF("Updated Google Calendar");
							break;
						case GOOGLE_ERR:
							console.write("Could not update " + userData.user() + "'s Google Calendar\n");
							oos.writeUTF("Could not connect to Google account while updating");
							break;
						}
			    	}
					else if(msg.equals("Retrieve Learning Weights")) {
						//send the weights
						oos.writeUTF("Sending Learning Weights");
						oos.writeObject(userData.weights());
					}
			    	else if(msg.equals("Sending Location Class data")) {
			    		int dataSize = ios.readInt();
			    		for(int i=0; i<dataSize; i++) {
			    			LocationClass locClass = (LocationClass)ios.readObject();
			        		lcm.replaceLocationClass(locClass);
			    		}
			    	}
			    	else if(msg.equals("Sending Task manager")) {
			    		// Only userData and the local reference change here; binary managers
			    		// received later are bound to this task manager.
			    		tm = (TaskManager) ios.readObject();
			    		userData.replaceTaskManager(tm);
			    	}
			    	else if(msg.equals("Sending SWO Parameters")) {
			    		String swoParams = (String) ios.readObject();
			    		planner.setSwoParams(swoParams);
			    	}
			    	else if(msg.equals("Load Locations")) {
			    		lm = FileManager.getInstance().loadLocations(c.user());
			    		userData.replaceLocationManager(lm);
			    		oos.writeUTF("Sending Location manager");
			    		oos.writeObject(lm);
			    	}
			    	else if(msg.equals("Load Calendars")) {
			    		Properties p = null;
			    		try {
			    			planner.getGoogleManager().login();
			    			p = planner.getGoogleManager().getProperties();
			    			userData.setProperties(p);
			    		}
			    		catch(Exception e) {
			    			e.printStackTrace();
			    			console.write("Could not create calendar Properties for " + userData.user() + "\n");
			    			p = null;
			    		}
			    		oos.writeUTF("Sending Properties");
			    		oos.writeObject(p);
			    	}
			    	else if(msg.equals("Sending Location manager")) {
			    		lm = (LocationManager) ios.readObject();
			    		userData.replaceLocationManager(lm);
			    	}
			    	else if(msg.equals("Sending Location Class manager")) {
			    		lcm = (LocationClassManager) ios.readObject();
			    		userData.replaceLocationClassManager(lcm);
			    	}
			    	else if(msg.equals("Sending Binary manager")) {
			    		bm = (BinaryManager) ios.readObject();
			    		userData.replaceBinaryManager(bm);
			    		bm.setTaskManager(tm);
			    	}
			    	else if(msg.equals("Sending Distance min manager")) {
			    		dmin = (BinaryManager) ios.readObject();
			    		userData.replaceDistMinBinaryManager(dmin);
			    		dmin.setTaskManager(tm);
			    	}
			    	else if(msg.equals("Sending Distance max manager")) {
			    		dmax = (BinaryManager) ios.readObject();
			    		userData.replaceDistMaxBinaryManager(dmax);
			    		dmax.setTaskManager(tm);
			    	}
			    	else if(msg.equals("Sending Implication manager")) {
			    		imp = (BinaryManager) ios.readObject();
			    		userData.replaceImpBinaryManager(imp);
			    		imp.setTaskManager(tm);
			    	}
			    	else if(msg.equals("Sending Template manager")) {
			    		templm = (TemplateManager) ios.readObject();
			    		userData.replaceTemplateManager(templm);
			    	}
			    	else if(msg.equals("Sending Domain manager")) {
			    		dm = (DomainManager) ios.readObject();
			    		userData.replaceDomainManager(dm);
			    	}
			    	else if(msg.equals("Sending Domain data")) {
			    		int dataSize = ios.readInt();
			    		for(int i=0; i<dataSize; i++) {
			    			Domain domain = (Domain) ios.readObject();
			        		dm.addDomain(domain);
			    		}
			    	}
			    	else if(msg.equals("Sending Binary Constraint data")) {
			    		int dataSize = ios.readInt();
			    		for(int i=0; i<dataSize; i++) {
			    			BinaryConstraint bconstraint = (BinaryConstraint) ios.readObject();
			        		bm.addConstraint(bconstraint);
			    		}
			    	}			    	
			    	else if(msg.equals("Sending Binary Preference data")) {
			    		int dataSize = ios.readInt();
			    		for(int i=0; i<dataSize; i++) {
			    			BinaryPreference bpreference = (BinaryPreference) ios.readObject();
			        		bm.addPreference(bpreference);
			    		}
			    	}			    	
			    	else if(msg.equals("Sending Distance min Constraint data")) {
			    		int dataSize = ios.readInt();
			    		for(int i=0; i<dataSize; i++) {
			    			BinaryConstraint bconstraint = (BinaryConstraint) ios.readObject();
			        		dmin.addConstraint(bconstraint);
			    		}
			    	}			    	
			    	else if(msg.equals("Sending Distance min Preference data")) {
			    		int dataSize = ios.readInt();
			    		for(int i=0; i<dataSize; i++) {
			    			BinaryPreference bpreference = (BinaryPreference) ios.readObject();
			        		dmin.addPreference(bpreference);
			    		}
			    	}
			    	else if(msg.equals("Sending Distance max Constraint data")) {
			    		int dataSize = ios.readInt();
			    		for(int i=0; i<dataSize; i++) {
			    			BinaryConstraint bconstraint = (BinaryConstraint) ios.readObject();
			        		dmax.addConstraint(bconstraint);
			    		}
			    	}			    	
			    	else if(msg.equals("Sending Distance max Preference data")) {
			    		int dataSize = ios.readInt();
			    		for(int i=0; i<dataSize; i++) {
			    			BinaryPreference bpreference = (BinaryPreference) ios.readObject();
			        		dmax.addPreference(bpreference);
			    		}
			    	}
			    	else if(msg.equals("Sending Implication Constraint data")) {
			    		int dataSize = ios.readInt();
			    		for(int i=0; i<dataSize; i++) {
			    			BinaryConstraint bconstraint = (BinaryConstraint) ios.readObject();
			        		imp.addConstraint(bconstraint);
			    		}
			    	}			    	
			    	else if(msg.equals("Sending Implication Preference data")) {
			    		int dataSize = ios.readInt();
			    		for(int i=0; i<dataSize; i++) {
			    			BinaryPreference bpreference = (BinaryPreference) ios.readObject();
			        		imp.addPreference(bpreference);
			    		}
			    	}			    	
			    	else if(msg.equals("Sending Template data")) {
			    		int dataSize = ios.readInt();
			    		for(int i=0; i<dataSize; i++) {
			    			Template template = (Template) ios.readObject();
			        		templm.addTemplate(template);
			    		}
			    	}
			    	else if(msg.equals("Sending Properties")) {
			    		// The old account's future planner entries are deleted before the new
			    		// properties are set, because the deletion works with whatever properties
			    		// are current.
			    		Properties p = (Properties) ios.readObject();
			    		try {
			    			planner.getGoogleManager().deleteFutureSPTasks(new Date(), planner.clientTimeZone()); //deletes subtasks from the old user's google account
			    		}catch(Exception e) {
			    			console.write("Could not delete " + userData.user() + "'s subtasks from his old Google Calendar\n");
			    		}
			    		userData.setProperties(p);
			    	}
			    	else if(msg.equals("Use SP Account")) {
			    		userData.setHaveAccessToGoogleAccount(false);
			    	}
			    	else if(msg.equals("Use User's Account")) {
			    		userData.setHaveAccessToGoogleAccount(true);
			    	}
			    	else if(msg.equals("Remove Binary Constraint")) {
			    		BinaryConstraint bconstraint = (BinaryConstraint) ios.readObject();
			    		bm.removeContraint(bconstraint);
			    	}
			    	else if(msg.equals("Remove Binary Preference")) {
			    		BinaryPreference bpreference = (BinaryPreference) ios.readObject();
			    		bm.removePreference(bpreference);
			    	}   
			    	else if(msg.equals("Remove Distance min Constraint")) {
			    		BinaryConstraint bconstraint = (BinaryConstraint) ios.readObject();
			    		dmin.removeContraint(bconstraint);
			    	}
			    	else if(msg.equals("Remove Distance min Preference")) {
			    		BinaryPreference bpreference = (BinaryPreference) ios.readObject();
			    		dmin.removePreference(bpreference);
			    	}
			    	else if(msg.equals("Remove Distance max Constraint")) {
			    		BinaryConstraint bconstraint = (BinaryConstraint) ios.readObject();
			    		dmax.removeContraint(bconstraint);
			    	}
			    	else if(msg.equals("Remove Distance max Preference")) {
			    		BinaryPreference bpreference = (BinaryPreference) ios.readObject();
			    		dmax.removePreference(bpreference);
			    	}
			    	else if(msg.equals("Remove Implication Constraint")) {
			    		BinaryConstraint bconstraint = (BinaryConstraint) ios.readObject();
			    		imp.removeContraint(bconstraint);
			    	}
			    	else if(msg.equals("Remove Implication Preference")) {
			    		BinaryPreference bpreference = (BinaryPreference) ios.readObject();
			    		imp.removePreference(bpreference);
			    	}
			    	else if(msg.equals("Remove Location")) {
			    		String name = ios.readUTF();
			    		userData.removeLocation(lm.getLocation(name));
			    	}
			    	else if(msg.equals("Remove Location Class")) {
			    		String name = ios.readUTF();
			    		userData.removeLocationClass(lcm.getLocationClass(name));
			    	}
			    	else if(msg.equals("Remove Task")) {
			    		int taskId = ios.readInt();
			    		Task task = tm.getTask(taskId);
			    		//also delete previous task entries
			    		try{
			    			// Calendar entries are deleted before the task leaves the data; a
			    			// failed deletion is logged and the removal still goes ahead.
			    			planner.getGoogleManager().deleteFutureTaskEntries(task, new Date(), planner.clientTimeZone());
				    	}catch(Exception e) {
				    		console.write("Could not delete previous task entries of " + userData.user() + "'s calendar\n");
				    	}
			    		userData.removeTask(task);
			    	}
			    	else if(msg.equals("Remove Task Group")) {
			    		String name = ios.readUTF();
			    		Task[] toDelete = tm.getGroup(name);
			    		for(int i=0; i<toDelete.length; i++) {
			    			//also delete previous task entries
			    			try{
			        			planner.getGoogleManager().deleteFutureTaskEntries(toDelete[i], new Date(), planner.clientTimeZone());
					    	}catch(Exception e) {
					    		console.write("Could not delete previous task entries of " + userData.user() + "'s calendar\n");
					    	}
			    			userData.removeTask(toDelete[i]);
			    		}
			    	}
			    	else if(msg.equals("Remove Template")) {
			    		String name = ios.readUTF();
			    		Template template = templm.getTemplate(name);
			    		templm.removeTemplate(template);
			    	}
			    	else if(msg.equals("Remove Domain")) {
			    		String name = ios.readUTF();
			    		Domain domain = dm.getDomain(name);
			    		dm.removeDomain(domain);
			    	}					    	
			    	else if(msg.equals("Remove Completed Tasks")) {
			    		Task[] tasks = tm.filterTasks(TaskManager.Filter.COMPLETED);
			    		for(int i=0; i<tasks.length; i++) {
			    			userData.removeTask(tasks[i]);
			    		}
			    	}
			    	else if(msg.equals("Remove Expired Tasks")) {
			    		Task[] tasks = tm.filterTasks(TaskManager.Filter.EXPIRED);
			    		for(int i=0; i<tasks.length; i++) {
			    			userData.removeTask(tasks[i]);
			    		}
			    	}
			    	else if(msg.equals("Remove Both Completed and Expired Tasks")) {
			    		Task[] tasks = tm.filterTasks(TaskManager.Filter.BOTH);
			    		for(int i=0; i<tasks.length; i++) {
			    			userData.removeTask(tasks[i]);
			    		}
			    	}		    	
			    	else if(msg.equals("Reload Templates")) {
			    		userData.reloadTemplates();
			    	}
			    	else if(msg.equals("Solve System")) {
			    		// Solve System keeps the current plan count, normally 1, and clears atonce
			    		// so that the validated reply later solves one plan at a time.
			    		atonce=false;
			    		//for dummy tasks: set the current location, or anywhere if the client sends none
			    		if(Planner.USE_DUMMY_TASK) {
			    			// The location is read only when USE_DUMMY_TASK is set; a null
			    			// location stands for the "anywhere" instance.
			    			Location loc = (Location)ios.readObject();
			    			if(loc == null)
			    				loc = lm.getLocationAnywhereInstance();
			    			planner.setCurrentLocation(loc);
			    		}
			    		
			    		// In validate mode nothing is solved yet: the date is sent, t1 records the
			    		// time, and solving waits for the client's "Subtasks validated" reply.
			    		if(Planner.VALIDATE_OLD_SUBTASKS) {
			    			oos.writeUTF("Validate Subtasks");
			    			oos.writeObject(new Date());
			    			t1 = System.currentTimeMillis();
			    		}
			    		else {
			    			solve(planner, oos, tm, plans, false);
			    		}
			    	}
			    	else if(msg.equals("Multi Solve System")) {
			    		atonce=false;
			    		// The plan count stays set across the validate round trip. It is reset to
			    		// 1 right after the immediate solve, or after the validated reply has been
			    		// handled.
			    		plans = ios.readInt();
			    		if(Planner.USE_DUMMY_TASK) {
			    			Location loc = (Location)ios.readObject();
			    			if(loc == null)
			    				loc = lm.getLocationAnywhereInstance();
			    			planner.setCurrentLocation(loc);
			    		}
			    		
			    		if(Planner.VALIDATE_OLD_SUBTASKS) {
			    			oos.writeUTF("Validate Subtasks");
			    			oos.writeObject(new Date());
			    			t1 = System.currentTimeMillis();
			    		}
			    		else {
			    			solve(planner, oos, tm, plans, false);
				    		plans = 1;
			    		}
			    	}
			    	else if(msg.equals("Multi Solve At Once System")) {
			    		// atonce is kept until the validated reply so that solve is called in
			    		// at-once mode, and is cleared afterwards.
			    		atonce = true;
			    		plans = ios.readInt();
			    		if(Planner.USE_DUMMY_TASK) {
			    			Location loc = (Location)ios.readObject();
			    			if(loc == null)
			    				loc = lm.getLocationAnywhereInstance();
			    			planner.setCurrentLocation(loc);
			    		}

			    		if(Planner.VALIDATE_OLD_SUBTASKS) {
			    			oos.writeUTF("Validate Subtasks");
			    			oos.writeObject(new Date());
			    			t1 = System.currentTimeMillis();
			    		}
			    		else {
			    			solve(planner, oos, tm, plans, true);
				    		plans = 1;
				    		atonce = false;
			    		}
			    	}
			    	else if(msg.equals("Subtasks validated") || msg.equals("Just Subtasks validated")) {
			    		t2 = System.currentTimeMillis();
			    		// t1 stays 0 until a validate request has been sent, so a reply that was
			    		// never requested counts as timed out. For example, with t1 = 0 ms and the
			    		// reply at 310000 ms, the gap exceeds 300000 and the client receives the
			    		// failure reply and the task manager.
			    		if(t2 - t1 > VALIDATE_TIMEOUT) {
			    			ios.readObject(); //the late sub-task indices
			    			console.write(c.user() + " solve subtask validate timeout\n");
			    			if(msg.equals("Subtasks validated")) {
			    				oos.writeUTF("Could Not Solve System");
			    			}
			    			else {
			    				oos.writeUTF("Could not validate");
			    			}
			    			oos.writeObject(tm.clone());
			    		}
			    		else {
		    				//read subtask indeces
		    				ArrayList<SubTaskIndex> sIndeces =(ArrayList<SubTaskIndex>) ios.readObject();
		        			planner.setSubTaskIndeces(sIndeces);
		        			
		        			if(msg.equals("Subtasks validated")) {
				    			// Solves with the plan count and at-once flag saved when the solve
				    			// command arrived.
				    			solve(planner, oos, tm, plans, atonce);
		        			}
		        			else {
		        				// Validate-only path: VALIDATED and VALIDATE_ERR each get a status
		        				// string, and the task manager clone always follows.
		        				Planner.Result plannerResult = planner.validate();
				    			switch(plannerResult) {
					    		case VALIDATED:
					    			oos.writeUTF("Validated");
					    			break;
					    		case VALIDATE_ERR:
					    			oos.writeUTF("Could not validate");
					    			break;
					    		}
					    		oos.writeObject(tm.clone());
		        			}

				    		// Resetting both values makes the next solve default to a single plan,
				    		// not at once.
				    		plans = 1;
				    		atonce = false;
		    			}
			    	}
			    	else if(msg.equals("Set Google Account")) {
			    		String userName = ios.readUTF();
			    		String googlePass = ios.readUTF();
			    		FileManager.getInstance().changeGoogleAccount(FileManager.getInstance().getUser(c.user()), userName, googlePass);
			    	}
			    	else if(msg.equals("Change password")) {
			    		String oldPass = ios.readUTF();
			    		String newPass = ios.readUTF();
			    		try {
			    			FileManager.getInstance().changePassword(FileManager.getInstance().getUser(c.user()), oldPass, newPass);
			    			oos.writeUTF("OK");
			    		}catch(IllegalArgumentException e) {
			    			oos.writeUTF("Wrong Password");
			    		}
			    	}
			    	
			    	
			    	try{
			    		Thread.sleep(20);
			    	}catch(InterruptedException e){
			    		//nothing
			    		}
			    	}
	    		}
	    		catch(IOException e) {
	    			e.printStackTrace();
	    			t.disconnect();
	    			console.write("I/O error closing connection with " + c.user() + "\n");
	    		}
				finally {
					console.write("Connection with " + c.user() + " closing\n");
					t.shutConn();
					clientList.remove(c);
					//save data
					try {
						FileManager.getInstance().saveData(userData);
					} 
					catch(IOException e) {
						console.write("Error. Could not save user data of " + c.user() + "\n");
					}
				}
	}
	
	/**
	 * Starts a GuardThread for the given connection and Google manager; this call does not wait
	 * for it.
	 */
	public void guard(ClientThread t, GoogleManager mgr) {
		GuardThread guard = new GuardThread(t, mgr);
		guard.start();
	}
	
	/**
	 * Reads "-debug" and "-maxclients N"; other arguments are ignored. A non-numeric N prints a
	 * message and exits with status 1. The flags are set before startServer runs.
	 */
	public static void main(String args[]) {
		if(args.length > 0) {
			for(int i=0; i<args.length; i++) {
				if(args[i].equals("-debug")) {
					DBG2 = true;
					System.out.println("DEBUG MODE ON");
				}
				else if(args[i].equals("-maxclients")) {
					i++;
					try {
						MAX_CLIENTS = Integer.parseInt(args[i]);
						System.out.println("Max Clients set to "+ MAX_CLIENTS);
					}catch(NumberFormatException e) {
						System.err.println("Number expected");
						System.exit(1);
					}
				}
			}
		}
		MyPlannerServer.getInstance().startServer();
	}
	
	/**
	 * Handles one socket. The handshake goes in this order: a plain version banner, the object
	 * streams, the server's public key, a sealed symmetric key from the client, and then encrypted
	 * streams. After that it dispatches to login or sign-up, and an authenticated session runs on
	 * this same thread.
	 */
	protected class ClientThread extends Thread {
		private Socket s;
		private DataInputStream in;
		private DataOutputStream out;
		private EncryptedObjectOutputStream oos;
		private EncryptedObjectInputStream ios;
		/**
		 * Set just before serve or apiServe runs, and polled by their loops. disconnect can clear
		 * it from another thread, for example when a newer login for the same user arrives.
		 */
		private boolean connected=false;
		private CryptoManager crypto;
		private Client c;
		
		public ClientThread(Socket clientSocket) {
			s = clientSocket;
			// Each connection gets its own clone of the crypto manager, so the symmetric key set
			// during the handshake belongs to this connection only.
			crypto = (CryptoManager)CryptoManager.getInstance().clone();
		}
		
		public void run() {
			String reply = "";
			try{
				out = new DataOutputStream(s.getOutputStream());
				in = new DataInputStream(s.getInputStream());
				console.write("Waiting for valid authorization\n");
				// The banner is written with writeUTF on the raw data stream, before any object
				// stream header.
				out.writeUTF("SelfPlanner " + VERSION);
				// Creating an ObjectOutputStream writes its stream header at once, while creating
				// an ObjectInputStream blocks until the peer's header arrives. The output stream
				// therefore has to be created before the input stream.
				ObjectOutputStream noos = new ObjectOutputStream(out);
				//the client only sends sealed objects over this stream
				ObjectInputStream nios = new ObjectInputStream(in) {
					// Only SealedObject, byte arrays (the JVM name "[B") and String may be read
					// from the raw stream; any other class, or any proxy class, fails with
					// InvalidClassException, which is a kind of IOException.
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						String name = desc.getName();
						if(!name.equals(SealedObject.class.getName()) && !name.equals("[B") && !name.equals(String.class.getName()))
							throw new InvalidClassException(name, "Unexpected class in stream");
						return super.resolveClass(desc);
					}
					protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
						throw new InvalidClassException("Unexpected proxy class in stream");
					}
				};
				
				//made before the first read: the stream's input filter can only be set on an unread stream
				ios =  new EncryptedObjectInputStream(nios, crypto);
				// The client receives the public key and answers with the session key sealed under
				// it. Once that key is decrypted and installed, the encrypted output stream is
				// created and everything after this point is encrypted.
				noos.writeObject(crypto.getServerPublicKey());
				SealedObject encKey = (SealedObject)nios.readObject();
				
				crypto.setSymmetricalKey((byte[])crypto.decryptWithAsymmetricalKey(encKey));
				
				oos  = new EncryptedObjectOutputStream(noos, crypto);
				
				//read request type
				reply = ios.readUTF();
				
				//capture user
				if(reply.equals("Login")) {
					reply = ios.readUTF();
					// A name beginning with "!" is refused; that prefix marks accounts stored by
					// signup under SIGN_AUTH.
					if(reply.startsWith("!")) {
						//blocked user
						oos.writeUTF("Unrecognized Login");
						shutConn();
						return;
					}
					else if(reply.equals("MyVisitPlanner-Coordinator")) {
						//used from the MVP coordinator (API version)
						//send nonce
						long nonce = crypto.nonce();
						oos.writeObject(nonce);
						SealedObject encNonce = (SealedObject) ios.readObject();
						try {
							if(crypto.decryptNonce(encNonce) != nonce) {
								console.write("Replay attack using the MVP login. Terminating Connection.\n");
								shutConn();
								return;
							}
						}
						catch(Exception e){
							console.write("Incorrect MVP KEY. Closing Connection.\n");
							oos.writeUTF("Wrong Password");
							shutConn();
							return;
						}
						
						//check if max clients allowed by the server is reached
						if(clientList.size() >= MAX_CLIENTS) {
							console.write("Too many clients connected. Terminating connection\n");	
							oos.writeUTF("Too many clients connected");
							shutConn();
							return;
						}
						oos.writeUTF("Auth succeeded");
						
						console.write("MyVisitPlanner-Coordinator authentication success.\n");
						String login = reply;
						Date nowDate = new Date();
						// The session name is the coordinator login followed by the current time
						// in milliseconds, so coordinator sessions opened at different moments are
						// registered under different names.
						c = new Client(login + nowDate.getTime(), this, s, in, out, ios, oos, nowDate, true, false);
						clientList.add(c);
						connected = true;
						apiServe(c, false);
						return;
					}
					else if(reply.equals("MyVisitPlanner-Coordinator-Joined")) {
						//used from the MVP coordinator (join version)
						//send nonce
						long nonce = crypto.nonce();
						oos.writeObject(nonce);
						SealedObject encNonce = (SealedObject) ios.readObject();
						try {
							if(crypto.decryptNonce(encNonce) != nonce) {
								console.write("Replay attack using the MVPSP login. Terminating Connection.\n");
								shutConn();
								return;
							}
						}
						catch(Exception e){
							console.write("Incorrect MVP KEY. Closing Connection.\n");
							oos.writeUTF("Wrong Password");
							shutConn();
							return;
						}
						//check if max clients allowed by the server is reached
						if(clientList.size() >= MAX_CLIENTS) {
							console.write("Too many clients connected. Terminating connection\n");	
							oos.writeUTF("Too many clients connected");
							shutConn();
							return;
						}
						oos.writeUTF("Auth succeeded");
						
						console.write("MyVisitPlanner-Coordinator-Joined authentication success.\n");
						// After the coordinator check passes, the joined login also names an end
						// user, who must exist (and not carry the "!" prefix) and must then supply
						// a correct password.
						reply = ios.readUTF();
						
						//check if user is in the db
						if(reply.startsWith("!")) {
							oos.writeUTF("Unrecognized Login");
							shutConn();
							return;
						}
						else if(! FileManager.getInstance().userExists(reply)) {
							console.write("Incorrect login " + reply + " from " + "MyVisitPlanner-Coordinator-Joined" + "\n");
							oos.writeUTF("Unrecognized Login");
							shutConn();
							return;
						}
						
						//retrieve password from user
						oos.writeUTF("Password:");
						String login = reply;
						reply = ios.readUTF();
						if(FileManager.getInstance().authUser(login, reply)) {
							console.write("Joined login " + login + " through API successfull\n");
							oos.writeUTF("Auth succeeded");
							Date nowDate = new Date();
							c = new Client(login, this, s, in, out, ios, oos, nowDate, true, true);
							// An earlier session for the same user has its flag cleared and then,
							// 100 ms later, its connection closed, which makes its blocked read
							// fail. The 5-second pause that follows gives that session's finally
							// block time to close and, for serve sessions, save its data before
							// this session registers; nothing else orders the two.
							Client oldClient = userConnected(login);
							if(oldClient != null) {
								oldClient.getThread().disconnect();
								try{
									//sleep for a while
									sleep(100);
								}catch(InterruptedException e) { }
								//kill previous client connection
								oldClient.getThread().shutConn();
								try{
									//sleep for a while
									sleep(5000);
								}catch(InterruptedException e) { }
							}
							clientList.add(c);
							connected = true;
							apiServe(c, true);
							return;
						}
						else{
							console.write("Wrong password for user " + login + " from " + "MyVisitPlanner-Coordinator-Joined\n");
							oos.writeUTF("Wrong Password");
							shutConn();
							return;
						}
					}
					else if(FileManager.getInstance().userExists(reply)) {
						oos.writeUTF("Password:");
						String login = reply;
						reply = ios.readUTF();
						if(FileManager.getInstance().authUser(login, reply)) {
							console.write("Login " + login + " successfull\n");
							oos.writeUTF("Auth succeeded");
							c =new Client(login, this, s, in, out, ios, oos, new Date(), false, false);
							Client oldClient = userConnected(login);
							if(oldClient != null) {
								oldClient.getThread().disconnect();
								try{
									//sleep for a while
									sleep(100);
								}catch(InterruptedException e) { }
								//kill previous client connection
								oldClient.getThread().shutConn();
								try{
									//sleep for a while
									sleep(5000);
								}catch(InterruptedException e) { }
							}
							clientList.add(c);
							connected = true;
							// serve runs on this thread, and run returns once the session has
							// ended.
							serve(c);
							return;
						}
						else{
							console.write("Wrong password for user " + login + "\n");
							oos.writeUTF("Wrong Password");
							shutConn();
							return;
						}
					}
					else{
						console.write("Incorrect login " + reply + "\n");
						oos.writeUTF("Unrecognized Login");
						shutConn();
						return;
					}
				}
				else if(reply.equals("Sign-up")) {
					// No account data is read before the "Not supported" reply.
					if(!ALLOW_SIGN) {
						oos.writeUTF("Not supported");
						shutConn();
					}
					else
						signup(this, oos, ios);
				}
				else
					shutConn();
			}
			catch(ClassNotFoundException e) {
				console.write("CONNECTION FAILED(CNF): " + e.getMessage() + "\n");
				shutConn();
			}
			catch(IOException e) {
				console.write("CONNECTION FAILED(IO): " + e.getMessage() + "\n");
				shutConn();
			}
			catch(Exception e) {
				e.printStackTrace();
				console.write("CONNECTION FAILED(GE): " + e.getMessage() + "\n");
				shutConn();
			}
		}
		
		/**
		 * Only clears the flag. A serve loop blocked in readUTF keeps waiting until data arrives
		 * or shutConn closes the socket.
		 */
		public void disconnect() {
			connected = false;
		}
		public boolean isConnected() {
			return connected;
		}
		
		public Client getClient() {
			return c;
		}
		
		/**
		 * Closes the encrypted streams, then the raw streams, then the socket, and swallows every
		 * error. It can run more than once for the same connection, for example from a replacing
		 * login and from the session's own finally block. A null raw stream after an early failure
		 * just ends the closing inside the catch.
		 */
		public void shutConn() {
			try{
				console.write("Closing connection\n");
			}catch(Exception e) {
				//ignore console errors
			}
			try{
				if(ios != null) ios.close();
				if(oos != null) oos.close();
				in.close();
				out.close();
				s.close();			
			}catch(Exception e) {
				//ignore closing errors
			}
		}
	}
	
	/**
	 * Waits 40 seconds and then, only if mgr.lock() returns true, stops the shared static
	 * GoogleManager receiver, clears that static reference, logs the event and closes the given
	 * client connection.
	 */
	public static class GuardThread extends Thread {
		private ClientThread t = null;
		private GoogleManager mgr = null;
		
		public GuardThread(ClientThread t, GoogleManager mgr) {
			this.t = t;
			this.mgr = mgr;
		}
		
		public void run() {
			try {
				Thread.sleep(40000);//wait 40sec before proceeding
			} catch (InterruptedException e) {
				//ignore
			}
			
			if(mgr.lock()) {
				try{
					GoogleManager.receiver.stop();
				}catch(Exception e) {
					//ignore
				}
				// The shared receiver reference is cleared even when stop threw, since that
				// exception is swallowed above.
				GoogleManager.receiver = null;
				MyPlannerServer.getInstance().console.write("Terminating receiver due to timeout\n");
				t.shutConn();
			}
		}
	}
}
