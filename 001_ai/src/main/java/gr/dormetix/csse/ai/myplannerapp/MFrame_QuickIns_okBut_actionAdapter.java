/*
 * Forwards the OK button's action events to okBut_actionPerformed, which validates the form,
 * builds the task and sends it.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MFrame_QuickIns_okBut_actionAdapter
		implements ActionListener {
	private MFrame_QuickIns adaptee;
	MFrame_QuickIns_okBut_actionAdapter(MFrame_QuickIns adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
    adaptee.okBut_actionPerformed(e);
  }
}
