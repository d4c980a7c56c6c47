/*
 * Posts a share as a status update on Twitter, signed with OAuth using the user token and secret
 * saved in preferences. initPosting must run first, because it builds the HTTP client and the
 * OAuth consumer that the background task uses. It then loads any saved token into the consumer
 * and, if the device is online, starts GetCredentialsTask. That task checks the credentials with a
 * signed GET and posts the status with a signed POST only if the check returned JSON. HTTP 401 and
 * 403 outcomes are recorded in two outer flags, which onPostExecute reads to choose the result
 * dialog and the share counter value.
 */
package share.twitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import flurry.FlurryHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

import networking.ConnectivityManager;
import networking.MassageHandler;
import networking.NetworkingUtils;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

import sharemanager.Keys;
import sharemanager.ShareInfo;

public class TwitterInteraction{
	/**
	 * The user access token and secret copied from preferences in initPosting; they stay null when
	 * either key is not stored.
	 */
	public String mToken;
	public String mSecret;
	
	// SharedPreferences keys
	public static final String REQUEST_TOKEN = "request_token";
	public static final String REQUEST_SECRET = "request_secret";
	/**
	 * These two keys match the literal strings TwitterShare reads from the same preferences file,
	 * so changing one side means changing the other.
	 */
	public static final String USER_TOKEN = "user_token";
	public static final String USER_SECRET = "user_secret";

	public static final String TWITTER_REQUEST_TOKEN_URL = "https://api.twitter.com/oauth/request_token";
	public static final String TWITTER_ACCESS_TOKEN_URL = "https://api.twitter.com/oauth/access_token";
	public static final String TWITTER_AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";
	public static final String STATUSES_URL_STRING = "http://api.twitter.com/1/statuses/update.json";
	public static final String VERIFY_URL_STRING = "http://api.twitter.com/1/account/verify_credentials.json";

	public static final String PUBLIC_TIMELINE_URL_STRING = "http://api.twitter.com/1/statuses/public_timeline.json";
	public static final String FRIENDS_TIMELINE_URL_STRING = "http://api.twitter.com/1/statuses/friends_timeline.json";
	public static final String USER_TIMELINE_URL_STRING = "http://api.twitter.com/1/statuses/user_timeline.json";
	public static final String HOME_TIMELINE_URL_STRING = "http://api.twitter.com/1/statuses/home_timeline.json";

	/**
	 * Created in initPosting and used to sign both requests; it is null until then, so the task
	 * must never run before initPosting.
	 */
	private OAuthConsumer mConsumer = null;
	public static final String TAG = "BLOA";
	
	/**
	 * Opened in initPosting on "MyPrefsTwitterFile", the same file TwitterShare reads, not on the
	 * PREFS name.
	 */
	SharedPreferences mSettings;
	
	private boolean signedIn = false;
	public static final String PREFS = "MyPrefsFile";
	
	public boolean isSignedIn() {
		return signedIn;
	}

	public void setSignedIn(boolean signedIn) {
		this.signedIn = signedIn;
	}
	
	//HTTP Connection
    HttpClient mClient;
    
    
	/**
	 * displayDialogWhilePosting controls the progress and result dialogs. displayProgress only
	 * decides whether MassageHandler gets ctx as its new context. When dialogs are shown, ctx must
	 * be an Activity, because the delayed dismiss casts it.
	 */
	public void initPosting(ShareInfo msg,Context ctx,boolean displayDialogWhilePosting,boolean displayProgress)
	{
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
        // Turning off Expect: 100-continue makes the POST send its body at once instead of first
        // waiting for an interim reply.
        HttpProtocolParams.setUseExpectContinue(params, false);

        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        // Register the "http" protocol scheme, it is required
        // by the default operator to look up socket factories.
        SchemeRegistry schReg = new SchemeRegistry();
        // Only plain http on port 80 is registered, which matches the scheme of the verify and
        // status URLs the task calls.
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // A thread-safe manager is used because the client is built on the caller's thread but
        // executes requests on the AsyncTask's worker thread.
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

        mClient = new DefaultHttpClient(conMgr, params);
 	   
	
      mSettings = ctx.getSharedPreferences("MyPrefsTwitterFile", Context.MODE_PRIVATE);
      mConsumer = new CommonsHttpOAuthConsumer(Keys.TWITTER_CONSUMER_KEY,Keys.TWITTER_CONSUMER_SECRET);
      
      // The token is applied only when both keys exist and both values are non-null; otherwise the
      // consumer holds no user token.
      if (mSettings.contains(USER_TOKEN) && mSettings.contains(USER_SECRET)) {
			mToken = mSettings.getString(USER_TOKEN, null);
			mSecret = mSettings.getString(USER_SECRET, null);

			if (mToken != null && mSecret != null)
				mConsumer.setTokenWithSecret(mToken, mSecret);
		}
      
      if (displayProgress)
    	MassageHandler.setNewContext(ctx);
      
      // When the device is offline, nothing is posted, no dialog appears and no share counter is
      // updated.
      if( ConnectivityManager.IsDeviceConnectedToInternet(null)){
    	  GetCredentialsTask task = new GetCredentialsTask(msg,displayDialogWhilePosting,ctx);
    	  task.execute();
 
      }
	}
	
