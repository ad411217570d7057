/*
 * Shows a login form that starts a Client connection to the server named by the plannerAddr
 * parameter, either logging in with the entered user name and password or signing up with no
 * credentials. Two flags, connecting and connected, block repeated attempts: connect raises
 * connecting before starting the client, and the client is expected to call back createFrame,
 * createSFrame or disconnected to settle them. createFrame opens the main planner window centred
 * on screen and hands it to the connection, while msg and setUserName let the client update the
 * form. main runs the same form in a window, with parameters read from system properties.
 */
package gr.dormetix.csse.ai.myplannerapp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class MyPlannerApplet extends JApplet {
  // standalone application
  boolean isStandalone = false;
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();
  JButton logBut = new JButton();
  JButton signBut = new JButton();
  JPanel jPanel4 = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  GridLayout gridLayout1 = new GridLayout(1,2);
  JPanel jPanel5 = new JPanel();
  JPanel jPanel6 = new JPanel();
  GridLayout gridLayout2 = new GridLayout(2,1);
  GridLayout gridLayout3 = new GridLayout(2,1);
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JLabel msgLabel = new JLabel();
  JTextField userField = new JTextField();
  JPasswordField passField = new JPasswordField();
  private boolean connected=false;
  private boolean connecting=false;
  private Client client;
  JLabel titleLabel = new JLabel();

  //Get a parameter value
  public String getParameter(String key, String def) {
    // In standalone mode, values come from system properties, otherwise from the applet's page
    // parameters; def is returned whenever the key is absent.
    return isStandalone ? System.getProperty(key, def) :
      (getParameter(key) != null ? getParameter(key) : def);
  }

  //Constructor
  public MyPlannerApplet() {
  }

  //Initialize the applet
  public void init() {
    try  {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    titleLabel.setText("Self Planner 2.19c");
    // Clicking Login, or pressing Enter in either field, logs in; only Sign-Up connects without
    // credentials.
    logBut.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        connect(false);
      }
    });
    signBut.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        connect(true);
      }
    });
    userField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        connect(false);
      }
    });
    passField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        connect(false);
      }
    });
  }
  
  public void connect(boolean signup) {
    // Both guards make extra clicks or Enter presses harmless until the client reports back
    // through createFrame, createSFrame or disconnected.
    if(connected) return;
    
    if(connecting) return; // waiting for a reply from server
    
    // get the address of the server
    String masterAddr=getParameter("plannerAddr", null);
    // Without a server address no client is created and the flags stay unchanged, so the user can
    // simply try again.
    if(masterAddr==null) {
      msgLabel.setText("Error! plannerAddr not specified in HTML document");
      return;
    }
    msgLabel.setText("Connecting...");
    
    if(!signup) 
      client=new Client(masterAddr,this,userField.getText().trim(),passField.getPassword());
    else
      client=new Client(masterAddr,this);
    // Set before the client starts, so a second event arriving while the connection runs is
    // ignored.
    connecting=true;
    
    // does it have an spAcc?
    client.setSPEmail(getParameter("spAcc", null));
    
    client.start();
  }
  
  public void setUserName(String userName) {
    userField.setText(userName);
  }
  
  public void disconnected() {
    connecting=false;
    connected=false;
  }
  
  public boolean isConnected() {
    return connected;
  }
  
  public boolean isConnecting() {
    return connecting;
  }
  
  /**
   * The login fields are cleared here, once the connection has succeeded and the main window is
   * about to open.
   */
  public void createFrame(Client connection) {
    connected=true;
    connecting=false;
    userField.setText("");
    passField.setText("");
    MFrame frame = new MFrame(connection);
    frame.pack();
    
    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // getSize returns a separate Dimension, so this clamping only keeps the computed position from
    // going negative and never resizes the frame; for example, a 1400×600 frame on a 1280×800
    // screen is clamped to 1280 wide and placed at (0, 100).
    Dimension frameSize = frame.getSize();
    if (frameSize.height > screenSize.height) frameSize.height = screenSize.height;
    if (frameSize.width > screenSize.width) frameSize.width = screenSize.width;
    frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    
    frame.setVisible(true);
    // The frame is handed to the connection only after it is visible, so the client can then
    // direct its traffic to it.
    connection.setFrame(frame); // set frame for connection
  }
  
  /**
   * Unlike createFrame, this leaves the login fields filled and does not pass the frame to the
   * connection.
   */
  public void createSFrame(Client connection) {
    connected=true;
    connecting=false;
    SFrame frame = new SFrame(connection);
    frame.pack();
    
    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = frame.getSize();
    if (frameSize.height > screenSize.height) frameSize.height = screenSize.height;
    if (frameSize.width > screenSize.width) frameSize.width = screenSize.width;
    frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    
    frame.setVisible(true);
  }

  //Component initialization
  private void jbInit() throws Exception {
    // The layout puts the title on top, a grid of labels and fields in the middle with the message
    // line below it, and the two buttons at the bottom.
    this.getContentPane().setLayout(borderLayout1);
    jPanel1.setLayout(borderLayout2);
    logBut.setText("Login");
    signBut.setText("Sign-Up");
    jPanel2.setLayout(borderLayout3);
    jPanel4.setLayout(gridLayout1);
    jPanel5.setLayout(gridLayout2);
    jPanel6.setLayout(gridLayout3);
    jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel1.setText("Login: ");
    jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel2.setText("Password: ");
    userField.setText("");
    passField.setText("");
    msgLabel.setForeground(Color.red);
    msgLabel.setHorizontalAlignment(SwingConstants.CENTER);
    msgLabel.setText("  ");
    titleLabel.setForeground(Color.blue);
    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    titleLabel.setText("   ");
    this.getContentPane().add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jPanel2, BorderLayout.CENTER);
    jPanel1.add(jPanel3, BorderLayout.SOUTH);
    jPanel3.add(logBut, null);
    jPanel3.add(signBut, null);
    jPanel1.add(titleLabel, BorderLayout.NORTH);
    jPanel2.add(jPanel4, BorderLayout.CENTER);
    jPanel2.add(msgLabel, BorderLayout.SOUTH);
    jPanel4.add(jPanel5, null);
    jPanel5.add(jLabel1, null);
    jPanel5.add(jLabel2, null);
    jPanel4.add(jPanel6, null);
    jPanel6.add(userField, null);
    jPanel6.add(passField, null);
  }
  
  public void msg(String text) {
    msgLabel.setText(text);
  }
  //Start the applet
  public void start() {
    
  }
  //Stop the applet
  public void stop() {
  }
  //Destroy the applet
  public void destroy() {
    // The connection is closed only if connect ever created a client.
    if(client!=null) client.shutConn();
  }
  //Get Applet information
  public String getAppletInfo() {
    return "SelfPlanner 2.19c (c) 2007-2010 Jane Doe, John Roe";
  }
  //Get parameter info
  public String[][] getParameterInfo() {
    return null;
  }
  //Main method: runs the applet in a window, reading plannerAddr and spAcc from system properties
  public static void main(String[] args) {
    MyPlannerApplet applet = new MyPlannerApplet();
    // The flag must be set before init so that getParameter reads system properties instead of
    // page parameters.
    applet.isStandalone = true;
    JFrame frame = new JFrame();
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setTitle("Login");
    frame.getContentPane().add(applet, BorderLayout.CENTER);
    applet.init();
    applet.start();
    frame.setSize(400,200);
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    frame.setLocation((d.width - frame.getSize().width) / 2, (d.height - frame.getSize().height) / 2);
    frame.setVisible(true);
  }
  static {
    // Runs once when the class loads, before any component is built; if either call fails, the
    // exception is swallowed and the default look and feel remains.
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
    }
    catch (Exception e) {}
  }
  
}
