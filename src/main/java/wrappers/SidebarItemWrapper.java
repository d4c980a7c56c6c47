/*
 * Binds one SidebarItem to an inflated sidebar row: it fills in the title, decides from the item's
 * type what a tap opens, and shapes the row's rounded top and bottom edges by whether the row is
 * first or last in the list. SetBaseView must be called before Display, since every view getter
 * looks up its child in that base view on first use and caches it. cleanUp drops the base view and
 * every cached child, so after the next SetBaseView the lookups run again against the new view.
 */
package wrappers;

import PlatformManager.BloggerPlatformManager;
import PlatformManager.PlatformManagerWrapper;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telterel.PostListActivity;
import com.telterel.PostPageActivity;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import data.DataManager;

import enums.ePlatformTypes;

import models.Post;
import models.SidebarItem;
import models.SidebarItem.eSidebarItemType;

import pagemanager.PageManager;

import preferencesmanager.PreferenceManager;

import utils.MSAApplication;
import utils.MSAResources;

public class SidebarItemWrapper implements IWrapper {

	private View mBaseView = null;
	private SidebarItem mSidebarItem = null;
	private TextView sidebarItemTitle = null;
	private RelativeLayout mainPostLayout = null;
	/**
	 * Cached layout resource id; 0 means no layout has been chosen yet.
	 */
	private int layoutId = 0;

	
	/**
	 * The three top pieces and the three bottom pieces of the row frame; setTopVisibility and
	 * setBottomVisibility each switch one set of three together.
	 */
	private ImageView topRightCorner, topMargin, topLeftCorner, bottomRightCorner, bottomMargin, bottomLeftCorner;
	private View divider;
	
	
	public TextView getSidebarTitle() {
		if (sidebarItemTitle == null) {
			sidebarItemTitle = (TextView) mBaseView.findViewById(R.id.sideBarText);
		}
		return sidebarItemTitle;
	}
	
	public RelativeLayout getMainSidebarLayout(){
		if(mainPostLayout == null){
			mainPostLayout = (RelativeLayout) mBaseView.findViewById(R.id.sidebarItemMainLayout);
		}
		return mainPostLayout;
	}

	/**
	 * Like the other child getters, this finds the view once and reuses it until cleanUp; calling
	 * any of them before SetBaseView throws a NullPointerException on the null base view.
	 */
	private ImageView getTopRightCorner() {
		if (topRightCorner == null) {
			topRightCorner = (ImageView) mBaseView.findViewById(R.id.topRightCorner);
		}
		return topRightCorner;
	}

	private ImageView getTopMargin() {
		if (topMargin == null) {
			topMargin = (ImageView) mBaseView.findViewById(R.id.topMargin);
		}
		return topMargin;
	}

	private ImageView getTopLeftCorner() {
		if (topLeftCorner == null) {
			topLeftCorner = (ImageView) mBaseView.findViewById(R.id.topLeftCorner);
		}
		return topLeftCorner;
	}

	private ImageView getBottomRightCorner() {
		if (bottomRightCorner == null) {
			bottomRightCorner = (ImageView) mBaseView.findViewById(R.id.bottomRightCorner);
		}
		return bottomRightCorner;
	}

	private ImageView getBottom() {
		if (bottomMargin == null) {
			bottomMargin = (ImageView) mBaseView.findViewById(R.id.bottomMargin);
		}
		return bottomMargin;
	}

	private ImageView getBottomLeftCorner() {
		if (bottomLeftCorner == null) {
			bottomLeftCorner = (ImageView) mBaseView.findViewById(R.id.bottomLeftCorner);
		}
		return bottomLeftCorner;
	}
	
