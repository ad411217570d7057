/*
 * Forwards each Cancel button action event to EditLocPanel.cancBut_actionPerformed, which closes
 * the dialog hosting that panel.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditLocPanel_cancBut_actionAdapter implements ActionListener {
	private EditLocPanel adaptee;

	EditLocPanel_cancBut_actionAdapter(EditLocPanel adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.cancBut_actionPerformed(e);
	}
}
