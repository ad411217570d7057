/*
 * Routes action events from stepDescBut into the owning panel's stepDescBut_actionPerformed,
 * passing each event through unchanged.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DomainPrefPanel_stepDescBut_actionAdapter implements
		ActionListener {
	private DomainPrefPanel adaptee;

	DomainPrefPanel_stepDescBut_actionAdapter(DomainPrefPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.stepDescBut_actionPerformed(e);
	}
}
