/*
 * Runs the Facebook login for QuickShare as its own activity. onCreate asks the shared
 * QuickShare.facebook client for the publish_stream permission. The SDK reports back through
 * onActivityResult, which passes the result to authorizeCallback, and then fbListener publishes
 * the pending post or simply closes. QuickShare.quickShare must set up the client and the post
 * before this activity starts.
 */
package share.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import data.DataManager;

/**
 * Hosts the Facebook authorize dialog. On success it publishes the pending post; on an error, cancel
 * or back it just closes.
 */
public class AuthorizeAppIntent extends Activity {
	
	/**
	 * Every callback closes the activity. Only onComplete goes on to publish, using the message
	 * and link that QuickShare stored before it started this activity.
	 */
	private Facebook.DialogListener fbListener = new Facebook.DialogListener() {
		
		@Override
		public void onFacebookError(FacebookError e) {
			Log.d("QuickShare", "FacebookError: " + e.getMessage());
			e.printStackTrace();
			AuthorizeAppIntent.this.finish();
		}

		@Override
		public void onError(DialogError e) {
			Log.d("QuickShare", "DialogError: " + e.getMessage());
			e.printStackTrace();
			AuthorizeAppIntent.this.finish();
		}

		@Override
		public void onComplete(Bundle values) {
			Log.d("QuickShare", "onComplete!");
			// publishToFeed shows its dialog and does the network work on its own thread, so it
			// returns at once and finish can follow straight after.
			QuickShare.publishToFeed();
			AuthorizeAppIntent.this.finish();
		}
		
		@Override
		public void onCancel() {
			AuthorizeAppIntent.this.finish();
			Log.d("QuickShare", "onCancel");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on QuickShare.quickShare having created the facebook client for the requested app
		// id before this activity was started.
		QuickShare.facebook.authorize(this, 
				new String[] {"publish_stream"}, fbListener);
	}
	
	@Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
  	  Log.d("QuickShare", "onActivityResult");
  	  // The SDK turns this result into a call on one of fbListener's methods; the activity closes
  	  // whatever the outcome.
  	  QuickShare.facebook.authorizeCallback(requestCode, resultCode, data);
  	  this.finish();
  	  Log.d("QuickShare", "Finished activity");
  }
	
	@Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean ret = true;

      switch (keyCode) {
	      case KeyEvent.KEYCODE_BACK:
	      		// Stores true under "BackButton" in DataManager, then closes and still lets the
	      		// default key handling decide the return value.
	      		DataManager.SetObjByClass("BackButton", true);
	           	this.finish();         	   	
	      	  ret = super.onKeyDown(keyCode, event);              
	          break;
          default:
              ret = super.onKeyDown(keyCode, event);
              break;
      }
      return ret;
  }
}
