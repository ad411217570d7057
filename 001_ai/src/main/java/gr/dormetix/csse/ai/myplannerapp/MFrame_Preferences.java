/*
 * Shows a two-tab preferences dialog over the owner MFrame's connection. One tab edits the
 * calendar properties and the other edits the password and Google account settings. Each tab's OK
 * listener checks its input, sends the change through the connection and updates the locally held
 * data. An IOException while sending shows an error, closes the dialog and shuts the connection.
 * The Cancel buttons only dispose the dialog.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.Properties;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * The Preferences window. It has a tab for the calendar settings (the write calendar and the
 * calendars to be omitted) and a tab for the account data (password and Google account).
 */
@SuppressWarnings("serial")
public class MFrame_Preferences extends JDialog
{
  BorderLayout borderLayout1 = new BorderLayout();
  ChangePassSetPanel passPanel = new ChangePassSetPanel();
  CalendarsPanel calPanel;
  JTabbedPane jTabbedPane1 = new JTabbedPane();

  public MFrame_Preferences(Frame owner, String title, boolean modal)
  {
    super(owner, title, modal);
    // The owner must be an MFrame. Its connection is the one source for the data read here and for
    // every request sent.
    final MFrame par = (MFrame)owner;
    // The panel is built here and not as a field initializer because it needs the owner's current
    // properties. It must exist before jbInit adds it to the tabs.
    calPanel = new CalendarsPanel(par.connection().getData().properties());
    // The "use own account" option starts selected exactly when the data says there is no access
    // to the user's Google account.
    passPanel.setSPAcc(!par.connection().getData().haveAccessToGoogleAccount());
    // The listeners use this alias as the parent of their message boxes, because inside an
    // anonymous class `this` is the listener.
    final JDialog dialog = this;
    try
    {
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      jbInit();
      pack();
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
    }
    calPanel.addOkButtonActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
       Properties p = calPanel.getProperties();
       // Without a calendar list there is nothing to save.
       if (p == null){
          dispose();
          return;
       }
       // A default write calendar is required, and it must not also be marked omitted. Either
       // failure keeps the dialog open so the user can correct it.
       if (p.defaultCalendarID() == null){
          JOptionPane.showMessageDialog(dialog, "Please choose the default write calendar", "Invalid settings", JOptionPane.ERROR_MESSAGE);
          return;
       }
       if (p.isOmitted(p.defaultCalendarID())){
          JOptionPane.showMessageDialog(dialog, "Default write calendar cannot be omitted", "Invalid settings", JOptionPane.ERROR_MESSAGE);
          return;
       }
       try
       {
          // The properties are sent first, and the local copy is replaced only if the send
          // succeeds. On failure the local settings stay as they were.
          par.
          connection().sendData("Sending Properties",p);
          par.connection().getData().setProperties(p);
          dispose();
       }
       catch(IOException ex)
       {
         JOptionPane.showMessageDialog(dialog, "Error sending data", "I/O error", JOptionPane.ERROR_MESSAGE);
         dispose();
         // The connection is shut after the dialog is gone, so no further requests go over a link
         // that has already failed.
         par.connection().shutConn();
       }
      }
    });
    
    calPanel.addCancelButtonActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        dispose();
      }
    });
   
    passPanel.addOKButtonActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        boolean passMod = false, googleMod = false;
        // A password change counts only when both the old and new fields are non-empty. A mismatch
        // with the verification field returns before anything is sent.
        if(passPanel.getOldPass().length() > 0 && passPanel.getNewPass().length() > 0)
        {
          passMod = true;
          if(!passPanel.getNewPass().equals(passPanel.verNewPass()))
          {
            JOptionPane.showMessageDialog(dialog, "Passwords do not match", "Illegal password", JOptionPane.ERROR_MESSAGE);
            return;
          }
        }
        // An account change needs more than one character in both the account name and the account
        // password.
        if(passPanel.getGoogleAccount().length() > 1 && passPanel.getGooglePass().length() > 1)
        {
          googleMod = true;
        }
        try
        {
          // The account change is sent before the password change, and both may happen in one
          // click.
          if(googleMod)
          {
            par.connection().
            changeGoogleAccount(passPanel.getGoogleAccount(), passPanel.getGooglePass());
          }
          if(passMod)
          {
            par.connection().
            changePassword(dialog, passPanel.getOldPass(), passPanel.getNewPass());
          }
          // The account-usage choice is applied, and the dialog closed, only when no password
          // change was requested.
          if(!passMod)
          {
            if(passPanel.useSPAcc())
            {
              // The local flag is cleared before the request goes out. The message then tells the
              // user which calendar name, which is the user name, to create and share with the
              // connection's own address.
              par.
              connection().getData().setHaveAccessToGoogleAccount(false);
              par.
              connection().request("Use SP Account");
              JOptionPane.
              showMessageDialog(dialog, "SelfPlanner will use its own account to post to your calendar.\nYou will have to create a calendar named "
                  + par.connection().getData().user() + " "
                  + "into your google calendar account\n"
                  + "and then give write access to "
                  + par.connection().spEmail(), "You opted not to give access to Google Account", JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
              par.connection().getData().setHaveAccessToGoogleAccount(true);
              par.connection().request("Use User's Account");
            }
            dispose();
          }
        }
        catch(IOException ex)
        {
          JOptionPane.showMessageDialog(dialog, "Error sending data", "I/O error", JOptionPane.ERROR_MESSAGE);
          dispose();
          par.connection().shutConn();
        }
      }
    });
    
    passPanel.addCancButtonActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        dispose();
      }
    });
  }

  public MFrame_Preferences()
  {
    this(new Frame(), "MFrame_Preferences", false);
  }

  /**
   * The tab order here fixes the order the user sees: calendar settings first, then account data.
   */
  private void jbInit() throws Exception
  {
    this.getContentPane().add(jTabbedPane1, BorderLayout.NORTH);
    jTabbedPane1.add(calPanel, "Write Calendar");
    jTabbedPane1.add(passPanel, "Account Data");
  }
}
