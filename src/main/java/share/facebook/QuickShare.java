/*
 * Posts a message and a link to the user's Facebook feed. quickShare keeps the context and the
 * post in static fields and reuses or rebuilds the shared client for the app id. It then publishes
 * at once if a saved token is still valid, or starts AuthorizeAppIntent, which calls publishToFeed
 * after login. publishToFeed saves the session and sends the request on a worker thread, reporting
 * through MassageHandler dialogs on the UI thread. Because params, context and facebook are
 * static, each quickShare call overwrites what the previous call stored.
 */
package share.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.Facebook;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import flurry.FlurryHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;

import networking.MassageHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A helper class used to simplify the FB posting process, so we can post a link and be done with publishing 
 * anything related to this magic
 *
 */
public class QuickShare {
	
	/**
	 * FB info
	 */
	protected static Facebook facebook;
	/**
	 * Names of the private preferences file and its keys, which keep the access token and its
	 * expiry between shares.
	 */
	private static final String PREFS_KEY_ROOT = "fbQuickShareRoot";	
	private static final String PREFS_TOKEN = "fbAccessToken";
	private static final String PREFS_EXPIRES = "fbAccessExpires";
	static WeakReference<ProgressDialog> connectDialog;
	private static Bundle params;
	/**
	 * Held weakly; publishToFeed casts it to Activity, so callers must pass an Activity and keep
	 * it alive until the post finishes.
	 */
	private static WeakReference<Context> context;
	
	public static void  quickShare(Context ctxt, String appId, String message, String link) {
		Log.d("FacebookShare", "appId:" + appId);
		context = new WeakReference<Context>(ctxt);
		if (appId == null) {
			new AlertDialog.Builder(context.get()).setMessage("Facebook application id is missing!").show();
		} else {
			// A client for the same app id is kept so its session carries over; a different id
			// gets a new client with no token.
			if (facebook == null || !facebook.getAppId().equals(appId)) {
				facebook = new Facebook(appId);
			}
			
			params = new Bundle();
			params.putString("message", message);
			params.putString("link", link);
			
			// With no valid saved session, the login activity takes over and calls publishToFeed
			// once the login completes.
			if (!restoreFbSession()) {
				Intent intent = new Intent(ctxt, AuthorizeAppIntent.class);
				ctxt.startActivity(intent);
			} else {		
				publishToFeed();
			}
		}
	}
	
	protected static void publishToFeed() {
		// The progress dialog is shown before the thread starts; the thread later swaps it for the
		// published or failure message, or dismisses it.
		MassageHandler.showDialog(context.get().getString(R.string.share_progress_title), context.get().getString(R.string.share_progress_text));
		// Saving here also keeps a token that was just obtained through AuthorizeAppIntent, so the
		// next share can skip the login.
		saveFbSession();

		Thread t = new Thread() {
			@Override
			public void run() {
				Log.d("QuickShare Thread", "Started");
				Activity activity = (Activity)context.get();
				try {
					String response = facebook.request("me/feed", params, "POST");
					Log.d("QuickShare Thread", "Post response: " + response);
					// A reply with an "id" counts as a published post. Any other JSON reply is
					// treated as a rejected session, which is cleared and sent back to login.
					if ((new JSONObject(response)).has("id")) {	
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								MassageHandler.showDialog(context.get().getString(R.string.share_published_title), context.get().getString(R.string.share_published_fb_text));
								FlurryHelper.updateShareCounter("facebook", QuickShare.params.getString("link"), true);;
							}
						});
						try {
							// Keeps the published message on screen for two seconds before the
							// dialog is dismissed.
							sleep(2000);
						}
						catch (InterruptedException e) {
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MassageHandler.dismissDialog(false);
								// Context is cleared only on success; the next quickShare sets it
								// again before anything reads it.
								context = null;
							}
						});
					} else {
						// Removing the saved keys makes restoreFbSession fail on the next share,
						// so the user logs in again.
						logoutFbSession();
						// The sending dialog goes; publishToFeed shows it again after the login.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MassageHandler.dismissDialog(false);
							}
						});
						Intent intent = new Intent(context.get(), AuthorizeAppIntent.class);
						context.get().startActivity(intent);
					}
				}  catch (MalformedURLException e) {
					// Each exception branch records a failed share for the link and shows the
					// failure message; the saved session is left in place.
					FlurryHelper.updateShareCounter("facebook", QuickShare.params.getString("link"), false);;
					showFailure(activity);
					e.printStackTrace();
				} catch (IOException e) { 
					FlurryHelper.updateShareCounter("facebook", QuickShare.params.getString("link"), false);;
					showFailure(activity);
					e.printStackTrace();
				} catch (JSONException e) {
					FlurryHelper.updateShareCounter("facebook", QuickShare.params.getString("link"), false);;
					showFailure(activity);
					e.printStackTrace();
				}
				Log.d("QuickShare Thread", "Done");
			}
		};
		t.setName("QuickShare post thread");
		t.start();
		Log.d("QuickShare", "Thread started");
	}
	
	/**
	 * Turns the sending dialog into the failure message, on the UI thread.
	 */
	private static void showFailure(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MassageHandler.showDialog(activity.getString(R.string.share_failed), activity.getString(R.string.share_failed_fb_text));
			}
		});
	}
	
	/**
	 * Needs context to be set, so it can only be used between quickShare and the clearing of
	 * context after a successful post.
	 */
	private static SharedPreferences getPrefs() {
		return context.get().getSharedPreferences(PREFS_KEY_ROOT, Context.MODE_PRIVATE);
	}
	
	protected static boolean saveFbSession() {
		SharedPreferences.Editor prefsEditor = getPrefs().edit();
		prefsEditor.putString(PREFS_TOKEN, facebook.getAccessToken());
		prefsEditor.putLong(PREFS_EXPIRES, facebook.getAccessExpires());
		return prefsEditor.commit();
	}
	
	protected static boolean restoreFbSession() {
		SharedPreferences prefs = getPrefs();
		
		/*
		 * Restore session if one exists
		 */
		facebook.setAccessExpires(prefs.getLong(PREFS_EXPIRES, 0));
		// The expiry is loaded first. When nothing is saved the token is null, isSessionValid
		// returns false, and quickShare falls back to login.
		facebook.setAccessToken(prefs.getString(PREFS_TOKEN, null));
				
		return facebook.isSessionValid();
	}
	
	protected static void logoutFbSession() {
		SharedPreferences.Editor prefsEditor = getPrefs().edit();
		prefsEditor.remove(PREFS_TOKEN);
		prefsEditor.remove(PREFS_EXPIRES);
		prefsEditor.commit();
		try {
			// Errors from the SDK logout are only printed, because the saved keys have already
			// been removed above.
			facebook.logout(context.get());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Closes whichever MassageHandler dialog is showing, without touching the session or the
	 * pending post.
	 */
	protected static void cancelRequested() {
		MassageHandler.dismissDialog(false);
	}
}
