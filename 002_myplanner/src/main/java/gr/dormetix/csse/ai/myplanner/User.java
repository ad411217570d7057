/*
 * Holds a user's login name, password and Google credentials. The constructor turns null Google
 * fields into empty strings.
 */
package gr.dormetix.csse.ai.myplanner;

public class User {
	
	private String user, pass, googleAccount, googlePassword;

	public User(String user, String pass, String googleAccount, String googlePassword) {
		this.user = user;
		this.pass = pass;
		this.googleAccount = googleAccount;
		this.googlePassword = googlePassword;
		if (this.googleAccount == null){
			this.googleAccount = "";
		}
		if (this.googlePassword == null){
			this.googlePassword = "";
		}
	}
	
	/**
	 * Protected, so only classes in this package or subclasses can change the stored credentials.
	 */
	protected void changePassword(String newpass){
		this.pass = newpass;
	}
	
	protected void changeGoogleAccount(String newAccount){
		this.googleAccount = newAccount;
	}
	
	protected void changeGooglePassword(String newpass){
		this.googlePassword = newpass;
	}

	public String user() {
		return user;
	}

	public String pass() {
		return pass;
	}
	
	public String googleAccount() {
		return googleAccount;
	}
	
	public String googlePassword() {
		String dec;
		try {
			// On any exception the stored text is returned unchanged, so the caller cannot tell
			// whether decryption took place.
			dec = FileManager.getInstance().decrypt(googlePassword);
		} catch (Exception e) {
			dec = googlePassword;//could not decrypt, return the value as stored
		}
		return dec;
	}
}
