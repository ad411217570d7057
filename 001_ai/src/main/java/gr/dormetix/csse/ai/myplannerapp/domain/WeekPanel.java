/*
 * Shows one week as a grid of 336 half-hour squares, 48 rows by seven day columns starting on
 * Sunday, for a TableSquareHolder. setWeek moves the inherited calendar to the week's Sunday and
 * writes the dated column headers; initSquares then uses that calendar to label each row, so
 * setWeek must run first. Squares go into dPanel in index order, so index i sits in column i % 7
 * and row i / 7. getDatesFromIndex turns an index back into its half-hour slot by stepping through
 * the week on the shared calendar, stepping over hours that a daylight-saving change repeats or
 * skips.
 */
package gr.dormetix.csse.ai.myplannerapp.domain;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class WeekPanel extends TableSquareHolder{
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
    /**
     * 48 half-hour rows by seven days gives the 336 squares.
     */
    GridLayout gridLayout4 = new GridLayout(48, 7);

    /**
     * Day of month and 1-based month for each column, Sunday first.
     */
    int[] months;
    int[] days;
    
    public WeekPanel(DomainPanelView dp)
    {
        super(dp);
        setWeek(new Date());
        initSquares();
        try {
            jbInit();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        // GridLayout fills row by row, so adding in index order puts square i in column i % 7.
        for(int i = 0; i < 336; i++)
            dPanel.add(squares[i]);
    }
    
    @Override
    public void setTime(Date date)
    {
        setWeek(date);
    }
    
    public void setWeek(Date date)
    {
       
        // Sets the inherited date and cal, which initSquares and getDatesFromIndex read later.
        this.date = date;
        cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        days = new int[7];
        months = new int[7];
        for(int i = 0;  i < 7; i++) {
            days[i] = cal.get(Calendar.DATE);
            // Calendar months count from 0, hence the +1; a week whose Sunday is 30 April gives
            // headers Sun 30/4, Mon 1/5 up to Sat 6/5.
            months[i] = cal.get(Calendar.MONTH)+1;
            cal.add(Calendar.DATE, 1);
        }
        jLabel2.setText("Sun "+days[0]+"/"+months[0]);
        jLabel3.setText("Mon "+days[1]+"/"+months[1]);
        jLabel4.setText("Tue "+days[2]+"/"+months[2]);
        jLabel5.setText("Wed "+days[3]+"/"+months[3]);
        jLabel6.setText("Thu "+days[4]+"/"+months[4]);
        jLabel7.setText("Fri "+days[5]+"/"+months[5]);
        jLabel8.setText("Sat "+days[6]+"/"+months[6]);
        updateUI();
    }
    
    /**
     * Replaces the dated headers with plain weekday names.
     */
    public void removeDates() {
        jLabel2.setText("Sunday");
        jLabel3.setText("Monday");
        jLabel4.setText("Tuesday");
        jLabel5.setText("Wednesday");
        jLabel6.setText("Thursday");
        jLabel7.setText("Friday");
        jLabel8.setText("Saturday");
        updateUI();
    }
    
    /**
     * Initializes all the squares to be used. Each square has the index (row) attribute initialized
     * as well as its correct text, and everything is added to the squares array.
     */
    private void initSquares() {
        // Only the time of day is read for the labels, so clearing hour, minute and second starts
        // the rows at 00:00.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        squares = new TableSquare[336];
        int c = 0;
        for(int i = 0; i < 336; i++) {
            createSquare(i);
            c++;
            // After every seventh square a row is complete and the calendar moves on 30 minutes,
            // so row 3 (indices 21 to 27) reads 01:30.
            if(c == 7) {
                // While in daylight saving time the calendar is also moved forward a day
                if (cal.getTimeZone().useDaylightTime() && cal.getTimeZone().inDaylightTime(cal.getTime()))
                    cal.add(Calendar.DATE, 1);
                cal.add(Calendar.MINUTE, 30);
                c = 0;
            }
        }
    }
    
    /**
     * Creates a new square with the specified index (row). Must be called consecutively.
     * @param index the index (row) to assign to the square
     */
    private void createSquare(int index) {
        squares[index] = new TableSquare(index, Color.GREEN);
        // Hour and minute are zero-padded to two digits, so 9:00 becomes "09:00".
        String h;
        if(cal.get(Calendar.HOUR_OF_DAY) < 10)
            h = "0"+cal.get(Calendar.HOUR_OF_DAY);
        else
            h = ""+cal.get(Calendar.HOUR_OF_DAY);
        String m;
        if(cal.get(Calendar.MINUTE) < 10)
            m = "0"+cal.get(Calendar.MINUTE);
        else
            m = ""+cal.get(Calendar.MINUTE);
        squares[index].setText(h+":"+m);
        // The panel itself handles mouse and drag events on every square.
        squares[index].addMouseListener(this);
        squares[index].addMouseMotionListener(this);
    }
    
    /**
     * Walks slots in time order from Sunday 00:00: each 30 minutes moves i down one row (+7) until
     * the column's last row (subIndex+329), then to the top of the next column. Index 7 stops
     * after one step, giving 00:30 to 01:00; index 1 passes i = 329 at 23:30 and wraps to Monday
     * 00:00 to 00:30. An index of 0 or below skips the walk and gives Sunday 00:00.
     */
    @Override
    public Date[] getDatesFromIndex(int index) {
        Date[] dates = new Date[2];
        Calendar checkCal = Calendar.getInstance(Locale.ENGLISH);
        int ph = 0;
        int subIndex = 0;
        int i = 0;
    	// This moves the shared calendar, so after the call cal no longer holds what setWeek left
    	// in it.
    	cal.setTime(date); // Sunday 00:00
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date prev = cal.getTime();
        if(index > 0) {
            for(;;) {
                cal.add(Calendar.MINUTE, 30);
                if(i < subIndex+329)
                    i+=7;
                else {
                    subIndex++;
                    i = subIndex;
                }
                checkCal.setTime(prev);
                ph = checkCal.get(Calendar.HOUR_OF_DAY);
                // When the clock goes back, the step after a :30 slot returns to the same hour
                // (02:30 then 02:00), so an extra hour is added to pass the repeated hour.
                if(checkCal.get(Calendar.MINUTE) == 30 && cal.get(Calendar.HOUR_OF_DAY) == ph) {
                    cal.add(Calendar.HOUR, 1);
                }
                else if(checkCal.get(Calendar.MINUTE) == 30 && cal.get(Calendar.HOUR_OF_DAY) == ph+2) {
                    for(int k = 0; k < 2; k++) {
                        i+=7;
                        if(i+k >= squares.length)
                            break;
                    }
                }
                prev = cal.getTime();
                if(i == index) {
                    break;
                }
            }
        }
        dates[0] = cal.getTime();
        // The slot ends 30 minutes after it starts.
        cal.add(Calendar.MINUTE, 30);
        dates[1] = cal.getTime();
        return dates;
    }
    
    /**
     * Puts the weekday headers above a scroll pane whose view is squarePanel, which holds the 48
     * by 7 grid.
     */
    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        jPanel1.setLayout(borderLayout2);
        dPanel.setLayout(gridLayout4);
        squarePanel.setLayout(borderLayout3);
        jPanel4.setLayout(gridLayout1);
        jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jPanel6.setLayout(gridLayout3);
        this.add(jPanel1, BorderLayout.CENTER);
        jPanel1.add(jPanel6, BorderLayout.NORTH);
        jPanel6.add(jPanel4, null);
        jPanel4.add(jLabel2, null);
        jPanel4.add(jLabel3, null);
        jPanel4.add(jLabel4, null);
        jPanel4.add(jLabel5, null);
        jPanel4.add(jLabel6, null);
        jPanel4.add(jLabel7, null);
        jPanel4.add(jLabel8, null);
        jPanel1.add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(squarePanel, null);
        squarePanel.add(dPanel, BorderLayout.CENTER);
    }
}
