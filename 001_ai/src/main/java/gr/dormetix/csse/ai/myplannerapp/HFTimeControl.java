/*
 * Panel for picking a day and a half-hour time, with an hour combo, a minute combo holding 00 and
 * 30, and a JDateChooser. addHours fills both combos once in the constructor. getTime merges the
 * chosen day with the combo values. setTime rounds a Date up to the next half hour and spreads it
 * back over the three widgets. addDatePropertyChangeListener reports changes from any of the
 * three, and setEnabled switches them together.
 */
package gr.dormetix.csse.ai.myplannerapp;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class HFTimeControl extends JPanel {
	BorderLayout borderLayout1 = new BorderLayout();

	JPanel jPanel1 = new JPanel();

	GridLayout gridLayout1 = new GridLayout();

	JComboBox hBox = new JComboBox();

	JComboBox mBox = new JComboBox();

	GridLayout gridLayout2 = new GridLayout();

	JDateChooser dateChooser = new JDateChooser(new Date(), "dd MMM, yyyy",
			new JSpinnerDateEditor());

	public HFTimeControl() {

		addHours();
		dateChooser.setDate(new Date());
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Steps a calendar from today's midnight to the next midnight in 30-minute steps and adds the
	 * two-digit hour on every other step. For example, 00:00 adds "00", 00:30 adds nothing and
	 * 01:00 adds "01", giving "00" to "23" on a 48-step day.
	 */
	private void addHours() {
		Calendar start = Calendar.getInstance(Locale.ENGLISH);
		Calendar end = Calendar.getInstance(Locale.ENGLISH);
		Calendar temp = Calendar.getInstance(Locale.ENGLISH);
		Calendar checkCal = Calendar.getInstance(Locale.ENGLISH);

		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);

		end.setTime(start.getTime());
		end.add(Calendar.DAY_OF_MONTH, 1);

		temp.setTime(start.getTime());
		Date prev = temp.getTime();
		boolean hour = true;

		while (temp.getTime().compareTo(end.getTime()) < 0) {
			if (hour) {
				int h = temp.get(Calendar.HOUR_OF_DAY);
				String s = "" + h;
				if (h < 10)
					hBox.addItem("0" + s);
				else
					hBox.addItem(s);
				hour = false;
			} else {
				hour = true;
			}

			temp.add(Calendar.MINUTE, 30);

			checkCal.setTime(prev);
			int ph = checkCal.get(Calendar.HOUR_OF_DAY);
			// If a step from a :30 time stays in the same hour of day, temp jumps one more hour,
			// so that hour label is not added a second time.
			if ((checkCal.get(Calendar.MINUTE) == 30)
					&& (temp.get(Calendar.HOUR_OF_DAY) == ph))
				temp.add(Calendar.HOUR, 1);
			else if (checkCal.get(Calendar.MINUTE) == 30) {
				ph = temp.get(Calendar.HOUR_OF_DAY);
			}

			prev = temp.getTime();
		}
		mBox.addItem("00");
		mBox.addItem("30");
	}

	public Date getTime() {
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		Calendar dChoice = Calendar.getInstance(Locale.ENGLISH);

		dChoice.setTime(dateChooser.getDate());

		cal.set(Calendar.YEAR, dChoice.get(Calendar.YEAR));
		cal.set(Calendar.MONTH, dChoice.get(Calendar.MONTH));
		cal.set(Calendar.DAY_OF_MONTH, dChoice.get(Calendar.DAY_OF_MONTH));

		// The combo strings parse back to ints. For example, "07" and "30" give 07:30 on the
		// chosen day, with seconds and milliseconds set to zero.
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt((String) hBox
				.getSelectedItem()));
		cal.set(Calendar.MINUTE, Integer.parseInt((String) mBox
				.getSelectedItem()));

		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTime();
	}

	public void setTime(Date date) {
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		cal.setTime(date);

		// Rounds up to the next half hour and ignores seconds. 10:17 becomes 10:30, 10:45 becomes
		// 11:00, and 23:45 rolls to 00:00 of the next day, which then becomes the chosen date.
		// Exact :00 and :30 times stay as they are.
		if (cal.get(Calendar.MINUTE) > 30)
			cal.add(Calendar.MINUTE, 60 - cal.get(Calendar.MINUTE));
		else if ((cal.get(Calendar.MINUTE) > 0)
				&& (cal.get(Calendar.MINUTE) < 30))
			cal.add(Calendar.MINUTE, 30 - cal.get(Calendar.MINUTE));

		String hr;
		if (cal.get(Calendar.HOUR_OF_DAY) < 10)
			hr = "0" + cal.get(Calendar.HOUR_OF_DAY);
		else
			hr = "" + cal.get(Calendar.HOUR_OF_DAY);
		// The hour string is zero-padded the same way as the labels addHours created, so
		// setSelectedItem finds a matching entry.
		hBox.setSelectedItem(hr);
		if (cal.get(Calendar.MINUTE) == 0)
			mBox.setSelectedItem("00");
		else
			mBox.setSelectedItem("30");

		// The chooser gets midnight of the possibly advanced day; the time of day is kept only in
		// the combos.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		dateChooser.setDate(cal.getTime());
	}

	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		jPanel1.setLayout(gridLayout2);
		this.add(jPanel1, BorderLayout.WEST);
		jPanel1.add(hBox);
		jPanel1.add(mBox);
		this.add(dateChooser, BorderLayout.CENTER);
	}

	public void addDatePropertyChangeListener(
			final PropertyChangeListener listener) {
		// Date edits reach the listener through the chooser's editor. Combo changes call it with a
		// null event, so the listener must not rely on its argument.
		dateChooser.getDateEditor().addPropertyChangeListener(listener);
		hBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				listener.propertyChange(null);
			}
		});
		mBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				listener.propertyChange(null);
			}
		});
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		dateChooser.setEnabled(enabled);
		hBox.setEnabled(enabled);
		mBox.setEnabled(enabled);
	}
}
