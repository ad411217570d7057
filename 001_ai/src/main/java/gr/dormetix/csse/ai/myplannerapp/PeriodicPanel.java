package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.PeriodicPrefs;
import gr.dormetix.csse.ai.myplanner.data.PeriodicPrefs.Period;
import gr.dormetix.csse.ai.myplannerapp.domain.DomainPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The Panel that monitors the state of periodic tasks.
 *
 */
public class PeriodicPanel extends JPanel {
   BorderLayout borderLayout1 = new BorderLayout();
   JPanel jPanel1 = new JPanel();
   JPanel mPanel = new JPanel();
   JPanel jPanel2 = new JPanel();
   JCheckBox perBox = new JCheckBox();
   BorderLayout borderLayout2 = new BorderLayout();
   JPanel jPanel3 = new JPanel();
   JPanel jPanel4 = new JPanel();
   GridLayout gridLayout1 = new GridLayout(3,1);
   JRadioButton dailyBut = new JRadioButton();
   JRadioButton weekBut = new JRadioButton();
   JRadioButton monBut = new JRadioButton();
   JPanel jPanel5 = new JPanel();
   JPanel jPanel6 = new JPanel();
   JCheckBox firstPBox = new JCheckBox();
   JCheckBox lastPBox = new JCheckBox();
   GridLayout gridLayout2 = new GridLayout();
   JLabel jLabel1 = new JLabel();
   JPanel jPanel7 = new JPanel();
   JRadioButton endAftBut = new JRadioButton();
   JSpinner endAftField = new JSpinner();
   JLabel jLabel2 = new JLabel();
   JRadioButton endDBut = new JRadioButton();
   GridLayout gridLayout3 = new GridLayout(3,1);
   BorderLayout borderLayout3 = new BorderLayout();
   BorderLayout borderLayout4 = new BorderLayout();
   GridBagLayout gridBagLayout1 = new GridBagLayout();
   GridBagLayout gridBagLayout2 = new GridBagLayout();
   ButtonGroup group1 = new ButtonGroup();
   ButtonGroup group2 = new ButtonGroup();
   TitledBorder titledBorder1 = new TitledBorder("");

   private DomainPanel dPanel;
   private MPeriodicPanel masterPanel;
   private ArrayList<PeriodicEnabledListener> pListener;


