/*
 * A SpinnerModel for doubles between 0 and 1, stepped by 0.1 with results rounded to hundredths.
 * It notifies its change listeners when the value is set as an object or stepped.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ZeroToOneSpinnerModel implements SpinnerModel 
{
	private double currentValue = 0.0;
	private ArrayList<ChangeListener> listeners;
	
	public ZeroToOneSpinnerModel()
	{
		listeners = new ArrayList<ChangeListener>();
	}
	
	public void setValue(Object value) 
	{
		// A value that isn't a Double throws ClassCastException.
		currentValue = (Double)value;
		notifyListeners();
	}
	
	public void setValue(double value) 
	{
		// Stores the value without notifying listeners and without checking that it lies between 0
		// and 1.
		currentValue = value;
	}

	public Object getValue() 
	{
		return currentValue;
	}

	public Object getPreviousValue() 
	{
		// Rounded to hundredths, so ten steps from 1.0 reach exactly 0.0.
		double newValue = Math.round((currentValue-0.1)*100)/100.0;
		// A step below 0 is refused: 0.05 rounds to -0.05, so the value stays 0.05.
		currentValue = newValue>=0.0? newValue : currentValue;
		notifyListeners();
		return currentValue;
	}

	public Object getNextValue() 
	{
		// A step past 1.0 is refused, so 0.95 stays 0.95. Steps are rounded to hundredths, so ten steps
		// from 0.0 reach exactly 1.0.
		double newValue = Math.round((currentValue+0.1)*100)/100.0;
		currentValue = newValue<=1.0? newValue : currentValue;
		notifyListeners();
		return currentValue;
	}

	public void addChangeListener(ChangeListener l) 
	{
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) 
	{
		// Removes one copy; contains and remove compare with equals.
		if(listeners.contains(l))
			listeners.remove(l);
	}
	
	private void notifyListeners()
	{
		// A new ChangeEvent with this model as its source is made for each listener.
		Iterator it = listeners.iterator();
		while(it.hasNext())
		{
			ChangeListener l = (ChangeListener)it.next();
			ChangeEvent e = new ChangeEvent(this);
			l.stateChanged(e);
		}
	}

}
