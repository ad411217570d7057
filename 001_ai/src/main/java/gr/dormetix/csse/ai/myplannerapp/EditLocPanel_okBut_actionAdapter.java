/*
 * Forwards each OK button action event to EditLocPanel.okBut_actionPerformed, which validates,
 * saves and sends the location data.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditLocPanel_okBut_actionAdapter implements ActionListener {
	private EditLocPanel adaptee;

	EditLocPanel_okBut_actionAdapter(EditLocPanel adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.okBut_actionPerformed(e);
	}
}
