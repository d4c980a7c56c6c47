/*
 * Shows the home page post list, builds the action bar (share, refresh and, outside reveal mode,
 * search) and runs content refreshes through an ActivityHelper that outlives rotation. onCreate
 * either builds a fresh helper seeded from DataManager's "PostListHomePage" list or takes back the
 * retained one and rebinds its running task to this instance's callbacks. A refresh result goes
 * through mRefreshTaskCallback, which clears the helper's list, then mPostsTaskCallback, which
 * appends the new items and, on the UI thread, resets the refresh icon, notifies the adapter and
 * loads thumbnails for visible rows. The adapter's pager timer is stopped and restarted by
 * lifecycle, scroll and touch handling, and dispatchTouchEvent routes touches over the top list
 * row to the list while the reveal menu's content page is shown.
 */
package com.telterel;

import PlatformManager.PlatformManagerWrapper;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import asynctasks.LogoutAsyncTask;
import asynctasks.MainPageDataLoaderTask;
import asynctasks.RefreshContentFromBackgroundAsyncTask;

import callbackmanager.ICallbackWithObject;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import controllers.MainMenuController;
import controllers.MenusController;

import data.DataManager;

import enums.eActionbarDisplayStates;
import enums.eAdState;
import enums.eAsyncTaskRequestType;
import enums.eListDisplayType;
import enums.eMenuType;
import enums.ePlatformTypes;

import flurry.FlurryHelper;

import interfaces.IShareable;
import interfaces.ISideMenuIdentifier;

import java.util.ArrayList;
import java.util.List;

import networking.ConnectivityManager;
import networking.ImageDownloader;
import networking.MassageHandler;
import networking.TaskDispatcherHolder;

import preferencesmanager.PreferenceManager;

import sharemanager.ShareInfo;

import usermanagment.UserManagment;

import utils.AppUtils;
import utils.Constants;
import utils.MSAListAdapter;
import utils.MSAResources;
import utils.TelteRelListView;

/**
 * Keeps one MSAListAdapter over the helper's controller list, so clearing or appending that list
 * and calling notifyDataSetChanged is how the screen updates.
 */
