/*
 * Shows a single post as a list of cell controllers, loading it from the post stored under
 * "LastPost" in DataManager. handleFreshActivity builds share info, an ActivityHelper observed by
 * ConnectivityManager and an adapter over the helper's controller list, then refreshActivity
 * dispatches a PostPageDataLoaderTask. The task's callback either fills that list, sends a list of
 * post titles on to PostListActivity, or opens the permalink in WebViewActivity when the result is
 * not a list. All per-page state sits in ReturnedObject, which onRetainNonConfigurationInstance
 * hands to the next instance, where handleRotation either reuses the loaded list or reattaches the
 * running task.
 */
package com.telterel;

import PlatformManager.PlatformManagerWrapper;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import asynctasks.LogoutAsyncTask;
import asynctasks.PostPageDataLoaderTask;

import callbackmanager.ICallbackWithObject;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import controllers.ListCellController;
import controllers.MenusController;
import controllers.PostController;

import data.DataManager;

import enums.eActionbarDisplayStates;
import enums.eListDisplayType;
import enums.eMenuType;
import enums.ePlatformTypes;

import flurry.FlurryHelper;

import interfaces.IShareable;

import java.util.ArrayList;

import models.Post;

import networking.ConnectivityManager;
import networking.MassageHandler;
import networking.TaskDispatcherHolder;

import pagemanager.PageManager;

import preferencesmanager.PreferenceManager;

import sharemanager.ShareInfo;

import usermanagment.UserManagment;

import utils.AppUtils;
import utils.MSAApplication;
import utils.MSAListAdapter;

import wrappers.PostTitleWrapper;

public class PostPageActivity extends MSAActivity implements IShareable, ISupportActivityHelper {

	/**
	 * Passed as the request code to UserManagment.WriteComment; onActivityResult compares the
	 * result code against it to count a published comment.
	 */
	public static final int COMMENT_PUBLISHED_RESULT = 1;

	/**
	 * Replaced on every fresh start and on a new intent; its ActivityHelper, Post and Share stay
	 * null when no stored post was found, which is why lifecycle methods check ActivityHelper
	 * first.
	 */
	private ReturnedObject mReturnedObject = null;

	private MSAListAdapter mListAdapter = null;
	private ListView mMainPageList = null;

	private LinearLayout mMainLayoutRoot = null;

	private ViewSwitcher mRefreshViewSwitcher = null;
	private ImageView mRefreshImageView = null;
	private ImageView mPublishComment = null;
	private ImageView mShareActionbarItem = null;

	private MenusController mMenusController = null;

