/*
 * Forwards clicks on the Close button of MFrame_Locations to its closeBut_actionPerformed, which
 * disposes that dialog.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MFrame_Locations_closeBut_actionAdapter implements ActionListener {

	private MFrame_Locations adaptee;

	MFrame_Locations_closeBut_actionAdapter(MFrame_Locations adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.closeBut_actionPerformed(e);
	}
}
