/*
 * Shows subtasks in a ValidateCompletedSubTasks panel and reports the user's choice through the
 * parent MFrame's connection. Pressing OK sends the selected subtask indices and closes the
 * dialog. The message name is chosen by the solveValidate flag. Closing the window instead sends
 * an empty list under the same name. An IOException shows an error and shuts the connection.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.SubTask;
import gr.dormetix.csse.ai.myplanner.data.SubTaskIndex;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class MFrame_ValidateSubTasks extends JDialog {
	ValidateCompletedSubTasks panel1 = new ValidateCompletedSubTasks();
	MFrame par;
	boolean solveValidate;

	public MFrame_ValidateSubTasks(Frame parent, String title, boolean modal,
			final SubTask[] subTasks, final boolean solveValidate) {
		super(parent, title, modal);
		// Window events must be enabled for processWindowEvent to receive the closing event.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		par = (MFrame) parent;
		this.solveValidate = solveValidate;
		panel1.setSubTasks(subTasks);
		try {
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			jbInit();
			pack();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		final JDialog dialog = this;
		panel1.addOKButtonActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ArrayList<SubTaskIndex> data = panel1
						.getSelectedSubTaskIndeces();
				try {
					par.status("Communicating with SelfPlanner");
					if (solveValidate) {
						par.connection().sendData("Subtasks validated", data);
					} else {
						par.connection().sendData("Just Subtasks validated",
								data);
					}
					// dispose() raises WINDOW_CLOSED, not WINDOW_CLOSING, so closing through OK
					// does not also send the empty list.
					dispose();
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(dialog,
							"Error sending data", "I/O error",
							JOptionPane.ERROR_MESSAGE);
					dispose();
					par.connection().shutConn();
				}
			}
		});
	}

	public MFrame_ValidateSubTasks() {
		this(new Frame(), "MFrame_ValidateSubTasks", false, null, true);
	}

	/**
	 * Closing the window sends the message solveValidate picks, with an empty list. On
	 * IOException the connection is shut.
	 */
	protected void processWindowEvent(WindowEvent e) {
		// The superclass runs first and disposes the dialog under DISPOSE_ON_CLOSE; the message is
		// sent afterwards.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			try {
				par.connection().sendData(solveValidate ? "Subtasks validated" : "Just Subtasks validated",
						new ArrayList<SubTaskIndex>());
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(this, "Error sending data",
						"I/O error", JOptionPane.ERROR_MESSAGE);
				par.connection().shutConn();
			}
		}
	}

	private void jbInit() throws Exception {
		this.getContentPane().add(panel1);
	}
}
