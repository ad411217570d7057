/*
 * A Swing panel for building one relation between two tasks: the user picks task A in the left
 * list, task B in the right list, and fills in a distance and a utility between them. The
 * constructor stores whether a preference or a constraint is being made and which kind, sets the
 * defaults, builds the layout through jbInit, and then loads the same task array into both lists.
 * The caller reads the result back through the getters, which map each list's selected row to the
 * task array.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.Task;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;

public class AddConstPanel extends JPanel {
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel jPanel2 = new JPanel();
    JPanel jPanel3 = new JPanel();
    JScrollPane jScrollPane1 = new JScrollPane();
    JScrollPane jScrollPane2 = new JScrollPane();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridLayout gridLayout1 = new GridLayout();
    JList list1 = new JList();
    JList list2 = new JList();
    JPanel jPanel7 = new JPanel();
    JLabel jLabel1 = new JLabel();
    GridLayout gridLayout2 = new GridLayout(2,1);
    JLabel jLabel3 = new JLabel();
    JPanel jPanel5 = new JPanel();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    FlowLayout flowLayout1 = new FlowLayout();
    /**
     * True for a preference, false for a constraint; only a preference enables the utility field,
     * and the flag picks the caption wording.
     */
    private boolean prefs;
    /**
     * Both lists are filled from this one array in the same order, so a selected row index in
     * either list is a direct index into it.
     */
    private Task[] tasks;
    ConstPanel.ConstType panelType;
    JLabel jLabel4 = new JLabel();
    JLabel jLabel5 = new JLabel();
    DurationPanel dist = new DurationPanel();
    JSpinner utility = new JSpinner();
    GridLayout gridLayout3 = new GridLayout(2,2);
    
    public AddConstPanel(boolean prefs, Task[] tasks, ConstPanel.ConstType type) {
      
      this.prefs=prefs;
      panelType = type;
      this.tasks = tasks;
      utility.setModel(new ZeroToInfSpinnerModel());
      // Preferences start with a utility of 10.0; constraints leave the spinner at its model's
      // starting value and disable it in jbInit.
      if(prefs) utility.setValue(new Double(10.0));
      // A maximum-distance relation starts at Integer.MAX_VALUE, the largest int, so an unedited
      // maximum is that value.
      if(type.equals(ConstPanel.ConstType.DMAX)) dist.setDuration(Integer.MAX_VALUE);
      try  {
        // jbInit runs before the lists are filled; an exception there is only printed, and the
        // panel is still built.
        jbInit();
      }
      catch(Exception e) {
        e.printStackTrace();
      }
      list1.setListData(tasks);
      list2.setListData(tasks);
    }
    
    public Task getTaskInFirstList(){
      // getSelectedIndex gives -1 when no row is selected, which returns null; selecting the third
      // row returns tasks[2].
      int index = list1.getSelectedIndex();
      if(index<0) return null;
      return tasks[index];
    }
    
    public Task getTaskInSecondList(){
      int index = list2.getSelectedIndex();
      if(index<0) return null;
      return tasks[index];
    }
    
    public ConstPanel.ConstType getPanelType(){
      return panelType;
    }

    public int getDistance(){
      return dist.getDuration();
    }

    public double getUtility(){
        // The spinner value is cast to Double before it is unwrapped.
        return ((Double) utility.getValue()).doubleValue();
    }

    
    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        jPanel1.setLayout(borderLayout2);
        jPanel3.setLayout(gridBagLayout1);
        jPanel2.setLayout(gridLayout1);
        jPanel5.setLayout(gridLayout3);
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        if(!prefs){
            jLabel5.setEnabled(false);
            utility.setEnabled(false);
            jLabel1.setText("Select two tasks to put a constraint between them of the form");
        }else{
            jLabel1.setText("Select two tasks to put a preference between them of the form");
        }
        // ORD and IMP relate the tasks without a distance, so they disable the distance label and
        // field; DMIN and DMAX keep both and only change the caption.
        switch(panelType){
          case ORD:
            jLabel4.setEnabled(false);
            dist.setEnabled(false);
            jLabel3.setText("A<B");
            break;
          case DMIN:
            jLabel3.setText("A has x minimum distance with B");
            break;
          case DMAX:
            jLabel3.setText("A has x maximum distance with B");
            break;
          case IMP:
            jLabel4.setEnabled(false);
            dist.setEnabled(false);
            jLabel3.setText("A->B");
            break;
        }
        jPanel7.setLayout(gridLayout2);
        jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
        this.add(jPanel1, BorderLayout.CENTER);
        jPanel1.add(jPanel2, BorderLayout.SOUTH);
        jPanel1.add(jPanel3, BorderLayout.CENTER);
        // Columns 0 and 2 of the grid hold the two lists, each growing with weight 1.0 and padded
        // by 162 pixels inside; column 1 holds the field panel.
        jPanel3.add(jScrollPane1,         new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 162, 162));
        jScrollPane1.getViewport().add(list1, null);
        jPanel3.add(jScrollPane2,         new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 162, 162));
        jScrollPane2.getViewport().add(list2, null);
        jLabel4.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel4.setText("Distance:   ");
        jLabel5.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel5.setText("Utility:   ");
        jPanel5.add(jLabel4);
        jPanel5.add(dist);
        jPanel5.add(jLabel5);
        jPanel5.add(utility);
        jPanel1.add(jPanel7, BorderLayout.NORTH);
        jPanel7.add(jLabel1);
        jPanel7.add(jLabel3);
        // The field panel sits between the two lists at its natural size, with no weight, and
        // spans the remaining rows.
        jPanel3.add(jPanel5,         new GridBagConstraints(1, 0, 1, GridBagConstraints.REMAINDER, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
  }
}
