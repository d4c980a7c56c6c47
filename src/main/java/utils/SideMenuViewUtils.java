/*
 * Builds and wires a three-page sliding layout: a left navigation list, the app content and an
 * optional right share list, hosted in a SideMenuScrollView. initSideMenuFacebook first updates
 * the static MENU_DATA list for home page and login state, binds it to the navigation list,
 * optionally binds a share list, then hands the pages to the scroll view through
 * addSearchBarListeners. MENU_DATA and its two flags are process-wide state.
 * changeSideMenuDataIfNeeded edits the list in place, and notifySideMenuDataChanged redraws the
 * adapter that already holds it. Share list clicks dispatch to comment, email, Facebook or Twitter
 * actions on the hosting activity.
 */
package utils;

import PlatformManager.PlatformManagerWrapper;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telterel.PostPageActivity;
import com.telterel.SearchableActivity;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import controllers.MainMenuController;

import enums.ePlatformTypes;

import globalmenu.sidemenu.SideMenuScrollView;

import interfaces.IRevealSupport;
import interfaces.IShareable;
import interfaces.ISideMenuIdentifier;

import java.util.ArrayList;

import loginmanager.LoginManager;

import preferencesmanager.PreferenceManager;

import sharemanager.EmailShare;
import sharemanager.FacebookShare;
import sharemanager.ShareInfo;
import sharemanager.TwitterShare;

import usermanagment.UserManagment;

public class SideMenuViewUtils {

	@SuppressWarnings("unused")
	private SideMenuViewUtils() {
	}

	/**
	 * Filled once when the class loads, from the platform manager; later edits happen in place, so
	 * every adapter built from this list sees them.
	 */
	public static ArrayList<SideMenuDataItem> MENU_DATA = compileSideMenuData();

	/**
	 * True while the list shows the log in row; it keeps the login swap from running twice for the
	 * same state.
	 */
	public static boolean MENU_DATA_LOGGED_OUT = true;

	/**
	 * Set once the Posts row has been inserted, so that row is added at most once.
	 */
	public static boolean MENU_DATA_WITH_HOME_PAGE = false;

	/**
	 * One navigation row: a label, a drawable id for its icon and a view id that closeMenu
	 * receives when the row is clicked.
	 */
	public static class SideMenuDataItem {

		public String mName;
		public int mImageId;
		public int mObjectId;

		public SideMenuDataItem(String name, int resourceId, int identId) {
			mName = name;
			mImageId = resourceId;
			mObjectId = identId;
		}
	}

	/**
	 * Positions in the five-item list with comments; index 1 is the title row, which has no
	 * action. onItemClick shifts the four-item list by one so it can reuse these values.
	 */
	public final static int SHARE_ITEM_COMMENT = 0;
	public final static int SHARE_ITEM_MAIL = 2;
	public final static int SHARE_ITEM_FACEBOOK = 3;
	public final static int SHARE_ITEM_TWITTER = 4;

	/**
	 * Labels are read from MSAResources when the class loads; their order must match the
	 * SHARE_ITEM constants and the matching icon array.
	 */
	public final static String[] SHARE_SIDE_MENU_ITEMS_WITH_COMMENTS = new String[] {
			MSAResources.Resources.getString(R.string.share_comment),
			MSAResources.Resources.getString(R.string.share_title),
			MSAResources.Resources.getString(R.string.share_mail),
			MSAResources.Resources.getString(R.string.share_facebook),
			MSAResources.Resources.getString(R.string.share_twitter) };

	public final static String[] SHARE_SIDE_MENU_ITEMS_WITHOUT_COMMENTS = new String[] {
			MSAResources.Resources.getString(R.string.share_title),
			MSAResources.Resources.getString(R.string.share_mail),
			MSAResources.Resources.getString(R.string.share_facebook),
			MSAResources.Resources.getString(R.string.share_twitter) };

