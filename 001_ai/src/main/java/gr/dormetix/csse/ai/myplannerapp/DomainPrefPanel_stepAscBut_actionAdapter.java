/*
 * Routes action events from stepAscBut into the owning panel's stepAscBut_actionPerformed, passing
 * each event through unchanged.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DomainPrefPanel_stepAscBut_actionAdapter implements
		ActionListener {
	private DomainPrefPanel adaptee;

	DomainPrefPanel_stepAscBut_actionAdapter(DomainPrefPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.stepAscBut_actionPerformed(e);
	}
}
