/*
 * A dialog that shows one named task group through a TaskGroupPanel and offers the buttons Ok,
 * Delete and Cancel. Ok and Cancel both only close the dialog. Delete asks for confirmation, then
 * sends "Remove Task Group" with the group name to the server connection. It then deletes the
 * group from the connection's local data, refreshes the parent MFrame's task view and closes. An
 * IOException shows the message, closes the dialog and shuts the connection.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.Task;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MFrame_Group extends JDialog {

	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	MFrame par;
	JPanel jPanel1 = new JPanel();
	TaskGroupPanel groupPanel;
	JButton okBut = new JButton();
	JButton delBut = new JButton();
	JButton cancBut = new JButton();

	public MFrame_Group(Frame frame, String title, boolean modal, String groupName, Task[] tasks) {
		super(frame, title, modal);

		par=(MFrame)frame;
		// The group panel is built before jbInit, because jbInit adds it to the center.
		groupPanel = new TaskGroupPanel(groupName, tasks);

		try  {
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			jbInit();
			pack();
		} catch(Exception e) {
			e.printStackTrace();
		}
        
        	// The listeners need the dialog as the parent of their option panes, and `this` inside
        	// them would be the listener.
        	final JDialog thisDialog=this;
        
        	okBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ok saves nothing here and behaves the same as Cancel.
				dispose();
			}
		});
        
        	delBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				int cf=JOptionPane.showConfirmDialog(thisDialog, "WARNING: Are you sure you want to delete the whole group?", "Delete confirmation",
                    			JOptionPane.YES_NO_OPTION);
                    			if (cf==JOptionPane.YES_OPTION) {
                        			try {
                            				// The server call comes first. If it fails,
                            				// deleteGroup and refreshTasks are skipped, so the
                            				// local data keeps the group.
                            				par.connection().sendDataName("Remove Task Group", groupPanel.getGroupName());
                            				par.connection().getData().deleteGroup(groupPanel.getGroupName());
                            				par.refreshTasks();
                            				dispose();
                        			} catch (IOException ex) {
                            				JOptionPane.showMessageDialog(thisDialog, 
                                					ex.getMessage(), "Connection error", JOptionPane.ERROR_MESSAGE);
                            				dispose();
                            				par.connection().shutConn();
                                		}
                    			}
			}
		});
        
        	cancBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
	}

	public MFrame_Group() {
		this(new Frame(), "MFrame_Group", false, null, null);
	}

	private void jbInit() throws Exception  {
		panel1.setLayout(borderLayout1);
		okBut.setToolTipText("");
		okBut.setText("Ok");
		delBut.setText("Delete");
		cancBut.setText("Cancel");
		this.getContentPane().add(panel1);
		panel1.add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(okBut, null);
		jPanel1.add(delBut, null);
		jPanel1.add(cancBut, null);
		panel1.add(groupPanel, BorderLayout.CENTER);
	}

}
