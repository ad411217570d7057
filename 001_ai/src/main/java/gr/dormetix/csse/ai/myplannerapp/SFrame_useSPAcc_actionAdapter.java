/*
 * Forwards toggles of the password check box to SFrame.useSPAcc_actionPerformed, which enables or
 * disables the field.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SFrame_useSPAcc_actionAdapter implements ActionListener
{
	private SFrame adaptee;

	SFrame_useSPAcc_actionAdapter(SFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.useSPAcc_actionPerformed(e);
	}
}
