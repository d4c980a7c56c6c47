/*
 * Runs the main post-list screen: it shows a list of posts and wires up the action-bar items for
 * search, share, refresh and new post. It also loads more posts when the list is scrolled to its
 * end. Posts arrive from a cached list or from async loader tasks. Refresh-style tasks report to
 * mRefreshTaskCallback, which empties the shared list and hands the result to mPostsTaskCallback.
 * That callback appends the result, builds the adapter the first time and starts thumbnail
 * downloads. The ActivityHelper owns the post list and the running task, and it survives rotation
 * through the non-configuration instance. After a rotation, the retained task is rebound to this
 * instance's callbacks. onCreate must run initControls, initFields and createMenus before
 * handleFreshActivity or handleRotation, because those use the list view, footer controller and
 * refresh switcher.
 */
package com.telterel;

import PlatformManager.BloggerPlatformManager;
import PlatformManager.PlatformManagerWrapper;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import asynctasks.LoadMoreTask;
import asynctasks.LogoutAsyncTask;
import asynctasks.MainPageDataLoaderTask;
import asynctasks.RefreshContentFromBackgroundAsyncTask;

import callbackmanager.ICallbackWithObject;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import controllers.ListFooterController;
import controllers.MenusController;

import data.DataManager;

import dataalgorithms.MainPageLoadMoreDataAlgorithm;

import enums.eActionbarDisplayStates;
import enums.eAsyncTaskRequestType;
import enums.eListDisplayType;
import enums.eMenuType;
import enums.ePlatformTypes;

import flurry.FlurryHelper;

import interfaces.IShareable;
import interfaces.ISideMenuIdentifier;
import interfaces.IVisibleViewsDownloader;

import java.util.ArrayList;
import java.util.List;

import networking.ConnectivityManager;
import networking.MassageHandler;
import networking.TaskDispatcherHolder;

import pagemanager.PageManager;

import preferencesmanager.PreferenceManager;

import sharemanager.ShareInfo;

import usermanagment.UserManagment;

import utils.AppUtils;
import utils.Constants;
import utils.MSAListAdapter;
import utils.MSAResources;
import utils.TelteRelListView;

/**
 * Implements IVisibleViewsDownloader through LoadVisibleThumbnails, IShareable through
 * getShareInfo, and ISideMenuIdentifier through getActivityId.
 */
