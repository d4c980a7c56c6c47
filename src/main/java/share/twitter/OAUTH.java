/*
 * Runs the Twitter OAuth 1.0a sign-in with signpost, then hands the tweet to TwitterInteraction. A
 * launch without intent data makes onCreate fetch a request token on a worker thread, save it to
 * preferences and open the authorize page in a browser. A launch whose URI matches the callback
 * scheme makes onResume reload that request token, trade the verifier for an access token, save
 * it, and return to the activity stored under "LastActivity". The request token passes between the
 * two instances through SharedPreferences, and the tweet through the static msg field.
 */
package share.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import data.DataManager;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import sharemanager.Keys;
import sharemanager.ShareInfo;

public class OAUTH extends Activity {

	SharedPreferences mSettings;
	/**
	 * Built in onCreate from a string resource plus "://twitt"; onResume compares only its scheme
	 * with the incoming URI.
	 */
	private static Uri CALLBACK_URI = null;

	private static final String TAG = "OAUTH";

	/* Constant for sharing preference of access token*/
	public static final String PREFS = "MyPrefsTwitterFile";

	/* Constant to maintain the state of the request token/secret*/
	public static final String REQUEST_TOKEN = "request_token";
	public static final String REQUEST_SECRET = "request_secret";

	/* Constants which hold the url of Twitter*/
	public static final String TWITTER_REQUEST_TOKEN_URL = "https://api.twitter.com/oauth/request_token";
	public static final String TWITTER_ACCESS_TOKEN_URL = "https://api.twitter.com/oauth/access_token";
	public static final String TWITTER_AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";

	/* Constant to maintain the state of the access token/secret*/ 
	public static final String USER_TOKEN = "user_token";
	public static final String USER_SECRET = "user_secret";
	public static final String TWITTER_APP_KEY = "twitter_app_key";

	/**
	 * Created anew in each onCreate, so the callback instance must reload the request token from
	 * preferences before the access-token step.
	 */
	private OAuthConsumer mConsumer = null;	
	private OAuthProvider mProvider = null;
	
	public static final String TWITT_MSG = "twitt_msg";
	/**
	 * Static, so a message given to an earlier launch is still there when the callback launch
	 * arrives without a "twitt" extra.
	 */
	private static ShareInfo msg;
	
	/**
	 * Set to false when the access-token exchange throws; it is then passed to initPosting in both
	 * of its flag positions.
	 */
	private boolean shouldDisplay = true;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		CALLBACK_URI = Uri.parse(getString(R.string.twitter_callback_url_prefix) + "://twitt");		
		// Create oAuthConsumer and oAuthProvider instance
		mSettings = getSharedPreferences(PREFS, MODE_PRIVATE);
		// Records the consumer key so GetAppKeyInformation can read it later from any Context.
		saveAppKeyInformation(mSettings, Keys.TWITTER_CONSUMER_KEY);
		mConsumer = new CommonsHttpOAuthConsumer(Keys.TWITTER_CONSUMER_KEY, Keys.TWITTER_CONSUMER_SECRET);
		mProvider = new CommonsHttpOAuthProvider(TWITTER_REQUEST_TOKEN_URL,
				TWITTER_ACCESS_TOKEN_URL,
				TWITTER_AUTHORIZE_URL);

