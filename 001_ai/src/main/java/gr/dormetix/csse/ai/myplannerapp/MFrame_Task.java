/*
 * Builds a tabbed dialog for creating or editing one Task, with Task, Description, Domain, Domain
 * Prefs and Periodic tabs and Ok, Delete and Cancel buttons. The constructor fills the sub-panels
 * from the Task it is given, or with defaults when that Task is null. It reads locations,
 * calendars and the next id from the parent MFrame's connection. On Ok the entered values are
 * validated. They are then either copied into the existing Task, only where they differ, or used
 * to build and register a new Task, and the result is sent to the server as a one-element array
 * before the parent's task list is refreshed. Delete sends a removal message and drops the task
 * locally. If any send fails, the dialog closes and the connection is shut.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.Domain;
import gr.dormetix.csse.ai.myplanner.data.DomainAction;
import gr.dormetix.csse.ai.myplanner.data.DomainPrefs;
import gr.dormetix.csse.ai.myplanner.data.Location;
import gr.dormetix.csse.ai.myplanner.data.PeriodicPrefs;
import gr.dormetix.csse.ai.myplanner.data.Task;
import gr.dormetix.csse.ai.myplanner.data.Template;
import gr.dormetix.csse.ai.myplannerapp.domain.DomainPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Implements KeyListener so that typing in the task name field can retitle the dialog through
 * keyTyped.
 */
public class MFrame_Task extends JDialog implements KeyListener {

	public static final boolean ERASE_DOMAIN = true;

	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JTabbedPane jTabbedPane1 = new JTabbedPane();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JPanel jPanel3 = new JPanel();
	JButton okButton = new JButton();
	JButton delButton = new JButton();
	JButton cancButton = new JButton();
	DomainPanel domainPanel;
	TaskPanel taskPanel;
	DescriptionPanel descPanel;
	BorderLayout borderLayout2 = new BorderLayout();
	BorderLayout borderLayout3 = new BorderLayout();
	JPanel jPanel4 = new JPanel();
	JPanel jPanel5 = new JPanel();
	JPanel jPanel6 = new JPanel();
	JPanel jPanel7 = new JPanel();
	DomainPrefPanel prefPanel;
	MPeriodicPanel perPanel;

	/**
	 * Set only when the constructor receives a null Task; keyTyped uses it to pick the "New Task"
	 * or "Edit Task" title prefix.
	 */
	private boolean newTask = false;
	private Task t;
	private MFrame par;
	/**
	 * One-element payload for sendData. Ok stores either a clone of the edited Task or the newly
	 * built Task in slot 0.
	 */
	private Object[] data;

	BorderLayout borderLayout4 = new BorderLayout();
	BorderLayout borderLayout5 = new BorderLayout();
	BorderLayout borderLayout6 = new BorderLayout();
	BorderLayout borderLayout7 = new BorderLayout();

