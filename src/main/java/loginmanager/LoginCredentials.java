/*
 * Holds a username, password and login URL. It keeps a flag that is true only while both username
 * and password are non-null, and each credential setter recomputes that flag.
 */
package loginmanager;

public class LoginCredentials {
	
	private String mLoginUrl;
	private boolean isValidForLoginAttempt = false;
	private String mPassword , mUserName;
	

	/**
	 * THE LOGIN URL ,e.g. : <base url>/wp-login.php?
	 */
	public String getLoginUrl() {
		return mLoginUrl;
	}
	/**
	 * THE LOGIN URL ,e.g. : <base url>/wp-login.php?
	 */
	public void setLoginUrl(String loginUrl) {
		 mLoginUrl = loginUrl;
	}
	/**
	 * A RESULT OF A CHECK OF THE PASSWORD AND USERNAME
	 */
	public boolean isValidForLoginAttempt() {
		return isValidForLoginAttempt;
	}
	
	
	public void setPassword(String mPassword) {
		this.mPassword = mPassword;
		checkLoginCredentialsValidity();
	}
	
	public String getPassword() {
		return mPassword;
	}
	public void setUserName(String mUserName) {
		this.mUserName = mUserName;
		checkLoginCredentialsValidity();
	}
	
	public String getUserName() {
		return mUserName;
	}
	
	/**
	 * Runs after every credential setter, so the flag always matches the current pair; empty
	 * strings still count as valid because only null is checked.
	 */
	private void checkLoginCredentialsValidity() {
		
		if(mPassword != null && mUserName != null)
			isValidForLoginAttempt = true;
		else
			isValidForLoginAttempt = false;
	}
}
