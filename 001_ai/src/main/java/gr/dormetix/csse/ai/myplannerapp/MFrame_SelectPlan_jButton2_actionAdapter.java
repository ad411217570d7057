/*
 * Forwards clicks on the Cancel button of a MFrame_SelectPlan dialog to that dialog's
 * jButton2_actionPerformed handler.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MFrame_SelectPlan_jButton2_actionAdapter implements ActionListener {
  private MFrame_SelectPlan adaptee;

  MFrame_SelectPlan_jButton2_actionAdapter(MFrame_SelectPlan adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButton2_actionPerformed(e);
  }
}
