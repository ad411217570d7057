/*
 * Routes action events from LocClassPanel's Edit button to edBut_actionPerformed, so the panel
 * itself need not implement ActionListener.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LocClassPanel_edBut_actionAdapter implements ActionListener {
    private LocClassPanel adaptee;
    LocClassPanel_edBut_actionAdapter(LocClassPanel adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.edBut_actionPerformed(e);
    }
}
