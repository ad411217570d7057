package gr.dormetix.csse.ai.myplannerapp.domain;

import gr.dormetix.csse.ai.myplanner.data.DomainAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class SerialMonthPanel extends TableSquareHolder{
	
	BorderLayout borderLayout1 = new BorderLayout();
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel dPanel = new JPanel();
	GridLayout gridLayout1 = new GridLayout();
	
	public SerialMonthPanel(DomainPanelView dp){
		super(dp);
		initSquares();
		setMonth(new Date());
		try {
            jbInit();
		}
		catch(Exception exception) {
            exception.printStackTrace();
		}
		// Squares are added only after jbInit has given dPanel its grid layout. All 31 are always
		// shown, whatever the length of the month.
		for(int i = 0; i < 31; i++)
			dPanel.add(squares[i]);
			
	}

	
	@Override
	public void setTime(Date date) {
		setMonth(date);
	}
	
	/** Simple function to position all 31 squares according to this month (trivial, we just display a serial numeric index) */
	public void setMonth(Date date){
		
		// getDatesFromIndex reads cal and date, so both must be set here before any square is
		// queried.
		cal = Calendar.getInstance(Locale.ENGLISH);
		this.date = date;
		
		for(int i = 0; i < 31; i++)
		{
			int day = i + 1;
			squares[i].setText("" + day);
		}
		
		updateUI();
	}
	
	/** Squares beyond the end of the action list lie outside the domain */
	@Override
	public DomainAction.Action getActionAtSquare(TableSquare s){
		int sIndex = s.getIndex();
		// The action list may be shorter than 31. Indices past its end report OUT_OF_DOMAIN
		// instead of throwing.
		if(sIndex >  actions.length - 1)
			return DomainAction.Action.OUT_OF_DOMAIN;
		return actions[s.getIndex()];
	}
	
	@Override
	public void redrawSquares(){
		
		for(int i = 0; i < actions.length; i++){
			
			// This re-enables squares that an earlier, shorter action list had disabled. It comes
			// first, since a disabled square ignores the colour.
			squares[i].setSquareEnabled(true);
			switch(actions[i]){
				case INC:{
					squares[i].setSquareColor(Color.GREEN);
					break;
				}
				case NOT_INC:{
					squares[i].setSquareColor(Color.RED);
					break;
				}
				case PARDEF: {
					squares[i].setSquareColor(Color.LIGHT_GRAY);
					break;
				}
				case UNDEF: {
					squares[i].setSquareColor(Color.MAGENTA);
					break;
				}
				case OUT_OF_DOMAIN: {
					squares[i].setSquareColor(Color.DARK_GRAY);
					break;
				}
				default:{
					//nothing, errorornous action
				}
			}
		}
		
		// Squares with no action are greyed out and disabled, so clicks and drags leave them
		// alone.
		for(int i = actions.length; i < squares.length; i++){
			
			squares[i].setSquareColor(Color.GRAY);
			squares[i].setSquareEnabled(false);
		}
		
		updateUI();
	}
	
	private void initSquares(){
		squares = new TableSquare[31];
		
		for(int i = 0; i < 31; i++){
			squares[i] = new TableSquare(i, Color.GREEN);
			
			squares[i].addMouseListener(this);
			squares[i].addMouseMotionListener(this);
		}
	}
	
	/** Maps a square to the 24-hour period of its day of the month */
	@Override
	public Date[] getDatesFromIndex(int index){
		
		Date[] dates = new Date[2];
		
		cal.setTime(date);
		
		// Index 0 gives day 1 at 00:00 up to day 2 at 00:00. A lenient Calendar rolls a day past
		// the month end, such as 31 in a 30-day month, into the next month.
		cal.set(Calendar.DAY_OF_MONTH, index+1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		dates[0]= cal.getTime();
		
		// Adding a day rolls the month as well, so index 30 in a 31-day month ends on the 1st of
		// the next month.
		cal.add(Calendar.DAY_OF_MONTH, 1);
		
		dates[1] = cal.getTime();
	
		
		return dates;
	}
	
	private void jbInit() throws Exception {
        setLayout(borderLayout1);
        squarePanel.setLayout(borderLayout2);
        dPanel.setLayout(gridLayout1);
        add(squarePanel, BorderLayout.CENTER);
        squarePanel.add(dPanel, BorderLayout.CENTER);
    }
	
}
