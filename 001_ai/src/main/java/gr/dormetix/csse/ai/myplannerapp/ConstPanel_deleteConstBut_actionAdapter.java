/*
 * ActionListener that forwards each event to adaptee.deleteConstBut_actionPerformed; ConstPanel
 * registers it on its constraint Delete button.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConstPanel_deleteConstBut_actionAdapter implements ActionListener
{
	private ConstPanel adaptee;

	ConstPanel_deleteConstBut_actionAdapter(ConstPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.deleteConstBut_actionPerformed(e);
	}
}
