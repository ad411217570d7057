/*
 * Forwards each action event to the frame's prefBut_actionPerformed method, so the frame handles
 * the button's clicks itself.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MFrame_prefBut_actionAdapter implements ActionListener {
  private MFrame adaptee;
  MFrame_prefBut_actionAdapter(MFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.prefBut_actionPerformed(e);
  }
}
