/*
 * ActionListener that forwards each event to adaptee.newConstBut_actionPerformed; ConstPanel
 * registers it on its constraint New button.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConstPanel_newConstBut_actionAdapter implements ActionListener
{
	private ConstPanel adaptee;

	ConstPanel_newConstBut_actionAdapter(ConstPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.newConstBut_actionPerformed(e);
	}
}
