/*
 * Builds a Swing form for a task's name, group, utility values, minimum and maximum total
 * duration, calendar and location, plus an Interruptible box that unlocks four part-duration and
 * part-distance fields. Callers fill the form through the setters and read it back through the
 * getters. setDuration seeds the running values rem, remm, prevTot and prevTotm. The two duration
 * listeners then adjust those values by each edit, so a total can't push the remaining duration
 * below zero. The remaining-duration field is read-only and is rewritten from rem. Ticking or
 * setting Interruptible enables the part fields and passes the new state to each registered
 * InterruptibleEnabledListener.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.Location;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Task panel is a GUI component object used to edit all basic properties of a task,
 * except for computed properties like earliest start or earliest finish
 */


public class TaskPanel extends JPanel 
{
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JPanel jPanel3 = new JPanel();
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JLabel jLabel3 = new JLabel();
	JTextField nameField = new JTextField();
	DurationPanel durField = new DurationPanel();
	JComboBox locBox = new JComboBox();
	GridLayout gridLayout1 = new GridLayout();
	GridLayout gridLayout2 = new GridLayout(10,2);
	JPanel jPanel4 = new JPanel();
	JPanel jPanel5 = new JPanel();
	JCheckBox intCheck = new JCheckBox();
	JLabel minLab = new JLabel();
	JLabel maxLab = new JLabel();
	JLabel minDisLab = new JLabel();
	DurationPanel minField = new DurationPanel();
	DurationPanel maxField = new DurationPanel();
	DurationPanel minDisField = new DurationPanel();
	GridLayout gridLayout3 = new GridLayout(5,2);
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	JLabel jLabel5 = new JLabel();
	DurationPanel remDurField = new DurationPanel();
	/**
	 * Remaining duration measured against the maximum total and shown in remDurField; it changes
	 * by the same amount as each accepted change of the maximum.
	 */
	private int rem;
	/**
	 * Same running value for the minimum total; it is kept but not shown in any field.
	 */
	private int remm;
    /**
     * Maximum total at the last accepted change; the next change is measured from it, and a
     * rejected change puts the field back to it.
     */
    private int prevTot;
    private int prevTotm;
	JLabel jLabel6 = new JLabel();
	JComboBox calBox = new JComboBox();
	JLabel jLabel7 = new JLabel();
	JTextField groupField = new JTextField();
	JLabel jLabel8 = new JLabel();
	DurationPanel durMinField = new DurationPanel();
    JLabel maxDisLab = new JLabel();
    DurationPanel maxDisField = new DurationPanel();
    JSpinner utilField = new JSpinner();
    JLabel jLabel9 = new JLabel();
    JSpinner utilizField = new JSpinner();
    JLabel jLabel10 = new JLabel();
    JLabel jLabel11 = new JLabel();
    JSpinner durUtilField = new JSpinner();
    
    /**
     * Listeners told whenever the part fields are enabled or disabled.
     */
    private  ArrayList<InterruptibleEnabledListener> intListeners;

