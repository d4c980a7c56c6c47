/*
 * Reads the stored user token and secret, records the current context with DataManager, and then
 * either opens the OAUTH activity with the share or posts directly through TwitterInteraction with
 * dialogs shown.
 */
package sharemanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import data.DataManager;

import java.io.Serializable;

import share.twitter.OAUTH;
import share.twitter.TwitterInteraction;

public class TwitterShare implements IShare,Serializable {
	
	@Override
	public void share(Context ctx, ShareInfo shareInfo) {
		SharedPreferences mSettings = ctx.getSharedPreferences("MyPrefsTwitterFile", Context.MODE_PRIVATE);
		String userOauth = mSettings.getString("user_token", "");
		String userSecretOauth = mSettings.getString("user_secret", "");
		
		DataManager.SetObjByClass("LastActivity", ctx);
		
		// Because && binds tighter than ||, authorization runs when the consumer key differs from
		// the stored app key, or when both token and secret are empty.
		if(!Keys.TWITTER_CONSUMER_KEY.equals(OAUTH.GetAppKeyInformation(ctx))||userOauth.equals("")&&userSecretOauth.equals(""))
		{
				Intent intent = new Intent(ctx, OAUTH.class);
			    intent.putExtra("twitt",shareInfo);
			    // NO_HISTORY keeps the authorization screen off the back stack once the user
			    // leaves it.
			    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			    ctx.startActivity(intent);
		}
		else
		{
			// When exactly one of the token and secret is empty, neither branch posts, so the
			// share is silently dropped.
			if(!(userOauth.equals("")||userSecretOauth.equals("")))
			{
			   TwitterInteraction twitt = new TwitterInteraction();
			   twitt.initPosting(shareInfo,ctx, true, true);
			}
		}
	}
}
