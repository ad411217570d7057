/*
 * Forwards clicks on the Cancel button to SFrame.jButton2_actionPerformed, which disconnects and
 * closes the frame.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SFrame_jButton2_actionAdapter implements ActionListener
{
	private SFrame adaptee;

	SFrame_jButton2_actionAdapter(SFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jButton2_actionPerformed(e);
	}
}
