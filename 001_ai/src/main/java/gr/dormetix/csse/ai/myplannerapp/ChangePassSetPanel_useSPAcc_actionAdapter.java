/*
 * Forwards the checkbox's action events to useSPAcc_actionPerformed on the panel it was built for.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChangePassSetPanel_useSPAcc_actionAdapter implements ActionListener {
  private ChangePassSetPanel adaptee;
  ChangePassSetPanel_useSPAcc_actionAdapter(ChangePassSetPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.useSPAcc_actionPerformed(e);
  }
}