		// With OAuth 1.0a the provider sends the callback's verifier when it asks for the access
		// token.
		mProvider.setOAuth10a(true);
		try {
			// A missing extra, or any exception while reading it, leaves the previous msg
			// unchanged.
			ShareInfo temp = (ShareInfo)getIntent().getSerializableExtra("twitt");
			if (temp != null)
				msg = temp;
		}
		catch(Exception ex) {}

		
		Intent i = getIntent();
		Uri uri = i.getData();
		// Only a launch without callback data starts the request-token step, and its network calls
		// run off the UI thread.
		if (uri == null) {
			Thread t = new Thread() {
				public void run() {
					try {
						String authUrl = mProvider.retrieveRequestToken(mConsumer, CALLBACK_URI.toString());
						// Saved because the callback is handled by a new instance whose consumer
						// has no token.
						saveRequestInformation(mSettings, mConsumer.getToken(), mConsumer.getTokenSecret());
						/* Open the authorization page for the user. */
						OAUTH.this.runOnUiThread(new Runnable() {
							public void run() {
								showAuthorizeWebView(authUrl);
							}
						});

					} catch (OAuthMessageSignerException e) {
						e.printStackTrace();
					} catch (OAuthNotAuthorizedException e) {
						e.printStackTrace();
					} catch (OAuthExpectationFailedException e) {
						e.printStackTrace();
					} catch (OAuthCommunicationException e) {
						e.printStackTrace();
					}
				}
			};
			t.start();
		}
	}

	public void showAuthorizeWebView(String authUrl) {
		Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl));
		// NO_HISTORY keeps the browser page off the back stack once the user leaves it.
		newIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(newIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Uri uri = getIntent().getData();
		// Any other intent finishes the activity. This includes the first launch, which ends here
		// right after onCreate while its request-token thread keeps running.
		if (uri != null && CALLBACK_URI.getScheme().equals(uri.getScheme())) {
			String token = mSettings.getString(REQUEST_TOKEN, null);
			String secret = mSettings.getString(REQUEST_SECRET, null);

			if (token != null && secret != null) {
				mConsumer.setTokenWithSecret(token, secret);
			}

			Thread t = new Thread() {
				public void run() {
					// The activity to return to must already be stored in DataManager under
					// "LastActivity" when the callback arrives.
					Activity callingAct = (Activity) DataManager.GetSyncronizedObjByIdentifier("LastActivity", false);					
					Intent i = new Intent(OAUTH.this, callingAct.getClass());
					// CLEAR_TOP closes whatever sits above an existing instance of the calling
					// activity instead of stacking a new copy.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

					try {
						String verifier = uri.getQueryParameter(oauth.signpost.OAuth.OAUTH_VERIFIER);
						mProvider.retrieveAccessToken(mConsumer, verifier);

						String user_token = mConsumer.getToken(); 
						String user_secret = mConsumer.getTokenSecret();
						saveAuthInformation(mSettings, user_token, user_secret);
						// A request token is single-use in OAuth, so it is removed once it has
						// been exchanged.
						saveRequestInformation(mSettings, null, null);

						/* Pass the tokens to the calling activity. */
						i.putExtra(USER_TOKEN, user_token);
						i.putExtra(USER_SECRET, user_secret);

					} catch (OAuthMessageSignerException e) {
						// A failed exchange still reaches the finally block, so the handoff runs
						// with shouldDisplay false and no token extras on the intent.
						shouldDisplay = false;
						e.printStackTrace();
						return;
					} catch (OAuthNotAuthorizedException e) {
						shouldDisplay = false;
						e.printStackTrace();
						return;
					} catch (OAuthExpectationFailedException e) {
						shouldDisplay = false;
						e.printStackTrace();
						return;
					} catch (OAuthCommunicationException e) {
						shouldDisplay = false;
						e.printStackTrace();
						return;
					} finally {
						// Runs on both the success and the failure paths, and posts the handoff to
						// the main thread because it starts activities.
						OAUTH.this.runOnUiThread(new Runnable() {
							public void run() {

								startTwitterInteraction(i);
							}
						});
					}
				}					
			};
			t.start();


		} else {
			finish();			
		}

	}
	
	public void startTwitterInteraction(Intent intent) {
		// msg is handed to TwitterInteraction before the calling activity is reopened and this one
		// closes.
		TwitterInteraction twitterLogin = new TwitterInteraction();
		twitterLogin.initPosting(msg, this, shouldDisplay, shouldDisplay);
		startActivity(intent);
		finish();
	}


	/**
	 * Token and secret are handled independently. For example, ("t", null) stores the token and
	 * removes the secret.
	 */
	public static void saveRequestInformation(SharedPreferences settings, String token, String secret) {
		// null means to clear the old values
		SharedPreferences.Editor editor = settings.edit();
		if (token == null) {
			editor.remove(REQUEST_TOKEN);
			Log.d(TAG, "Clearing Request Token");			
		} else {
			editor.putString(REQUEST_TOKEN, token);
			Log.d(TAG, "Saving Request Token");			
		}
		if (secret == null) {
			editor.remove(REQUEST_SECRET);
			Log.d(TAG, "Clearing Request Secret");			
		} else {
			editor.putString(REQUEST_SECRET, secret);
			Log.d(TAG, "Saving Request Secret");			
		}
		editor.commit();
	}
	
	private static void saveAppKeyInformation(SharedPreferences settings, String appKey) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(TWITTER_APP_KEY, appKey);		
		editor.commit();
	}

	/**
	 * Returns an empty string if onCreate has never stored a key in this preferences file.
	 */
	public static String GetAppKeyInformation(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS, MODE_PRIVATE);		
		return settings.getString(TWITTER_APP_KEY, "");
	}

	/**
	 * Keeps the access token under USER_TOKEN and USER_SECRET, handling a null in each key the
	 * same way as saveRequestInformation.
	 */
	public static void saveAuthInformation(SharedPreferences settings, String token, String secret) {
		// null means to clear the old values
		SharedPreferences.Editor editor = settings.edit();
		if (token == null) {
			editor.remove(USER_TOKEN);
			Log.d(TAG, "Clearing OAuth Token");			
		} else {
			editor.putString(USER_TOKEN, token);
			Log.d(TAG, "Saving OAuth Token");			
		}
		if (secret == null) {
			editor.remove(USER_SECRET);
			Log.d(TAG, "Clearing OAuth Secret");
		}
		else {
			editor.putString(USER_SECRET, secret);
			Log.d(TAG, "Saving OAuth Secret");			
		}
		editor.commit();
	}
}