   /**
    * A new type of panel for defining periodic tasks.
    *
    * @param masterPanel is the panel that manages all the panels of the
    * 	 Task Editor
    * @param dPanel is the panel where the deadline of a task is defined
    */
   public PeriodicPanel(MPeriodicPanel masterPanel,
         DomainPanel dPanel) {
      group1.add(dailyBut);
      group1.add(weekBut);
      group1.add(monBut);

      group2.add(endAftBut);
      group2.add(endDBut);

      dailyBut.setSelected(true);
      endDBut.setSelected(true);

      firstPBox.setSelected(true);
      lastPBox.setSelected(true);

      // This runs before dPanel is assigned, which works because setPEnabled touches only this
      // panel's own components.
      setPEnabled(false);
      this.dPanel= dPanel;
      this.masterPanel= masterPanel;
      pListener= new ArrayList<PeriodicEnabledListener>();

      // This is set before the ChangeListener is attached, so no deadline computation runs during
      // construction.
      endAftField.setValue(new Integer(1));

      // If layout setup fails, the trace is printed and construction still continues, so the
      // listeners below are attached anyway.
      try {
         jbInit();
      } catch (Exception e) {
         e.printStackTrace();
      }

      perBox.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            setPEnabled(perBox.isSelected());
            // Unchecking the box re-enables the deadline that END_AFTER may have disabled, drops
            // the remove buttons and empties the period list.
            if (!perBox.isSelected()) {
               dPanel.setDeadlineEnabled(true);
               dispatchPeriodicEnabledEvent(false);

               masterPanel.getPeriodicTaskListPanel().setRemButs(false);
               masterPanel.getPeriodicTaskListPanel().clearButtons();

               masterPanel.clearList();
            } else {
               dispatchPeriodicEnabledEvent(true);
               // The deadline is derived from the recurrence count only under END_AFTER. Otherwise
               // the user keeps editing it directly.
               if (endAftBut.isSelected())
                  dPanel.setDeadlineEnabled(false);

               // Only the daily view offers remove buttons.
               if (dailyBut.isSelected())
                  masterPanel.getPeriodicTaskListPanel().setRemButs(true);

               masterPanel.refreshTaskList();
            }
         }
      });

      endAftBut.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            endAftField.setEnabled(true);
            // With a fixed number of recurrences the last period is always counted, so the box is
            // forced on and locked.
            lastPBox.setSelected(true);
            lastPBox.setEnabled(false);

            // Set new deadline
            setRecurrences((Integer) endAftField.getValue());
            dPanel.setDeadlineEnabled(false);
            masterPanel.refreshTaskList();

         }
      });

      endDBut.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            endAftField.setEnabled(false);
            lastPBox.setEnabled(true);
            dPanel.setDeadlineEnabled(true);

            masterPanel.refreshTaskList();
         }
      });

      endAftField.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent e) {
            setRecurrences((Integer) endAftField.getValue());
            masterPanel.refreshTaskList();
         }
      });

      dailyBut.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if (endAftBut.isSelected())
               setRecurrences((Integer) endAftField.getValue());

            // The remove buttons are kept only for daily periods. Weekly and monthly clear them.
            masterPanel.getPeriodicTaskListPanel().setRemButs(true);

            masterPanel.refreshTaskList();
         }
      });

      weekBut.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if (endAftBut.isSelected())
               setRecurrences((Integer) endAftField.getValue());

            masterPanel.getPeriodicTaskListPanel().setRemButs(false);
            masterPanel.getPeriodicTaskListPanel().clearButtons();

            masterPanel.refreshTaskList();
         }
      });

      monBut.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if (endAftBut.isSelected())
               setRecurrences((Integer) endAftField.getValue());

            masterPanel.getPeriodicTaskListPanel().setRemButs(false);
            masterPanel.getPeriodicTaskListPanel().clearButtons();

            masterPanel.refreshTaskList();
         }
      });

      firstPBox.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if (endAftBut.isSelected())
               setRecurrences((Integer) endAftField.getValue());

            masterPanel.refreshTaskList();
         }
      });

      lastPBox.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            masterPanel.refreshTaskList();
         }
      });

   }

   /**
    * Set the deadline when the task should be done for all the periods of the
    * calendar which lead to the defined number of recurrences.
    *
    * @param rec is the number of recurrences of the task that is planned.
    */
   private void setRecurrences(int rec) {
      if (rec < 1)
         rec = 1;

      Date start= dPanel.getDomain().releaseDate();
      Calendar cal = Calendar.getInstance(Locale.ENGLISH);
      cal.setTime(start);

      // Truncating to midnight makes deadlines fall on day boundaries. It also means that in the
      // loops below a start later in the day counts as after that day's boundary, so a period
      // beginning that same day is skipped.
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);

      int addt= 0;
      int addv= 0;

      if (dailyBut.isSelected()) {
         addt= Calendar.DATE;
         addv= 1;
      } else if (weekBut.isSelected()) {
         // This moves back to the Sunday at or before the start. The
         // ENGLISH locale has Sunday as the first day of the week, so the move stays within the
         // current week. The loop below then adds whole weeks until the date is no longer before
         // the start.
         cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

         addt= Calendar.DATE;
         addv= 7;

         // This is to willfully cut off dates which come before the start of
         // the task, if such a date resides inside the range of days before
         // setting cal to the first day of the week.
         while (cal.getTime().compareTo(start) < 0)
            cal.add(addt, addv);
      } else if (monBut.isSelected()) {
         // Monthly periods begin on the 1st. For a start on the 15th, this gives the 1st of the
         // same month, and the loop below moves it to the 1st of the next month. A start at
         // midnight on the 1st stays where it is.
         cal.set(Calendar.DATE, 1);

         addt= Calendar.MONTH;
         addv= 1;

         // This is to willfully cut off dates which come before the start of
         // the task, if such a date resides inside the range of days before
         // setting cal to the first day of the month.
         while (cal.getTime().compareTo(start) < 0)
            cal.add(addt, addv);
      }

      // This adds rec-1 further periods. A daily task released on day 10 at 14:00 with rec 3 gets
      // a deadline of day 12 at 00:00.
      for (int i = 0; i < rec-1; i++)
         cal.add(addt, addv);

      // When the first period is excluded, the whole window moves one period later and still keeps
      // rec periods.
      if (!firstPBox.isSelected())
         cal.add(addt, addv);

      // For weekly and monthly periods the deadline is the last day of the final period: the day
      // before the first day of the next one. A monthly task starting mid-month with rec 2 and the
      // first period included ends on the last day of the month after next.
      if (!dailyBut.isSelected()) {
         cal.add(addt, addv);
         cal.add(Calendar.DATE, -1);
      }

      dPanel.setDeadline(cal.getTime());
   }

   /**
    * Set the prefereces per periodic occurrence for the task.
    *
    * @param prefs are the preferences to assign.
    */
   public void setPeriodicPrefs(PeriodicPrefs prefs) {
      perBox.setSelected(true);
      setPEnabled(true);

      // Calling setSelected on a button does not fire its ActionListener. The side effects of the
      // handlers, such as the remove buttons and the deadline state, are therefore applied here by
      // hand. Selecting one button in a ButtonGroup deselects the others, so the false calls have
      // no further effect.
      switch(prefs.period()) {
      case DAILY:
         dailyBut.setSelected(true);
         weekBut.setSelected(false);
         monBut.setSelected(false);

         masterPanel.getPeriodicTaskListPanel().setRemButs(true);
         break;
      case WEEKLY:
         dailyBut.setSelected(false);
         weekBut.setSelected(true);
         monBut.setSelected(false);

         masterPanel.getPeriodicTaskListPanel().setRemButs(false);
         break;
      case MONTHLY:
         dailyBut.setSelected(false);
         weekBut.setSelected(false);
         monBut.setSelected(true);

         masterPanel.getPeriodicTaskListPanel().setRemButs(false);
         break;
      }

      if (!prefs.includesFirst())
         firstPBox.setSelected(false);

      switch(prefs.range()) {
      case END_AFTER:
         endAftBut.setSelected(true);
         endDBut.setSelected(false);
         endAftField.setEnabled(true);
         lastPBox.setSelected(true);
         lastPBox.setEnabled(false);
         dPanel.setDeadlineEnabled(false);

         // A change of value here fires the spinner's ChangeListener. That listener recomputes the
         // deadline, with the first-period box already set, and refreshes the task list.
         endAftField.setValue(new Integer(prefs.recurrences()));
         break;
      case END_BY_DEADLINE:
         endAftBut.setSelected(false);
         endDBut.setSelected(true);
         endAftField.setEnabled(false);
         lastPBox.setEnabled(true);
         dPanel.setDeadlineEnabled(true);

         if (!prefs.includesLast())
            lastPBox.setSelected(false);
         break;
      }
   }

   /**
    * Add a new PeriodicEnabledListener to monitor the state of the periodic box.
    *
    * @param listener is the listener to monitor the state of periodic box.
    */
   public void addPeriodicEnabledListener(PeriodicEnabledListener listener) {
      // Registering the same listener twice has no effect, so each listener is notified at most
      // once per event.
      if (!pListener.contains(listener))
         pListener.add(listener);
   }

   /**
    * Remove a PeriodicEnabledListener that monitors the state of the periodic box.
    *
    * @param listener is the listener to monitor the state of periodic box.
    */
   public void removePeriodicEnabledListener(PeriodicEnabledListener listener) {
      if (pListener.contains(listener))
         pListener.remove(listener);
   }

   /**
    * Notify all registered PeriodicEnalbedListener.
    *
    * @param enabled is whether to enabled or disable periodic box.
    */
   private void dispatchPeriodicEnabledEvent(boolean enabled) {
      // Listeners must not add or remove listeners while being notified, since the iterator would
      // then throw ConcurrentModificationException.
      Iterator<PeriodicEnabledListener> it= pListener.iterator();
      while(it.hasNext()) {
         PeriodicEnabledListener l= it.next();
         l.eventEnabled(enabled);
      }
   }

   /**
    * Whether all the panel must be greyed or not.
    *
    * @param enabled is the final state of the panel.
    */
   public void setPEnabled(boolean enabled) {
      mPanel.setEnabled(enabled);
      dailyBut.setEnabled(enabled);
      weekBut.setEnabled(enabled);
      monBut.setEnabled(enabled);

      jLabel1.setEnabled(enabled);
      endAftBut.setEnabled(enabled);
      jLabel2.setEnabled(enabled);

      // Enabling the panel turns on the spinner only under END_AFTER. Disabling always turns it
      // off.
      if (!enabled || (enabled && endAftBut.isSelected()))
         endAftField.setEnabled(enabled);
      endDBut.setEnabled(enabled);

      firstPBox.setEnabled(enabled);

      // Similarly, the last-period box is turned on only under END_BY_DEADLINE.
      if (!enabled || (enabled && endDBut.isSelected()))
         lastPBox.setEnabled(enabled);

      jPanel3.setEnabled(enabled);
      jPanel4.setEnabled(enabled);
      jPanel5.setEnabled(enabled);
      jPanel6.setEnabled(enabled);
      jPanel7.setEnabled(enabled);
   }

   /**
    * Returns the state of the periodic box.
    *
    * @return true if box is checked or false other way.
    */
   public boolean isPeriodicEnabled() {
      return perBox.isSelected();
   }

   /**
    * Returns the preferences for the periods of a task corresponding to the
    * values of the panel. If warning is specified and inappropriate values are
    * specified then a warning message is displayed, otherwise it is disregarded.
    *
    * @param warn is whether a warning as to the input values should be
    * 	displayed.
    * @return the periodic preferences contained in the panel; or null if
    * 	inappropriate values have been given.
    */
   public PeriodicPrefs getPrefs(boolean warn) {
      // Returns null whenever the periodic box is unchecked.
      if (!perBox.isSelected())
         return null;

      Period period= null;
      // The count is read whatever range is selected. Under END_BY_DEADLINE it is not used.
      int rec= (Integer) endAftField.getValue();

      // A count below 2 is rejected only when warn is true. Without it, any spinner value is
      // accepted.
      if (warn && endAftBut.isSelected() && (rec < 2)) {
         JOptionPane.showMessageDialog(this,
               "Recurrences of a periodic task must be at least 2",
               "Invalid recurrence value",
               JOptionPane.ERROR_MESSAGE);
         return null;
      }

      if (dailyBut.isSelected())
         period= Period.DAILY;
      else if (weekBut.isSelected())
         period= Period.WEEKLY;
      else if (monBut.isSelected())
         period= Period.MONTHLY;

      if (endAftBut.isSelected())
         return new PeriodicPrefs(period,
               PeriodicPrefs.Range.END_AFTER,
               rec,
               firstPBox.isSelected());
      else
         return new PeriodicPrefs(period,
               PeriodicPrefs.Range.END_BY_DEADLINE,
               firstPBox.isSelected(),
               lastPBox.isSelected());
   }

   private void jbInit() throws Exception {
      this.setLayout(borderLayout1);
      jPanel1.setLayout(gridBagLayout2);
      mPanel.setLayout(borderLayout4);
      jPanel2.setLayout(borderLayout2);
      perBox.setText("Periodic");
      jPanel3.setLayout(gridLayout1);
      jPanel4.setLayout(borderLayout3);
      dailyBut.setText("Daily");
      weekBut.setText("Weekly");
      monBut.setText("Monthly");
      jPanel5.setLayout(gridLayout2);
      jPanel6.setLayout(gridLayout3);
      firstPBox.setText("Include first period");
      lastPBox.setText("Include last period");
      jLabel1.setText("Range of recurrence");
      jPanel7.setLayout(gridBagLayout1);
      endAftBut.setText("End After");
      jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
      jLabel2.setText("recurrences");
      endDBut.setText("End by deadline");
      jPanel6.setBorder(null);
      jPanel4.setBorder(BorderFactory.createEtchedBorder());
      this.add(jPanel1,  BorderLayout.CENTER);
      jPanel3.add(dailyBut, null);
      jPanel3.add(weekBut, null);
      jPanel3.add(monBut, null);
      jPanel5.add(firstPBox, null);
      jPanel5.add(lastPBox, null);
      jPanel6.add(jLabel1, null);
      jPanel6.add(jPanel7, null);
      jPanel6.add(endDBut, null);
      jPanel2.add(perBox, BorderLayout.WEST);
      jPanel4.add(jPanel6, BorderLayout.CENTER);
      jPanel4.add(jPanel5,  BorderLayout.SOUTH);
      mPanel.add(jPanel3,  BorderLayout.WEST);
      mPanel.add(jPanel4, BorderLayout.CENTER);
      jPanel7.add(endAftBut, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 21, 20));
      jPanel7.add(jLabel2, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 33, 28));
      jPanel7.add(endAftField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 35, 9));
      jPanel1.add(jPanel2,              new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
              ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(3, 2, 0, 52), 322, 8));
      jPanel1.add(mPanel,              new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(22, 36, 91, 26), 0, 1));
   }
}
