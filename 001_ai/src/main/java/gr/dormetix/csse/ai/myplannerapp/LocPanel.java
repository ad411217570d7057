/*
 * Swing panel that shows the locations known to the parent frame's connection and lets the user
 * add, open or delete them. The locs array is fetched from the connection's location manager and
 * set as the list data, so a list index is an index into locs. refreshList and the delete handler
 * both re-fetch it to keep the two aligned. New and a double-click go to the frame's
 * openLocationDialog, with null for a new location. A delete changes the connection's data and
 * then sends a clone of the whole location manager.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.Location;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LocPanel extends JPanel {
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel jPanel2 = new JPanel();
    JPanel jPanel3 = new JPanel();
    JButton newBut = new JButton();
    JScrollPane jScrollPane1 = new JScrollPane();
    JList locList = new JList();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JButton deleteBut = new JButton();
	/**
	 * Entries whose id is -1 are shown but can be neither opened nor deleted.
	 */
	private Location[] locs;
	private MFrame par;
	private JDialog master;
    
    public LocPanel(MFrame parent,JDialog master) {
		this.par = parent;
		this.master = master;
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
		
		locs = parent.connection().getLocationManager().getLocations();
		
			
		locList.setListData(locs);
		
		final LocPanel instance = this;
		
		locList.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if(e.getClickCount()==2)
                {
                    if(locs == null || locs.length <= 0)
                        return;
                    int index =locList.locationToIndex(e.getPoint());
                    // Skips clicks on an empty list and on entries whose id is -1.
                    if(index < 0 || locs[index].id() == -1)
                        return;
                    parent.openLocationDialog(instance, locs[index]);
                }
            }
        });
    }
	
	/**
	 * Re-reads the locations from the connection's manager and replaces the list model, which also
	 * clears the current selection.
	 */
	public void refreshList()
	{
		locs = par.connection().getLocationManager().getLocations();
		
			
		locList.setListData(locs);
	}
    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        jPanel1.setLayout(borderLayout2);
        newBut.setText("New");
        newBut.addActionListener(new LocPanel_newBut_actionAdapter(this));
        jPanel3.setLayout(gridBagLayout1);
        deleteBut.setText("Delete");
        deleteBut.addActionListener(new LocPanel_deleteBut_actionAdapter(this));
        this.add(jPanel1, BorderLayout.CENTER);
        jPanel1.add(jPanel2,  BorderLayout.SOUTH);
        jPanel2.add(newBut, null);
        jPanel2.add(deleteBut, null);
        jPanel1.add(jPanel3, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(locList, null);
        // The list sits alone in a GridBagLayout cell that fills in both directions, with fixed
        // insets and internal padding setting its margins and size.
        jPanel3.add(jScrollPane1,         new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 85, 19, 74), -17, 59));
    }

    public void newBut_actionPerformed(ActionEvent e) {
        
		par.openLocationDialog(this,null);
    }

    /**
     * Deletes the selected location after confirmation. The list is refilled before the send, so a
     * failed send still leaves the location gone locally while the dialog closes and the
     * connection shuts.
     */
    public void deleteBut_actionPerformed(ActionEvent e) {
		int index =  locList.getSelectedIndex();
		if(index < 0 || locs == null || locs.length < 1) 
			return;
		
		Location loc = locs[index];
		if(loc.id() == -1)
			return;
		
		int result = JOptionPane.showConfirmDialog(this,"Are you sure you want to delete location\n "+ loc.toString(),"Delete confirmation",JOptionPane.YES_NO_OPTION);
        if(result ==  JOptionPane.YES_OPTION)
        {
			par.connection().getData().removeLocation(loc);
			locs =  par.connection().getLocationManager().getLocations();
			locList.setListData(locs);
			try {
                // Sends a clone of the whole location manager rather than only the removed
                // location, carrying the full current set after the removal.
                par.connection().sendData("Sending Location manager",par.connection().getLocationManager().clone());
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(this,"Error sending data","I/O error",JOptionPane.ERROR_MESSAGE);
				master.dispose();
				par.connection().shutConn();
			}
		}

    }


}
