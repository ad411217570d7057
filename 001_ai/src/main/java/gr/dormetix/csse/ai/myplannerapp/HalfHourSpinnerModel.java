/*
 * SpinnerModel over an int that steps by 30 and never goes below zero through getPreviousValue. It
 * notifies each registered ChangeListener on every change except setValue(int).
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class HalfHourSpinnerModel implements SpinnerModel {
	private int currentValue = 0;

	private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();

	public HalfHourSpinnerModel() {
	}

	public void setValue(Object value) {
		currentValue = ((Integer) value).intValue();
		notifyListeners();
	}

	/**
	 * Sets the value without notifying the listeners.
	 */
	public void setValue(int value) {
		currentValue = value;
	}

	public Object getValue() {
		return currentValue;
	}

	/**
	 * Changes the current value and notifies the listeners. A step that would go below zero leaves
	 * the value unchanged, so 20 stays 20, while 45 becomes 15.
	 */
	public Object getPreviousValue() {
		final int newValue = ((currentValue - 30) >= 0) ? currentValue - 30
				: currentValue;
		currentValue = newValue;
		notifyListeners();
		return currentValue;

	}

	/**
	 * Also changes the value, raising it by 30 and notifying the listeners before returning it.
	 */
	public Object getNextValue() {
		currentValue += 30;
		notifyListeners();
		return currentValue;
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		if (listeners.contains(l))
			listeners.remove(l);
	}

	private void notifyListeners() {
		Iterator it = listeners.iterator();

		while (it.hasNext()) {
			ChangeListener l = (ChangeListener) it.next();
			ChangeEvent e = new ChangeEvent(this);
			l.stateChanged(e);
		}
	}

}
