package gr.dormetix.csse.ai.myplannerapp.domain;

import java.awt.Color;

import javax.swing.JTextField;

@SuppressWarnings("serial")
public class TableSquare extends JTextField {
	private int index; /*from beginning or end of domain; time slice and index is not the same, especially when the slice is of a more finite granularity */
	private Color color; /* eg. green of red */
	private boolean squareEnabled;

	public TableSquare(int index, Color color) {
		this.setHorizontalAlignment(JTextField.CENTER);
		this.index = index;
		this.color = color;
		/* Do not allow tweaking with the field, to do diff mouse listening I must enable click screening */
		super.setEditable(false);
		setSColor();
		squareEnabled = true;
	}
	protected void changeIndex(int newIndex){
		this.index = newIndex;
	}
	/**
	 * Disabling forces grey. The grey stays even after re-enabling until setSquareColor is called
	 * again.
	 */
	public void setSquareEnabled(boolean enabled){
		this.squareEnabled = enabled;
		if(!squareEnabled){
			color = Color.GRAY;
			setSColor();
		}
	}
	public boolean isSquareEnabled(){
		return squareEnabled;
	}
	private void setSColor(){
		super.setBackground(color);
	}
	
	public void setSquareColor(Color color){
		// While a square is disabled, colour changes are ignored so it stays grey.
		if(!squareEnabled)
			return;
		this.color = color;
		setSColor();
	}
	public int getIndex() {
		return index;
	}
	public Color getSquareColor() {
		return color;
	}
	
		
}
