/*
 * A dialog that only hosts an EditLocPanel for one Location. The constructor keeps the owner cast
 * to MFrame, builds the panel with the location, the frame, this dialog and the calling LocPanel,
 * then places the panel in the center.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.Location;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class MFrame_EditLoc extends JDialog {

	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	EditLocPanel edlocPanel;
	MFrame par;

	public MFrame_EditLoc(Frame frame, String title, boolean modal, Location loc, LocPanel locPanel) {
		super(frame, title, modal);

		par=(MFrame)frame;
		// Built before jbInit, which adds it to panel1.
		edlocPanel = new EditLocPanel(loc, par, this, locPanel);

		try  {
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			jbInit();
			pack();
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	public MFrame_EditLoc() {
		this(new Frame(), "MFrame_EditLoc", false, null, null);
	}

	private void jbInit() throws Exception  {

		panel1.setLayout(borderLayout1);
		this.getContentPane().add(panel1);
		panel1.add(edlocPanel, BorderLayout.CENTER);
	}

}
