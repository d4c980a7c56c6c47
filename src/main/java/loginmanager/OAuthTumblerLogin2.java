/*
 * Runs the two halves of a Tumblr OAuth log in across two launches of the same activity, which
 * share state only through the default SharedPreferences. Each launch builds its own consumer and
 * provider, so the request token pair saved by the first launch is what lets the second launch
 * exchange the verifier. On success, a placeholder User is stored in DataManager and the app is
 * marked logged in.
 */
package loginmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.telterel.MSAActivity;

import data.DataManager;

import models.User;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthException;

import sharemanager.Keys;

/**
 * Tumblr log in through OAuth 1.0a, in two passes. Launched without data, it gets a request token
 * and opens the authorize page. Launched with the callback URI, it exchanges the verifier for the
 * access token, keeps the pair in the default SharedPreferences, where the like action reads it,
 * and returns to the activity stored under "LastActivity".
 */
public class OAuthTumblerLogin2 extends Activity {

	public static final String TUMBLR_OAUTH_TOKEN = "TUMBLR_OAUTH_TOKEN";
	public static final String TUMBLR_OAUTH_TOKEN_SECRET = "TUMBLR_OAUTH_TOKEN_SECRET";

	private SharedPreferences mSettings;
	private OAuthConsumer mConsumer = null;
	private OAuthProvider mProvider = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Holds the request pair between launches and the access pair afterwards.
		mSettings = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
		mConsumer = new CommonsHttpOAuthConsumer(Keys.TUMBLR_CONSUMER_KEY, Keys.TUMBLR_CONSUMER_SECRET);
		mProvider = new CommonsHttpOAuthProvider(OAuthThumblerLogin.TUMBLR_REQUEST_TOKEN_URL,
				OAuthThumblerLogin.TUMBLR_ACCESS_TOKEN_URL,
				OAuthThumblerLogin.TUMBLR_AUTHORIZE_URL);
		// Needed for OAuth 1.0a, where the verifier from the callback is sent with the access
		// token request.
		mProvider.setOAuth10a(true);

		if (getIntent().getData() == null) {
			new Thread() {
				public void run() {
					try {
						// A network call, so off the UI thread. The request pair is kept for the
						// instance that the callback starts.
						final String authUrl = mProvider.retrieveRequestToken(mConsumer, OAuthThumblerLogin.OAUTH_CALLBACK_URL);
						OAuthThumblerLogin.saveRequestInformation(mSettings, mConsumer.getToken(), mConsumer.getTokenSecret());
						runOnUiThread(new Runnable() {
							public void run() {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl));
								// NO_HISTORY keeps the opened page out of the back stack once the
								// user leaves it.
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(intent);
							}
						});
					} catch (OAuthException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		final Uri uri = getIntent().getData();
		// Without the callback data (the first pass) the activity closes here while the request
		// token thread runs on.
		if (uri != null && OAuthThumblerLogin.OAUTH_CALLBACK_SCHEME.equals(uri.getScheme())) {
			// This launch's fresh consumer is loaded with the pair saved by the first launch;
			// without it, the access request would not be signed with the request token.
			mConsumer.setTokenWithSecret(mSettings.getString(OAuthThumblerLogin.REQUEST_TOKEN, null),
					mSettings.getString(OAuthThumblerLogin.REQUEST_SECRET, null));
			new Thread() {
				public void run() {
					try {
						mProvider.retrieveAccessToken(mConsumer, uri.getQueryParameter(OAuth.OAUTH_VERIFIER));
						mSettings.edit().putString(TUMBLR_OAUTH_TOKEN, mConsumer.getToken())
								.putString(TUMBLR_OAUTH_TOKEN_SECRET, mConsumer.getTokenSecret()).commit();
						// The request pair has been used up by the exchange.
						OAuthThumblerLogin.saveRequestInformation(mSettings, null, null);

						// LoginManager.IsUserLoggedIn counts any user whose ID is not "0".
						User user = new User();
						user.setID("1");
						user.setAccess_token(mConsumer.getToken());
						DataManager.SetSyncronizedObjByClass("User", user);
						MSAActivity.setLoggedIn(true);
					} catch (OAuthException e) {
						e.printStackTrace();
					}
					// Runs after a failed exchange too, so the user always returns to the last
					// activity, logged in or not.
					runOnUiThread(new Runnable() {
						public void run() {
							Context callingAct = (Context) DataManager.GetSyncronizedObjByIdentifier("LastActivity", false);
							Intent intent = new Intent(OAuthTumblerLogin2.this, callingAct.getClass());
							// CLEAR_TOP brings an existing instance of that activity's class to
							// the top and closes the activities above it.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							finish();
						}
					});
				}
			}.start();
		} else {
			finish();
		}
	}

	/**
	 * Forgets the Tumblr token pair and the logged in user.
	 */
	public static void logout(Context ctx) {
		android.preference.PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.remove(TUMBLR_OAUTH_TOKEN).remove(TUMBLR_OAUTH_TOKEN_SECRET).commit();
		DataManager.RemoveSyncronizedObjByClass("User");
	}
}
