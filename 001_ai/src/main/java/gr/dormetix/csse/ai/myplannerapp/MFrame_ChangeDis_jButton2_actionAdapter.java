/*
 * Forwards clicks on the Cancel button of MFrame_ChangeDis to its jButton2_actionPerformed, which
 * closes the dialog without saving.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MFrame_ChangeDis_jButton2_actionAdapter implements ActionListener {

	private MFrame_ChangeDis adaptee;

	MFrame_ChangeDis_jButton2_actionAdapter(MFrame_ChangeDis adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jButton2_actionPerformed(e);
	}
}