	/**
	 * Zero fills the title slot; getView hides the icon at that position and never reads it.
	 */
	public final static int[] SHARE_SIDE_MENU_ICONS_WITH_COMMENTS = new int[] { R.drawable.ic_right_comnts, 0,
			R.drawable.ic_right_mail, R.drawable.ic_right_face, R.drawable.ic_right_twitter };

	public final static int[] SHARE_SIDE_MENU_ICONS_WITHOUT_COMMENTS = new int[] { 0, R.drawable.ic_right_mail,
			R.drawable.ic_right_face, R.drawable.ic_right_twitter };

	public static void initSideMenuGoogle(Context ctx, View menu, View app, SideMenuScrollView scrollView, int gridViewNoColumns) {
	}

	public static void initSideMenuFacebook(Context ctx, View menu, View shareMenu, View app,
			SideMenuScrollView scrollView, boolean shouldUseComments) {
		// Shortcut that always applies the share menu.
		initSideMenuFacebook(ctx, menu, shareMenu, app, scrollView, shouldUseComments, true);
	}

	public static void initSideMenuFacebook(Context ctx, View menu, View shareMenu, View app,
			SideMenuScrollView scrollView, boolean shouldUseComments, boolean shouldApplyShareMenu) {

		ListView listView = (ListView) menu.findViewById(R.id.myList);
		ImageView btnSlide = (ImageView) app.findViewById(R.id.menuButton);
		// The menu data is brought up to date before the adapter is created, so the first draw
		// already shows the right rows.
		changeSideMenuDataIfNeeded();
		initMenuViewType(ctx, listView, btnSlide, MENU_DATA, new MainMenuController());

		if (shouldApplyShareMenu) {
			ListView shareListView = (ListView) shareMenu.findViewById(R.id.shareList);
			if (shouldUseComments) {
				initShareMenuType(ctx, shareListView, SHARE_SIDE_MENU_ITEMS_WITH_COMMENTS,
						SHARE_SIDE_MENU_ICONS_WITH_COMMENTS);
			} else {
				initShareMenuType(ctx, shareListView, SHARE_SIDE_MENU_ITEMS_WITHOUT_COMMENTS,
						SHARE_SIDE_MENU_ICONS_WITHOUT_COMMENTS);
			}

			addSearchBarListeners(ctx, menu, app, shareMenu, scrollView, Constants.MENU_VIEW_FACEBOOK);
		} else {
			// Passing null for the share menu gives the scroll view only the menu and app pages.
			addSearchBarListeners(ctx, menu, app, null, scrollView, Constants.MENU_VIEW_FACEBOOK);
		}
	}

	/**
	 * Call after login state or home page settings change: the list is edited in place and the
	 * adapter, which holds the same list, is told to redraw. This assumes the list already has a
	 * BaseAdapter from initMenuViewType.
	 */
	public static void notifySideMenuDataChanged(View menu) {
		changeSideMenuDataIfNeeded();
		ListView listView = (ListView) menu.findViewById(R.id.myList);
		BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
		adapter.notifyDataSetChanged();

	}

	public static void addSearchBarListeners(final Context ctx, View menu, View app, View shareMenu,
			SideMenuScrollView scrollView, int menuType) {

		ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.action_bar_cell);
		final EditText searchEditText = (EditText) menu.findViewById(R.id.searcher);

		ImageView btnSlide = (ImageView) tabBar.findViewById(R.id.menuButton);
		ImageView btnShareSlide = (ImageView) tabBar.findViewById(R.id.title_share);
		// Tints the share button by multiplying it with the app's global color.
		btnShareSlide.getDrawable().setColorFilter(PreferenceManager.APPEARANCE.getApplicationGlobalColor(),
				PorterDuff.Mode.MULTIPLY);

		btnSlide.setOnClickListener(new ClickListenerForScrollingLeft(scrollView));
		btnShareSlide.setOnClickListener(new ClickListenerForScrollingRight(scrollView));

