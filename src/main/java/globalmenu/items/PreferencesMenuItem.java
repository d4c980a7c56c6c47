/*
 * Sets up the settings menu row with the preferences icon and label. A tap starts
 * PreferencesActivity from the row's context. The callback listener passed to bind is not kept.
 */
package globalmenu.items;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telterel.PreferencesActivity;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import globalmenu.IGlobalMenuCallBackListener;
import globalmenu.IGlobalMenuItem;

public class PreferencesMenuItem implements IGlobalMenuItem {
	
	/**
	 * These fields stay null, because bind works on local variables of the same names.
	 */
	RelativeLayout menuItem = null;
	ImageView menuItemImage = null;
	TextView menuItemTxt = null;
	
	public void DoAction() {
		
	}

	@Override
	public void BindMenuItemViewToMenu(final View iBaseView, IGlobalMenuCallBackListener globalMenuCallBackListener) {
		ImageView menuItemImage = (ImageView) iBaseView.findViewById(R.id.itemimage);
		TextView menuItemTxt = (TextView) iBaseView.findViewById(R.id.itemtext);
		menuItemImage.setImageResource(R.drawable.ic_menu_preferences);
		menuItemTxt.setText(R.string.settings);
		iBaseView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A plain start with no flags, no extras and no cast to Activity.
				iBaseView.getContext().startActivity(new Intent(iBaseView.getContext(), PreferencesActivity.class));
			}
		});
	}	
}
