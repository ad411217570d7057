/*
 * Forwards each ActionEvent it receives to cancButton_actionPerformed on the MFrame_Task passed to
 * its constructor.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MFrame_Task_cancButton_actionAdapter implements ActionListener {
	private MFrame_Task adaptee;

	MFrame_Task_cancButton_actionAdapter(MFrame_Task adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.cancButton_actionPerformed(e);
	}
}
