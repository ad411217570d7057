/*
 * Forwards each ActionEvent it receives to delButton_actionPerformed on the MFrame_Task passed to
 * its constructor.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MFrame_Task_delButton_actionAdapter implements ActionListener {
	private MFrame_Task adaptee;

	MFrame_Task_delButton_actionAdapter(MFrame_Task adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.delButton_actionPerformed(e);
	}
}
