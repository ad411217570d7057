/*
 * Builds a form for changing the account password and the linked Google account: six
 * label-and-field rows above a row of OK and Cancel buttons. The panel does not submit anything
 * itself; the caller attaches listeners to the two buttons and then reads the field values through
 * the getters. A checkbox, when ticked, disables the Google password field and its label, and
 * setSPAcc sets that state from code.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ChangePassSetPanel extends JPanel {
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();
  JButton jButton1 = new JButton();
  JButton jButton2 = new JButton();
  JLabel jLabel1 = new JLabel();
    JPasswordField oldPassField= new JPasswordField();
  JLabel jLabel2 = new JLabel();
    JPasswordField newPassField= new JPasswordField();
  JLabel jLabel2b = new JLabel();
    JPasswordField verPassField= new JPasswordField();
  JLabel jLabel3 = new JLabel();
    JTextField googleAccountField = new JTextField();
  JLabel jLabel4 = new JLabel();
    JPasswordField googlePassField= new JPasswordField();
  /**
   * Seven rows of two cells; the twelve components added below fill six of them in add order, left
   * cell then right cell.
   */
  GridLayout gridLayout1 = new GridLayout(7,2);
  JPanel jPanel4 = new JPanel();
  JCheckBox useSPAcc= new JCheckBox();
  
  
  /**
   * Any exception from jbInit is printed and swallowed, so a partly built panel is still returned.
   */
  public ChangePassSetPanel() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    jPanel1.setLayout(borderLayout2);
    jButton1.setText("OK");
    jButton2.setText("Cancel");
    
    jPanel2.setLayout(gridLayout1);
    jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
    jLabel1.setText("Old Password:   ");
    
    jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
    jLabel2.setText("New Password:   ");
    
    jLabel2b.setHorizontalAlignment(SwingConstants.TRAILING);
    jLabel2b.setText("Verify Password:   ");
    
    jLabel3.setHorizontalAlignment(SwingConstants.TRAILING);
    jLabel3.setText("Google Account:   ");
    
    this.jLabel4.setHorizontalAlignment(SwingConstants.TRAILING);
    this.jLabel4.setText("Google Password:   ");
    
    useSPAcc.setToolTipText("If you don't want to give your Google Account Password.");
    useSPAcc.setText("Don't give your Google Account password");
    useSPAcc.addActionListener(new ChangePassSetPanel_useSPAcc_actionAdapter(this));
    this.add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jPanel2, BorderLayout.CENTER);
    jPanel2.add(jLabel1, null);
    jPanel2.add(oldPassField, null);
    jPanel2.add(jLabel2, null);
    jPanel2.add(newPassField, null);
    jPanel2.add(jLabel2b, null);
    jPanel2.add(verPassField, null);
    jPanel2.add(jLabel3, null);
    jPanel2.add(googleAccountField, null);
    // The empty filler panel takes the left cell, so the checkbox sits in the right column under
    // the account field.
    jPanel2.add(jPanel4, null);
    jPanel2.add(useSPAcc, null);
    jPanel2.add(this.jLabel4, null);
    jPanel2.add(this.googlePassField, null);
    jPanel1.add(jPanel3,  BorderLayout.SOUTH);
    jPanel3.add(jButton1, null);
    jPanel3.add(jButton2, null);
  }
  
  /**
   * The account name is trimmed, but the password getters are not, so spaces in a password are
   * kept.
   */
  public String getGoogleAccount(){
      return googleAccountField.getText().trim();
  }
  
  
  /**
   * Each call builds a new String from the field's current char array.
   */
  public String getOldPass(){
      return new String(oldPassField.getPassword());
  }
  
  public String getNewPass(){
      return new String(newPassField.getPassword());
  }
  
  public String verNewPass(){
      return new String(verPassField.getPassword());
  }
  
  public String getGooglePass(){
      return new String(googlePassField.getPassword());
  }
  
  /**
   * The panel only exposes the buttons, and what OK and Cancel do is up to the listener added
   * here.
   */
  public void addOKButtonActionListener(ActionListener al) {
      jButton1.addActionListener(al);
  }
  
  public void addCancButtonActionListener(ActionListener al) {
      jButton2.addActionListener(al);
  }
  
  /**
   * The event argument is not used, which lets setSPAcc call this with null.
   */
  public void useSPAcc_actionPerformed(ActionEvent e) {
     if (useSPAcc.isSelected()) {
         jLabel4.setEnabled(false);
         googlePassField.setEnabled(false);
     } else {
         jLabel4.setEnabled(true);
         googlePassField.setEnabled(true);
     }

  }
  
  public void setSPAcc(boolean use){
      useSPAcc.setSelected(use);
      // setSelected does not fire action listeners, so the enabled state is synced by calling the
      // handler directly.
      useSPAcc_actionPerformed(null);
  }
  
  public boolean useSPAcc(){
      return useSPAcc.isSelected();
  }

}
