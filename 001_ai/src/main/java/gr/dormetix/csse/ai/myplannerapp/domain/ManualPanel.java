/*
 * Shows a planner domain in four tabbed calendar views (day, week, month and year), each with a
 * previous/next navigator below it. Each view owns a separate Calendar. A navigator click shifts
 * that calendar by one unit, rewrites the navigator label and the view's date through the matching
 * set...ViewDisp method, and then reloads that view's actions through redrawView. redrawView reads
 * the domain from the DomainPanelView on each call and asks it for actions at the view's time. The
 * year view instead gets only a date.
 */
package gr.dormetix.csse.ai.myplannerapp.domain;

import gr.dormetix.csse.ai.myplanner.data.Domain;
import gr.dormetix.csse.ai.myplanner.data.DomainAction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ManualPanel extends JPanel {
  BorderLayout borderLayout1 = new BorderLayout();
  JTabbedPane jTabbedPane1 = new JTabbedPane();
  JPanel weekPanel = new JPanel();
  JPanel monthPanel = new JPanel();
  JPanel dayPanel = new JPanel();
  JPanel yearPanel = new JPanel();
  /**
   * Created in the constructor from the same DomainPanelView, before any set...ViewDisp call,
   * because those methods write into these views.
   */
  DayPanel dayViewPanel;
  WeekPanel weekViewPanel;
  MonthPanel monthViewPanel;
  YearPanel yearViewPanel;
  PrevNextPanel weekPrevNext = new PrevNextPanel("Week");
  PrevNextPanel dayPrevNext = new PrevNextPanel("Day");  
  PrevNextPanel monthPrevNext = new PrevNextPanel("Month");  
  PrevNextPanel yearPrevNext = new PrevNextPanel("Year");    
  
  BorderLayout borderLayout2 = new BorderLayout();
  BorderLayout borderLayout3 = new BorderLayout();
  BorderLayout borderLayout4 = new BorderLayout();
  BorderLayout borderLayout5 = new BorderLayout();

  /**
   * A separate calendar per view lets navigation in one tab leave the dates of the other tabs
   * unchanged.
   */
  private Calendar dayViewCal;
  private Calendar weekViewCal;
  private Calendar monthViewCal;
  private Calendar yearViewCal; 
  /**
   * Gives access to the current Domain and to activeMaxIndex(), both read again on every
   * redrawView call.
   */
  private DomainPanelView dp;

  
  public ManualPanel(DomainPanelView dp) {
    this.dp = dp;
    dayViewPanel = new DayPanel(dp);
    weekViewPanel = new WeekPanel(dp);
    monthViewPanel = new MonthPanel(dp);
    yearViewPanel = new YearPanel(dp);    
    
    // Each calendar starts at the current instant in the default time zone.
    dayViewCal = Calendar.getInstance(Locale.ENGLISH);
    weekViewCal = Calendar.getInstance(Locale.ENGLISH);
    monthViewCal = Calendar.getInstance(Locale.ENGLISH);
    yearViewCal = Calendar.getInstance(Locale.ENGLISH);    
    
    // These calls set only labels and view dates; no actions are loaded here, so the views show
    // actions after redrawViews or a navigation click. setWeekViewDisp also moves weekViewCal to
    // the Sunday of its week.
    this.setDayViewDisp(dayViewCal);
    this.setWeekViewDisp(weekViewCal);
    this.setMonthViewDisp(monthViewCal);
    this.setYearViewDisp(yearViewCal);
    // A layout failure is only printed, so construction continues and the panel may be left partly
    // laid out.
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    
    // Calendar.add rolls the month and year over, so one day back from day 1 of a month gives the
    // last day of the month before.
    dayPrevNext.addPrevActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dayViewCal.add(Calendar.DAY_OF_MONTH,-1);
        setDayViewDisp(dayViewCal);
        redrawView(DomainAction.ActionAffects.DAY);
        // updateUI reinstalls the navigator's UI delegate, which also refreshes it after the label
        // text changes.
        dayPrevNext.updateUI();
      }
    });

    dayPrevNext.addNextActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          dayViewCal.add(Calendar.DAY_OF_MONTH,1);
          setDayViewDisp(dayViewCal);
          redrawView(DomainAction.ActionAffects.DAY);
          dayPrevNext.updateUI();
        }
      });
    
    // Adding -1 to WEEK_OF_MONTH moves the calendar seven days back and can cross a month
    // boundary. setWeekViewDisp then snaps the result to Sunday again.
    weekPrevNext.addPrevActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        weekViewCal.add(Calendar.WEEK_OF_MONTH,-1);
        setWeekViewDisp(weekViewCal);
        redrawView(DomainAction.ActionAffects.WEEK);
        weekPrevNext.updateUI();
      }
    });

    weekPrevNext.addNextActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          weekViewCal.add(Calendar.WEEK_OF_MONTH,1);
          setWeekViewDisp(weekViewCal);
          redrawView(DomainAction.ActionAffects.WEEK);
          weekPrevNext.updateUI();
        }
      });

    // Calendar.add clamps the day of month, so stepping back one month from day 31 of a 31-day
    // month lands on the last day of the shorter month.
    monthPrevNext.addPrevActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        monthViewCal.add(Calendar.MONTH,-1);
        setMonthViewDisp(monthViewCal);
        redrawView(DomainAction.ActionAffects.MONTH);
        monthPrevNext.updateUI();
      }
    });

    monthPrevNext.addNextActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          monthViewCal.add(Calendar.MONTH,1);
          setMonthViewDisp(monthViewCal);
          redrawView(DomainAction.ActionAffects.MONTH);
          monthPrevNext.updateUI();
        }
      });
    
    // Stepping from day 29 of February of a leap year to a non-leap year clamps the date to day
    // 28.
    yearPrevNext.addPrevActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        yearViewCal.add(Calendar.YEAR,-1);
        setYearViewDisp(yearViewCal);
        redrawView(DomainAction.ActionAffects.YEAR);
        yearPrevNext.updateUI();
      }
    });

    yearPrevNext.addNextActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          yearViewCal.add(Calendar.YEAR,1);
          setYearViewDisp(yearViewCal);
          redrawView(DomainAction.ActionAffects.YEAR);
          yearPrevNext.updateUI();
        }
      });
    
  }
  
  /**
   * A non-editable panel ignores clicks and drags on the squares of all four views.
   */
  public void setEditable(boolean editable) {
    dayViewPanel.setSquaresEditable(editable);
    weekViewPanel.setSquaresEditable(editable);
    monthViewPanel.setSquaresEditable(editable);
    yearViewPanel.setSquaresEditable(editable);
  }

  /**
   * INTERVALS is the case that reloads all four views at once.
   */
  public void redrawViews() {
    redrawView(DomainAction.ActionAffects.INTERVALS);
  }

  /**
   * The day, week and month cases pass the domain's actions for the view's current time, in the
   * default time zone, with dp.activeMaxIndex() as the limit. The year case passes only the year
   * calendar's date. Any other ActionAffects value falls through the switch and redraws nothing.
   */
  public void redrawView(DomainAction.ActionAffects view) {
    Domain d = dp.getDomain();
    switch (view) {
      case DAY:
        dayViewPanel.setActions(d.actionsAt(dayViewCal.getTime(),
                                                TimeZone.getDefault(),
                                                DomainAction.
                                                ActionAffects.
                                                DAY, dp.activeMaxIndex()));
        break;
      case WEEK:
        weekViewPanel.setActions(d.actionsAt(weekViewCal.getTime(),
                                                TimeZone.getDefault(),
                                                DomainAction.
                                                ActionAffects.
                                                WEEK, dp.activeMaxIndex()));
        break;
      case MONTH:
        monthViewPanel.setActions(d.actionsAt(monthViewCal.getTime(),
                                                TimeZone.getDefault(),
                                                DomainAction.
                                                ActionAffects.
                                                MONTH, dp.activeMaxIndex()));
        break;
      case YEAR:
        yearViewPanel.setActions(yearViewCal.getTime());
        break;
      case INTERVALS:
        dayViewPanel.setActions(d.actionsAt(dayViewCal.getTime(),
                                                TimeZone.getDefault(),
                                                DomainAction.
                                                ActionAffects.
                                                DAY, dp.activeMaxIndex()));
        weekViewPanel.setActions(d.actionsAt(weekViewCal.getTime(),
                                                TimeZone.getDefault(),
                                                DomainAction.
                                                ActionAffects.
                                                WEEK, dp.activeMaxIndex()));
        monthViewPanel.setActions(d.actionsAt(monthViewCal.getTime(),
                                                TimeZone.getDefault(),
                                                DomainAction.
                                                ActionAffects.
                                                MONTH, dp.activeMaxIndex()));
        yearViewPanel.setActions(yearViewCal.getTime());
        break;

    }
  }
  
  /**
   * Calendar.MONTH counts from zero, so the label adds 1. Day 5 with MONTH 2 is shown as 5/3/
   * followed by the year.
   */
  public void setDayViewDisp(Calendar cal) {
    int month = cal.get(Calendar.MONTH)+1;
    String disp = cal.get(Calendar.DAY_OF_MONTH)+"/"+month+"/"+cal.get(Calendar.YEAR);
    dayPrevNext.setDisp(disp);
    dayViewPanel.setTime(cal.getTime());
  }
  
  /**
   * Changes the caller's calendar, not a copy. DAY_OF_WEEK is set to Sunday within the calendar's
   * current week, so weekViewCal itself stays snapped to Sunday and the week view receives that
   * Sunday.
   */
  public void setWeekViewDisp(Calendar start) {
    // A second calendar is used so that adding six days for the range end does not move start.
    Calendar end = Calendar.getInstance(Locale.ENGLISH);
    start.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
    end.setTime(start.getTime());
    // The end is six days after Sunday, which gives a seven-day range such as 2/6 to 8/6. Day,
    // month and year are computed separately, so a range that crosses a month or a year shows both
    // correctly.
    end.add(Calendar.DAY_OF_MONTH,6);
    int startMonth = start.get(Calendar.MONTH)+1;
    int endMonth = end.get(Calendar.MONTH)+1;
    String disp =  start.get(Calendar.DAY_OF_MONTH)+"/"+startMonth+"/"+
                   start.get(Calendar.YEAR)+" to "+end.get(Calendar.DAY_OF_MONTH)+
                   "/"+endMonth+"/"+end.get(Calendar.YEAR);
    
    weekPrevNext.setDisp(disp);
    weekViewPanel.setWeek(start.getTime());
  }
  
  public void setMonthViewDisp(Calendar cal) {
    // MONTH is zero-based and matches the Calendar.JANUARY to Calendar.DECEMBER constants, so the
    // switch maps it straight to an English month name.
    int month = cal.get(Calendar.MONTH);
    String m = "";
    switch(month) {
    case Calendar.JANUARY: m = "January"; break;
    case Calendar.FEBRUARY: m = "February"; break;
    case Calendar.MARCH: m = "March"; break;
    case Calendar.APRIL: m = "April"; break;
    case Calendar.MAY: m = "May"; break;
    case Calendar.JUNE: m = "June"; break;
    case Calendar.JULY: m = "July"; break;
    case Calendar.AUGUST: m = "August"; break;
    case Calendar.SEPTEMBER: m = "September"; break;
    case Calendar.OCTOBER: m = "October"; break;
    case Calendar.NOVEMBER: m = "November"; break;
    case Calendar.DECEMBER: m = "December"; break;
    }
    String disp = m+" "+cal.get(Calendar.YEAR);
    monthPrevNext.setDisp(disp);
    monthViewPanel.setMonth(cal.getTime());
  }
  
  public void setYearViewDisp(Calendar cal) {
    // The label is only the year number. The year view receives the whole date.
    yearPrevNext.setDisp(""+cal.get(Calendar.YEAR));
    yearViewPanel.setYear(cal.getTime());
  }
  
  /**
   * Tabs are added in the order Day, Week, Month, Year. Each tab has its own BorderLayout, with
   * the view in the centre and its navigator along the bottom edge.
   */
  private void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    dayPanel.setLayout(borderLayout4);
    weekPanel.setLayout(borderLayout2);
    monthPanel.setLayout(borderLayout3);
    yearPanel.setLayout(borderLayout5);    
    this.add(jTabbedPane1, BorderLayout.CENTER);
    jTabbedPane1.add(dayPanel, "Day View");
    jTabbedPane1.add(weekPanel, "Week View");
    jTabbedPane1.add(monthPanel, "Month View");
    jTabbedPane1.add(yearPanel, "Year View");    
    dayPanel.add(dayViewPanel, BorderLayout.CENTER);
    dayPanel.add(dayPrevNext, BorderLayout.SOUTH);
    weekPanel.add(weekViewPanel, BorderLayout.CENTER);
    weekPanel.add(weekPrevNext, BorderLayout.SOUTH);
    monthPanel.add(monthViewPanel, BorderLayout.CENTER);
    monthPanel.add(monthPrevNext, BorderLayout.SOUTH);
    yearPanel.add(yearViewPanel, BorderLayout.CENTER);
    yearPanel.add(yearPrevNext, BorderLayout.SOUTH);
    
  }
}
