/*
 * Builds a form for entering one task: name, utility, group, calendar and location on top, then
 * start time, a read-only end time and a duration below. Callers fill the two combo boxes with
 * setLocations and setCalendars and read the entries back through the getters. The end time is
 * never typed in: alterEndControl recomputes it whenever the start control or the duration panel
 * reports a change. A start change is also pushed into the shared QIPeriodicPanel as its release
 * date.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.Domain;
import gr.dormetix.csse.ai.myplanner.data.Location;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class QuickInsPanel extends JPanel
{
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JPanel jPanel3 = new JPanel();
	JLabel jLabel1 = new JLabel();
	JLabel jLabel3 = new JLabel();
	JTextField nameField = new JTextField();
	JComboBox locBox = new JComboBox();
	GridLayout gridLayout2 = new GridLayout(7,2);
	JPanel jPanel4 = new JPanel();
	JPanel jPanel5 = new JPanel();
	JLabel startLab = new JLabel();
	JLabel durLab = new JLabel();
	GridLayout gridLayout3 = new GridLayout(3,2);
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	HFTimeControl start = new HFTimeControl();
	DurationPanel durField = new DurationPanel();
	JLabel endLab = new JLabel();
	HFTimeControl end = new HFTimeControl();
	/**
	 * Shared with the caller; the start-time listener writes the release date into it on every
	 * start change.
	 */
	QIPeriodicPanel periodicPanel;
	JLabel jLabel2 = new JLabel();
	JComboBox calBox = new JComboBox();
	JLabel jLabel4 = new JLabel();
	JTextField groupField = new JTextField();
	JLabel jLabel5 = new JLabel();
	JSpinner util = new JSpinner();

	/**
	 * Wires the listeners before jbInit lays out the controls. The end control is disabled because
	 * its value is derived, not entered. The spinner model is set before the value, so 10.0 is
	 * stored as a boxed Double, which getUtility later casts to.
	 */
	public QuickInsPanel(final QIPeriodicPanel periodicPanel)
	{
		this.periodicPanel = periodicPanel;
		util.setModel(new ZeroToInfSpinnerModel());
		util.setValue(10.0);
		start.addDatePropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				periodicPanel.setReleaseDate(start.getTime());
				alterEndControl();
			}
		});
		end.setEnabled(false);
		durField.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				alterEndControl();
			}
		});
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Takes a one-week window beginning at the start time and calls Domain.getIntervalTimes with
	 * the default time zone, 0, and the duration integer-divided by 30 as its last two arguments.
	 * It shows element 1 of the returned array as the end time. For example, a duration of 95
	 * passes 3, because the remainder is dropped. updateUI then refreshes the control after the
	 * change.
	 */
	private void alterEndControl()
	{
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		cal.setTime(start.getTime());
		cal.add(Calendar.DATE, 7);
		end.setTime(Domain.getIntervalTimes(start.getTime(),cal.getTime(),TimeZone.getDefault(),0,getDuration()/30)[1]);
		end.updateUI();
	}

	public void addNameKeyListener(KeyListener keyListener)
	{
		nameField.addKeyListener(keyListener);
	}
	
	public String getTaskName()
	{
		return nameField.getText();
	}

	/**
	 * Trimmed, unlike getTaskName, so surrounding spaces never reach the group name.
	 */
	public String getTaskGroup()
	{
		return groupField.getText().trim();
	}
	
	public void setTaskName(String name)
	{
		nameField.setText(name);
	}

	/**
	 * Null when the box has no selection, for instance before setLocations has added anything.
	 */
	public Location getSelectedLocation()
	{
		return (Location)locBox.getSelectedItem();
	}

	public void setSelectedLocation(Location l)
	{
		locBox.setSelectedItem(l);
	}
	
	/**
	 * Appends without clearing, so calling it twice lists each location twice; setCalendars
	 * behaves the same way.
	 */
	public void setLocations(Location[] locs)
	{
		for(int i = 0; i < locs.length; i++)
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
		for(int i = 0; i < cals.length; i++)
			calBox.addItem(cals[i]);
	}
	
	public java.util.Date getStartDate()
	{
		return start.getTime();
	}

	public java.util.Date getEndTime()
	{
		return end.getTime();
	}
	
	public void addStartDatePropertyChangeListener(PropertyChangeListener listener)
	{
		start.addPropertyChangeListener(listener);
	}
	
	public int getDuration()
	{
		return durField.getDuration();
	}
	
	public void setDuration(int duration)
	{
		durField.setDuration(duration);
	}

	/**
	 * The cast fails unless the spinner holds a Double; the constructor and setUtility both store
	 * boxed doubles.
	 */
	public double getUtility()
	{
		return (Double)util.getValue();
	}

	public void setUtility(double value)
	{
		 util.setValue(value);
	}

	/**
	 * Stacks three panels in one GridBag column: the five label-and-field rows in a 7x2 grid, an
	 * empty spacer panel, then the start, end and duration rows in a 3x2 grid. The outer panel
	 * keeps that column at its own size (fill NONE) and leaves 102 pixels below it.
	 */
	private void jbInit() throws Exception
	{
		this.setLayout(borderLayout1);
		jPanel1.setLayout(gridBagLayout2);
		jPanel2.setLayout(gridBagLayout1);
		jPanel3.setLayout(gridLayout2);
		jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel1.setText("Task Name:   ");
		jLabel5.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel5.setText("Utility:     ");
		jLabel4.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel4.setText("Task Group:   ");
		jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel2.setText("Calendar:   ");
		jLabel3.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel3.setText("Location:   ");
		nameField.setText("");
		jPanel5.setLayout(gridLayout3);
		startLab.setHorizontalAlignment(SwingConstants.TRAILING);
		startLab.setText("Start time:   ");
		startLab.setBounds(new Rectangle(54, 8, 71, 16));
		durLab.setHorizontalAlignment(SwingConstants.TRAILING);
		durLab.setText("Duration:   ");
		durLab.setBounds(new Rectangle(57, 32, 45, 12));
		endLab.setHorizontalAlignment(SwingConstants.TRAILING);
		endLab.setText("End time:   ");
		this.add(jPanel1, BorderLayout.CENTER);
		jPanel3.add(jLabel1, null);
		jPanel3.add(nameField, null);
		jPanel3.add(jLabel5, null);
		jPanel3.add(util, null);
		jPanel3.add(jLabel4, null);
		jPanel3.add(groupField, null);
		jPanel3.add(jLabel2, null);
		jPanel3.add(calBox, null);
		jPanel3.add(jLabel3, null);
		jPanel3.add(locBox, null);
		jPanel5.add(startLab, null);
		jPanel5.add(start, null);
		jPanel5.add(endLab, null);
		jPanel5.add(end, null);
		jPanel5.add(durLab, null);
		jPanel5.add(durField, null);
		jPanel2.add(jPanel3,        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 230, 6));
		jPanel2.add(jPanel4,        new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 286, 7));
		jPanel2.add(jPanel5,       new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 74, 21));
		jPanel1.add(jPanel2,         new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(1, 1, 102, 0), 0, -1));
	}

}
