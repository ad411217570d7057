package gr.dormetix.csse.ai.myplanner.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * One plan of a solver run: the outcome of every planned task or period and the plan's quality.
 * percentage is 100*quality/maxQuality; 99 or more counts as solved.
 */
public class Solution implements Serializable {

	private static final long serialVersionUID = 1L;

	private TaskSolved[] tasks;
	private Date planDate;
	private double quality;
	private double maxQuality;
	private double percentage;
	private double difference;
	private boolean mainSolution;
	private double[] planUtilities;

	public Solution(TaskSolved[] tasks, Date planDate, double quality, double maxQuality, double percentage, double difference) {
		this.tasks = tasks;
		this.planDate = planDate;
		this.quality = quality;
		this.maxQuality = maxQuality;
		this.percentage = percentage;
		this.difference = difference;
	}

	/**
	 * True for the first plan of a run.
	 */
	public boolean isMainSolution() {
		return mainSolution;
	}

	public void setMainSolution(boolean main) {
		this.mainSolution = main;
	}

	/**
	 * The utilities of the plan as the solver reports them, in the order of the weights.
	 */
	public double[] planUtilities() {
		return planUtilities;
	}

	public void setPlanUtilities(double[] planUtilities) {
		this.planUtilities = planUtilities;
	}

	/**
	 * The plan date of the run; the plans of one run share it.
	 */
	public Date solutionDate() {
		return planDate;
	}

	public double quality() {
		return quality;
	}

	public double maxQuality() {
		return maxQuality;
	}

	public double percentage() {
		return percentage;
	}

	public TaskSolved[] tasks() {
		return tasks;
	}

	/**
	 * The entries with nothing scheduled; never null.
	 */
	public TaskSolved[] unsolvedTasks() {
		return withStatus(TaskSolved.Status.NOT);
	}

	/**
	 * The entries scheduled for less than required; never null.
	 */
	public TaskSolved[] partialSolvedTasks() {
		return withStatus(TaskSolved.Status.PARTIAL);
	}

	private TaskSolved[] withStatus(TaskSolved.Status s) {
		ArrayList<TaskSolved> l = new ArrayList<TaskSolved>();
		for(int i = 0; i < tasks.length; i++) {
			if(tasks[i] != null && tasks[i].status() == s)
				l.add(tasks[i]);
		}
		return l.toArray(new TaskSolved[l.size()]);
	}
}
