package gr.dormetix.csse.ai.myplanner;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.EncodedKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The crypto manager of client and server.
 * 
 */
public class CryptoManager implements Cloneable {

    public static boolean SERVER_MODE = true;
    private static Console console = null;

    private static CryptoManager instance = null;

    static {
        console = new Console() {

            @Override
            public void write(String s) {
                System.out.print(s);
            }
        };
    }

    public static synchronized CryptoManager getInstance() {
        if (instance == null) {
            instance = new CryptoManager(true);
        }
        return instance;
    }

    public static void setConsole(Console cons) {
        console = cons;
    }
    private Cipher cipher;
    private Cipher asCipher;
    private static KeyPair keyPair;
    private SecretKeySpec skeySpec;
    private static PublicKey serverPubKey;
    private static PublicKey mvpPubKey;
    public static final String KEY_FILE = "keys.sp";
    public static final String MVP_KEY_FILE = "mvp-key.sp";
    private static final String AS_CRYPTO_ALGORITHM = "RSA";
    private static final String CRYPTO_ALGORITHM = "AES";
    private static final int AS_KEY_SIZE_IN_BITS = 2048;
    private static final int KEY_SIZE_IN_BITS = 128;

    /**
     * Instantiates a new crypto manager.
     * 
     * @param init
     *            client will not load asymmetrical keys
     */
    private CryptoManager(boolean init) {
        super();
        if (SERVER_MODE && init) {
            try {

                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(KEY_FILE))) {
                    // first try to retrieve the keys from the file
                    keyPair = (KeyPair) in.readObject();
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException("reading key pair error");
                } catch (IOException e) {
                    console.write("Generating new key pair");
                    KeyPairGenerator generator = KeyPairGenerator.getInstance(AS_CRYPTO_ALGORITHM);
                    generator.initialize(CryptoManager.AS_KEY_SIZE_IN_BITS, new SecureRandom());
                    keyPair = generator.generateKeyPair();
                    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(KEY_FILE, false))) {
                        out.writeObject(keyPair);
                    } catch (IOException ex) {
                        console.write("Could not save key pair");
                        // not very clear what to to here! I just won't do anything
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException("No " + AS_CRYPTO_ALGORITHM + " support");
            }
            serverPubKey = keyPair.getPublic();
            try (ObjectInputStream iin = new ObjectInputStream(new FileInputStream(MVP_KEY_FILE))) {
                mvpPubKey = (PublicKey) iin.readObject();
            } catch (Exception e) {
                console.write("Could not load MVP public key");
            }
        }
    }

    public byte[] generateMvpKeys() {

        KeyPair mvpKeyPair;

        try {
            console.write("Generating new MVP key pair");
            KeyPairGenerator generator = KeyPairGenerator.getInstance(AS_CRYPTO_ALGORITHM);
            generator.initialize(CryptoManager.AS_KEY_SIZE_IN_BITS, new SecureRandom());
            mvpKeyPair = generator.generateKeyPair();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(MVP_KEY_FILE, false))) {
                out.writeObject(mvpKeyPair.getPublic());
            } catch (IOException ex) {
                console.write("Could not save MVP public key");
                // not very clear what to to here! I just won't do anything
            }
            mvpPubKey = mvpKeyPair.getPublic();
            return mvpKeyPair.getPrivate().getEncoded();
        } catch (Exception e) {
            console.write("Could not generate MVP keypair");
        }

        return null;
    }

    /**
     * Used for decryption with symmetrical key.
     * 
     * @param o
     *            the o
     * 
     * @return the object
     * 
     * @throws Exception
     *             the exception
     */
    public Object decryptWithSymmetricalKey(SealedObject o) throws Exception {
        cipher = Cipher.getInstance(CRYPTO_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return o.getObject(cipher);
    }

    /**
     * Used for encryption with symmetrical key
     * 
     * @param o
     *            the o
     * 
     * @return the object
     * 
     * @throws Exception
     *             the exception
     */
    public SealedObject encryptWithSymmetricalKey(Serializable o) throws Exception {
        cipher = Cipher.getInstance(CRYPTO_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return new SealedObject(o, cipher);
    }

    /**
     * Used for decryption with asymmetrical key
     * 
     * @param o
     *            the o
     * 
     * @return the object
     * 
     * @throws Exception
     *             the exception
     */
    public Object decryptWithAsymmetricalKey(SealedObject o) throws Exception {
        asCipher = Cipher.getInstance(AS_CRYPTO_ALGORITHM);
        asCipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        return o.getObject(asCipher);
    }

    /**
     * Used for encryption with asymmetrical key.
     * 
     * @param o
     *            the o
     * 
     * @return the object
     * 
     * @throws Exception
     *             the exception
     */
    public SealedObject encryptWithAsymmetricalKey(Serializable o) throws Exception {
        asCipher = Cipher.getInstance(AS_CRYPTO_ALGORITHM);
        // ENCRYPT WITH SERVER PUBLIC KEY !!! pubkey...ecnrypt!
        asCipher.init(Cipher.ENCRYPT_MODE, serverPubKey);
        return new SealedObject(o, asCipher);
    }

    public long nonce() {
        SecureRandom r = new SecureRandom();
        return (long) (r.nextDouble() * Long.MAX_VALUE);
    }

    public SealedObject encryptNonce(long nonce, byte[] privKey) throws Exception {

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privKey);
        PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);

        asCipher = Cipher.getInstance(AS_CRYPTO_ALGORITHM);
        asCipher.init(Cipher.ENCRYPT_MODE, privateKey);
        return new SealedObject(nonce, asCipher);
    }

    public long decryptNonce(SealedObject o) throws Exception {
        asCipher = Cipher.getInstance(AS_CRYPTO_ALGORITHM);
        asCipher.init(Cipher.DECRYPT_MODE, mvpPubKey);
        return (Long) o.getObject(asCipher);
    }

    /**
     * Encrypt array of bytes with the asymmetrical key.
     * 
     * @param b
     *            the b
     * 
     * @return the byte[]
     * 
     * @throws Exception
     *             the exception
     */
    public byte[] enc(byte[] b) throws Exception {
        asCipher = Cipher.getInstance(AS_CRYPTO_ALGORITHM);
        // ENCRYPT WITH SERVER PUBLIC KEY !!! pubkey...ecnrypt!
        asCipher.init(Cipher.ENCRYPT_MODE, serverPubKey);
        return asCipher.doFinal(b);
    }

    /**
     * Decrypt array of bytes with the asymmetrical private key.
     * 
     * @param b
     *            the b
     * 
     * @return the byte[]
     * 
     * @throws Exception
     *             the exception
     */
    public byte[] dec(byte[] b) throws Exception {
        asCipher = Cipher.getInstance(AS_CRYPTO_ALGORITHM);
        asCipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        return asCipher.doFinal(b);
    }

    public void setSymmetricalKey(byte[] key) throws Exception {
        this.skeySpec = new SecretKeySpec(key, CRYPTO_ALGORITHM);
    }

    public void setServerPublicKey(PublicKey pubKey) throws Exception {
        serverPubKey = pubKey;
    }

    public PublicKey getServerPublicKey() {
        return serverPubKey;
    }

    public PublicKey getMvpPublicKey() {
        return mvpPubKey;
    }

    /**
     * For the server only: generate the symmetrical key used in the communication with a client.
     * 
     * @return the encoded key, as bytes.
     * 
     * @throws Exception
     *             the exception
     */
    public byte[] generateSymmetricKey() throws Exception {
        // Get the KeyGenerator
        KeyGenerator kgen = KeyGenerator.getInstance(CRYPTO_ALGORITHM);
        kgen.init(KEY_SIZE_IN_BITS, new SecureRandom());
        SecretKey skey = kgen.generateKey();
        byte[] key = skey.getEncoded();
        setSymmetricalKey(key); // construct skeySpec
        return key;
    }

    @Override
    public Object clone() {
        return new CryptoManager(false);
    }
}
