/*
 * Holds the success value of a logout reply as an unparsed string.
 */
package models;

public class Logout extends MSAObj {
	
	private String mSuccess;

	
	public void setSuccess(String success) {
		this.mSuccess = success;
	}

	
	public String getSuccess() {
		return this.mSuccess;
	}

}
