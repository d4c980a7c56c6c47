/*
 * Abstract base screen that builds each page's layout, an optional sliding side menu, the options
 * menu and an ad banner, and keeps login and quit flags shared by every screen. onCreate restores
 * preferences if they are missing, takes the menu type from the appearance preferences, calls the
 * subclass's setLayout and then attachMenu. attachMenu inflates nothing unless mLayoutResource is
 * set by then, so setLayout must call setLayoutResource. Subclasses that return a list view and
 * adapter from getMainListView and getListAdapter get scroll-to-top refresh and adapter cleanup on
 * destroy.
 */
package com.telterel;

import PlatformManager.PlatformManagerWrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.adserver.adview.AdServerView;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import controllers.MainMenuController;

import data.DataManager;

import enums.eAdState;
import enums.eMenuType;

import flurry.FlurryHelper;

import globalmenu.sidemenu.SideMenuScrollView;

import interfaces.IRevealSupport;

import java.lang.reflect.Method;

import models.Post;
import models.Preferences;

import preferencesmanager.PreferenceManager;

import utils.Constants;
import utils.MSAListAdapter;
import utils.MSAResources;
import utils.SideMenuViewUtils;

public abstract class MSAActivity extends Activity implements IRevealSupport {

    // #region Members

    private static boolean isLoggedIn = false;
    /**
     * Static, so one value is shared by every screen; onPrepareOptionsMenu reads it to add the
     * new-post item.
     */
    private static boolean canWritePosts = false;
    /**
     * Static, so once set every screen that restarts finishes itself in onRestart.
     */
    private static boolean wasQuitFromNoInternetDialogPressed = false;

    /**
     * Set by initSideMenu for both menu types, so it stays null only when no layout resource was
     * set.
     */
    protected SideMenuScrollView mSideMenuScrollView = null;
    protected View mSideMenu;
    protected View mSideMenuAppView;
    /**
     * Found only for the REVEAL menu; onResume null-checks it before changing its visibility.
     */
    protected View mSideShareMenu;

    protected MainMenuController mNewMenuController = null;
    /**
     * -1 means no layout was chosen, and attachMenu then leaves the content view empty.
     */
    private int mLayoutResource = -1;

    protected eMenuType mMenuType = eMenuType.REGULAR;
    /**
     * Read once in onCreate; when false, preferences are not restored before the layout is built.
     */
    protected boolean shouldCheckPrefs = true;

    /**
     * Passed to SideMenuViewUtils when the REVEAL menu is built.
     */
    protected boolean withShare = true;

    // #endregion

    // #region Abstract Methods

    public abstract void setLayout();
    /**
     * Called by mRefreshOnClick right after the scroll is scheduled, not after it ends; the
     * default does nothing.
     */
    protected void refreshActivity() {
    }

