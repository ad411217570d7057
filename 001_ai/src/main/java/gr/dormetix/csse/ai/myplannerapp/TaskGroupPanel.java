/*
 * Shows a titled, scrolling list of the tasks in one group. The name and the array are kept as
 * given and returned unchanged by the getters.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.Task;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class TaskGroupPanel extends JPanel
{
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JLabel jLabel1 = new JLabel();
	JScrollPane jScrollPane1 = new JScrollPane();
	JList groupList = new JList();
	BorderLayout borderLayout2 = new BorderLayout();
	private String groupName;
	private Task[] tasks;

	public TaskGroupPanel(String groupName, Task[] tasks)
	{
		this.groupName = groupName;
		this.tasks = tasks;
		// The list is filled before jbInit places it in the scroll pane, and each task is shown
		// through its toString.
		groupList.setListData(tasks);
		try
		{
		    jbInit();
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		}
	}

	public String getGroupName()
	{
		return groupName;
	}

	public Task[] getTasks()
	{
		return tasks;
	}

	private void jbInit() throws Exception
	{
		this.setLayout(borderLayout1);
		jPanel1.setLayout(borderLayout2);
		jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		// groupName is read here, so it must be assigned before jbInit runs; a null name shows as
		// "null".
		jLabel1.setText("Task Group: "+groupName);
		this.add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jLabel1, BorderLayout.NORTH);
		jPanel1.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(groupList, null);
	}

}
