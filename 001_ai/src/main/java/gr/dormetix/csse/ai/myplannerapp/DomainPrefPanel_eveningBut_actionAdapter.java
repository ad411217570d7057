/*
 * Action listener that passes each event, unchanged, to the panel's evening handler.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DomainPrefPanel_eveningBut_actionAdapter implements ActionListener
{
	/**
	 * Target panel, set once by the constructor and used for every event.
	 */
	private DomainPrefPanel adaptee;
	DomainPrefPanel_eveningBut_actionAdapter(DomainPrefPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.eveningBut_actionPerformed(e);
	}
}
