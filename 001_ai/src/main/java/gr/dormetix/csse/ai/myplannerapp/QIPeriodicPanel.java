/*
 * Builds the editor for a new periodic task, using the task id one above the task manager's
 * current maximum. It pairs a domain panel that shows only a deadline field with an MPeriodicPanel
 * for the periodic preferences. A listener enables the deadline field only while periodic mode is
 * on. setReleaseDate moves the release to midnight and pushes the deadline a week later when it
 * would not follow the release.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.PeriodicPrefs;
import gr.dormetix.csse.ai.myplannerapp.domain.DomainPanel;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class QIPeriodicPanel extends JPanel {

	BorderLayout borderLayout1 = new BorderLayout();

	JPanel jPanel1 = new JPanel();

	JPanel jPanel2 = new JPanel();

	BorderLayout borderLayout2 = new BorderLayout();

	BorderLayout borderLayout3 = new BorderLayout();

	private MFrame par;

	private JDialog dialogMaster;

	private int taskID;

	private DomainPanel dPanel;

	private MPeriodicPanel mPeriodicPanel;

	public QIPeriodicPanel(MFrame par, JDialog dialogMaster) {
		this.par = par;
		this.dialogMaster = dialogMaster;
		this.taskID = taskID;
		// The new task's id is the manager's highest id plus one.
		dPanel = new QIDomainPanel(par, dialogMaster, par.connection()
				.getTaskManager().getMaxId() + 1);
		mPeriodicPanel = new MPeriodicPanel(dPanel, null, par.connection()
				.getTaskManager());

		// Both panels are reset with null first, then the periodic panel is handed the domain
		// object that dPanel now holds.
		dPanel.setDomain(null);
		mPeriodicPanel.setPeriodicPrefs(null);
		mPeriodicPanel.setDomain(dPanel.getDomain());

		// The deadline starts disabled and afterwards follows the periodic-enabled state through
		// the listener below.
		dPanel.setDeadlineEnabled(false);
		mPeriodicPanel.getPeriodicPanel().addPeriodicEnabledListener(new PeriodicEnabledListener() {

			public void eventEnabled(boolean enabled) {
				dPanel.setDeadlineEnabled(enabled);
			}
		});

		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Example: a date at 14:30 becomes midnight of that day. If the current deadline is at or
	 * before that midnight, the deadline becomes midnight seven days later. The deadline is set
	 * before the release.
	 */
	public void setReleaseDate(Date date) {
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);

		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		Date release = cal.getTime();

		if (release.compareTo(dPanel.getDomain().deadlineDate()) >= 0) {
			cal.add(Calendar.DATE, 7);
			dPanel.setDeadline(cal.getTime());
		}

		dPanel.setRelease(release);

	}

	public DomainPanel getDomainPanel() {
		return dPanel;
	}

	public PeriodicPrefs getPeriodicPrefs() {
		return mPeriodicPanel.getPrefs();
	}
	
	public boolean isPeriodicEnabled() {
		return mPeriodicPanel.isPeriodicEnabled();
	}

	/**
	 * Calls setRefs, preinit, then adds a label and the inherited deadline component before init,
	 * so only the deadline field is shown.
	 */
	private static class QIDomainPanel extends DomainPanel {

		public QIDomainPanel(MFrame par, JDialog dialogMaster, int taskID) {
			super();
			setRefs(par, dialogMaster, taskID);
			preinit();
			add(new JLabel("Deadline:   "));
			add(deadline);
			init();
		}
	}

	/**
	 * Domain fields sit at the top and the periodic preferences fill the rest.
	 */
	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		jPanel1.setLayout(borderLayout2);
		jPanel2.setLayout(borderLayout3);

		jPanel1.add(dPanel, BorderLayout.CENTER);

		jPanel2.add(mPeriodicPanel, BorderLayout.CENTER);
		this.add(jPanel1, BorderLayout.NORTH);
		this.add(jPanel2, BorderLayout.CENTER);
	}

}
