/*
 * Shows a login form with user name, password and a remember-me box, and signs in through a
 * LoginAsyncTask held by an ActivityHelper. The login button's listener ignores clicks while
 * either field is blank; otherwise it dispatches the task with the three values after a
 * connectivity check. If the task reports true, the callback opens the home page or the main page,
 * depending on the appearance settings, with FLAG_ACTIVITY_CLEAR_TOP. On rotation, the field
 * values and the helper pass to the new instance, which rebinds the running task to itself;
 * setLayout supplies login_layout through setLayoutResource.
 */
package com.telterel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import asynctasks.LoginAsyncTask;

import callbackmanager.ICallbackWithObject;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import controllers.MenusController;

import enums.eActionbarDisplayStates;

import flurry.FlurryHelper;

import interfaces.ISideMenuIdentifier;

import networking.ConnectivityManager;
import networking.TaskDispatcherHolder;

import preferencesmanager.PreferenceManager;

import utils.ActionbarDisplayer;
import utils.MSAApplication;
import utils.MSAResources;

public class LoginActivity extends MSAActivity implements ISideMenuIdentifier
{
	/**
	 * Root view used for the action bar and for image activation in onStart and deactivation in
	 * onStop.
	 */
	private RelativeLayout mMainLayoutRoot = null;
	private View mActionbarLayout = null;
	/**
	 * Owns the login task; it is either created in onCreate or taken from the retained object
	 * after rotation.
	 */
	private ActivityHelper mActivityHelper;
	private EditText mUserName;
	private EditText mPassword;
	private CheckBox mRememberMe;
	private Button mLoginButton;
	private MenusController mMenusController = null;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// initControls runs before initFields here, and createMenus must follow both because it
		// uses mMainLayoutRoot and mMenusController.
		initControls();
		initFields();
		
		createMenus();
		
		// Non-null only when this instance replaces one destroyed by a configuration change.
		ReturnedObject returnedObject = (ReturnedObject) getLastNonConfigurationInstance();
		
		if(returnedObject == null)
		{
			mActivityHelper = new ActivityHelper();
			ConnectivityManager.RegisterObserver(mActivityHelper);
		}
		else
		{
			handleRotation(returnedObject);
		}
		
