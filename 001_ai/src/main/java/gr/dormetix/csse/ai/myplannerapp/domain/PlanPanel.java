/*
 * Shows a solver Solution as a read-only plan, building a Domain from its subtasks and giving this
 * panel to a non-editable ManualPanel as its DomainPanelView. initDomain runs before the
 * ManualPanel is created, so the domain and the event list are already set when that panel
 * receives this one. The domain spans whole days around the pending work, and every subtask
 * becomes an INC manual action plus a SubTaskInfo for display.
 */
package gr.dormetix.csse.ai.myplannerapp.domain;

import gr.dormetix.csse.ai.myplanner.data.Domain;
import gr.dormetix.csse.ai.myplanner.data.DomainAction;
import gr.dormetix.csse.ai.myplanner.data.ManualAction;
import gr.dormetix.csse.ai.myplanner.data.Solution;
import gr.dormetix.csse.ai.myplanner.data.SubTask;
import gr.dormetix.csse.ai.myplanner.data.TaskSolved;
import gr.dormetix.csse.ai.myplanner.data.Template;
import gr.dormetix.csse.ai.myplannerapp.MFrame;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class PlanPanel extends JPanel implements DomainPanelView{

	private Domain domain;
	private ManualPanel panel;
	private Solution solution;
	private MFrame par;
	private ArrayList<SubTaskInfo> subsInf;

	/**
	 * Leaves every field null, so getDomain and getEvents return null and activeMaxIndex would
	 * throw.
	 */
	protected PlanPanel(){
		
	}
	
	public PlanPanel(MFrame par,JDialog dialogMaster,Solution solution) {
		this.par=par;
		this.solution=solution;
		initDomain();
		panel=new ManualPanel(this);
		panel.setEditable(false);

		try {
			setLayout(new BorderLayout());
			add(panel, BorderLayout.CENTER);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills domain and subsInf; the span comes only from pending tasks, but the actions come from
	 * every task.
	 */
	private void initDomain(){
		subsInf=new ArrayList<>();
		TaskSolved[] sol=solution.tasks();
		Date min=null,max=null;
		Date now=new Date(); 
		TimeZone tz=TimeZone.getDefault();
		Calendar start=Calendar.getInstance(tz,Locale.ENGLISH);
		Calendar end=Calendar.getInstance(tz,Locale.ENGLISH);
		
		// find the time span covered by the pending, solved tasks
		for (int i = 0; i < sol.length; i++) {
			// A task counts as pending when it is not completed, its status is not NOT, and its
			// deadline is now or later.
			if (!sol[i].task().isCompleted() && !sol[i].status().equals(TaskSolved.Status.NOT)
					&& sol[i].task().domain().deadlineDate().compareTo(now)>=0
					) {
				SubTask[][] subs=sol[i].solution();
				for(int k=0;k<subs.length;k++){
					for(int x=0;x<subs[k].length;x++){
						// The first subtask seen sets min or max outright; later ones replace it
						// only with a non-null, earlier start or later end.
						if(min==null || (subs[k][x].getStartTime()!=null && subs[k][x].getStartTime().compareTo(min)<0))
							min=subs[k][x].getStartTime();
						if(max==null || (subs[k][x].getEndTime()!=null && subs[k][x].getEndTime().compareTo(max)>0))
							max=subs[k][x].getEndTime();
					}
				}
			}
		}
		// With no pending subtask to widen it, the span is today.
		start.setTime(min==null?now:min);
		end.setTime(max==null?now:max);
		// Truncates the start to midnight, e.g. 09:15 on the 5th becomes 00:00 on the 5th.
		start.set(Calendar.HOUR_OF_DAY,0);
		start.set(Calendar.MINUTE,0);
		start.set(Calendar.SECOND,0);
		start.set(Calendar.MILLISECOND,0);
		// Moves the end to the next midnight, e.g. 14:30 on the 5th becomes 00:00 on the 6th.
		end.add(Calendar.DAY_OF_MONTH, 1);
		end.set(Calendar.HOUR_OF_DAY,0);
		end.set(Calendar.MINUTE,0);
		end.set(Calendar.SECOND,0);
		end.set(Calendar.MILLISECOND,0);
		domain=new Domain(start.getTime(),end.getTime());
		// The Clear Domain template is added before any subtask action.
		Template clearDomain=new Template(DomainAction.ActionAffects.DAY,"Clear Domain",-1);
		clearDomain.setMultipleActions(0,DomainAction.Action.NOT_INC,48);
		domain.addTemplate(clearDomain,null,null,DomainAction.Action.NOT_INC);
		for (int i = 0; i < sol.length; i++) {
			SubTask[][] subs=sol[i].solution();
			for(int k=0;k<subs.length;k++){
				for(int x=0;x<subs[k].length;x++){
					domain.addManualAction(new ManualAction(subs[k][x].getStartTime(),subs[k][x].getEndTime(),DomainAction.Action.INC));
					subsInf.add(new SubTaskInfo(subs[k][x],subs[k][x].partOf()));
				}
			}
		}
	}

	public Solution getSolution() {
		return solution;
	}

	@Override
	public void resetMaxIndex() {
		
	}

	@Override
	public void refreshTemplateList() {
		
	}

	@Override
	public int activeMaxIndex() {
		// Gives -1 when the domain holds no actions.
		return domain.actsSize()-1;
	}
	@Override
	public Domain getDomain() {
		return domain;
	}
	@Override
	public ArrayList<SubTaskInfo> getEvents(){
		return subsInf;
	}
}
