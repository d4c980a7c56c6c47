/*
 * Fills a shared menu row layout with the archive icon and label, and makes a tap on the row open
 * SidebarActivity on the archive list. The row must contain views with the ids itemimage and
 * itemtext, because both lookups are cast and used without a null check.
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

public class ArchiveMenuItem implements IGlobalMenuItem {
	/**
	 * Holds the listener from the latest bind and is replaced each time the item is bound.
	 */
	IGlobalMenuCallBackListener globalMenuCallBackListener = null;
	
	@Override
	public void BindMenuItemViewToMenu(final View iBaseView, IGlobalMenuCallBackListener globalMenuCallBackListener) {
		ImageView menuItemImage = (ImageView) iBaseView.findViewById(R.id.itemimage);
		TextView menuItemTxt = (TextView) iBaseView.findViewById(R.id.itemtext);
		this.globalMenuCallBackListener = globalMenuCallBackListener;
		menuItemImage.setImageResource(R.drawable.ic_archive);
		menuItemTxt.setText(R.string.archive);
		iBaseView.setClickable(true);
		iBaseView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Context ctx = iBaseView.getContext();
				Intent intent = new Intent(ctx, SidebarActivity.class);
				// Reorder-to-front brings an already running SidebarActivity forward instead of
				// stacking a second one, and single-top avoids a new instance when it is already
				// on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The category, pages and tag items use this same key, each with its own value.
                intent.putExtra("sidebarList", "ArchiveList");
				ctx.startActivity(intent);
			}
		});
	}
}
