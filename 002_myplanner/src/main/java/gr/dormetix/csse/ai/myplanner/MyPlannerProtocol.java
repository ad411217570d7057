/*
 * Holds one port number and a set of String literals, grouped as authentication, sending data,
 * sending managers, removals and loads, solving, validation, Google results, and status or error
 * replies. All are compile-time constants, so javac copies their values into every class that
 * reads them; after changing one, those classes need recompiling.
 */
package gr.dormetix.csse.ai.myplanner;

/**
 * Fields declared in an interface are implicitly public, static and final, so the modifiers
 * written on each are redundant.
 */
public interface MyPlannerProtocol {

	//The port for the server to listen to
	public static final	int MY_PLANNER_PORT = 7021;
	
	/**
	 * MVP is a prefix of MVPSP, and AUTH_SIGNUP is a prefix of OK_SUP and OK_SUP_AUTH. A
	 * startsWith test on received text would match more than one of them; only whole-string
	 * equality keeps them apart.
	 */
	public static final String AUTH_LOGIN = "Login", AUTH_SIGNUP = "Sign-up", AUTH_SUCESS = "Auth succeeded", 
									  MVP = "MyVisitPlanner-Coordinator", MVPSP = "MyVisitPlanner-Coordinator-Joined",
									  REQ_PASS = "Password:";
	
	/**
	 * Every value in this group starts with "Sending ", as do those of the next group, so that
	 * prefix alone identifies no constant.
	 */
	public static final String SEND_LOCAL_TIMEZONE = "Sending Local Timezone data",
	SEND_TASKS = "Sending Task data", SEND_SOLUTION = "Sending Solution data",
	SEND_BCONSTRAINTS = "Sending Binary Constraint data",
	SEND_BPREFERENCES = "Sending Binary Preference data",
	SEND_DMINCONSTRAINTS = "Sending Distance min Constraint data",
	SEND_DMINPREFERENCES = "Sending Distance min Preference data",
	SEND_DMAXCONSTRAINTS = "Sending Distance max Constraint data",
	SEND_DMAXPREFERENCES = "Sending Distance max Preference data",
	SEND_IMPCONSTRAINTS = "Sending Implication Constraint data",
	SEND_IMPPREFERENCES = "Sending Implication Preference data",
	SEND_DOMAINDATA = "Sending Domain data";
	
	/**
	 * Several values differ from one in the previous group only in the last word, as "Sending Task
	 * manager" against SEND_TASKS "Sending Task data".
	 */
	public static final String SEND_TASKMANAGER = "Sending Task manager",
	SEND_LOCATIONMANAGER = "Sending Location manager",
	SEND_LOCATIONCLASSMANAGER = "Sending Location Class manager",
	SEND_BINARYMANAGER = "Sending Binary manager",
	SEND_DISTMINMANAGER = "Sending Distance min manager",
	SEND_DISTMAXMANAGER = "Sending Distance max manager",
	SEND_IMPMANAGER = "Sending Implication manager",
	SEND_SPDATA = "Sending Self Planner Data",
	SEND_TEMPLATEDATA = "Sending Template data",
	SEND_TEMPLATEMANAGER = "Sending Template manager",
	SEND_DOMAINMANAGER = "Sending Domain manager",
	SEND_LOCATIONCLASSES = "Sending Location Class data",
	SEND_PROPERTIES = "Sending Properties",
	SEND_SWO_PARAMETERS = "Sending SWO Parameters",
	USE_SP_ACC = "Use SP Account", USE_USERS_ACC = "Use User's Account",
	SEND_WEIGHTS = "Sending Learning Weights";
	
	public static final String REMOVE_BCONSTRAINT = "Remove Binary Constraint",
	REMOVE_BPREFERENCE = "Remove Binary Preference",
	REMOVE_DMINCONSTRAINT = "Remove Distance min Constraint",
	REMOVE_DMINPREFERENCE = "Remove Distance min Preference",
	REMOVE_DMAXCONSTRAINT = "Remove Distance max Constraint",
	REMOVE_DMAXPREFERENCE = "Remove Distance max Preference",
	REMOVE_IMPCONSTRAINT = "Remove Implication Constraint",
	REMOVE_IMPPREFERENCE = "Remove Implication Preference",
	REMOVE_LOCATION = "Remove Location", REMOVE_TASK = "Remove Task", 
	REMOVE_TEMPLATE = "Remove Template", REMOVE_DOMAIN = "Remove Domain",
	REMOVE_LOCATIONCLASS = "Remove Location Class",
	REMOVE_GROUP = "Remove Task Group",
	REMOVE_COMPLETED_TASKS = "Remove Completed Tasks",
	REMOVE_EXPIRED_TASKS = "Remove Expired Tasks",
	REMOVE_BOTH = "Remove Both Completed and Expired Tasks",
	RELOAD_TEMPLATES = "Reload Templates",
	LOAD_LOCATIONS = "Load Locations",
	LOAD_CALENDARS = "Load Calendars",
	UPDATE_GOOGLE = "Update Google Calendar";
	
	/**
	 * SOLVE_REQUEST "Solve System" is the tail of MULTI_SOLVE_REQUEST "Multi Solve System", so an
	 * endsWith or contains test would confuse the two.
	 */
	public static final String SOLVE_REQUEST = "Solve System",
	MULTI_SOLVE_REQUEST = "Multi Solve System",
	MULTI_SOLVE_AT_ONCE_REQUEST = "Multi Solve At Once System",
	SOLVE_SUCESS = "System Solved",
	SOLVE_PARTIAL = "System partially solved",
	SOLVE_FAIL = "Could Not Solve System";
	
	public static final String VALIDATE_OK = "Validated",
	VALIDATE_FAIL = "Could not validate",
	VALIDATE_REQUEST = "Validate Subtasks",
	VALIDATE = "Subtasks validated";
	
	public static final String JVALIDATE_REQUEST = "Just Validate Subtasks",
	JVALIDATE = "Just Subtasks validated";
		
	public static final String GOOGLE_SUCCESS = "Updated Google Calendar",
	GOOGLE_FAIL = "Could Not connect to Google account",
	GOOGLE_FAIL2 = "Could not connect to Google account while updating";
	
	public static final String RETRIEVE_WEIGHTS = "Retrieve Learning Weights";
	public static final String CHANGE_PASSWORD = "Change password";
	public static final String SET_GOOGLEACCOUNT = "Set Google Account",
	AUTH_TO_GOOGLE ="Auth To Google", DISCONNECT = "!Quit";
	
	/**
	 * OK_DATA "OK" also occurs inside OK_SUP "Sign-up OK", so only equality tells them apart.
	 */
	public static final String OK_DATA = "OK", OK_SUP = "Sign-up OK", OK_SUP_AUTH = "Sign-up needs AUTH";
	public static final String ERR_DATA = "Corrupted data", ERR_NOSUP = "Not supported", ERR_NOLOGIN = "Unrecognized Login", 
									  ERR_WRONGPASS = "Wrong Password", ERR_TOO_MANY_CLIENTS = "Too many clients connected";
}
