/*
 * Makes a menu row the profile entry by setting its icon and label. Taps are reported to the
 * menu's callback listener as a PROFILE action instead of opening a screen here.
 */
package globalmenu.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import enums.eGlobalMenuItemType;

import globalmenu.IGlobalMenuCallBackListener;
import globalmenu.IGlobalMenuItem;

public class UserProfileMenuItem implements IGlobalMenuItem {
	/**
	 * Empty, because taps are handled through the listener registered in bind.
	 */
	public void DoAction() {
		
	}

	@Override
	public void BindMenuItemViewToMenu(final View iBaseView, final IGlobalMenuCallBackListener globalMenuCallBackListener) {
		ImageView menuItemImage = (ImageView) iBaseView.findViewById(R.id.itemimage);
		TextView menuItemTxt = (TextView) iBaseView.findViewById(R.id.itemtext);
		menuItemImage.setImageResource(R.drawable.profile);
		menuItemTxt.setText(R.string.profile);
		iBaseView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener is captured from the parameter and not stored, so each bind ties
				// the row to the listener passed at that time.
				globalMenuCallBackListener.DoGlobalMenuAction(eGlobalMenuItemType.PROFILE);
			}
		});
	}
}
