/*
 * A dialog that hosts a LocPanel built with the parent MFrame and this dialog, with a Close button
 * below it. The button is wired through MFrame_Locations_closeBut_actionAdapter to
 * closeBut_actionPerformed, which disposes the dialog.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class MFrame_Locations extends JDialog {

	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JButton closeBut = new JButton();
	LocPanel panel;
	MFrame par;

	public MFrame_Locations(Frame frame, String title, boolean modal) {
		super(frame, title, modal);

		par = (MFrame)frame;
		// The panel is created before jbInit, which places it in the center. The cast requires an
		// MFrame owner.
		panel = new LocPanel((MFrame)frame, this);
		
		try  {
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			
			jbInit();
			pack();
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	public MFrame_Locations() {
		this(new Frame(), "MFrame_Locations", false);
	}

	private void jbInit() throws Exception  {
		panel1.setLayout(borderLayout1);
		closeBut.setText("Close");
		closeBut.addActionListener(new MFrame_Locations_closeBut_actionAdapter(this));
		this.getContentPane().add(panel1);
		panel1.add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(closeBut, null);
		panel1.add(panel, BorderLayout.CENTER);
		
	}

	public void closeBut_actionPerformed(ActionEvent e) {
		
		// Closing writes nothing back. It only releases the dialog.
		dispose();
	}

}
