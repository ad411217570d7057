/*
 * Builds a row with a previous button, a text label and a next button. The button captions are
 * formed from the unit text given to the constructor. The panel holds no date of its own: callers
 * attach the button listeners and set the label text.
 */
package gr.dormetix.csse.ai.myplannerapp.domain;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PrevNextPanel extends JPanel {
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JButton prevBut = new JButton();
  JLabel dispLab = new JLabel();
  JButton nextBut = new JButton();
  private String text = "";
  
  /**
   * text must be stored before jbInit runs, because the button captions are built from it, for
   * example "Previous Day" and "Next Day".
   */
  public PrevNextPanel(String text) {
    this.text = text;
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    prevBut.setText("Previous "+this.text);
    // This placeholder is shown until the first setDisp call.
    dispLab.setText("Current Date");
    nextBut.setText("Next "+this.text);
    this.add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(prevBut);
    jPanel1.add(dispLab);
    jPanel1.add(nextBut);    
  }
  
  public void setDisp(String text) {
    dispLab.setText(text);
  }
  
  public String getDisp() {
    return dispLab.getText();
  }
  
  /**
   * Listeners accumulate on the button, and each one added runs on every click.
   */
  public void addPrevActionListener(ActionListener listener) {
    prevBut.addActionListener(listener);
  }
  
  public void addNextActionListener(ActionListener listener) {
    nextBut.addActionListener(listener);
  }
}
