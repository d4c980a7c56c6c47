/*
 * Shows a splash screen while preferences and the first page of posts load, then opens either the
 * home page or the main page activity. On first use, with no stored preferences, it downloads
 * preferences first, and mPreferenceCallback then starts the data fetch. Otherwise it loads the
 * stored preferences, starts the data fetch at once and refreshes preferences in the background.
 * An ActivityHelper holds the running tasks and is carried across configuration changes, where
 * mUpdateTaskAfterRotationCallback re-points those tasks at the new instance. Results are handed
 * to the next activity through DataManager keys such as "Preference" and "PostList".
 */
package com.telterel;

import PlatformManager.PlatformManagerWrapper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import asynctasks.PreferenceDownloadTask;
import asynctasks.SplashDataLoaderTask;

import callbackmanager.ICallback;
import callbackmanager.ICallbackWithObject;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import data.DataManager;

import enums.eAsyncTaskRequestType;

import flurry.FlurryHelper;

import java.io.Serializable;

import loginmanager.OAuthTumblerLogin2;

import models.Post;
import models.Preferences;
import models.Website;

import networking.ConnectivityManager;
import networking.TaskDispatcherHolder;

import preferencesmanager.PreferenceManager;

import utils.BitmapUtils;

public class SplashActivity extends MSAActivity
{
	/**
	 * Request code for the page activity launched from here; onActivityResult closes the splash
	 * when a result equals this value.
	 */
	public static final int APPLICATION_EXIT = 1;
	/**
	 * Cleared in onStop, so a data load that finishes after the user has left does not launch the
	 * next page.
	 */
	boolean shouldLoadMainPage = true;
	ActivityHelper mActivityHelper = null;
	Website mHubWebsite = null;
	ImageView mSplashImageView = null;

	ICallback mPreferenceCallback = new ICallback()
	{
		@Override
		public void Callback()
		{
			/*
			 * Called once the preference download task has finished.
			 */
			Preferences prefs = PreferenceManager.GetPreferencesAndImagesFromSharedPreferences(SplashActivity.this);
			FlurryHelper.setFlurryAPIKey(prefs.getAnalytics_key());
			DataManager.SetObjByClass("Preference", prefs);
			// Preferences are stored and populated before the data fetch starts, because
			// startDataFetchingAsyncTask reads PreferenceManager.APPEARANCE to choose its request
			// type.
			PreferenceManager.populate();
			startDataFetchingAsyncTask();
		}
	};

