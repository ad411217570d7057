package gr.dormetix.csse.ai.myplannerapp.domain;

import gr.dormetix.csse.ai.myplanner.data.Domain;
import gr.dormetix.csse.ai.myplanner.data.DomainAction;
import gr.dormetix.csse.ai.myplanner.data.ManualAction;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public abstract class TableSquareHolder extends JPanel implements MouseListener, MouseMotionListener {

	protected TableSquare[] squares;
	protected DomainAction.Action[] actions;
	/* Date marking for which day we produce table squares; cal for refreshing time slots */
	protected Date date;
	protected Calendar cal;
	protected boolean editable;
	protected DomainPanelView dp;
	
	protected JPanel squarePanel;
	
	protected boolean boxMode;
	
	protected Notifier templatePanelNotifier;
	
	public TableSquareHolder(DomainPanelView dp){
		editable = true;
		boxMode = false;
		this.dp = dp;
		squarePanel = new JPanel();
	}
	
	public void setSquaresEditable(boolean enabled){
		this.editable = enabled;
	}
	public void setBoxMode(boolean enabled, Notifier templatePanelNotifier){
		this.boxMode = enabled;
		this.templatePanelNotifier = templatePanelNotifier;
	}
	public boolean areSquaresEditable(){
		return this.editable;
	}
	public boolean isBoxMode(){
		return this.boxMode;
	}
	
	public TableSquare[] squares(){
		return squares;
	}
	
	public DomainAction.Action[] actions(){
		return actions;
	}
	
	public void setActions(DomainAction.Action[] actions){
	
		// The holder keeps its own copy, because box-mode toggles write into actions. The argument
		// must not be null, and squares must have at least as many entries.
		this.actions = actions.clone();
		redrawSquares();
	}
	
	public void redrawSquares(){
		
		for(int i = 0; i < actions.length; i++){
			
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
		// The UI is refreshed once per square here, not once after the whole loop.
		updateUI();	
		}
	}
	
	public abstract Date[] getDatesFromIndex(int index);
	public abstract void setTime(Date date);

	public DomainAction.Action getActionAtSquare(TableSquare s){
		// There is no bounds check, so the index must be below actions.length.
		return actions[s.getIndex()];
	}
	
		public void toggleSquare(TableSquare s, boolean refresh){
			
			/* do nothing for disabled boxes*/
			if(!editable || !s.isSquareEnabled())
				return;
			
			Domain d = dp.getDomain();
			/* prompt switch from true to false*/
			if(s.getSquareColor().equals(Color.GREEN)){

				if(!boxMode){
					// Outside box mode the change is recorded as a manual action on the domain
					// over the square's date span. In box mode only the local actions change, and
					// templatePanelNotifier must have been set by setBoxMode.
					Date[] dates = getDatesFromIndex(s.getIndex());
					d.addManualAction(new ManualAction(dates[0], dates[1], DomainAction.Action.NOT_INC));
					s.setSquareColor(Color.RED);
				}
				else{
					actions[s.getIndex()] = DomainAction.Action.NOT_INC;
					s.setSquareColor(Color.RED);
					
					/* Notify template panel to handle the action change */
					templatePanelNotifier.eventNotify();
				}
			}

			/* prompt switch to true from any other state*/
			else{
				
				/* squares outside the domain can't be switched back into it */
				if(!boxMode){
					if(getActionAtSquare(s) != DomainAction.Action.OUT_OF_DOMAIN){
					Date[] dates = getDatesFromIndex(s.getIndex());
					d.addManualAction(new ManualAction(dates[0], dates[1], DomainAction.Action.INC));
					s.setSquareColor(Color.GREEN);
					}
				}
				else {
					actions[s.getIndex()] = DomainAction.Action.INC;
					s.setSquareColor(Color.GREEN);
					
					/* Notify template panel to handle the action change */
					templatePanelNotifier.eventNotify();
				}
			}
				
			
			// Drags pass false, so the domain panel is refreshed once in mouseReleased rather than
			// for every square.
			if(refresh && !boxMode){
				dp.resetMaxIndex();
				dp.refreshTemplateList();
			}
		}
		
		@Override
		public void mouseClicked(MouseEvent e) {
			toggleSquare((TableSquare)e.getSource(), true);

		}

		@Override
		public void mouseEntered(MouseEvent e) {

		}

		@Override
		public void mouseExited(MouseEvent e) {

		}

		@Override
		public void mousePressed(MouseEvent e) {

		}

		/* Set prev back to null for more efficient drag (to indicate "start to drag")*/
		private TableSquare prev = null;
		
		@Override
		public void mouseReleased(MouseEvent e) {
			
			// Clearing prev lets the next drag toggle its first square even if it is the last one
			// touched.
			prev = null;
			
			/* update max index */
			if(!boxMode){
				dp.resetMaxIndex();
				dp.refreshTemplateList();
			}

		}

		/* unique squareside drag changes*/
		@Override
		public void mouseDragged(MouseEvent e) {
			
			/* do nothing for disabled boxes*/
			if(!editable)
				return;
			
			TableSquare s=null;
			
			Component c = squarePanel; 
			// The square's position in its parent plus the event point gives the point in that
			// parent's coordinates. The same point is then used on squarePanel and on its child,
			// which agree only while that child sits at squarePanel's origin.
			int x = e.getComponent().getX();
			int y = e.getComponent().getY();
			
			/* (mouse position) + (squarepanel dx from dpanel) + (dpanel dx and dy respectively from monthpanel/TabbedPane)*/
			int x2 = e.getX() + x;
			int y2 = e.getY() + y;

			c = c.getComponentAt(x2,y2);
			// This is null when the pointer has left squarePanel.
			if(c == null)
				return;
			c = c.getComponentAt(x2, y2);

			/* dragged outside of any square */
			if(!(c instanceof TableSquare))
				return;

			s = (TableSquare) c;
			
			// A square toggles once per entry. Moving within it, or back onto the same index, does
			// nothing.
			if((prev == null) || prev.getIndex() != s.getIndex()){
				toggleSquare(s, false);
				prev = s;
			}
			
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			
		}
}
