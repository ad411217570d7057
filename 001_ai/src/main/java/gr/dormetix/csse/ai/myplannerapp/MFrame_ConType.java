/*
 * A dialog where the user picks one of four preference types (ordering, minimum distance, maximum
 * distance, implication) before the matching editor opens. The radio buttons share one
 * ButtonGroup, so only one can be selected at a time. OK closes this dialog and then calls
 * openPrefs on the parent MFrame with the matching ConstPanel.ConstType. Cancel only closes it.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class MFrame_ConType extends JDialog {

	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JButton jButton2 = new JButton();
	JButton jButton1 = new JButton();
	JPanel jPanel2 = new JPanel();
	JRadioButton ordBut = new JRadioButton();
	JRadioButton dminBut = new JRadioButton();
	JRadioButton dmaxBut = new JRadioButton();
	JRadioButton impBut = new JRadioButton();
	GridLayout gridLayout1 = new GridLayout(4,1);
	JPanel jPanel3 = new JPanel();
	ButtonGroup group = new ButtonGroup();


	public MFrame_ConType(Frame frame, String title, boolean modal) {
		super(frame, title, modal);

		group.add(ordBut);
		group.add(dminBut);
		group.add(dmaxBut);
		group.add(dminBut);
		group.add(impBut);
		// A default selection means one branch of the OK handler always matches. A ButtonGroup
		// does not let the user clear every button once one is selected.
		ordBut.setSelected(true);

		try  {
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			jbInit();
			pack();
		} catch(Exception e) {
			e.printStackTrace();
		}

              // The owner frame is cast to MFrame because openPrefs is called on it. The cast
              // throws ClassCastException for any other Frame.
              MFrame par=(MFrame)frame;
              jButton1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The dialog is disposed before the next editor is opened, so the two dialogs
					// are never shown together.
					dispose();
					if (ordBut.isSelected()) {							
						par.openPrefs(ConstPanel.ConstType.ORD);
					} 
					else if (dminBut.isSelected()) {
						par.openPrefs(ConstPanel.ConstType.DMIN);
					}
                    else if (dmaxBut.isSelected()) {
						par.openPrefs(ConstPanel.ConstType.DMAX);
					}
					else if (impBut.isSelected()) {
						par.openPrefs(ConstPanel.ConstType.IMP);
					} 					
				}
			});
	              
              jButton2.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
	}

	public MFrame_ConType() {
		this(new Frame(), "MFrame_ConType", false);
	}

	private void jbInit() throws Exception  {

		panel1.setLayout(borderLayout1);
		jButton2.setText("Cancel");
		jButton1.setText("OK");
		jPanel2.setLayout(gridLayout1);
		ordBut.setText("Ordering Prefs");
		dminBut.setText("Minimum Distance Prefs");
		dmaxBut.setText("Maximum Distance Prefs");
		impBut.setText("Implication Prefs");
		this.getContentPane().add(panel1);
		panel1.add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(jButton1, null);
		jPanel1.add(jButton2, null);
		panel1.add(jPanel2, BorderLayout.CENTER);
		jPanel2.add(ordBut, null);
		jPanel2.add(dminBut, null);
		jPanel2.add(dmaxBut, null);
		jPanel2.add(impBut, null);
		panel1.add(jPanel3, BorderLayout.WEST);

	}


}
