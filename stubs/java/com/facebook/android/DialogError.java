// Stand-in for the Facebook Android SDK's com.facebook.android.DialogError: the error a sign-in dialog reports.
package com.facebook.android;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	/**
	 * Takes only a message; the SDK's constructor also takes an error code and the failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
