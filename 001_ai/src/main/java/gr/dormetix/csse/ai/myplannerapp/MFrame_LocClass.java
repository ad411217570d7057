/*
 * A dialog that hosts a LocClassPanel with a Close button below it. The panel is given the parent
 * MFrame and this dialog. The Close listener, attached after layout, only disposes the dialog.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class MFrame_LocClass extends JDialog {

	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JButton jButton2 = new JButton();
	LocClassPanel lcPanel;

	public MFrame_LocClass(Frame frame, String title, boolean modal) {
		super(frame, title, modal);

		// The panel must exist before jbInit, which adds it to the center of panel1.
		lcPanel = new LocClassPanel((MFrame)frame, this);

		try  {
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			jbInit();
			pack();
		} catch(Exception e) {
			e.printStackTrace();
		}

              jButton2.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Closing saves nothing itself. Any changes are whatever the LocClassPanel has
					// already applied.
					dispose();
				}
			});
	}

	public MFrame_LocClass() {
		this(new Frame(), "MFrame_LocClass", false);
	}

	private void jbInit() throws Exception  {
		panel1.setLayout(borderLayout1);
		panel1.add(lcPanel, BorderLayout.CENTER);
		jButton2.setText("Close");
		this.getContentPane().add(panel1);
		panel1.add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(jButton2, null);
	}

}
