/*
 * Shows sub-tasks as a checkable list with an OK button and reports which ones the user ticked.
 * setSubTasks fills the list with labels and keeps the items. Each click toggles the tick of the
 * selected item. getSelectedSubTaskIndeces then turns the ticked items into SubTaskIndex values.
 * Call setSubTasks first, since listItems stays null until then.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.SubTask;
import gr.dormetix.csse.ai.myplanner.data.SubTaskIndex;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

public class ValidateCompletedSubTasks extends JPanel 
{
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JButton okButton = new JButton();
	BorderLayout borderLayout2 = new BorderLayout();
	JScrollPane jScrollPane1 = new JScrollPane();
	JList list = new JList();
	JPanel jPanel3 = new JPanel();
	BorderLayout borderLayout3 = new BorderLayout();
	JLabel jLabel1 = new JLabel();
	private ListBox.CheckableItem[] listItems;

	public ValidateCompletedSubTasks() 
	{
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		list.addMouseListener(new MouseAdapter()
		{

			public void mouseClicked(MouseEvent e)
			{
				// With single selection, a click selects the clicked row, so that item is toggled;
				// clicking it again unticks it.
				ListBox.CheckableItem c =(ListBox.CheckableItem)list. getSelectedValue();
				if(c==null)
					return;
				if(c.isSelected())
					c.setSelected(false);
				else
					c.setSelected(true);
				
				// Repaints the list so the changed check mark appears.
				list.updateUI();
			}
			
		});
	}

	public void setSubTasks(SubTask[] subTasks)
	{
		String[] s = new String[subTasks.length];
		for(int i=0;i<subTasks.length;i++)
		{
			// Part numbers count parts already done. With 2 done, 3 in the first row of subTasks()
			// and this sub-task first among them, the label reads Part: 3/5.
			int length = subTasks[i].partOf().subTasks()[0].length+subTasks[i].partOf().partsDone();
			int subIndex = subTasks[i].partOf().getSubTaskIndex(subTasks[i])+subTasks[i].partOf().partsDone()+1;
			s[i] = subTasks[i].partOf().name()+" Part: "+
				subIndex+"/"+length+" at "+subTasks[i].getStartTime();
			
		}
		// Each item pairs a label with its SubTask, which getItem returns later.
		listItems = ListBox.createData(s,subTasks);
		
		list.setListData(listItems);
		list.updateUI();
	}
	
	public ArrayList<SubTaskIndex> getSelectedSubTaskIndeces()
	{
		ArrayList<SubTaskIndex> selectedSubTaskIndeces = new ArrayList<SubTaskIndex>();
		for(int i=0;i<listItems.length;i++)
		{
			SubTask s = (SubTask)listItems[i].getItem();
			if(listItems[i].isSelected())
				selectedSubTaskIndeces.add(new SubTaskIndex(s.partOf().id(),0,s.partOf().getSubTaskIndex(s)));
		}
		
		return selectedSubTaskIndeces;
	}
	
	public void addOKButtonActionListener(ActionListener l)
	{
		okButton.addActionListener(l);
	}
	
	private void jbInit() throws Exception 
	{
		setLayout(borderLayout1);
		// ListBox draws each item with its check state.
		list.setCellRenderer(new ListBox());
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setBorder(new EmptyBorder(0, 4, 0, 0));
		okButton.setText("OK");
		jPanel2.setLayout(borderLayout2);
		jPanel3.setLayout(borderLayout3);
		jLabel1.setText("Tick the subtasks which you have completed");
		add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(okButton, null);
		add(jPanel2, BorderLayout.CENTER);
		jPanel2.add(jScrollPane1, BorderLayout.CENTER);
		add(jPanel3, BorderLayout.NORTH);
		jPanel3.add(jLabel1, BorderLayout.WEST);
		jScrollPane1.getViewport().add(list, null);
	}
}
