/*
 * Wraps a JDateChooser with a spinner editor in a panel, so a date, with or without time of day,
 * can be picked, read, rounded and set. The constructor chooses the display pattern and the
 * starting date. getRoundedDate snaps the chosen time to the half hour, and setEnabled passes the
 * enabled state on to the chooser.
 */
package gr.dormetix.csse.ai.myplannerapp;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JPanel;

/**
 * Date picking control
 */


/*
 * uses date chooser component from Toedter.com
 */
public class TimeControl extends JPanel 
{
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JDateChooser dateChooser;
	BorderLayout borderLayout2 = new BorderLayout();

	public TimeControl(boolean includetime)
	{
		// With time, the chooser starts at the current instant; without it, at today's midnight in
		// the default time zone.
		if(includetime)
		{
			dateChooser = new JDateChooser(new java.util.Date(),
					"dd MMM, yyyy '-' hh:mm:ss a z", new JSpinnerDateEditor());
			dateChooser.setDate(new java.util.Date());
		}
		else
		{
			dateChooser = new JDateChooser(new java.util.Date(),
					"dd MMM, yyyy", new JSpinnerDateEditor());
			
			Calendar cal = Calendar.getInstance(Locale.ENGLISH);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			dateChooser.setDate(cal.getTime());
		}
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public TimeControl(boolean includetime, int daysFromToday)
	{
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		
		if(includetime)
		{
			dateChooser = new JDateChooser(new java.util.Date(),
					"dd MMM, yyyy '-' hh:mm:ss a z", new JSpinnerDateEditor());
		}
		else
		{
			dateChooser = new JDateChooser(new java.util.Date(),
					"dd MMM, yyyy", new JSpinnerDateEditor());
			
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
		}
		
		// Calendar.add rolls over month ends and accepts negatives: day 30 of a 31-day month plus
		// 3 gives day 2 of the next month, and -1 gives yesterday.
		cal.add(Calendar.DAY_OF_MONTH, daysFromToday);
			
		dateChooser.setDate(cal.getTime());

		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}	
	private void jbInit() throws Exception {
		setLayout(borderLayout1);
		jPanel1.setLayout(borderLayout2);

		add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(dateChooser, java.awt.BorderLayout.CENTER);
	}
	
	public Date getDate()
	{
		return dateChooser.getDate();
	}

	// rounds the minutes up to the next half hour
	public Date getRoundedDate()
	{
		// Seconds and milliseconds are dropped first, so 10:30:45 becomes 10:30. Minutes above 30
		// move to the next full hour (10:45 to 11:00), minutes 1 to 29 move to half past (10:10 to
		// 10:30), and exactly 0 or 30 stay.
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		cal.setTime(dateChooser.getDate());

		cal.set(Calendar.SECOND,0);
		cal.set(Calendar.MILLISECOND,0);
		if(cal.get(Calendar.MINUTE)>30)
			cal.add(Calendar.MINUTE,60-cal.get(Calendar.MINUTE));
		else if(cal.get(Calendar.MINUTE)>0 && cal.get(Calendar.MINUTE)<30)
			cal.add(Calendar.MINUTE,30-cal.get(Calendar.MINUTE));
		
		return cal.getTime();
	}
	
	public void setDate(Date date)
	{
		// A null date is ignored, so the previous date stays shown.
		if(date!=null)
			dateChooser.setDate(date);
	}
	
	public void addDatePropertyChangeListener(PropertyChangeListener listener)
	{
		// Registered on the chooser's date editor, so the listener sees that editor's property
		// changes.
		dateChooser.getDateEditor().addPropertyChangeListener(listener);
	}
	
	public void setEnabled(boolean enabled)
	{
		// Overridden so that disabling this panel also disables the chooser inside it.
		super.setEnabled(enabled);
		dateChooser.setEnabled(enabled);
	}
}
