/*
 * A dialog that lists domains through a DomainListPanel and loads one into the given DomainPanel.
 * The user loads a domain by double-clicking it or by pressing OK. Delete, after a confirmation,
 * asks the server connection to remove the selected domain, then removes it from the local
 * DomainManager and refreshes the list. A connection error shows a message, closes the dialog and
 * shuts the connection.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.Domain;
import gr.dormetix.csse.ai.myplannerapp.domain.DomainListPanel;
import gr.dormetix.csse.ai.myplannerapp.domain.DomainPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class MFrame_DomainLoad extends JDialog {

	DomainListPanel panel1;
	BorderLayout borderLayout1 = new BorderLayout();
	private MFrame par;

	public MFrame_DomainLoad(Frame frame, String title, boolean modal, final DomainPanel domainPanel) {
		super(frame, title, modal);

		par=(MFrame)frame;
		// The list panel must exist before jbInit, because jbInit adds it to the content pane.
		panel1 = new DomainListPanel(par);

		try  {
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			jbInit();
			pack();
		} catch(Exception e) {
			e.printStackTrace();
		}
    
        	// The anonymous listeners need the dialog as a parent for their message boxes, and
        	// `this` inside them would refer to the listener itself.
        	final JDialog dialog=this;
        
		panel1.addDomainListMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {

				// Only double clicks count, and only when the list holds at least one domain.
				if (e.getClickCount()==2 && panel1.getDomainsInList()!=null && panel1.getDomainsInList().length>0) {

					// locationToIndex gives -1 only for an empty list. Otherwise it returns the
					// nearest row, even when the click falls below the last item.
					int index = panel1.getDomainList().locationToIndex(e.getPoint());
					if (index<0) return;
					
					// The DomainPanel receives the object returned by clone(), not the list's own
					// Domain instance.
					domainPanel.setDomain((Domain)panel1.getDomain(index).clone());

					dispose();
				}
			}
		});

		panel1.addOKActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {

				if (panel1.getDomainsInList()!=null && panel1.getDomainsInList().length>0) {

					int index = panel1.getDomainList().getSelectedIndex();
					// With no selection, OK just closes the dialog and leaves the DomainPanel
					// unchanged.
					if (index>=0) domainPanel.setDomain((Domain)panel1.getDomain(index).clone());

					dispose();
				}
				else dispose();
			}
		});
        
        	panel1.addDelActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {

				if (panel1.getDomainsInList()!=null && panel1.getDomainsInList().length>0) {

					int index = panel1.getDomainList().getSelectedIndex();
					// With no selection, Delete does nothing and the dialog stays open.
					if (index<0) return;
					
					int cf=JOptionPane.showConfirmDialog(dialog, "Are you sure you want to delete this domain?", "Delete confirmation",
                    				JOptionPane.YES_NO_OPTION);
                    			if (cf==JOptionPane.YES_OPTION) {
                       				try {
                           				Domain d=panel1.getDomain(index);
                           				// The server is told first. If that call throws
                           				// IOException, the local removal and the refresh never
                           				// run.
                           				par.connection().sendDataName("Remove Domain",d.name());
                           				par.connection().getDomainManager().removeDomain(d);
                           				panel1.refreshDomains();
                      				} catch (IOException ex) {
                           				JOptionPane.showMessageDialog(dialog, 
                            					ex.getMessage(), "Connection error", JOptionPane.ERROR_MESSAGE);
                           				dispose();
                            				par.connection().shutConn();
                        			}
                    			}
				}
			}
		});
		
		panel1.addCancActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				dispose();
			}
		});
	}

	public MFrame_DomainLoad() {
		this(new Frame(), "MFrame_DomainLoad", false, null);
	}

	private void jbInit() throws Exception  {
		this.getContentPane().add(panel1);
	}

}
