package gr.dormetix.csse.ai.myplanner;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CryptoManager  implements Cloneable{
	
	public static boolean SERVER_MODE = true;
	/**
	 * Default console writes to standard output
	 */
	private static Console console = new Console(){
		public void write(String s){
			System.out.print(s);
		}
	};	
	
	/** 
	 * (1) Server mode:
	 * The CryptoManager is created with the constructor CryptoManager(true).
	 * This loads or generates the asymmetric keys.  
	 * After the negotiation of the symmetric key, the CryptoManager is cloned. This way it shares
	 * the same point to a global CryptoManager and the remote user alteration of the state of 
	 * the instance do not bother the other users.
	 * 
	 */
	private static CryptoManager instance = null;
	public static synchronized CryptoManager getInstance(){
		if(instance==null){
			instance = new CryptoManager(true);
		}
		
		return instance;
	}
	
	public static void setConsole(Console cons){
		console = cons;
	}
	
	/**
	 * Symmetric cipher
	 */
	private Cipher cipher;	
	/**
	 * Asymetric cipher
	 */
	private Cipher asCipher;
	/**
	 * The object's key pair, used by the CryptoManage of the server
	 */
	private static KeyPair keyPair;
	/**
	 * The symmetrical key match. Each CryptoManager has its own one.
	 */
	private SecretKeySpec skeySpec;
	/**
	 * The key of the server. Its the same for every CryptoManager that
	 * this program creates. 
	 */
	private static PublicKey serverPubKey;
	/**
	 * The path of the key file
	 */
	public static final String KEY_FILE = "keys.sp";
	/**
	 * Cryptograph's type
	 */
	private static final String AS_CRYPTO_ALGORITHM = "RSA";
	/**
	 * Symmetrical type
	 */
	private static final String CRYPTO_ALGORITHM = "AES";
	/**
	 * Public key size
	 */
	private static final int AS_KEY_SIZE_IN_BITS = 1024;
	/**
	 * Symmetric key size
	 */
	private static final int KEY_SIZE_IN_BITS = 128;
	
	/**
	 * Creates a new instance of Crypto
	 */
	private CryptoManager(boolean init) {
		if( SERVER_MODE ){
			if( init ){
				try {		
					try(FileInputStream file = new FileInputStream(KEY_FILE);
							ObjectInputStream in = new ObjectInputStream(file)){
						keyPair =(KeyPair)in.readObject();
					}catch(ClassNotFoundException e){
						throw new RuntimeException("reading key pair error");
					}catch(IOException e){
						console.write("Generating new key pair");
						KeyPairGenerator generator = KeyPairGenerator.getInstance(AS_CRYPTO_ALGORITHM);
						generator.initialize(AS_KEY_SIZE_IN_BITS,new SecureRandom());
						keyPair = generator.generateKeyPair();
						try(FileOutputStream file = new FileOutputStream(KEY_FILE,false);
								ObjectOutputStream out = new ObjectOutputStream(file)){
							out.writeObject(keyPair);
						}catch(IOException ex){
							console.write("Could not save key pair");
						}
					}
				}catch(NoSuchAlgorithmException e){
					throw new RuntimeException("No RSA support");			   
				} 
				serverPubKey = keyPair.getPublic();
			}
		}
	}
	
	/**
	 * Decrypts the SealedObject, using the symmetrical key
	 */
	public Object decryptWithSymmetricalKey(SealedObject object)throws Exception{
		cipher = Cipher.getInstance(CRYPTO_ALGORITHM);
        //set the cipher's mode in decryption mode
        cipher.init(Cipher.DECRYPT_MODE,skeySpec);
        return object.getObject(cipher);
	}
	
	/**
	 * Encrypts the provided Object, using the symmetrical Key
	 */
	public SealedObject encryptWithSymmetricalKey(Serializable object)throws Exception{		
		cipher = Cipher.getInstance(CRYPTO_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE,skeySpec);		
		return new SealedObject(object,cipher);
	}
	
	/**
	 * Decrypts the SealedObject, using the server's private key
	 */
	public Object decryptWithAsymmetricalKey(SealedObject object)throws Exception{
		asCipher = Cipher.getInstance(AS_CRYPTO_ALGORITHM);
        //set the cipher's mode in decryption mode
        asCipher.init(Cipher.DECRYPT_MODE,keyPair.getPrivate());
        return object.getObject(asCipher);
	}
	
	/**
	 * Encrypts the provided Object, using the server's public Key
	 */
	public SealedObject encryptWithAsymmetricalKey(Serializable object)throws Exception{		
		asCipher = Cipher.getInstance(AS_CRYPTO_ALGORITHM);
        asCipher.init(Cipher.ENCRYPT_MODE,serverPubKey);	
		return new SealedObject(object,asCipher);
	}
	
	/**
	 * Encrypts the data using the server's Asymmetric Key
	 */
	public byte[] enc(byte[] data) throws Exception{
		asCipher = Cipher.getInstance(AS_CRYPTO_ALGORITHM);
        asCipher.init(Cipher.ENCRYPT_MODE,serverPubKey);	
		return asCipher.doFinal(data);		
	}
	
	/**
	 * Decrypts the data using the server's Asymmetric Key
	 */
	public byte[] dec(byte[] data) throws Exception{
		asCipher = Cipher.getInstance(AS_CRYPTO_ALGORITHM);
		asCipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
		return asCipher.doFinal(data);
	}	
	
	/**
	 * Sets the Symmetrical Key. Both the Client and the Server may call this method
	 */
	public void setSymmetricalKey(byte[] key) throws Exception{
		skeySpec = new SecretKeySpec(key, CRYPTO_ALGORITHM);
	}	
	
	/**
	 * Sets the server's public key
	 */
	public void setServerPublicKey(PublicKey pubKey) throws Exception{
		serverPubKey=pubKey;
	}
	
	/**
	 * Gets the server's public key
	 */
	public PublicKey getServerPublicKey(){
		return serverPubKey;
	}
	
	/**
	 * Generates a symmetric key
	 */
	public byte[] generateSymmetricKey() throws Exception{
		KeyGenerator kgen = KeyGenerator.getInstance(CRYPTO_ALGORITHM);
        kgen.init( KEY_SIZE_IN_BITS, new SecureRandom() );
		SecretKey skey = kgen.generateKey();
		byte[] key = skey.getEncoded();
        setSymmetricalKey(key);
		return key;
	}
	
	/**
	 * Creates a copy that shares the existing key pair without generating a new one
	 */
	public Object clone(){
		return new CryptoManager(false);
	}
	
}
