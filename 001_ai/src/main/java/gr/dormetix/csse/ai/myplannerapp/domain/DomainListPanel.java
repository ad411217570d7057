/*
 * Lists the domains held by the connection's domain manager, with OK, Delete and Cancel buttons.
 * The panel gives the buttons and the list no behaviour of its own. Callers attach listeners
 * through the add…Listener methods and read the current selection back.
 */
package gr.dormetix.csse.ai.myplannerapp.domain;

import gr.dormetix.csse.ai.myplanner.data.Domain;
import gr.dormetix.csse.ai.myplannerapp.MFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DomainListPanel extends JPanel {
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JScrollPane jScrollPane1 = new JScrollPane();
	JPanel jPanel2 = new JPanel();
	JList domainList = new JList<>();
	JButton jButton1 = new JButton();
	JButton jButton2 = new JButton();
	BorderLayout borderLayout2 = new BorderLayout();
	JButton jButton3 = new JButton();
	/**
	 * Holds the same array that was last given to the list, so positions here match list rows.
	 */
	private Domain[] domains;
	private MFrame par;

	public DomainListPanel(MFrame par) {
		this.par = par;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		par.connection().getDomainManager();
		refreshDomains();
	}
	
	/**
	 * Re-reads the full array each time and replaces the list contents. Call this after adding or
	 * deleting domains to bring the view up to date.
	 */
	public void refreshDomains(){
		domains = par.connection().getDomainManager().domains();
		domainList.setListData(domains);
	}
	
	public Domain[] getDomainsInList(){
		return domains;
	}
	
	public JList getDomainList(){
		return domainList;
	}
	
	/**
	 * jButton1 is the OK button.
	 */
	public void addOKActionListener(ActionListener listener){
		jButton1.addActionListener(listener);
	}
	
	/**
	 * jButton2 is the Delete button.
	 */
	public void addDelActionListener(ActionListener listener){
		jButton2.addActionListener(listener);
	}
	
	/**
	 * jButton3 is the Cancel button.
	 */
	public void addCancActionListener(ActionListener listener){
		jButton3.addActionListener(listener);
	}

    public void addDomainListMouseListener(MouseListener listener){
        domainList.addMouseListener(listener);
    }

    /**
     * Returns the list's current selection cast to Domain, or null when nothing is selected.
     */
    public Domain getDomain(int index){
        return (Domain)domainList.getSelectedValue();
    }

	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		jPanel1.setLayout(borderLayout2);
		jButton1.setText("OK");
		jButton2.setText("Delete");
		jButton3.setText("Cancel");
		this.add(jPanel1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(domainList);
		jPanel2.add(jButton1);
		jPanel2.add(jButton2);
		jPanel2.add(jButton3);
		jPanel1.add(jScrollPane1, BorderLayout.CENTER);
		jPanel1.add(jPanel2,  BorderLayout.SOUTH);
	}
	
}
