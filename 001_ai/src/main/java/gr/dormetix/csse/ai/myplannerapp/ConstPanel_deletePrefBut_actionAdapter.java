/*
 * ActionListener that forwards each event to adaptee.deletePrefBut_actionPerformed; ConstPanel
 * registers it on its preference Delete button.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConstPanel_deletePrefBut_actionAdapter implements ActionListener
{
	private ConstPanel adaptee;

	ConstPanel_deletePrefBut_actionAdapter(ConstPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.deletePrefBut_actionPerformed(e);
	}
}
