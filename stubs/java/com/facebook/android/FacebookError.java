// Stand-in for the Facebook Android SDK's com.facebook.android.FacebookError: an error Facebook answers with.
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Only a message; the SDK also has a constructor that takes an error type and code.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