		// Placeholder views fill the scroll view's side slots; the menu and share views themselves
		// go to initViews separately.
		View transparent = new TextView(ctx);
		transparent.setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
		View[] children;
		if (shareMenu != null) {
			View transparent2 = new TextView(ctx);
			transparent.setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
			children = new View[] { transparent, app, transparent2 };
		} else {
			children = new View[] { transparent, app };
		}

		// Index 1 is the app page, so the layout opens with the content showing and both menus
		// hidden.
		int scrollToViewIdx = 1;
		// add a call back to modify the width of the child views based on
		// the parent view when the measure is called. This is used to achieve
		// the sliding menu effect.
		scrollView.initViews(children, scrollToViewIdx, new SizeCallbackForMenu(btnSlide, menuType), menu, shareMenu);

		scrollView.setEditTextRef(searchEditText);

		// Only the keyboard search action is consumed: it opens SearchableActivity with the typed
		// text as the query and clears the field. SINGLE_TOP with REORDER_TO_FRONT brings an
		// existing search screen forward instead of stacking a new one. Other actions return false
		// so the default handling runs.
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Intent intent = new Intent(ctx, SearchableActivity.class);
					intent.setAction(Intent.ACTION_SEARCH);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

					intent.putExtra(SearchManager.QUERY, searchEditText.getText().toString());
					searchEditText.setText("");
					ctx.startActivity(intent);
					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * Menu button toggle: from the content page (1) it opens the left menu (0); from any other
	 * page it returns to the content.
	 */
	static class ClickListenerForScrollingLeft implements View.OnClickListener {

		SideMenuScrollView scrollView;

		public ClickListenerForScrollingLeft(SideMenuScrollView scrollView) {
			super();
			this.scrollView = scrollView;
		}

		@Override
		public void onClick(View v) {
			if (scrollView.getActivePage() == 1)
				scrollView.scrollToPage(0);
			else
				scrollView.scrollToPage(1);

		}
	}

	/**
	 * Share button toggle: from the content page it opens the right page (2); otherwise it returns
	 * to the content.
	 */
	static class ClickListenerForScrollingRight implements View.OnClickListener {

		SideMenuScrollView scrollView;

		public ClickListenerForScrollingRight(SideMenuScrollView scrollView) {
			super();
			this.scrollView = scrollView;
		}

		@Override
		public void onClick(View v) {
			if (scrollView.getActivePage() == 1)
				scrollView.scrollToPage(2);
			else
				scrollView.scrollToPage(1);

		}
	}

	/**
	 * Tells the scroll view how wide each page is, based on the menu button's right edge.
	 */
	static class SizeCallbackForMenu implements SideMenuScrollView.SizeCallback {
		int btnWidth;
		View btnSlide;
		int typeMenu;

		public SizeCallbackForMenu(View btnSlide, int typeMenu) {
			super();
			this.btnSlide = btnSlide;
			this.typeMenu = typeMenu;
		}

		@Override
		public void onGlobalLayout() {
			// btnWidth stays 0 until this runs, and until then side pages get the full width w.
			btnWidth = btnSlide.getRight();
		}

		@Override
		public void getViewSize(int idx, int w, int h, int[] dims) {
			dims[0] = w;
			dims[1] = h;
			if (idx != 1) {
				dims[0] = (typeMenu == Constants.MENU_VIEW_FACEBOOK) ? w - btnWidth - btnWidth / 3 : w;
			}
		}
	}

	/**
	 * Binds the given list to a ListView through an inline adapter that recycles rows through a
	 * ViewHolder kept in the view tag, and routes clicks to the hosting activity.
	 */
	public static void initMenuViewType(final Context context, final ListView view, final View button,
			final ArrayList<SideMenuDataItem> data, final MainMenuController menuCont) {
		view.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return data.size();
			}