public class MainPageActivity extends MSAActivity implements ISupportActivityHelper, IVisibleViewsDownloader, IShareable,
		ISideMenuIdentifier {
	// ///////////////////////////////////ATTRIBUTES AND CONSTANTS.
	// //////////////////////////////
	private ActivityHelper mActivityHelper = null;
	/**
	 * Stays null until a cached list, a rotation or the first delivered result builds it, so code
	 * that runs earlier must check it.
	 */
	private MSAListAdapter mListAdapter = null;// the adapter for the list
	private TelteRelListView mMainPageList = null;
	private LinearLayout mMainLayoutRoot = null;
	/**
	 * Shared by the scroll listener, the posts callback and the lifecycle methods; it is created
	 * in initFields before any of them can use it.
	 */
	private ListFooterController mFooterController = null;
	private ImageView mSearchActionItem = null;
	
	
	private ImageView mNewPostActionItem= null;
		private ImageView mShareActionbarItem = null;
	/**
	 * Child 0 is the idle refresh icon and child 1 is shown while a load runs; every loader sets 1
	 * and every callback path returns it to 0.
	 */
	private ViewSwitcher mRefreshViewSwitcher = null;
	private ImageView mRefreshActionbarItem = null;
	private MenusController mMenusController = null;
	/**
	 * Built in createMenus; its title and link are set only when preferences exist, otherwise it
	 * stays empty.
	 */
	private ShareInfo mShare = null;

	// ///////////////////////////////////INTERFACE
	// ///////////////////////////////
	
	
		View.OnClickListener mWriteNewPostOnClick = new View.OnClickListener() {
 
		@Override
		public void onClick(View v) {
 
			// Attached to the new-post item in createMenus.
			startActivity(new Intent(MainPageActivity.this, PostWritingActivity.class));
 
		}
	};

 
 
	
	View.OnClickListener mShareOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Hands over the same ShareInfo that getShareInfo returns.
			AppUtils.BuildShareDialog(MainPageActivity.this, mShare);
		}
	};

	View.OnClickListener mSearchOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Uses the platform search request, which opens the activity's search UI.
			onSearchRequested();
		}
	};


	/**
	 * Receives the results of the full-reload tasks: the main-page loader and the
	 * refresh-from-background task.
	 */
	ICallbackWithObject mRefreshTaskCallback = new ICallbackWithObject() {

		// ////////////////////////refresh list data task callback.
		// /////////////////////
		@Override
		public void Callback() {

		}

		// Only a List counts as success; null or any other object keeps the old posts on screen
		// and just stops the refresh spinner.
		@Override
		public void Callback(Object obj) {
			// ///save the data if loaded successfully and add it from the first
			// page/////////
			if (obj != null && obj instanceof List) {
				// clear old results;
				mActivityHelper.getControllerList().clear();
				// The list is cleared first so that the posts callback's addAll replaces the
				// content instead of appending to it; the existing adapter wraps the same list and
				// so shows the new data.
				mPostsTaskCallback.Callback(obj);
			} else {
				// A failed refresh only resets the switcher to its idle child.
				mRefreshViewSwitcher.setDisplayedChild(0);
			}
		}
		// //////////End of refresh list data task callback.
		// ////////////////////

	};



	/**
	 * Shared scroll listener, set in both handleFreshActivity and handleRotation.
	 */
	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// ////close options menu when scrolling and the menu is visable
			// ///////////
			if (mMenusController.IsGlobalMenuVisible() && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				mMenusController.CloseOptionsMenu();
			}
			// //////done - close options menu when scrolling and the menu is
			// visable/

			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Thumbnails are requested only once scrolling stops, not on every scroll frame.
				LoadVisibleThumbnails();
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// True when the last item is visible; for example, first 10, visible 5 and total 15
			// gives 15 == 15. It also holds for an empty list (0 + 0 == 0), and it is re-evaluated
			// on every scroll event while the bottom is showing.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				mFooterController.HandleLoadMoreFooterAction(mActivityHelper, new MainPageLoadMoreDataAlgorithm(), mPostsTaskCallback, MainPageActivity.this);
			}

		}
	};

	/**
	 * Receives load-more results directly, and refresh results through mRefreshTaskCallback; it
	 * appends to the helper's list.
	 */
	ICallbackWithObject mPostsTaskCallback = new ICallbackWithObject() {
		@Override
		public void Callback() {
		}

		@Override
		public void Callback(Object object) {

			try {

				// ///save the data if loaded successfully///////////////
				if (object != null) {
					// The object must be an ArrayList; any other type throws here and ends in the
					// catch below.
					mActivityHelper.getControllerList().addAll((ArrayList) object);
					// ////firsttime creation - create the list adapter and the
					// list footer/////
					if (mListAdapter == null) {
						// Called before setAdapter, in the same order used by handleFreshActivity
						// and handleRotation.
						mFooterController.HandleLoadMoreFooter(mMainPageList, MainPageActivity.class);

						// The adapter wraps the helper's list itself, so later clear and addAll
						// calls show up after notifyDataSetChanged.
						mListAdapter = new MSAListAdapter(MainPageActivity.this, mActivityHelper.getControllerList());
						// display a different layout for the first post
						if (PreferenceManager.APPEARANCE.getPostListView().equals("ffull_rtitle")
								|| PreferenceManager.APPEARANCE.getPostListView().equals("ffull_rexcerpt")) {
							// These two post-list view settings give the first post a different
							// layout from the rest.
							mListAdapter.setListDisplayType(eListDisplayType.FIRST_SECOND_DIFFERENT);
						}

						mMainPageList.setAdapter(mListAdapter);

					}
					// /////end of first time creation./////////////
				}

				// Runs for null results too; if no adapter exists yet, notifyDataSetChanged throws
				// and the catch takes over.
				mRefreshViewSwitcher.setDisplayedChild(0);
				mListAdapter.notifyDataSetChanged();

				// Posting defers the thumbnail request until the list has laid out its children
				// for the new data.
				mMainPageList.post(new Runnable() {
					@Override
					public void run() {
						LoadVisibleThumbnails();
					}
				});

			} catch (Exception e) {
				Log.i("mLoadMoreTaskCallback", e.getMessage());
 
			}

			// Runs after both success and a caught exception, so the footer is updated either way.
			mFooterController.HandleLoadMoreFooter(mMainPageList, MainPageActivity.class);
		}

	};

	/**
	 * Retained tasks still point at the previous activity's callbacks, because the anonymous
	 * callbacks capture the old instance; this rebinds each known task type to this instance.
	 */
	ICallbackWithObject mUpdateTaskAfterRotationCallback = new ICallbackWithObject() {

		@Override
		public void Callback() {

		}

		@Override
		public void Callback(Object obj) {

			if (obj != null && obj instanceof AsyncTask) {
				if (obj instanceof LoadMoreTask) {
					// Tells the footer controller that a load-more task is still running across
					// the rotation.
					mFooterController.setIsTaskActive(true);
					((LoadMoreTask) obj).RemoveAllCallbacks();
					((LoadMoreTask) obj).AddCallback(mPostsTaskCallback);
				} else if (obj instanceof MainPageDataLoaderTask) {
					((MainPageDataLoaderTask) obj).RemoveCallbacks();
					((MainPageDataLoaderTask) obj).AddCallback(mRefreshTaskCallback);
					((MainPageDataLoaderTask) obj).setContext(MainPageActivity.this);
				} else if (obj instanceof RefreshContentFromBackgroundAsyncTask) {
					((RefreshContentFromBackgroundAsyncTask) obj).setCallback(mRefreshTaskCallback);
				} else if (obj instanceof LogoutAsyncTask) {
					((LogoutAsyncTask) obj).setContext(MainPageActivity.this);
				}
			}
		}
	};

	// ///////////////////////////////////LIFE CYCLE METHODS
	// ////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("MainPageActivity", "onCreate");

		super.onCreate(savedInstanceState);

		// These three steps must come first, since handleFreshActivity and handleRotation use the
		// list view, the footer controller and the refresh switcher.
		initControls();

		initFields();

		createMenus();

		// Points MassageHandler at this activity; onResume repeats it because other screens may
		// have replaced it.
		MassageHandler.setNewContext(this);
		showNotifactionIfFirstRun();

		// Returns the ActivityHelper from onRetainNonConfigurationInstance after a configuration
		// change, or null on a fresh start.
		if ((mActivityHelper = (ActivityHelper) getLastNonConfigurationInstance()) == null) {

			handleFreshActivity();
		} else {
			handleRotation();
		}

		Log.i("MainPageActivity", "onCreate - finish");

	}

	/**
	 * Does the first-run check on a background thread and reads the STARTUP_PREF flag, which
	 * defaults to true.
	 */
	private void showNotifactionIfFirstRun() {
		new Thread() {
			public void run() {
				SharedPreferences settings = getSharedPreferences("STARTUP_PREF", MODE_PRIVATE);
				boolean firstrun = settings.getBoolean("isFirstRun", true);
				if (firstrun) {
					// Starts a service through an intent whose action is the package name, then
					// turns the push-service toggle on.
					startService(new Intent(getPackageName()));
					SharedPreferences pushService = getSharedPreferences("PushServicePreference", MODE_PRIVATE);
					SharedPreferences.Editor editor = pushService.edit();
					editor.putBoolean("PushServiceToggled", true);
					editor.commit();
					// Dialogs must be shown from the UI thread, so the alert is posted there from
					// the worker thread.
					runOnUiThread(new Runnable() {
						public void run() {
							new AlertDialog.Builder(MainPageActivity.this).setTitle(getString(R.string.notification_alert_title))
									.setMessage(getString(R.string.notification_alert_text)).setNeutralButton("OK", null)
									.show();
						}
					});

					// Clearing the flag makes later launches skip this whole block.
					getSharedPreferences("STARTUP_PREF", MODE_PRIVATE).edit().putBoolean("isFirstRun", false)
							.commit();
				}
			}
		}.start();

	}

	/**
	 * Picks the action-bar layout. WordPress or THUMBLER with a REGULAR menu gets ALL_SEARCH when
	 * the user may write posts, otherwise SHARE_REFRESH_SEARCH. Every other case gets
	 * SHARE_REFRESH.
	 */
	private void attachMenus() {

		if ((PlatformManagerWrapper.getPlatformType() == ePlatformTypes.WORDPRESS || PlatformManagerWrapper.getPlatformType() == ePlatformTypes.THUMBLER)
				&& mMenuType == eMenuType.REGULAR) {

			if (UserManagment.IsAllowedToWriteNewPosts()) {

				mMenusController.initActionbar(mMainLayoutRoot, eActionbarDisplayStates.ALL_SEARCH);

			} else {
		 
				mMenusController.initActionbar(mMainLayoutRoot, eActionbarDisplayStates.SHARE_REFRESH_SEARCH);
			}

		} else {
			 
			mMenusController.initActionbar(mMainLayoutRoot, eActionbarDisplayStates.SHARE_REFRESH);
		}

	}

	@Override
	protected void onPause() {
		Log.i("MainPageActivity", "onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MassageHandler.setNewContext(this);
		if (mActivityHelper != null) {
			// Pairs with the unregister in onStop, so the helper observes connectivity only while
			// the screen is visible.
			ConnectivityManager.RegisterObserver(mActivityHelper);
		}
		// Without a home page this list is the root screen, so it is the one that opens a post
		// launched from a notification.
		if (!PreferenceManager.APPEARANCE.hasHomePage()) {
			LaunchPostFromNotificationIfNeeded();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Images are deactivated while stopped and reactivated in onStart.
		PreferenceManager.DeActivateImages(mMainLayoutRoot);
		FlurryHelper.stopSession(this);
		if (mActivityHelper != null) {
			ConnectivityManager.UnRegisterObserver(mActivityHelper);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryHelper.startSession(this);
		// ///activate all images/////
		PreferenceManager.ActivateImages(mMainLayoutRoot);
		// ///end activate all images/////
	}

	@Override
	protected void onRestart() {

		// For Blogger, the paging state is reset before super.onRestart: the last URL becomes the
		// HOME request URL, and the paging index is parsed from this screen's next-page URL.
		if (PlatformManagerWrapper.getPlatformType() == ePlatformTypes.BLOGGER) {
			BloggerPlatformManager bloggerPlatformManager = (BloggerPlatformManager) PlatformManagerWrapper.getSharedManager();

			bloggerPlatformManager.setLastURL(bloggerPlatformManager.createNetworkRequestObject(eAsyncTaskRequestType.HOME).getUrl());
			bloggerPlatformManager.setCurrentPagingIndex(AppUtils.ExtractPagingIndexFromUrl(PageManager.GetNextPageUrl(this
					.getClass())));
		}

		super.onRestart();

		Object isBacked = DataManager.GetObjByIdentifierWithCast("BackButton", Boolean.class, false);
		// The refresh runs only when the BackButton flag is a stored false; null or true skips it,
		// as does a quit message that was already sent.
		if (isBacked != null && !(Boolean) isBacked) {
			if (!MSAActivity.getIfQuitMessageSent()) {
				if (mActivityHelper != null) {
					ConnectivityManager.RegisterObserver(mActivityHelper);
				}
				refreshWhenBackFromBackground();
			}
		}
	}

	// ///////////////////////////////////INIT METHODS
	// ///////////////////////////////
	private void initControls() {
		mMainLayoutRoot = (LinearLayout) findViewById(R.id.MainLayoutRoot);
		mMainPageList = (TelteRelListView) findViewById(R.id.OtherPageList);
		// No empty view is shown, so an empty list stays blank while data loads.
		mMainPageList.setEmptyView(null);
		InitUppAds(mMainPageList, mMainLayoutRoot);

	}

	private void initFields() {

		mFooterController = new ListFooterController();
		mMenusController = new MenusController();

	}

	// ///////////////////////////////////INIT METHODS end
	// ///////////////////////////////

	@Override
	protected AbsListView getMainListView() {
		// Lets the base activity reach the list view.
		return mMainPageList;
	}

	@Override
	protected MSAListAdapter getListAdapter() {
		// May return null before the first adapter is built.
		return mListAdapter;
	}

	// ///////////////////////////////////HANDLE MENUS
	// //////////////////////////////////////////////////////////

	private void createMenus() {

		// Runs first, so the lookups below happen only after initActionbar has set up the action
		// bar.
		attachMenus();

		// In REVEAL menus the search and share fields are never assigned and stay null.
		if (mMenuType != eMenuType.REVEAL) {
			mSearchActionItem = (ImageView) findViewById(R.id.searchButton);
			mSearchActionItem.setOnClickListener(mSearchOnClick);

			// ///////////////////execute only when the action bar dialog
			// inflated ///////////////
			mShareActionbarItem = (ImageView) findViewById(R.id.title_share);
			mShareActionbarItem.setOnClickListener(mShareOnClick);

			// mutate gives this drawable its own state, so the color filter does not tint other
			// users of the same resource.
			mShareActionbarItem.getDrawable().mutate()
					.setColorFilter(PreferenceManager.APPEARANCE.getApplicationGlobalColor(), PorterDuff.Mode.MULTIPLY);
			mSearchActionItem.getDrawable().mutate()
					.setColorFilter(PreferenceManager.APPEARANCE.getApplicationGlobalColor(), PorterDuff.Mode.MULTIPLY);

		}

		mRefreshViewSwitcher = (ViewSwitcher) findViewById(R.id.refreshSwitcher);
		mRefreshActionbarItem = (ImageView) findViewById(R.id.refreshImage);

		mRefreshActionbarItem.getDrawable().mutate()
				.setColorFilter(PreferenceManager.APPEARANCE.getApplicationGlobalColor(), PorterDuff.Mode.MULTIPLY);

		mRefreshViewSwitcher.setDisplayedChild(0);
		mRefreshViewSwitcher.setOnClickListener(mRefreshOnClick);

		 mNewPostActionItem = (ImageView) findViewById(R.id.title_newpost);
				mNewPostActionItem.getDrawable().mutate()
				.setColorFilter(PreferenceManager.APPEARANCE.getApplicationGlobalColor(), PorterDuff.Mode.MULTIPLY);
		mNewPostActionItem.setOnClickListener(mWriteNewPostOnClick);
		
		 
		
		////////////////////////////set the share info object/////////////////
		mShare = new ShareInfo();
		// Without preferences, the share title and link are left unset.
		if (PreferenceManager.hasPreferences()) {
			mShare.setShareTitle(PreferenceManager.DATA.getAppName());
			// WordPress shares the base URL; every other platform shares the site URL.
			if (PlatformManagerWrapper.getPlatformType() == ePlatformTypes.WORDPRESS) {
				mShare.setShareLink(PreferenceManager.DATA.getBaseUrl());
			} else {
				mShare.setShareLink(PreferenceManager.DATA.getSiteUrl());
			}
		}
		////////////////////////////end set the share info object/////////////////
 

	}

	/**
	 * Uses the same steps as refreshActivity: the task is stored in the helper, then fetched back
	 * by class and dispatched after a connectivity check.
	 */
	private void refreshWhenBackFromBackground() {
		mRefreshViewSwitcher.setDisplayedChild(1);
		RefreshContentFromBackgroundAsyncTask refreshContentFromBackgroundAsyncTask = new RefreshContentFromBackgroundAsyncTask();
		refreshContentFromBackgroundAsyncTask.setCallback(mRefreshTaskCallback);
		mActivityHelper.SetTask(refreshContentFromBackgroundAsyncTask);
		mActivityHelper.DispatchNewTaskWithConnectivityCheck(new TaskDispatcherHolder(this, mActivityHelper
				.GetTask(RefreshContentFromBackgroundAsyncTask.class), eAsyncTaskRequestType.HOME, null));
	}

	@Override
	protected void refreshActivity() {

		// Shows the spinner; mRefreshTaskCallback returns it to idle on both success and failure.
		mRefreshViewSwitcher.setDisplayedChild(1);
		RefreshContentFromBackgroundAsyncTask dataLoaderAsyncTask = new RefreshContentFromBackgroundAsyncTask();
		dataLoaderAsyncTask.setCallback(mRefreshTaskCallback);
		mActivityHelper.SetTask(dataLoaderAsyncTask);
		mActivityHelper.DispatchNewTaskWithConnectivityCheck(new TaskDispatcherHolder(this, mActivityHelper
				.GetTask(RefreshContentFromBackgroundAsyncTask.class), eAsyncTaskRequestType.HOME, null));

	}

	/**
	 * Uses mRefreshTaskCallback, so the loaded posts replace the current list; userFeedback is
	 * passed through to the task.
	 */
	public void startDataLoadingTask(boolean userFeedback) {
		mRefreshViewSwitcher.setDisplayedChild(1);
		MainPageDataLoaderTask mainPageDataTask = new MainPageDataLoaderTask(this, userFeedback);
		mainPageDataTask.AddCallback(mRefreshTaskCallback);
		mActivityHelper.SetTask(mainPageDataTask);

		mActivityHelper.DispatchNewTaskWithConnectivityCheck(new TaskDispatcherHolder(this, mActivityHelper
				.GetTask(MainPageDataLoaderTask.class), eAsyncTaskRequestType.HOME));

	}

	// ///////////////////////////////////HANDLE MENUS -
	// end//////////////////////////////////////////////////////////

	@Override
	public Object onRetainNonConfigurationInstance() {

		// Cleans up the footer controller before the helper is handed to the next instance.
		if (mFooterController != null) {
			mFooterController.cleanUp();
		}

		return mActivityHelper;
	}

	private void handleFreshActivity() {

		// //////init the activity helper///////
		mActivityHelper = new ActivityHelper();
		// Registered here because onResume's registration needs mActivityHelper to be non-null.
		ConnectivityManager.RegisterObserver(mActivityHelper);
		// ////first thing try to load the data from the last visit in the
		// app/////
		Object syncObj = DataManager.GetSyncronizedObjByIdentifier("PostList", false);

		if (syncObj != null) {

			// The cached list becomes the helper's list directly, and the adapter below wraps it.
			mActivityHelper.setControllerList((ArrayList) syncObj);

			// ////////activate the footer///////////
			mFooterController.HandleLoadMoreFooter(mMainPageList, MainPageActivity.class);
			// ////recreate the adapter///////
			mListAdapter = new MSAListAdapter(this, mActivityHelper.getControllerList());

			// display a different layout for the first post
			if (PreferenceManager.APPEARANCE.getPostListView().equals("ffull_rtitle")
					|| PreferenceManager.APPEARANCE.getPostListView().equals("ffull_rexcerpt")) {
				mListAdapter.setListDisplayType(eListDisplayType.FIRST_SECOND_DIFFERENT);
			}

			mMainPageList.setAdapter(mListAdapter);

		}

		mMainPageList.setOnScrollListener(mOnScrollListener);
		// //refresh content according to post table update from a push
		// notification
		boolean newPostAdded = getIntent().getBooleanExtra(Constants.NEW_POST_ADDED, false);

		// ///load new data from the server if needed/////////
		if (mActivityHelper.getControllerList().size() == 0 || newPostAdded) {

			startDataLoadingTask(true);

		}
		// /////end load new data from the server if needed/////////

	}

	@Override
	public void LoadVisibleThumbnails() {
		// Child views are indexed from 0 while adapter positions start at the first visible one.
		// For example, first 12 and last 16 gives i = 0 to 4, which maps children 0 to 4 to
		// positions 12 to 16.
		int start = mMainPageList.getFirstVisiblePosition();

		for (int i = 0; i <= mMainPageList.getLastVisiblePosition() - mMainPageList.getFirstVisiblePosition(); i++) {

			int adapterIndex = i + start;
			mListAdapter.executeDownload(adapterIndex, mMainPageList.getChildAt(i));

		}
	}

	private void handleRotation() {
		// The retained list gets a fresh adapter, because the old adapter belonged to the
		// destroyed instance.
		mListAdapter = new MSAListAdapter(this, mActivityHelper.getControllerList());
		// display a different layout for the first post
		if (PreferenceManager.APPEARANCE.getPostListView().equals("ffull_rtitle")
				|| PreferenceManager.APPEARANCE.getPostListView().equals("ffull_rexcerpt")) {
			mListAdapter.setListDisplayType(eListDisplayType.FIRST_SECOND_DIFFERENT);
		}
		mFooterController.HandleLoadMoreFooter(mMainPageList, MainPageActivity.class);
		mMainPageList.setAdapter(mListAdapter);
		mMainPageList.setOnScrollListener(mOnScrollListener);
		// The helper passes its running task to mUpdateTaskAfterRotationCallback for rebinding.
		mActivityHelper.HandleTaskAfterRotation(this, mUpdateTaskAfterRotationCallback);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Gaining focus triggers a thumbnail pass for the rows now on screen.
		if (hasFocus) {
			LoadVisibleThumbnails();
		}
	}

	@Override
	public ActivityHelper GetActivityHelper() {
		return mActivityHelper;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean hanlded = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// Back first closes an open global menu. Without a home page, this screen is the root:
			// it cleans up, returns APPLICATION_EXIT and finishes. Otherwise the default back
			// handling runs.
			if (mMenusController.IsGlobalMenuVisible()) {
				mMenusController.AnimateOptionsMenu();
			} else if (!PreferenceManager.APPEARANCE.hasHomePage()) {
				mActivityHelper.cleanUp();
				// No adapter yet when no cached posts existed and the first load has not delivered.
				if (mListAdapter != null) {
					mListAdapter.getImageDownloader().clearCache();
				}
				setResult(SplashActivity.APPLICATION_EXIT);
				PreferenceManager.ClearPreferenceManager();
				finish();
			} else {
				hanlded = super.onKeyDown(keyCode, event);
			}

			break;

		default:

			hanlded = super.onKeyDown(keyCode, event);

			break;
		}

		return hanlded;

	}

	@Override
	public void setLayout() {

		// The layout depends on the ads state; any value besides the three cases leaves the layout
		// resource unset.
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
	protected void onDestroy() {
		MassageHandler.dismissDialog(true);
		mFooterController.RemoveListViewFooter(mMainPageList);
		// Drops the stored refresh timestamp when this screen is destroyed.
		DataManager.RemoveSyncronizedObjByClass("RefreshPostUnixTime");
		super.onDestroy();
	}

	@Override
	public String getActivityId() {
		// With a home page, this screen is labeled posts; without one, it is labeled home.
		return PreferenceManager.APPEARANCE.hasHomePage() ? MSAResources.Resources.getString(R.string.posts) : MSAResources.Resources
				.getString(R.string.home);
	}

	@Override
	public ShareInfo getShareInfo() {

		return mShare;
	}

}
