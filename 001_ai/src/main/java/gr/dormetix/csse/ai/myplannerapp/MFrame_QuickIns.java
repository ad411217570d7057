/*
 * Collects a quick task from three tabs (task fields, description, periodic settings), builds its
 * scheduling domain and sends the task through the owner's connection. The periodic panel is
 * created first and handed to the task panel. A start-date listener keeps the periodic domain's
 * release in step with the chosen start date. On OK the name must be new and the duration between
 * 1 and 1410 minutes. The task is then added locally, sent, and the owner's task list refreshed.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.Domain;
import gr.dormetix.csse.ai.myplanner.data.DomainAction;
import gr.dormetix.csse.ai.myplanner.data.DomainPrefs;
import gr.dormetix.csse.ai.myplanner.data.Location;
import gr.dormetix.csse.ai.myplanner.data.ManualAction;
import gr.dormetix.csse.ai.myplanner.data.PeriodicPrefs;
import gr.dormetix.csse.ai.myplanner.data.Task;
import gr.dormetix.csse.ai.myplanner.data.Template;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The dialog for fast insertion of a new task. If Periodic is selected, the task is repeated
 * at the chosen period up to the deadline of the periodic domain.
 */
@SuppressWarnings("serial")
public class MFrame_QuickIns
		extends JDialog implements KeyListener {
  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JTabbedPane jTabbedPane = new JTabbedPane();
	QuickInsPanel quickInsPanel;
	DescriptionPanel descPanel;
	QIPeriodicPanel periodicPanel;
	
  // Buttons
  JButton okBut = new JButton();
  JButton canBut = new JButton();

  private MFrame par;
  /**
   * Holds the one-element array passed to sendData. It is reassigned on each successful OK.
   */
  private Object[] data;
	public MFrame_QuickIns(Frame owner, String title, boolean modal) {
    super(owner, title, modal);
		par = (MFrame)owner;
    periodicPanel = new QIPeriodicPanel(par, this);
    descPanel = new DescriptionPanel();
    quickInsPanel = new QuickInsPanel(periodicPanel);
    quickInsPanel.setLocations(par.connection().getData().locations());
    quickInsPanel.
    setSelectedLocation(par.connection().getLocationManager().getLocationAnywhereInstance());
    quickInsPanel.setCalendars(par.connection().calendars());
    // This marker string must match the comparison in okBut_actionPerformed. When it is still
    // selected, no calendar is set on the task.
    quickInsPanel.setSelectedCalendar("*** default ***");
    quickInsPanel.addNameKeyListener(this);
    quickInsPanel.addStartDatePropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        // Each start-date change pushes the new date as the release of the periodic domain panel.
        periodicPanel.getDomainPanel().setRelease(quickInsPanel.getStartDate());
      }
    });
    try {
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      jbInit();
      pack();
    } catch(Exception exception) {
      exception.printStackTrace();
    }
	}
	public MFrame_QuickIns() {
		this(new Frame(), "MFrame_QuickIns", false);
	}
	private void jbInit() throws Exception {
    panel1.setLayout(borderLayout1);
    okBut.setText("OK");
    okBut.addActionListener(new MFrame_QuickIns_okBut_actionAdapter(this));
    canBut.setText("Cancel");
    canBut.addActionListener(new MFrame_QuickIns_canBut_actionAdapter(this));
		getContentPane().add(panel1);
    panel1.add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(okBut);
    jPanel1.add(canBut);
		jTabbedPane.add(quickInsPanel, "Task");
		jTabbedPane.add(descPanel, "Description");
		jTabbedPane.add(periodicPanel, "Periodic");
		panel1.add(jTabbedPane, BorderLayout.CENTER);
  }
  public void canBut_actionPerformed(ActionEvent e) {
    dispose();
  }
  public void okBut_actionPerformed(ActionEvent e) 
  {
    // The name is trimmed before the uniqueness check, so a name that differs from an existing
    // task only by surrounding spaces is rejected.
    String newName = quickInsPanel.getTaskName().trim();
    int duration = quickInsPanel.getDuration();
    Location loc = quickInsPanel.getSelectedLocation();
    String groupName = quickInsPanel.getTaskGroup();
    String cals = quickInsPanel.getSelectedCalendar();
    String description = descPanel.getDescription();
    PeriodicPrefs pprefs = null;
    Task newTask;
    if(par.
            connection().
              getTaskManager().
                getTask(newName) != null )
    {
    	JOptionPane.showMessageDialog(this, "Please select a new name for your task", "Name already exists", JOptionPane.ERROR_MESSAGE);
    	return;
    }
    if(duration == 0) 
    {
    	JOptionPane.showMessageDialog(this, "Please choose a duration for your task", "Task Duration cannot be zero", JOptionPane.ERROR_MESSAGE);
      return;
    }
    if(duration > 1410) 
    {
      JOptionPane.showMessageDialog(this, "Task Duration cannot be larger than 1410 mins in Quick Insert mode\nFor larger tasks use the standard insert task dialog", "Task Duration too large", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // The new ID is one past the current maximum. For example, a maximum of 41 gives 42.
    int newID = par.connection().getTaskManager().getMaxId() + 1;
    DomainPrefs prefs = new DomainPrefs(DomainPrefs.Pref.NO_PREF);
    Date start = quickInsPanel.getStartDate();
    if(periodicPanel.isPeriodicEnabled()) 
    {
      pprefs = periodicPanel.getPeriodicPrefs();
    }
    Domain domain;
    // The domain is released at midnight of the start day
    Calendar cal = Calendar.getInstance(Locale.ENGLISH);
    Calendar cal2 = Calendar.getInstance(Locale.ENGLISH);
    cal.setTime(start);
    cal.set(Calendar.HOUR_OF_DAY,0);
    cal.set(Calendar.MINUTE,0);cal.set(Calendar.SECOND,0);cal.set(Calendar.MILLISECOND,0);
    Date release = cal.getTime();
    Date deadline;
    if(pprefs == null)
    {
      // The non-periodic deadline is midnight of the next day. It moves one more day when the end
      // time is at or after that midnight. Example: start on the 10th gives release at 10th
      // 00:00 and deadline at 11th 00:00, or 12th 00:00 when the end time falls on the 11th.
      cal.add(Calendar.DATE,1);cal.set(Calendar.MINUTE,0);cal.set(Calendar.SECOND,0);cal.set(Calendar.MILLISECOND,0);
      cal2.setTime(quickInsPanel.getEndTime());
      if (!cal2.before(cal))
        cal.add(Calendar.DATE, 1);
      deadline = cal.getTime();
      domain = new Domain(release, deadline);
    }
    else
    {
      // In periodic mode the domain comes from the periodic panel, but its release is overwritten
      // with midnight of the start day. Its own deadline bounds the repetitions.
      domain = periodicPanel.getDomainPanel().getDomain();
      domain.setReleaseDate(release);
      deadline = domain.deadlineDate();
    }
    // The Clear Domain template applies a NOT_INC action across the domain. The INC manual actions
    // added below then mark the task's own intervals.
    Template clearDomain = new Template(DomainAction.ActionAffects.DAY,"Clear Domain",-1);
    clearDomain.setMultipleActions(0,DomainAction.Action.NOT_INC,48);
    domain.addTemplate(clearDomain,null,null,DomainAction.Action.NOT_INC);
    if(pprefs != null)
    {
      cal.setTime(start);
      // Adds one INC interval per period from the start time while it is before the deadline. For
      // example, DAILY from the 10th at 09:00 with a deadline of the 13th at 00:00 adds intervals
      // on the 10th, 11th and 12th.
      while(cal.getTime().compareTo(deadline) < 0) {
        // The duration is passed in 30-minute units using integer division, so 90 gives 3 and 45
        // gives 1. Element 1 of the result is used as the interval end.
        Date end = Domain.getIntervalTimes(cal.getTime(),deadline,TimeZone.getDefault(),0,duration/30)[1];
        domain.addManualAction(new ManualAction(cal.getTime(), end, DomainAction.Action.INC));
        switch(pprefs.period()) 
        {
          case DAILY: cal.add(Calendar.DATE, 1); break;
          case WEEKLY: cal.add(Calendar.DATE, 7); break;
          case MONTHLY: cal.add(Calendar.MONTH, 1); break;
        }
      }
    }
    else 
    {
      Date end = Domain.getIntervalTimes(start,deadline,TimeZone.getDefault(),0,duration/30)[1];
      domain.addManualAction(new ManualAction(start, end, DomainAction.Action.INC));
    }
    // Location is stored by name, and the duration is passed for both duration arguments.
    newTask = new Task(newID, newName, duration, duration, 10, loc.name(), domain, prefs, pprefs, quickInsPanel.getUtility(),1);
    if(!cals.equals("*** default ***"))
    {
      newTask.setCalendar(cals);
    }
    // Descriptions shorter than three characters are stored as empty. For example, "ok" becomes
    // "".
    if(description.length() < 3)
    {
      newTask.setDescription("");
    }
    else
    {
      newTask.setDescription(description);
    }
    newTask.setGroup(groupName);
    // The task is added to the local manager before sending. The failure path below does not
    // remove it.
    par.connection().getTaskManager().addTask(newTask);
    data = new Object[1];
    data[0] = newTask;
    try
    {
      par.connection().sendData("Sending Task data", 1, data);
    }
    catch(IOException ex)
    {
      JOptionPane.showMessageDialog(this, "Error sending data", "I/O error", JOptionPane.ERROR_MESSAGE);
      dispose();
      par.connection().shutConn();
      return;
    }
  	// The refresh runs only after a successful send.
  	par.refreshTasks();
  	dispose();
  }
	/**
	 * Only keyTyped reacts to keys. keyPressed and keyReleased are required by KeyListener and do
	 * nothing.
	 */
	@ Override
	public void keyPressed(KeyEvent e) {
	}
	@ Override
	public void keyReleased(KeyEvent e) {
	}
	@ Override
	public void keyTyped(KeyEvent e) {
		// The title shows the current name plus the typed character. Control characters, such as
		// backspace, add nothing.
		String lastChar = Character.getType(e.getKeyChar()) ==
		                  Character.CONTROL ? "" :
		                  e.getKeyChar() + "";
		this.setTitle("Quick Insert " + quickInsPanel.getTaskName() + lastChar);
	}
}
