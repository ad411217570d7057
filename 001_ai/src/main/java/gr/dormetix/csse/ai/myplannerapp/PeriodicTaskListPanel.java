/*
 * Shows one checkable list entry per part of a periodic task and lets the user choose which parts
 * to keep. setPeriodicParts builds a label for each part from its release (and, for weekly,
 * deadline) date, checks every part that is not omitted, and stores the entries in listItems,
 * index-aligned with the parts array. Clicking an entry toggles it. Each of the seven day toggle
 * buttons checks or unchecks every entry whose label starts with its day name. Daily entries
 * report changes back through itemListener so their day button stays in step. getPeriods reads the
 * final check states keyed by release date, so setPeriodicParts must have run with non-null parts
 * before it or removeCheckItemListeners is called.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.PeriodicPrefs;
import gr.dormetix.csse.ai.myplanner.data.Task;
import gr.dormetix.csse.ai.myplannerapp.ListBox.CheckableItem;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class PeriodicTaskListPanel extends JPanel {

	BorderLayout borderLayout1 = new BorderLayout();

	JPanel jPanel1 = new JPanel();

	BorderLayout borderLayout2 = new BorderLayout();

	JPanel jPanel2 = new JPanel();

	JPanel jPanel3 = new JPanel();

	BorderLayout borderLayout3 = new BorderLayout();

	JLabel numOfPeriodsLabel = new JLabel();

	JScrollPane jScrollPane1 = new JScrollPane();

	JList list = new JList();

	BorderLayout borderLayout4 = new BorderLayout();

	/**
	 * Entries shown in the list, in the same order as the parts last given to setPeriodicParts;
	 * null until that method first runs with non-null parts.
	 */
	private ListBox.CheckableItem[] listItems;

	/**
	 * Indexed by Calendar.MONTH, which is 0-based, so index 0 is January.
	 */
	String[] monthName = {"January", "February", "March", "April", "May",
			"June", "July", "August", "September", "October", "November",
			"December"};

	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1 (SUNDAY is 1, so index 0). Daily labels begin with these
	 * names, and the day buttons and alterButtonStatus match entries by that prefix.
	 */
	String[] dayName = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",
			"Friday", "Saturday"};

	JPanel jPanel4 = new JPanel();

	BorderLayout borderLayout5 = new BorderLayout();

	JPanel jPanel5 = new JPanel();

	JPanel jPanel6 = new JPanel();

	BorderLayout borderLayout6 = new BorderLayout();

	JLabel jLabel1 = new JLabel();

	JToggleButton sunRemBut = new JToggleButton();
	JToggleButton monRemBut = new JToggleButton();
	JToggleButton tueRemBut = new JToggleButton();
	JToggleButton wedRemBut = new JToggleButton();

	JToggleButton thuRemBut = new JToggleButton();

	JToggleButton friRemBut = new JToggleButton();

	JToggleButton satRemBut = new JToggleButton();

	/**
	 * Attached only to daily entries; it forwards each entry's action event to alterButtonStatus.
	 */
	private ActionListener itemListener;

	/**
	 * The day buttons start pressed, because every entry starts checked, and disabled;
	 * setRemButs(true) is needed before the user can use them.
	 */
	public PeriodicTaskListPanel() {
		clearButtons();
		setRemButs(false);
		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		list.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				CheckableItem c = (CheckableItem) list
						.getSelectedValue();
				if (c == null) {
					return;
				}
				if (c.isSelected()) {
					c.setSelected(false);
				} else {
					c.setSelected(true);
				}
				list.updateUI();
			}
		});

		itemListener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				CheckableItem c = (CheckableItem) e
						.getSource();

				alterButtonStatus(c);
			}
		};

		// Makes every entry whose label starts with "Sunday" match the button's pressed state:
		// releasing Sun unchecks all Sunday entries. Weekly labels start with a digit and monthly
		// labels with a month name, so they never match.
		sunRemBut.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (listItems == null) {
					return;
				}
				for (int i = 0; i < listItems.length; i++) {
					if (listItems[i].toString().startsWith(dayName[0])
							&& sunRemBut.isSelected()) {
						listItems[i].setSelected(true);
					} else if (listItems[i].toString().startsWith(dayName[0])
							&& !sunRemBut.isSelected()) {
						listItems[i].setSelected(false);
					}
				}
				list.updateUI();
			}
		});

		// The remaining six handlers repeat the Sunday logic with their own dayName index, 1 for
		// Monday through 6 for Saturday.
		monRemBut.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (listItems == null) {
					return;
				}
				for (int i = 0; i < listItems.length; i++) {
					if (listItems[i].toString().startsWith(dayName[1])
							&& monRemBut.isSelected()) {
						listItems[i].setSelected(true);
					} else if (listItems[i].toString().startsWith(dayName[1])
							&& !monRemBut.isSelected()) {
						listItems[i].setSelected(false);
					}
				}
				list.updateUI();
			}
		});

		tueRemBut.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (listItems == null) {
					return;
				}
				for (int i = 0; i < listItems.length; i++) {
					if (listItems[i].toString().startsWith(dayName[2])
							&& tueRemBut.isSelected()) {
						listItems[i].setSelected(true);
					} else if (listItems[i].toString().startsWith(dayName[2])
							&& !tueRemBut.isSelected()) {
						listItems[i].setSelected(false);
					}
				}
				list.updateUI();
			}
		});

		wedRemBut.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (listItems == null) {
					return;
				}
				for (int i = 0; i < listItems.length; i++) {
					if (listItems[i].toString().startsWith(dayName[3])
							&& wedRemBut.isSelected()) {
						listItems[i].setSelected(true);
					} else if (listItems[i].toString().startsWith(dayName[3])
							&& !wedRemBut.isSelected()) {
						listItems[i].setSelected(false);
					}
				}
				list.updateUI();
			}
		});

		thuRemBut.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (listItems == null) {
					return;
				}
				for (int i = 0; i < listItems.length; i++) {
					if (listItems[i].toString().startsWith(dayName[4])
							&& thuRemBut.isSelected()) {
						listItems[i].setSelected(true);
					} else if (listItems[i].toString().startsWith(dayName[4])
							&& !thuRemBut.isSelected()) {
						listItems[i].setSelected(false);
					}
				}
				list.updateUI();
			}
		});

		friRemBut.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (listItems == null) {
					return;
				}
				for (int i = 0; i < listItems.length; i++) {
					if (listItems[i].toString().startsWith(dayName[5])
							&& friRemBut.isSelected()) {
						listItems[i].setSelected(true);
					} else if (listItems[i].toString().startsWith(dayName[5])
							&& !friRemBut.isSelected()) {
						listItems[i].setSelected(false);
					}
				}
				list.updateUI();
			}
		});

		satRemBut.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (listItems == null) {
					return;
				}
				for (int i = 0; i < listItems.length; i++) {
					if (listItems[i].toString().startsWith(dayName[6])
							&& satRemBut.isSelected()) {
						listItems[i].setSelected(true);
					} else if (listItems[i].toString().startsWith(dayName[6])
							&& !satRemBut.isSelected()) {
						listItems[i].setSelected(false);
					}
				}
				list.updateUI();
			}
		});

	}

	/**
	 * Enables or disables all seven day buttons together.
	 */
	protected void setRemButs(boolean enabled) {
		sunRemBut.setEnabled(enabled);
		monRemBut.setEnabled(enabled);
		tueRemBut.setEnabled(enabled);
		wedRemBut.setEnabled(enabled);
		thuRemBut.setEnabled(enabled);
		friRemBut.setEnabled(enabled);
		satRemBut.setEnabled(enabled);
	}

	/**
	 * Presses all seven day buttons, which matches the state where every entry of each day is
	 * checked.
	 */
	protected void clearButtons() {
		sunRemBut.setSelected(true);
		monRemBut.setSelected(true);
		tueRemBut.setSelected(true);
		wedRemBut.setSelected(true);
		thuRemBut.setSelected(true);
		friRemBut.setSelected(true);
		satRemBut.setSelected(true);
	}

	/**
	 * Detaches itemListener from every current entry; listItems must not be null.
	 */
	protected void removeCheckItemListeners() {
		for (int i = 0; i < listItems.length; i++) {
			listItems[i].removeActionListener(itemListener);
		}
	}

	/**
	 * Finds the day button from the entry's label prefix. Checking an entry presses the button
	 * only when every entry of that day is checked; unchecking any entry releases it. Example:
	 * three Monday entries with two checked; checking the third gives cnt 3 == all 3, so Mon is
	 * pressed.
	 */
	protected void alterButtonStatus(CheckableItem c) {
		JToggleButton but = null;
		String day = null;
		int cnt = 0;
		int all = 0;

		if (c.toString().startsWith(dayName[0])) {
			but = sunRemBut;
			day = dayName[0];
		} else if (c.toString().startsWith(dayName[1])) {
			but = monRemBut;
			day = dayName[1];
		} else if (c.toString().startsWith(dayName[2])) {
			but = tueRemBut;
			day = dayName[2];
		} else if (c.toString().startsWith(dayName[3])) {
			but = wedRemBut;
			day = dayName[3];
		} else if (c.toString().startsWith(dayName[4])) {
			but = thuRemBut;
			day = dayName[4];
		} else if (c.toString().startsWith(dayName[5])) {
			but = friRemBut;
			day = dayName[5];
		} else if (c.toString().startsWith(dayName[6])) {
			but = satRemBut;
			day = dayName[6];
		}

		if (c.isSelected()) {

			for (int i = 0; i < listItems.length; i++) {
				if (listItems[i].toString().startsWith(day)) {
					all++;
				}
			}

			for (int i = 0; i < listItems.length; i++) {
				if (listItems[i].toString().startsWith(day)
						&& listItems[i].isSelected()) {
					cnt++;
				}
			}

			if (cnt == all) {
				but.setSelected(true);
			}
		} else {
			but.setSelected(false);
		}

	}

	/**
	 * Null parts clear and disable the list and show "Non-Periodic" without touching listItems.
	 * Otherwise one label is built per part, and the list is rebuilt with each entry checked
	 * unless its part is omitted.
	 */
	public void setPeriodicParts(Task[] pparts, PeriodicPrefs.Period period) {
		if (pparts == null) {
			list.setListData(new Object[0]);
			numOfPeriodsLabel.setText("Non-Periodic");
			list.setEnabled(false);
			list.updateUI();
			return;
		} else {
			list.setEnabled(true);
		}
		String[] s = new String[pparts.length];
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);

		numOfPeriodsLabel.setText("Periods: " + pparts.length);

		// build the display label of each period
		for (int i = 0; i < pparts.length; i++) {
			cal.setTime(pparts[i].domain().releaseDate());
			// Calendar.MONTH is 0-based, so it is shifted to 1–12 for the d/m/y text.
			int month = cal.get(Calendar.MONTH) + 1;
			switch (period) {
			case DAILY:
				// Daily label: day name then d/m/y. For example, a Tuesday release on the 5th of
				// March of year Y gives "Tuesday 5/3/Y".
				s[i] = dayName[cal.get(Calendar.DAY_OF_WEEK) - 1] + " "
						+ cal.get(Calendar.DAY_OF_MONTH) + "/" + month + "/"
						+ cal.get(Calendar.YEAR);
				break;
			case WEEKLY:
				// Weekly label: release d/m/y, then " to ", then deadline d/m/y. cal is moved to
				// the deadline here, and the next part's setTime resets it.
				s[i] = cal.get(Calendar.DAY_OF_MONTH) + "/" + month + "/"
						+ cal.get(Calendar.YEAR) + " to ";
				cal.setTime(pparts[i].domain().deadlineDate());
				s[i] = s[i] + cal.get(Calendar.DAY_OF_MONTH) + "/"
						+ (cal.get(Calendar.MONTH) + 1)
						+ "/" + cal.get(Calendar.YEAR);
				break;
			case MONTHLY:
				// Monthly label: month name and year, using the 0-based month directly as the
				// array index.
				s[i] = monthName[cal.get(Calendar.MONTH)] + " "
						+ cal.get(Calendar.YEAR);
				break;
			default:
				break;
			}
		}

		// create the listItems array
		switch (period) {
		case DAILY:
			// Only daily entries receive itemListener, so only they update the day buttons when
			// toggled.
			listItems = ListBox.createData(s, pparts, itemListener);
			break;
		case WEEKLY:
			listItems = ListBox.createData(s, pparts);
			break;
		case MONTHLY:
			listItems = ListBox.createData(s, pparts);
			break;
		default:
			break;
		}

		// preselect the non-omitted parts of the period
		for (int i = 0; i < listItems.length; i++) {
			// Relies on listItems[i] being built from pparts[i]; the initial check state is the
			// inverse of the part's omitted flag.
			if (!pparts[i].isOmitted()) {
				listItems[i].setSelected(true);
			} else {
				listItems[i].setSelected(false);
			}
		}

		list.setListData(listItems);

		list.updateUI();
	}

	/**
	 * Maps each part's release date to whether its entry is checked. If two parts share a release
	 * date, the later entry's state wins in the HashMap.
	 */
	public HashMap<Date, Boolean> getPeriods() {
		HashMap<Date, Boolean> p = new HashMap<Date, Boolean>();
		for (int i = 0; i < listItems.length; i++) {
			Task t = (Task) listItems[i].getItem();
			boolean included;
			
			if (listItems[i].isSelected()) {
				included = true;
			} else {
				included = false;
			}
			
			p.put(t.domain().releaseDate(), included);
		}
		return p;
	}

	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
        // ListBox draws each entry with its check state. Single selection keeps the click handler
        // toggling one entry at a time.
        list.setCellRenderer(new ListBox());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setBorder(new EmptyBorder(0, 4, 0, 0));
        jPanel1.setLayout(borderLayout2);
        jPanel2.setLayout(borderLayout3);
        numOfPeriodsLabel.setHorizontalAlignment(SwingConstants.CENTER);
        numOfPeriodsLabel.setText("Periods:");
        jPanel3.setLayout(borderLayout4);
        jPanel4.setLayout(borderLayout6);
        jLabel1.setToolTipText("");
        jLabel1.setText("Select which days to add/remove from the list");
        sunRemBut.setText("Sun");
        monRemBut.setText("Mon");
        tueRemBut.setText("Tue");
        wedRemBut.setText("Wed");
        satRemBut.setText("Sat");
        friRemBut.setText("Fri");
        thuRemBut.setText("Thu");
        // Layout: the part count is at the top, the scrolling list in the middle, and the hint
        // label above the row of day buttons at the bottom.
        this.add(jPanel1, BorderLayout.CENTER);
        jPanel1.add(jPanel3, BorderLayout.CENTER);
        jPanel2.add(numOfPeriodsLabel);
        jPanel3.add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(list);
        jPanel1.add(jPanel2, BorderLayout.NORTH);
        jPanel1.add(jPanel4, BorderLayout.SOUTH);
        jPanel4.add(jPanel6, BorderLayout.CENTER);
        jPanel6.add(sunRemBut);
        jPanel6.add(monRemBut);
        jPanel6.add(tueRemBut);
        jPanel6.add(wedRemBut);
        jPanel6.add(thuRemBut);
        jPanel6.add(friRemBut);
        jPanel6.add(satRemBut);
        jPanel4.add(jPanel5, BorderLayout.NORTH);
        jPanel5.add(jLabel1);
	}

}
