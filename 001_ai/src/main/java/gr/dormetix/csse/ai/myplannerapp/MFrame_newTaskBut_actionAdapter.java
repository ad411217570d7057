/*
 * Forwards each ActionEvent it receives to newTaskBut_actionPerformed on the MFrame passed to its
 * constructor.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MFrame_newTaskBut_actionAdapter implements ActionListener {
	private MFrame adaptee;

	MFrame_newTaskBut_actionAdapter(MFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.newTaskBut_actionPerformed(e);
	}
}