	public MFrame_Task(Frame parent, String title, boolean modal, Task t) {
		super(parent, title, modal);
		// The parent is cast to MFrame, so a Frame of any other class raises ClassCastException
		// here.
		par = (MFrame) parent;
		taskPanel = new TaskPanel();
		descPanel = new DescriptionPanel();
		// For a new task, the domain panel receives the task manager's max id plus one (for
		// example 7 when the highest id is 6). Ok computes the new Task's id with the same
		// formula.
		domainPanel = (t != null) ? new DomainPanel((MFrame) parent, this, t.id()) : new DomainPanel((MFrame) parent, this, par.connection()
				.getTaskManager().getMaxId() + 1);
		prefPanel = new DomainPrefPanel(this);
		// The periodic panel gets the domain panel and the Task, which may be null; its domain is
		// set separately at the end of the constructor.
		perPanel = new MPeriodicPanel(domainPanel, t, par.connection().getTaskManager());
		this.t = t;
		this.data = new Object[1];
		try {
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			jbInit();
			pack();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		taskPanel.setLocations(par.connection().getData().locations());
		taskPanel.setCalendars(par.connection().calendars());
		// Registers this dialog for key events from the name field, which drives the live title in
		// keyTyped.
		taskPanel.addNameKeyListener(this);

		if (t != null) {
			// jbInit has already disabled Delete, so it ends up enabled only when an existing task
			// is being edited.
			delButton.setEnabled(true);
			taskPanel.setTaskName(t.name());
			taskPanel.setDuration(t.remainingDuration(), t.totalDurationMin(), t.totalDurationMax());
			Location l;
			l = par.connection().getData().getLocation(t.locationName());
			if (l == null) {
				// Unknown location: fall back to the "anywhere" location
				l = par.connection().getData().getLocationManager().getLocationAnywhereInstance();
			}
			taskPanel.setSelectedLocation(l);
			if (t.calendar() != null) {
				// A stored calendar is selected only if it is one of the configured Google
				// calendars. Otherwise the "*** default ***" entry is shown, so pressing Ok on an
				// unknown calendar like "Old" clears it to null.
				String[] cals = par.connection().getData().properties().googleCalendars();
				boolean found = false;
				for (int i = 0; i < cals.length; i++) {
					if (t.calendar().equals(cals[i])) {
						found = true;
						break;
					}
				}
				if (found) {
					taskPanel.setSelectedCalendar(t.calendar());
				} else {
					taskPanel.setSelectedCalendar("*** default ***");
				}
			} else {
				taskPanel.setSelectedCalendar("*** default ***");
			}
			if (t.group() != null) {
				taskPanel.setTaskGroup(t.group());
			}
			taskPanel.setInterruptible(t.isInterruptible());
			// Part duration and distance fields are loaded only for interruptible tasks; otherwise
			// the panel keeps its own values.
			if (t.isInterruptible()) {
				taskPanel.setMinPartDur(t.minDuration());
				taskPanel.setMaxPartDur(t.maxDuration());
				taskPanel.setMinPartDist(t.minDistance());
				taskPanel.setMaxPartDist(t.maxDistance());
			}
			if (t.description() != null) {
				descPanel.setDesription(t.description());
			}
			// The panel edits the result of clone() rather than the Task's own domain object; Ok
			// detects changes by comparing the two with equals.
			domainPanel.setDomain((Domain) t.domain().clone());
			prefPanel.setPrefs(t.domainPrefs());
			prefPanel.setProxPrefs(t.getProxPreferenceMinDis(), t.getProxPreferenceMinDisUtil(), t.getProxPreferenceMaxDis(),
					t.getProxPreferenceMaxDisUtil());
			taskPanel.setUtilValues(t.durationUtil(), t.utility(), t.utilization());
			perPanel.setPeriodicPrefs(t.periodicPrefs());
		} else { // t==null
			// New-task defaults: max part duration 120, the "anywhere" location and the default
			// calendar entry.
			newTask = true;
			taskPanel.setMaxPartDur(120);
			taskPanel.setSelectedLocation(par.connection().getLocationManager().getLocationAnywhereInstance());
			taskPanel.setSelectedCalendar("*** default ***");
			domainPanel.setDomain(null);
			perPanel.setPeriodicPrefs(null);
			// Seeds the new domain with a "Clear Domain" template applied with NOT_INC. The
			// panel's max index and template list are then refreshed so that the panel shows it.
			Template clearDomain = new Template(DomainAction.ActionAffects.DAY, "Clear Domain", -1);
			clearDomain.setMultipleActions(0, DomainAction.Action.NOT_INC, 48);
			domainPanel.getDomain().addTemplate(clearDomain, null, null, DomainAction.Action.NOT_INC);
			domainPanel.resetMaxIndex();
			domainPanel.refreshTemplateList();
		}
		// Runs after either branch, so the periodic panel always works on the same domain object
		// that the domain panel holds.
		perPanel.setDomain(domainPanel.getDomain());
	}

	public MFrame_Task() {
		this(new Frame(), "MFrame_Task", false, null);
	}

	private void jbInit() throws Exception {
		this.setResizable(true);
		panel1.setLayout(borderLayout1);
		okButton.setText("Ok");
		okButton.addActionListener(new MFrame_Task_okButton_actionAdapter(this));
		// Delete starts disabled; the constructor enables it for existing tasks after this method
		// returns.
		delButton.setEnabled(false);
		delButton.setText("Delete");
		delButton.addActionListener(new MFrame_Task_delButton_actionAdapter(this));
		cancButton.setText("Cancel");
		cancButton.addActionListener(new MFrame_Task_cancButton_actionAdapter(this));
		jPanel3.setLayout(borderLayout2);
		jPanel3.setPreferredSize(new Dimension(1000, 410));
		panel1.setMinimumSize(new Dimension(1000, 472));
		panel1.setPreferredSize(new Dimension(1000, 472));
		jPanel4.setLayout(borderLayout4);
		domainPanel.setPreferredSize(new Dimension(1000, 472));
		jPanel2.setLayout(borderLayout3);
		jPanel5.setLayout(borderLayout5);
		jPanel6.setLayout(borderLayout6);
		jPanel7.setLayout(borderLayout7);
		this.getContentPane().add(panel1);
		panel1.add(jTabbedPane1, BorderLayout.CENTER);
		// Tabs are appended in call order, so the final order is Task, Description, Domain, Domain
		// Prefs, Periodic, even though the Domain Prefs and Periodic adds come later.
		jTabbedPane1.add(jPanel2, "Task");
		jTabbedPane1.add(jPanel6, "Description");
		jTabbedPane1.add(jPanel3, "Domain");
		panel1.add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(okButton);
		jPanel1.add(delButton);
		jPanel1.add(cancButton);
		jPanel3.add(domainPanel, BorderLayout.CENTER);
		jTabbedPane1.add(jPanel4, "Domain Prefs");
		jTabbedPane1.add(jPanel5, "Periodic");
		jPanel2.add(taskPanel, BorderLayout.CENTER);
		jPanel6.add(descPanel, BorderLayout.CENTER);
		jPanel2.add(new TaskLocButHelperPanel(par), java.awt.BorderLayout.EAST);
		jPanel4.add(prefPanel, BorderLayout.CENTER);
		jPanel5.add(perPanel, BorderLayout.CENTER);
	}

	/**
	 * Only Ok writes to the Task, so closing here discards every edit made in the panels.
	 */
	public void cancButton_actionPerformed(ActionEvent e) {
		dispose();
	}

	public void delButton_actionPerformed(ActionEvent e) {
		// Nothing happens unless the user answers YES.
		int but = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this task?", "Delete confirmation",
				JOptionPane.YES_NO_OPTION);
		if (but == JOptionPane.YES_OPTION) {
			// The server is told first. The local removal and the refresh run only if
			// sendDataIndex returns without an IOException.
			try {
				// tell the server we removed a task
				par.connection().sendDataIndex("Remove Task", t.id());
				// remove task locally
				par.connection().getData().removeTask(t);
				// refresh task list
				par.refreshTasks();
				// dispose window
				dispose();
			} catch (java.io.IOException ex) {
				// On failure the local task list is left as it was. The dialog closes and the
				// connection is shut down.
				JOptionPane.showMessageDialog(this, ex.getMessage(), "Connection error", JOptionPane.ERROR_MESSAGE);
				dispose();
				par.connection().shutConn();
			}
		}
	}

