/*
 * Bundles what the server keeps about one connected user: the name, the handling ClientThread, the
 * socket with its plain data streams and encrypted object streams, a timestamp and two flags.
 * Every field is set once in the constructor and only read back through getters, so the object
 * never changes after it is created.
 */
package gr.dormetix.csse.ai.myplanner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Date;

/**
 * A client control data structure.
 */
public class Client {

    private String user;
    private String host;
    private Socket s;
    private DataInputStream in;
    private DataOutputStream out;
    private EncryptedObjectInputStream ios;
    private EncryptedObjectOutputStream oos;
    private MyPlannerServer.ClientThread t;
    private boolean mvpPower;
    private boolean joinedLogin;
    /**
     * Stored as passed in, not copied, so the caller and timestamp() share one Date object.
     */
    private Date timestamp;

    public Client(String user, MyPlannerServer.ClientThread t, Socket s, DataInputStream in, DataOutputStream out, EncryptedObjectInputStream ios, EncryptedObjectOutputStream oos, Date timestamp, boolean mvpPower, boolean joinedLogin) {
        this.user = user;
        this.t = t;
        this.s = s;
        this.in = in;
        this.out = out;
        this.ios = ios;
        this.oos = oos;
        // The host name is resolved once here from the socket's remote address, so s must be
        // non-null, and getHostName may block on a reverse DNS lookup while the object is built.
        this.host = this.s.getInetAddress().getHostName();
        this.timestamp = timestamp;
        this.mvpPower = mvpPower;
        this.joinedLogin = joinedLogin;
    }

    public String user() {
        return this.user;
    }

    public MyPlannerServer.ClientThread getThread() {
        return this.t;
    }

    public String getHostName() {
        return this.host;
    }

    public Socket getSocket() {
        return this.s;
    }

    public DataInputStream getDataInputStream() {
        return this.in;
    }

    public DataOutputStream getDataOutputStream() {
        return this.out;
    }

    public EncryptedObjectInputStream getObjectInputStream() {
        return this.ios;
    }

    public EncryptedObjectOutputStream getObjectOutputStream() {
        return this.oos;
    }

    public Date timestamp() {
        return this.timestamp;
    }

    public boolean mvpPower() {
        return this.mvpPower;
    }

    public boolean joinedLogin() {
        return this.joinedLogin;
    }
}
