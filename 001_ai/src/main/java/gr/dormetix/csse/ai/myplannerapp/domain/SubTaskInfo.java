/*
 * Holds a display snapshot of one subtask, with its start and end times, its location name and the
 * name of the task it belongs to.
 */
package gr.dormetix.csse.ai.myplannerapp.domain;

import gr.dormetix.csse.ai.myplanner.data.SubTask;
import gr.dormetix.csse.ai.myplanner.data.Task;

import java.util.Date;

public class SubTaskInfo {
	private Date start,end;
	private String taskName,locName;

	/**
	 * Throws if s or t is null.
	 */
	public SubTaskInfo(SubTask s,Task t){
		start=s.getStartTime();
		end=s.getEndTime();
		taskName=t.name();
		locName=s.locationName();
	}
	public Date getStartDate() {
		return start;
	}
	public Date getEndDate() {
		return end;
	}
	public String getTaskName() {
		return taskName;
	}
	public String getLocationName() {
		return locName;
	}
	
}