		// Asks for the soft keyboard to be visible when the window gets focus, ready for typing
		// credentials.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    
    /*
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Guarded against a missing helper; the matching unregister is in onStop.
		if(mActivityHelper != null)
			ConnectivityManager.RegisterObserver(mActivityHelper);
	}

	@Override
	public void setLayout() {
		setLayoutResource(R.layout.login_layout);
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
		FlurryHelper.stopSession(this);
		
		if(mActivityHelper != null)
			ConnectivityManager.UnRegisterObserver(mActivityHelper);
	}

	private void initFields() 
	{
		mMenusController = new MenusController();
	}
	
	private void createMenus()
	{
		mMenusController.initActionbar(mMainLayoutRoot, eActionbarDisplayStates.NONE);
	}
	
	private void initControls()
	{
		mMainLayoutRoot = (RelativeLayout)findViewById(R.id.MainLayoutRoot);
		
		mActionbarLayout = findViewById(R.id.action_bar_cell);
		ActionbarDisplayer.DisplayActionbar(mActionbarLayout, eActionbarDisplayStates.NONE);
		
		mUserName = (EditText)findViewById(R.id.login_username);
		mPassword = (EditText)findViewById(R.id.login_password);
		mRememberMe = (CheckBox)findViewById(R.id.login_rememberme_checkbox);
		
		// Input is right-aligned only when the Hebrew locale flag and the RTL appearance are both
		// set; any other combination aligns left.
		if(MSAApplication.HEBREW_LOCALE && PreferenceManager.APPEARANCE.isRTL())
		{
			mUserName.setGravity(Gravity.RIGHT);
			mPassword.setGravity(Gravity.RIGHT);
		}
		else
		{
			mUserName.setGravity(Gravity.LEFT);
			mPassword.setGravity(Gravity.LEFT);
		}
		
		mLoginButton = (Button)findViewById(R.id.login_button);
		mLoginButton.setOnClickListener(mLoginButtonClickListener);
	}
	
	View.OnClickListener mLoginButtonClickListener = new View.OnClickListener()
	{
		/*
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		public void onClick(View v)
		{
			String userName = mUserName.getText().toString();
			String password = mPassword.getText().toString();
			
			// Blank or whitespace-only input in either field makes the click do nothing, with no
			// message.
			if(userName == null || userName.trim().equals("") ||
				password == null || password.trim().equals("")) return; 
			
			LoginAsyncTask loginAsyncTask = new LoginAsyncTask(LoginActivity.this, true);			
			loginAsyncTask.AddCallback(mLoginTaskCallback);
			// The task is stored first so that GetTask can return it for dispatch and so that it
			// can be rebound after rotation.
			mActivityHelper.SetTask(loginAsyncTask);
			mActivityHelper.DispatchNewTaskWithConnectivityCheck(new TaskDispatcherHolder(LoginActivity.this, 
					mActivityHelper.GetTask(LoginAsyncTask.class), 
					userName, 
					password,
					mRememberMe.isChecked()));
		}
	};
	
	ICallbackWithObject mLoginTaskCallback = new ICallbackWithObject() 
	{
		public void Callback()
		{
			
		}
		
		public void Callback(Object loginResult)
		{
			// The result is read as a Boolean; false leaves the user on this screen without
			// feedback from this callback.
			if(((Boolean)loginResult).booleanValue()){
				Class<?> activityToLaunch;
				// The appearance setting picks the landing screen: HomePageActivity when a home
				// page exists, otherwise MainPageActivity.
				if (PreferenceManager.APPEARANCE.hasHomePage()) {
					activityToLaunch = HomePageActivity.class;
				} else {
					activityToLaunch = MainPageActivity.class;
				}
			
				Intent intent = new Intent(LoginActivity.this, activityToLaunch);
	        
				// If the target activity is already on the back stack, the activities above it,
				// this one included, are cleared.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}			
		}			
	};
	
	ICallbackWithObject mUpdateTaskAfterRotationCallback = new ICallbackWithObject()
	{
		public void Callback()
		{
			
		}
		
		public void Callback(Object asyncTask)
		{
			// Swaps out callbacks tied to the destroyed instance and attaches this instance's
			// callback and context, so a successful login still navigates.
			if(asyncTask != null && asyncTask instanceof AsyncTask && asyncTask instanceof LoginAsyncTask)
			{
				((LoginAsyncTask)asyncTask).RemoveCallbacks();
				((LoginAsyncTask)asyncTask).AddCallback(mLoginTaskCallback);
				((LoginAsyncTask)asyncTask).setContext(LoginActivity.this);
			}
		}
	};
	
	/* 
	 * Rotation handling
	 */
	
	/*
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
    public Object onRetainNonConfigurationInstance() 
	{
		Bundle ControlBundle = new Bundle();
		
		// The user name, password and checkbox state are kept so the form is refilled after
		// rotation.
		ControlBundle.putString("UserName", mUserName.getText().toString());
		ControlBundle.putString("Password", mPassword.getText().toString());
		ControlBundle.putBoolean("CheckBox", mRememberMe.isChecked());
    	
    	ReturnedObject returnedObject = new ReturnedObject();
    	returnedObject.ActivityHelper = mActivityHelper;
    	returnedObject.ControlBundle = ControlBundle;
    	
        return returnedObject;
    }
	
	private void handleRotation(ReturnedObject returnedObject)
	{
		Bundle ControlBundle = returnedObject.ControlBundle;
		
		mUserName.setText(ControlBundle.getString("UserName"));
		mPassword.setText(ControlBundle.getString("Password"));
		mRememberMe.setChecked(ControlBundle.getBoolean("CheckBox"));
		
		mActivityHelper = returnedObject.ActivityHelper; 
		// Reuses the retained helper, passing it this activity and the callback that rebinds the
		// running login task.
		mActivityHelper.HandleTaskAfterRotation(this, mUpdateTaskAfterRotationCallback);
	}
    
    /**
	 * Search button was pressed, call the search activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		
		switch (keyCode)
		{
			// The search key opens SearchActivity and consumes the event; every other key gets
			// default handling.
			case KeyEvent.KEYCODE_SEARCH:
			{
				startActivity(new Intent(this, SearchActivity.class));
				result = true;
				break;
			}
			
			default:
			{
				result = super.onKeyDown(keyCode, event);
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Transfers saved control values and the helper from the old instance to the new one.
	 */
	private class ReturnedObject
	{
		private Bundle ControlBundle;
		private ActivityHelper ActivityHelper;
		
	}

	@Override
	public String getActivityId() 
	{
		// Returns the localized log_in string as this screen's identifier under
		// ISideMenuIdentifier.
		return MSAResources.Resources.getString(R.string.log_in);
	}
}
