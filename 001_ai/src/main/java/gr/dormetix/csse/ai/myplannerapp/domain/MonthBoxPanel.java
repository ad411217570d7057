/*
 * Lays out a fixed grid of 30 day squares, 6 rows of 5, inside a scroll pane. Squares 1 to 29 are
 * labelled with their day number, and the last square is labelled "30/31". The panel registers
 * itself as the mouse and motion listener of every square, so square clicks and drags go to the
 * inherited TableSquareHolder handling.
 */
package gr.dormetix.csse.ai.myplannerapp.domain;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MonthBoxPanel extends TableSquareHolder {
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  BorderLayout borderLayout3 = new BorderLayout();
  JPanel dPanel = new JPanel();
  GridLayout gridLayout4 = new GridLayout(6,5);

  public MonthBoxPanel(DomainPanel dp) {
    super(dp);
    // The squares array must be filled before the loop below adds its entries to dPanel.
    this.initSquares();
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    // Squares are added in index order, and GridLayout fills rows left to right, so square i sits
    // at row i/5, column i%5.
    for(int i=0;i<30;i++) {
      dPanel.add(squares[i]);
    }
  }
  public void setTime(Date time) {
  }

  private void initSquares() {
    // Squares 0 to 28 are labelled i+1. The single square at index 29 stands for both day 30 and
    // day 31.
    squares = new TableSquare[30];
    for(int i=0;i<29;i++) {
      squares[i] = new TableSquare(i, Color.GREEN);
      squares[i].setText(""+(i+1));
      squares[i].addMouseListener(this);
      squares[i].addMouseMotionListener(this);
    }
    squares[29] = new TableSquare(29,Color.GREEN);
    squares[29].setText("30/31");
    squares[29].addMouseListener(this);
    squares[29].addMouseMotionListener(this);
  }
  public Date[] getDatesFromIndex(int index) {
    return null;
  }

  /**
   * The inherited squarePanel becomes the scroll pane's view, with dPanel at its centre, and both
   * scrollbars are always shown.
   */
  private void jbInit () throws Exception {
    this.setLayout(borderLayout1);
    jPanel1.setLayout(borderLayout2);
    dPanel.setLayout(gridLayout4);
    squarePanel.setLayout(borderLayout3);
    jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    this.add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(squarePanel);
    squarePanel.add(dPanel,BorderLayout.CENTER);
  }
}
