/*
 * Two-column panel pairing a "Task Description:" label with a word-wrapping text area.
 * setDesription fills the area, and getDescription returns its text with surrounding whitespace
 * removed.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

@SuppressWarnings("serial")
public class DescriptionPanel extends JPanel
{
	JPanel jPanel1 = new JPanel();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTextArea descArea = new JTextArea();
	JLabel jLabel1 = new JLabel();
	BorderLayout borderLayout1 = new BorderLayout();
	GridLayout gridLayout1 = new GridLayout(1, 2);
	TitledBorder titledBorder1 = new TitledBorder("");
	public DescriptionPanel()
	{
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public String getDescription()
	{
		// trim() drops leading and trailing spaces and newlines, so "  Paint walls\n" comes back
		// as "Paint walls".
		return this.descArea.getText().trim();
	}
	public void setDesription(String desc) {
		this.descArea.setText(desc);
	}

	private void jbInit() throws Exception
	{
		this.setLayout(gridLayout1);
		this.descArea.setLineWrap(true);
		// Horizontal scrolling is off and lines wrap, so long text flows downward and only a
		// vertical bar can appear.
		this.jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		this.jScrollPane1.setBorder(BorderFactory.createLineBorder(Color.black));
		this.jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
		this.jLabel1.setText("Task Description:   ");
		this.jPanel1.setLayout(borderLayout1);
		this.jScrollPane1.getViewport().add(descArea);
		this.add(jScrollPane1, null);
		this.add(jPanel1, null);
		this.jPanel1.add(jLabel1, BorderLayout.NORTH);
		// Adding jScrollPane1 again moves it, because Swing removes a component that is already in
		// the container and re-adds it at the end. The final order is jPanel1 and then the scroll
		// pane, so the label sits in the left column and the text area in the right.
		this.add(jScrollPane1, null);
	}
}
