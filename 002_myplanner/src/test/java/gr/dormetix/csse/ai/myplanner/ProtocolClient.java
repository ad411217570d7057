package gr.dormetix.csse.ai.myplanner;

import java.io.DataInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.security.PublicKey;

/**
 * Test support: the client side of the server's socket protocol (greeting, key exchange, then
 * sealed objects), as the applet's Client does it.
 */
public class ProtocolClient {

	public final EncryptedObjectOutputStream out;
	public final EncryptedObjectInputStream in;
	private final Socket socket;

	public ProtocolClient() throws Exception {
		this(7021);
	}

	/** Connects to a server listening on the given port of this machine. */
	public ProtocolClient(int port) throws Exception {
		socket = new Socket("127.0.0.1", port);
		socket.setSoTimeout(120000);
		DataInputStream din = new DataInputStream(socket.getInputStream());
		din.readUTF();
		ObjectOutputStream noos = new ObjectOutputStream(socket.getOutputStream());
		ObjectInputStream nios = new ObjectInputStream(din);
		CryptoManager crypto = (CryptoManager) CryptoManager.getInstance().clone();
		in = new EncryptedObjectInputStream(nios, crypto);
		crypto.setServerPublicKey((PublicKey) nios.readObject());
		noos.writeObject(crypto.encryptWithAsymmetricalKey(crypto.generateSymmetricKey()));
		out = new EncryptedObjectOutputStream(noos, crypto);
	}

	/** Signs a new user up; returns the server's last answer. */
	public static String signUp(String user, String pass, String googleAcc, String googlePass) throws Exception {
		ProtocolClient c = new ProtocolClient();
		c.send("Sign-up");
		c.in.readUTF();
		c.send(user);
		String reply = c.in.readUTF();
		if (reply.equals("OK")) {
			c.send(pass, googleAcc, googlePass);
			reply = c.in.readUTF();
		}
		c.close();
		return reply;
	}

	/** Logs in; returns the answer to the password ("Auth succeeded" when it worked). */
	public String login(String user, String pass) throws Exception {
		send("Login", user);
		String reply = in.readUTF();
		if (!reply.equals("Password:"))
			return reply;
		send(pass);
		return in.readUTF();
	}

	public void send(Serializable... items) throws Exception {
		for (Serializable s : items)
			out.writeObject(s);
	}

	/** Reads until the given header and returns the object after it. */
	public Object readAfter(String header) throws Exception {
		while (!in.readUTF().equals(header))
			;
		return in.readObject();
	}

	public void close() throws Exception {
		socket.close();
	}
}
