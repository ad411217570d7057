/*
 * Shows one month as a Monday-first grid of 42 squares, six weeks of seven days. setMonth writes
 * day numbers into the squares, starting at the column of the month's first weekday.
 * redrawSquares, getActionAtSquare and getDatesFromIndex all map between square indices and days
 * by finding the square labelled 1 with getDayIndex(1). They therefore depend on setMonth having
 * labelled the squares and stored date. The squares, actions, date and cal fields come from
 * TableSquareHolder and are shared by these methods.
 */
package gr.dormetix.csse.ai.myplannerapp.domain;

import gr.dormetix.csse.ai.myplanner.data.DomainAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MonthPanel extends TableSquareHolder {
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JPanel jPanel4 = new JPanel();
  GridLayout gridLayout1 = new GridLayout(1, 7);
  JLabel jLabel2 = new JLabel();
  JLabel jLabel3 = new JLabel();
  JLabel jLabel4 = new JLabel();
  JLabel jLabel5 = new JLabel();
  JLabel jLabel6 = new JLabel();
  JLabel jLabel7 = new JLabel();
  JLabel jLabel8 = new JLabel();
  BorderLayout borderLayout3 = new BorderLayout();
  JPanel jPanel6 = new JPanel();
  GridLayout gridLayout3 = new GridLayout(2, 1);
  JPanel dPanel = new JPanel();
  GridLayout gridLayout4 = new GridLayout(6, 7);
  
  public MonthPanel(DomainPanelView dp) {
    super(dp);
    // initSquares must run before setMonth, because setMonth writes text into every square.
    initSquares();
    this.setMonth(new Date());
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    for(int i=0;i<42;i++) {
      dPanel.add(squares[i]);
    }
  }
  
  public void setTime(Date date) {
    this.setMonth(date);
  }
  
  /**
   * Stores date for later use by getDatesFromIndex. c is the column of day 1, with Monday as 0 and
   * Sunday as 6. For a month that starts on a Wednesday, c is 2: squares 0 and 1 stay blank and
   * square 2 shows 1. The loop keeps advancing cal after the month ends, so the squares after the
   * last day show the next month's days 1, 2 and so on. cal is left pointing past the grid.
   */
  public void setMonth(Date date) {
    this.date = date;
    int c = 0;
    cal = Calendar.getInstance(Locale.ENGLISH);
    cal.setTime(date);
    cal.set(Calendar.DAY_OF_MONTH,1);
    switch(cal.get(Calendar.DAY_OF_WEEK)) {
    case Calendar.SUNDAY: c = 6; break;
    case Calendar.MONDAY: c = 0; break;
    case Calendar.TUESDAY: c = 1; break;
    case Calendar.WEDNESDAY: c = 2; break;
    case Calendar.THURSDAY: c = 3; break;
    case Calendar.FRIDAY: c = 4; break;
    case Calendar.SATURDAY: c = 5; break;
    }
    for(int i=0;i<42;i++) {
      if(i>=c) {
        squares[i].setText(""+cal.get(Calendar.DAY_OF_MONTH));
        cal.add(Calendar.DAY_OF_MONTH,1);
      }
      else {
        squares[i].setText("");
      }
    }
    // Refreshes the panel so the new labels are shown.
    this.updateUI();
  }
  
  /**
   * The action index is the square's offset from the day-1 square. With day 1 at square 2, square
   * 5 maps to actions[3], which is day 4. Blank leading squares and squares at or beyond
   * actions.length past day 1 give OUT_OF_DOMAIN.
   */
  public DomainAction.Action getActionAtSquare(TableSquare s) {
    int sIndex = s.getIndex();
    int index = this.getDayIndex(1);
    if((sIndex>=index) && (sIndex<(actions.length+index))) {
      return actions[sIndex-index];
    }
    return DomainAction.Action.OUT_OF_DOMAIN;
  }
  
  /**
   * Squares before day 1 are disabled. From day 1 onward, each action re-enables its square and
   * colours it: INC green, NOT_INC red, PARDEF light gray, UNDEF magenta and OUT_OF_DOMAIN dark
   * gray. Squares after the last action are coloured gray, and their enabled state is left as it
   * was.
   */
  public void redrawSquares() {
    int index = this.getDayIndex(1);
    for(int i=0;i<index;i++) {
      squares[i].setSquareEnabled(false);
    }
    for(int i=0;i<actions.length;i++) {
      // A square the month shown before had disabled ignores its colour until it is re-enabled.
      squares[index].setSquareEnabled(true);
      switch(actions[i]) {
      case INC:
           squares[index].setSquareColor(Color.GREEN);
           break;
      case NOT_INC:
           squares[index].setSquareColor(Color.RED);
           break;
      case PARDEF:
           squares[index].setSquareColor(Color.LIGHT_GRAY);
           break;
      case UNDEF:
           squares[index].setSquareColor(Color.MAGENTA);
           break;
      case OUT_OF_DOMAIN:
           squares[index].setSquareColor(Color.DARK_GRAY);
           break;
      }
      index++;
    }
    for(int i=index;i<squares.length;i++) {
      squares[i].setSquareColor(Color.GRAY);
    }
    this.updateUI();
  }
  
  /**
   * Scans from square 0 and returns the first square whose label parses to day. Blank labels throw
   * NumberFormatException and are skipped. The scan finds the real day 1 before the next month's
   * trailing day 1. If no square matches, the result is 0, the same index as a month that starts
   * on Monday.
   */
  public int getDayIndex(int day) {
    for(int i=0;i<squares.length;i++) {
      try {
        if(Integer.parseInt(squares[i].getText())==day) return i;
      }
      catch(NumberFormatException e) {
      }
    }
    return 0;
  }
  
  private void initSquares() {
    // Square i is created with index i, which is its grid position, row i/7 and column i%7.
    squares = new TableSquare[42];
    for(int i=0;i<42;i++) {
      squares[i] = new TableSquare(i,Color.GREEN);
      squares[i].addMouseListener(this);
      squares[i].addMouseMotionListener(this);
    }
  }
  
  /**
   * Returns a one-day interval: midnight of the day shown at index, and midnight of the next day.
   * The shared cal is reset from date to day 1 at midnight and then advanced one day for each
   * square from the day-1 square up to index. With day 1 at square 2 and index 5, three steps give
   * day 4 and day 5. An index before day 1 gives the interval for day 1.
   */
  public Date[] getDatesFromIndex(int index) {
    Date [] dates = new Date[2];
    cal.setTime(date);
    cal.set(Calendar.DAY_OF_MONTH,1);
    cal.set(Calendar.HOUR_OF_DAY,0);
    cal.set(Calendar.MINUTE,0);
    cal.set(Calendar.SECOND,0);
    cal.set(Calendar.MILLISECOND,0);
    for(int i=this.getDayIndex(1);i<index;i++) {
      cal.add(Calendar.DAY_OF_MONTH,1);
    }
    dates[0] = cal.getTime();
    cal.add(Calendar.DAY_OF_MONTH,1);
    dates[1] = cal.getTime();
    return dates;
  }
  
  
  /**
   * The header row of seven labels, Monday through Sunday, matches the column numbering that
   * setMonth uses for c. dPanel's 6x7 grid sits inside the scrolling squarePanel, below the
   * header.
   */
  private void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    jLabel2.setText("Monday");
    jLabel3.setText("Tuesday");
    jLabel4.setText("Wednesday");
    jLabel5.setText("Thursday");
    jLabel6.setText("Friday");
    jLabel7.setText("Saturday");
    jLabel8.setText("Sunday");
    jPanel1.setLayout(borderLayout2);
    dPanel.setLayout(gridLayout4);
    squarePanel.setLayout(borderLayout3);
    jPanel4.setLayout(gridLayout1);
    jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    jPanel6.setLayout(gridLayout3);
    this.add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jPanel6, BorderLayout.NORTH);
    jPanel6.add(jPanel4);  
    jPanel4.add(jLabel2);  
    jPanel4.add(jLabel3);  
    jPanel4.add(jLabel4);  
    jPanel4.add(jLabel5);  
    jPanel4.add(jLabel6);  
    jPanel4.add(jLabel7);  
    jPanel4.add(jLabel8);  
    jPanel1.add(jScrollPane1,  BorderLayout.CENTER);
    jScrollPane1.getViewport().add(squarePanel);
    squarePanel.add(dPanel,BorderLayout.CENTER);
  }
}
