/*
 * Forwards every action event unchanged to the frame's solveBut_actionPerformed method, which is
 * where the solve button's real work happens.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MFrame_solveBut_actionAdapter implements ActionListener {
  private MFrame adaptee;
  MFrame_solveBut_actionAdapter(MFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.solveBut_actionPerformed(e);
  }
}