			@Override
			public Object getItem(int i) {
				return data.get(i);
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					if (view instanceof ListView) {
						convertView = LayoutInflater.from(context).inflate(R.layout.side_menu_list_item, null);
					}

					holder = new ViewHolder();
					holder.text = (TextView) convertView.findViewById(R.id.text_menu);
					holder.icon = (ImageView) convertView.findViewById(R.id.image_menu);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// When the activity can name itself, the row whose label equals that name gets the
				// selected color and every other row gets the selector. The lookup indexes
				// MENU_DATA rather than data, so it assumes both are the same list.
				if (context instanceof ISideMenuIdentifier) {
					ISideMenuIdentifier idFetcher = (ISideMenuIdentifier) context;
					if (idFetcher.getActivityId().equals(SideMenuViewUtils.MENU_DATA.get(position).mName)) {
						convertView.setBackgroundColor(context.getResources().getColor(
								R.color.side_menu_list_item_color_selected));

					} else {
						convertView.setBackgroundResource(R.drawable.side_menu_list_item_bg_selector);
					}

				}
				holder.text.setText(data.get(position).mName);
				holder.icon.setImageResource(data.get(position).mImageId);

				return convertView;
			}

			class ViewHolder {
				ImageView icon;
				TextView text;
			}
		});
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (context instanceof ISideMenuIdentifier) {
					ISideMenuIdentifier idFetcher = (ISideMenuIdentifier) context;
					if (idFetcher.getActivityId().equals(SideMenuViewUtils.MENU_DATA.get(position).mName)) {
						// clicking the current activity's item just closes
						// the menu
						button.performClick();
						return;
					}
				}
				// Otherwise the reveal scroll view closes the menu, receiving the menu controller
				// and the row's view id to act on.
				if (context instanceof IRevealSupport) {
					IRevealSupport act = (IRevealSupport) context;
					act.getRevealScrollView().closeMenu(menuCont, data.get(position).mObjectId);
				}
			}
		});

	}

	/**
	 * Binds a fixed list of labels and icons to the share ListView. The list length, 5 or 4, tells
	 * whether the comment row is present.
	 */
	public static void initShareMenuType(final Context context, final ListView view, final String[] menuItems,
			final int[] menuIcons) {

		view.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return menuItems.length;
			}

			@Override
			public Object getItem(int i) {
				return menuItems[i];
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.side_menu_list_item, null);
					holder = new ViewHolder();
					holder.text = (TextView) convertView.findViewById(R.id.text_menu);
					holder.icon = (ImageView) convertView.findViewById(R.id.image_menu);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.text.setText(menuItems[position]);

				// The title row sits at position 1 when the comment row leads (5 items) and at 0
				// otherwise; it gets no icon and the selected background.
				int modifier = (menuItems.length == 5) ? 1 : 0;
				if (position == modifier) {
					// if it is the title, no need to show an icon
					holder.icon.setVisibility(View.GONE);
					convertView.setBackgroundColor(context.getResources().getColor(
							R.color.side_menu_list_item_color_selected));
				} else {
					holder.icon.setVisibility(View.VISIBLE);
					holder.icon.setImageResource(menuIcons[position]);
					convertView.setBackgroundResource(R.drawable.side_menu_list_item_bg_selector);
				}

				return convertView;
			}

			class ViewHolder {
				ImageView icon;
				TextView text;
			}
		});
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Shifts the four-item list by one so both lists share the SHARE_ITEM constants.
				// Example: without comments, position 1 (Mail) becomes 2, which is
				// SHARE_ITEM_MAIL, and the title maps to 1 in both lists, which matches no case.
				int modifier = (menuItems.length == 5) ? 0 : 1;
				switch (position + modifier) {
				case SHARE_ITEM_COMMENT:
					// The comment row exists only in the five-item list, and this cast requires
					// the context to be a PostPageActivity.
					PostPageActivity act = (PostPageActivity) context;
					act.writeComment();
					break;

				case SHARE_ITEM_MAIL:
					if (context instanceof IShareable) {

						// Each share action takes the current ShareInfo from the activity and does
						// nothing when the activity is not shareable or the info is null.
						ShareInfo info = ((IShareable) context).getShareInfo();
						if (info != null) {
							EmailShare share = new EmailShare();
							share.share(context, info);
						}
					}
					break;

				case SHARE_ITEM_FACEBOOK:
					if (context instanceof IShareable) {
						ShareInfo info = ((IShareable) context).getShareInfo();
						if (info != null) {
							FacebookShare share = new FacebookShare();
							share.share(context, info);
						}
					}
					break;

				case SHARE_ITEM_TWITTER:
					if (context instanceof IShareable) {
						ShareInfo info = ((IShareable) context).getShareInfo();
						if (info != null) {
							TwitterShare share = new TwitterShare();
							share.share(context, info);
						}
					}
					break;
				}
			}
		});
	}

	/**
	 * Sets the enabled state on every descendant, depth first, but not on viewGroup itself.
	 */
	public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {

	    int childCount = viewGroup.getChildCount();
	    for (int i = 0; i < childCount; i++) {
	        View view = viewGroup.getChildAt(i);
	        view.setEnabled(enabled);
	        if (view instanceof ViewGroup) {
	            enableDisableViewGroup((ViewGroup) view, enabled);
	        }
	    }
	}

	/**
	 * Delegates to the platform-specific manager, so the initial rows and their order depend on
	 * the platform.
	 */
	private static ArrayList<SideMenuDataItem> compileSideMenuData() {
		return PlatformManagerWrapper.getSharedManager().compileSideMenuData();
	}

	private static void changeSideMenuDataIfNeeded() {
		// Inserts a Posts row at index 1, only for WordPress when a home page is configured; the
		// flag stops repeats on later calls.
		if (!MENU_DATA_WITH_HOME_PAGE && PreferenceManager.APPEARANCE.hasHomePage()
				&& PlatformManagerWrapper.getPlatformType() == ePlatformTypes.WORDPRESS) {
			MENU_DATA.add(
					1,
					new SideMenuDataItem(MSAResources.Resources.getString(R.string.posts), R.drawable.ic_left_posts,
							R.id.posts_menuitem));
			MENU_DATA_WITH_HOME_PAGE = true;
		}
		// The login flag records which variant is in the list, so a swap runs only when the state
		// changes. On login the log in row is replaced by a log out row, followed by a New post
		// row for users allowed to write posts.
		if (LoginManager.IsUserLoggedIn() && MENU_DATA_LOGGED_OUT) {
			// Each platform's menu holds the login row at its own index, so it is found by its id.
			int i = indexOfSideMenuItem(R.id.login_menuitem);
			MENU_DATA.remove(i);
			MENU_DATA.add(
					i,
					new SideMenuDataItem(MSAResources.Resources.getString(R.string.log_out),
							R.drawable.ic_left_login, R.id.logout_menuitem));
			if (UserManagment.IsAllowedToWriteNewPosts())
				MENU_DATA.add(
						i + 1,
						new SideMenuDataItem(MSAResources.Resources.getString(R.string.new_post),
								R.drawable.ic_left_new, R.id.newpost_menuitem));
			MENU_DATA_LOGGED_OUT = false;
		} else if (!LoginManager.IsUserLoggedIn() && !MENU_DATA_LOGGED_OUT) {
			// Reverses the swap on logout, putting the log in row back at the same index.
			int i = indexOfSideMenuItem(R.id.logout_menuitem);
			MENU_DATA.remove(i);
			MENU_DATA.add(
					i,
					new SideMenuDataItem(MSAResources.Resources.getString(R.string.log_in), R.drawable.ic_left_login,
							R.id.login_menuitem));
			// The new post row is there only when the user was allowed to write posts.
			if (indexOfSideMenuItem(R.id.newpost_menuitem) == i + 1)
				MENU_DATA.remove(i + 1);
			MENU_DATA_LOGGED_OUT = true;
		}
	}

	/**
	 * Linear search by view id; it returns -1 when no row has that id.
	 */
	private static int indexOfSideMenuItem(int objectId) {
		for (int i = 0; i < MENU_DATA.size(); i++)
			if (MENU_DATA.get(i).mObjectId == objectId)
				return i;
		return -1;
	}
}
