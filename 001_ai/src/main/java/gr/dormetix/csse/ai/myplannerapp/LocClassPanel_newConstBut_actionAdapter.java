/*
 * Relays action events from LocClassPanel's New button to newConstBut_actionPerformed, which opens
 * the location class dialog with no class.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LocClassPanel_newConstBut_actionAdapter implements ActionListener {
    private LocClassPanel adaptee;
    LocClassPanel_newConstBut_actionAdapter(LocClassPanel adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.newConstBut_actionPerformed(e);
    }
}
