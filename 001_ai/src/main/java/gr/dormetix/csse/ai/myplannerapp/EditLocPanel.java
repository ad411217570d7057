/*
 * Panel in a dialog for creating a location, or for editing the distances from an existing one to
 * every other location. The constructor builds one LocationPair from this location to each other
 * location, skipping the id -1 entry and the location itself, and loads the stored distances when
 * editing. Double-clicking a row records its index and asks MFrame to open a distance dialog;
 * getPairDist and changePairDist then read and change that pair. OK either adds a new named
 * location with all its distances or writes back only the changed distances, then sends the
 * manager's clone over the connection.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.Location;
import gr.dormetix.csse.ai.myplanner.data.LocationPair;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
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
import javax.swing.SwingConstants;

public class EditLocPanel extends JPanel {
	BorderLayout borderLayout1 = new BorderLayout();

	JPanel jPanel1 = new JPanel();

	BorderLayout borderLayout2 = new BorderLayout();

	JPanel jPanel2 = new JPanel();

	JPanel jPanel3 = new JPanel();

	JButton okBut = new JButton();

	JPanel jPanel4 = new JPanel();

	JLabel jLabel1 = new JLabel();

	JTextField nameField = new JTextField();

	GridLayout gridLayout1 = new GridLayout();

	JScrollPane jScrollPane1 = new JScrollPane();

	JList locPairList = new JList();

	GridBagLayout gridBagLayout1 = new GridBagLayout();

	private JDialog master;

	private LocationPair[] pairs;

	JButton cancBut = new JButton();

	private LocPanel locPanel;

	private Location loc;

	private boolean edit = false;

	private MFrame par;

	/**
	 * The row last double-clicked. getPairDist and changePairDist work on pairs[index], so they
	 * depend on a double-click having set it.
	 */
	private int index;

	public EditLocPanel(Location location, MFrame par, JDialog master,
			LocPanel locPanel) {
		this.master = master;
		this.locPanel = locPanel;
		this.par = par;

		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Location[] locs = par.connection().getLocationManager().getLocations();

		// l counts the entries the pair loop skips: the id -1 entry, plus the edited location
		// itself when editing. For example, 5 locations while editing give 3 pairs.
		int l;
		if (location != null) {
			edit = true;
			loc = location;
			nameField.setText(loc.name());
			nameField.setEditable(false);
			nameField.setEnabled(false);
			l = 2;
		} else {
			// A new location gets the manager's highest id plus one and keeps the placeholder name
			// until OK.
			loc = new Location(par.connection().getLocationManager().getMaxId() + 1, "New Location");
			l = 1;
		}

		// With no other locations, pairs stays null and the method returns before the click
		// listener and list data are set. OK checks for a null pairs array.
		if (locs.length == l)
			return;

		pairs = new LocationPair[locs.length - l];

		int c = 0;
		for (int i = 0; i < locs.length; i++) {
			if ((locs[i].id() == -1) || (locs[i].id() == loc.id()))
				continue;

			pairs[c] = new LocationPair(loc, locs[i], 0);
			c++;
		}

		// Pairs start at distance 0. When editing, they are overwritten with the stored distances
		// so that OK can detect which ones changed.
		if (edit) {
			for (int i = 0; i < pairs.length; i++)
				pairs[i].changeDistance(par.connection().getLocationManager().getDistance(loc, pairs[i].getLocation2()));
		}

		final MFrame masterFrame = par;
		final EditLocPanel locDialog = this;
		locPairList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only double-clicks on a real row open the distance dialog; locationToIndex gives
				// -1 when the list is empty.
				if (e.getClickCount() == 2) {
					if ((pairs == null) || (pairs.length <= 0))
						return;

					index = locPairList.locationToIndex(e.getPoint());
					if (index < 0)
						return;

					masterFrame.openLocChangeDistDialog(locDialog);
				}
			}
		});

		locPairList.setListData(pairs);
	}

	public int getPairDist() {
		return pairs[index].getDistance();
	}

	public void changePairDist(int newDist) {
		pairs[index].changeDistance(newDist);
		// Setting the array again makes the row show the new distance.
		locPairList.setListData(pairs);
	}

	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		jPanel1.setLayout(borderLayout2);
		okBut.setText("OK");
		okBut.addActionListener(new EditLocPanel_okBut_actionAdapter(this));
		jPanel3.setLayout(gridBagLayout1);
		jPanel4.setLayout(gridLayout1);
		jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel1.setText("Location Name:   ");
		cancBut.setText("Cancel");
		cancBut
				.addActionListener(new EditLocPanel_cancBut_actionAdapter(this));
		this.add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(okBut, null);
		jPanel2.add(cancBut, null);
		jPanel1.add(jPanel3, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(locPairList, null);
		jPanel4.add(jLabel1, null);
		jPanel4.add(nameField, null);
		jPanel3.add(jScrollPane1, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(10, 85, 19, 74), -17, 59));
		jPanel3.add(jPanel4, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(9, 85, 0, 74), 27, 21));
	}

	public void okBut_actionPerformed(ActionEvent e) {
		boolean modified = false;

		// Create mode always counts as modified. Edit mode counts as modified only when a pair's
		// distance differs from the stored one.
		if (!edit) {
			modified = true;
			String name = nameField.getText().trim();
			// Rejects a blank name and the placeholder name given to new locations.
			if ((name == null) || name.equals("") || name.equals(" ") || name.equals("New Location")) {
				JOptionPane.showMessageDialog(this,
						"Choose a proper name for your location",
						"Incorrect name", JOptionPane.ERROR_MESSAGE);
				return;
			}

			// The name is set before addLocation so the manager stores the chosen name. Then the
			// distance of every pair is added, including any left at 0.
			loc.setName(name);
			par.connection().getLocationManager().addLocation(loc);
			if ((pairs != null) && (pairs.length > 0))
				for (int i = 0; i < pairs.length; i++)
					par.connection().getLocationManager().addDistance(loc, pairs[i].getLocation2(),
							pairs[i].getDistance());
		} else {
			if ((pairs != null) && (pairs.length > 0))
				for (int i = 0; i < pairs.length; i++)
					if (par.connection().getLocationManager().getDistance(loc, pairs[i].getLocation2())
							!= pairs[i].getDistance()) {
						par.connection().getLocationManager().changeDistance(loc, pairs[i].getLocation2(),
								pairs[i].getDistance());
						modified = true;
					}
		}

		// Refreshes the list before sending. The dialog closes on success and on an I/O failure,
		// and a failure also shuts the connection. If nothing changed, it just closes.
		if (modified) {
			locPanel.refreshList();
			try {
				par.connection().sendData("Sending Location manager", par.connection().getLocationManager().clone());
				master.dispose();
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(this, "Error sending data",
						"I/O error", JOptionPane.ERROR_MESSAGE);
				master.dispose();
				par.connection().shutConn();
			}
		} else
			master.dispose();
	}

	public void cancBut_actionPerformed(ActionEvent e) {
		master.dispose();
	}
}
