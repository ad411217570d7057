/*
 * Passes action events from LocPanel's New button to newBut_actionPerformed, which opens the
 * location dialog for a new location.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LocPanel_newBut_actionAdapter implements ActionListener {
    private LocPanel adaptee;
    LocPanel_newBut_actionAdapter(LocPanel adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.newBut_actionPerformed(e);
    }
}
