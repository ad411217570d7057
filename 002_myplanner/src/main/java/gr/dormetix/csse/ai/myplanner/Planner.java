package gr.dormetix.csse.ai.myplanner;

import gr.dormetix.csse.ai.myplanner.data.BinaryConstraint;
import gr.dormetix.csse.ai.myplanner.data.Domain;
import gr.dormetix.csse.ai.myplanner.data.Location;
import gr.dormetix.csse.ai.myplanner.data.LocationClass;
import gr.dormetix.csse.ai.myplanner.data.MyPlannerData;
import gr.dormetix.csse.ai.myplanner.data.Solution;
import gr.dormetix.csse.ai.myplanner.data.SubTask;
import gr.dormetix.csse.ai.myplanner.data.SubTaskIndex;
import gr.dormetix.csse.ai.myplanner.data.Task;
import gr.dormetix.csse.ai.myplanner.data.TaskManager;
import gr.dormetix.csse.ai.myplanner.data.TaskSolved;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class Planner
{	
	public static enum Result {SUCCESS, PARTIAL, FAIL, GOOGLE_ERR, VALIDATED, VALIDATE_ERR}; //SUCCESS == fully solved, PARTIAL == intermediate solved, FAIL == not solved
	
	public static boolean READ_USER_TASKS = true; //whether to read the user task from Google Calendar
	public static boolean FINISH_OLD_SUBTASKS = true; //whether to finish the old sub-tasks of a task
	public static boolean VALIDATE_OLD_SUBTASKS = true; //whether to search Google (in the due dates of the subtasks) for sub-task existence	
	public static boolean SUPPORT_PERIODIC_TASKS = true; //whether to support periodic tasks (false == there are no periodic tasks)
	public static boolean ENABLE_LOCATION_CLASSES = true; //whether to support location class tasks
 	public static boolean USE_DUMMY_TASK = true; //whether to use a dummy task instead of an all-zero task in ECLiPSe
	public static boolean TIME_EVERYTHING = true; //whether to time the various steps
	public static boolean USE_LEARNING = true; //whether to use learning weights	
	
    /**
     * Learning rate and clamp bounds passed to adaptWeights.
     */
    public static double LAMDA = 0.3;
    public static double MIN_WEIGHT_VALUE = 0.1;
    public static double MAX_WEIGHT_VALUE = 10;
    
	public static final String PLANNER_PATH = "./swo";
	
	private User user; //user who is planned
	private MyPlannerData data; //user data
	private Task[] orderedTasks; //tasks are scheduled via ECL-iPS(e) in the order they are stored here
	private BinaryConstraint[] expandedConstraints; //the binary constraints of the problem (for some queries to work swifter)
	private Date[] releaseDatesBackup; // release dates of tasks, before subtasks were entered in them
	private GoogleManager google; //communication with Google Calendar
	private Date planDate; //the plan date	
	private ArrayList<Date[]> userDates; //read the start and end of a set of intervals at the Planner level
	private ArrayList<SubTaskIndex> subTaskIndeces; //list of indeces of subtasks
	private ArrayList<SubTask> uncompletedSubTasks; //the uncompleted subtasks that their correspoinding subtask does not exist anymore
	private double swoTime; //time that the solver spent
	private int numOfTasks; //number of tasks/periods	
	private Location currentLoc; //current user location
	private TimeZone clientTimeZone; //the time zone of the client for which the planner is running
	private HashMap<Integer, Integer[]> unsolved; //unsolved tasks
	private boolean omittGoogleChecks; //are we connected to the MVP server?
	private boolean nodeleteFromOmittedGoogleChecks; //do not delete
	private String swoParams;
	private Client client;
	
	/**
	 * Construct planner with data
	 */
	public Planner(MyPlannerData data, boolean mvp, boolean joined, Client c)
	{
		super();
		this.data = data;
		this.user = FileManager.getInstance().getUser(data.user());
		this.google = new GoogleManager(user, data, this);
		this.releaseDatesBackup = null;
		this.swoTime = 0;
		// Date intervals are computed in this zone, so setClientTimeZone must be called before
		// planning for client-local results.
		this.clientTimeZone = TimeZone.getDefault(); //default until the client time zone is set
		this.omittGoogleChecks = mvp; //connected to the mvp server
		this.nodeleteFromOmittedGoogleChecks = joined;
		this.swoParams = "";
		this.client = c;
	}

	public String getSwoParams()
	{
		return this.swoParams;
	}

	public void setSwoParams(String params)
	{
		this.swoParams = params;
	}
	
	public boolean connectedToMvp()
	{
		return omittGoogleChecks;
	}
	
	public GoogleManager getGoogleManager()
	{
		return this.google;
	}
	
	public User user()
	{
		return this.user;
	}
	
	public void reset()
	{
		resetReleaseDates();
		this.orderedTasks = null;
		this.planDate = null;
		this.userDates = null;
	}
	
	/**
	 * Solves the problem for the user and stores the solution at his Google Calendar
	 * @param plans How many plans to get from the solver
	 * @return Success (SUCCESS == fully solved, PARTIAL == intermediate solved, FAIL == not solved, GOOGLE_ERR == google contents failure)
	 * @throws IOException On I/O Failure
	 */
	public Result planAndSave(int plans, boolean atonce) throws IOException
	{		
		Result planResult = Result.FAIL;
		this.planDate = new Date();
		//read manual tasks
		long t1 = 0;		
		if(READ_USER_TASKS)
		{			
			try
			{
				if(TIME_EVERYTHING) t1 = System.currentTimeMillis();
				
				google.login();
				this.data.setProperties(google.getProperties());
				
				this.userDates = google.getUserEntryDates(planDate, clientTimeZone);
				
				if(TIME_EVERYTHING) 
				{
					long t2 = System.currentTimeMillis();
					t2 = t2 -t1;
					MyPlannerServer.getInstance().console().write(data.user() + "'s manual task dates were read from Google in " + t2 + " msecs\n");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				MyPlannerServer.getInstance().console().write("Failed to read " + data.user() + "'s tasks: " + e.getMessage() + "\n");			
				return Result.GOOGLE_ERR;
			}
		}
		
		planResult = plan(planDate, plans, atonce);
		if(planResult == Result.SUCCESS || planResult == Result.PARTIAL)
		{
			//post subtasks to Google
			try
			{
				if(TIME_EVERYTHING) t1 = System.currentTimeMillis();
				
				google.update(this.data.getTaskManager().tasks(),planDate, clientTimeZone);
				
				if(TIME_EVERYTHING) 
				{
					long t2 = System.currentTimeMillis();
					t2 = t2 - t1;
					MyPlannerServer.getInstance().console().write(data.user() + "'s subtasks were posted to Google in " + t2 + " msecs\n");
				}				
				
				return planResult;					
			}
			catch(Exception e)
			{
				e.printStackTrace();
				MyPlannerServer.getInstance().console().write("Could not post " + data.user() + "'s solution to Google\n");			
				return Result.GOOGLE_ERR;
			}			
		}
		else
			return Result.FAIL;					
	}
	
	public Result plan(Date planDate, int plans, boolean atonce) throws IOException
	{
		this.planDate = planDate;
		int firstSolInd = this.data.solutionsStored();		
		double quality = 0, maxQual = 0, percentage = 0, diff = 0, time = 0;
		this.unsolved = new HashMap<Integer, Integer[]>();
		
		//create SWO params
		double[] weights = null;
		String[] cmd = new String[3]; //we will call ECLiPSe		

		cmd[0] = PLANNER_PATH; //SWO solver location
		
		// Empty parameters with one plan leave an empty string. The later " -a ..." and " -j ..."
		// parts start with a space, which the tokenizer drops.
		if(plans > 1 && swoParams.length() > 0)
			cmd[1] = swoParams + " -r " + plans;
		else if(plans > 1)
			cmd[1] = "-r " + plans;
		else
			cmd[1] = swoParams;
			
		if(USE_LEARNING)
		{
			weights = this.data.weights();
			cmd[1] = cmd[1] + " -a";
			for(int i=0; i<weights.length; i++)
				cmd[1] = cmd[1] + " " + weights[i];
		}
		
		if(this.data.locationDistanceUtility() > 0)
			cmd[1] = cmd[1] + " -j " + this.data.locationDistanceUtility();
		
		cmd[2] = data.user() + ".ecl"; //ECLiPSe file with user data
		
		// Clamps the index so that firstSolInd + plans never exceeds 128. For example, 125 stored
		// solutions with 5 plans gives 123. The result status is read from this index at the end.
		if(firstSolInd + plans > MyPlannerData.MAX_SOLUTIONS)
			firstSolInd = MyPlannerData.MAX_SOLUTIONS - plans;
		
		MyPlannerServer.getInstance().console().write("Solving a problem for " + data.user() + " with SWO parameters " + cmd[1] + "\n");
				
		// User data is saved before ordering and solving, unless this is an MVP run that is not
		// joined.
		if(!omittGoogleChecks || nodeleteFromOmittedGoogleChecks)
			FileManager.getInstance().saveData(data);
		
		long t1 = 0;
		
		if(TIME_EVERYTHING) t1 = System.currentTimeMillis();
		boolean success = orderTasks();
		
		if(TIME_EVERYTHING) 
		{
			long t2 = System.currentTimeMillis();
			t2 = t2 -t1;
			MyPlannerServer.getInstance().console().write(data.user() + "'s tasks were ordered in " + t2 + " msecs\n");
		}				
				
		if(!success)
		{
			return Result.FAIL;
		}
		
		//finish old sub-tasks
		if(FINISH_OLD_SUBTASKS)
		{	
			this.finishOldSubTasks(planDate, true);
			if(!omittGoogleChecks && VALIDATE_OLD_SUBTASKS)
			{
				try
				{
					if(TIME_EVERYTHING) t1 = System.currentTimeMillis();
					google.delete(uncompletedSubTasks, clientTimeZone);
					if(TIME_EVERYTHING) 
					{
						long t2 = System.currentTimeMillis();
						t2 = t2 -t1;
						MyPlannerServer.getInstance().console().write(data.user() + "'s old sub tasks  were deleted from Google in " + t2 + " msecs\n");
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					MyPlannerServer.getInstance().console().write("Could not delete " + data.user() + "'s uncompleted subtasks from Google\n");
					return Result.FAIL;
				}
			}
		}
		
		//create ECLiPSe facts from	user data		
		calcNumOfTasks();
		MyPlannerServer.getInstance().console().write(data.user() + "'s problem has " + numOfTasks() + " tasks/periods, " + this.data.getLocationManager().size() + " locations, " + data.getLocationClassManager().size() + " location classes, " + expandedConstraints.length + " constraints\n");
		
		if(TIME_EVERYTHING) t1 = System.currentTimeMillis();		
		FileManager.getInstance().savePlannerData(this);		
		// Release dates were moved only so the exported file would reflect finished sub-tasks.
		// They are restored here so the task data is not changed for good.
		if(FINISH_OLD_SUBTASKS) this.resetReleaseDates();
		if(TIME_EVERYTHING)
		{
			long t2 = System.currentTimeMillis();
			t2 = t2 -t1;
			MyPlannerServer.getInstance().console().write(data.user() + "'s problem data were exported to ECL in " + t2 + " msecs\n");
		}		
		
		//run the SWO library
		Process p = Runtime.getRuntime().exec(commandLine(cmd[0], cmd[1], cmd[2]));
		BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
		
		String output = br.readLine();
		cmd[0] = "rm";
		cmd[1] = "";		

		if(output == null)
		{		
			MyPlannerServer.getInstance().console().write("SWO did not respond to " + data.user() + "'s problem\n");
			br.close(); p.destroy();
			if(omittGoogleChecks && !nodeleteFromOmittedGoogleChecks && !MyPlannerServer.DBG2)
				Runtime.getRuntime().exec(new String[] {cmd[0], "--", cmd[2]}); //remove the .ecl file since you used it
			return Result.FAIL;
		}
		
		if(output.equals("PROBLEM NOT SOLVED"))
		{		
			MyPlannerServer.getInstance().console().write(data.user() + "'s problem was not solved\n");	
			br.close(); p.destroy();
			if(omittGoogleChecks && !nodeleteFromOmittedGoogleChecks && !MyPlannerServer.DBG2)
				Runtime.getRuntime().exec(new String[] {cmd[0], "--", cmd[2]}); //remove the .ecl file since you used it
			return Result.FAIL;
		}
		else
		{
			try
			{
				swoTime = Double.parseDouble(output);
				time = swoTime;
			}
			catch(Exception e)
			{
				MyPlannerServer.getInstance().console().write(data.user() + "'s problem was not solved\n");	
				br.close(); p.destroy();
				if(omittGoogleChecks && !nodeleteFromOmittedGoogleChecks && !MyPlannerServer.DBG2)
					Runtime.getRuntime().exec(new String[] {cmd[0], "--", cmd[2]}); //remove the .ecl file since you used it
				return Result.FAIL;
			}
			
			if(TIME_EVERYTHING) t1 = System.currentTimeMillis();		
			
			//info				
			for(int x=0; x<plans; x++)
			{
				//time (if we have more plans), quality, difference, maximum quality and plan's utilities
				output = br.readLine();
				// Every plan after the first is preceded by its own time line. The first plan's
				// time is the opening line of the output.
				if(x > 0)
				{
					time = Double.parseDouble(output);
					swoTime += time;
					output = br.readLine();			
				}
				// Each result line carries a fixed-width prefix and one trailing character that
				// are stripped before parsing. A "-nan" difference is stored as 0.
				quality = Double.parseDouble(output.substring(8, output.length()-1));			
				output = br.readLine();
				if(output.substring(11,output.length()-1).equals("-nan"))
					diff = 0;
				else
					diff = Double.parseDouble(output.substring(11,output.length()-1));
				output = br.readLine();
				maxQual = Double.parseDouble(output.substring(11,output.length()-1));
				output = br.readLine();
				double[] planUts = parsePlanUts(output); //Get plan utilities
				
				//remove the dummy task's contribution
				if(USE_DUMMY_TASK)
				{
					if(USE_LEARNING)
						quality -= 1000*weights[0];
					else
						quality = quality -1000;
					
					if(USE_LEARNING)
						maxQual -= 1000*weights[0];
					else
						maxQual = maxQual -1000;
				}
				
				percentage = (100*quality)/maxQual; 
			
				//unsolved
				boolean suc = readUnsolvedTasks(br);
				if(!suc)					
				{
					br.close(); p.destroy();
					return Result.FAIL;
				}
				output = br.readLine();		
			
				//tasks sub-tasks // locations
				int tid = (USE_DUMMY_TASK) ? -1 : 0;
				for( ; tid<numOfTasks(); tid++)
				{
					readTask(br);				
				}
			
				//store solution
				if(x > 0)
				{
					storeSolution(quality, maxQual, percentage, diff, false, planUts);
					MyPlannerServer.getInstance().console().write(data.user() + "'s plan " + x + " was solved with quality " + percentage + " and difference " + diff + " in " + time + " secs\n");
				}
				else
				{
					storeSolution(quality, maxQual, percentage, diff, true, planUts);
					MyPlannerServer.getInstance().console().write(data.user() + "'s plan " + x + " was solved with quality " + percentage + " in " + time + " secs\n");
				}
				
				// In atonce mode each plan is sent to the client as soon as it is parsed: a status
				// string (99% or more counts as solved), the solver time, and the last stored
				// solution.
				if(atonce && x == 0)
				{
					if(percentage >= 99)
						this.client.getObjectOutputStream().writeUTF("System Solved");
					else
						this.client.getObjectOutputStream().writeUTF("System partially solved");
					this.client.getObjectOutputStream().writeDouble(time);
					this.client.getObjectOutputStream().writeObject(data.lastSolution());
				}
				else if(atonce)
				{
					if(percentage >= 99)
						this.client.getObjectOutputStream().writeUTF("System Solved");
					else
						this.client.getObjectOutputStream().writeUTF("System partially solved");
					this.client.getObjectOutputStream().writeDouble(time);
					this.client.getObjectOutputStream().writeObject(data.lastSolution());
				}
			}
			br.close(); p.destroy();
			
			// With several plans, the solution at firstSolInd is made current again rather than
			// the last one parsed.
			if(plans > 1)
				data.retrieveSolution(firstSolInd);
			
			if(TIME_EVERYTHING) 
			{
				long t2 = System.currentTimeMillis();
				t2 = t2 -t1;
				MyPlannerServer.getInstance().console().write(data.user() + "'s solution was parsed in " + t2 + " msecs\n");
			}
					
			if(TIME_EVERYTHING) t1 = System.currentTimeMillis();
			
			if(SUPPORT_PERIODIC_TASKS)					
				deliverSubtasksToPeriodicTasks(); //deliver sub-tasks to periodic tasks
			
			if(TIME_EVERYTHING)
			{
				long t2 = System.currentTimeMillis();
				t2 = t2 -t1;
				MyPlannerServer.getInstance().console().write(data.user() + "'s postprocessing was done in " + t2 + " msecs\n");
			}
			
			//delete the exported file from ECLiPSe
			if(omittGoogleChecks && !nodeleteFromOmittedGoogleChecks && !MyPlannerServer.DBG2)
				Runtime.getRuntime().exec(new String[] {cmd[0], "--", cmd[2]}); //remove the .ecl file since you used it
			
			if(data.pastSolutions()[firstSolInd].percentage() >= 99)
				return Result.SUCCESS;
			else
				return Result.PARTIAL;
		}
	}
	
	/**
	 * Splits params on whitespace into separate arguments, so exec gets an argument array and no
	 * shell is involved. For example, ("./swo", "-r 3 -a 1.0", "u.ecl") becomes [./swo, -r, 3, -a,
	 * 1.0, u.ecl].
	 */
	private static String[] commandLine(String program, String params, String file)
	{
		StringTokenizer st = new StringTokenizer(params);
		String[] args = new String[st.countTokens() + 2];
		args[0] = program;
		int i = 1;
		while(st.hasMoreTokens()) args[i++] = st.nextToken();
		args[i] = file;
		return args;
	}
	
	public static double[] parsePlanUts(String planUtsOutput)
	{
		String planUtsInStringForm = planUtsOutput.substring(7, planUtsOutput.length()-1);
		StringTokenizer st = new StringTokenizer(planUtsInStringForm, ",");
		ArrayList<Double> planUtsList = new ArrayList<Double>();
		while(st.hasMoreTokens()) planUtsList.add(Double.parseDouble(st.nextToken()));
		double[] planUts = new double[planUtsList.size()];
		for(int i=0; i<planUts.length; i++) planUts[i] = planUtsList.get(i);
		return planUts;
	}
	
	/*
	 * Adapting the weights of the problem taking into account the rewards and costs of the selected plan
	 * weights: weights to be adapted
	 * selectedPlanUts: utilities of the selected plan
	 * mainPlanUts: utilities of the main plan
	 */
	public static double[] adaptWeights(double[] weights, double[] selectedPlanUts, double[] mainPlanUts, boolean mainSelected, double learningParam, double minWeightValue, double maxWeightValue)
	{
		double[] adapted = new double[weights.length];
		double ratio = 0;
		
		for(int i=0; i<selectedPlanUts.length; i++)
		{
			if(!mainSelected)
			{ 				
				if(mainPlanUts[i] == 0 && selectedPlanUts[i] == 0)
					adapted[i] = weights[i];
				else
				{
					// A utility that is zero in the main plan but not in the selected one counts
					// as the largest allowed ratio.
					if(mainPlanUts[i] == 0)
						ratio = maxWeightValue;
					else
					{
						ratio = selectedPlanUts[i] / mainPlanUts[i];
						if(ratio > maxWeightValue)
							ratio = maxWeightValue;
						else if(ratio < minWeightValue)
							ratio = minWeightValue;
					}
					if(ratio > 1)
						adapted[i] = weights[i] * (1 + learningParam * (ratio - 1));
					else if(ratio < 1)
						adapted[i] = weights[i] * (1 - learningParam * (1 - ratio));
					else
						adapted[i] = weights[i];
					adapted[i] = StrictMath.max(adapted[i], minWeightValue); 
					adapted[i] = StrictMath.min(adapted[i], maxWeightValue);
				}
			}
			else
			{
				// When the main plan was chosen, weights relax toward 1 at a tenth of the rate.
				// For example, with λ 0.3, weight 2 becomes 1.97 and 0.5 becomes 0.515.
				if(weights[i] > 1)
					adapted[i] = weights[i] - ((learningParam/10) * (weights[i] - 1)); 
				else if(weights[i] < 1)
					adapted[i] = weights[i] + ((learningParam/10) * (1 - weights[i]));
				else	
					adapted[i] = weights[i]; 					
			}
		}
		return adapted;
	}
	
	public void adaptWeights(Solution selected, Solution[] solutions)
	{
		if(!USE_LEARNING) return;
		// Both overloads expect the main solution at index 0, because its utilities are the
		// reference.
		if(!solutions[0].isMainSolution()) throw new IllegalArgumentException("The first solution is not the main solution. Unable to adapt the weights");
		double[] newWeights = adaptWeights(this.data.weights(), selected.planUtilities(), solutions[0].planUtilities(), selected.isMainSolution(), Planner.LAMDA, Planner.MIN_WEIGHT_VALUE, Planner.MAX_WEIGHT_VALUE);
		this.data.setWeights(newWeights);
		MyPlannerServer.getInstance().console().write(data.user() + "'s weights were adapted\n");
	}
	
	/**
	 * Reuses planDate from the last plan. Old sub-tasks are finished without moving release dates.
	 */
	public Result updateGoogleCalendar()
	{
		long t1 = 0; 
		long t2 = 0;
		
		if(FINISH_OLD_SUBTASKS)
		{
			this.finishOldSubTasks(planDate, false);
			if(!omittGoogleChecks && VALIDATE_OLD_SUBTASKS)
			{
				try
				{
					google.login();
					this.data.setProperties(google.getProperties());
					
					if(TIME_EVERYTHING) t1 = System.currentTimeMillis();
					google.delete(uncompletedSubTasks, clientTimeZone);
					if(TIME_EVERYTHING) 
					{
						t2 = System.currentTimeMillis();
						t2 = t2 -t1;
						MyPlannerServer.getInstance().console().write(data.user() + "'s old sub tasks  were deleted from Google in " + t2 + " msecs\n");
					}
				}
				catch(Exception e)
				{
					MyPlannerServer.getInstance().console().write("Could not delete " + data.user() + "'s uncompleted subtasks from Google\n");
					return Result.GOOGLE_ERR;
				}						
			}
		}
		
		try
		{
			if(TIME_EVERYTHING) t1 = System.currentTimeMillis();
			
			google.update(this.data.getTaskManager().tasks(),planDate, clientTimeZone);
			
			if(TIME_EVERYTHING) 
			{
				t2 = System.currentTimeMillis();
				t2 = t2 -t1;
				MyPlannerServer.getInstance().console().write(data.user() + "'s subtasks were posted to Google in " + t2 + " msecs\n");
			}				
			
			return Result.SUCCESS;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			MyPlannerServer.getInstance().console().write("Could not post " + data.user() + "'s solution to Google\n");			
			return Result.GOOGLE_ERR;
		}	
	}
	
	/**
	 * Store a temporary solution in the MyPlannerData of the user
	 * @param quality of the solution
	 * @param maxQual based on finishing all tasks on time
	 * @param percentage of the quality
	 * @param difference
	 * @param main it is the main solution
	 */
	public void storeSolution(double quality, double maxQual, double percentage, double difference, boolean main, double[] planUts)
	{
		// The array size assumes numOfTasks equals the number of non-omitted ordered tasks, as set
		// by calcNumOfTasks.
		TaskSolved[] sol = new TaskSolved[numOfTasks()];
		int cnt = 0;
		
		for(int i=0; i<orderedTasks.length; i++)
		{
			if(isTaskOmitted(orderedTasks[i])) continue;
			
			int sch = 0, dur = 0;
			
			// Unsolved entries hold 30-unit slots (scheduled, required), so they are multiplied by
			// 30. A solved task counts as fully scheduled.
			Integer[] sp = unsolved.get(i);
			if(sp != null)
			{
				sch = sp[0]*30;
				dur = sp[1]*30;
			}
			else
			{
				sch = orderedTasks[i].duration();
				dur = orderedTasks[i].duration();
			}
			
			SubTask[][] subTasks = null;
			if(sch > 0)
			{
				// Copies row 0 into a new array, so later setSubTasks calls on the task do not
				// swap the array held by the stored solution.
				subTasks = new SubTask[1][orderedTasks[i].subTasks()[0].length];
				System.arraycopy(orderedTasks[i].subTasks()[0],0,subTasks[0],0,orderedTasks[i].subTasks()[0].length);
			}
			else
				subTasks = new SubTask[1][0];					
			
			sol[cnt] = new TaskSolved(data.getTaskManager().getTask(orderedTasks[i].name()), orderedTasks[i], subTasks, sch, dur);
			
			cnt++;
		}
		
		Solution newSolution = new Solution(sol, planDate, quality, maxQual, percentage, difference);
		newSolution.setMainSolution(main);
		newSolution.setPlanUtilities(planUts);
		data.addSolution(newSolution);
	}

	/**
	 * Validates the current schedule (check it with Google)
	 * @return Success or not
	 */
	public Result validate()
	{
		long t1 = 0;
		this.planDate = new Date();
		
		if(TIME_EVERYTHING) t1 = System.currentTimeMillis();		
		boolean success = orderTasks();				
		if(!success)
		{
			return Result.VALIDATE_ERR;
		}
		
		this.finishOldSubTasks(planDate, false);
		if(TIME_EVERYTHING)
		{
			long t2 = System.currentTimeMillis();
			t2 = t2 -t1;
			MyPlannerServer.getInstance().console().write(data.user() + "'s old subtasks validation was done in " + t2 + " msecs\n");
		}
		
		try
		{
			if(TIME_EVERYTHING) t1 = System.currentTimeMillis();
			google.delete(uncompletedSubTasks, clientTimeZone);
			if(TIME_EVERYTHING)
			{
				long t2 = System.currentTimeMillis();
				t2 = t2 -t1;
				MyPlannerServer.getInstance().console().write(data.user() + "'s old sub tasks  were deleted from Google in " + t2 + " msecs\n");
			}
		}
		catch(Exception e)
		{
			MyPlannerServer.getInstance().console().write("Could not delete " + data.user() + "'s uncompleted subtasks from Google\n");
			return Result.VALIDATE_ERR;
		}	
		
		return Result.VALIDATED;
	}
	
	/**
	 * Utility method. Must only be used by plan()
	 */
	private boolean readUnsolvedTasks(BufferedReader br) throws IOException
	{
		String output = br.readLine();
		// Reads the unsolved block: a line with a 13-character prefix giving the count, then one
		// line per task with a 5-character prefix. Ids are shifted down past the dummy, and
		// entries are keyed by position in orderedTasks, the key storeSolution uses.
		if(output.startsWith("ERROR")) //the solver reported an error
			return false;
		int uns = Integer.parseInt(output.substring(13,output.length()-1));
		for(int i=0; i<uns; i++)
		{
			output = br.readLine();
			
			Integer[] sp = new Integer[2];
			String sub = output.substring(5, output.length()-1); //5...length-1
			int id = Integer.parseInt(sub);
			if(USE_DUMMY_TASK) id--;
			sp[0] = 0;
			sp[1] = orderedTasks[id].duration()/30;
			unsolved.put(id, sp);
		}
		return true;
	}
	
	/**
	 * Utility method. Must only be used by plan()
	 */	
	private int readTask(BufferedReader br) throws IOException
	{
		int totalDur = 0;
		String output = br.readLine();
		int taskID = Integer.parseInt(output.substring(7,output.length()-1));
		if(USE_DUMMY_TASK)
		{
			// The dummy's block is skipped by reading its two remaining lines.
			if(taskID == 0)
			{
				br.readLine(); //subtasks
				br.readLine(); //end of task
				return -1;
			}
			taskID--;
		}
		Task t = orderedTasks[taskID];
		output = br.readLine();
		int subtasksNum = Integer.parseInt(output.substring(11,output.length()-1));
		if(subtasksNum == 0) 
		{
			t.setSubTasks(new SubTask[1][0]);
			return taskID;
		}
		
		SubTask[] subTasks = new SubTask[subtasksNum];
		for(int i=0; i<subtasksNum; i++)
		{
			output = br.readLine();
			// A sub-task line holds "<start,dur>@loc". The start loses one leading character, the
			// duration loses one trailing character, and location ids are 1-based, with an unknown
			// id meaning "anywhere".
			StringTokenizer st = new StringTokenizer(output, "@");
			String sub = st.nextToken();
			int locID = Integer.parseInt(st.nextToken());
			locID--; //consider 0 based positions
			Location loc = this.data.getLocationManager().getLocation(locID);
			if(loc == null) //anywhere
				loc = data.getLocationManager().getLocationAnywhereInstance();
			String locationName = loc.name();
			
			st = new StringTokenizer(sub, ",");
			String sub1 = st.nextToken();
			String sub2 = st.nextToken();
			
			int intBeg = Integer.parseInt(sub1.substring(1,sub1.length()));
			int dur = Integer.parseInt(sub2.substring(1,sub2.length()-1));
			
			if(USE_DUMMY_TASK) intBeg--;
			
			int intEnd = intBeg + dur;
			totalDur += dur;
			
			Date[] dates = t.domain().getIntervalTimes(planDate, clientTimeZone, intBeg, intEnd);
			subTasks[i] = new SubTask(t, dates[0], dates[1], dur, locationName);				
		}
		
		if(subtasksNum > 0)
		{
			// A task whose sub-tasks total less than its minimum duration (in 30-unit slots) is
			// recorded as unsolved, with the slots actually scheduled.
			if(totalDur < t.durationMin()/30)
			{
				Integer[] sp = new Integer[2];
				sp[0] = totalDur;
				sp[1] = t.duration()/30;					
				unsolved.put(taskID, sp);
			}
			
			t.setSubTasks(orderSubTasks(subTasks));
			// Slots are converted back to duration units by multiplying by 30.
			t.setCurrentTotalDuration(30*totalDur);			
		}
		return taskID;
	}
	
	/**
	 * Orders subtasks according to start dates
	 */
	public SubTask[][] orderSubTasks(SubTask[] subTasks)
	{
		SubTask[][] ordered = new SubTask[1][subTasks.length];
		
		boolean[] ord = new boolean[subTasks.length];
		for(int i=0; i<ord.length; i++) ord[i] = false;
		int num = 0, min = 0;
		
		while(num < subTasks.length)
		{
			min = Integer.MAX_VALUE;
			for(int i=0; i<subTasks.length; i++)
			{				
				if((!ord[i] && min == Integer.MAX_VALUE) || ((!ord[i]) && (subTasks[i].getStartTime().compareTo(subTasks[min].getStartTime()) < 0)))
					min = i;				
			}
			ord[min] = true;
			ordered[0][num] = subTasks[min];
			num++;
		}
		
		return ordered;
	}
	
	/**
	 * Sets the order in which the (expanded) tasks of the user are scheduled
	 * For each task, tasks with higher preference are scheduled after it
	 * @return Successful or not (circular dependencies)
	 */
	public boolean orderTasks()
	{
		Task[] tasks;
		this.expandedConstraints = data.getBinaryManager().constraints();
		if(SUPPORT_PERIODIC_TASKS)
		{
			tasks = data.getTaskManager().expandedTasks(clientTimeZone);	
			if(tasks == null)
			{
				return false;
			}
			this.expandedConstraints = this.data.expandConstraints(tasks, this.expandedConstraints);
			if(this.expandedConstraints == null)
			{
				return false;
			}
		}
		else
			tasks = data.getTaskManager().tasks(); //get the tasks				
		
		this.orderedTasks = new Task[tasks.length];
		
		boolean pass = true;
		boolean[] flags = new boolean[tasks.length];
		
		for(int i=0; i<flags.length; i++) flags[i] = false;
		int i=0;
		int k = 0;
	
		while(i < orderedTasks.length) 
		{
			int orderedBefore = i;
			for(k=0; k<tasks.length; k++)
			{
				if(!flags[k])
				{
					pass = false;
					for(int x=0; x<expandedConstraints.length; x++)
					{
						//search if this task has higher tasks to be scheduled
						if((expandedConstraints[x].getSecondTaskID() == tasks[k].id()) && (!flags[getTaskArrayIndex(tasks,expandedConstraints[x].getFirstTaskID())]))
						{
							pass = true;
						}
					}
					if(!pass){orderedTasks[i] = tasks[k]; i++; flags[k] = true; k = tasks.length-1;}
				}				
			}
			// No progress in a full pass means a cycle. The remaining null slots then make the
			// method return false.
			if(i == orderedBefore) break; //no task could be ordered (circular dependencies)
		}		
		for(int m=0; m<orderedTasks.length; m++)
		{
			if(orderedTasks[m] == null)
			{
				return false;
			}	
		}	
		// Counts omitted tasks too; calcNumOfTasks subtracts them later.
		numOfTasks = orderedTasks.length;
		return true;
	}
	
	/**
	 * Given a task get all the periodic tasks that are part of it (if it is not expanded return itself)
	 */
	public Task[] getPeriodicPartsOf(Task t)
	{		
		return TaskManager.getPeriodicPartsOf(t, this.orderedTasks);
	}
	
	/*
	 * Spreading sub-tasks to periodic tasks parts.
	 * Each periodic task part is assigned all the subtasks (if exist) of its initial (periodic) task  
	 */
	public void deliverSubtasksToPeriodicTasks()
	{
		Task[] tasks = data.getTaskManager().tasks();
		for(int i=0; i<tasks.length; i++)
		{	
			if(tasks[i].isPeriodic())
			{
				Task[] instances = getPeriodicPartsOf(tasks[i]);			
				SubTask[][] subTasks = new SubTask[instances.length][]; //keep it in the same structure (the instances are already  in the correct order
			
				for(int k=0; k<instances.length; k++)				
				{
					if(isTaskOmitted(instances[k]))
						subTasks[k] = new SubTask[0];
					else
						subTasks[k] = instances[k].subTasks()[0]; //there is only one part of periodic task
				}
				tasks[i].setSubTasks(subTasks);
			}
		}
	}
	
	/**
	 * Utility function that returns the index (in the given tasks array) of a task
	 */
	public int getTaskArrayIndex(Task[] tasks, int id)
	{
		for(int i=0; i<tasks.length; i++)
		{
			if(tasks[i].id() == id) return i;
		}
		return -1;
	}
		
	/**
	 * Utility function that given a task returns the user dates that are contained in its row domain (dates)
	 * @param t (task)
	 * @return ArrayList<Date[]>, a list of date intervals
	 */
	public ArrayList<Date[]> filterUserDates(Task t)
	{
		if(userDates == null) return null;
		
		ArrayList<Date[]> filtered = new ArrayList<Date[]>();
		Date deadline = t.domain().deadlineDate();
		
		Iterator it = userDates.iterator();
		while(it.hasNext())
		{
			Date[] d = (Date[])it.next();
			if((d[1].compareTo(planDate) >= 0 && d[0].compareTo(planDate) <= 0) || 
				(d[0].compareTo(deadline) <= 0 && d[1].compareTo(deadline) >= 0) ||
				(planDate.compareTo(d[0]) <= 0 && deadline.compareTo(d[1]) >= 0)) //we traversed an interval of time
				filtered.add(d);
		}		
		return filtered;
	}
	
	/**
	 * Get the filtered non-traversable domain intervals (already translated and not relative to the availability of the day)
	 */
	public int[][] getFilteredTaskIntervals(Task t, int shift)
	{
		int[][] ints = t.getDomainIntervals(planDate, clientTimeZone);
		if(ints == null || ints.length == 0)
			return ints;
		
		ArrayList<Date[]> userDates = filterUserDates(t);		
		if(userDates == null || userDates.size() < 1)
			return shiftTaskIntervals(ints,shift);
		
		Iterator it = userDates.iterator();
		// An interruptible task only needs room for its minimum piece.
		int dur = (t.isInterruptible()) ? (t.minDuration()/30) : (t.duration()/30); 
		while(it.hasNext())
		{
			Date[] d = (Date[])it.next();			
			int[] dints = Domain.getIntervalsIndeces(planDate,d[0], d[1], clientTimeZone);
			if(dints == null) continue;			

			for(int i=0; i<ints.length; i++)
			{
				int[] extraInt = null;
				
				if(ints[i][0] <= dints[0] && ints[i][1] >= dints[1])
				{
					extraInt = new int[2];
					extraInt[0] = dints[1];
					extraInt[1] = ints[i][1];
					ints[i][1] = dints[0];					
				}
				else if(dints[1] >= ints[i][0] && dints[0] <= ints[i][0])
					ints[i][0] = dints[1];
				else if(dints[0] <= ints[i][1] && dints[1] >= ints[i][1])
					ints[i][1] = dints[0];

				if(ints[i][1] - ints[i][0] < dur-1)
				{
					ints = removeElement(ints,i);
					i--;
				}
				if(extraInt != null && extraInt[1] - extraInt[0] >= dur-1)
				{
					// After a removal i was decremented, so i+1 still puts the split part directly
					// after the original position.
					ints = addElement(ints, extraInt, i+1);
					i++;
				}
			}
		}		
		return shiftTaskIntervals(ints,shift);
	}
	
	private int[][] shiftTaskIntervals(int[][] ints, int shift)
	{
		if(shift == 0 || ints.length == 0) return ints; 
		
		for(int i=0; i<ints.length; i++)
		{
			for(int k=0; k<ints[i].length; k++)
				ints[i][k] = ints[i][k] + shift;
		}
		return ints;
	}
	
	/**
	 * Utility method: add an element to specific position of an int array
	 * @param intArray
	 * @param newElem to add
	 * @param pos position to add (index)
	 * @return the new array
	 */
	private static int[][] addElement(int[][] intArray, int[] newElem, int pos) {
		int[][] newArray = new int[intArray.length+1][2];
		
		for(int i=0; i<pos; i++) {
		    newArray[i][0] = intArray[i][0];
		    newArray[i][1] = intArray[i][1];
	    }
		newArray[pos][0] = newElem[0];
		newArray[pos][1] = newElem[1];
		
		for(int i=pos; i<intArray.length; i++)
		{
			newArray[i+1][0] = intArray[i][0];
			newArray[i+1][1] = intArray[i][1];
		}		
	    return newArray;
	}
	
	/**
	 * Utility method: remove an element from an int array
	 * @param intArray
	 * @param pos position of the element to remove (index)
	 * @return the new array
	 */
	private static int[][] removeElement(int[][] intArray, int pos) {
		int[][] newArray = new int[intArray.length-1][2];
		
		for(int i=0; i<pos; i++) {
		    newArray[i][0] = intArray[i][0];
		    newArray[i][1] = intArray[i][1];
	    }
		
		for(int i=pos+1; i<intArray.length; i++)
		{
			newArray[i-1][0] = intArray[i][0];
			newArray[i-1][1] = intArray[i][1];
		}		
	    return newArray;
	}
	
	/*
	 * Calculates the number of real (non-omitted) tasks/periods of this planning problem
	 */
	private void calcNumOfTasks()
	{
		for(int i=0; i<orderedTasks.length; i++)
		{
			if(this.isTaskOmitted(this.orderedTasks[i])) numOfTasks--;
		}
	}
	
	/**
	 * Checks if a task/period is omitted (validity constraint)
	 */
	public boolean isTaskOmitted(Task t)
	{
		if(t.domain().deadlineDate().compareTo(planDate) <= 0 || t.isCompleted() || t.isOmitted())
			return true;
		return false;
	}
	
	/**
	 * Marks every sub-task that starts at or before the given date as completed. When validation
	 * is on and the MVP flag is off, an uncompleted sub-task not listed in subTaskIndeces is
	 * queued in uncompletedSubTasks for deletion from Google and set to null in its task, so
	 * setSubTaskIndeces must be called first. With modifyReleaseDates, release dates are moved
	 * forward past finished work and the old values are kept for resetReleaseDates.
	 */
	public void finishOldSubTasks(Date date, boolean modifyReleaseDates)
	{
		Calendar cal;
		Date maxEndDate, locDistDate;
		SubTask latestSubTask = null, maxEndSubTask = null;
		Task latestTask = null;
		Location l1, l2;
		Location[] locsOfClass = null;
		
		if(VALIDATE_OLD_SUBTASKS)
		{
			this.uncompletedSubTasks = new ArrayList<SubTask>();
		}
		
		boolean releaseB = true;
		if(modifyReleaseDates)
		{
			// The backup is taken only once for an ordered array of the same length, so a second
			// call cannot overwrite the original release dates with dates that were already moved.
			if(releaseDatesBackup != null && releaseDatesBackup.length == orderedTasks.length)
				releaseB = false;
			else
				releaseDatesBackup = new Date[orderedTasks.length];
		}
		else
			releaseB = false;
		
		for(int i=0; i<orderedTasks.length; i++)
		{			
			maxEndSubTask = null;
			SubTask[][] subTasks = orderedTasks[i].subTasks();
			
			if(releaseB) releaseDatesBackup[i] = orderedTasks[i].domain().releaseDate();
			
			if(subTasks != null) //for all periods
			{
				for(int k=0; k<subTasks.length; k++)
				{				
					if(subTasks[k] != null) //for all subtasks
					{
						for(int l=0; l<subTasks[k].length; l++)
						{
							if(subTasks[k][l] != null)
							{
								if(subTasks[k][l].getStartTime().compareTo(date) <= 0)
								{
									if(VALIDATE_OLD_SUBTASKS && !omittGoogleChecks)
									{
										if(!subTasks[k][l].isCompleted())
										{
											if(!(subTaskIndeces.contains(new SubTaskIndex(orderedTasks[i].id(),k,l))))
											{
												this.uncompletedSubTasks.add(subTasks[k][l]); //validate in Google
												subTasks[k][l] = null;												
											}
											else
												subTasks[k][l].setCompleted(true);
										}
										else
											subTasks[k][l].setCompleted(true);
									}
									else
									{
										subTasks[k][l].setCompleted(true);
									}
									if(modifyReleaseDates && subTasks[k][l] != null && subTasks[k][l].isCompleted())
									{
										if(maxEndSubTask == null)
											maxEndSubTask = subTasks[k][l];
										else if(maxEndSubTask.getEndTime().compareTo(subTasks[k][l].getEndTime()) < 0)
											maxEndSubTask = subTasks[k][l];
									}
								}
							}
						}
					}				
				}	
				if(modifyReleaseDates)
				{
					if(maxEndSubTask != null && latestSubTask == null)
					{
						latestSubTask = maxEndSubTask;
						latestTask = orderedTasks[i];
					}
					else
					{
						if(maxEndSubTask != null && latestSubTask.getEndTime().compareTo(maxEndSubTask.getEndTime()) < 0) 
						{
							latestSubTask = maxEndSubTask;
							latestTask = orderedTasks[i];
						}
					}
					if(maxEndSubTask != null) //set for all tasks
					{
						cal = Calendar.getInstance(clientTimeZone, Locale.ENGLISH);
						cal.setTime(maxEndSubTask.getEndTime());					
						// The release date becomes the end of the latest finished sub-task plus
						// the task's minimum distance, e.g. end 10:00 with minDistance 30 gives
						// 10:30. It only ever moves forward.
						cal.add(Calendar.MINUTE, orderedTasks[i].minDistance());
						maxEndDate = cal.getTime();
					
						if(maxEndDate.compareTo(orderedTasks[i].domain().releaseDate()) > 0)
							orderedTasks[i].domain().setReleaseDate(maxEndDate);
					}
				}
			}
		}
		
		// Without the dummy task, every other task must also wait for the travel time from the
		// location of the most recently finished sub-task.
		if(!USE_DUMMY_TASK && modifyReleaseDates && latestTask != null) //correct the loc distances of latest
		{
			for(int i=0; i<orderedTasks.length; i++)
			{ 
				if(orderedTasks[i].id() != latestTask.id())
				{
					l1 = this.data.getLocationManager().getLocation(latestSubTask.locationName());
					if(l1 == null)
						l1 = this.data.getLocationManager().getLocationAnywhereInstance();
					l2 = this.data.getLocation(orderedTasks[i].locationName());
					// For a location class the furthest member is used, so the wait covers the
					// longest trip. A class with no members falls back to "anywhere".
					if(l2 instanceof LocationClass) //help case
					{
						locsOfClass = locationsOfAClass((LocationClass) l2);
						if(locsOfClass != null)
							l2 = getFurthestLocation(l1,locsOfClass);
						else
							l2 = this.data.getLocationManager().getLocationAnywhereInstance();
					}
					
					cal = Calendar.getInstance(clientTimeZone, Locale.ENGLISH);
					cal.setTime(latestSubTask.getEndTime());
					cal.add(Calendar.MINUTE, this.data.getLocationManager().getDistance(l1,l2));
					locDistDate = cal.getTime();
										
					if(orderedTasks[i].domain().releaseDate().compareTo(locDistDate) < 0)					
						orderedTasks[i].domain().setReleaseDate(locDistDate);
				}
			}
		}
	}
	
	/**
	 * Expects at least one location.
	 */
	private Location getFurthestLocation(Location l1, Location[] loc2)
	{
		Location l2 = loc2[0];		
		int maxD = this.data.getLocationManager().getDistance(l1,l2);
		int dis;
		for(int i=1; i<loc2.length; i++)
		{
			dis = this.data.getLocationManager().getDistance(l1,loc2[i]);
			if(dis > maxD)
			{
				l2 = loc2[i];
				maxD = dis;
			}
		}
		return l2;
	}
	
	/**
	 * Must run while orderedTasks is still the array the backup was taken from, which is why
	 * reset() calls it before clearing orderedTasks.
	 */
	public void resetReleaseDates()
	{
		if(releaseDatesBackup == null) return;		
		for(int i=0; i<orderedTasks.length; i++)
		{			
			orderedTasks[i].domain().setReleaseDate(releaseDatesBackup[i]);
		}		
		releaseDatesBackup = null;
	}
	
	public void setSubTaskIndeces(ArrayList<SubTaskIndex> indeces) { this.subTaskIndeces = indeces; }
	public Task[] orderedTasks() { return this.orderedTasks; }	
	public BinaryConstraint[] expandedConstraints() { return this.expandedConstraints; }
	public MyPlannerData userData() { return this.data; } 
	public double getSWOTIme() { return this.swoTime; }
	public Date planDate() { return this.planDate; }
	public int numOfTasks() { return this.numOfTasks; }
	
	/**
	 * Return all the locations of a class
	 */
	public Location[] locationsOfAClass(LocationClass locClass)
	{
		int rlocsize = 0;
		int ind = 0;
		Location[] locs = this.data.locationsOfAClass(locClass);
		for(int i=0; i<locs.length; i++)
		{
			if(locs[i] != null) rlocsize++;
		}		
		if(rlocsize == 0) return null;
		Location[] rlocs = new Location[rlocsize];
		for(int i=0; i<locs.length; i++)
		{
			if(locs[i] != null)
			{
				rlocs[ind] = locs[i];
				ind++;
			}
		}
		return rlocs;
	}
	
	public void setCurrentLocation(Location current) { this.currentLoc = current; }
	public Location currentLocation() { return this.currentLoc; }
	public TimeZone clientTimeZone() { return this.clientTimeZone; }
	public void setClientTimeZone(TimeZone tz) { this.clientTimeZone = tz; }	
	public Client client() { return this.client; }
}
