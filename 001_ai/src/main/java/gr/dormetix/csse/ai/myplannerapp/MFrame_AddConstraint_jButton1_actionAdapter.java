/*
 * Hands action events from MFrame_AddConstraint's OK button to jButton1_actionPerformed, where the
 * chosen tasks are validated, sent and stored.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MFrame_AddConstraint_jButton1_actionAdapter implements ActionListener {
  private MFrame_AddConstraint adaptee;
  MFrame_AddConstraint_jButton1_actionAdapter(MFrame_AddConstraint adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButton1_actionPerformed(e);
  }
}
