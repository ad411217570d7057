package gr.dormetix.csse.ai.myplannerapp;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders the CheckableItem entries of a JList as check boxes showing the item's label and
 * ticked state. The lists toggle an item themselves on a click and then repaint.
 */
@SuppressWarnings("serial")
public class ListBox extends JCheckBox implements ListCellRenderer {

	public ListBox() {
		setOpaque(true);
	}

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		setEnabled(list.isEnabled());
		setSelected(((CheckableItem) value).isSelected());
		setFont(list.getFont());
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		setText(value.toString());
		return this;
	}

	/**
	 * One item per index, pairing labels[i] with items[i]. Items start unticked.
	 */
	public static CheckableItem[] createData(String[] labels, Object[] items) {
		CheckableItem[] data = new CheckableItem[labels.length];
		for (int i = 0; i < labels.length; i++)
			data[i] = new CheckableItem(labels[i], items[i]);
		return data;
	}

	/**
	 * As createData(labels, items), with l added to every item.
	 */
	public static CheckableItem[] createData(String[] labels, Object[] items, ActionListener l) {
		CheckableItem[] data = createData(labels, items);
		for (int i = 0; i < data.length; i++)
			data[i].addActionListener(l);
		return data;
	}

	/**
	 * A labelled payload with a ticked state. Every setSelected call notifies the listeners with
	 * the item as the event source.
	 */
	public static class CheckableItem {
		private String label;
		private Object item;
		private boolean selected;
		private ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();

		public CheckableItem(String label, Object item) {
			this.label = label;
			this.item = item;
			selected = false;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
			ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, label);
			for (int i = 0; i < listeners.size(); i++)
				listeners.get(i).actionPerformed(e);
		}

		public Object getItem() {
			return item;
		}

		public void addActionListener(ActionListener l) {
			listeners.add(l);
		}

		public void removeActionListener(ActionListener l) {
			listeners.remove(l);
		}

		public String toString() {
			return label;
		}
	}
}