	/**
	 * Declared as ICallback but built as ICallbackWithObject; onCreate casts it back to call the
	 * object overload directly. It receives the loaded post data, or null on the notification
	 * shortcut.
	 */
	ICallback mDataLoadingCallback = new ICallbackWithObject()
	{
		@Override
		public void Callback() {}

		@Override
		public void Callback(Object data)
		{
			if(shouldLoadMainPage)
			{
				Class<?> activityToLaunch;
				String postListIdent;
				
				// For example, with a home page the data is stored under "PostListHomePage" and
				// HomePageActivity is opened; otherwise it is stored under "PostList" and
				// MainPageActivity is opened.
				if( PreferenceManager.APPEARANCE.hasHomePage() )
				{
					activityToLaunch = HomePageActivity.class;
					postListIdent = "PostListHomePage";
				}
				else
				{
					activityToLaunch = MainPageActivity.class;
					postListIdent = "PostList";
				}
				
				DataManager.SetObjByClass(postListIdent, data);
				
				Intent intent = new Intent(SplashActivity.this, activityToLaunch);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, APPLICATION_EXIT);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				finish();
			}
			// Releases the splash image view once loading ends, whether or not the next page was
			// launched.
			mSplashImageView = null;
		}
	};
	
	/**
	 * Runs after a configuration change and attaches a retained task to this new instance. The
	 * data task has its old callbacks removed first, so only the new instance is notified.
	 */
	ICallbackWithObject mUpdateTaskAfterRotationCallback = new ICallbackWithObject()
	{
		@Override
		public void Callback() {}

		@Override
		public void Callback(Object asyncTask)
		{
			if( asyncTask != null && asyncTask instanceof AsyncTask )
			{
				if( asyncTask instanceof SplashDataLoaderTask )
				{
					((SplashDataLoaderTask) asyncTask).setContext(SplashActivity.this);
					((SplashDataLoaderTask) asyncTask).RemoveCallbacks();
					((SplashDataLoaderTask) asyncTask).AddCallback(mDataLoadingCallback);
				}
				else if( asyncTask instanceof PreferenceDownloadTask )
				{
					((PreferenceDownloadTask) asyncTask).setContext(SplashActivity.this);
					((PreferenceDownloadTask) asyncTask).setCallback(mPreferenceCallback);
				}
			}
		}
	};

	@SuppressWarnings ("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		shouldCheckPrefs = false;
		super.onCreate(savedInstanceState);
		Log.v("Timer", "Loading... Started Loading app");
		
		// Must run before setContentViewLayout, which picks the layout from mHubWebsite.
		checkForHubWebsite();
		setContentViewLayout();
		Bundle extras = getIntent().getExtras();
		boolean isLaunchedAlready = false;

		// With no extras or a non-Post payload, an exception is thrown and caught here, and the
		// normal launch path below runs instead.
		try
		{
			Boolean isFromPush = extras.getBoolean("fromNotification");

			if(isFromPush)
			{
				Post notifPost = (Post) extras.get("post_info");
				DataManager.SetObjByClass("NotifPost", notifPost);
				
				// A notification launch with stored preferences skips loading and opens the page
				// at once with null data.
				if(PreferenceManager.hasPreferences())
				{
					((ICallbackWithObject) mDataLoadingCallback).Callback(null);
					isLaunchedAlready = true;
				}
			}
		}
		catch (Exception ex) { Boolean.valueOf(false); }
		
		if(!isLaunchedAlready)
		{
			// The last non-configuration instance is non-null only after a configuration change,
			// in which case the retained helper and its tasks are reused.
			if (( mActivityHelper = (ActivityHelper) getLastNonConfigurationInstance()) == null )
			{
				mActivityHelper = new ActivityHelper();
				// Also registered in onResume and unregistered in onStop.
				ConnectivityManager.RegisterObserver(mActivityHelper);
				
				if(PreferenceManager.IsPreferenceExist(this, mHubWebsite))
					handleNotFirstApplicationUse();
				else
				{
					SharedPreferences pref = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
					String oauthToken = pref.getString("TUMBLR_OAUTH_TOKEN", "");
					String secretKey = pref.getString("TUMBLR_OAUTH_TOKEN_SECRET", "");
					// On first use, any stored Tumblr token and secret are logged out before
					// preferences are downloaded.
					if(oauthToken != null && oauthToken != "" && secretKey != null && secretKey != "")
						OAuthTumblerLogin2.logout(this);
					
					handleFirstApplicationUse();
				}
			}
			else
			{
				handleRotation();
			}
		}
		
		// Start push service on application start..
		final SharedPreferences sharedPreferences = getSharedPreferences("PushServicePreference",  MODE_PRIVATE);
		// Defaults to true, so the push service starts unless it was turned off; the intent action
		// is the package name.
		boolean serviceWasActivated = sharedPreferences.getBoolean("PushServiceToggled",true);
		if (serviceWasActivated)
		{
			Intent startIntent = new Intent(getPackageName());
			startService(startIntent);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		if(mActivityHelper != null)
			ConnectivityManager.RegisterObserver(mActivityHelper);
	}

	@Override 
	protected void onRestart()
	{
		super.onRestart();
		// Returning to a stopped splash closes it instead of showing it again.
		finish();
	}


	@Override
	public void setLayout()
	{
		
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		shouldLoadMainPage = false;
		super.onStop();
		
		if(mActivityHelper != null)
			ConnectivityManager.UnRegisterObserver(mActivityHelper);
	}

	@Override
	protected void onDestroy()
	{
		if (!isFinishing())
			finish();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{

		// Back closes the splash and consumes the key, so loading is abandoned.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
	
		}
	
		return super.onKeyDown(keyCode, event);
	}

	private void setContentViewLayout()
	{
		if (mHubWebsite == null)
		{
			setContentView(R.layout.splash);
		}
		else
		{
			setContentView(R.layout.splash_webview);
			mSplashImageView = (ImageView) findViewById(R.id.splashScreenView);
			mSplashImageView.setBackgroundColor(Color.TRANSPARENT);
			// The image is read from disk by website ID; for example, ID 7 gives the name
			// "splash_7".
			Drawable splashDrawable = BitmapUtils.loadBitmapFromDisk("splash_" + mHubWebsite.getID(), this);
			mSplashImageView.setImageDrawable(splashDrawable);
		}
	}

	private void checkForHubWebsite()
	{
		Serializable website = getIntent().getSerializableExtra("Website");

		if (website != null)
		{
			mHubWebsite = (Website) website;
			DataManager.SetObjByClass("Website", mHubWebsite);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == APPLICATION_EXIT)
			finish();
	}
	
	private void handleRotation()
	{
		mActivityHelper.HandleTaskAfterRotation(this, mUpdateTaskAfterRotationCallback);
	}

	private void handleFirstApplicationUse()
	{
		startPreferenceFetchingAsyncTask(true);
	}
	
	private void handleNotFirstApplicationUse()
	{
		Preferences prefs = PreferenceManager.GetPreferencesAndImagesFromSharedPreferences(this);
		DataManager.SetObjByClass("Preference", prefs);
		PreferenceManager.populate();

		// A missing or empty platform id falls back to platform type 1.
		if( (prefs.getPlatform_id() == null) || (prefs.getPlatform_id().length() == 0) )
		{
			PlatformManagerWrapper.setPlatformType(Integer.parseInt("1"));
		}
		else
		{
			PlatformManagerWrapper.setPlatformType(Integer.parseInt(prefs.getPlatform_id()));
		}

		FlurryHelper.setFlurryAPIKey(prefs.getAnalytics_key());
		startDataFetchingAsyncTask();
		// This background refresh (asMainTask false) has no callback and is not held by the
		// helper, so it does not affect when the next page opens.
		startPreferenceFetchingAsyncTask(false);
	}

	/**
	 * When asMainTask is true, the task is registered with the helper, given mPreferenceCallback
	 * and dispatched with a connectivity check. When false, it runs detached, and only if the
	 * device is online.
	 */
	private void startPreferenceFetchingAsyncTask(boolean asMainTask)
	{
		if (asMainTask)
		{
			PreferenceDownloadTask prefTask = new PreferenceDownloadTask(this,true);
			prefTask.setCallback(mPreferenceCallback);
			mActivityHelper.SetTask(prefTask);
			mActivityHelper.DispatchNewTaskWithConnectivityCheck(new TaskDispatcherHolder(this, 
					mActivityHelper.GetTask(PreferenceDownloadTask.class), PreferenceManager.GetPreferenceUrl()));
		}
		else if( ConnectivityManager.IsDeviceConnectedToInternet(null) )
		{
			PreferenceDownloadTask prefTask = new PreferenceDownloadTask(this, false);
			prefTask.execute(PreferenceManager.GetPreferenceUrl());
		}
	}

	private void startDataFetchingAsyncTask()
	{
		SplashDataLoaderTask mainPageDataTask = new SplashDataLoaderTask(this, true);
		mainPageDataTask.AddCallback(mDataLoadingCallback);
		mActivityHelper.SetTask(mainPageDataTask);
		
		eAsyncTaskRequestType type;
		
		if(PreferenceManager.APPEARANCE.hasHomePage())
			type = eAsyncTaskRequestType.HOMEPAGE;
		else
			type = eAsyncTaskRequestType.HOME;
		
		// The task is registered in the helper and then looked up by class for dispatch, so the
		// helper owns it and can hand it to a new instance after rotation.
		mActivityHelper.DispatchNewTaskWithConnectivityCheck(
				new TaskDispatcherHolder(this, 
				mActivityHelper.GetTask(SplashDataLoaderTask.class),
				type));
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Hands the helper, with its running tasks, to the instance recreated after a
		// configuration change.
		return mActivityHelper;
	}
}
