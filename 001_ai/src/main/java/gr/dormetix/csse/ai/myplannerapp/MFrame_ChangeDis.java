/*
 * A small dialog that edits one number, the pair distance in minutes of the given EditLocPanel,
 * through a spinner. The constructor first loads the panel's current value into the spinner, then
 * lays out the widgets and wires the two buttons through adapter classes. OK writes the spinner
 * value back with changePairDist and closes the dialog. Cancel only closes it.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;

public class MFrame_ChangeDis extends JDialog {

	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JButton jButton1 = new JButton();
	JButton jButton2 = new JButton();
	JPanel jPanel2 = new JPanel();
	JLabel jLabel1 = new JLabel();
	JSpinner distField = new JSpinner();
	GridLayout gridLayout1 = new GridLayout(1,2);
	EditLocPanel edLocPanel;

	public MFrame_ChangeDis(Frame frame, String title, boolean modal, EditLocPanel editLoc) {
		super(frame, title, modal);

		// The model is set before setValue so that the starting value goes through
		// HalfHourSpinnerModel's rules.
		distField.setModel(new HalfHourSpinnerModel());
		edLocPanel = editLoc;
		distField.setValue(editLoc.getPairDist());

		// If layout fails, the stack trace is printed and the constructor still returns a dialog,
		// which may be partly built.
		try  {
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

			jbInit();
			pack();
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	public MFrame_ChangeDis() {
		this(new Frame(), "MFrame_ChangeDis", false, null);
	}

	private void jbInit() throws Exception  {

		panel1.setLayout(borderLayout1);
		jButton1.setText("OK");
		jButton1.addActionListener(new MFrame_ChangeDis_jButton1_actionAdapter(this));
		jButton2.setText("Cancel");
		jButton2.addActionListener(new MFrame_ChangeDis_jButton2_actionAdapter(this));
		jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel1.setText("Distance (mins):   ");
		jPanel2.setLayout(gridLayout1);
		panel1.setPreferredSize(new Dimension(216, 55));
		this.getContentPane().add(panel1);
		panel1.add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(jButton1, null);
		jPanel1.add(jButton2, null);
		panel1.add(jPanel2, BorderLayout.CENTER);
		jPanel2.add(jLabel1, null);
		jPanel2.add(distField, null);

	}

	//OK
	public void jButton1_actionPerformed(ActionEvent e) {

		// The cast assumes HalfHourSpinnerModel yields Integer values. The panel is updated before
		// dispose closes the dialog.
		edLocPanel.changePairDist((Integer)distField.getValue());
		dispose();
	}

	//CANCEL
	public void jButton2_actionPerformed(ActionEvent e) {

		// Nothing is written back, so the panel keeps its earlier distance.
		dispose();
	}

}
