/*
 * Routes action events from linearDescBut into the owning panel's linearDescBut_actionPerformed,
 * passing each event through unchanged.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DomainPrefPanel_linearDescBut_actionAdapter implements
		ActionListener {
	private DomainPrefPanel adaptee;

	DomainPrefPanel_linearDescBut_actionAdapter(DomainPrefPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.linearDescBut_actionPerformed(e);
	}
}
