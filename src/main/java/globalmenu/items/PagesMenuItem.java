/*
 * Binds a menu row as the pages entry: it sets the icon and label, and a tap starts
 * SidebarActivity with 'PageList' under the 'sidebarList' extra. The code matches the archive,
 * category and tag items, differing only in its resources and the list value.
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

public class PagesMenuItem implements IGlobalMenuItem {
	IGlobalMenuCallBackListener globalMenuCallBackListener = null;
	
	@Override
	public void BindMenuItemViewToMenu(final View iBaseView, IGlobalMenuCallBackListener globalMenuCallBackListener) {
		
		// Kept from the latest bind; the tap handler below navigates without using it.
		this.globalMenuCallBackListener = globalMenuCallBackListener;
		
		ImageView menuItemImage = (ImageView) iBaseView.findViewById(R.id.itemimage);
		TextView menuItemTxt = (TextView) iBaseView.findViewById(R.id.itemtext);
		menuItemImage.setImageResource(R.drawable.ic_pages);
		menuItemTxt.setText(R.string.pages);
		iBaseView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Context ctx = iBaseView.getContext();
				Intent intent = new Intent(ctx, SidebarActivity.class);
				// A tap brings an existing SidebarActivity forward instead of opening another
				// instance on top of it.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // 'PageList' is the value that tells this entry apart from the other items sharing
                // this key.
                intent.putExtra("sidebarList", "PageList");
				ctx.startActivity(intent);
			}
		});
	}
}
