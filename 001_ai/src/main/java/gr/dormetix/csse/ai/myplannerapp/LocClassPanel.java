/*
 * Swing panel that lists the location classes held by the parent frame's connection and lets the
 * user create, edit or delete them. The list is filled from the connection's location class
 * manager at construction and again after each delete. The same array is kept in locationClasses
 * and handed to the JList, so a list index maps straight to an array entry. New, Edit and a
 * double-click on a row all go to the frame's editLocClassDialog with this panel, passing null for
 * a new class. Delete removes the class from the connection's data and then sends its name over
 * the connection.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.LocationClass;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class LocClassPanel extends JPanel
{
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel jPanel2 = new JPanel();
    JPanel jPanel3 = new JPanel();
    JScrollPane jScrollPane1 = new JScrollPane();
    JPanel jPanel5 = new JPanel();
    GridLayout gridLayout1 = new GridLayout();
    JButton newConstBut = new JButton();
    JButton deleteConstBut = new JButton();
    JList list = new JList();
    JPanel jPanel7 = new JPanel();
    JLabel jLabel1 = new JLabel();
    MFrame par;
    JDialog master;
    BorderLayout borderLayout3 = new BorderLayout();
    BorderLayout borderLayout4 = new BorderLayout();
    JButton edBut = new JButton();
    /**
     * Every index read from the JList is used against this array, so it must be reassigned
     * together with setListData to stay aligned.
     */
    private LocationClass[] locationClasses;
    
    public LocClassPanel(MFrame par,JDialog master) {
        this.par = par;
        this.master = master;
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // Final reference to this panel for the anonymous listener below, where a bare this would
        // mean the listener itself.
        final LocClassPanel thisOne = this; 
        
        // Fills the list before the listener is attached, so the first double-click already sees a
        // loaded array.
        refreshLocationClasses();
        
        list.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // Only double-clicks open the editor; single clicks just change the selection.
                if(e.getClickCount()==2)
                {
                    if(locationClasses == null || locationClasses.length <= 0)
                        return;
                    // locationToIndex returns the row closest to the click, or -1 when the list is
                    // empty, so a click below the last row edits the last class.
                    int index =list.locationToIndex(e.getPoint());
                    if(index < 0 )
                        return;
                    par.editLocClassDialog(thisOne,locationClasses[index]);
                }
            }
        });
        
    }
    
    /**
     * Re-reads the location classes from the connection's manager and pushes them into the list;
     * the delete handler relies on it to resync. When the manager returns null, the previous list
     * contents stay on screen.
     */
    public void refreshLocationClasses()
    {
        locationClasses =  par.connection().getLocationClassManager().locationClasses();
        if(locationClasses == null || locationClasses.length < 0)
            return;
        list.setListData(locationClasses);
        
    }
    
    /**
     * Builds the layout: a title label at the top, the scrolling list in the centre, and the New,
     * Edit and Delete buttons in one row at the bottom, each wired through its own adapter class.
     */
    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        
        // Single selection keeps getSelectedIndex meaningful for Edit and Delete, which act on one
        // class.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jPanel1.setLayout(borderLayout2);
        jPanel3.setLayout(borderLayout3);
        jPanel2.setLayout(gridLayout1);
        newConstBut.setText("New");
        newConstBut.addActionListener(new LocClassPanel_newConstBut_actionAdapter(this));
        deleteConstBut.setText("Delete");
        deleteConstBut.addActionListener(new LocClassPanel_deleteConstBut_actionAdapter(this));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("Location Classes");
        jPanel7.setLayout(borderLayout4);
        edBut.setText("Edit");
        edBut.addActionListener(new LocClassPanel_edBut_actionAdapter(this));
        this.add(jPanel1, BorderLayout.CENTER);
        jPanel1.add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(jPanel5);
        jPanel5.add(newConstBut);
        jPanel5.add(edBut);
        jPanel5.add(deleteConstBut);
        jPanel1.add(jPanel3, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(list);
        jPanel1.add(jPanel7,  BorderLayout.NORTH);
        jPanel3.add(jScrollPane1,  BorderLayout.CENTER);
        jPanel7.add(jLabel1,  BorderLayout.CENTER);
    }

    /**
     * Passing null asks the frame's dialog for a new location class instead of editing an existing
     * one.
     */
    public void newConstBut_actionPerformed(ActionEvent e) {
        par.editLocClassDialog(this,null);
    }

    /**
     * With nothing selected, getSelectedIndex returns -1 and the handler does nothing.
     */
    public void edBut_actionPerformed(ActionEvent e) {
        int index = list.getSelectedIndex();
        if(index < 0)
            return;
        par.editLocClassDialog(this,locationClasses[index]);

    }

    /**
     * Deletes the selected class after a yes/no confirmation shown over the master dialog. Local
     * data is changed before the network send, so a failed send leaves the class removed locally
     * while the dialog closes and the connection shuts.
     */
    public void deleteConstBut_actionPerformed(ActionEvent e) {
        int index =  list.getSelectedIndex();
        if(index < 0 || locationClasses == null || locationClasses.length < 1) 
            return;
        
        LocationClass lc = locationClasses[index];
        
        // The prompt shows the class name with its first seven characters cut off.
        int result = JOptionPane.showConfirmDialog(master,"Are you sure you want to delete location class\n "+ lc.name().substring(7),"Delete confirmation",JOptionPane.YES_NO_OPTION);
        if(result ==  JOptionPane.YES_OPTION)
        {
            par.connection().getData().removeLocationClass(lc);
            // Reassigned right after removal, so the array matches the manager even if the send
            // below fails.
            locationClasses =  par.connection().getLocationClassManager().locationClasses();
            try {
                par.connection().sendData("Remove Location Class",lc.name());
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(this,"Error sending data","I/O error",JOptionPane.ERROR_MESSAGE);
                master.dispose();
                par.connection().shutConn();
            }
        }
        // Runs whether or not the user confirmed, refilling the list from the manager.
        refreshLocationClasses();

    }

}
