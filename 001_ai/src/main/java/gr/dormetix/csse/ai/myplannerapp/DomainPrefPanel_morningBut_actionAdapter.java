/*
 * Action listener that passes each event, unchanged, to the panel's morning handler.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DomainPrefPanel_morningBut_actionAdapter implements ActionListener
{
	private DomainPrefPanel adaptee;
	DomainPrefPanel_morningBut_actionAdapter(DomainPrefPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		// The same event object reaches the panel, so the handler sees the original source.
		adaptee.morningBut_actionPerformed(e);
	}
}
