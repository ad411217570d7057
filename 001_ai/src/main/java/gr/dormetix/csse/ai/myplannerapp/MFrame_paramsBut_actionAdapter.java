/*
 * Forwards each ActionEvent it receives to paramsBut_actionPerformed on the MFrame passed to its
 * constructor.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MFrame_paramsBut_actionAdapter implements ActionListener {
	private MFrame adaptee;

	MFrame_paramsBut_actionAdapter(MFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.paramsBut_actionPerformed(e);
	}
}