public class HomePageActivity extends MSAActivity implements ISideMenuIdentifier,
        ISupportActivityHelper, IShareable {

    private LinearLayout mMainLayoutRoot = null;
    private TelteRelListView mMainPageList = null;

    private MenusController mMenusController = null;
    private ImageView mSearchActionItem = null;
    private ImageView mShareActionbarItem = null;
    private ViewSwitcher mRefreshViewSwitcher = null;
    private ImageView mRefreshActionbarItem = null;
    private ShareInfo mShare = null;

    private ActivityHelper mActivityHelper = null;
    private LinearLayout mAdsView = null;
    private View mActionBar = null;
    /**
     * True from the first ACTION_MOVE inside the pager until ACTION_UP or ACTION_CANCEL; while
     * set, every touch goes to the list, even outside the pager.
     */
    private boolean mDidMovePager = false;
    protected MainMenuController mNewMenuController = null;
    private MSAListAdapter mListAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: attachMenus, called from createMenus, uses mMainLayoutRoot from
        // initControls and mMenusController from initFields.
        initControls();
        initFields();
        createMenus();
        showNotifactionIfFirstRun();

        // Android returns the object handed back by the previous instance's
        // onRetainNonConfigurationInstance on a configuration change, and null on a fresh launch.
        mActivityHelper = (ActivityHelper) getLastNonConfigurationInstance();

        if (mActivityHelper == null) {
            handleFreshActivity();
        } else {
            handleRotation();
        }

    }

    /**
     * Runs on a background thread; on the first run it starts a service whose intent action is the
     * package name, turns on "PushServiceToggled", posts the alert to the UI thread and then
     * clears "isFirstRun" so the alert appears once.
     */
    private void showNotifactionIfFirstRun() {

        new Thread() {
            public void run() {

                boolean firstrun = getSharedPreferences("STARTUP_PREF", MODE_PRIVATE).getBoolean(
                        "isFirstRun", true);
                if (firstrun) {
                    startService(new Intent(getPackageName()));
                    SharedPreferences appSharedPrefs = getSharedPreferences(
                            "PushServicePreference", MODE_PRIVATE);
                    Editor editor = appSharedPrefs.edit();
                    editor.putBoolean("PushServiceToggled", true);
                    editor.commit();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(HomePageActivity.this)
                                    .setTitle(
                                            HomePageActivity.this
                                                    .getString(R.string.notification_alert_title))
                                    .setMessage(
                                            HomePageActivity.this
                                                    .getString(R.string.notification_alert_text))
                                    .setNeutralButton("OK", null).show();

                        }
                    });

                    getSharedPreferences("STARTUP_PREF", MODE_PRIVATE).edit()
                            .putBoolean("isFirstRun", false).commit();
                }
            }

        }.start();
    }

    @Override
    public void onResume() {

        super.onResume();

        MassageHandler.setNewContext(this);

        // The helper watches connectivity only while registered; onStop unregisters it.
        if (mActivityHelper != null)
            ConnectivityManager.RegisterObserver(mActivityHelper);

        LaunchPostFromNotificationIfNeeded();
    }

    @Override
    public void onPause() {

        super.onPause();
        // Stops the pager timer while the activity is not in front; startPagerTimer or the end of
        // a pager drag restarts it.
        mListAdapter.cancelTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mListAdapter.cancelTimer();
        // Paired with ActivateImages in onStart on the same root layout.
        PreferenceManager.DeActivateImages(mMainLayoutRoot);
        FlurryHelper.stopSession(this);
        if (mActivityHelper != null) {
            ConnectivityManager.UnRegisterObserver(mActivityHelper);
        }
    }

    @Override
    protected void onRestart() {

        super.onRestart();
        // Refreshes only when "BackButton" is stored as false and no quit message was sent; a
        // missing value or true skips it. The observer is registered again because onStop removed
        // it.
        Object obj = DataManager.GetObjByIdentifierWithCast("BackButton", Boolean.class, false);

        if (obj != null && !(Boolean) obj && !MSAActivity.getIfQuitMessageSent()) {
            if (mActivityHelper != null)
                ConnectivityManager.RegisterObserver(mActivityHelper);
            refreshActivity();
        }

    }

    @Override
    protected void onStart() {

        super.onStart();
        PreferenceManager.ActivateImages(mMainLayoutRoot);
        FlurryHelper.startSession(this);
    }

    /**
     * Creates the helper, seeds its list from shared data if present, and refreshes when the list
     * is empty or the launching intent says a new post was added.
     */
    private void handleFreshActivity() {

        mActivityHelper = new ActivityHelper();
        ConnectivityManager.RegisterObserver(mActivityHelper);

        Object dataObj = DataManager.GetSyncronizedObjByIdentifier("PostListHomePage",
                false);
        if (dataObj != null)
            mActivityHelper.setControllerList((ArrayList) dataObj);

        mListAdapter = new MSAListAdapter(this, mActivityHelper.getControllerList());
        mListAdapter.setListDisplayType(eListDisplayType.HOMEPAGE);

        mMainPageList.setAdapter(mListAdapter);
        mMainPageList.setOnScrollListener(mOnScrollListener);
        boolean newPostAdded = getIntent().getBooleanExtra(Constants.NEW_POST_ADDED, false);
        if ((mActivityHelper.getControllerList().size() == 0) || newPostAdded)
            refreshActivity();

    }

    /**
     * The retained helper keeps the list and task, but the adapter and listeners belong to the new
     * views, so they are rebuilt before the pending task is handed to
     * mUpdateTaskAfterRotationCallback.
     */
    private void handleRotation() {
        mListAdapter = new MSAListAdapter(this, mActivityHelper.getControllerList());
        mListAdapter.setListDisplayType(eListDisplayType.HOMEPAGE);
        mMainPageList.setAdapter(mListAdapter);
        mMainPageList.setOnScrollListener(mOnScrollListener);

        mActivityHelper.HandleTaskAfterRotation(this, mUpdateTaskAfterRotationCallback);
    }

    private void initControls() {
        mMainLayoutRoot = (LinearLayout) findViewById(R.id.MainLayoutRoot);

        mMainPageList = (TelteRelListView) findViewById(R.id.OtherPageList);
        // The scroll listener switches this off during a fling and back on when scrolling stops.
        mMainPageList.setShouldInterceptTouches(true);
        InitUppAds(mMainPageList, mMainLayoutRoot);
        mNewMenuController = new MainMenuController();

    }

    private void initFields() {

        mMenusController = new MenusController();

    }

    /**
     * Search and share icons exist only outside reveal mode; the refresh switcher is set up in
     * every mode. mutate() gives each icon its own drawable state so the global color tint does
     * not reach other users of the same drawable.
     */
    private void createMenus() {
        attachMenus();

        if (mMenuType != eMenuType.REVEAL) {
            mSearchActionItem = (ImageView) findViewById(R.id.searchButton);
            mSearchActionItem.setOnClickListener(mSearchOnClick);

            mShareActionbarItem = (ImageView) findViewById(R.id.title_share);
            mShareActionbarItem.setOnClickListener(mShareOnClick);
            mShareActionbarItem
                    .getDrawable()
                    .mutate()
                    .setColorFilter(PreferenceManager.APPEARANCE.getApplicationGlobalColor(),
                            PorterDuff.Mode.MULTIPLY);

            mSearchActionItem
                    .getDrawable()
                    .mutate()
                    .setColorFilter(PreferenceManager.APPEARANCE.getApplicationGlobalColor(),
                            PorterDuff.Mode.MULTIPLY);
        }
        mRefreshViewSwitcher = (ViewSwitcher) findViewById(R.id.refreshSwitcher);
        mRefreshActionbarItem = (ImageView) findViewById(R.id.refreshImage);
        mRefreshActionbarItem
                .getDrawable()
                .mutate()
                .setColorFilter(PreferenceManager.APPEARANCE.getApplicationGlobalColor(),
                        PorterDuff.Mode.MULTIPLY);
        // Child 0 is the idle refresh icon; refreshActivity shows child 1 while a refresh runs and
        // the callbacks switch back.
        mRefreshViewSwitcher.setDisplayedChild(0);
        mRefreshViewSwitcher.setOnClickListener(mRefreshOnClick);

        String shareLink = null;
        mShare = new ShareInfo();

        // Without preferences the share info stays with no title or link.
        if (PreferenceManager.hasPreferences()) {
            mShare.setShareTitle(PreferenceManager.DATA.getAppName());
            if (PlatformManagerWrapper.getPlatformType() == ePlatformTypes.WORDPRESS)
                shareLink = PreferenceManager.DATA.getBaseUrl();
            else
                shareLink = PreferenceManager.DATA.getSiteUrl();

            mShare.setShareLink(shareLink);
        }

        mActionBar = findViewById(R.id.action_bar_cell);

        // mAdsView stays null with ads off; dispatchTouchEvent reads it only when the ad state is
        // TOP.
        if (PreferenceManager.APPEARANCE.getAdsState() != eAdState.NONE)
            mAdsView = (LinearLayout) findViewById(R.id.ads_view);
    }

    private void attachMenus() {

        // For example a WordPress site in regular menu mode gets ALL_SEARCH if the user may write
        // posts, otherwise SHARE_REFRESH_SEARCH; any other platform or menu type gets
        // SHARE_REFRESH.
        if (((PlatformManagerWrapper.getPlatformType() == ePlatformTypes.WORDPRESS) || (PlatformManagerWrapper
                .getPlatformType() == ePlatformTypes.THUMBLER)) && (mMenuType == eMenuType.REGULAR)) {

            if (UserManagment.IsAllowedToWriteNewPosts()) {
                mMenusController.initActionbar(mMainLayoutRoot,
                        eActionbarDisplayStates.ALL_SEARCH);
            }

            else {
                mMenusController.initActionbar(mMainLayoutRoot,
                        eActionbarDisplayStates.SHARE_REFRESH_SEARCH);
            }

        }

        else {
            mMenusController.initActionbar(mMainLayoutRoot, eActionbarDisplayStates.SHARE_REFRESH);
        }

    }

    @Override
    protected AbsListView getMainListView() {
        return mMainPageList;
    }

    @Override
    protected MSAListAdapter getListAdapter() {
        return mListAdapter;
    }

    @Override
    protected void refreshActivity() {

        // Shows the progress child, stores the new task in the helper so a rotated instance can
        // recover it, then dispatches it as a HOMEPAGE request with a connectivity check.
        mRefreshViewSwitcher.setDisplayedChild(1);

        RefreshContentFromBackgroundAsyncTask dataLoaderAsyncTask = new RefreshContentFromBackgroundAsyncTask();
        dataLoaderAsyncTask.setCallback(mRefreshTaskCallback);
        mActivityHelper.SetTask(dataLoaderAsyncTask);

        mActivityHelper.DispatchNewTaskWithConnectivityCheck(new TaskDispatcherHolder(this,
                mActivityHelper.GetTask(RefreshContentFromBackgroundAsyncTask.class),
                eAsyncTaskRequestType.HOMEPAGE, null));

    }

    OnClickListener mShareOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            AppUtils.BuildShareDialog(HomePageActivity.this, mShare);
        }
    };

    OnClickListener mSearchOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            onSearchRequested();
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // special handling only while the pager row at the top of the list is shown
        // in the reveal menu's content page
        if ((this.mListAdapter.getCount() > 0)
                && (mMainPageList.getFirstVisiblePosition() == 0)
                && (mMenuType == eMenuType.REVEAL)
                && (mSideMenuScrollView
                        .getActivePage() == 1)) {

            // The first child is the pager row, because the first visible position was checked to
            // be 0.
            View pagerContainer = mMainPageList.getChildAt(0);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // topOffset is screen height minus root height; listOffset is root height minus list
            // height. With a screen of 800, root 760 and list 700, topOffset is 40 and listOffset
            // 60, so an event at y 100 reaches the list at y 40.
            int topOffset = dm.heightPixels - mMainLayoutRoot.getMeasuredHeight();
            int listOffset = mMainLayoutRoot.getMeasuredHeight()
                    - mMainPageList.getMeasuredHeight();

            // this is if we are handling a lift or drag of the slider
            if (mDidMovePager) {
                // determine if we're done moving
                if ((ev.getAction() == MotionEvent.ACTION_CANCEL)
                        || (ev.getAction() == MotionEvent.ACTION_UP)) {
                    mDidMovePager = false;
                    // the pager was moved - restart the timer
                    this.mListAdapter.startTimer();
                }

                // offset the event into the list's coordinate space
                MotionEvent event2 = MotionEvent.obtain(ev);
                event2.offsetLocation(0, -listOffset);
                boolean handled = this.mMainPageList.dispatchTouchEvent(event2);
                event2.recycle();
                return handled;
            }

            else if (AppUtils.wasViewTouched(mActionBar, ev)) {
                return super.dispatchTouchEvent(ev);
            }

            else if ((PreferenceManager.APPEARANCE.getAdsState() == eAdState.TOP)
                    && AppUtils.wasViewTouched(mAdsView, ev)) {
                return super.dispatchTouchEvent(ev);
            }

            // a touch inside the pager is passed on to the list
            else if (AppUtils.wasViewTouched(pagerContainer, ev, 0, -topOffset)) {
                // the event coordinates are absolute to the screen, so they are
                // offset to fit the list's coordinate space
                MotionEvent event2 = MotionEvent.obtain(ev);

                // when the touch begins - stop the timer
                if (ev.getAction() == MotionEvent.ACTION_DOWN)
                    this.mListAdapter.cancelTimer();
                // a move marks the pager as being dragged
                else if ((ev.getAction() == MotionEvent.ACTION_MOVE) && !mDidMovePager) {
                    mDidMovePager = true;
                }
                event2.offsetLocation(0, -listOffset);
                boolean handled = this.mMainPageList.dispatchTouchEvent(event2);
                event2.recycle();
                return handled;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Rebinds whichever task the helper reports after rotation to this instance: the main page
     * loader gets its callbacks replaced and a new context, the refresh task gets the refresh
     * callback, and the logout task gets a new context; null or other types are ignored.
     */
    ICallbackWithObject mUpdateTaskAfterRotationCallback = new ICallbackWithObject() {

        @Override
        public void Callback() {}

        @Override
        public void Callback(Object data) {
            if ((data != null) && (data instanceof AsyncTask)) {
                if (data instanceof MainPageDataLoaderTask) {
                    ((MainPageDataLoaderTask) data).RemoveCallbacks();
                    ((MainPageDataLoaderTask) data).AddCallback(mRefreshTaskCallback);
                    ((MainPageDataLoaderTask) data).setContext(HomePageActivity.this);
                } else if (data instanceof RefreshContentFromBackgroundAsyncTask) {
                    ((RefreshContentFromBackgroundAsyncTask) data)
                            .setCallback(mRefreshTaskCallback);
                } else if (data instanceof LogoutAsyncTask) {
                    ((LogoutAsyncTask) data).setContext(HomePageActivity.this);
                }
            }

        }
    };

    ICallbackWithObject mRefreshTaskCallback = new ICallbackWithObject() {

        @Override
        public void Callback() {}

        @Override
        public void Callback(Object data) {
            // A List result replaces the old content; any other result, null included, only resets
            // the refresh icon.
            if ((data != null) && (data instanceof List)) {
                mActivityHelper.getControllerList().clear();
                mPostsTaskCallback.Callback(data);
            } else {
                mRefreshViewSwitcher.setDisplayedChild(0);
            }
        }
    };

    ICallbackWithObject mPostsTaskCallback = new ICallbackWithObject() {

        @Override
        public void Callback() {}

        @SuppressWarnings("unchecked")
        @Override
        public void Callback(Object data) {
            try {
                if (data != null) {

                    // Items are appended to the helper's list, which is the adapter's backing
                    // list.
                    List controllers = (ArrayList) data;

                    mActivityHelper.getControllerList().addAll(controllers);

                }

                // View and adapter changes run on the UI thread, so this callback may be invoked
                // from any thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mRefreshViewSwitcher.setDisplayedChild(0);
                        mListAdapter.notifyDataSetChanged();
                        // Posting to the list defers thumbnail loading until after the list has
                        // laid out rows for the new data, so visible positions match it.
                        mMainPageList.post(new Runnable() {

                            @Override
                            public void run() {

                                LoadVisibleThumbnails();
                            }
                        });

                    }
                });

            } catch (Exception ex) {
                // Any failure is only logged under this tag, and the refresh icon may stay in its
                // progress state.
                Log.i("mLoadMoreTaskCallback", ex.getMessage());
            }
        }
    };

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The helper is detached from this activity before it is handed to the next instance.
        mActivityHelper.setActivity(null);
        return mActivityHelper;
    }

    // ///////////////////// Code for UI List onScrollChangeListener BEGIN ////////////////

    public void startPagerTimer() {
        // The timer starts only when there are rows and the pager row at position 0 is visible.
        if ((this.mListAdapter.getCount() > 0)
                && (mMainPageList.getFirstVisiblePosition() == 0)) {
            this.mListAdapter.startTimer();
        }
    }

    public void stopPagerTimer() {
        this.mListAdapter.cancelTimer();

    }

    OnScrollListener mOnScrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any scroll start closes the global options menu if it is open.
            if (mMenusController.IsGlobalMenuVisible() && (scrollState != OnScrollListener
                    .SCROLL_STATE_IDLE)) {
                mMenusController.CloseOptionsMenu();

            }

            // Thumbnails load only once scrolling stops, not for rows passing by during a scroll
            // or fling.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                mMainPageList.setShouldInterceptTouches(true);
                LoadVisibleThumbnails();
            }

            if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                mMainPageList.setShouldInterceptTouches(false);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {

            // Scrolling the pager row off the top stops its timer.
            if (firstVisibleItem != 0) {
                mListAdapter.cancelTimer();
            }
        }

    };

    public void LoadVisibleThumbnails() {
        // Child i of the list is adapter row first + i. With first 5 and last 8 the loop runs i 0
        // to 3 for rows 5 to 8; an empty list has last -1 and first 0, so nothing runs.
        int start = mMainPageList.getFirstVisiblePosition();
        for (int i = 0; i <= mMainPageList.getLastVisiblePosition()
                - mMainPageList.getFirstVisiblePosition(); i++) {
            int adapterIndex = i + start;
            mListAdapter.executeDownload(adapterIndex, mMainPageList.getChildAt(i));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            LoadVisibleThumbnails();
        }
    }

    // ///////////////////// Code for UI List onScrollChangeListener END ///////////////////

    public ImageDownloader getAdapterImageDownloader() {
        return mListAdapter.getImageDownloader();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setLayout() {
        // Picks one of three layouts by ad position.
        switch (PreferenceManager.APPEARANCE.getAdsState()) {
            case NONE:
                setLayoutResource(R.layout.main_ad_none);
                break;
            case TOP:
                setLayoutResource(R.layout.main_ad_top);
                break;
            case BOTTOM:
                setLayoutResource(R.layout.main_ad_bottom);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnVal = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back first closes a visible global menu; otherwise it cleans up the helper,
                // clears the image cache and preferences, returns APPLICATION_EXIT to the caller
                // and finishes. Back is always consumed; other keys go to the default handling.
                if (mMenusController.IsGlobalMenuVisible())
                    mMenusController.AnimateOptionsMenu();
                else {
                    mActivityHelper.cleanUp();
                    mListAdapter.getImageDownloader().clearCache();
                    Log.v("DevLog","Cleared Prefs");
                    setResult(SplashActivity.APPLICATION_EXIT);
                    PreferenceManager.ClearPreferenceManager();
                    finish();

                }

                break;

            }
            default:
                returnVal = super.onKeyDown(keyCode, event);
        }
        return returnVal;
    }

    @Override
    public String getActivityId() {
        return MSAResources.Resources.getString(R.string.home);
    }

    @Override
    public ActivityHelper GetActivityHelper() {
        return mActivityHelper;
    }

    @Override
    public ShareInfo getShareInfo() {

        return mShare;
    }
}