	/* CALLBACKS */
	View.OnClickListener mShareOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// Uses the ShareInfo built in handleFreshActivity, which is null when no stored post
			// existed.
			AppUtils.BuildShareDialog(PostPageActivity.this, mReturnedObject.Share);
		}
	};

	ICallbackWithObject mPostPageDownloadingTaskCallback = new ICallbackWithObject() {

		@Override
		public void Callback() {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void Callback(Object data) {
			try {
				// A null or non-list result is treated as unusable and falls through to opening
				// the permalink in a web view.
				if (data != null && data instanceof ArrayList) {
					ArrayList<ListCellController> controllers = (ArrayList<ListCellController>) data;
					// Only the first element's wrapper is checked: a title wrapper means the link
					// resolved to a list of posts, so the data goes to PostListActivity under
					// "PostListInApp" and this page finishes. An empty list throws here and is
					// caught below.
					if (controllers.get(0).GetWrapperClass() == PostTitleWrapper.class) {
						PageManager.ClearPageMapForActivity(PostListActivity.class);
						Intent intent = new Intent(PostPageActivity.this, PostListActivity.class);
						// These flags bring an existing PostListActivity instance forward instead
						// of stacking a new one.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						DataManager.SetObjByClass("PostListInApp", data);
						PostPageActivity.this.startActivity(intent);
						PostPageActivity.this.finish();
					} else {
						// The adapter holds this same list, so clearing and refilling it in place,
						// then notifying on the UI thread, shows new rows without rebuilding the
						// adapter.
						mReturnedObject.ActivityHelper.getControllerList().clear();
						mReturnedObject.ActivityHelper.getControllerList().addAll((ArrayList<ListCellController>) data);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (mReturnedObject.ActivityHelper.getControllerList().get(0) instanceof PostController) {

									Post post = (Post) mReturnedObject.ActivityHelper.getControllerList().get(0).GetDisplayData();

									mReturnedObject.Post = post;
									// Comments closed hides the comment button by reducing the
									// action bar to share and refresh.
									if (post.getComments_open().equals("false")) {
										mMenusController.SetActionbarDisplay(eActionbarDisplayStates.SHARE_REFRESH);
									}

								}
								mListAdapter.notifyDataSetChanged();
							}
						});
					}
				} else {
					Intent webviewIntent = new Intent(PostPageActivity.this, WebViewActivity.class);
					webviewIntent.putExtra("url", mReturnedObject.Post.getPermalink());
					PostPageActivity.this.startActivity(webviewIntent);
					PostPageActivity.this.finish();
				}
			} catch (Exception e) {
				Log.i("DynamicLayoutUpdate", e.getMessage());
			}
			// Child 0 is the refresh icon and child 1 the spinner shown by refreshActivity; the
			// icon is restored whether or not the callback succeeded.
			if (mRefreshViewSwitcher != null) {
				mRefreshViewSwitcher.setDisplayedChild(0);
			}
		}
	};

	ICallbackWithObject mUpdateTaskAfterRotationCallback = new ICallbackWithObject() {

		@Override
		public void Callback() {
		}

		@Override
		public void Callback(Object asyncTask) {
			// Receives a task still running from the previous instance; swapping the loader's
			// callbacks stops results reaching the destroyed activity's callback.
			if (asyncTask != null && asyncTask instanceof AsyncTask) {
				if (asyncTask instanceof PostPageDataLoaderTask) {
					((PostPageDataLoaderTask) asyncTask).RemoveAllCallbacks();
					((PostPageDataLoaderTask) asyncTask).AddCallback(mPostPageDownloadingTaskCallback);
					((PostPageDataLoaderTask) asyncTask).setContext(PostPageActivity.this);
				} else if (asyncTask instanceof LogoutAsyncTask) {
					((LogoutAsyncTask) asyncTask).setContext(PostPageActivity.this);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Order matters: createMenus needs mMainLayoutRoot from initControls and mMenusController
		// from initFields.
		updateOrientation();
		initControls();
		initFields();
		createMenus();
		MassageHandler.setNewContext(this);

		// Non-null only when the previous instance returned a ReturnedObject from
		// onRetainNonConfigurationInstance, i.e. a stored post existed.
		if ((mReturnedObject = (ReturnedObject) getLastNonConfigurationInstance()) == null) {
			handleFreshActivity();
		} else {
			handleRotation();
		}

	}

	private void updateOrientation() {
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int orientation = display.getOrientation();
		// The result goes to the global MSAApplication.LANDSCAPE flag rather than to this
		// activity.
		if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
			MSAApplication.LANDSCAPE = true;
		} else {
			MSAApplication.LANDSCAPE = false;

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// Stored so later getIntent calls see the new intent.
		setIntent(intent);
		// A new intent discards the current state and reloads from the stored post; the old
		// helper stops observing and its task stops feeding this page.
		if (mReturnedObject.ActivityHelper != null) {
			ConnectivityManager.UnRegisterObserver(mReturnedObject.ActivityHelper);
			if (mReturnedObject.ActivityHelper.GetTask(PostPageDataLoaderTask.class) != null)
				((PostPageDataLoaderTask) mReturnedObject.ActivityHelper.GetTask(PostPageDataLoaderTask.class)).RemoveAllCallbacks();
		}
		handleFreshActivity();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
		// The page re-registers and reloads only when the stored "BackButton" value is present and
		// false.
		Object isBacked = DataManager.GetObjByIdentifierWithCast("BackButton", Boolean.class, false);
		if (isBacked != null && !(Boolean) isBacked) {
			if (mReturnedObject.ActivityHelper != null) {
				ConnectivityManager.RegisterObserver(mReturnedObject.ActivityHelper);
			}
			refreshActivity();
		}

	}

	@Override
	protected void onResume() {
		Log.i("PostPageActivity", "onResume");
		super.onResume();
		MassageHandler.setNewContext(this);
		// Registration here pairs with the unregistration in onStop.
		if (mReturnedObject.ActivityHelper != null) {
			ConnectivityManager.RegisterObserver(mReturnedObject.ActivityHelper);
		}
	}

	@Override
	protected void onPause() {
		Log.i("PostPageActivity", "onPause");
		super.onPause();
		// Closes the options menu so it is not left open while the page is hidden.
		mMenusController.CloseOptionsMenu();
	}

	@Override
	protected void onStart() {

		super.onStart();
		FlurryHelper.startSession(this);
		// Paired with DeActivateImages in onStop over the same root layout.
		PreferenceManager.ActivateImages(mMainLayoutRoot);

	}

	@Override
	protected void onStop() {
		Log.i("PostPageActivity", "onStop");
		super.onStop();
		if (mReturnedObject.ActivityHelper != null) {
		ConnectivityManager.UnRegisterObserver(mReturnedObject.ActivityHelper);
		}
		PreferenceManager.DeActivateImages(mMainLayoutRoot);
		FlurryHelper.stopSession(this);

	}

	@Override
	protected void onDestroy() {

		// The handler's dialog is dismissed before the window is torn down.
		MassageHandler.dismissDialog(true);
		super.onDestroy();

	}

	private void initFields() {
		mMenusController = new MenusController();
	}

	private void initControls() {

		mMainPageList = (ListView) findViewById(R.id.OtherPageList);
		mMainLayoutRoot = (LinearLayout) findViewById(R.id.MainLayoutRoot);
		InitUppAds(mMainPageList, mMainLayoutRoot);

	}

	@Override
	protected AbsListView getMainListView() {
		return mMainPageList;
	}

	@Override
	protected MSAListAdapter getListAdapter() {
		return mListAdapter;
	}

	private void createMenus() {
		mMenusController.attachGlobalMenu(mMainLayoutRoot);

		// The REVEAL menu type and the THUMBLER platform get only share and refresh; other cases
		// show all action bar items.
		if (mMenuType == eMenuType.REVEAL || PlatformManagerWrapper.getPlatformType() == ePlatformTypes.THUMBLER) {
			mMenusController.initActionbar(mMainLayoutRoot, eActionbarDisplayStates.SHARE_REFRESH);
		} else {
			mMenusController.initActionbar(mMainLayoutRoot, eActionbarDisplayStates.ALL);
		}
		mRefreshImageView = (ImageView) findViewById(R.id.refreshImage);
		
		// mutate gives this view its own drawable state, so the tint does not spread to other
		// users of the same drawable resource.
		mRefreshImageView.getDrawable().mutate().setColorFilter(PreferenceManager.APPEARANCE.getApplicationGlobalColor(), PorterDuff.Mode.MULTIPLY);

		mRefreshViewSwitcher = (ViewSwitcher) findViewById(R.id.refreshSwitcher);
		mRefreshViewSwitcher.setOnClickListener(mRefreshOnClick);
		mRefreshViewSwitcher.setDisplayedChild(0);

		mPublishComment = (ImageView) findViewById(R.id.title_newpost);
		mPublishComment.getDrawable().mutate().setColorFilter(PreferenceManager.APPEARANCE.getApplicationGlobalColor(), PorterDuff.Mode.MULTIPLY);
		mPublishComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				writeComment();
			}
		});

		// Under REVEAL the share icon is never wired and mShareActionbarItem stays null.
		if (mMenuType != eMenuType.REVEAL) {
			mShareActionbarItem = (ImageView) findViewById(R.id.title_share);
			mShareActionbarItem.setOnClickListener(mShareOnClick);
			mShareActionbarItem.getDrawable().mutate().setColorFilter(PreferenceManager.APPEARANCE.getApplicationGlobalColor(), PorterDuff.Mode.MULTIPLY);
		}
	}

	public void writeComment() {
		// Requires a loaded post; the request code lets onActivityResult recognise a published
		// comment.
		UserManagment.WriteComment(this, mReturnedObject.Post.getID(), COMMENT_PUBLISHED_RESULT, mReturnedObject.Post.getFacebook_comments(), mReturnedObject.Post.getPermalink());
	}

	/**
	 * Shows the spinner, resets the post's scroll height so it is measured again, and dispatches a
	 * new loader with a connectivity check. On WORDPRESSDOTCOM "&refresh=1" is appended, so
	 * "…?p=5" becomes "…?p=5&refresh=1".
	 */
	private void refreshActivity(Boolean isDoubleRefresh) {

		if (mReturnedObject.Post != null) {
			mRefreshViewSwitcher.setDisplayedChild(1);
			mReturnedObject.Post.setScrollableHeight(0);
			String permalink = mReturnedObject.Post.getPermalink();
			if (PlatformManagerWrapper.getPlatformType() == ePlatformTypes.WORDPRESSDOTCOM) {
				permalink += "&refresh=1";
			}
			PostPageDataLoaderTask postPageDataLoaderTask = new PostPageDataLoaderTask(this, false, permalink, false);
			postPageDataLoaderTask.AddCallback(mPostPageDownloadingTaskCallback);
			mReturnedObject.ActivityHelper.SetTask(postPageDataLoaderTask);
			mReturnedObject.ActivityHelper.DispatchNewTaskWithConnectivityCheck(new TaskDispatcherHolder(this, mReturnedObject.ActivityHelper.GetTask(PostPageDataLoaderTask.class), isDoubleRefresh));
		}

	}

	@Override
	protected void refreshActivity() {
		if (mReturnedObject.Post != null) {
			// isDoubleRefresh is true only when the post's Facebook-comments value is the string
			// "true".
			refreshActivity(mReturnedObject.Post.getFacebook_comments().equals("true") ? true : false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the comment screen re-registers the helper as a connectivity observer.
		if (mReturnedObject.ActivityHelper != null) {
			ConnectivityManager.RegisterObserver(mReturnedObject.ActivityHelper);
		}
		if (resultCode == COMMENT_PUBLISHED_RESULT) {
			String comment_type = null;
			// Platforms other than the three listed leave comment_type null and still update the
			// counter.
			switch (PlatformManagerWrapper.getPlatformType()) {
				case WORDPRESS:
					comment_type = "wp_comment";
					break;
				case WORDPRESSDOTCOM:
					comment_type = "wp_com_comment";
					break;
				case BLOGGER:
					comment_type = "blogger_comment";
					break;
				default:
					break;
			}
			FlurryHelper.updateNewCommentCounter(comment_type, mReturnedObject.Post.getPermalink());
		}
	}

	@SuppressWarnings("unchecked")
	private void handleFreshActivity() {
		// Each fresh start gets new state; if "LastPost" holds nothing, no adapter is set and
		// nothing is loaded.
		mReturnedObject = new ReturnedObject();
		mReturnedObject.Post = DataManager.GetObjByIdentifierWithCast("LastPost", Post.class, false);

		if (mReturnedObject.Post != null) {
			mReturnedObject.Share = new ShareInfo();

			if (mReturnedObject.Post.getSpannedTitle() != null) {
				mReturnedObject.Share.setShareTitle(mReturnedObject.Post.getSpannedTitle().toString());
			}

			// WORDPRESS shares the permalink; every other platform shares the post's original
			// link.
			if (PlatformManagerWrapper.getPlatformType() == ePlatformTypes.WORDPRESS) {
				mReturnedObject.Share.setShareLink(mReturnedObject.Post.getPermalink());
			} else {
				mReturnedObject.Share.setShareLink(mReturnedObject.Post.getOriginal_link());
			}

			mReturnedObject.ActivityHelper = new ActivityHelper();
			ConnectivityManager.RegisterObserver(mReturnedObject.ActivityHelper);

			// The adapter wraps the helper's list directly, which the loader callback refills in
			// place.
			mListAdapter = new MSAListAdapter(this, mReturnedObject.ActivityHelper.getControllerList());
			mListAdapter.setListDisplayType(eListDisplayType.FIRST_SECOND_DIFFERENT);
			mMainPageList.setAdapter(mListAdapter);

			// Loading and the link counter run only when the post has a permalink.
			if (mReturnedObject.Post != null && mReturnedObject.Post.getPermalink() != null) {
				FlurryHelper.updateLinkCounter(mReturnedObject.Post.getPermalink());
				refreshActivity(false);
			}

		}

	}

	@SuppressWarnings("unchecked")
	private void handleRotation() {

		mListAdapter = new MSAListAdapter(this, mReturnedObject.ActivityHelper.getControllerList());
		mListAdapter.setListDisplayType(eListDisplayType.FIRST_SECOND_DIFFERENT);
		mMainPageList.setAdapter(mListAdapter);

		// A non-empty list means loading finished before rotation, so the data is reused and the
		// comments-closed state reapplied. An empty list hands over to HandleTaskAfterRotation,
		// which reattaches any task through mUpdateTaskAfterRotationCallback.
		if (mReturnedObject.ActivityHelper.getControllerList().size() != 0) {
			if (mReturnedObject.ActivityHelper.getControllerList().get(0) instanceof PostController) {
				Post post = (Post) mReturnedObject.ActivityHelper.getControllerList().get(0).GetDisplayData();
				if (post.getComments_open().equals("false")) {
					mMenusController.SetActionbarDisplay(eActionbarDisplayStates.SHARE_REFRESH);
				}
			}
		} else {
			mReturnedObject.ActivityHelper.HandleTaskAfterRotation(this, mUpdateTaskAfterRotationCallback);
		}

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Detaches the old activity from the helper before handing the state over, and resets the
		// first post's scroll height so the new layout measures it again. With no post stored there
		// is no helper and nothing to hand over, so the next instance starts fresh.
		if (mReturnedObject.ActivityHelper == null) {
			return null;
		}
		if (mReturnedObject.ActivityHelper.getControllerList() != null && mReturnedObject.ActivityHelper.getControllerList().size() > 0) {
			((Post) mReturnedObject.ActivityHelper.getControllerList().get(0).GetDisplayData()).setScrollableHeight(0);
		}
		mReturnedObject.ActivityHelper.setActivity(null);
		return mReturnedObject;
	}

	/**
	 * State carried across a configuration change: the helper with its controller list and task,
	 * the post, and the share info.
	 */
	private class ReturnedObject {
		private ActivityHelper ActivityHelper;
		private Post Post;
		private ShareInfo Share;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;

		// The search key opens SearchActivity; all other keys go to the superclass.
		switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
				startActivity(new Intent(PostPageActivity.this, SearchActivity.class));
				handled = true;
				break;
			default:
				handled = super.onKeyDown(keyCode, event);
		}

		return handled;

	}

	@Override
	public void setLayout() {
		// The layout resource is picked by ad placement; a state outside NONE, TOP and BOTTOM sets
		// no resource.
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
	public ShareInfo getShareInfo() {
		// Null when no stored post was found.
		return mReturnedObject.Share;
	}

	@Override
	public ActivityHelper GetActivityHelper() {
		// Null when no stored post was found; callers must check.
		return mReturnedObject.ActivityHelper;
	}

}
