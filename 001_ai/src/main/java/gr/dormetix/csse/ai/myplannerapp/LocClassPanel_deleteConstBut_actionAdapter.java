/*
 * Forwards clicks on LocClassPanel's Delete button to its deleteConstBut_actionPerformed handler,
 * which confirms and removes the selected location class.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LocClassPanel_deleteConstBut_actionAdapter implements ActionListener {
    private LocClassPanel adaptee;
    LocClassPanel_deleteConstBut_actionAdapter(LocClassPanel adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.deleteConstBut_actionPerformed(e);
    }
}
