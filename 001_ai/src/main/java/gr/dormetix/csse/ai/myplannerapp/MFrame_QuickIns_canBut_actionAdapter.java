/*
 * Forwards the Cancel button's action events to canBut_actionPerformed, which closes the quick
 * insert dialog without saving.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MFrame_QuickIns_canBut_actionAdapter
		implements ActionListener {
	private MFrame_QuickIns adaptee;
	MFrame_QuickIns_canBut_actionAdapter(MFrame_QuickIns adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
    adaptee.canBut_actionPerformed(e);
  }
}
