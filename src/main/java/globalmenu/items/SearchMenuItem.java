/*
 * Fills a menu row with the search icon and label, and each tap opens SearchActivity from the
 * row's context. The listener given to bind is stored, but navigation does not go through it.
 */
package globalmenu.items;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telterel.SearchActivity;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import globalmenu.IGlobalMenuCallBackListener;
import globalmenu.IGlobalMenuItem;

public class SearchMenuItem implements IGlobalMenuItem {
	IGlobalMenuCallBackListener globalMenuCallBackListener = null;

	@Override
	public void BindMenuItemViewToMenu(final View iBaseView,
			IGlobalMenuCallBackListener globalMenuCallBackListener) {
		// Overwritten on every bind, so only the most recent listener is held.
		this.globalMenuCallBackListener = globalMenuCallBackListener;
		ImageView menuItemImage = (ImageView) iBaseView
				.findViewById(R.id.itemimage);
		TextView menuItemTxt = (TextView) iBaseView.findViewById(R.id.itemtext);
		menuItemImage.setImageResource(R.drawable.ic_search);
		menuItemTxt.setText(R.string.search);
		iBaseView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Context ctx = iBaseView.getContext();
				// No flags are set, so unlike the sidebar items this does not ask to reuse a
				// running instance.
				Intent intent = new Intent(ctx, SearchActivity.class);
				ctx.startActivity(intent);
			}
		});
	}
}
