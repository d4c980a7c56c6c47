// Stand-in for the Facebook Android SDK (com.facebook.android.Facebook): sign-in completes at once with a token made here; Graph calls go to https://graph.facebook.com/ (the local stub server through the hosts file).
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class Facebook {
	private static final String GRAPH_URL = "https://graph.facebook.com/";
	/** Lifetime of a token that authorize hands out, in seconds. */
	private static final long TOKEN_LIFETIME = 60 * 60 * 24;

	private final String mAppId;
	private String mAccessToken = null;
	/** Expiry time in milliseconds; 0 means the token does not expire. */
	private long mAccessExpires = 0;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		mAppId = appId;
	}

	public String getAppId() {
		return mAppId;
	}

	/**
	 * Signs in at once: makes a token, keeps it with its expiry and hands both to the listener as
	 * access_token and expires_in (seconds).
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", "stub-" + mAppId + "-" + UUID.randomUUID());
		values.putString("expires_in", String.valueOf(TOKEN_LIFETIME));
		setAccessToken(values.getString("access_token"));
		setAccessExpires(System.currentTimeMillis() + TOKEN_LIFETIME * 1000);
		listener.onComplete(values);
	}

	/** authorize never waits for another activity, so no result is pending here. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Sends a Graph API call to graph.facebook.com/graphPath with the params and the access token
	 * (form-encoded; in the query for GET) and returns the answer's body, error answers included.
	 */
	public String request(String graphPath, Bundle params, String httpMethod) throws MalformedURLException, IOException {
		StringBuilder form = new StringBuilder();
		// Only string values are sent, form-encoded; the SDK sends a byte[] value as a file upload
		// in a multipart body.
		for (String key : params.keySet()) {
			append(form, key, params.getString(key));
		}
		// The token goes along whenever one is set, even past its expiry; the SDK adds it only
		// while isSessionValid() holds.
		if (mAccessToken != null) {
			append(form, "access_token", mAccessToken);
		}
		boolean get = "GET".equalsIgnoreCase(httpMethod);
		URL url = new URL(GRAPH_URL + graphPath + (get ? "?" + form : ""));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(httpMethod.toUpperCase());
		if (!get) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
		}
		InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
		}
		connection.disconnect();
		return body.toString("UTF-8");
	}

	private static void append(StringBuilder form, String key, String value) throws IOException {
		form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(key, "UTF-8")).append('=')
				.append(URLEncoder.encode(value, "UTF-8"));
	}

	/** Forgets the token. */
	public String logout(Context context) throws MalformedURLException, IOException {
		// No server call is made and "true" is always returned; the SDK asks the server to expire
		// the session and returns its answer.
		setAccessToken(null);
		setAccessExpires(0);
		return "true";
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}
}
