/*
 * Forwards clicks on the OK button of a MFrame_SelectPlan dialog to that dialog's
 * jButton1_actionPerformed handler.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MFrame_SelectPlan_jButton1_actionAdapter implements ActionListener {
  private MFrame_SelectPlan adaptee;

  MFrame_SelectPlan_jButton1_actionAdapter(MFrame_SelectPlan adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButton1_actionPerformed(e);
  }
}
