/*
 * A dialog that only hosts an EditLocClassPanel for the given LocationClass. The constructor hands
 * the panel the parent MFrame, this dialog and the LocClassPanel, then places the panel in the
 * center of a BorderLayout.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.LocationClass;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class MFrame_EdLocClass extends JDialog {

	JPanel panel1 = new JPanel();
	EditLocClassPanel edLocPanel;
	BorderLayout borderLayout1 = new BorderLayout();

	public MFrame_EdLocClass(Frame frame, String title, boolean modal, LocClassPanel lcPanel, LocationClass loc) {
		super(frame, title, modal);

		// The panel must exist before jbInit, because jbInit adds it. The cast requires the owner
		// frame to be an MFrame.
		edLocPanel = new EditLocClassPanel((MFrame)frame, this, lcPanel, loc);

		try  {
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			jbInit();
			pack();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public MFrame_EdLocClass() {
		this(new Frame(), "MFrame_EdLocClass", false, null, null);
	}

	private void jbInit() throws Exception  {

		panel1.setLayout(borderLayout1);
		this.getContentPane().add(panel1);
		panel1.add(edLocPanel, BorderLayout.CENTER);
	}

}
