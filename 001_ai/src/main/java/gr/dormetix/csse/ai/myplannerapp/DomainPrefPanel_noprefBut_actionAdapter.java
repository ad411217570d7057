/*
 * Routes action events from noprefBut into the owning panel's noprefBut_actionPerformed, passing
 * each event through unchanged.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DomainPrefPanel_noprefBut_actionAdapter implements
		ActionListener {
	private DomainPrefPanel adaptee;

	DomainPrefPanel_noprefBut_actionAdapter(DomainPrefPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.noprefBut_actionPerformed(e);
	}
}
