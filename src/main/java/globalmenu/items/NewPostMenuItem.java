/*
 * Sets up the new-post menu row with its icon and label, and makes a tap open PostWritingActivity
 * from the row's own context. The context is cast to Activity before the start, so the row must
 * sit inside an activity.
 */
package globalmenu.items;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telterel.PostWritingActivity;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import globalmenu.IGlobalMenuCallBackListener;
import globalmenu.IGlobalMenuItem;

public class NewPostMenuItem implements IGlobalMenuItem {
	IGlobalMenuCallBackListener globalMenuCallBackListener = null;

	@Override
	public void BindMenuItemViewToMenu(final View iBaseView,
			IGlobalMenuCallBackListener globalMenuCallBackListener) {
		this.globalMenuCallBackListener = globalMenuCallBackListener;
		ImageView menuItemImage = (ImageView) iBaseView
				.findViewById(R.id.itemimage);
		TextView menuItemTxt = (TextView) iBaseView.findViewById(R.id.itemtext);
		menuItemImage.setImageResource(R.drawable.newpost);
		menuItemTxt.setText(R.string.new_post);
		iBaseView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Context ctx = iBaseView.getContext();
				// No intent flags are set, unlike in the sidebar items, and there are no extras.
				Intent intent = new Intent(ctx, PostWritingActivity.class);
				((Activity) ctx).startActivity(intent);
			}
		});
	}
	
	/**
	 * Takes a row and two border views but has an empty body, so calling it changes nothing.
	 */
	public static void toggleNewPostMenuItem(View iBaseView, View border1, View border2) {
	}
}
