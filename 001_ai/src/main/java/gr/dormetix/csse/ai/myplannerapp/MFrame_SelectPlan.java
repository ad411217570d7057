/*
 * Shows each given Solution as a PlanPanel in its own tab of a dialog and lets the user confirm
 * one. The constructor wraps the solutions, then jbInit places a status label on top, the tabs in
 * the centre and OK/Cancel buttons below. Each button is wired through its own adapter class. OK
 * hands the selected tab's solution to the parent frame's connection through selectPlan, while
 * Cancel only closes the dialog. Tabs are added in array order, so the selected tab index is also
 * the index into plans.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.Solution;
import gr.dormetix.csse.ai.myplannerapp.domain.PlanPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class MFrame_SelectPlan extends JDialog {
  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JButton jButton1 = new JButton();
  JButton jButton2 = new JButton();
  JTabbedPane tabbedPane=new JTabbedPane();
  AddConstPanel constPanel;
  ConstPanel masterPanel;
  MFrame par;
  private boolean prefs;
  private Object[] data;
  private PlanPanel[] plans;
  private JLabel statusBar=new JLabel();

  public MFrame_SelectPlan() {
    this(new Frame(),"MFrame_SelectPlan",false,null);
  }
  /**
   * The parent must be an MFrame because it is cast and later used for its connection, and
   * solutions must be non-null because its length sizes the plan array.
   */
  public MFrame_SelectPlan(Frame parent,String title,boolean modal,Solution[] solutions) {
    super(parent,title,modal);
    par=(MFrame)parent;
    prefs=prefs;
    masterPanel=masterPanel;
    plans = new PlanPanel[solutions.length];
    for (int i=0;i<plans.length;i++) plans[i]=new PlanPanel(par,this,solutions[i]);
    // Layout errors are only printed, so construction still returns a possibly half-built dialog.
    try {
      this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      jbInit();
      pack();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    statusBar.setText("Please select a plan");
    panel1.setLayout(borderLayout1);
    jButton1.setText("OK");
    jButton1.addActionListener(new MFrame_SelectPlan_jButton1_actionAdapter(this));
    jButton2.setText("Cancel");
    jButton2.addActionListener(new MFrame_SelectPlan_jButton2_actionAdapter(this));
    this.getContentPane().add(panel1, null);
    // Tab labels count from 1, so solutions[0] shows as "Plan 1".
    for (int i = 0; i < plans.length; i++) {
      tabbedPane.add(plans[i], "Plan " + (i+1));
    }
    panel1.add(tabbedPane, BorderLayout.CENTER);
    panel1.add(statusBar, BorderLayout.NORTH);
    panel1.add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(jButton1);
    jPanel1.add(jButton2);
  }

  public void jButton2_actionPerformed(ActionEvent e) {
    dispose();
  }

  public void jButton1_actionPerformed(ActionEvent e) {
    int selectedplanIndex=tabbedPane.getSelectedIndex();
    // An index of -1 means no tab is selected, for example when solutions was empty; the dialog
    // then stays open.
    if(selectedplanIndex==-1){
      System.out.println("no plan was selected");
      return;
    }
    statusBar.setText("A plan was selected. Refreshing Google Calendar...");
    // On an I/O failure the user sees an error, the dialog closes and the parent's connection is
    // shut; on success the dialog simply closes.
    try{
      System.out.println("Refreshing Google Cal");
      par.connection().selectPlan(plans[selectedplanIndex].getSolution());
    }
    catch (IOException ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(this, "Error sending data", "I/O error", JOptionPane.ERROR_MESSAGE);
      dispose();
      par.connection().shutConn();
      return;
    }
    dispose();
  }
}
