/*
 * Passes every action event it receives straight to the frame's quickInsBut_actionPerformed, so
 * the frame holds the actual quick-insert handling logic.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MFrame_quickInsBut_actionAdapter implements ActionListener {
  private MFrame adaptee;
  MFrame_quickInsBut_actionAdapter(MFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.quickInsBut_actionPerformed(e);
  }
}
