/*
 * Shows a list of posts, loaded from the "url" extra of the launching intent or, when there is
 * none, taken from a cached list. onCreate builds views and menus, then either starts fresh (a new
 * ActivityHelper registered as a connectivity observer, plus a PostListDataLoaderTask) or, after a
 * configuration change, reuses the retained helper and rebinds its running task to this instance.
 * Loaded cell controllers live in the helper's controller list, which backs the MSAListAdapter:
 * the download callback replaces that list and the load-more callback appends to it. Scrolling to
 * the end asks the footer controller to load more, and thumbnails are fetched only for rows on
 * screen.
 */
package com.telterel;

import PlatformManager.BloggerPlatformManager;
import PlatformManager.PlatformManagerWrapper;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import asynctasks.PostListDataLoaderTask;

import callbackmanager.ICallbackWithObject;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import controllers.ListCellController;
import controllers.ListFooterController;
import controllers.MenusController;

import data.DataManager;

import dataalgorithms.PostListViewDataAlgorithm;

import enums.eActionbarDisplayStates;
import enums.ePlatformTypes;

import flurry.FlurryHelper;

import java.util.ArrayList;

import networking.ConnectivityManager;
import networking.TaskDispatcherHolder;

import pagemanager.PageManager;

import preferencesmanager.PreferenceManager;

import utils.ActionbarDisplayer;
import utils.MSAListAdapter;

public class PostListActivity extends MSAActivity {

	/**
	 * Kept across rotation through onRetainNonConfigurationInstance; holds the controller list,
	 * the current task and a reference to the activity that owns it, and is also the object
	 * registered with ConnectivityManager.
	 */
	private ActivityHelper mActivityHelper;
	private MSAListAdapter mListAdapter = null;
	private ListView mMainPageList = null;
	private ListFooterController mFooterController = null;

	private LinearLayout mMainLayoutRoot = null;
	private ViewSwitcher mRefreshViewSwitcher = null;
	private View mActionbarLayout = null;
	private MenusController mMenusController = null;
	private String mUrl = null;
	/**
	 * Set by onNewIntent so the next download result builds a new adapter and scroll listener;
	 * cleared once that is done.
	 */
	private boolean mOnNewIntent = false;
	/**
	 * Filled in onStop from PageManager and written back in onRetainNonConfigurationInstance, so
	 * paging can continue in the recreated activity.
	 */
	private String mLastNavigationUrl = "";
	
