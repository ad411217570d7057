/*
 * Reads values from a wrapped ObjectInputStream, each expected to be a SealedObject, and hands
 * them to the CryptoManager to decrypt. The constructor installs a filter on the stream. While
 * readObject runs, that filter accepts only SealedObject, String and byte[] and rejects every
 * other class. At all other times it defers to the filter the stream had before.
 */
package gr.dormetix.csse.ai.myplanner;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;

import javax.crypto.SealedObject;

/**
 * 
 * Class that wraps up an {@link ObjectInputStream} in an encrypted form. Reads sealed objects 
 * and decrypts them with the symmetrical key of the given {@link CryptoManager}.
 *
 */
public class EncryptedObjectInputStream {

	private ObjectInputStream ios;
	private CryptoManager crypto;
	private ObjectInputFilter previousFilter;
	private boolean readingSealed;
	
	public EncryptedObjectInputStream(ObjectInputStream ios, CryptoManager crypto){
		this.ios = ios;
		this.crypto = crypto;
		this.previousFilter = ios.getObjectInputFilter();
		this.ios.setObjectInputFilter(this::checkSealedInput);
	}
	
	private ObjectInputFilter.Status checkSealedInput(ObjectInputFilter.FilterInfo info){
		if (!this.readingSealed){
			// Outside readObject, defer to the earlier filter, or return UNDECIDED so the stream
			// decides if there was none.
			return this.previousFilter == null ? ObjectInputFilter.Status.UNDECIDED : this.previousFilter.checkInput(info);
		}
		Class<?> cls = info.serialClass();
		// A null class means the call checks array length, depth or reference limits rather than a
		// class, so no class rule applies.
		if (cls == null){
			return ObjectInputFilter.Status.UNDECIDED;
		}
		if (cls == SealedObject.class || cls == String.class || cls == byte[].class){
			return ObjectInputFilter.Status.ALLOWED;
		}
		return ObjectInputFilter.Status.REJECTED;
	}
	
	public void close() throws IOException{
		this.ios.close();
	}
	
	public Object readObject() throws IOException{
		try {
			SealedObject sealed;
			this.readingSealed = true;
			try {
				sealed = (SealedObject)this.ios.readObject();
			} finally {
				// Cleared in finally so a failed read cannot leave the class restriction on for
				// later reads.
				this.readingSealed = false;
			}
			return this.crypto.decryptWithSymmetricalKey(sealed);
		}catch (Exception e){
			throw new IOException(e.getMessage());
		}
	}

	public String readUTF() throws IOException {
		return (String)this.readObject();
	}

	public int readInt() throws IOException {
		return (Integer)this.readObject();
	}
	
	public double readDouble() throws IOException{
		return (Double)this.readObject();
	}
}
