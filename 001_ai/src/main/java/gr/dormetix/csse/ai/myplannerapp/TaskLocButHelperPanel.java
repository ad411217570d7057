/*
 * Holds a single Loc Classes button whose clicks call openLocClassDialog on the MFrame passed to
 * the constructor.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class TaskLocButHelperPanel extends JPanel
{
	JButton but = new JButton();
	GridBagLayout gridBagLayout1 = new GridBagLayout();

	public TaskLocButHelperPanel(final MFrame par)
	{
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// par is not stored in a field; only this listener keeps a reference to it, and every
		// click calls it again.
		but.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				par.openLocClassDialog();
			}
		});
	}

	private void jbInit() throws Exception
	{
		this.setLayout(gridBagLayout1);
		but.setText("Loc Classes");
		// The insets place the button toward the upper left.
		this.add(but, new GridBagConstraints(0, 0, GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(67, 0, 208, 75), 0, 0));
	}

}
