/*
 * Shows a sign-up window that checks the entered user name and passwords locally. It then sends
 * them, with optional Google account details, over the Client connection and reports the server's
 * answer through the connection's applet. Cancel, closing the window, a finished exchange and an
 * I/O error each shut that connection, so one frame serves one connection. The check box lets the
 * user withhold the Google password, which then travels as the placeholder undef.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class SFrame extends JFrame
{
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel2 = new JPanel();
	JPanel jPanel3 = new JPanel();
	JButton jButton1 = new JButton();
	JButton jButton2 = new JButton();
	JLabel jLabel1 = new JLabel();
	JTextField userField = new JTextField();
	JLabel jLabel2 = new JLabel();
	JPasswordField passField = new JPasswordField();
	JLabel jLabel3 = new JLabel();
	JPasswordField vPassField = new JPasswordField();
	JLabel jLabel4 = new JLabel();
	JTextField googleAccField = new JTextField();
	JLabel jLabel5 = new JLabel();
	JPasswordField googlePassField = new JPasswordField();
	GridLayout gridLayout1 = new GridLayout(6,2);
	private Client connection;
	JPanel jPanel1 = new JPanel();
	JCheckBox useSPAcc = new JCheckBox();

	public SFrame(Client connection)
	{
		// Needed so processWindowEvent receives window events even though no WindowListener is
		// registered.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		this.connection = connection;
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		this.setTitle("Sign-up with Self Planner");
		this.getContentPane().setLayout(borderLayout1);
		jPanel3.setLayout(gridLayout1);
		jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel1.setText("User name:   ");
		jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel2.setText("Password:   ");
		jLabel3.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel3.setText("Verify Password:   ");
		jLabel4.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel4.setText("Google Account:   ");
		jLabel5.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel5.setText("Google Password:   ");
		this.setPreferredSize(new Dimension(550, 400));
		jButton1.setText("OK");
		jButton2.setText("Cancel");
		useSPAcc.setToolTipText("If you don't want to give your Google Account Password.");
		useSPAcc.setText("Don't give your Google Account password");
		useSPAcc.addActionListener(new SFrame_useSPAcc_actionAdapter(this));
		this.getContentPane().add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(jButton1, null);
		jPanel2.add(jButton2, null);
		this.getContentPane().add(jPanel3, BorderLayout.CENTER);
		jPanel3.add(jLabel1, null);
		jPanel3.add(userField, null);
		jPanel3.add(jLabel2, null);
		jPanel3.add(passField, null);
		jPanel3.add(jLabel3, null);
		jPanel3.add(vPassField, null);
		jPanel3.add(jLabel4, null);
		jPanel3.add(googleAccField, null);
		jPanel3.add(jPanel1, null);
		jPanel3.add(useSPAcc, null);
		jPanel3.add(jLabel5, null);
		jPanel3.add(googlePassField, null);
		jButton1.addActionListener(new SFrame_jButton1_actionAdapter(this));
		jButton2.addActionListener(new SFrame_jButton2_actionAdapter(this));
	}
	
	/**
	 * Runs the default close handling first, then treats closing the window like Cancel: it marks
	 * the applet disconnected and shuts the connection.
	 */
	protected void processWindowEvent(WindowEvent e)
	{
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			connection.getApplet().disconnected();
			connection.getApplet().msg("Disconnected");
			connection.shutConn();
		}
	}

	/**
	 * Runs the local checks in order and stops at the first failure with an error dialog, leaving
	 * the window open. The checks are: a user name under 4 characters, more than one
	 * whitespace-separated token (so "a b" fails), a password under 4 characters, a leading '!',
	 * and a mismatched verification.
	 */
	public void jButton1_actionPerformed(ActionEvent e)
	{
		String user = userField.getText();
		String pass = new String(passField.getPassword());
		String vpass = new String(vPassField.getPassword());
		String googleAcc = googleAccField.getText();
		String googlePass = new String(googlePassField.getPassword());
		if(user.length()<4)
		{
			JOptionPane.showMessageDialog(this,"Username size is too small","Illegal Username",JOptionPane.ERROR_MESSAGE);
			return;
		}
		StringTokenizer st = new StringTokenizer(user);
		if(st.countTokens()>1)
		{
			JOptionPane.showMessageDialog(this,"Username must not contain spaces","Illegal Username",JOptionPane.ERROR_MESSAGE);
			return;
		}
		if(pass.length()<4)
		{
			JOptionPane.showMessageDialog(this,"Password size is too small","Illegal Password",JOptionPane.ERROR_MESSAGE);
			return;
		}
		if(user.startsWith("!"))
		{
			JOptionPane.showMessageDialog(this,"Username cannot starth with !","Illegal Username",JOptionPane.ERROR_MESSAGE);
			return;
		}
		if(!pass.equals(vpass))
		{
			JOptionPane.showMessageDialog(this,"Passwords do not match","Illegal password",JOptionPane.ERROR_MESSAGE);
			return;
		}
		try
		{
			// Sends the name first and waits for one reply. The reply Unrecognized Login here
			// means the name is taken, and the window stays open with the connection unchanged.
			connection.request(user);
			String result = connection.readMessage();
			if(result.equals("Unrecognized Login"))
			{
				JOptionPane.showMessageDialog(this,"User exists on server","Illegal Username",JOptionPane.ERROR_MESSAGE);
				return;
			}
			connection.request(pass);
			// Values under 3 characters go as undef, so an empty field, or a Google password
			// cleared by the check box, sends the placeholder. The server then replies once more.
			if(googleAcc.length()<3)
				connection.request("undef");
			else
				connection.request(googleAcc);
			if(googlePass.length()<3)
				connection.request("undef");
			else
				connection.request(googlePass);
			result = connection.readMessage();
			// The connection is shut before the reply is acted on. Any reply other than the two
			// checked still closes the window, without a status message.
			connection.shutConn();
			if(result.equals("Sign-up OK"))
			{
				connection.getApplet().msg("Account created");
				connection.getApplet().setUserName(user);
			}
			else if(result.equals("Sign-up needs AUTH"))
			{
				connection.getApplet().msg("Need activation");
			}
			// Shown whenever the box is ticked, naming the connection's own address as the one to
			// grant write access to.
			if(useSPAcc.isSelected())
			{
				JOptionPane.showMessageDialog(this,
					"SelfPlanner will use its own account to post to your calendar.\nYou will have to create a calendar named "+
					user+" into your google calendar account\n"+
					"and then give write access to "+connection.spEmail(),
					"You opted not to give access to Google Account",JOptionPane.INFORMATION_MESSAGE);
			}
			dispose();
		}
		catch(IOException ex)
		{
			// Any I/O failure during the exchange closes both the connection and the window.
			connection.getApplet().disconnected();
			connection.getApplet().msg(ex.getMessage());
			connection.shutConn();
			dispose();
		}
	}

	public void jButton2_actionPerformed(ActionEvent e)
	{
		connection.getApplet().disconnected();
		connection.getApplet().msg("Disconnected");
		connection.shutConn();
		dispose();
	}

	/**
	 * Unticking re-enables the field but does not restore the cleared text.
	 */
	public void useSPAcc_actionPerformed(ActionEvent e)
	{
		if(useSPAcc.isSelected())
		{
			jLabel5.setEnabled(false);
			googlePassField.setEnabled(false);
			googlePassField.setText("");
		}
		else
		{
			jLabel5.setEnabled(true);
			googlePassField.setEnabled(true);
		}
	}
}
