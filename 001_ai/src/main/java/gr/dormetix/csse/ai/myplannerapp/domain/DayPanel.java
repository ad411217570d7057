/*
 * Shows one day as 48 half-hour squares in a scrollable 16×3 grid and maps a square's index back
 * to its start and end times. initSquares walks the inherited calendar from midnight in 30-minute
 * steps to label the squares, and getDatesFromIndex repeats the same walk from the midnight of the
 * current date. Both walks adjust for days whose clock falls back or springs forward, so labels
 * and times stay aligned. The inherited cal field is shared and moved by both walks, so each walk
 * first resets it to midnight.
 */
package gr.dormetix.csse.ai.myplannerapp.domain;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DayPanel extends TableSquareHolder {
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JScrollPane jScrollPane1 = new JScrollPane();
	BorderLayout borderLayout3 = new BorderLayout();
	JPanel dPanel = new JPanel();
	/**
	 * 16 rows × 3 columns give exactly 48 cells, one per square, filled row by row.
	 */
	GridLayout gridLayout4 = new GridLayout(16, 3);
	
	public DayPanel(DomainPanelView dp){ 
		super(dp);
		cal = Calendar.getInstance(Locale.ENGLISH);
		date = cal.getTime();
		// The squares must exist before the loop below adds them. Their labels follow the clock
		// changes of today's date and are not rebuilt later.
		initSquares();
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		for(int i = 0; i < 48; i++)
			dPanel.add(squares[i]);
		
	}

	private void initSquares(){
		Calendar checkCal = Calendar.getInstance(Locale.ENGLISH);
		int i = 0, ph = 0;
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		squares = new TableSquare[48];
		Date prev = cal.getTime();
		while(i < 48){
			createSquare(i);
			// The step is made after the square is labelled, so square i shows the start of its
			// slot.
			cal.add(Calendar.MINUTE, 30);
			i++;
			checkCal.setTime(prev);
			ph = checkCal.get(Calendar.HOUR_OF_DAY);
			// After a :30 slot the hour did not advance, so the clock fell back. For example,
			// 02:30 plus 30 minutes lands on 02:00 again, and one more hour is added so the
			// repeated hour gets no second set of labels.
			if(checkCal.get(Calendar.MINUTE) == 30 && cal.get(Calendar.HOUR_OF_DAY) == ph){
				cal.add(Calendar.HOUR_OF_DAY, 1);
			}
			else if(checkCal.get(Calendar.MINUTE) == 30 && cal.get(Calendar.HOUR_OF_DAY) == ph+2){
				// The clock sprang forward: the two squares of the missing hour keep its labels, so
				// every later square keeps its usual time.
				for(int k = 0; k < 2; k++){
					createSquare(i);
					squares[i].setText(String.format("%02d:%02d", ph+1, k*30));
					i++;
				}
			}
			// The next check compares against the time just reached, not the time before the
			// adjustment.
			prev = cal.getTime();
		}
	}
	
	/**
	 * The label is the calendar's current hour and minute, each zero-padded to two digits. For
	 * example, 9:00 is shown as "09:00". This panel is registered as the mouse handler of every
	 * square.
	 */
	private void createSquare(int index){
		squares[index] = new TableSquare(index, Color.GREEN);
		String h, m;
		if(cal.get(Calendar.HOUR_OF_DAY) < 10)
			h = "0"+cal.get(Calendar.HOUR_OF_DAY);
		else
			h = ""+cal.get(Calendar.HOUR_OF_DAY);
		if(cal.get(Calendar.MINUTE) < 10)
			m = "0"+cal.get(Calendar.MINUTE);
		else
			m = ""+cal.get(Calendar.MINUTE);
		squares[index].setText(h+":"+m);
		squares[index].addMouseListener(this);
		squares[index].addMouseMotionListener(this);
	}
	
	/**
	 * Set current date when switching to this view.
	 * @param time
	 */
	@Override
	public void setTime(Date time){
		// Only the date and calendar change here; the square labels stay as built.
		// getDatesFromIndex later maps indexes onto this date.
		cal.setTime(time);
		date = time;
	}
	
	/**
	 * Returns a two element array containing the duration of the square
	 * with the provided index.
	 * @param index The index
	 * @return The duration respectively in the form [0 - 1], i.e [start - end]
	 */
	@Override
	public Date[] getDatesFromIndex(int index){
		// Rewalks the day from midnight of date, advancing cal once per index, then returns
		// [start, start + 30 minutes].
		Date[] dates = new Date[2];
		Calendar checkCal = Calendar.getInstance(Locale.ENGLISH);
		int i = 0, ph = 0;
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date prev = cal.getTime();
		while(i < index){
			cal.add(Calendar.MINUTE, 30);
			i++;
			checkCal.setTime(prev);
			ph = checkCal.get(Calendar.HOUR_OF_DAY);
			// Same fall-back rule as in initSquares, so indexes after a repeated hour keep their
			// labelled times.
			if(checkCal.get(Calendar.MINUTE) == 30 && cal.get(Calendar.HOUR_OF_DAY) == ph){
				cal.add(Calendar.HOUR_OF_DAY, 1);
			}
			else if(checkCal.get(Calendar.MINUTE) == 30 && cal.get(Calendar.HOUR_OF_DAY) == ph+2){
				// A spring-forward jump only advances i by up to two without moving cal, so the
				// two filler squares resolve to the slot after the gap. Suppose the clock jumps
				// from 01:30 to 03:00. Index 4 passes i=3→4, then this branch takes i to 6, so the
				// result starts at 03:00, as for indexes 5 and 6.
				for(int k = 0; k < 2; k++){
					i++;
					// Stops the skip once i+k reaches the square count.
					if(i+k >= squares.length) 
						break;
				}
			}
			prev = cal.getTime();
		}
		dates[0] = cal.getTime();
		cal.add(Calendar.MINUTE, 30);
		dates[1] = cal.getTime();
		return dates;
	}	
	
	/**
	 * The grid panel sits inside the inherited squarePanel, which is the scroll pane's view, so
	 * all 48 rows can be scrolled.
	 */
	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		jPanel1.setLayout(borderLayout2);
		dPanel.setLayout(gridLayout4);
		squarePanel.setLayout(borderLayout3);
		jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		this.add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(squarePanel);
		squarePanel.add(dPanel, BorderLayout.CENTER);
	}


}
