/*
 * Wraps a ConstPanel of the given ConstType in a dialog whose only own control is a Close button.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class MFrame_Prefs
		extends JDialog {

  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JButton jButton2 = new JButton();
  ConstPanel constPanel;

	public MFrame_Prefs(Frame owner, String title, boolean modal,ConstPanel.ConstType type) {
    super(owner, title, modal);
    // The owner is cast to MFrame and passed on with this dialog, so the panel can reach both. An
    // owner of any other type fails the cast.
    constPanel = new ConstPanel((MFrame)owner, this, type);
    try {
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      jbInit();
      pack();
    } catch(Exception exception) {
      exception.printStackTrace();
    }
    jButton2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Close only disposes the window. Nothing is saved here.
        dispose();
      }
    });
  }
	public MFrame_Prefs() {
		this(new Frame(), "MFrame_Prefs", false,ConstPanel.ConstType.ORD);
	}
	private void jbInit() throws Exception {
    panel1.setLayout(borderLayout1);
    panel1.add(constPanel, BorderLayout.CENTER);
    jButton2.setText("Close");
    getContentPane().add(panel1);
    panel1.add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(jButton2);
  }
}
