package gr.dormetix.csse.ai.myplannerapp.domain;

import gr.dormetix.csse.ai.myplanner.data.Domain;

import java.util.ArrayList;

/**
 * What the calendar views need from the panel that owns the shown domain: the editable
 * DomainPanel or the read-only PlanPanel.
 */
public interface DomainPanelView {

	public void resetMaxIndex();

	public void refreshTemplateList();

	/** Index of the last domain action the views apply. */
	public int activeMaxIndex();

	public Domain getDomain();

	/** The scheduled subtasks shown in the domain, one entry each. */
	public ArrayList<SubTaskInfo> getEvents();
}
