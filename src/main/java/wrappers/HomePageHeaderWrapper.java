/*
 * Binds a SidebarItem to a homepage section header: its title, a background in the app's global
 * colour that darkens while pressed, and a click that opens the item's post list. Views are found
 * lazily under the base view, so SetBaseView must come before Display. The click handler reads
 * mSidebarItem and mBaseView as Display and SetBaseView left them.
 */
package wrappers;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telterel.PostListActivity;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import models.SidebarItem;

import pagemanager.PageManager;

import preferencesmanager.PreferenceManager;

import utils.BitmapUtils;

public class HomePageHeaderWrapper implements IWrapper {

	/**
	 * Normal and pressed shapes, created once and kept until cleanUp; the pressed one uses a
	 * darkened form of the same colour.
	 */
	private ShapeDrawable REG_HEADER_BG = null;
	private ShapeDrawable PRESSED_HEADER_BG = null;
	private StateListDrawable mRoundedBGStateDrawable = null;
	private SidebarItem mSidebarItem = null;
	private View mBaseView = null;

	/**
	 * Main layout for header, reacts to clicks.
	 */
	private RelativeLayout mMainLayout = null;

	/**
	 * Background - can have bg color set
	 */
	private View mHeaderBG = null;

	/**
	 * Title
	 */
	private TextView mHeaderTitle = null;

	public RelativeLayout getMainLayout() {
		if (mMainLayout == null) {
			mMainLayout = (RelativeLayout) mBaseView
					.findViewById(R.id.headerMainLayout);
		}
		return mMainLayout;
	}

	public View getHeaderBG() {
		if (mHeaderBG == null) {
			mHeaderBG = mBaseView.findViewById(R.id.header_bg);
		}
		return mHeaderBG;
	}

	public TextView getHeaderTitle() {
		if (mHeaderTitle == null) {
			mHeaderTitle = (TextView) mBaseView.findViewById(R.id.header_title);
		}
		return mHeaderTitle;
	}


	/**
	 * Builds the two shapes only on first use, but wraps them in a new state drawable on every
	 * call, pairing the regular shape with the pressed one.
	 */
	public Drawable getBackgroundDrawable() {
		if (REG_HEADER_BG == null) {
			int bg_color = PreferenceManager.APPEARANCE
					.getApplicationGlobalColor();

			// bg drawable
			REG_HEADER_BG = BitmapUtils.createHeaderRect();
			REG_HEADER_BG.getPaint().setColor(bg_color);
			PRESSED_HEADER_BG = BitmapUtils.createHeaderRect();
			PRESSED_HEADER_BG.getPaint().setColor(BitmapUtils.darkenColor(bg_color));
		}
		mRoundedBGStateDrawable = BitmapUtils.createStateDrawable(REG_HEADER_BG,
				PRESSED_HEADER_BG);
		return mRoundedBGStateDrawable;
	}

	@Override
	public void cleanUp() {
		mBaseView = null;
		REG_HEADER_BG = null;
		PRESSED_HEADER_BG = null;
		mRoundedBGStateDrawable = null;
		mSidebarItem = null;
		mBaseView = null;
		mMainLayout = null;
		mHeaderBG = null;
		mHeaderTitle = null;
	}

	@Override
	public void Display(Object objectData, Object... extra) {
		mSidebarItem = (SidebarItem) objectData;
		getHeaderTitle().setText(mSidebarItem.getSpannedTitle());
		// The background is set only while the background view is not yet cached, so it is applied
		// once per attached base view and left as is on later binds.
		if (mHeaderBG == null) {
			getHeaderBG().setBackgroundDrawable(getBackgroundDrawable());
		}
		getMainLayout().setOnClickListener(mHomePageViewClickListener);
	}

	@Override
	public int GetLayoutId() {
		return R.layout.homepage_item_header;

	}

	/**
	 * Opens the post list of the header's item on click
	 */
	private View.OnClickListener mHomePageViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clears PageManager's page map for PostListActivity before opening it. SINGLE_TOP
			// reuses the activity if it is already on top, REORDER_TO_FRONT brings an existing
			// instance forward, and the permalink travels under the "url" extra.
			PageManager.ClearPageMapForActivity(PostListActivity.class);
			Intent intent = new Intent(mBaseView.getContext(),
					PostListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("url", mSidebarItem.getPermalink());
			mBaseView.getContext().startActivity(intent);
		}
	};


	@Override
	public void SetBaseView(View baseView) {
		mBaseView = baseView;
	}

}
