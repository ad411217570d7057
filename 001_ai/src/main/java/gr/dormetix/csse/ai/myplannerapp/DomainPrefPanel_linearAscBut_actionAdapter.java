/*
 * Routes action events from linearAscBut into the owning panel's linearAscBut_actionPerformed,
 * passing each event through unchanged.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DomainPrefPanel_linearAscBut_actionAdapter implements
		ActionListener {
	private DomainPrefPanel adaptee;

	DomainPrefPanel_linearAscBut_actionAdapter(DomainPrefPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.linearAscBut_actionPerformed(e);
	}
}
