/*
 * Swing panel, shown inside a dialog, that creates a location class or edits which locations
 * belong to one. The constructor builds the widgets and fills the list with a checkable row for
 * each location that is not a LocationAnywhere, ticking the rows already in the class. Clicking a
 * row toggles its tick. OK runs save, which checks a new name against the location class manager,
 * copies the ticks into the class, registers a new class, sends a clone over the connection and
 * asks the owning LocClassPanel to refresh. A null class argument means create mode, and only then
 * is the name field editable.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.Location;
import gr.dormetix.csse.ai.myplanner.data.LocationAnywhere;
import gr.dormetix.csse.ai.myplanner.data.LocationClass;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

public class EditLocClassPanel extends JPanel {
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JButton okBut = new JButton();
	JButton cancBut = new JButton();
	JScrollPane jScrollPane1 = new JScrollPane();
	JLabel jLabel1 = new JLabel();
	JList list = new JList();
	JTextField nameField = new JTextField();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	/**
	 * Built by initList in the constructor, in the same order as the list rows; save reads each
	 * entry's tick back from here.
	 */
	ListBox.CheckableItem[] listItems;
	MFrame par;
	LocationClass lc;
	JDialog owner;
	LocClassPanel lcPanel;

	public EditLocClassPanel(MFrame par, JDialog owner, LocClassPanel lcPanel,
			LocationClass lc) {
		this.par = par;
		this.lc = lc;
		this.owner = owner;
		this.lcPanel = lcPanel;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Edit mode: shows the name without its first seven characters and locks the field,
		// because save only checks names for new classes.
		if (lc != null) {
			nameField.setText(lc.name().substring(7));
			nameField.setEditable(false);
		}

		initList();
		list.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {

				// With single selection the clicked row is the selected one. updateUI repaints it
				// because the tick changes inside the item, not in the list data.
				ListBox.CheckableItem c = (ListBox.CheckableItem) list.getSelectedValue();

				if (c == null)
					return;

				if (c.isSelected())
					c.setSelected(false);
				else
					c.setSelected(true);

				list.updateUI();
			}
		});

		okBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
				// A refused new name leaves lc null and the dialog open.
				if (EditLocClassPanel.this.lc != null)
					owner.dispose();
			}
		});

		cancBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				owner.dispose();
			}
		});

	}

	private void initList() {
		// Locations come straight from the connection's location manager, so the list matches
		// whatever the manager holds when the dialog opens.
		Location[] locs = removeAnywhere(par.connection()
				.getLocationManager().getLocations());
		String[] s = new String[locs.length];
		for (int i = 0; i < locs.length; i++)
			s[i] = locs[i].name();
		listItems = ListBox.createData(s, locs);

		for (int i = 0; i < listItems.length; i++)
			if (containsLoc((Location) listItems[i].getItem()))
				listItems[i].setSelected(true);

		list.setListData(listItems);
		list.updateUI();
	}

	/**
	 * Works in two passes: the first counts the non-LocationAnywhere entries to size the array,
	 * the second copies them in order. For example, 5 locations with 1 LocationAnywhere give a
	 * 4-element array.
	 */
	private static Location[] removeAnywhere(Location[] locs) {
		int k = 0;
		int count = locs.length;

		for (int i = 0; i < locs.length; i++)
			if (locs[i] instanceof LocationAnywhere)
				count--;

		Location[] l = new Location[count];
		for (int i = 0; i < locs.length; i++) {
			if (!(locs[i] instanceof LocationAnywhere)) {
				l[k] = locs[i];
				k++;
			}
		}

		return l;
	}

	/**
	 * Matches by name against lc.locations(). In create mode lc is null, so no row starts ticked.
	 */
	private boolean containsLoc(Location loc) {
		if (lc == null)
			return false;

		String[] locs = lc.locations();
		for (int i = 0; i < locs.length; i++)
			if (locs[i].equals(loc.name()))
				return true;

		return false;
	}

	private void save() {
		// mod stays true when editing an existing class and becomes false when creating one; only
		// a new class is added to the manager.
		boolean mod = true;

		if (lc == null) {
			mod = false;
			LocationClass lc2 = null;
			String name = nameField.getText().trim();

			lc2 = par.connection().getLocationClassManager()
					.getLocationClass(name);

			// On a duplicate name it warns and returns before anything changes.
			if (lc2 != null) {
				JOptionPane.showMessageDialog(owner,
						"A location class with this name already exists",
						"Name exists", JOptionPane.ERROR_MESSAGE);
				return;
			}

			// otherwise, we are safe to create it
			lc = new LocationClass(-10, name);
		}

		// locations...
		for (int i = 0; i < listItems.length; i++) {
			// Every row is applied: ticked locations are added and unticked ones removed, so the
			// class ends up matching the list exactly.
			String l = ((Location) listItems[i].getItem()).name();

			if (listItems[i].isSelected())
				lc.addLocation(l);
			else
				lc.removeLocation(l);
		}

		Object[] data = new Object[1];

		if (!mod)
			par.connection().getLocationClassManager().addLocationClass(lc);

		// The payload is one element, the clone of lc, sent with code 1.
		data[0] = lc.clone();

		try {
			par.connection().sendData("Sending Location Class data", 1, data);
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, "Error sending data",
					"I/O error", JOptionPane.ERROR_MESSAGE);
			// On a send failure the dialog closes and the connection shuts down; the return skips
			// the panel refresh.
			owner.dispose();
			par.connection().shutConn();
			return;
		}

		lcPanel.refreshLocationClasses();
	}

	/**
	 * Layout: the name row on top, the scrollable list in the centre, and OK and Cancel at the
	 * bottom. ListBox draws each row with its tick.
	 */
	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		list.setCellRenderer(new ListBox());
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setBorder(new EmptyBorder(0, 4, 0, 0));
		okBut.setText("OK");
		cancBut.setText("Cancel");
		jLabel1.setText("Location Class: ");
		jPanel1.setLayout(gridBagLayout1);
		this.add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(okBut, null);
		jPanel2.add(cancBut, null);
		this.add(jScrollPane1, BorderLayout.CENTER);
		this.add(jPanel1, BorderLayout.NORTH);
		jScrollPane1.getViewport().add(list, null);
		jPanel1.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						11, 105, 11, 0), 0, 0));
		jPanel1.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 5, 30), 50, 0));
	}
}
