/*
 * Passes action events from LocPanel's Delete button to its deleteBut_actionPerformed handler,
 * which confirms and removes the selected location.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LocPanel_deleteBut_actionAdapter implements ActionListener {
    private LocPanel adaptee;
    LocPanel_deleteBut_actionAdapter(LocPanel adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.deleteBut_actionPerformed(e);
    }
}
