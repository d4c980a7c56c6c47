/*
 * Binds a menu row to the categories entry by setting its icon and label. On a tap it starts
 * SidebarActivity with the category list selected through the 'sidebarList' extra. The listener
 * passed in is only stored, and navigation goes directly through the row's own context.
 */
package globalmenu.items;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telterel.SidebarActivity;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import globalmenu.IGlobalMenuCallBackListener;
import globalmenu.IGlobalMenuItem;

public class CategoryMenuItem implements IGlobalMenuItem {
	IGlobalMenuCallBackListener globalMenuCallBackListener = null;
	
	@Override
	public void BindMenuItemViewToMenu(final View iBaseView, IGlobalMenuCallBackListener globalMenuCallBackListener) {
		this.globalMenuCallBackListener = globalMenuCallBackListener;
		
		ImageView menuItemImage = (ImageView) iBaseView.findViewById(R.id.itemimage);
		TextView menuItemTxt = (TextView) iBaseView.findViewById(R.id.itemtext);
		menuItemImage.setImageResource(R.drawable.ic_categories);
		menuItemTxt.setText(R.string.categories);
		// Unlike the archive and tag items, this does not call setClickable; setOnClickListener
		// makes the view clickable by itself.
		iBaseView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Context ctx = iBaseView.getContext();
				Intent intent = new Intent(ctx, SidebarActivity.class);
				// These flags let a tap bring back a running SidebarActivity instead of opening
				// another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("sidebarList", "CategoryList");
				ctx.startActivity(intent);
			}
		});
	}
	
	/**
	 * Has no body, because the navigation happens in the click handler registered during binding.
	 */
	public void DoAction() {
		
	}
}
