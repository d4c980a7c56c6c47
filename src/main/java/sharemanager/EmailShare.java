/*
 * Shares by opening a chooser for an ACTION_SEND intent, with the title as subject and an HTML
 * body that places the link between two string resources. The share is counted as successful
 * before the user picks an app.
 */
package sharemanager;

import android.content.Context;
import android.content.Intent;
import android.text.Html;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import flurry.FlurryHelper;

import utils.MSAResources;

public class EmailShare implements IShare {

	@Override
	public void share(Context ctx, ShareInfo shareInfo) {
		FlurryHelper.updateShareCounter("email", shareInfo.getShareLink(), true);
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/html");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.getShareTitle());
		emailIntent.putExtra(Intent.EXTRA_TEXT,
			       Html.fromHtml(MSAResources.Resources.getString(R.string.emailbody1) + "<a href=\"" + shareInfo.getShareLink() + "\" target=\"_blank\">" + shareInfo.getShareLink() + "</a></p>" +
			       MSAResources.Resources.getString(R.string.emailbody2)));
		 // createChooser makes the user pick an app every time instead of using a saved default.
		 ctx.startActivity(Intent.createChooser(emailIntent, MSAResources.Resources.getString(R.string.chooser)));
	}

}