	/*
	 * Overriding methods.
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		withShare = false;
		super.onCreate(savedInstanceState);

		// Initializations.
		initControls();
		initFields();
		// Uses mMenusController, so it must run after initFields.
		createMenus();

		// Place to save / restore object over screen rotation.
		if ((mActivityHelper = (ActivityHelper) getLastNonConfigurationInstance()) == null) {

			// First run or new intent.
			handleFreshActivity();

		} else {

			// The retained helper still points to the old instance, so its URL is copied before
			// the helper is repointed to this one.
			mUrl = ((PostListActivity) mActivityHelper.getActivity()).mUrl;
			mActivityHelper.setActivity(this);

			// Restore operations.
			handleRotation();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// handleFreshActivity reads the "url" extra through getIntent(), so the new intent has to
		// replace the old one first.
		setIntent(intent);

		// Paging state and the adapter are dropped so rows from the previous URL are not shown
		// while the new list loads.
		PageManager.ClearPageMapForActivity(this.getClass());
		this.mMainPageList.setEmptyView(null);
		this.mMainPageList.setAdapter(null);
		mOnNewIntent = true;
		// New intent: the old helper stops observing before a fresh one is made.
		ConnectivityManager.UnRegisterObserver(mActivityHelper);
		handleFreshActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mActivityHelper != null) {
			// onStop unregisters the helper, so it is registered again each time the activity
			// returns to the foreground.
			ConnectivityManager.RegisterObserver(mActivityHelper);
		}
	}

	/*
	 * Picks the layout matching the ads placement.
	 */
	@Override
	public void setLayout() {
		// If the ads state matches none of these cases, no layout resource is set here.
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
	protected void onPause() {
		Log.i("PostListActivity", "onPause");
		super.onPause();

		mMenusController.CloseOptionsMenu();
	}

	@Override
	protected void onStart() {
		super.onStart();

		FlurryHelper.startSession(this);
		PreferenceManager.ActivateImages(mMainLayoutRoot);
	}

	@Override
	protected void onStop() {
		super.onStop();

		PreferenceManager.DeActivateImages(mMainLayoutRoot);

		// On Blogger, the shared manager's archive flag is reset whenever this screen stops.
		if (PlatformManagerWrapper.getPlatformType() == ePlatformTypes.BLOGGER) {
			((BloggerPlatformManager) (PlatformManagerWrapper.getSharedManager())).setInArchive(false);
		}

		if (mActivityHelper != null) {
			ConnectivityManager.UnRegisterObserver(mActivityHelper);
		}

		// With the listener removed, reaching the list end cannot start a load-more while the
		// activity is stopped.
		mMainPageList.setOnScrollListener(null);

		mLastNavigationUrl = PageManager.GetSyncronizedNextPageUrl(getClass());

		mFooterController.RemoveListViewFooter(mMainPageList);
		FlurryHelper.stopSession(this);
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		// Focus can return without any scroll event, so visible thumbnails are loaded here as
		// well.
		if (hasFocus)
			LoadVisibleThumbnails ();
	}

	/*
	 * Private methods.
	 */

	private void initFields() {
		mMenusController = new MenusController();
		mFooterController = new ListFooterController();
	}

	private void initControls() {
		// Layout members.
		mMainLayoutRoot = (LinearLayout) findViewById(R.id.MainLayoutRoot);
		mActionbarLayout = findViewById(R.id.action_bar_cell);
		ActionbarDisplayer.DisplayActionbar(mActionbarLayout, eActionbarDisplayStates.NONE);

		mMainPageList = (ListView) findViewById(R.id.OtherPageList);
		mMainPageList.setEmptyView(null);

		InitUppAds(mMainPageList, mMainLayoutRoot);
	}

	private void createMenus() {
		this.mMenusController.attachGlobalMenu(this.mMainLayoutRoot);
		mMenusController.initActionbar(mMainLayoutRoot, eActionbarDisplayStates.SHARE_ONLY);
		
		// Child 1 of this switcher is the refreshing state that refreshActivity shows while a task
		// runs.
		mRefreshViewSwitcher = (ViewSwitcher) findViewById(R.id.refreshSwitcher);
		mRefreshViewSwitcher.setOnClickListener(mRefreshOnClick);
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
		// Without a URL a refresh is a no-op and the switcher keeps its current child.
		if (mUrl != null) {
			// Switch to refresh mode.
			mRefreshViewSwitcher.setDisplayedChild(1);

			// Trigger refresh.
			PostListDataLoaderTask postListDataLoaderTask = new PostListDataLoaderTask(this, true, mUrl, false);
			postListDataLoaderTask.AddCallback(mPostListDownloadingTaskCallback);
			postListDataLoaderTask.setDataAlgorithm(new PostListViewDataAlgorithm());
			// The task is stored in the helper before it is dispatched, so GetTask can return it
			// here and a rotated instance can rebind it through HandleTaskAfterRotation.
			mActivityHelper.SetTask(postListDataLoaderTask);

			mActivityHelper.DispatchNewTaskWithConnectivityCheck(new TaskDispatcherHolder(this,
					mActivityHelper.GetTask(PostListDataLoaderTask.class), (Object[]) null));
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Keep the next page url for the recreated activity.
		PageManager.UpdateNextPageUrl(mLastNavigationUrl, this.getClass());
		return mActivityHelper;
	}
	
	public void LoadVisibleThumbnails ()
	{
		// Get visible elements range.
		int start = mMainPageList.getFirstVisiblePosition();
		// getChildAt indexes only the visible children, so i runs over them and start is added to
		// get the adapter position; with first 10 and last 14, children 0 to 4 map to adapter rows
		// 10 to 14.
		for(int i = 0; i <= mMainPageList.getLastVisiblePosition() - mMainPageList.getFirstVisiblePosition(); i++) {
			int adapterIndex = i + start;
			this.mListAdapter.executeDownload (adapterIndex, mMainPageList.getChildAt (i));
		}
	}

	/*
	 * Inner classes & members.
	 */

	/**
	 * Listener for mMainPageList scroll for load more action.
	 */
	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// A scroll that starts while the global menu is open closes the menu.
			if (mMenusController.IsGlobalMenuVisible() && 
				scrollState!=SCROLL_STATE_IDLE) {
				mMenusController.CloseOptionsMenu();
			}

			if (scrollState==SCROLL_STATE_IDLE)
				LoadVisibleThumbnails ();
		}

		@Override
		public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// The end is reached when first plus visible equals total, e.g. 15 + 5 == 20; the
			// child count check keeps an empty, not yet laid out list from triggering load more.
			if (((firstVisibleItem + visibleItemCount) == totalItemCount) && (view.getChildCount() != 0)) {

				mFooterController.HandleLoadMoreFooterAction(mActivityHelper, new PostListViewDataAlgorithm(),
						mLoadMoreTaskCallback, PostListActivity.this);
			}

		}
	};

	ICallbackWithObject mLoadMoreTaskCallback = new ICallbackWithObject() {

		@SuppressWarnings("unchecked")
		@Override
		public void Callback(Object cellContollersResult) {

			try {

				if (cellContollersResult != null) {

					if (cellContollersResult instanceof ArrayList<?>) {

						// The cast is unchecked: only the list type is tested, not the element
						// type.
						final ArrayList<ListCellController> newControllerList = (ArrayList<ListCellController>) cellContollersResult;

						// Set new controller list.
						mActivityHelper.getControllerList().addAll(newControllerList);

						if (mFooterController != null) {
							mFooterController.HandleLoadMoreFooter(mMainPageList, PostListActivity.class);
						}

						// The adapter is notified on the UI thread; the thumbnail load is posted
						// again so it runs after the list has laid out the new rows and the
						// visible range is current.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								mListAdapter.notifyDataSetChanged();
								mMainPageList.post(new Runnable() {
									@Override
									public void run() {
										LoadVisibleThumbnails ();
									}
								});
							}
						});

					}
				}
			} catch (Exception e) {
				Log.i("DynamicLayoutUpdate", e.getMessage());
			}
		}

		@Override
		public void Callback() {

		}
	};

	ICallbackWithObject mPostListDownloadingTaskCallback = new ICallbackWithObject() {

		@SuppressWarnings("unchecked")
		@Override
		public void Callback(Object cellControllers) {

			try {
				// A null or non-list result leaves the controller list untouched and shows the
				// empty view instead.
				if (cellControllers != null && cellControllers instanceof ArrayList<?>) {

					final ArrayList<ListCellController> newCellControllerList = (ArrayList<ListCellController>) cellControllers;

					// clear old controller list.
					mActivityHelper.getControllerList().clear();

					// Set new controller list.
					mActivityHelper.getControllerList().addAll(newCellControllerList);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// The helper may have been repointed by a rotation during the
							// download, so the views are taken from its current activity rather
							// than the one that started the task.
							PostListActivity act = (PostListActivity) mActivityHelper.getActivity();

							// An adapter is built only on the first result or after a new intent;
							// otherwise the existing adapter is just notified of the replaced
							// contents.
							if ((act.mMainPageList.getAdapter() == null) || (PostListActivity.this.mOnNewIntent)) {

								mFooterController.HandleLoadMoreFooter(mMainPageList, PostListActivity.class);
								act.mListAdapter = new MSAListAdapter(act, mActivityHelper.getControllerList());
								act.mMainPageList.setAdapter(act.mListAdapter);
								act.mMainPageList.setOnScrollListener(act.mOnScrollListener);
								PostListActivity.this.mOnNewIntent = false;
							}

							act.mListAdapter.notifyDataSetChanged();
							act.mMainPageList.post(new Runnable() {
								@Override
								public void run() {
									LoadVisibleThumbnails ();
								}
							});
						}
					});

				} else {
					// With no result, the R.id.empty view is shown in place of the list.
					mMainPageList.setEmptyView(findViewById(R.id.empty));
				}
			} catch (Exception e) {
				Log.i("DynamicLayoutUpdate", e.getMessage());
			}
		}

		@Override
		public void Callback() {

		}
	};

	ICallbackWithObject mUpdateTaskAfterRotationCallback = new ICallbackWithObject() {

		@Override
		public void Callback() {

		}

		@Override
		public void Callback(Object asyncTask) {
			if (asyncTask != null) {

				if (asyncTask instanceof AsyncTask<?, ?, ?>) {

					// Only a post list task is rebound. Its callbacks are removed first, so a
					// result is delivered once, to this instance's handler and with this context.
					if (asyncTask instanceof PostListDataLoaderTask) {

						((PostListDataLoaderTask) asyncTask).RemoveAllCallbacks();
						((PostListDataLoaderTask) asyncTask).AddCallback(mPostListDownloadingTaskCallback);
						((PostListDataLoaderTask) asyncTask).setContext(PostListActivity.this);
						// The task is still running, so the refreshing state is shown again in the
						// new instance.
						mRefreshViewSwitcher.setDisplayedChild(1);
					}
				}
			}
		}
	};

	private void handleRotation() {

		// Located in onCreate().
		if ((mActivityHelper.getControllerList() != null) && (mActivityHelper.getControllerList().size() > 0)) {

			PostListActivity act = (PostListActivity) mActivityHelper.getActivity();
			act.mListAdapter = new MSAListAdapter(act, mActivityHelper.getControllerList());

			if (mFooterController != null) {
				mFooterController.HandleLoadMoreFooter(mMainPageList, PostListActivity.class);
			}

			act.mMainPageList.setAdapter(act.mListAdapter);
			act.mMainPageList.setOnScrollListener(act.mOnScrollListener);
		}
		// Runs whether or not rows were restored, so a task started before rotation still reports
		// to this instance.
		mActivityHelper.HandleTaskAfterRotation(this, mUpdateTaskAfterRotationCallback);

	}

	@SuppressWarnings("unchecked")
	private void handleFreshActivity() {

		// A new helper replaces any previous one; it is registered at once so network changes
		// reach it before the first task is dispatched.
		mActivityHelper = new ActivityHelper();
		mActivityHelper.setActivity(this);
		ConnectivityManager.RegisterObserver(mActivityHelper);

		try {
			// Any exception while reading the extra is treated as a missing URL, which leads to
			// the cached-list branch.
			mUrl = getIntent().getStringExtra("url");

		} catch (Exception e) {
			mUrl = null;
		}

		/*
		 * Have URL, start async task for getting content of given URL.
		 */
		if (mUrl != null) {
			FlurryHelper.updateLinkCounter(mUrl);
			// This adapter is not attached yet; the download callback attaches an adapter when the
			// list still has none.
			this.mListAdapter = new MSAListAdapter(this, mActivityHelper.getControllerList());

			// Dispatch async task with option to trigger refresh.
			refreshActivity();

		} else {
			// Pick up cached result, if any.
			Object cachedData = DataManager.GetSyncronizedObjByIdentifier("PostListInApp", true);
			// The cast assumes the cached object holds list cell controllers; if nothing is
			// cached, the list stays without an adapter.
			if (cachedData != null) {

				// Restore list adapter, remove Load more footer, create it
				// again & reset scroll listener.
				mActivityHelper.setControllerList((ArrayList<ListCellController>) cachedData);
				mFooterController.RemoveListViewFooter(mMainPageList);
				mFooterController.cleanUp();
				this.mListAdapter = new MSAListAdapter(this, mActivityHelper.getControllerList());
				mMainPageList.setAdapter(this.mListAdapter);
				mFooterController.HandleLoadMoreFooter(mMainPageList, PostListActivity.class);
				mMainPageList.setOnScrollListener(mOnScrollListener);
			}

		}
	}
}
