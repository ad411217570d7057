/*
 * Edits one Domain. The user picks release and deadline dates, views the domain in a
 * MainTemplatePanel, and manages its ordered actions in a list with Del, GoTo, MoveUp, MoveDown,
 * Save and Load buttons. The date controls drive the domain, the template views and the list, and
 * registered DomainListeners hear about date edits. The deadline control shows the last included
 * day, while the Domain stores the day after it: setters add one day and setDomain subtracts one.
 * Construction must run setRefs, preinit, jbInit and init in that order.
 */
package gr.dormetix.csse.ai.myplannerapp.domain;

import gr.dormetix.csse.ai.myplanner.data.Domain;
import gr.dormetix.csse.ai.myplanner.data.DomainAction;
import gr.dormetix.csse.ai.myplanner.data.TemplateManager;
import gr.dormetix.csse.ai.myplannerapp.MFrame;
import gr.dormetix.csse.ai.myplannerapp.TimeControl;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class DomainPanel extends JPanel implements DomainPanelView{
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JPanel tempActPanel = new JPanel();
	JPanel jPanel3 = new JPanel();
	JPanel jPanel4 = new JPanel();
	MainTemplatePanel mtPanel;
	JLabel jLabel1 = new JLabel();
	protected TimeControl release = new TimeControl(false);
	JLabel jLabel3 = new JLabel();
	protected TimeControl deadline = new TimeControl(false, 7);
	GridLayout gridLayout1 = new GridLayout(1, 5);
	JPanel butPanel = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JLabel jLabel2 = new JLabel();
	JScrollPane jScrollPane1 = new JScrollPane();
	JList templateList = new JList<>();
	JPanel jPanel5 = new JPanel();
	GridLayout gridLayout2 = new GridLayout(3, 2);
	JButton delBut = new JButton();
	JButton moveUpBut = new JButton();
	JButton moveDownBut = new JButton();
	JButton goToBut = new JButton();
	JButton saveBut = new JButton();
	JButton loadBut = new JButton();
	protected Domain d; //The current displayed domain in the list
	BorderLayout borderLayout3 = new BorderLayout();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	private MFrame par;
	/**
	 * List row reselected after every refreshTemplateList. It points at the last action by
	 * default, or at the row chosen with GoTo.
	 */
	private int activeMaxIndex;
	protected int taskID;
	private JDialog dialogMaster;
	private ArrayList<DomainListener> listeners;

	/**
	 * Leaves mtPanel and listeners null. A subclass must call setRefs, preinit and init itself.
	 */
	protected DomainPanel(){}
	
	public DomainPanel(MFrame par, JDialog dialogMaster, int taskID) {
		setRefs(par, dialogMaster, taskID);
		// mtPanel must exist before jbInit places it in the layout.
		preinit();
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		// Listeners are attached only after the controls are laid out.
		init();
	}
	
	protected void preinit(){
		mtPanel = new MainTemplatePanel(this);
		listeners = new ArrayList<DomainListener>();
	}
	
	protected void setRefs(MFrame par, JDialog dialogMaster, int taskID){
		this.par = par;
		this.dialogMaster = dialogMaster;
		this.taskID = taskID;
	}
	
	protected void init(){
        final JPanel dialog = this;
        final DomainPanel dPanel = this;
    	release.addDatePropertyChangeListener(new PropertyChangeListener(){

			@Override
			public void propertyChange(PropertyChangeEvent e) {
				// When the deadline is earlier than the release, the domain, templates and
				// listeners are left untouched.
				if(deadline.getDate().compareTo(release.getDate()) < 0){
					JOptionPane.showMessageDialog(dialog,
		                    "Deadline should be a later date than release date",
		                    "Incorrect dates", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// With no domain loaded, the date change is shown in the control only.
				if(d != null){
					d.setReleaseDate(release.getDate());
					mtPanel.setFromDate(release.getDate());
					mtPanel.redraw();
					refreshTemplateList();
					postChange();
				}
			}
    		
    	});
    	deadline.addDatePropertyChangeListener(new PropertyChangeListener(){

			@Override
			public void propertyChange(PropertyChangeEvent e) {
				if(deadline.getDate().compareTo(release.getDate()) < 0){
					JOptionPane.showMessageDialog(dialog,
		                    "Deadline should be a later date than release date",
		                    "Incorrect dates", JOptionPane.ERROR_MESSAGE);
					return;
				}
				if(d != null){
					Calendar cal = Calendar.getInstance(Locale.ENGLISH);
					cal.setTime(deadline.getDate());
					// The domain keeps an exclusive end. For example, picking 10 March stores 11
					// March, while the template views get 10 March itself.
					cal.add(Calendar.DAY_OF_MONTH, 1);
					Date deadl = cal.getTime();
					d.setDeadlineDate(deadl);
					mtPanel.setToDate(deadline.getDate());
					mtPanel.redraw();
					refreshTemplateList();
					postChange();
				}
			}
    		
    	});
    	delBut.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				int selectedIndex = templateList.getSelectedIndex();
				if(selectedIndex > -1){
					// After removal the default row moves to the new last action, but the row
					// above the deleted one is selected.
					d.removeAction(selectedIndex);
					resetMaxIndex();
					refreshTemplateList();
					templateList.setSelectedIndex(selectedIndex-1);
				}
			}	
    	});
    	goToBut.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				int selectedIndex = templateList.getSelectedIndex();
				if(selectedIndex > -1){
					// The chosen row becomes the default that each later refresh reselects, and
					// the views are redrawn.
					activeMaxIndex = selectedIndex;
					refreshTemplateList();
				}
			}
    		
    	});
    	moveUpBut.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				int selectedIndex = templateList.getSelectedIndex();
				// Row 0 cannot move up, and the selection follows the moved action.
				if(selectedIndex > 0){
					d.exchangeActions(selectedIndex, selectedIndex-1);
					refreshTemplateList();
					templateList.setSelectedIndex(selectedIndex-1);
				}
			}
    		
    	});

    	moveDownBut.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				int selectedIndex = templateList.getSelectedIndex();
				// The last row cannot move down.
				if(selectedIndex > -1 && selectedIndex < d.actsSize()-1){
					d.exchangeActions(selectedIndex, selectedIndex+1);
					refreshTemplateList();
					templateList.setSelectedIndex(selectedIndex+1);
				}
			} 		
    	});
    	
    	loadBut.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Hands this panel to the frame's domain list dialog.
				par.openDomainListDialog(dPanel);
			}	
    	});
    	
    	saveBut.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// A cancelled dialog returns null, and an empty name is refused as well.
				String name = JOptionPane.showInputDialog(dialog, "Enter a name for you domain:", "Domain name",
						JOptionPane.QUESTION_MESSAGE);
				if(name == null || name.length() < 1) return;
				// The name is set on the clone, not on d, before the clone is registered.
				Domain domain = (Domain)getDomain().clone();
				domain.setName(name);
				// false means the domain manager already has a domain with that name, so nothing
				// is sent.
				boolean suc = par.connection().getDomainManager().addDomain(domain);
				if(!suc){
					JOptionPane.showMessageDialog(dialog,
		                    name + " is taken", "Name taken", JOptionPane.ERROR_MESSAGE);
					return;
				}
				try {
					Object[] data = new Object[1];
					data[0] = domain;
					// Sends the new domain as a one-element array with code 1. An IOException
					// closes the connection.
					par.connection().sendData("Sending Domain data", 1, data);
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(dialog,
		                    "Error sending data", "I/O error", JOptionPane.ERROR_MESSAGE);
					par.connection().shutConn();
					return;
				}
			}
    		
    	});
	}
	
	private void postChange(){
		// Notifies listeners in the order they were added.
		Iterator it = listeners.iterator();
		while(it.hasNext()){
			DomainListener listener = (DomainListener)it.next();
			listener.domainChanged();
		}
	}
	
	public void addDomainChangeListener(DomainListener listener){
		listeners.add(listener);
	}
	
	public void removeDomainChangeListener(DomainListener listener){
		// add accepts duplicates, and this removes only the first occurrence.
		if(listeners.contains(listener))
			listeners.remove(listener);
	}
	
	/**
	 * Ignored while d is null. Unlike the release control's listener, it neither refreshes the
	 * list nor notifies listeners.
	 */
	public void setRelease(Date date){
		if(d != null){
			release.setDate(date);
			d.setReleaseDate(date);
			mtPanel.setFromDate(date);
			mtPanel.redraw();
		}
	}
	
	public void setDeadline(Date date){
		if(d != null){
			deadline.setDate(date);
			Calendar cal = Calendar.getInstance(Locale.ENGLISH);
			cal.setTime(date);
			cal.add(Calendar.DAY_OF_MONTH, 1);
			Date deadl = cal.getTime();
			// Stores the day after the given date, as the deadline listener does.
			d.setDeadlineDate(deadl);
			mtPanel.setToDate(date);
			mtPanel.redraw();
		}
	}
	
	public void setReleaseEnabled(boolean enabled){
		release.setEnabled(enabled);
	}
	
	public void setDeadlineEnabled(boolean enabled){
		deadline.setEnabled(enabled);
	}
	
	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		jPanel1.setLayout(gridBagLayout1);
        tempActPanel.setLayout(borderLayout3);
		jPanel3.setLayout(borderLayout2);
		jPanel4.setLayout(gridLayout1);
		jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel1.setText("Deadline: ");
		jLabel3.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel3.setText("Release Date:");
		jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel2.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel2.setText("List of Actions");
		jPanel5.setLayout(gridLayout2);
		delBut.setText("Del");
		moveUpBut.setText("MoveUp");
		moveDownBut.setText("MoveDown");
		goToBut.setText("GoTo");
		saveBut.setText("Save");
		loadBut.setText("Load");
		this.add(jPanel1, BorderLayout.CENTER);
		jPanel5.add(delBut, null);
		jPanel5.add(goToBut, null);
		jPanel5.add(moveUpBut, null);
		jPanel5.add(moveDownBut, null);
		jPanel5.add(saveBut, null);
		jPanel5.add(loadBut, null);	
		jScrollPane1.getViewport().add(templateList, null);
		jPanel4.add(jLabel3, null);
		jPanel4.add(release, null);
		jPanel4.add(jLabel1, null);
		jPanel4.add(deadline, null);
		jPanel4.add(butPanel, null);
		jPanel3.add(jPanel4, BorderLayout.NORTH);
		jPanel3.add(mtPanel, BorderLayout.CENTER);
        tempActPanel.add(jLabel2,  BorderLayout.NORTH);
        tempActPanel.add(jScrollPane1, BorderLayout.CENTER);
		tempActPanel.add(jPanel5,  BorderLayout.SOUTH);
		// The editor column takes all extra space (weights 1.0), while the action list keeps its
		// width and only stretches vertically.
		jPanel1.add(jPanel3, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), -82, 363));
        jPanel1.add(tempActPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 90, 190));

	}
	
	public void redraw(){
		mtPanel.redraw();
	}
	
	public void refreshTemplateList(){	
		// Builds the rows from the action map keyed 0..actsSize-1, so row i is action i and a
		// missing key gives a null row. d must not be null here.
		DomainAction[] actions = new DomainAction[d.actsSize()];
		HashMap<Integer, DomainAction> actsMap = d.actions();
		for(int i = 0; i < d.actsSize(); i++){
			actions[i] = actsMap.get(i);
		}
		templateList.setListData(actions);
		mtPanel.redraw();
		templateList.setSelectedIndex(activeMaxIndex);
	}
	
	public void resetMaxIndex(){
		// A domain with no actions gives -1.
		activeMaxIndex = d.actsSize()-1;
	}
	
	public void setDomain(Domain d){
    	this.d = d;
    	if(d == null){
    		// With no domain given, a new one is made from the controls' dates, with the deadline
    		// moved one day later to its exclusive form.
    		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
			cal.setTime(deadline.getDate());
			cal.add(Calendar.DAY_OF_MONTH, 1);
			Date deadl = cal.getTime();
			this.d = new Domain(release.getDate(), deadl);
    		activeMaxIndex = this.d.actsSize()-1;
    		mtPanel.redraw();
    	}
    	else{
    		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
    		cal.setTime(d.deadlineDate());
    		cal.add(Calendar.DAY_OF_MONTH, -1);
    		Date deadl = cal.getTime();
    		// Picks the order of the two setDate calls so release never passes deadline in
    		// between. For example, with the controls at 1–5 March and a domain of 10–12 March,
    		// the deadline becomes 12 first and the release 10 second.
    		if(d.releaseDate().compareTo(release.getDate()) <= 0){
    			release.setDate(d.releaseDate());	
    			deadline.setDate(deadl);
    		}
    		else{
    			deadline.setDate(deadl);
    			release.setDate(d.releaseDate());
    		}
    		
    		// Selects the domain's last action and fills the list.
    		activeMaxIndex = this.d.actsSize()-1;
    		refreshTemplateList();
    	}
	}
	
	public int activeMaxIndex(){
		return activeMaxIndex;
	}
	
	public int getTaskID(){return taskID;}
	
	public TemplateManager getTemplateManager(){
		return par.connection().getTemplateManager();
	}
	
	public MFrame getMasterFrame(){return par;}
	
	public JDialog getDialog(){return dialogMaster;}
	
	public Domain getDomain(){return d;}
	
	/** An edited domain shows no scheduled subtasks, so the list is always empty. */
	public ArrayList<SubTaskInfo> getEvents(){return new ArrayList<SubTaskInfo>();}
	

}
