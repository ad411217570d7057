package gr.dormetix.csse.ai.myplannerapp.domain;

import gr.dormetix.csse.ai.myplanner.data.Domain;
import gr.dormetix.csse.ai.myplanner.data.DomainAction;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Year grid of 12 SerialMonthPanel rows, one per month, each with 31 day squares. The serial
 * index of a square is month*31 + day-1, so the 1st of March is index 62. Clicks are handled by
 * the month rows, which share this panel's domain view.
 */
@SuppressWarnings("serial")
public class YearPanel extends TableSquareHolder {

	BorderLayout borderLayout1 = new BorderLayout();
	BorderLayout borderLayout2 = new BorderLayout();
	JScrollPane jScrollPane1 = new JScrollPane();
	JPanel labelPanel = new JPanel();
	JPanel monthsPanel = new JPanel();
	GridLayout gridLayout1 = new GridLayout(12, 1);
	GridLayout gridLayout2 = new GridLayout(12, 1);
	SerialMonthPanel[] months = new SerialMonthPanel[12];

	String[] monthName = {"January", "February", "March", "April", "May",
			"June", "July", "August", "September", "October", "November",
			"December"};

	public YearPanel(DomainPanelView dp){
		super(dp);
		for(int i = 0; i < 12; i++)
			months[i] = new SerialMonthPanel(dp);
		setYear(new Date());
		try {
			jbInit();
		}
		catch(Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public void setTime(Date date) {
		setYear(date);
	}

	/** Points each month row at its month of the given date's year. */
	public void setYear(Date date){
		this.date = date;
		cal = Calendar.getInstance(Locale.ENGLISH);
		for(int i = 0; i < 12; i++){
			months[i].setMonth(firstOfMonth(date, i));
		}
		updateUI();
	}

	/**
	 * Reads each month's day actions from the domain, in the default time zone and up to
	 * dp.activeMaxIndex(), for the year of the given date.
	 */
	public void setActions(Date date){
		Domain d = dp.getDomain();
		for(int i = 0; i < 12; i++){
			months[i].setActions(d.actionsAt(firstOfMonth(date, i), TimeZone.getDefault(),
					DomainAction.ActionAffects.MONTH, dp.activeMaxIndex()));
		}
	}

	/** Splits a serial action list into the month rows, 31 entries each; a shorter list leaves the last rows empty. */
	@Override
	public void setActions(DomainAction.Action[] actions){
		for(int i = 0; i < 12; i++){
			int from = Math.min(i*31, actions.length);
			int to = Math.min((i+1)*31, actions.length);
			months[i].setActions(Arrays.copyOfRange(actions, from, to));
		}
	}

	/** Joins the month rows' actions back into one serial list. */
	@Override
	public DomainAction.Action[] actions(){
		int length = 0;
		for(int i = 0; i < 12; i++)
			length += months[i].actions().length;
		DomainAction.Action[] all = new DomainAction.Action[length];
		int k = 0;
		for(int i = 0; i < 12; i++){
			DomainAction.Action[] a = months[i].actions();
			System.arraycopy(a, 0, all, k, a.length);
			k += a.length;
		}
		return all;
	}

	@Override
	public void setSquaresEditable(boolean enabled){
		super.setSquaresEditable(enabled);
		for(int i = 0; i < 12; i++)
			months[i].setSquaresEditable(enabled);
	}

	@Override
	public void setBoxMode(boolean enabled, Notifier templatePanelNotifier){
		super.setBoxMode(enabled, templatePanelNotifier);
		for(int i = 0; i < 12; i++)
			months[i].setBoxMode(enabled, templatePanelNotifier);
	}

	/** The 24-hour day of a serial index, e.g. index 62 gives the 1st of March. */
	@Override
	public Date[] getDatesFromIndex(int index){
		return months[index / 31].getDatesFromIndex(index % 31);
	}

	/** Midnight on the 1st of the given month (0 = January) of the date's year. */
	private Date firstOfMonth(Date date, int month){
		cal.setTime(date);
		// The day is set before the month, so that e.g. the 31st never rolls into the next month.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	private void jbInit() throws Exception {
		setLayout(borderLayout1);
		squarePanel.setLayout(borderLayout2);
		labelPanel.setLayout(gridLayout1);
		monthsPanel.setLayout(gridLayout2);
		add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(squarePanel);
		squarePanel.add(labelPanel, BorderLayout.WEST);
		squarePanel.add(monthsPanel, BorderLayout.CENTER);
		for(int i = 0; i < 12; i++){
			labelPanel.add(new JLabel(monthName[i] + " "));
			monthsPanel.add(months[i]);
		}
	}
}
