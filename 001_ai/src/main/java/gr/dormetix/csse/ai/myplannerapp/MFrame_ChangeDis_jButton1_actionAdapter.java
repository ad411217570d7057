/*
 * Forwards clicks on the OK button of MFrame_ChangeDis to its jButton1_actionPerformed, which
 * saves the distance and closes the dialog.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MFrame_ChangeDis_jButton1_actionAdapter implements ActionListener {

	private MFrame_ChangeDis adaptee;

	MFrame_ChangeDis_jButton1_actionAdapter(MFrame_ChangeDis adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jButton1_actionPerformed(e);
	}
}
