/*
 * A SpinnerModel for doubles from 0 upward in steps of 0.1. It notifies its change listeners when
 * the value is set as an object or stepped.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ZeroToInfSpinnerModel implements SpinnerModel 
{
	private double currentValue = 0.0;
	private ArrayList<ChangeListener> listeners;
	
	public ZeroToInfSpinnerModel()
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
		// This overload stores the value without notifying listeners and without a range check.
		currentValue = value;
	}

	public Object getValue() 
	{
		return currentValue;
	}

	public Object getPreviousValue() 
	{
		// Stepping changes the stored value itself and notifies. A step that would go below 0
		// keeps the value, so 0.05 stays 0.05.
		double newValue = (currentValue-0.1)>=0.0? currentValue-0.1 : currentValue;
		currentValue = newValue;
		notifyListeners();
		return currentValue;
	}

	public Object getNextValue() 
	{
		double newValue = (currentValue+0.1)<=Double.MAX_VALUE? currentValue+0.1 : currentValue;
		currentValue = newValue;
		notifyListeners();
		return currentValue;
	}

	public void addChangeListener(ChangeListener l) 
	{
		// Duplicates are allowed, and each copy is notified.
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) 
	{
		if(listeners.contains(l))
			listeners.remove(l);
	}
	
	private void notifyListeners()
	{
		Iterator it = listeners.iterator();
		while(it.hasNext())
		{
			ChangeListener l = (ChangeListener)it.next();
			ChangeEvent e = new ChangeEvent(this);
			l.stateChanged(e);
		}
	}

}