    /**
     * Scrolls the main list back to the top and refreshes the screen; it does nothing when
     * getMainListView returns null.
     */
    protected View.OnClickListener mRefreshOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (getMainListView() != null) {

                Runnable myRunnable = new Runnable() {

                    // Makes the first run scroll even if the list is already at the top. Later
                    // runs scroll only while the first visible row is not 0.
                    private int myVal = 1;
                    @Override
                    public void run() {
                        if ((getMainListView().getFirstVisiblePosition() != 0) || (myVal > 0)) {
                            boolean run = false;

                            // smoothScrollToPositionFromTop is called through reflection on API 11
                            // and up. If that lookup or call throws, run stays false and the plain
                            // smoothScrollToPosition(0) is used.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                try {
                                    Method scroll = ListView.class.getMethod("smoothScrollToPositionFromTop",
                                            int.class, int.class);
                                    scroll.invoke(getMainListView(), 0, 0);
                                    run = true;
                                } catch (Exception e) {

                                }
                            }

                            if (!run) {
                                getMainListView().smoothScrollToPosition(0);
                            }

                            // A smooth scroll can stop short of the top, so the check repeats
                            // every 100 ms until row 0 is first visible.
                            getMainListView().postDelayed(this, 100);
                            myVal--;
                        }
                    }
                };

                // Runs the scroller once now and posts it once more on the list. Each run that
                // scrolls schedules its own 100 ms retry, so several retry chains can be active at
                // the same time.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        myRunnable.run();
                        getMainListView().post(myRunnable);
                    }
                });

                refreshActivity();
            }
        }
    };

    /**
     * Hook for subclasses; null turns off the refresh click, and onDestroy passes the value to the
     * adapter cleanup.
     */
    protected AbsListView getMainListView() {
        return null;
    }

    /**
     * Hook for subclasses; null skips the cleanup in onDestroy.
     */
    protected MSAListAdapter getListAdapter() {
        return null;
    }

    // #endregion

    // #region Overriden Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (shouldCheckPrefs) {
            repopulatePrefsIfNeeded(this);
        }

        // With no appearance preferences the default REGULAR menu type is kept.
        if (PreferenceManager.APPEARANCE != null) {
            mMenuType = PreferenceManager.APPEARANCE.getMenuType();
        }

        // setLayout must run before attachMenu, because attachMenu reads the layout resource that
        // setLayout sets.
        setLayout();
        attachMenu(mMenuType);

        // Created last; onOptionsItemSelected depends on it being set.
        mNewMenuController = new MainMenuController();
    }

    /**
     * this function repopulates the preferences if they are missing
     */
    public static void repopulatePrefsIfNeeded(Context ctx) {
        // Runs only when preferences are missing. The background image names are taken from
        // resources, the stored preferences are loaded and saved under "Preference", and then
        // populate fills the static preference fields.
        if (!PreferenceManager.hasPreferences()) {
            PreferenceManager.BACKGROUND_IMG = MSAResources.Resources.getString(R.string.background_img);
            PreferenceManager.NAVBAR_BACKGROUND_IMG = MSAResources.Resources.getString(R.string.navbar_background_img);

            Preferences prefs = PreferenceManager.GetPreferencesAndImagesFromSharedPreferences(ctx);
            DataManager.SetObjByClass("Preference", prefs);
            PreferenceManager.populate();
        }
    }

    /**
     * Both menu types need a layout resource; any other type leaves the content view unset.
     */
    private void attachMenu(eMenuType menuType) {
        switch (menuType) {
            case REVEAL:
                if (mLayoutResource != -1) {
                    initSideMenu(eMenuType.REVEAL);
                }
                break;
            case REGULAR:
                if (mLayoutResource != -1) {
                    initSideMenu(eMenuType.REGULAR);
                }

        }
    }

    protected void initSideMenu(eMenuType type) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The side-menu frame is inflated and set as the content view for both types, so
        // mSideMenuScrollView is found in it either way.
        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.side_menu_layout, null);
        mSideMenuScrollView = (SideMenuScrollView) view.findViewById(R.id.sideMenuScrollView);
        setContentView(view);
        if (type == eMenuType.REVEAL) {
            // The COMMENT_AVAILABLE extra defaults to false. LaunchPostFromNotificationIfNeeded
            // sets it when a post has comments open.
            boolean shouldAddComment = getIntent().getBooleanExtra(Constants.COMMENT_AVAILABLE, false);

            mSideShareMenu = (LinearLayout) view.findViewById(R.id.hiddenShareMenu);
            mSideMenu = (LinearLayout) view.findViewById(R.id.hiddenMainMenu);
            mSideMenuAppView = inflater.inflate(mLayoutResource, null);

			SideMenuViewUtils.initSideMenuFacebook(this, mSideMenu, mSideShareMenu, mSideMenuAppView, mSideMenuScrollView, shouldAddComment, withShare) ;

            // Looks up the action bar cell in the content view, so it runs after the menu views
            // are set up.
            showSlideMenuButton();
        } else if (type == eMenuType.REGULAR) {
            // Replaces the side-menu frame set just above with the plain layout;
            // mSideMenuScrollView keeps the reference found in that frame.
            setContentView(mLayoutResource);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Closes an open reveal menu when the screen stops, so it is shown closed when the screen
        // returns.
        if (mMenuType == eMenuType.REVEAL && this.mSideMenuScrollView != null) {
            this.mSideMenuScrollView.closeMenu(null, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getListAdapter is called three times, so a subclass should return the same adapter on
        // each call.
        if (this.getListAdapter() != null) {
            getListAdapter().cleanUp();
            getListAdapter().cleanListWrappers(this.getMainListView());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the side menu's data each time the screen comes back to the foreground.
        if (mMenuType == eMenuType.REVEAL && this.mSideMenu != null) {
			SideMenuViewUtils.notifySideMenuDataChanged(mSideMenu) ;
        }
        // Clears the flag that onKeyDown sets on Back, so it is true only between a Back press and
        // the next resume.
        DataManager.SetObjByClass("BackButton", false);

        if (mSideMenu != null) {

            // Page 0 shows the main menu, page 2 shows the share menu, and page 1 hides both, so
            // only the panel for the current page is visible.
            if (mSideMenuScrollView.getActivePage() == 0) {
                mSideMenu.setVisibility(View.VISIBLE);
                if(mSideShareMenu != null)
					mSideShareMenu.setVisibility(View.GONE);
            } else if (mSideMenuScrollView.getActivePage() == 1) {

                mSideMenu.setVisibility(View.GONE);
                if(mSideShareMenu != null)
					mSideShareMenu.setVisibility(View.GONE);

            } else if (mSideMenuScrollView.getActivePage() == 2) {

                mSideMenu.setVisibility(View.GONE);
                if(mSideShareMenu != null)
					mSideShareMenu.setVisibility(View.VISIBLE);

            }
        }


    }

    /**
     * Loads the ad HTML from preferences into the ads web view, but only when that string is not
     * empty. Any exception, such as a missing view, is printed and swallowed.
     */
    protected void InitUppDefualtAds(ListView listview, View ParentView) {
        try {
            LinearLayout ml = (LinearLayout) ParentView.findViewById(R.id.ads_view);
            WebView view = (WebView) ml.findViewById(R.id.ads_web_view);
            if (view != null && PreferenceManager.DATA.getAds().length() > 0) {
                view.getSettings().setSupportZoom(false);
                view.loadDataWithBaseURL(null, PreferenceManager.DATA.getAds(), "text/html", "UTF-8", null);
                view.setVisibility(View.VISIBLE);

                view.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url != null && url.startsWith("http://")) {

                            view.getContext()
                                    .startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {
                        // When a loaded resource URL contains the click-match text, loading stops
                        // and the ad HTML is reloaded so the banner stays in place. The click is
                        // then logged to Flurry and the URL opens outside the app.
                        if (url != null && url.startsWith("http://")
                                && PreferenceManager.hasPreferences()
                                && url.contains(PreferenceManager.DATA.getAds_click_match())) {
                            view.stopLoading();
                            view.loadDataWithBaseURL(null, PreferenceManager.DATA.getAds(),
                                    "text/html", "UTF-8", null);
                            FlurryHelper.updateAdsClicked("webview", url);
                            view.getContext().startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Ads are shown only when the ad state is not NONE. With both matomy ids set, an AdServerView
     * is added; otherwise the HTML ad is used if the appearance has ads.
     */
    protected void InitUppAds(ListView listview, View ParentView) {
        if (PreferenceManager.APPEARANCE != null && PreferenceManager.APPEARANCE.getAdsState() != eAdState.NONE)
            if (PreferenceManager.hasPreferences()
                    && PreferenceManager.DATA.getAds_matomy_siteId() != null
                    && PreferenceManager.DATA.getAds_matomy_zoneId() != null
                    && PreferenceManager.DATA.getAds_matomy_zoneId().length() > 0
                    && PreferenceManager.DATA.getAds_matomy_siteId().length() > 0) {
                LinearLayout adsView = (LinearLayout) ParentView.findViewById(R.id.ads_view);
                try {
                    // A non-numeric id, for example zone "abc", throws NumberFormatException and
                    // falls back to the HTML ad.
                    int siteid = Integer.parseInt(PreferenceManager.DATA.getAds_matomy_siteId());
                    int zoneid = Integer.parseInt(PreferenceManager.DATA.getAds_matomy_zoneId());
                    AdServerView adserverView = new AdServerView(this, Integer.valueOf(siteid),
                            Integer.valueOf(zoneid));
                    adserverView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                    adsView.addView(adserverView);

                } catch (Exception ex) {
                    InitUppDefualtAds(listview, ParentView);
                }

            } else if (PreferenceManager.hasPreferences() && PreferenceManager.APPEARANCE.hasAds()) {
                InitUppDefualtAds(listview, ParentView);
            }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The quit flag is static, so every screen in the back stack finishes as it restarts.
        if (wasQuitFromNoInternetDialogPressed) {
            this.finish();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Swaps login for logout at the same order, and adds new-post at order 7 when allowed.
        // After the first swap the login item is gone, so later calls add nothing again.
        if (isLoggedIn()) {
            MenuItem login = menu.findItem(R.id.login_menuitem);
            if (login != null) {
                menu.removeItem(login.getItemId());
                menu.add(R.id.login_menugroup, R.id.logout_menuitem, login.getOrder(),
                        R.string.logOut).setIcon(R.drawable.menu_logout_selector);

                if (isCanWritePosts()) {
                    menu.add(R.id.login_menugroup, R.id.newpost_menuitem, 7, R.string.new_post)
                            .setIcon(R.drawable.menu_new_post_selector);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only REGULAR screens get an options menu, using the menu XML chosen by the platform
        // manager.
        if (mMenuType == eMenuType.REGULAR) {
            MenuInflater inflater = getMenuInflater();
            int menuID = PlatformManagerWrapper.getSharedManager().getMenuXML();
            inflater.inflate(menuID, menu);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mNewMenuController.onMenuItemSelected(item, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Sets the flag before the default Back handling; onResume clears it.
                DataManager.SetObjByClass("BackButton", true);
               return super.onKeyDown(keyCode, event);

            case KeyEvent.KEYCODE_MENU:
                // In REVEAL mode the Menu key presses the slide button instead of opening the
                // options menu.
                if (mMenuType == eMenuType.REVEAL) {
                    ViewGroup actionBarCell = (ViewGroup) findViewById(R.id.action_bar_cell);
                    ImageView btnSlide = (ImageView) actionBarCell.findViewById(R.id.menuButton);
                    btnSlide.performClick();
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
           default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Asks for a 32-bit RGBA window surface.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    // #endregion

    public void setLayoutResource(int layoutResource) {
        // Must be called before attachMenu runs in onCreate, which means from setLayout.
        mLayoutResource = layoutResource;
    }

    // #region Setters and Getters

    public static boolean isLoggedIn() {
        return isLoggedIn;
    }

    /**
     * Static; the value applies to every screen.
     */
    public static void setLoggedIn(boolean isLoggedIn) {
        MSAActivity.isLoggedIn = isLoggedIn;
    }

    public static boolean isCanWritePosts() {
        return canWritePosts;
    }

    public static void setCanWritePosts(boolean canWritePosts) {
        MSAActivity.canWritePosts = canWritePosts;
    }

    // #endregion

    // #region Private Methods
    private void showSlideMenuButton() {
        ViewGroup actionBarCell = (ViewGroup) findViewById(R.id.action_bar_cell);
        ImageView btnSlide = (ImageView) actionBarCell.findViewById(R.id.menuButton);
        // Tints the slide button icon with the global color using MULTIPLY, and then makes the
        // button visible.
        btnSlide.getDrawable().setColorFilter(PreferenceManager.APPEARANCE.getApplicationGlobalColor(),
                PorterDuff.Mode.MULTIPLY);
        btnSlide.setVisibility(View.VISIBLE);

    }

    // #endregion

    public static void setQuitMessageSent(boolean val) {

        wasQuitFromNoInternetDialogPressed = val;
    }

    public static boolean getIfQuitMessageSent() {
        return wasQuitFromNoInternetDialogPressed;
    }

    /**
     * Opens PostPageActivity for a post stored under "NotifPost" when one is present. SINGLE_TOP
     * with REORDER_TO_FRONT brings an existing post page forward instead of stacking a new one.
     */
    protected void LaunchPostFromNotificationIfNeeded() {
        Object data = DataManager.GetSyncronizedObjByIdentifier("NotifPost",
                true);

        if (data != null) {
            Post notifPost = (Post) data;
            Intent intent = new Intent(this, PostPageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Comments are marked available only when the field is exactly the string "true".
            if (notifPost.getComments_open().equals("true"))
                intent.putExtra(Constants.COMMENT_AVAILABLE, true);

            // The post is stored as "LastPost" before the post page is started.
            DataManager.SetObjByClass("LastPost", notifPost);
            startActivity(intent);
        }
    }

    @Override
    public SideMenuScrollView getRevealScrollView() {
        return mSideMenuScrollView;
    }
}
