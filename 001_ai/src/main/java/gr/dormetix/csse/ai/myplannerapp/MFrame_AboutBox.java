/*
 * Builds a fixed-size About dialog with two left-aligned text rows above a centred OK button. The
 * constructor keeps the owner as an MFrame, builds the layout with jbInit and packs the window to
 * fit. It then wires OK to dispose the dialog.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the applet version and the version the server greeted with. The owner frame must be an
 * MFrame, whose connection gives the server version.
 */
@SuppressWarnings("serial")
public class MFrame_AboutBox extends JDialog {

	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel textPanel = new JPanel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JPanel jPanel1 = new JPanel();
	JButton okBut = new JButton();
	MFrame par;

	public MFrame_AboutBox(Frame parent) {
		super(parent);
		// The cast must come before jbInit, which reads the server version through par; an owner
		// that is not an MFrame throws ClassCastException here, outside the try.
		par = (MFrame) parent;
		try {
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			jbInit();
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The listener is attached after the try block, so OK closes the dialog even when jbInit
		// or pack threw.
		okBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
	}

	private void jbInit() throws Exception {
		setTitle("About");
		setResizable(false);
		panel1.setLayout(borderLayout1);
		textPanel.setLayout(gridBagLayout1);
		jLabel1.setText("Applet version: " + MFrame.VERSION);
		jLabel2.setText("Server version: " + par.connection().getServerVersion());
		okBut.setText("OK");
		this.getContentPane().add(panel1);
		panel1.add(textPanel, BorderLayout.CENTER);
		panel1.add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(okBut, null);
		// Rows 0 and 1 of one column: 10 px above the first row, 5 px between the rows and 10 px
		// below the second.
		textPanel.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		textPanel.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 10, 10), 0, 0));
	}
}

