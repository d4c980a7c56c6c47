/*
 * Shares the title and link through QuickShare using the configured Facebook app id, after logging
 * that id.
 */
package sharemanager;

import android.content.Context;
import android.util.Log;

import share.facebook.QuickShare;

public class FacebookShare implements IShare {
	
	@Override
	public void share(Context ctx, ShareInfo shareInfo) {
		Log.i("FACEBOOK SHARE", Keys.FACEBOOK_APP_ID);
		QuickShare.quickShare(ctx, Keys.FACEBOOK_APP_ID,  shareInfo.getShareTitle(), shareInfo.getShareLink());
	}

}
