/*
 * Main planner window. It shows the user's tasks in a list filtered by radio buttons, with a
 * toolbar, a location selector and a row for deleting old tasks, all backed by the Client's task
 * manager. Some buttons open a modal dialog centred on the frame straight away. Others record a
 * pending Action in act, lock every control and ask the client to load locations or calendars;
 * proceedAction later opens the matching dialog and unlocks the controls. The tasks, groups and
 * taskInd fields tie a row index in the list to the task or group it shows.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.Location;
import gr.dormetix.csse.ai.myplanner.data.LocationClass;
import gr.dormetix.csse.ai.myplanner.data.SubTask;
import gr.dormetix.csse.ai.myplanner.data.Task;
import gr.dormetix.csse.ai.myplanner.data.TaskManager;
import gr.dormetix.csse.ai.myplannerapp.domain.DomainPanel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

public class MFrame extends JFrame
{
	public static final String VERSION = "2.19c";
	/**
	 * When true, Solve sends the currently selected location along with the request; when false
	 * only the request string is sent. It is public and not final, so other code can switch it at
	 * runtime.
	 */
	public static boolean USE_DUMMY_TASK = true;
	
	/**
	 * Order matters: positions 0, 1 and 2 of delOptions map to the COMPLETED, EXPIRED and BOTH
	 * filters and to the matching request strings in the delete handler.
	 */
	public static final String[] DELETE_OPTIONS = { "Completed Tasks", "Expired Tasks", "Both" };
	
	/**
	 * The pending action, kept between a button press and proceedAction; NOTHING means
	 * proceedAction only unlocks the controls.
	 */
	public static enum Action { NEW_TASK, QUICK_INS, LOC_CLASS, NOTHING, PARAMS }
	
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel jPanel2 = new JPanel();
    JPanel jPanel3 = new JPanel();
    JButton newTaskBut = new JButton();
    JButton prefBut = new JButton();
    JButton paramsBut = new JButton();
    BorderLayout borderLayout3 = new BorderLayout();
    JLabel statusBar = new JLabel();
    JLabel locLabel = new JLabel("   Current Location:");
    JComboBox locBox = new JComboBox();
    JPanel jPanel4 = new JPanel();
    JPanel jPanel5 = new JPanel();
    JPanel jPanel6 = new JPanel();
    JPanel jPanel7 = new JPanel();
    JLabel delLab = new JLabel();
    JComboBox delOptions = new JComboBox();
    JButton delBut = new JButton();
    JScrollPane jScrollPane1 = new JScrollPane();
    JList taskList = new JList();
    private Client client;
    /**
     * Matches the list contents for the All, Completed and Not Completed filters, so a list row
     * index is also an index into this array. In Groups mode it holds all tasks, while the list
     * shows group rows instead.
     */
    private Task[] tasks;
    /**
     * Set only in Groups mode, where list row i stands for groups[i]; the other filters reset it
     * to null.
     */
    private String[] groups;
    BorderLayout borderLayout4 = new BorderLayout();
    JButton aboutBut = new JButton();
    JButton solveBut = new JButton();
    /**
     * True while enableButtons(false) is in effect; double-clicks on the list are ignored then, so
     * no second load can start while one is pending.
     */
    private boolean locked = false;
    JButton quickInsBut = new JButton();
    GridLayout gridLayout1 = new GridLayout(3,1);
    JRadioButton allBut = new JRadioButton();
    JRadioButton compBut = new JRadioButton();
    JRadioButton ncompBut = new JRadioButton();
    JRadioButton groupBut = new JRadioButton();
    ButtonGroup group = new ButtonGroup();
    Action act;
    /**
     * Index into tasks of the task picked by double-click, or -1 for a new task; proceedAction
     * resets it to -1 after the dialog opens.
     */
    int taskInd = -1;
    JButton locBut = new JButton();
    public MFrame(Client client) {
        // Without this mask processWindowEvent would not receive window events, and closing the
        // window would not shut the connection.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        act = Action.NOTHING;
    	
    	this.client = client;
    	group.add(allBut);
    	group.add(compBut);
    	group.add(ncompBut);
    	group.add(groupBut);
    	// Not Completed is the initial filter, so the first refreshTasks shows only unfinished
    	// tasks.
    	ncompBut.setSelected(true);
    	for(int i=0;i<DELETE_OPTIONS.length;i++)
    		delOptions.addItem(DELETE_OPTIONS[i]);
    	// A failure in jbInit is only printed, so the frame may come up partly built.
    	try {
    		jbInit();
    	}
    	catch(Exception e) {
            e.printStackTrace();
    	}
		
    	taskList.addMouseListener(new MouseAdapter() { 
            public void mouseClicked(MouseEvent e) {
            	if (e.getClickCount() == 2 && tasks!=null && tasks.length>0) {
            		// locationToIndex returns the nearest row to the click, or -1 when the list
            		// model is empty, hence the guard below.
            		int index = taskList.locationToIndex(e.getPoint());
                	if(index<0) return;
            		if(!locked) {
            			// In Groups mode the row picks a group name, and that group's tasks from
            			// the task manager are shown in a group dialog straight away, with no
            			// loading.
            			if(groupBut.isSelected()) openTaskGroupDialog(groups[index],client.getTaskManager().getGroup(groups[index]));
            			else if(!locked){
                    		// Remembers which task to edit and starts a location load; the task
                    		// dialog opens later in proceedAction, once calendars have loaded too.
                    		act = Action.NEW_TASK;
                			taskInd = index;
                    		try {
            					enableButtons(false);
            					status("Please wait...");
            					client.loadLocations();
            				} catch (IOException e1) {
            					// On an I/O failure the connection is shut and the exception
            					// message is shown through the applet.
            					client.shutConn();
            					client.getApplet().msg(e1.getMessage());
            				}
            			}
            		}
            	}
            }
    	});
		
		
		// The anonymous listener needs a final reference to use as the dialog parent, because
		// inside it "this" is the listener.
		final JFrame thisFrame = this;
		delBut.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) {
            	Task[] t = null; 
            	int ans = JOptionPane.showConfirmDialog(thisFrame, "This action will delete your old tasks.\nAre you sure you want to continue?", "Delete confirmation", JOptionPane.YES_NO_OPTION);
            	if(ans == JOptionPane.YES_OPTION) { //YES
            		// The selected option decides which tasks are removed; for example "Expired
            		// Tasks" (index 1) uses the EXPIRED filter.
            		switch(delOptions.getSelectedIndex()) {
            			case 0: t = client.getTaskManager().filterTasks(TaskManager.Filter.COMPLETED);
            					break;
            			case 1: t = client.getTaskManager().filterTasks(TaskManager.Filter.EXPIRED);
            					break;
            			case 2: t = client.getTaskManager().filterTasks(TaskManager.Filter.BOTH);
            					break;
            			default: 
            					break;
            		}
            		// Nothing is removed or requested when no filter ran and t is still null.
            		if(t==null) return;
            		// Tasks are removed from the local data first, then the server is told the
            		// same category, then the list is rebuilt from local data.
            		for(int i=0;i<t.length;i++) {
            			client.getData().removeTask(t[i]);
            		}
            		try {
            			switch(delOptions.getSelectedIndex()) {
	        				case 0: client.request("Remove Completed Tasks");
	        						break;
	        				case 1: client.request("Remove Expired Tasks");
	        						break;
	        				case 2: client.request("Remove Both Completed and Expired Tasks");
	        						break;
	        				default: 
	        						break;
        				}
					} catch (IOException e1) {
						client.shutConn();
						client.getApplet().msg(e1.getMessage());
					}
            		// This runs even after a failed request, so the list still shows the local
            		// removal.
            		refreshTasks();
            	}
             } 
        });
		// The frame starts locked with a waiting message; the controls come back only when
		// enableButtons(true) is called, for example at the end of proceedAction.
		statusBar.setText("Getting Data...");
		enableButtons(false);
    }
    public Client connection() {
    	return client;
    }
    
    public void displayDialog(String message, String title) {
    	JOptionPane.showMessageDialog(this,message,title,JOptionPane.INFORMATION_MESSAGE);
    }
    
    /**
     * Fills the list for the current filter, then makes each of the four filter radio buttons
     * rebuild the list when it is chosen.
     */
    protected void initTasks() {
    	refreshTasks();
    	
    	allBut.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) {
            	refreshTasks();
       	}
         });
    	compBut.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) {
            	refreshTasks();
       	}
         });
    	ncompBut.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) {
            	refreshTasks();
       	}
         });
    	groupBut.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) {
            	refreshTasks();
       	}
         });
    }
    
    /**
     * The radio buttons share one ButtonGroup, so at most one branch runs; if none is selected the
     * list and arrays are left unchanged. In Groups mode each row is labelled, e.g. group "Work"
     * is shown as "Task Group: Work".
     */
    public void refreshTasks() {
    	if(allBut.isSelected()) {
    		tasks = client.getData().getTaskManager().tasks();
    		groups = null;
    		taskList.setListData(tasks);
    	}
    	else if(compBut.isSelected()) {
    		tasks = client.getData().getTaskManager().filterTasks(TaskManager.Filter.COMPLETED);
    		groups = null;
    		taskList.setListData(tasks);
    	}
    	else if(ncompBut.isSelected()) {
    		tasks = client.getData().getTaskManager().filterTasks(TaskManager.Filter.NOT_COMPLETED);
    		groups = null;
    		taskList.setListData(tasks);
    	}
    	else if(groupBut.isSelected()){
    		tasks = client.getData().getTaskManager().tasks();
    		groups = client.getData().getTaskManager().groups();
    		String[] groupList = new String[groups.length];
    		for(int i=0;i<groupList.length;i++)
    			groupList[i] = "Task Group: " + groups[i];
    		taskList.setListData(groupList);
    	}
    }
    /**
     * Clears every entry first, including the UNSPECIFIED LOCATION placeholder added in jbInit, so
     * after this call the combo holds exactly the entries of locs.
     */
    public void setLocations(Location[] locs) {
    	locBox.removeAllItems();
    	for(int i=0;i<locs.length;i++)
    		locBox.addItem(locs[i]);
    }
    /**
     * The cast requires that the combo hold only Location objects; the method returns null when
     * nothing is selected.
     */
    public Location getSelectedLocation() {
    	return (Location)locBox.getSelectedItem();
    }
    public void setSelectedLocation(Location l) {
    	locBox.setSelectedItem(l);
    }
    /**
     * Locks or unlocks all inputs together and keeps locked in step with them; the About button is
     * not touched, so it stays usable while a load is pending.
     */
    public void enableButtons(boolean enabled) {
    	newTaskBut.setEnabled(enabled);
    	quickInsBut.setEnabled(enabled);
    	locBut.setEnabled(enabled);
    	prefBut.setEnabled(enabled);
    	solveBut.setEnabled(enabled);
    	paramsBut.setEnabled(enabled);
    	allBut.setEnabled(enabled);
    	compBut.setEnabled(enabled);
    	ncompBut.setEnabled(enabled);
    	groupBut.setEnabled(enabled);
    	locLabel.setEnabled(enabled);
        locBox.setEnabled(enabled);
    	delLab.setEnabled(enabled);
    	delOptions.setEnabled(enabled);
    	delBut.setEnabled(enabled);
    	locked = !enabled;
    }
    //Component initialization
    private void jbInit() throws Exception  {
    	// A placeholder location with id -1 is the default selection until setLocations replaces
    	// the entries.
    	locBox.addItem(new Location(-1, "UNSPECIFIED LOCATION"));
        getContentPane().setLayout(borderLayout1);
        setSize(320,200);
        jPanel1.setLayout(borderLayout2);
        setTitle("SelfPlanner");
        newTaskBut.setText("New Task");
        newTaskBut.addActionListener(new MFrame_newTaskBut_actionAdapter(this));
        prefBut.setToolTipText("");
        prefBut.setText("Prefs");
        prefBut.addActionListener(new MFrame_prefBut_actionAdapter(this));
        paramsBut.setText("Params");
        paramsBut.addActionListener(new MFrame_paramsBut_actionAdapter(this));
        jPanel2.setLayout(borderLayout3);
        statusBar.setText("Ready");
        jPanel4.setLayout(borderLayout4);
        aboutBut.setText("About");
        aboutBut.addActionListener(new MFrame_aboutBut_actionAdapter(this));
        solveBut.setText("Solve");
        solveBut.addActionListener(new MFrame_solveBut_actionAdapter(this));
        quickInsBut.setText("Quick Ins");
        quickInsBut.addActionListener(new MFrame_quickInsBut_actionAdapter(this));
        // jPanel5 is three rows stacked: the toolbar buttons, the filters with the location
        // selector, and the delete controls.
        jPanel5.setLayout(gridLayout1);
        allBut.setText("All");
        compBut.setText("Completed");
        ncompBut.setText("Not Completed");
        groupBut.setText("Groups");
        locBut.setText("Locs");
        delLab.setText("Delete:   ");
        delBut.setText("Apply");
        locBut.addActionListener(new MFrame_locBut_actionAdapter(this));
        getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(statusBar,BorderLayout.SOUTH);
		jPanel1.add(jPanel4, BorderLayout.CENTER);
		// Adding the list to the viewport places it inside the scroll pane, so long task lists
		// scroll.
		jScrollPane1.getViewport().add(taskList);
		getContentPane().add(jPanel5, BorderLayout.NORTH);
		jPanel3.add(newTaskBut);
		jPanel3.add(quickInsBut);
		jPanel3.add(locBut);
		jPanel3.add(prefBut);
		jPanel3.add(paramsBut);
		jPanel3.add(solveBut);
		jPanel3.add(aboutBut);
		jPanel5.add(jPanel3);
		jPanel5.add(jPanel6);
		jPanel5.add(jPanel7);
		jPanel6.add(allBut);
		jPanel6.add(compBut);
		jPanel6.add(ncompBut);
		jPanel6.add(groupBut);
		jPanel6.add(locLabel);
        jPanel6.add(locBox);
		jPanel7.add(delLab);
		jPanel7.add(delOptions);
		jPanel7.add(delBut);
	    getContentPane().add(jPanel2, BorderLayout.SOUTH);
		jPanel4.add(jScrollPane1, BorderLayout.CENTER);
	 }
	 //Overridden so the connection is shut when the window is closing
	 protected void processWindowEvent(WindowEvent e) {
	     super.processWindowEvent(e);
	     // The superclass handles the event first, so normal closing still happens before the
	     // connection is shut.
	     if(e.getID()==WindowEvent.WINDOW_CLOSING) {
	    	 client.shutConn();
	     }
	 }
     public void status(String statusMsg) {
    	statusBar.setText(statusMsg);
     }
  
     /**
      * A null task means a new one, titled "New Task"; otherwise the title is "Edit Task " plus
      * the task's name.
      */
     public void openTaskDialog(Task task) {
     	String title = "New Task";
     	if(task!=null) title = "Edit Task " + task.name();
    	 
     	MFrame_Task dlg = new MFrame_Task(this, title, true, task);
        dlg.setSize(1024,740);
        Dimension dlgSize = dlg.getSize();
        Dimension frmSize = this.getSize();
        Point loc = this.getLocation();
        // Centres the dialog on the frame. For example, a 320x200 frame at (100,100) and a
        // 1024x740 dialog give x = (320-1024)/2+100 = -252 and y = (200-740)/2+100 = -170. pack()
        // runs after this, so the centring uses the size set above, not the packed size.
        dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
        dlg.setModal(true);
        dlg.pack();
        // Because the dialog is modal, setVisible blocks until the dialog closes, so this method
        // returns only after the user is done.
        dlg.setVisible(true);
     }
 
     /**
      * Leaves taskInd as it is, normally -1, so once loading finishes proceedAction opens a blank
      * task dialog.
      */
     public void newTaskBut_actionPerformed(ActionEvent e) {
    	act = Action.NEW_TASK;
 		try {
			enableButtons(false);
	    	status("Please wait...");
			client.loadLocations();
		} catch (IOException e1) {
			client.shutConn();
			client.getApplet().msg(e1.getMessage());
		}
     }
     public void prefBut_actionPerformed(ActionEvent e) {
    	 // Opens a chooser for the kind of binary constraint or preference; openPrefs takes a
    	 // ConstType and opens the list dialog for that kind.
    	 MFrame_ConType dlg = new MFrame_ConType(this, "Pref Type", true);
    	 dlg.setSize(400,550);
    	 Dimension dlgSize = dlg.getSize();
    	 Dimension frmSize = this.getSize();
    	 Point loc = this.getLocation();
    	 dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    	 dlg.setModal(true);
    	 dlg.pack();
    	 dlg.setVisible(true);
     }
     
     public void openPrefs(ConstPanel.ConstType type) {
    	 MFrame_Prefs dlg = new MFrame_Prefs(this, "Binary Constraints/Preferences", true, type);
    	 dlg.setSize(400,550);
    	 Dimension dlgSize = dlg.getSize();
    	 Dimension frmSize = this.getSize();
    	 Point loc = this.getLocation();
    	 dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    	 dlg.setModal(true);
    	 dlg.pack();
    	 dlg.setVisible(true);
     }
     public void openLocationDialog(LocPanel panel, Location l) {
     	String title = "New Location";
     	if(l!=null) title = "Edit Location";	
    	 
     	MFrame_EditLoc dlg = new MFrame_EditLoc(this, title, true, l, panel);
     	dlg.setSize(400,550);
     	Dimension dlgSize = dlg.getSize();
     	Dimension frmSize = this.getSize();
     	Point loc = this.getLocation();
     	dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
     	dlg.setModal(true);
     	dlg.pack();
     	dlg.setVisible(true);
     }
     public void openAddConstraintDialog(ConstPanel panel) {
     	
      	// The same dialog class serves both entry kinds; the fourth argument is false here for a
      	// constraint and true in openAddPreferenceDialog for a preference.
      	MFrame_AddConstraint dlg = new MFrame_AddConstraint(this, "Add New Constraint", true, false, panel);
      	dlg.setSize(400,550);
      	Dimension dlgSize = dlg.getSize();
      	Dimension frmSize = this.getSize();
      	Point loc = this.getLocation();
      	dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
      	dlg.setModal(true);
      	dlg.pack();
      	dlg.setVisible(true);
     }
     public void openAddPreferenceDialog(ConstPanel panel) {
     	
       	MFrame_AddConstraint dlg = new MFrame_AddConstraint(this, "Add New Preference", true, true, panel);
       	dlg.setSize(400,550);
       	Dimension dlgSize = dlg.getSize();
       	Dimension frmSize = this.getSize();
       	Point loc = this.getLocation();
       	dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
       	dlg.setModal(true);
       	dlg.pack();
       	dlg.setVisible(true);
     }
     public void openSubTasksValidationDialog(SubTask[] subTasks, boolean solveValidate) {
       	// solveValidate is passed to the dialog unchanged; the dialog also receives the given
       	// sub-tasks to show.
       	MFrame_ValidateSubTasks dlg = new MFrame_ValidateSubTasks(this, "Completed Sub Tasks", true, subTasks, solveValidate);
       	dlg.setSize(400,550);
       	Dimension dlgSize = dlg.getSize();
       	Dimension frmSize = this.getSize();
       	Point loc = this.getLocation();
       	dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
       	dlg.setModal(true);
       	dlg.pack();
       	dlg.setVisible(true);
     }
     public void locsBut_actionPerformed(ActionEvent e) {
    	MFrame_Locations dlg = new MFrame_Locations(this, "Locations", true);
    	dlg.setSize(400,550);
    	Dimension dlgSize = dlg.getSize();
    	Dimension frmSize = this.getSize();
    	Point loc = this.getLocation();
    	dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    	dlg.setModal(true);
    	dlg.pack();
    	dlg.setVisible(true);
     }
     public void openLocChangeDistDialog(EditLocPanel panel) {
     	MFrame_ChangeDis dlg = new MFrame_ChangeDis(this, "Change distance", true, panel);
     	// A smaller dialog than the others, since it only changes one distance.
     	dlg.setSize(200,100);
     	Dimension dlgSize = dlg.getSize();
     	Dimension frmSize = this.getSize();
     	Point loc = this.getLocation();
     	dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
     	dlg.setModal(true);
     	dlg.pack();
     	dlg.setVisible(true);
     }
     
     public void openDomainListDialog(DomainPanel panel) {
      	MFrame_DomainLoad dlg = new MFrame_DomainLoad(this, "Load a domain", true, panel);
      	dlg.setSize(400,550);
      	Dimension dlgSize = dlg.getSize();
      	Dimension frmSize = this.getSize();
      	Point loc = this.getLocation();
      	dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
      	dlg.setModal(true);
      	dlg.pack();
      	dlg.setVisible(true);
     }
     public void openTaskGroupDialog(String groupName, Task[] groupTasks) {
       	MFrame_Group dlg = new MFrame_Group(this, "Group Tasks", true, groupName, groupTasks);
       	dlg.setSize(400,550);
       	Dimension dlgSize = dlg.getSize();
       	Dimension frmSize = this.getSize();
       	Point loc = this.getLocation();
       	dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
       	dlg.setModal(true);
       	dlg.pack();
       	dlg.setVisible(true);
     }

     /**
      * Params loads only calendars, not locations; proceedAction then opens the parameters dialog
      * whatever loadStep it is given.
      */
     public void paramsBut_actionPerformed(ActionEvent e) {
    	 act = Action.PARAMS;
    	 try {
			enableButtons(false);
	    	status("Please wait...");
			client.loadCalendars();
		} catch (IOException e1) {
			client.shutConn();
			client.getApplet().msg(e1.getMessage());
		}
     }
     public void openParamsDialog() {
    	MFrame_Preferences dlg = new MFrame_Preferences(this, "Parameters", true);
    	
    	dlg.setSize(480,580);
    	Dimension dlgSize = dlg.getSize();
    	Dimension frmSize = this.getSize();
    	Point loc = this.getLocation();
    	dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    	dlg.setModal(true);
    	dlg.pack();
    	dlg.setVisible(true);
     }
     public void aboutBut_actionPerformed(ActionEvent e) {
         MFrame_AboutBox dlg = new MFrame_AboutBox(this);
         // Centring here uses the preferred size, because no fixed size is set for this dialog.
         Dimension dlgSize = dlg.getPreferredSize();
         Dimension frmSize = getSize();
         Point loc = getLocation();
         dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
         dlg.setModal(true);
         dlg.pack();
         dlg.setVisible(true);
     }
  
     /**
      * Solve does not change act and locks the controls; they stay locked until
      * enableButtons(true) is called.
      */
     public void solveBut_actionPerformed(ActionEvent e) {
 		try {
			enableButtons(false);
	    	status("Please wait...");
	    	// With USE_DUMMY_TASK set, the request carries the location chosen in locBox, which
	    	// may be the UNSPECIFIED placeholder with id -1.
	    	if(USE_DUMMY_TASK)
	    		client.sendData("Solve System", getSelectedLocation());
	    	else
	    		client.request("Solve System");
		} catch (IOException e1) {
			client.shutConn();
			client.getApplet().msg(e1.getMessage());
		}
     }
     public void quickInsBut_actionPerformed(ActionEvent e) {
    	// Quick insert follows the same two-stage load as New Task: locations now, then calendars,
    	// then the dialog in proceedAction.
    	act = Action.QUICK_INS;
		try {
			enableButtons(false);
	    	status("Please wait...");
			client.loadLocations();
		} catch (IOException e1) {
			client.shutConn();
			client.getApplet().msg(e1.getMessage());
		}
     }
     public void quickIns() {
    	 String title = "Quck Insert";
    	 
    	 MFrame_QuickIns dlg = new MFrame_QuickIns(this, title, true);
    	 dlg.setSize(200,250);
    	 Dimension dlgSize = dlg.getSize();
    	 Dimension frmSize = this.getSize();
    	 Point loc = this.getLocation();
    	 dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    	 dlg.setModal(true);
    	 dlg.pack();
    	 dlg.setVisible(true);
     }
     public void openLocClassDialogAfterLoadingLocations() {
  	    // The Locs button comes through here, so the location-class dialog always opens with
  	    // freshly loaded locations.
  	    act = Action.LOC_CLASS;
  		try {
  			enableButtons(false);
  	    	status("Please wait...");
  			client.loadLocations();
  		} catch (IOException e1) {
  			client.shutConn();
  			client.getApplet().msg(e1.getMessage());
  		}
     }
     public void openLocClassDialog() {
    	MFrame_LocClass dlg = new MFrame_LocClass(this, "Location Classes", true);
    	dlg.setSize(400,550);
    	Dimension dlgSize = dlg.getSize();
    	Dimension frmSize = this.getSize();
    	Point loc = this.getLocation();
    	dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    	dlg.setModal(true);
    	dlg.pack();
    	dlg.setVisible(true);
     }
     
     public void editLocClassDialog(LocClassPanel lcPanel, LocationClass lc) {
    	// A null class gets the title "New Location Class"; an existing one is titled with its own
    	// name.
    	MFrame_EdLocClass dlg = lc == null ? new MFrame_EdLocClass(this, "New Location Class", true, lcPanel, lc) 
    		: new MFrame_EdLocClass(this, lc.name(), true, lcPanel, lc);
    	dlg.setSize(500,550);
    	Dimension dlgSize = dlg.getSize();
     	Dimension frmSize = this.getSize();
     	Point loc = this.getLocation();
     	dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
     	dlg.setModal(true);
     	dlg.pack();
     	dlg.setVisible(true);
    	
     }
     
     /**
      * Second half of the load-then-open handshake: a button handler sets act, locks the UI and
      * starts a load, and this call finishes the action. For NEW_TASK and QUICK_INS any loadStep
      * other than 2 starts a calendar load and returns with the UI still locked, so the dialog opens
      * only on a later call with loadStep == 2. LOC_CLASS and PARAMS open their dialog whatever
      * loadStep is.
      */
     public void proceedAction(int loadStep) {
    	 switch(act) {
    	 	case NEW_TASK:
    	 		if(loadStep==2) {
    	 			// taskInd indexes tasks as last filled by refreshTasks; for example, a
    	 			// double-click on row 3 opens tasks[3].
    	 			if(taskInd > -1) this.openTaskDialog(tasks[taskInd]);
    	 			else this.openTaskDialog(null);
    	 			// Reset so that a later New Task press opens a blank dialog instead of the
    	 			// last edited task.
    	 			taskInd = -1;
    	 		}
    	 		else {
    	 			try {
    					client.loadCalendars();
    					// Returning here skips the unlock below, so the controls stay locked while
    					// calendars load.
    					return;
    				} catch (IOException e) {
    					// On failure the code falls through to break, so the controls are unlocked
    					// and the status reads Ready even though the connection was shut.
    					client.shutConn();
    					client.getApplet().msg(e.getMessage());
    				}
    	 		}
    	 		break;
    	 	case QUICK_INS:
    	 		if(loadStep==2) {
    	 			this.quickIns();
    	 		}
    	 		else {
    	 			try {
    					client.loadCalendars();
    					return;
    				} catch (IOException e) {
    					client.shutConn();
    					client.getApplet().msg(e.getMessage());
    				}
    	 		}
    	 		break;
    	 	case LOC_CLASS:
    	 		this.openLocClassDialog();
    		 	break;
    	 	case PARAMS:
    	 		this.openParamsDialog();
    	 		break;
    	 	case NOTHING:
    	 	default:break;
    	 }
    	 // Reached in every case except the early returns that wait for calendars.
    	 enableButtons(true); 
         status("Ready");
     }
     public void locBut_actionPerformed(ActionEvent e) {
    	 // The Locs button opens location classes, loading locations first through the
    	 // pending-action path.
    	 this.openLocClassDialogAfterLoadingLocations();
     }
}