	public void okButton_actionPerformed(ActionEvent e) {
		// Tracks whether anything must be sent; a new task always sets it.
		boolean modified = false;
		// Trimming means a name of only spaces becomes empty and is rejected below.
		String newName = taskPanel.getTaskName().trim();
		int durMin = taskPanel.getTotalMinDuration();
		int durMax = taskPanel.getTotalMaxDuration();
		boolean interruptible = taskPanel.isInterruptible();
		Location loc = taskPanel.getSelectedLocation();
		String cal = taskPanel.getSelectedCalendar();
		int mindur = 0;
		int maxdur = 0;
		int mindis = 0;
		int maxdis = 0;
		String description = descPanel.getDescription();
		Domain domain = domainPanel.getDomain();
		DomainPrefs prefs = prefPanel.getSelectedPrefs();
		double durUtil = taskPanel.durUtil();
		double utility = taskPanel.utility();
		double utilization = taskPanel.utilization();
		PeriodicPrefs periodic = perPanel.getPrefs();
		String groupName = taskPanel.getTaskGroup();
		int pmindis = prefPanel.getProxPrefMinDis();
		double pmindisutil = prefPanel.getProxPrefMinDisUtil();
		int pmaxdis = prefPanel.getProxPrefMaxDis();
		double pmaxdisutil = prefPanel.getProxPrefMaxDisUtil();
		// An enabled periodic tab with no interval returns silently and leaves the dialog open.
		if (periodic == null && perPanel.isPeriodicEnabled()) { // The user selected periodic, but didn't
			// specify an interval
			return;
		}
		// This check applies to new and existing tasks. Equal values pass, so 60/60 is accepted
		// while min 90 with max 60 is rejected.
		if (durMax < durMin) {
			JOptionPane.showMessageDialog(this, "Maximum Duration cannot be smaller than Minimum Duration", "Invalid value",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Part fields are read only for interruptible tasks; otherwise all four stay 0.
		if (interruptible) {
			mindur = taskPanel.getMinPartDur();
			maxdur = taskPanel.getMaxPartDur();
			mindis = taskPanel.getMinPartDist();
			maxdis = taskPanel.getMaxPartDist();
			if (mindur == 0) {
				JOptionPane.showMessageDialog(this, "Minimum Part Duration cannot be 0", "Invalid value", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (maxdur < mindur) {
				JOptionPane.showMessageDialog(this, "Maxiumum Part Duration cannot be smaller than Minimum Part Duration",
						"Invalid value", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (maxdis < mindis) {
				JOptionPane.showMessageDialog(this, "Maximum Part Distance cannot be smaller than Minimum Part Distance",
						"Invalid value", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		if (t != null) { // modifying existing task
			if (newName.length() < 1) {
				JOptionPane.showMessageDialog(this, "Please select a new name for your task", "No name given", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// A rename is refused only when the name actually changes and is either taken or equal
			// to the reserved "NEW TASK"; keeping the current name passes.
			if (!newName.equals(t.name())
					&& (par.connection().getTaskManager().getTask(newName) != null || newName.equals("NEW TASK"))) {
				JOptionPane.showMessageDialog(this, "Please select a new name for your task", "Name already exists", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Each field below is written only when it differs from the Task, and every write sets
			// modified.
			if (durMin != t.totalDurationMin() || durMax != t.totalDurationMax()) {
				t.setDuration(durMin, durMax);
				modified = true;
			}
			if (!newName.equals(t.name())) {
				t.setName(newName);
				modified = true;
			}
			if (!loc.name().equals(t.locationName())) {
				t.setLocationName(loc.name());
				modified = true;
			}
			// "*** default ***" maps to a null calendar. Example: a Task calendar of "Work" with
			// default selected becomes null, while a null calendar with "Home" selected becomes
			// "Home".
			if (cal.equals("*** default ***") && t.calendar() != null) {
				t.setCalendar(null);
				modified = true;
			} else if ((t.calendar() == null && !cal.equals("*** default ***"))
					| (t.calendar() != null & !cal.equals(t.calendar()))) {
				t.setCalendar(cal);
				modified = true;
			}
			if (interruptible != t.isInterruptible()) {
				t.setInterruptible(interruptible);
				modified = true;
				// Turning interruption off zeroes all four part fields on the Task.
				if (!interruptible) { // reset other parameters
					t.setMinDuration(0);
					t.setMaxDuration(0);
					t.setMinDistance(0);
					t.setMaxDistance(0);
				}
			}
			if (interruptible) {
				if (mindur != t.minDuration()) {
					t.setMinDuration(mindur);
					modified = true;
				}
				if (maxdur != t.maxDuration()) {
					t.setMaxDuration(maxdur);
					modified = true;
				}
				if (mindis != t.minDistance()) {
					t.setMinDistance(mindis);
					modified = true;
				}
				if (maxdis != t.maxDistance()) {
					t.setMaxDistance(maxdis);
					modified = true;
				}
			}
			// A null stored description always triggers a rewrite. Text shorter than 3 characters,
			// such as "ok", is stored as "".
			if (t.description() == null || !description.equals(t.description())) {
				if (description.length() < 3) {
					t.setDescription("");
				} else {
					t.setDescription(description);
				}
				modified = true;
			}
			// A null stored group is always replaced, even if the panel returns the same value.
			if ((t.group() == null) || (!groupName.equals(t.group()))) {
				t.setGroup(groupName);
				modified = true;
			}
			if (!domain.equals(t.domain())) {
				t.setDomain(domain);
				modified = true;
			}
			if (!prefs.equals(t.domainPrefs())) {
				t.setDomainPrefs(prefs);
				modified = true;
			}
			if (pmindis != t.getProxPreferenceMinDis() || pmindisutil != t.getProxPreferenceMinDisUtil()
					|| pmaxdis != t.getProxPreferenceMaxDis() || pmaxdisutil != t.getProxPreferenceMaxDisUtil()) {
				t.setProxPreference(pmindis, pmindisutil, pmaxdis, pmaxdisutil);
				modified = true;
			}
			// The three utility values are written together whenever any one of them differs.
			if (durUtil != t.durationUtil() || utility != t.utility() || utilization != t.utilization()) {
				t.setDurationUtil(durUtil);
				t.setUtility(utility);
				t.setUtilization(utilization);
				modified = true;
			}
			// Three cases count as a change: periodic turned off, periodic turned on, or periodic
			// preferences that differ by equals.
			if ((periodic == null && t.isPeriodic()) || (periodic != null && !t.isPeriodic())
					|| (periodic != null && t.isPeriodic() && !periodic.equals(t.periodicPrefs()))) {
				t.setPeriodicPrefs(periodic);
				modified = true;
			}
			if (modified) {
				// The payload is a clone of the updated Task. A null clone stops the method before
				// anything is sent.
				data[0] = t.clone();
				if (data[0] == null) {
					JOptionPane.showMessageDialog(this, "Error #110, Please contant Administrator", "Program Error",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
		} else { // new task
			modified = true;
			if (newName == null || newName.length() < 1) {
				JOptionPane.showMessageDialog(this, "Please select a new name for your task", "No name given", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (par.connection().getTaskManager().getTask(newName) != null || newName.equals("NEW TASK")) {
				JOptionPane.showMessageDialog(this, "Please select a new name for your task", "Name already exists", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// A zero minimum duration is rejected only for new tasks.
			if (durMin == 0) {
				JOptionPane.showMessageDialog(this, "Minimum Duration cannot be 0", "Invalid value", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// create the task
			int newID = par.connection().getTaskManager().getMaxId() + 1;
			Task newTask;
			// Only the interruptible constructor receives the part duration and distance values.
			if (interruptible) {
				newTask = new Task(newID, newName, durMin, durMax, durUtil, loc.name(), domain, prefs, periodic, utility, utilization,
						mindur, maxdur, mindis, maxdis);
			} else {
				newTask = new Task(newID, newName, durMin, durMax, durUtil, loc.name(), domain, prefs, periodic, utility, utilization);
			}
			newTask.setProxPreference(pmindis, pmindisutil, pmaxdis, pmaxdisutil);
			// The task is checked for domain intervals from the current time in the default zone.
			// Rejection happens before addTask, so nothing is registered.
			if (newTask.getDomainIntervals(new Date(), TimeZone.getDefault()) == null) {
				JOptionPane
						.showMessageDialog(
								this,
								"You must specify the task's temporal domain.\n Please read the help file if you are unsure how.", "Invalid domain",
								JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The calendar is left unset when the default entry is selected.
			if (!cal.equals("*** default ***")) {
				newTask.setCalendar(cal);
			}
			if (description.length() < 3) {
				newTask.setDescription("");
			} else {
				newTask.setDescription(description);
			}
			newTask.setGroup(groupName);
			// add to task list
			par.connection().getTaskManager().addTask(newTask);
			data[0] = newTask;
		}
		// When an edit changed nothing, no data is sent, but the list is still refreshed and the
		// dialog closed.
		if (modified) {
			try {
				par.connection().sendData("Sending Task data", 1, data);
			} catch (java.io.IOException ex) {
				JOptionPane.showMessageDialog(this, "Error sending data", "I/O error", JOptionPane.ERROR_MESSAGE);
				dispose();
				par.connection().shutConn();
				return;
			}
		}
		par.refreshTasks();
		dispose();
	}

	/**
	 * keyPressed and keyReleased are empty; only keyTyped does any work.
	 */
	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	/**
	 * The title is the panel's name text plus the typed character. Control characters such as
	 * backspace add nothing; for example, "Gym" plus a typed "s" gives "Edit Task Gyms".
	 */
	public void keyTyped(KeyEvent e) {
		String lastChar = "";
		if (Character.getType(e.getKeyChar()) != Character.CONTROL) {
			lastChar = "" + e.getKeyChar();
		}
		if (newTask) {
			setTitle("New Task " + taskPanel.getTaskName() + lastChar);
		} else {
			setTitle("Edit Task " + taskPanel.getTaskName() + lastChar);
		}
	}

	public void addInterruptibleEnabledListener(InterruptibleEnabledListener l) {
		// The current interruptible value is applied again right after the listener is added.
		taskPanel.addInterruptibleEnabledListener(l);
		taskPanel.setInterruptible(taskPanel.isInterruptible());
	}
}
