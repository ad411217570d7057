/*
 * Same forwarding listener, routing each event to the panel's noon handler instead.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DomainPrefPanel_noonBut_actionAdapter implements ActionListener
{
	/**
	 * Assigned once by the constructor and never reassigned afterwards.
	 */
	private DomainPrefPanel adaptee;
	DomainPrefPanel_noonBut_actionAdapter(DomainPrefPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.noonBut_actionPerformed(e);
	}
}
