/*
 * Builds a two-part editor for a task's periodic settings: the settings panel sits on the left and
 * a list of the resulting occurrences sits in the centre. Edits are applied to a working task,
 * either a fresh one or a clone of the given task, never to the passed task itself. Whenever the
 * settings or the domain change, refreshTaskList puts the current preferences on that working task
 * and asks the task manager to expand it into occurrences for the list. getPrefs later gathers the
 * settings and turns every unchecked occurrence date into an excluded period.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.Domain;
import gr.dormetix.csse.ai.myplanner.data.PeriodicPrefs;
import gr.dormetix.csse.ai.myplanner.data.Task;
import gr.dormetix.csse.ai.myplanner.data.TaskManager;
import gr.dormetix.csse.ai.myplannerapp.domain.DomainListener;
import gr.dormetix.csse.ai.myplannerapp.domain.DomainPanel;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JPanel;

public class MPeriodicPanel extends JPanel {  
  BorderLayout borderLayout1 = new BorderLayout();

  private PeriodicPanel pPanel;
  private PeriodicTaskListPanel lPanel;
  private TaskManager tasks;
  private Task t;
  private Task originalTask;
  
  public MPeriodicPanel(DomainPanel dPanel,Task task,TaskManager tasks) {
    pPanel=new PeriodicPanel(this,dPanel);
    lPanel=new PeriodicTaskListPanel();
    dPanel.addDomainChangeListener(new DomainListener() {
      public void domainChanged() {
        refreshTaskList();
      }
    });
    this.tasks=tasks;
    // A new task gets the id one above the manager's current maximum, so a manager whose highest
    // id is 7 yields id 8.
    if(task==null) {
      t=new Task(tasks.getMaxId()+1,"NEW TASK", 0, "ANYWHERE", null, null,null);
      originalTask=null;
    }
    else {
      originalTask=task;
      // The clone drops its periodic preferences and is renamed, so the preview starts from the
      // original's other fields only.
      t=(Task)task.clone();
      t.setPeriodicPrefs(null);
      t.setName("NEW TASK");
      
      /* refresh the list now */
      if(pPanel.isPeriodicEnabled()) refreshTaskList();
    }
    try  {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception  {
    this.setLayout(borderLayout1);
    this.add(pPanel,BorderLayout.WEST);
    this.add(lPanel,BorderLayout.CENTER);
  }
  
  public void setDomain(Domain d) {
    t.setDomain(d);
  }

  public PeriodicPanel getPeriodicPanel() {
    return pPanel;
  }
  
  public PeriodicTaskListPanel getPeriodicTaskListPanel() {
    return lPanel;
  }
  
  public void setPeriodicPrefs(PeriodicPrefs prefs) {
    if(prefs==null) clearList();
    else {
      pPanel.setPeriodicPrefs(prefs);
      refreshTaskList();
    }
  }
  
  public void refreshTaskList() {
    // Nothing is shown while periodic mode is off, so the list keeps whatever it last held.
    if(!isPeriodicEnabled()) return;
    PeriodicPrefs prefs=pPanel.getPrefs(false);
    if(originalTask!=null) {
      // Earlier exclusions from the task being edited are carried into the fresh preferences, so
      // expanded occurrences still reflect dates already excluded.
      if(originalTask.periodicPrefs()!=null)
        prefs.copyExcludedListFrom(originalTask.periodicPrefs());
    }
    t.setPeriodicPrefs(prefs);
    lPanel.setPeriodicParts(tasks.expandTask(t),prefs.period());
  }

  public void clearList() {
    lPanel.setPeriodicParts(null, null);
  }
  
  public PeriodicPrefs getPrefs() {
    // A null result from the settings panel passes straight through as null.
    PeriodicPrefs p=pPanel.getPrefs(true);
    if(p == null) return null;
    
    HashMap<Date,Boolean> periods=lPanel.getPeriods();
    Object[] keySet=periods.keySet().toArray();
    for(int i=0;i<keySet.length;i++){
      Date date=(Date)keySet[i];
      boolean included=periods.get(date);
      // Only dates mapped to false are excluded; for example, with Monday true and Tuesday false,
      // only Tuesday is added.
      if(!included)
        p.excludedPeriod(date);
    }
    return p;
  }
  
  public boolean isPeriodicEnabled() {
    return pPanel.isPeriodicEnabled();
  }
}