	public TaskPanel()
	{
		// Maximum part distance starts at the largest int.
		maxDisField.setDuration(Integer.MAX_VALUE);
		setRemainingDuration(0);
        // prevTot and prevTotm keep their default 0 here while the totals below show 60, until
        // setDuration brings them in line.
        rem=0;
        remm=0;
        durUtilField.setModel(new ZeroToInfSpinnerModel());
		utilField.setModel(new ZeroToInfSpinnerModel());
		utilizField.setModel(new ZeroToOneSpinnerModel());		
		durUtilField.setValue(5.0);
		utilField.setValue(10.0);
		utilizField.setValue(1.0);
		intListeners = new ArrayList<InterruptibleEnabledListener>();
		
		// Set before the change listeners are attached, so these starting totals don't change rem
		// or remm.
		durMinField.setDuration(60);
		durField.setDuration(60);
		
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Only user clicks reach this listener; setInterruptible calls allowExtras itself.
		intCheck.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				if(intCheck.isSelected())
					allowExtras(true);
				else
					allowExtras(false);
			}
			
		});
        
		// Kept so the anonymous listener below can call setRemainingDuration on the panel.
		final TaskPanel thisPanel=this;

		// reject changes that would make the remaining duration negative
		durMinField.addChangeListener(new ChangeListener()
		{
            public void stateChanged(ChangeEvent e)
            {
				// The change is the new total minus prevTotm. It is accepted only if remm plus the
				// change stays at or above 0; otherwise the field is reset to prevTotm. Unlike the
				// maximum listener, nothing is shown.
				if(remm+(getTotalMinDuration()-prevTotm)>=0)
                {
                    remm+=getTotalMinDuration()-prevTotm;
					prevTotm=getTotalMinDuration();
				}else
                    durMinField.setDuration(prevTotm);
			}

		});

		durField.addChangeListener(new ChangeListener()
		{
			
			public void stateChanged(ChangeEvent e)
			{
				// Example: with rem 30 and prevTot 120, raising the maximum to 150 adds 30, so 60
				// is shown. Lowering it to 80 would give 30-40=-10, so the field goes back to 120
				// and rem stays 30.
				if(rem+(getTotalMaxDuration()-prevTot)>=0)
                {
                    rem+=getTotalMaxDuration()-prevTot;
					thisPanel.setRemainingDuration(rem);
					prevTot=getTotalMaxDuration();
				}else
                    durField.setDuration(prevTot);
			}

		});
	}
	
	public void addNameKeyListener(KeyListener keyListener)
	{
		nameField.addKeyListener(keyListener);
	}
	
	/**
	 * Listeners that are equal to one already present are ignored, so each one is called once per
	 * change.
	 */
	public void addInterruptibleEnabledListener(InterruptibleEnabledListener listener)
	{
		if(!intListeners.contains(listener))
			intListeners.add(listener);
	}
	
	/**
	 * Called both by the checkbox and by setInterruptible; listeners get the state even when it is
	 * the same as before.
	 */
	private void allowExtras(boolean enable)
	{
		minLab.setEnabled(enable);
		minField.setEnabled(enable);
		maxLab.setEnabled(enable);
		maxField.setEnabled(enable);
		minDisLab.setEnabled(enable);
		minDisField.setEnabled(enable);
        maxDisLab.setEnabled(enable);
		maxDisField.setEnabled(enable);
		
		if(intListeners.size()>0)
		{
			Iterator<InterruptibleEnabledListener> it = intListeners.iterator();
			while(it.hasNext())
			{
				InterruptibleEnabledListener listener = it.next();
				listener.eventEnabled(enable);
			}
		}
	}
	
	public String getTaskName()
	{
		return nameField.getText();
	}
	
	public void setTaskName(String name)
	{
		nameField.setText(name);
	}

	/**
	 * Trimmed, unlike getTaskName, so leading and trailing spaces never reach the group name.
	 */
	public String getTaskGroup()
	{
		return groupField.getText().trim();
	}
	
	public void setTaskGroup(String groupName)
	{
		groupField.setText(groupName);
	}
	
	public int getTotalMinDuration()
	{
		return durMinField.getDuration();
	}
	
	public int getTotalMaxDuration()
	{
		return durField.getDuration();
	}	
	
	/**
	 * Each double is boxed to Double and goes through the spinner models' setValue(Object), which
	 * notifies their listeners.
	 */
	public void setUtilValues(double durUtil,double utility,double utilization)
	{
		durUtilField.setValue(durUtil);
		utilField.setValue(utility);
		utilizField.setValue(utilization);
	}
	
	public double durUtil()
	{
		// The cast holds because the spinner models store and return a Double.
		return (Double)durUtilField.getValue();
	}

	public double utility()
	{
		return (Double)utilField.getValue();
	}
	
	public double utilization()
	{
		return (Double)utilizField.getValue();
	}	
	
	/**
	 * duration is the remaining duration. The fields are set first and the tracking values last,
	 * so later edits are measured from the given totals. With totals 60 and 120 and duration 30,
	 * raising the maximum to 150 shows 60 remaining. The remainders are first made equal to the
	 * shown totals, so the listeners accept every step of the new totals, even lower ones.
	 */
	public void setDuration(int duration, int totalDurationMin, int totalDurationMax)
	{
		remm=prevTotm;
		rem=prevTot;
		durMinField.setDuration(totalDurationMin);
		durField.setDuration(totalDurationMax);
		// Overwrites whatever the maximum listener showed while the totals above were being set.
		setRemainingDuration(duration);
		prevTotm=totalDurationMin;
		remm=duration;
		prevTot=totalDurationMax;
		rem=duration;
	}
	
	public void setRemainingDuration(int dur)
	{
		remDurField.setDuration(dur);
	}
	
	public boolean isInterruptible() 
	{
		return intCheck.isSelected();
	}
	
	/**
	 * JCheckBox.setSelected fires no ActionEvent, so allowExtras is called here to update the part
	 * fields and notify listeners.
	 */
	public void setInterruptible(boolean inter)
	{
		intCheck.setSelected(inter);
		
		allowExtras(inter);
	}
	
	public int getMinPartDur()
	{
		return minField.getDuration();
	}
	
	public void setMinPartDur(int dur)
	{
		minField.setDuration(dur);
	}
	
	public int getMaxPartDur()
	{
		return maxField.getDuration();
	}

	public void setMaxPartDur(int dur)
	{
		maxField.setDuration(dur);
	}
	
	public int getMinPartDist()
	{
		return minDisField.getDuration();
	}

	public void setMinPartDist(int dist)
	{
		minDisField.setDuration(dist);
	}
    
	public int getMaxPartDist()
	{
		return maxDisField.getDuration();
	}

	public void setMaxPartDist(int dist)
	{
		maxDisField.setDuration(dist);
	}

    public Location getSelectedLocation()
	{
		// Null when the box is empty or nothing is selected.
		return (Location)locBox.getSelectedItem();
	}
	
	public void setSelectedLocation(Location l)
	{
		locBox.setSelectedItem(l);
	}
	
	public void setLocations(Location[] locs)
	{
		// Appends to the existing items; calling this twice lists each location twice.
		for(int i=0;i<locs.length;i++)
			locBox.addItem(locs[i]);
	}

    public String getSelectedCalendar()
	{
		return (String)calBox.getSelectedItem();
	}
	
	public void setSelectedCalendar(String c)
	{
		calBox.setSelectedItem(c);
	}
		
	public void setCalendars(String[] cals)
	{
		// Appends like setLocations; earlier calendars stay in the box.
		for(int i=0;i<cals.length;i++)
			calBox.addItem(cals[i]);
	}
	
	private void jbInit() throws Exception
	{
		// Stacks three panels top to bottom in jPanel2. jPanel3 is a 10-by-2 grid of twenty label
		// and field components; jPanel4 holds the checkbox; jPanel5 is a 5-by-2 grid of the four
		// part label/field pairs. jPanel2 sits centered in jPanel1 without stretching, and jPanel1
		// fills the panel's center.
		setLayout(borderLayout1);
		jPanel1.setLayout(gridBagLayout2);
		jPanel2.setLayout(gridBagLayout1);
		jPanel3.setLayout(gridLayout2);
		jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel1.setText("Task Name:   ");
		jLabel8.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel8.setText("Duration(Min):   ");
		jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel2.setText("Duration(Max):   ");
		jLabel3.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel3.setText("Location:   ");
		nameField.setText("");
		jPanel5.setLayout(gridLayout3);
		intCheck.setText("Interruptible");
		// Part labels and fields start disabled to match the unticked checkbox; allowExtras
		// switches them.
		minLab.setEnabled(false);
		minLab.setHorizontalAlignment(SwingConstants.TRAILING);
		minLab.setText("Minimum part duration:   ");
		minLab.setBounds(new Rectangle(54, 8, 71, 16));
		maxLab.setEnabled(false);
		maxLab.setHorizontalAlignment(SwingConstants.TRAILING);
		maxLab.setText("Maximum part duration:   ");
		maxLab.setBounds(new Rectangle(57, 32, 45, 12));
		minDisLab.setEnabled(false);
		minDisLab.setHorizontalAlignment(SwingConstants.TRAILING);
		minDisLab.setText("Minimum part distance:   ");
		minDisLab.setBounds(new Rectangle(61, 54, 45, 15));
        maxDisLab.setEnabled(false);
		maxDisLab.setHorizontalAlignment(SwingConstants.TRAILING);
		maxDisLab.setText("Maximum part distance:   ");
		maxDisLab.setBounds(new Rectangle(61, 54, 45, 15));
		minField.setEnabled(false);
		minField.setBounds(new Rectangle(136, 15, 69, 19));
		maxField.setEnabled(false);
		maxField.setBounds(new Rectangle(142, 42, 69, 19));
		minDisField.setEnabled(false);
		jPanel5.setEnabled(false);
		minDisField.setBounds(new Rectangle(146, 63, 69, 19));
        maxDisField.setEnabled(false);
		maxDisField.setBounds(new Rectangle(146, 63, 69, 19));
		jLabel5.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel5.setText("Remaining duration:   ");
		jLabel6.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel6.setText("Calendar:   ");
		jLabel7.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel7.setText("Group:   ");
        jLabel9.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel9.setText("Utility:   ");
        jLabel10.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel10.setText("Utilization:   ");
        jLabel11.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel11.setText("Duration Utility:   ");

		// Read-only: the remaining duration changes only through the duration listeners and
		// setters.
		remDurField.setEnabled(false);
		add(jPanel1, BorderLayout.CENTER);

		// Add order fixes the grid order: each label comes before its field, one pair per row.
		jPanel3.add(jLabel1, null);
		jPanel3.add(nameField, null);
        jPanel3.add(jLabel9, null);
        jPanel3.add(utilField, null);
        jPanel3.add(jLabel8, null);
        jPanel3.add(durMinField, null);
		jPanel3.add(jLabel2, null);
		jPanel3.add(durField, null);
        jPanel3.add(jLabel11, null);
        jPanel3.add(durUtilField, null);
		jPanel3.add(jLabel5, null);
		jPanel3.add(remDurField, null);
        jPanel3.add(jLabel7, null);
		jPanel3.add(groupField, null);
        jPanel3.add(jLabel6, null);
		jPanel3.add(calBox,null);		
        jPanel3.add(jLabel10, null);
        jPanel3.add(utilizField, null);		
        jPanel3.add(jLabel3, null);		
        jPanel3.add(locBox, null);

		jPanel4.add(intCheck, null);

		jPanel5.add(minLab, null);
		jPanel5.add(minField, null);
		jPanel5.add(maxLab, null);
		jPanel5.add(maxField, null);
		jPanel5.add(minDisLab, null);
		jPanel5.add(minDisField, null);
		jPanel5.add(maxDisLab, null);
		jPanel5.add(maxDisField, null);
		
		jPanel2.add(jPanel3, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 230, 6));
		jPanel1.add(jPanel2, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(1, 1, 23, 0), 0, -1));
		jPanel2.add(jPanel4, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 286, 5));
		jPanel2.add(jPanel5, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 74, 25));
	}
}
