/*
 * Forwards clicks on the OK button to SFrame.jButton1_actionPerformed, which runs the whole
 * sign-up exchange.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SFrame_jButton1_actionAdapter implements ActionListener
{
	private SFrame adaptee;

	SFrame_jButton1_actionAdapter(SFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jButton1_actionPerformed(e);
	}
}
