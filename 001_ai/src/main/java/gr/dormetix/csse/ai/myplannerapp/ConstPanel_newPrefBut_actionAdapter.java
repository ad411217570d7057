/*
 * ActionListener that forwards each event to adaptee.newPrefBut_actionPerformed; ConstPanel
 * registers it on its preference New button.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConstPanel_newPrefBut_actionAdapter implements ActionListener
{
	private ConstPanel adaptee;

	ConstPanel_newPrefBut_actionAdapter(ConstPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.newPrefBut_actionPerformed(e);
	}
}
