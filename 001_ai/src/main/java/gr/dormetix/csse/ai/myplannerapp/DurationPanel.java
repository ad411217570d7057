/*
 * Edits a duration in minutes as days in a spinner, hours from 00 to 23, and minutes of 00 or 30.
 * getDuration sums the three parts into minutes. setDuration splits a minute count back into them,
 * rounding to the half-hour steps the minute box offers. setEnabled and addChangeListener pass
 * through to the three inner controls.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;

public class DurationPanel extends JPanel {

	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JLabel jLabel1 = new JLabel();
	JSpinner dayBox = new JSpinner();
	JLabel jLabel2 = new JLabel();
	JComboBox hrBox = new JComboBox();
	JLabel jLabel3 = new JLabel();
	JComboBox minBox = new JComboBox();
	GridLayout gridLayout1 = new GridLayout();
	TitledBorder titledBorder1 = new TitledBorder("");

	public DurationPanel() {
		initBoxes();

		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The items are zero-padded strings, so setDuration must format hours and minutes the same way
	 * for setSelectedItem to find a match. The first item added becomes the selection, which gives
	 * 00:00 at the start.
	 */
	private void initBoxes() {
		for (int i = 0; i < 10; i++)
			hrBox.addItem("0" + i);

		for (int i = 10; i < 24; i++)
			hrBox.addItem(i + "");

		minBox.addItem("00");
		minBox.addItem("30");
	}

	/**
	 * Converts the fields to minutes. For example, 1 day, "02" and "30" give 1440 + 120 + 30 =
	 * 1590.
	 */
	public int getDuration() {
		int days = (Integer) dayBox.getValue();
		int hrs = Integer.parseInt((String) hrBox.getSelectedItem());
		int mins = Integer.parseInt((String) minBox.getSelectedItem());

		days = days * 24 * 60;
		hrs = hrs * 60;

		return (days + hrs + mins);
	}

	/**
	 * Splits minutes into days, minutes within the day, and leftover minutes. For example, 1545
	 * gives 1 day and 105 minutes, which is 1 hour and 45 minutes; the 45 rounds up, so the result
	 * is 1 day 02:00.
	 */
	public void setDuration(int duration) {
		int days = (int) Math.floor(duration / (24 * 60));
		int hrs = duration % (24 * 60);
		int mins = hrs % 60;

		hrs = (hrs - mins) / 60;

		// minutes snap to the half-hour steps offered by minBox
		if (mins > 10 && mins < 40)
			mins = 30;
		else if (mins >= 40) {
			// Rounding up can reach hour 24, for example 23:45 becoming 24:00. hrBox has no item
			// for 24, so the check below carries it into the next day.
			mins = 0;
			hrs++;
		} else
			mins = 0;

		if (hrs == 24) {
			hrs = 0;
			days++;
		}

		String hr, mn;

		dayBox.setValue(days);

		if (hrs < 10)
			hr = "0" + hrs;
		else
			hr = hrs + "";

		if (mins < 10)
			mn = "0" + mins;
		else
			mn = mins + "";

		hrBox.setSelectedItem(hr);
		minBox.setSelectedItem(mn);

	}

	/**
	 * Passes the state down to the inner spinner, combo boxes and labels, which the panel's own
	 * setEnabled would leave unchanged.
	 */
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		dayBox.setEnabled(b);
		hrBox.setEnabled(b);
		minBox.setEnabled(b);
		jLabel1.setEnabled(b);
		jLabel2.setEnabled(b);
		jLabel3.setEnabled(b);
	}

	/**
	 * Combo-box changes are reported as stateChanged(null), so listeners must not rely on the
	 * event's source.
	 */
	public void addChangeListener(final ChangeListener listener) {
		dayBox.addChangeListener(listener);

		hrBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.stateChanged(null);
			}
		});

		minBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.stateChanged(null);
			}
		});
	}

	private void jbInit() throws Exception {

		this.setLayout(borderLayout1);
		jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel1.setText("Days");
		jPanel1.setLayout(gridLayout1);
		dayBox.setBorder(BorderFactory.createEtchedBorder());
		jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel2.setText("Hours");
		jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel3.setText("Mins");
		hrBox.setBorder(BorderFactory.createEtchedBorder());
		minBox.setBorder(BorderFactory.createEtchedBorder());
		jPanel1.setBorder(BorderFactory.createLineBorder(Color.black));
		this.add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jLabel1, null);
		jPanel1.add(dayBox, null);
		jPanel1.add(jLabel2, null);
		jPanel1.add(hrBox, null);
		jPanel1.add(jLabel3, null);
		jPanel1.add(minBox, null);
	}

}
