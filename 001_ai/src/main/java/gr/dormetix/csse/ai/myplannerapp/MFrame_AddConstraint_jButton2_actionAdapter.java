/*
 * Forwards clicks on the button it is registered with to jButton2_actionPerformed on the
 * MFrame_AddConstraint instance passed to its constructor.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MFrame_AddConstraint_jButton2_actionAdapter implements ActionListener {

	private MFrame_AddConstraint adaptee;

	MFrame_AddConstraint_jButton2_actionAdapter(MFrame_AddConstraint adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jButton2_actionPerformed(e);
	}
}