	@Override
	public void Display(Object objectData, Object... extra) {
		mSidebarItem = (SidebarItem) objectData;
		getSidebarTitle().setText(mSidebarItem.getSpannedTitle());
		
		OnClickListener titleViewClickListener;
		
		// create post object
		if (mSidebarItem.getType() == eSidebarItemType.PAGE) {
			// The PAGE check runs once per Display: a page item opens as a single post page rather
			// than a list. The listener reads mSidebarItem when tapped, so it follows whichever
			// item this wrapper displayed most recently.
			titleViewClickListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						Post newPost = new Post();
						newPost.setPermalink(mSidebarItem.getPermalink());
						newPost.setSpannedTitle(mSidebarItem.getSpannedTitle());

						Intent intent = new Intent(mBaseView.getContext(), PostPageActivity.class);
						// The post reaches PostPageActivity through DataManager under the key
						// LastPost, not through the intent extras.
						DataManager.SetObjByClass("LastPost", newPost);
						// SINGLE_TOP with REORDER_TO_FRONT brings an existing instance of the
						// activity forward instead of stacking a new copy.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						mBaseView.getContext().startActivity(intent);
					}
				};
		}
		else {
			titleViewClickListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Type and platform are checked at tap time, and only a Blogger archive item
					// is registered with the shared Blogger manager before the list opens.
					if (mSidebarItem.getType() == eSidebarItemType.ARCHIVE && PlatformManagerWrapper.getPlatformType() == ePlatformTypes.BLOGGER) {
						// special handling for archive sidebar item in blogger
						BloggerPlatformManager manager = (BloggerPlatformManager)PlatformManagerWrapper.getSharedManager();
						manager.setArchive(mSidebarItem);
					}
					
					// flush PostListActivity
					PageManager.ClearPageMapForActivity(PostListActivity.class);
					Intent intent = new Intent(mBaseView.getContext(), PostListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					// Add the URL to the extras
					intent.putExtra("url", mSidebarItem.getPermalink());
					// Start the new activity
					mBaseView.getContext().startActivity(intent);
				}
			};
		}
		
		handleTopBottomItem(extra);
		
		getMainSidebarLayout().setOnClickListener(titleViewClickListener);
	}

	/**
	 * The first call picks the right-to-left Hebrew layout only when both the Hebrew locale and
	 * the RTL appearance setting hold, then caches that choice; later calls return the cached id
	 * even if those settings change.
	 */
	@Override
	public int GetLayoutId() {
		// return post_sidebaritem_he if RTL Hebrew theme
		int retVal = 0;
		// check cache
		if (layoutId == 0) {
			// cache miss
			if (MSAApplication.HEBREW_LOCALE && PreferenceManager.APPEARANCE.isRTL()) {
				retVal = R.layout.post_sidebaritem_he;
			}
			else {
				retVal = R.layout.post_sidebaritem;
			}
			// set cache value
			layoutId = retVal;
		}
		else {
			// cache hit
			retVal = layoutId;
		}		
		return retVal;		
	}

	@Override
	public void SetBaseView(View baseView) {
		mBaseView = baseView;
	}

	public View getDivider() {
		if (divider == null) {
			divider = mBaseView.findViewById(R.id.theSeperator);
		}
		return divider;
	}

	@Override
	public void cleanUp() {
		mBaseView = null;
		sidebarItemTitle = null;
		mainPostLayout = null;
		divider = null;
				
		topRightCorner = null;
		topMargin = null;
		topLeftCorner = null;

		bottomRightCorner = null;
		bottomMargin = null;
		bottomLeftCorner = null;
	}

	/**
	 * Padding values are density-independent units converted to pixels: at density 1.5, 10 becomes
	 * 15 pixels and 13 becomes 19 after the int cast truncates 19.5. If the flag at index 1 or 2
	 * is null, nothing changes and the row keeps its earlier padding and visibility.
	 */
	private void handleTopBottomItem(Object... param) {
		float scale = MSAResources.Resources.getDisplayMetrics().density;
		if (param != null && param[1] != null && param[2] != null) {
			Boolean isLastItem = (Boolean) param[1];
			Boolean isFirstItem = (Boolean) param[2];

			// A single-item list shows both rounded ends and no divider; its title padding and
			// gravity are left as the layout or an earlier call set them.
			if (isLastItem && isFirstItem) {
				getDivider().setVisibility(View.GONE);
				setBottomVisibility(View.VISIBLE);
				setTopVisibility(View.VISIBLE);

			}
			else {
				// Last row: rounded bottom only, no divider below it, title pushed toward the
				// bottom.
				if (isLastItem) {
					getSidebarTitle().setPadding(0, (int) (10 * scale), 0, 0);
					getSidebarTitle().setGravity(Gravity.BOTTOM);
					getDivider().setVisibility(View.GONE);
					setBottomVisibility(View.VISIBLE);
					setTopVisibility(View.GONE);
				}
				else {
					// First row: rounded top only, with a divider under it.
					if (isFirstItem) {
						getSidebarTitle().setPadding(0, 0, 0, (int) (13 * scale));
						getSidebarTitle().setGravity(Gravity.TOP);
						getDivider().setVisibility(View.VISIBLE);
						setBottomVisibility(View.GONE);
						setTopVisibility(View.VISIBLE);
					}
					else {
						// Middle row: no rounded ends, equal top and bottom padding, divider
						// shown.
						getSidebarTitle().setPadding(0, (int) (10 * scale), 0, (int) (10 * scale));
						getSidebarTitle().setGravity(Gravity.CENTER_VERTICAL);
						getDivider().setVisibility(View.VISIBLE);
						setBottomVisibility(View.GONE);
						setTopVisibility(View.GONE);
					}
					
				}
			}
		}
	}

	/**
	 * Corners and margin of one edge always change together here, so an edge is either fully drawn
	 * or fully hidden.
	 */
	private void setTopVisibility(int visibility) {
		getTopLeftCorner().setVisibility(visibility);
		getTopMargin().setVisibility(visibility);
		getTopRightCorner().setVisibility(visibility);
	}

	private void setBottomVisibility(int visibility) {
		
		getBottomLeftCorner().setVisibility(visibility);
		getBottom().setVisibility(visibility);
		getBottomRightCorner().setVisibility(visibility);
	}

}
