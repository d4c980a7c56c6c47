/*
 * Binds a menu row as the tags entry with its icon and label. A tap starts SidebarActivity with
 * 'TagsList' under the 'sidebarList' extra, with flags that reuse a running instance. The row must
 * provide the itemimage and itemtext views, because both are used without a null check.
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

public class TagMenuItem implements IGlobalMenuItem {
	IGlobalMenuCallBackListener globalMenuCallBackListener = null;

	@Override
	public void BindMenuItemViewToMenu(final View iBaseView,
			IGlobalMenuCallBackListener globalMenuCallBackListener) {
		// Holds the listener from the latest bind; the tap handler navigates directly instead.
		this.globalMenuCallBackListener = globalMenuCallBackListener;
		ImageView menuItemImage = (ImageView) iBaseView
				.findViewById(R.id.itemimage);
		TextView menuItemTxt = (TextView) iBaseView.findViewById(R.id.itemtext);
		menuItemImage.setImageResource(R.drawable.tag);
		menuItemTxt.setText(R.string.tags);
		// Marks the row clickable explicitly, as the archive item does; the click listener set
		// next would also do this.
		iBaseView.setClickable(true);
		iBaseView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Context ctx = iBaseView.getContext();
				Intent intent = new Intent(ctx, SidebarActivity.class);
				// Single-top together with reorder-to-front brings an existing SidebarActivity
				// forward instead of creating another.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// 'TagsList' picks this entry's list under the key that the other sidebar items
				// share.
				intent.putExtra("sidebarList", "TagsList");
				ctx.startActivity(intent);
			}
		});
	}
}
