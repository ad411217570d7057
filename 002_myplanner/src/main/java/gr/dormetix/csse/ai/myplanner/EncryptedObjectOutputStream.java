package gr.dormetix.csse.ai.myplanner;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 
 * Class that wraps up an {@link ObjectOutputStream} in an encrypted form. Encrypts data with the 
 * symmetrical key of the given {@link CryptoManager} before writing them to the stream.
 *
 */
public class EncryptedObjectOutputStream{

	private ObjectOutputStream oos;
	private CryptoManager crypto;
	
	public EncryptedObjectOutputStream(ObjectOutputStream oos, CryptoManager crypto){
		this.oos = oos;
		this.crypto = crypto;
	}
	
	public void close() throws IOException{
		this.oos.close();
	}
	
	/**
	 * Each call writes exactly one sealed object. The reader must call the matching read methods
	 * in the same order. Any failure reaches the caller as an IOException with the message only.
	 */
	public void writeObject(Serializable obj) throws IOException{
		try {
			this.oos.writeObject(this.crypto.encryptWithSymmetricalKey(obj));
		}catch (Exception e){
			throw new IOException(e.getMessage());
		}
	}

	public void writeUTF(String value) throws IOException {
		this.writeObject(value);
	}

	public void writeInt(int integ) throws IOException {
		// Boxed so that readInt can cast the decrypted value back to Integer.
		this.writeObject(new Integer(integ));
	}
	
	public void writeDouble(double dbl) throws IOException{
		this.writeObject(new Double(dbl));
	}

}
