package loginmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import sharemanager.Keys;

public class OAuthThumblerLogin extends Activity {
	
   
    /**
     * Preference key under which onCreate stores the consumer key; GetAppKeyInformation reads it
     * back.
     */
    public static final String TWITTER_APP_KEY = "twitter_app_key";

    public static final String USER_SECRET = "user_secret";
    public static final String USER_TOKEN = "user_token";

    /**
     * Keys for the temporary request token pair, which is kept only between the authorize redirect
     * and the access-token exchange.
     */
    public static final String REQUEST_TOKEN = "request_token";
    public static final String REQUEST_SECRET = "request_secret";
    public static final String TWITT_MSG = "twitt_msg";
    
    public static final String OAUTH_CALLBACK_HOST = "callback";
    public static final String OAUTH_CALLBACK_SCHEME = "oauthflow-tumblr";
    /**
     * Callback URI given to the provider; its scheme must match the one onResume checks.
     */
    public static final String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME + "://"
            + OAUTH_CALLBACK_HOST;
	
	public static final String PREFS = "MyPrefsTwitterFile";
	    
    public static final String TUMBLR_REQUEST_TOKEN_URL = "http://www.tumblr.com/oauth/request_token";
    public static final String TUMBLR_ACCESS_TOKEN_URL = "http://www.tumblr.com/oauth/access_token";
    public static final String TUMBLR_AUTHORIZE_URL = "http://www.tumblr.com/oauth/authorize";
    
    SharedPreferences mSettings;
	 
    private OAuthConsumer mConsumer = null;
    private OAuthProvider mProvider = null;
    
    
    private static final String TAG = "OAUTH";
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Assigned on every create, which onResume relies on because it reads the request pair
        // from it.
        mSettings =
                getSharedPreferences(PREFS, MODE_PRIVATE);
        
        saveAppKeyInformation(mSettings, Keys.TUMBLR_CONSUMER_KEY);
        mConsumer = new CommonsHttpOAuthConsumer(
        		Keys.TUMBLR_CONSUMER_KEY, 
        		Keys.TUMBLR_CONSUMER_SECRET);
        mProvider =
            new CommonsHttpOAuthProvider(TUMBLR_REQUEST_TOKEN_URL,
            		TUMBLR_ACCESS_TOKEN_URL,
            		TUMBLR_AUTHORIZE_URL);
        
        // Marks the provider as OAuth 1.0a, which the verifier-based exchange in onResume depends
        // on.
        mProvider.setOAuth10a(true);

        Intent i = getIntent();
        // No data means this is the first launch rather than the callback, so the handshake starts
        // here; a launch that has data is handled in onResume.
        if (i.getData() == null) 
        {
	        try {
	        	// Network call that signs the request with the consumer key and fills in the
	        	// consumer's request token and secret.
	        	String authUrl = mProvider.retrieveRequestToken(mConsumer,OAUTH_CALLBACK_URL.toString());
	        	
	        	 // Saved because the callback arrives in a later launch, whose new consumer does
	        	 // not have these values.
	        	 saveRequestInformation(mSettings,mConsumer.getToken() ,mConsumer.getTokenSecret());
	        	 
	        	//Show login screen to obtain user credidentuals
	        	 startActivity(new Intent("android.intent.action.VIEW", Uri.parse(authUrl)));
                 
	        	 
			} catch (OAuthMessageSignerException e) {
				// Failures are only printed; no browser opens, and onResume then finishes the
				// activity because the intent has no data.
				e.printStackTrace();
			} catch (OAuthNotAuthorizedException e) {
				e.printStackTrace();
			} catch (OAuthExpectationFailedException e) {
				e.printStackTrace();
			} catch (OAuthCommunicationException e) {
				e.printStackTrace();
			} 

	        
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        Uri uri = getIntent().getData();
        // Only a URI with the callback scheme continues the flow; every other resume finishes the
        // activity, including the one right after onCreate opens the browser.
        if (uri != null && OAUTH_CALLBACK_SCHEME.equals(uri.getScheme()))
        {
	        String token = mSettings.getString(REQUEST_TOKEN, null);
	        String secret = mSettings.getString(REQUEST_SECRET, null);
	
	        try
	        {
	            // If the stored pair is missing, the new consumer has no token, so a callback that
	            // carries a token will not match it below.
	            if (token != null && secret != null)
	            {
	            	//Retrive original tokens saved from first oauth handshake
	                mConsumer.setTokenWithSecret(token, secret);
	            }
	
	            //get to info thu query string
	            String otoken = uri.getQueryParameter(oauth.signpost.OAuth.OAUTH_TOKEN);
	            // The provider exchanges this verifier, together with the request token, for the
	            // access token.
	            String verifier = uri.getQueryParameter(oauth.signpost.OAuth.OAUTH_VERIFIER);
	            
	            // A callback for another request token fails the login like the other OAuth errors.
	            if (!TextUtils.equals(otoken, mConsumer.getToken()))
	            	throw new OAuthExpectationFailedException("Callback token is not the request token");
	            
                // this will populate token and tokensecret in consumer
	            mProvider.retrieveAccessToken(mConsumer, verifier);
	
	            // Save access tokens for later use, 
	            token = mConsumer.getToken();
	            // After the exchange the consumer holds the access token pair in place of the
	            // request pair.
	            secret = mConsumer.getTokenSecret();
	            
	            // Reached only when the exchange succeeds; on any exception the previous user
	            // token stays in preferences.
	            saveAuthInformation(
	            		mSettings, token, secret);
	           
	            
	            // Clear temp consumer's tokens
	            saveRequestInformation(mSettings, null, null);
	
        } catch (OAuthMessageSignerException e) {
            // Every OAuth error, including the token mismatch thrown above, is only printed and
            // leaves the request pair stored.
            e.printStackTrace();
        } catch (OAuthNotAuthorizedException e) {
            e.printStackTrace();
            } catch (OAuthExpectationFailedException e) {
				e.printStackTrace();
			} catch (OAuthCommunicationException e) {
                e.printStackTrace();
            } finally
            {
	            // Clean up when were done
	            finish();
            }
        }
        else finish();
    }

    /**
     * A null token or secret removes that key instead of storing null, so passing two nulls clears
     * the pair; commit writes the change synchronously.
     */
    public static void saveRequestInformation(SharedPreferences settings, String token, String secret) 
    {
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

    private static void saveAppKeyInformation(SharedPreferences settings,
    		String appKey) {
        SharedPreferences.Editor editor = settings.edit();
        
        editor.putString(TWITTER_APP_KEY, appKey);
     
        editor.commit();
    }
    
    /**
     * Returns the stored consumer key, or an empty string if onCreate has never run.
     */
    public static String GetAppKeyInformation(Context ctx) {
    	
    	SharedPreferences settings = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    	return settings.getString(TWITTER_APP_KEY, "");
    }
    
    /**
     * Follows the same rule as saveRequestInformation, where null removes a key, but for the
     * long-lived user token pair.
     */
    public static void saveAuthInformation(SharedPreferences settings, String token, String secret) 
    {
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
        } else {
            editor.putString(USER_SECRET, secret);
            Log.d(TAG, "Saving OAuth Secret");
        }
        editor.commit();
    }
}
