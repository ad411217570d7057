/*
 * Dialog that creates one binary constraint or preference between two tasks chosen in an embedded
 * AddConstPanel, which offers only tasks that are not completed. The prefs flag picks preferences
 * or constraints, and the panel type (ORD, DMIN, DMAX or IMP) picks which of the connection's four
 * binary managers is checked and updated. On OK the pair is validated and rejected if that manager
 * already holds such an entry for the two tasks. Otherwise the entry is sent over the connection
 * and added to the manager only after a successful send; then the master ConstPanel is refreshed
 * and the dialog disposed. A send failure closes the dialog and shuts the connection.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.BinaryConstraint;
import gr.dormetix.csse.ai.myplanner.data.BinaryPreference;
import gr.dormetix.csse.ai.myplanner.data.Task;
import gr.dormetix.csse.ai.myplanner.data.TaskManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MFrame_AddConstraint extends JDialog {
    JPanel panel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JButton jButton1 = new JButton();
    JButton jButton2 = new JButton();
    /**
     * Built in the constructor before jbInit, because jbInit places it in the dialog.
     */
    AddConstPanel constPanel;
    /**
     * The panel that opened this dialog; its panel type selects the kind of entry, and it is
     * refreshed after a successful add.
     */
    ConstPanel masterPanel;
    MFrame par;
    /**
     * True when creating a preference, false when creating a constraint.
     */
    private boolean prefs;
    /**
     * One-element array reused as the payload of each sendData call, holding the new preference or
     * constraint at index 0.
     */
    private Object[] data;
    
    /**
     * owner must be an MFrame, since it is cast to reach the connection, and masterPanel must be
     * non-null, as its panel type is read here.
     */
    public MFrame_AddConstraint(Frame owner,String title,boolean modal,boolean prefs,ConstPanel masterPanel) {
        super(owner,title,modal);
        this.par = (MFrame)owner;
        this.prefs = prefs;
        this.masterPanel = masterPanel;
        data = new Object[1];
          // Task lists hold only what the task manager's NOT_COMPLETED filter keeps, so completed
          // tasks cannot be linked.
          constPanel = new AddConstPanel(prefs, par.connection().getTaskManager().filterTasks(TaskManager.Filter.NOT_COMPLETED),masterPanel.getPanelType());
        
            try {
          // Closing through the window frame disposes the dialog without sending or storing
          // anything.
          this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
          jbInit();
          // pack sizes the dialog to its components' preferred sizes, so it must follow jbInit,
          // which adds them.
          pack();
        }
        catch(Exception e) {
          e.printStackTrace();
        }
    }

  public MFrame_AddConstraint() {
    this(new Frame(), "MFrame_AddConstraint", false,true,null);
    
    
  }


  
  /**
   * Lays out the task pair panel above a row holding OK and Cancel, each wired through an adapter
   * class.
   */
  private void jbInit() throws Exception {
    panel1.setLayout(borderLayout1);
    jButton1.setText("OK");
        jButton1.addActionListener(new MFrame_AddConstraint_jButton1_actionAdapter(this));
    jButton2.setText("Cancel");
        jButton2.addActionListener(new MFrame_AddConstraint_jButton2_actionAdapter(this));
    this.getContentPane().add(panel1);
    panel1.add(constPanel, BorderLayout.CENTER);
    panel1.add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(jButton1);
    jPanel1.add(jButton2);
  }

  /**
   * Cancel discards the selection; nothing is sent or stored.
   */
  public void jButton2_actionPerformed(ActionEvent e) {
    
    dispose();
  }

  /**
   * Validates and saves the new entry. For example, choosing the same task in both lists gives
   * equal ids, so an error is shown and the dialog stays open. Every rejection returns without
   * closing, so the user can correct the choice.
   */
  public void jButton1_actionPerformed(ActionEvent e) {
        Task task1 = constPanel.getTaskInFirstList();
        Task task2 = constPanel.getTaskInSecondList();
        
        if(task1 == null || task2 == null)
        {
            JOptionPane.showMessageDialog(this,"Please select two tasks","No tasks seleted",JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // Compares ids, so two distinct Task objects for the same task are also refused.
        if(task1.id() == task2.id())
        {
            JOptionPane.showMessageDialog(this,"Please select two different tasks","Same task seleted",JOptionPane.ERROR_MESSAGE);
            return;
        }
        BinaryPreference p;
        BinaryConstraint c;
        // Both branches take the same four steps per type: duplicate check, build, send, then add
        // locally. Adding after the send means the local manager never holds an entry that the
        // connection failed to send.
        if(prefs)
        {
            switch(constPanel.getPanelType())
            {
                case ORD:
                    // The lookup is asked with task1 and task2 in that order; whether the reversed
                    // pair counts as a duplicate is up to the manager.
                    if(par.connection().getBinaryManager().preferenceThatConcernsTasks(task1, task2) != null)
                    {
                        JOptionPane.showMessageDialog(this,"There is already a preference of that type between these tasks","Preference between tasks exists",JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    p = new BinaryPreference(task1.id(),task2.id(),constPanel.getUtility(),BinaryPreference.Type.ORD);
                    data[0]= p;
                    try {
                        // On IOException the dialog is disposed, the connection shut, and the
                        // method returns before the preference is added or the master panel
                        // refreshed.
                        par.connection().sendData("Sending Binary Preference data",1,data);
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(this,"Error sending data","I/O error",JOptionPane.ERROR_MESSAGE);
                        this.dispose();
                        par.connection().shutConn();
                        return;
                    }
                    par.connection().getBinaryManager().addPreference(p);
                    break;
                case DMIN:
                    if(par.connection().getDistMinBinaryManager().preferenceThatConcernsTasks(task1, task2) != null)
                    {
                        JOptionPane.showMessageDialog(this,"There is already a preference of that type between these tasks","Preference between tasks exists",JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // DMIN and DMAX preferences also carry the panel's distance value next to the
                    // utility.
                    p = new BinaryPreference(task1.id(),task2.id(),constPanel.getUtility(),constPanel.getDistance(),BinaryPreference.Type.DMIN);
                    data[0] = p;
                    try {
                        par.connection().sendData("Sending Distance min Preference data",1,data);
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(this,"Error sending data","I/O error",JOptionPane.ERROR_MESSAGE);
                        this.dispose();
                        par.connection().shutConn();
                        return;
                    }
                    par.connection().getDistMinBinaryManager().addPreference(p);
                    break;
                case DMAX:
                    if(par.connection().getDistMaxBinaryManager().preferenceThatConcernsTasks(task1, task2) != null)
                    {
                        JOptionPane.showMessageDialog(this,"There is already a preference of that type between these tasks","Preference between tasks exists",JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    p = new BinaryPreference(task1.id(),task2.id(),constPanel.getUtility(),constPanel.getDistance(),BinaryPreference.Type.DMAX);
                    data[0] = p;
                    try {
                        par.connection().sendData("Sending Distance max Preference data",1,data);
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(this,"Error sending data","I/O error",JOptionPane.ERROR_MESSAGE);
                        this.dispose();
                        par.connection().shutConn();
                        return;
                    }                    
                    par.connection().getDistMaxBinaryManager().addPreference(p);
                    break;
                case IMP:
                    if(par.connection().getImpBinaryManager().preferenceThatConcernsTasks(task1, task2) != null)
                    {
                        JOptionPane.showMessageDialog(this,"There is already a preference of that type between these tasks","Preference between tasks exists",JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // IMP preferences, like ORD, take only the two ids and the utility.
                    p = new BinaryPreference(task1.id(),task2.id(),constPanel.getUtility(),BinaryPreference.Type.IMP);
                    data[0] = p;
                    try {
                        par.connection().sendData("Sending Implication Preference data",1,data);
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(this,"Error sending data","I/O error",JOptionPane.ERROR_MESSAGE);
                        this.dispose();
                        par.connection().shutConn();
                        return;
                    }                    
                    par.connection().getImpBinaryManager().addPreference(p);
                    break;
            }
            // Reached after a successful add, or when the panel type matches none of the four
            // cases; either way the master panel reloads its preferences and the dialog closes.
            masterPanel.refreshPreferences();
            this.dispose();
        }
        else
        {
             // Same flow as the preference branch but without a utility, using each manager's
             // constraint lookup and addConstraint.
             switch(constPanel.getPanelType())
            {
                case ORD:
                    // Only constraints are checked here, so a preference already linking the same
                    // tasks does not block a constraint.
                    if(par.connection().getBinaryManager().constraintThatConcernsTasks(task1, task2) != null)
                    {
                        JOptionPane.showMessageDialog(this,"There is already a constraint of that type between these tasks","Constraint between tasks exists",JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    c = new BinaryConstraint(task1.id(),task2.id(),BinaryConstraint.Type.ORD);
                    data[0]= c;
                    try {
                        par.connection().sendData("Sending Binary Constraint data",1,data);
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(this,"Error sending data","I/O error",JOptionPane.ERROR_MESSAGE);
                        this.dispose();
                        par.connection().shutConn();
                        return;
                    }
                    par.connection().getBinaryManager().addConstraint(c);
                    break;
                case DMIN:
                    if(par.connection().getDistMinBinaryManager().constraintThatConcernsTasks(task1, task2) != null)
                    {
                        JOptionPane.showMessageDialog(this,"There is already a constraint of that type between these tasks","Constraint between tasks exists",JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // DMIN and DMAX constraints carry the panel's distance, while ORD and IMP
                    // constraints hold only the two task ids.
                    c = new BinaryConstraint(task1.id(),task2.id(),constPanel.getDistance(),BinaryConstraint.Type.DMIN);
                    data[0] = c;
                    try {
                        par.connection().sendData("Sending Distance min Constraint data",1,data);
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(this,"Error sending data","I/O error",JOptionPane.ERROR_MESSAGE);
                        this.dispose();
                        par.connection().shutConn();
                        return;
                    }
                    par.connection().getDistMinBinaryManager().addConstraint(c);
                    break;
                case DMAX:
                    if(par.connection().getDistMaxBinaryManager().constraintThatConcernsTasks(task1, task2) != null)
                    {
                        JOptionPane.showMessageDialog(this,"There is already a constraint of that type between these tasks","Constraint between tasks exists",JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    c = new BinaryConstraint(task1.id(),task2.id(),constPanel.getDistance(),BinaryConstraint.Type.DMAX);
                    data[0] = c;
                    try {
                        par.connection().sendData("Sending Distance max Constraint data",1,data);
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(this,"Error sending data","I/O error",JOptionPane.ERROR_MESSAGE);
                        this.dispose();
                        par.connection().shutConn();
                        return;
                    }
                    par.connection().getDistMaxBinaryManager().addConstraint(c);
                    break;
                case IMP:
                    if(par.connection().getImpBinaryManager().constraintThatConcernsTasks(task1, task2) != null)
                    {
                        JOptionPane.showMessageDialog(this,"There is already a constraint of that type between these tasks","Constraint between tasks exists",JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    c = new BinaryConstraint(task1.id(),task2.id(),BinaryConstraint.Type.IMP);
                    data[0] = c;
                    try {
                        par.connection().sendData("Sending Implication Constraint data",1,data);
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(this,"Error sending data","I/O error",JOptionPane.ERROR_MESSAGE);
                        this.dispose();
                        par.connection().shutConn();
                        return;
                    }                    
                    par.connection().getImpBinaryManager().addConstraint(c);
                    break;
            }
            // Refreshes the master panel's constraint view, not its preferences, before closing.
            masterPanel.refreshConstraints();
            this.dispose();
            
        }
  
  }

}
