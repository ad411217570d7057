/*
 * Runs one client session on its own thread. It connects to the server, reads the server's version
 * string, receives the server public key and answers with a new symmetric key encrypted under it,
 * then wraps the object streams in encrypting ones. It then logs in with the stored user and
 * password, or asks to sign up, and reports each outcome to the applet. After login, ListenThread
 * reads each server message as a UTF name plus payload and updates the shared data, managers and
 * frame, while the synchronized send methods let other threads write on the same stream. shutConn
 * ends the session.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.CryptoManager;
import gr.dormetix.csse.ai.myplanner.EncryptedObjectInputStream;
import gr.dormetix.csse.ai.myplanner.EncryptedObjectOutputStream;
import gr.dormetix.csse.ai.myplanner.MyPlannerProtocol;
import gr.dormetix.csse.ai.myplanner.data.BinaryManager;
import gr.dormetix.csse.ai.myplanner.data.DomainManager;
import gr.dormetix.csse.ai.myplanner.data.LocationClassManager;
import gr.dormetix.csse.ai.myplanner.data.LocationManager;
import gr.dormetix.csse.ai.myplanner.data.MyPlannerData;
import gr.dormetix.csse.ai.myplanner.data.Properties;
import gr.dormetix.csse.ai.myplanner.data.Solution;
import gr.dormetix.csse.ai.myplanner.data.SubTask;
import gr.dormetix.csse.ai.myplanner.data.TaskManager;
import gr.dormetix.csse.ai.myplanner.data.TaskSolved;
import gr.dormetix.csse.ai.myplanner.data.TemplateManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.PublicKey;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class Client extends Thread implements MyPlannerProtocol{
    /**
     * This name is placed first in every list that calendars() returns, ahead of the Google
     * calendar names.
     */
    public static final String DEFAULT_CALENDAR= "*** default ***";
    private String hostname;
    private MyPlannerApplet applet;
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;
    private EncryptedObjectInputStream ios;
    private EncryptedObjectOutputStream oos;
    private String user;
    /**
     * Login password, kept as the char array given to the constructor and turned into a String
     * only when sent; it is null when signing up.
     */
    private char[] pass;
    private MFrame frame;
    /**
     * Set, together with the manager fields below, only by the listening thread when the server
     * sends the planner data; until then the getters return null.
     */
    private MyPlannerData data;
    private TaskManager tm;
    private LocationManager lm;
    private BinaryManager bm;
    private TemplateManager tmpm;
    private DomainManager dm;
    private LocationClassManager lcm;
    /**
     * Dialog given to the last changePassword call; the listening thread shows the wrong-password
     * error over it and disposes it on an OK reply.
     */
    private JDialog passDialog;
    /**
     * Chooses in run between the login and sign-up exchanges, and is fixed by which constructor
     * was used.
     */
    private boolean signup;
    private String serverVersion;
    private BinaryManager dminconstraints;
    private BinaryManager dmaxconstraints;
    private BinaryManager iconstraints;
    private String spEmail;
    
    
    /**
     * Prepares a login session, and nothing is sent until the thread is started. Both constructors
     * clear the static CryptoManager.SERVER_MODE flag, so the change affects every user of that
     * class in this process.
     */
    public Client(String hostname,MyPlannerApplet applet, String user, char[] pass) {
        this.hostname=hostname;
        this.applet=applet;
        this.user=user;
        this.pass=pass;
        frame= null;
        CryptoManager.SERVER_MODE= false;
        signup= false;
    }
    
    /**
     * Prepares a sign-up session; user and pass stay null, so run never sends a login.
     */
    public Client(String hostname, MyPlannerApplet applet) {
        this.hostname=hostname;
        this.applet=applet;
        frame= null;
        CryptoManager.SERVER_MODE= false;
        signup= true;
    }
    
    public void setSPEmail(String em){
        spEmail= em;
    }
    
    public String spEmail(){
        return spEmail;
    }
    
    /**
     * Performs the handshake and then the login or sign-up exchange once. Every failure path marks
     * the applet disconnected and shows a message instead of throwing.
     */
    public void run(){
        try{
            socket= new Socket(hostname,MY_PLANNER_PORT);
            out= new DataOutputStream(socket.getOutputStream());
            in= new DataInputStream(socket.getInputStream());
            // The version is read from the raw data stream before any object stream exists, so the
            // server must send it first as a plain UTF string.
            serverVersion= in.readUTF();
            applet.msg("Establishing encrypted connection");
            // The output stream is built before the input one. The ObjectOutputStream constructor
            // writes the stream header, and the ObjectInputStream constructor blocks until it
            // reads the peer's header, so this side's header goes out before this side waits on
            // the server's.
            ObjectOutputStream noos= new ObjectOutputStream(out);
            ObjectInputStream nios= new ObjectInputStream(in);
            //made before the first read: the stream's input filter can only be set on an unread stream
            ios= new EncryptedObjectInputStream(nios,CryptoManager.getInstance());
            //read server public key
            PublicKey pubKey= (PublicKey) nios.readObject();
            //set server public key, send encrypted symmetric key, construct os:s
            CryptoManager.getInstance().setServerPublicKey(pubKey);
            // The new symmetric key goes out through the plain stream noos, not oos, because the
            // server needs this key before it can read anything encrypted.
            noos.writeObject(CryptoManager.getInstance().encryptWithAsymmetricalKey(CryptoManager.getInstance().generateSymmetricKey()));
            oos= new EncryptedObjectOutputStream(noos,CryptoManager.getInstance());
            if (!signup){
                //	now log-in
                applet.msg("Logining in...");
                // Login exchange: send the command and the user name, expect the "Password:"
                // prompt, send the password, then expect "Auth succeeded". Any other reply ends
                // the session through shutConn.
                oos.writeUTF("Login");
                oos.writeUTF(user);
                String msg= ios.readUTF();
                if (msg.equals("Password:")){
                    oos.writeUTF(new String(pass));
                    msg= ios.readUTF();
                
		    if (msg.equals("Auth succeeded")){
		        applet.msg("   ");
		        // The listener starts only after createFrame returns, since most of its message
		        // handlers call frame, which must be set through setFrame by then.
		        applet.createFrame(this);
		        //  create listening thread
		        ListenThread t= new ListenThread();
		        t.start();
		    } else if (msg.equals("Wrong Password")){
		        applet.disconnected();
		        applet.msg("Wrong Password");
		        shutConn();
		    } else {
		        applet.disconnected();
		        applet.msg("Server did not respond");
		        shutConn();
		    }
                } else if (msg.equals("Unrecognized Login")){
	            applet.disconnected();
	            applet.msg("No such user");
	            shutConn();
                } else {
                    applet.disconnected();
	            applet.msg("Server did not respond");
	            shutConn();
                }
            } else {
            	//	now signup
                applet.msg("Signing-up...");
                // Sign-up needs only an "OK" reply before the sign-up frame opens, and no
                // listening thread is started here.
                oos.writeUTF("Sign-up");
                String msg= ios.readUTF();
                if (msg.equals("OK")){
                    applet.createSFrame(this);
                } else {
                    applet.disconnected();
                    applet.msg("Server does not allow sign-up");
                    shutConn();
                }
            }
        }
        catch (UnknownHostException e){
            applet.disconnected();
            shutConn();
            applet.msg(e.getMessage());
        }
        catch (ConnectException e){
            applet.disconnected();
            // A closed socket is reported as a plain disconnection, and the message is compared in
            // both capitalizations.
            if (!e.getMessage().equals("Socket closed") && !e.getMessage().equals("socket closed"))
            	applet.msg(e.getMessage());
            else applet.msg("Disconnected");
        }
        catch (IOException e){
            applet.disconnected();
            shutConn();
            applet.msg(e.getMessage());
        } catch (Exception e){
            applet.disconnected();
            shutConn();
            applet.msg(e.getMessage());
        }
    }
    
    protected void finalize()throws Throwable{
        shutConn();
        super.finalize();
    }
    
    /**
     * Best-effort teardown in which each step swallows its own exceptions. This lets it run from
     * any failure path, the listener's finally block or finalize, even when the streams are
     * already closed. The "!Quit" notice is sent first, while the encrypted stream may still be
     * open.
     */
    public void shutConn(){
        try{
            oos.writeUTF("!Quit");
        } catch (Exception e){}
       
        try{
            if (ios!=null) ios.close();
            if (oos!=null) oos.close();
            in.close();
            out.close();
            socket.close();
        } catch (Exception e){}
        if (frame!=null){
            try {
                frame.dispose();
            } catch (Exception e){}
        }
        applet.disconnected();
    }
    
    protected void setFrame(MFrame frame){
        this.frame=frame;
    }
    
    public String getServerVersion(){
        return serverVersion;
    }
    
    public MyPlannerData getData(){
        return data;
    }
    
    public TaskManager getTaskManager(){
        return tm;
    }
    
    public LocationManager getLocationManager(){
        return lm;
    }
    
    public BinaryManager getBinaryManager(){
        return bm;
    }
    
    public BinaryManager getDistMinBinaryManager(){
        return dminconstraints;
    }
    
    public BinaryManager getDistMaxBinaryManager(){
        return dmaxconstraints;
    }
    
    public BinaryManager getImpBinaryManager(){
        return iconstraints;
    }
    
    public TemplateManager getTemplateManager(){
        return tmpm;
    }
    
    public DomainManager getDomainManager(){
        return dm;
    }
    
    public LocationClassManager getLocationClassManager(){
        return lcm;
    }
    
    public MyPlannerApplet getApplet(){
        return applet;
    }
    
    /**
     * Returns DEFAULT_CALENDAR followed by the Google calendar names whose ID, at the same index
     * in googleCalendarsIDs, is not omitted. For names {A, B, C} with B's ID omitted, cals is
     * {default, A, B, C}, size drops from 4 to 3 and the result is {default, A, C}. data must
     * already have been received.
     */
    public String[] calendars(){
        if (data.properties()==null || data.properties().googleCalendars()== null){
            String[] cals= new String[1];
            cals[0]= DEFAULT_CALENDAR;
            return cals;
        } else {
            String[] cals= new String[data.properties().googleCalendars().length+1];
            cals[0]= DEFAULT_CALENDAR;
            System.arraycopy(data.properties().googleCalendars(),0,cals,1,cals.length-1);
            // The first pass counts the kept entries so the result array can be sized exactly, and
            // the second pass copies them in order.
            int size= cals.length;
            for (int i=1;i<cals.length;i++)
                if (data.properties().isOmitted(data.properties().googleCalendarsIDs()[i-1])) size--;
            String[] cals2= new String[size];
            cals2[0]= cals[0];
            for (int i=1,k=1;i<cals.length;i++){
                if (!data.properties().isOmitted(data.properties().googleCalendarsIDs()[i-1])){
                    cals2[k]=cals[i]; k++;
                }
            }
            return cals2;
        }
    }
    
    
    public String readMessage() throws IOException{
        return ios.readUTF();
    }
    
    /**
     * The send methods are synchronized on this Client, so a command name and its payload from one
     * thread go out together and are never interleaved with another thread's writes on the shared
     * oos.
     */
    public synchronized void request(String request) throws IOException{
        oos.writeUTF(request);
    }
    
    /**
     * data must be Serializable, or the cast throws ClassCastException.
     */
    public synchronized void sendData(String type,Object data) throws IOException {
        oos.writeUTF(type);
        oos.writeObject((Serializable) data);
    }
    
    public synchronized void sendDataIndex(String type,int index) throws IOException {
        oos.writeUTF(type);
        oos.writeInt(index);
    }
    
    public synchronized void sendDataName(String type,String objectName) throws IOException {
        oos.writeUTF(type);
        oos.writeUTF(objectName);
    }
    
    /**
     * size must not exceed data.length, and each of those first size elements must be
     * Serializable.
     */
    public synchronized void sendData(String type,int size,Object[] data) throws IOException{
        oos.writeUTF(type);
        oos.writeInt(size);
        for (int i=0;i<size;i++) oos.writeObject((Serializable)data[i]);
    }
    
    /**
     * This only sends the request. The reply is read by the listening thread, which shows "Wrong
     * Password" over dialog or disposes it on "OK".
     */
    public synchronized void changePassword(JDialog dialog, String oldPass, String newPass) throws IOException{
        passDialog= dialog;
        oos.writeUTF("Change password");
        oos.writeUTF(oldPass);
        oos.writeUTF(newPass);
    }
    
    /**
     * Sends the account and the password as two UTF strings after the command, and no reply is
     * handled here.
     */
    public synchronized void changeGoogleAccount(String googleAccount,String googlePass) throws IOException{
        oos.writeUTF("Set Google Account");
        oos.writeUTF(googleAccount);
	oos.writeUTF(googlePass);
    }
    
    public synchronized void loadLocations() throws IOException{
        oos.writeUTF("Load Locations");
    }
    
    public synchronized void loadCalendars() throws IOException{
	oos.writeUTF("Load Calendars");
    }
    
    /**
     * This method is not synchronized itself, but sendData takes the lock, so the name and the
     * TimeZone object still go out together.
     */
    public void sendLocalTimeZone() throws IOException{
       sendData("Sending Local Timezone data", TimeZone.getDefault());
    }
    
    /** Stores the chosen plan on the server and has it written to the Google Calendar; the replies carry no data. */
    public synchronized void selectPlan(Solution sol) throws IOException{
        // The lock is reentrant, so the nested sendData call runs under the same lock and both
        // commands go out as one block.
        sendData("Sending Solution data", sol);
        oos.writeUTF("Update Google Calendar");
    }
    
    /**
     * Reads server messages until the stream fails. Each message is a UTF name followed by a
     * payload that is read in the order the server writes it, so a new case must match that order
     * exactly. It writes the shared data and manager fields that the getters expose.
     */
    private class ListenThread extends Thread{
        public void run(){
            // init makes sure the time zone and locations requests are sent only once, on the
            // first "Just Validate Subtasks" or "Could not validate" message.
            boolean init= false;
            // Formats with up to two decimals and drops trailing zeros: 12.3456 becomes "12.35"
            // and 3.0 becomes "3".
            DecimalFormat df= new DecimalFormat("#########0.##");
            try{
                while(true){
                    String msg= ios.readUTF();
                    if (msg.equals("Sending Self Planner Data")){
                        // Every manager field is refreshed from the full planner data before
                        // frame.initTasks, so the frame sees a matching set.
                        data= (MyPlannerData)ios.readObject();
                        tm= data.getTaskManager();
                        lm= data.getLocationManager();
                        bm= data.getBinaryManager();
                        dminconstraints= data.getDistMinBinaryManager();
                        dmaxconstraints= data.getDistMaxBinaryManager();
                        iconstraints= data.getImpBinaryManager();
                        tmpm= data.getTemplateManager();
                        dm= data.getDomainManager();
                        lcm= data.getLocationClassManager();
                        frame.initTasks();
                    } else if (msg.equals("Sending Location manager")){
                        lm= (LocationManager)ios.readObject();
                        // replaceLocationManager keeps data in step with the lm field, so later
                        // reads through data see the same manager.
                        data.replaceLocationManager(lm);
                        frame.setLocations(lm.getLocations());
                        frame.setSelectedLocation(lm.getLocationAnywhereInstance());
                        frame.status("Locations loaded");
                        frame.proceedAction(1);
                    }
                    else if (msg.equals("Sending Properties")){
                        Properties p= (Properties) ios.readObject();
                        data.setProperties(p);
                        frame.status("Calendar list loaded");
                        //	on the event thread: this thread must stay free to read the replies a dialog waits for (password change)
                        SwingUtilities.invokeLater(() -> frame.proceedAction(2));
                    }
                    else if ((msg.equals("Validate Subtasks")) || (msg.equals("Just Validate Subtasks"))){
                        // The buttons stay disabled until a later message such as "Validated", a
                        // solve result or a repeated "Could not validate" enables them again.
                        frame.enableButtons(false);
                        frame.status("Checking for uncompleted subtasks");
                        //read current time, retrieve subTasks and filter out completed subtasks and those scheduled in the future
                        Date date= (Date)ios.readObject();
                        // Filtering sets dropped entries to null in this array, then copies the
                        // rest. Example: four subtasks, one null, one starting after date and one
                        // completed, leave c at 1 and a one-element array.
                        SubTask[] subTasks= tm.subTasks();
                        if (subTasks!= null) {
	                        int c= subTasks.length;
	                        for (int i=0; i< subTasks.length;i++){
	                            if (subTasks[i]== null) c--;
	                            else if (subTasks[i].getStartTime().compareTo(date)>0 || subTasks[i].isCompleted()){
	                                subTasks[i]= null;
	                                c--;
	                            }
	                        }
	                        SubTask[] s= new SubTask[c];
	                        c= 0;
	                        for (int i=0;i<subTasks.length;i++){
	                            if (subTasks[i]!= null){
	                                s[c]= subTasks[i];
	                                c++;
	                            }
	                        }
	                        // The reply name must match the request: "Validate Subtasks" is
	                        // answered with "Subtasks validated" and "Just Validate Subtasks" with
	                        // "Just Subtasks validated". Here the answer carries an empty list,
	                        // since nothing needs the user.
	                        if (c==0){
	                        	//	if there are no subtasks, no need to wait...
		                        frame.status("Solving problem. Please wait...");
		                        if (msg.equals("Validate Subtasks"))
		                        	sendData("Subtasks validated", new ArrayList());
		                        else sendData("Just Subtasks validated", new ArrayList());
	                        }
	                        else {
	                        	// Otherwise the user confirms the subtasks in a dialog, and its
	                        	// boolean is true only when answering "Validate Subtasks".
	                        	if (msg.equals("Validate Subtasks"))
	                        		frame.openSubTasksValidationDialog(s, true);
	                        	else frame.openSubTasksValidationDialog(s,false);
	                        }
                        } else {
	                        // When there are no subtasks at all, the server is answered at once
	                        // with an empty list, using the same name pairing.
	                        if (msg.equals("Validate Subtasks"))
	                        	sendData("Subtasks validated", new ArrayList());
	                        else sendData("Just Subtasks validated", new ArrayList());
                        }
                        //	also when the user has no subtasks at all
                        if (!init && msg.equals("Just Validate Subtasks")){
                            frame.status("Please wait...");
                            // The time zone is sent before the locations request, and the "Sending
                            // Location manager" reply then moves the frame on with
                            // proceedAction(1).
                            sendLocalTimeZone();
                            loadLocations();
                            init= true;
                        }
                    }
                    else if (msg.equals("Could not validate")){
                        // The server returns the task manager here too. On the first pass this
                        // also triggers the one-time time zone and locations requests instead of
                        // enabling the buttons again.
                        tm= (TaskManager)ios.readObject();
                        data.replaceTaskManager(tm);
                        frame.refreshTasks();
                        if (!init){
                            frame.status("Please wait...");
                            sendLocalTimeZone();
                            loadLocations();
                            init= true;
                        } else {
                            frame.enableButtons(true);
                            frame.status("Previous subtasks not validated. Ready");
                        }
                    }
                    else if (msg.equals("Validated")){
                        tm= (TaskManager)ios.readObject();
                        data.replaceTaskManager(tm);
                        frame.refreshTasks();
                        frame.enableButtons(true);
                        frame.status("Ready");
                    }
                    else if (msg.equals("Could Not Solve System")){
                        tm= (TaskManager)ios.readObject();
                        data.replaceTaskManager(tm);
                        frame.refreshTasks();
                        frame.enableButtons(true);
                        frame.status("Solve failed");
                    }
                    else if (msg.equals("System Solved")){
                        // The elapsed time is read before the task manager to match the server's
                        // write order. The quality figures come from data.lastSolution() after the
                        // new manager is in place.
                        double t= ios.readDouble();
                        tm= (TaskManager)ios.readObject();
                        data.replaceTaskManager(tm);
                        frame.refreshTasks();
                        Solution sol=data.lastSolution();
                        String timeS= df.format(t);
                        String qualS= df.format(sol.quality());
                        String maxQS= df.format(sol.maxQuality());
                        String percS= df.format(sol.percentage());
                        frame.enableButtons(true);
                        frame.status("Problem solved in "+timeS+" seconds with quality "+qualS+"/"+maxQS+" "+
                        		percS+ "%. Check/refresh your Google Calendar");
                    }
                    else if (msg.equals("System partially solved")){
                        double t= ios.readDouble();
                        tm= (TaskManager)ios.readObject();
                        data.replaceTaskManager(tm);
                        frame.refreshTasks();
                        Solution sol=data.lastSolution();
                        String timeS= df.format(t);
                        String qualS= df.format(sol.quality());
                        String maxQS= df.format(sol.maxQuality());
                        String percS= df.format(sol.percentage());
                        // Builds a report of the tasks left unscheduled and those partly
                        // scheduled; periodic tasks also show their period's release and deadline
                        // dates. The dialog opens only when some task is fully unscheduled, so
                        // results with only partial tasks just update the status line.
                        TaskSolved[] unsolved= sol.unsolvedTasks();
                        TaskSolved[] partial= sol.partialSolvedTasks();
                        String output= "The following tasks could not be scheduled:\n";
                        for (int i=0;i<unsolved.length;i++){
                        	if (unsolved[i].task().periodicPrefs() != null){
                        		output+= unsolved[i].task().toString()+" period: "+ unsolved[i].period().domain().releaseDate()+ " to "+ unsolved[i].period().domain().deadlineDate()+"\n";
                        	}
                        	else output+= unsolved[i].task().toString()+"\n";
                        }
                        for (int i=0;i< partial.length;i++){
                        	if (partial[i].task().periodicPrefs() != null){
                        		output+= partial[i].task().toString()+ "(partially scheduled) period: "+
                        		partial[i].period().domain().releaseDate()+ " to "+ partial[i].period().domain().deadlineDate()+"\n";
                        	}
                        	else output+= partial[i].task().toString()+"(partially scheduled)\n";
                        }
                        output+= "Please relax the domains and/or the constraints and try to solve the problem again.";
                        frame.status("Problem partially solved in "+timeS+" seconds with quality "+qualS+"/"+maxQS+" "+
                        		percS+ "%. Check/refresh your Google Calendar");
                        if (unsolved.length>0)
                        	frame.displayDialog(output,"Not all constraints have been met");
                        frame.enableButtons(true);
                    } 
                    else if (msg.equals("Could Not connect to Google account")){
                            // Uses the same time-then-task-manager order as the solved cases, but
                            // shows no solution figures.
                            double t= ios.readDouble();
                            String timeS= df.format(t);
                            tm= (TaskManager)ios.readObject();
                            data.replaceTaskManager(tm);
                            frame.refreshTasks();
                            frame.enableButtons(true);
                            frame.status("Problem solved in "+timeS+" seconds. Could not connect to your Google Calendar");
                    } else if (msg.equals("Wrong Password")){
                        // Shown over the dialog from changePassword, and that dialog stays open so
                        // the user can try again.
                        JOptionPane.showMessageDialog(passDialog, "Incorrect Password", "Incorrect Password", JOptionPane.ERROR_MESSAGE);
                    } else if (msg.equals("OK")){
                    	//	e.g. password changed
                    	if (passDialog!= null)
                    		passDialog.dispose();
                    }
                
                    // A short pause between messages; an interrupt is ignored and the loop goes
                    // on.
                    try{
                        sleep(10);
                    } catch (InterruptedException e){}
                }
            } catch (IOException e){
                // An IOException with no message is reported as a terminated connection and a
                // closed socket as a disconnection. Any other message is shown as it is.
                if (e.getMessage()== null) applet.msg("Connection terminated");
	        else if (e.getMessage().equals("Socket closed") || e.getMessage().equals("socket closed"))
	            applet.msg("Disconnected");
	        else applet.msg(e.getMessage());
            } finally {
                // Runs on every exit from the loop, including runtime exceptions thrown by a
                // handler, so the socket and frame are torn down whenever listening stops.
                shutConn();
            }
        }
    }
}
