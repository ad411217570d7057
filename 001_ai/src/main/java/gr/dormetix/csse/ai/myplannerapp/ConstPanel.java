/*
 * Swing panel that shows, side by side, the active binary constraints and preferences of one kind,
 * chosen by ConstType, with New and Delete buttons under each list. The kind decides which manager
 * of par.connection() supplies the data. The constructor and the two refresh methods copy
 * activeConstraints() and activePreferences() into the array fields and into the JLists, so a list
 * index can be used to look up the array element. New buttons hand off to par's add dialogs after
 * a two-task check. Delete buttons remove the selected item from the manager, reload the list,
 * then send a named removal message, closing master and the connection if sending fails.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.BinaryConstraint;
import gr.dormetix.csse.ai.myplanner.data.BinaryPreference;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class ConstPanel extends JPanel
{
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel jPanel2 = new JPanel();
	JPanel jPanel3 = new JPanel();
	JScrollPane jScrollPane1 = new JScrollPane();
	JPanel jPanel4 = new JPanel();
	JScrollPane jScrollPane2 = new JScrollPane();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JPanel jPanel5 = new JPanel();
	JPanel jPanel6 = new JPanel();
	GridLayout gridLayout1 = new GridLayout();
	JButton newConstBut = new JButton();
	JButton deleteConstBut = new JButton();
	JButton newPrefBut = new JButton();
	JButton deletePrefBut = new JButton();
	/**
	 * constList and prefList show the constraints and preferences arrays. The delete handlers turn
	 * the selected index back into an element of those same arrays.
	 */
	JList constList = new JList();
	JList prefList = new JList();
	JPanel jPanel7 = new JPanel();
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	GridLayout gridLayout2 = new GridLayout();
	JLabel jLabel3 = new JLabel();
	JPanel jPanel8 = new JPanel();
	/**
	 * Owner frame. Its connection() gives the managers, the task count, sendData and shutConn.
	 */
	MFrame par;
	/**
	 * Dialog that is disposed when a removal cannot be sent.
	 */
	JDialog master;
	private BinaryConstraint[] constraints;
	private BinaryPreference[] preferences;
	/**
	 * Set once in the constructor. Every switch below uses it to pick the manager.
	 */
	ConstType panelType;

	
	/**
	 * Builds the widgets, then loads both lists from the manager that matches type.
	 */
	public ConstPanel(MFrame par, JDialog master, ConstType type)
	{
		this.par = par;
		this.master = master;
		panelType = type;
		try
		{
			// An exception during layout is only printed, so the panel is still created and the
			// data is still loaded.
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		switch (type) {
		case ORD:
			this.constraints = par.connection().getBinaryManager().activeConstraints();
			this.preferences = par.connection().getBinaryManager().activePreferences();
			break;
			
		case DMIN:
			this.constraints = par.connection().getDistMinBinaryManager().activeConstraints();
			this.preferences = par.connection().getDistMinBinaryManager().activePreferences();
			break;
			
		case DMAX:
			this.constraints = par.connection().getDistMaxBinaryManager().activeConstraints();
			this.preferences = par.connection().getDistMaxBinaryManager().activePreferences();
			break;
			
		case IMP:
			this.constraints = par.connection().getImpBinaryManager().activeConstraints();
			this.preferences = par.connection().getImpBinaryManager().activePreferences();
			break;
		}
		// Null or empty arrays are not pushed, so an empty list is never handed a null array.
		if (this.constraints != null && this.constraints.length > 0)
		{
			this.constList.setListData(this.constraints);
		}
		if (this.preferences != null && this.preferences.length > 0)
		{
			this.prefList.setListData(this.preferences);
		}
	}
	
	public ConstType getPanelType() {
		return this.panelType;
	}

	/**
	 * Re-reads only this kind's constraints from its manager and shows them. Preferences are left
	 * as they are.
	 */
	public void refreshConstraints()
	{
		switch (this.panelType) {
		case ORD:
			this.constraints = par.connection().getBinaryManager().activeConstraints();
			break;
			
		case DMIN:
			this.constraints = par.connection().getDistMinBinaryManager().activeConstraints();
			break;
			
		case DMAX:
			this.constraints = par.connection().getDistMaxBinaryManager().activeConstraints();
			break;
			
		case IMP:
			this.constraints = par.connection().getImpBinaryManager().activeConstraints();
			break;
		}
		if (this.constraints != null && this.constraints.length > 0)
		{
			this.constList.setListData(this.constraints);
		}
	}

	/**
	 * Same as refreshConstraints but for the preference array and prefList only.
	 */
	public void refreshPreferences()
	{
		switch (this.panelType) {
		case ORD:
			this.preferences = par.connection().getBinaryManager().activePreferences();
			break;
			
		case DMIN:
			this.preferences = par.connection().getDistMinBinaryManager().activePreferences();
			break;
			
		case DMAX:
			this.preferences = par.connection().getDistMaxBinaryManager().activePreferences();
			break;
			
		case IMP:
			this.preferences = par.connection().getImpBinaryManager().activePreferences();
			break;
		}
		if (this.preferences != null && this.preferences.length > 0)
		{
			this.prefList.setListData(this.preferences);
		}
	}
	
	private void jbInit() throws Exception
	{
		this.setLayout(borderLayout1);
		this.jPanel1.setLayout(borderLayout2);
		this.jPanel3.setLayout(gridBagLayout1);
		// gridLayout1 is a single row, so the three sub-panels added below (constraint buttons,
		// the empty jPanel8, preference buttons) take equal thirds. This lines each button group
		// up under its list.
		this.jPanel2.setLayout(gridLayout1);
		this.newConstBut.setText("New");
		this.newConstBut.addActionListener(new
				ConstPanel_newConstBut_actionAdapter(this));
		this.deleteConstBut.setText("Delete");
		this.deleteConstBut.addActionListener(new
				ConstPanel_deleteConstBut_actionAdapter(this));
		this.newPrefBut.setText("New");
		this.newPrefBut.addActionListener(new
				ConstPanel_newPrefBut_actionAdapter(this));
		this.deletePrefBut.setText("Delete");
		this.deletePrefBut.addActionListener(new
				ConstPanel_deletePrefBut_actionAdapter(this));
		this.jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		this.jLabel1.setText("Constraints");
		this.jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
		// jPanel7 is also a single-row grid: "Constraints", the text-less jLabel2 and
		// "Preferences" fill three equal cells, matching the button row.
		this.jPanel7.setLayout(gridLayout2);
		this.jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
		this.jLabel3.setText("Preferences");
		this.add(this.jPanel1, BorderLayout.CENTER);
		this.jPanel1.add(this.jPanel2, BorderLayout.SOUTH);
		this.jPanel2.add(this.jPanel5);
		this.jPanel5.add(this.newConstBut);
		this.jPanel5.add(this.deleteConstBut);
		this.jPanel2.add(this.jPanel8);
		this.jPanel2.add(this.jPanel6);
		this.jPanel6.add(this.newPrefBut);
		this.jPanel6.add(this.deletePrefBut);
		this.jPanel1.add(this.jPanel3, BorderLayout.CENTER);
		// The constraint list goes in grid column 0 and the preference list in column 2. Both have
		// weight 1.0 in x and y, so they split extra space equally, while jPanel4 sits in column 1
		// between them.
		this.jPanel3.add(this.jScrollPane1,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
						, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), -123, 162));
		this.jScrollPane1.getViewport().add(this.constList);
		this.jPanel3.add(this.jScrollPane2,
				new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0
						, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 1), -123, 162));
		this.jScrollPane2.getViewport().add(this.prefList);
		this.jPanel1.add(this.jPanel7, BorderLayout.NORTH);
		this.jPanel7.add(this.jLabel1);
		this.jPanel7.add(this.jLabel2);
		this.jPanel7.add(this.jLabel3);
		this.jPanel3.add(this.jPanel4,
				new GridBagConstraints(1, 0, -1000, 1, 1.0, 0.0
						, GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 1, 280));
	}
	
	/**
	 * The four kinds a panel can manage. Each selects one manager, and the message names used when
	 * removing.
	 */
	public enum ConstType {
		ORD,
		DMIN,
		DMAX,
		IMP}



	/**
	 * Opens the add-constraint dialog with this panel only when the task manager holds at least
	 * two tasks. With size() of 0 or 1 the test size() < 2 holds, so an error box is shown and
	 * nothing else happens.
	 */
	public void newConstBut_actionPerformed(ActionEvent e)
	{
		if (this.par.connection().getTaskManager().size() < 2)
		{
			JOptionPane.showMessageDialog(this
					, "You need to add more tasks"
					, "Fewer than 2 tasks exist"
					, JOptionPane.ERROR_MESSAGE);
		}
		else
			this.par.openAddConstraintDialog(this);
	}

	/**
	 * Deletes the constraint selected in constList after a Yes/No confirmation. It returns
	 * silently when nothing is selected (index -1) or the array is null or empty. Otherwise the
	 * index picks the element from the constraints field, the same array that was given to the
	 * list.
	 */
	public void deleteConstBut_actionPerformed(ActionEvent e)
	{
		int index = this.constList.getSelectedIndex();
		BinaryConstraint c;
		int result;
		
		if((index < 0) || (this.constraints == null) || (this.constraints.length < 1))
			return;
		c = this.constraints[index];
		// Any answer other than YES, including closing the dialog, leaves the manager, the list
		// and the connection unchanged.
		result = JOptionPane.showConfirmDialog(this
				, "Are you sure you want to delete constraint\n " + c.toString()
				, "Delete confirmation"
				, JOptionPane.YES_NO_OPTION);
		if (result == JOptionPane.YES_OPTION) {
			// In every case the item is removed locally and the list is reloaded from
			// activeConstraints() before the removal is sent. If sending fails, the local removal stays,
			// the dialog is closed and the connection is shut.
			switch (this.panelType) {
			case ORD:
				this.par.connection().getBinaryManager().removeContraint(c);
				this.constraints = this.par.connection().getBinaryManager().activeConstraints();
				this.constList.setListData(this.constraints);
				try {
					// The message name tells the receiver which kind of constraint is being
					// removed. Each case sends its own name with the same object c.
					this.par.connection().sendData("Remove Binary Constraint", c);
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(this
							, "Error sending data", "I/O error"
							, JOptionPane.ERROR_MESSAGE);
					this.master.dispose();
					this.par.connection().shutConn();
				}
				break;
				
			case DMIN:
				this.par.connection().getDistMinBinaryManager().removeContraint(c);
				this.constraints = this.par.connection().getDistMinBinaryManager().activeConstraints();
				this.constList.setListData(this.constraints);
				try {
					this.par.connection().sendData("Remove Distance min Constraint", c);
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(this
							, "Error sending data", "I/O error"
							, JOptionPane.ERROR_MESSAGE);
					this.master.dispose();
					this.par.connection().shutConn();
				}
				break;
				
			case DMAX:
				this.par.connection().getDistMaxBinaryManager().removeContraint(c);
				this.constraints = this.par.connection().getDistMaxBinaryManager().activeConstraints();
				this.constList.setListData(this.constraints);
				try {
					this.par.connection().sendData("Remove Distance max Constraint", c);
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(this
							, "Error sending data", "I/O error"
							, JOptionPane.ERROR_MESSAGE);
					this.master.dispose();
					this.par.connection().shutConn();
				}
				break;
				
			case IMP:
				this.par.connection().getImpBinaryManager().removeContraint(c);
				this.constraints = this.par.connection().getImpBinaryManager().activeConstraints();
				this.constList.setListData(this.constraints);
				try {
					this.par.connection().sendData("Remove Implication Constraint", c);
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(this
							, "Error sending data", "I/O error"
							, JOptionPane.ERROR_MESSAGE);
					this.master.dispose();
					this.par.connection().shutConn();
				}
				break;
			}

		}

	}

	/**
	 * Like newConstBut_actionPerformed, but opens the add-preference dialog. It needs at least two
	 * tasks too.
	 */
	public void newPrefBut_actionPerformed(ActionEvent e)
	{
		if (this.par.connection().getTaskManager().size() < 2)
		{
			JOptionPane.showMessageDialog(this
					, "You need to add more tasks"
					, "Fewer than 2 tasks exist"
					, JOptionPane.ERROR_MESSAGE);
		}
		else
			this.par.openAddPreferenceDialog(this);
	}

	/**
	 * Deletes the preference selected in prefList. It follows the same guards and confirmation as
	 * deleteConstBut_actionPerformed, but uses removePreference and "Preference" message names.
	 */
	public void deletePrefBut_actionPerformed(ActionEvent e)
	{
		int index = this.prefList.getSelectedIndex();
		BinaryPreference p;
		int result;
		
		if((index < 0) || (this.preferences == null) || (this.preferences.length < 1))
			return;
		// p is read before the confirmation so the prompt can show its toString().
		p = this.preferences[index];
		result = JOptionPane.showConfirmDialog(this
				, "Are you sure you want to delete preference\n " + p.toString()
				, "Delete confirmation"
				, JOptionPane.YES_NO_OPTION);
		if (result == JOptionPane.YES_OPTION) {
			// The preference is removed locally first, then the list is reloaded from
			// activePreferences(), then the removal is sent. A send failure closes the dialog and the
			// connection without restoring the item.
			switch (this.panelType) {
			case ORD:
				this.par.connection().getBinaryManager().removePreference(p);
				this.preferences = this.par.connection().getBinaryManager().activePreferences();
				this.prefList.setListData(this.preferences);
				try {
					this.par.connection().sendData("Remove Binary Preference", p);
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(this
							, "Error sending data", "I/O error"
							, JOptionPane.ERROR_MESSAGE);
					this.master.dispose();
					this.par.connection().shutConn();
				}
				break;
				
			case DMIN:
				this.par.connection().getDistMinBinaryManager().removePreference(p);
				this.preferences = this.par.connection().getDistMinBinaryManager().activePreferences();
				this.prefList.setListData(this.preferences);
				try {
					this.par.connection().sendData("Remove Distance min Preference", p);
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(this
							, "Error sending data", "I/O error"
							, JOptionPane.ERROR_MESSAGE);
					this.master.dispose();
					this.par.connection().shutConn();
				}
				break;
				
			case DMAX:
				this.par.connection().getDistMaxBinaryManager().removePreference(p);
				this.preferences = this.par.connection().getDistMaxBinaryManager().activePreferences();
				this.prefList.setListData(this.preferences);
				try {
					this.par.connection().sendData("Remove Distance max Preference", p);
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(this
							, "Error sending data", "I/O error"
							, JOptionPane.ERROR_MESSAGE);
					this.master.dispose();
					this.par.connection().shutConn();
				}
				break;
				
			case IMP:
				this.par.connection().getImpBinaryManager().removePreference(p);
				this.preferences = this.par.connection().getImpBinaryManager().activePreferences();
				this.prefList.setListData(this.preferences);
				try {
					this.par.connection().sendData("Remove Implication Preference", p);
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(this
							, "Error sending data", "I/O error"
							, JOptionPane.ERROR_MESSAGE);
					this.master.dispose();
					this.par.connection().shutConn();
				}
				break;
			}
		}

	}
}