	/**
	 * Returns fresh params that only turn off expect-continue; the POST gets these in place of its
	 * default params.
	 */
	public HttpParams getParams() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setUseExpectContinue(params, false);
        return params;
    }
	
	ProgressDialog postDialog = null;
	/**
	 * onPreExecute and onPostExecute run on the UI thread, while doInBackground makes the verify
	 * and post calls off it.
	 */
	private class GetCredentialsTask extends AsyncTask<Void,Void, JSONObject>{

		ShareInfo msg;
		String msgTwitt;
		boolean displayDialog = false;
		Context ctx;
		
		GetCredentialsTask(ShareInfo msg,boolean displayDialog,Context ctx){
			this.msg = msg;
			this.ctx = ctx;
			this.displayDialog = displayDialog;
		}
		@Override
		protected void onPreExecute() {
			Log.i("Twitter Post", "PreExecute");
			if( displayDialog && ctx != null)
				MassageHandler.showDialog(ctx.getString(R.string.share_progress_title),ctx.getString(R.string.share_progress_text));
		}
		
		@Override
		protected JSONObject doInBackground(Void... arg0) {
			// The status text is the title, two spaces, then the shortened link; for example
			// "Keynote" and a short link S give "Keynote  S".
			msgTwitt = msg.getShareTitle() + "  " + NetworkingUtils.CreateShortUrl(msg.getShareLink());
			
	        JSONObject jso = null;
	        HttpGet get = new HttpGet(VERIFY_URL_STRING);
	        try {
				mConsumer.sign(get);
	            // BasicResponseHandler throws HttpResponseException for any status of 300 or
	            // above, and that is a ClientProtocolException, so a 401 reaches the catch below.
	            String response = mClient.execute(get, new BasicResponseHandler());
	            jso = new JSONObject(response);
			} catch (OAuthMessageSignerException e) {
				e.printStackTrace();
			} catch (OAuthExpectationFailedException e) {
				e.printStackTrace();
			} catch (OAuthCommunicationException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				// 401 means the stored credentials are no longer valid
				if (e instanceof HttpResponseException) {
					HttpResponseException hre = (HttpResponseException) e;
					if (HttpStatus.SC_UNAUTHORIZED == hre.getStatusCode()) {
						twitterBack = true;
					}
				}
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Any failure of the verify step skips the post and returns null; onPostExecute treats
			// that as a failure unless twitterBack was set.
			if (null == jso) {
				return null;
			} else {
				// The verify response is cleared so that a failed post returns null rather than
				// the verify JSON.
				jso = null;
				try {
					HttpPost post = new HttpPost(STATUSES_URL_STRING);
					LinkedList<BasicNameValuePair> out = new LinkedList<BasicNameValuePair>();
					out.add(new BasicNameValuePair("status", msgTwitt));
			        // The status text goes in the "status" form field, URL-encoded as UTF-8, which
			        // overrides the ISO-8859-1 default set on the client.
			        post.setEntity(new UrlEncodedFormEntity(out, "UTF-8"));
			        
			        
					post.setParams(getParams());

					// Signing comes after the entity is set, because OAuth includes form-encoded
					// body parameters in the signature.
					mConsumer.sign(post);
					
					String response = mClient.execute(post, new BasicResponseHandler());
					jso = new JSONObject(response);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (OAuthMessageSignerException e) {
					e.printStackTrace();
				} catch (OAuthExpectationFailedException e) {
					e.printStackTrace();
				} catch (OAuthCommunicationException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					// 403 means Twitter refused the status update
					if (e instanceof HttpResponseException) {
						HttpResponseException hre = (HttpResponseException) e;
						if (HttpStatus.SC_FORBIDDEN == hre.getStatusCode()) {
							twitterForbid = true;
						}
					}
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return jso;
		}
		
		@Override
		protected void onPostExecute(JSONObject jsonResponse) {
			Log.i("Twitter Post", "Post Execute");
			
			// Either a 403, or a null result without a 401, gives the failure dialog and a false
			// counter. A non-null result without a 403 or 401 gives the success dialog and a true
			// counter. After a 401 neither dialog is shown, but the dismiss below still runs.
			if ((twitterForbid || (jsonResponse == null && !twitterBack)) && displayDialog){
				MassageHandler.showDialog(ctx.getString(R.string.share_failed),ctx.getString(R.string.share_failed_twitter_text));
				FlurryHelper.updateShareCounter("twitter", msg.getShareLink(), false);
			}
			else if (!twitterBack && displayDialog)
			{
				MassageHandler.showDialog(ctx.getString(R.string.share_published_title),ctx.getString(R.string.share_published_twitter_text));
				FlurryHelper.updateShareCounter("twitter", msg.getShareLink(), true);
			}
			
			// A daemon thread waits 2.5 seconds and then dismisses the dialog on the UI thread, so
			// the result message stays visible briefly without blocking the UI thread.
			if (displayDialog){
				// Dismiss the dialog on the UI thread after a short delay
				Thread t = new Thread()
			    { public void run(){
			    		try {
							sleep(2500);
						} catch (InterruptedException e) {
						}
			    		
			    		Activity act = (Activity) ctx;
			    		act.runOnUiThread(new Runnable() { public void run() {
			    		    
			    		     MassageHandler.dismissDialog(false);
			    		    }});
			    	
			    	}
			    };
			    t.setDaemon(true);
			    t.start();
			}

			
		}
	}
	
	/**
	 * These flags are set to true in doInBackground and read in onPostExecute; this class never
	 * sets them back to false, and TwitterShare creates a new instance for each post.
	 */
	private boolean twitterForbid = false;
	private boolean twitterBack = false;
}
