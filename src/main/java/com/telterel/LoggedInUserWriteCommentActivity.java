/*
 * Lets a signed-in user type a comment on the post whose id arrives in the "postID" intent extra,
 * then publish it through a PublishCommentTask. The publish icon's click listener checks that the
 * text is not blank, builds the comment parameters, stores the task in an ActivityHelper and
 * dispatches it after a connectivity check. On completion the task's no-argument callback sets
 * COMMENT_PUBLISHED_RESULT and finishes the screen. Across a configuration change,
 * onRetainNonConfigurationInstance passes the comment text and the same ActivityHelper to the new
 * instance, whose onCreate restores them and rebinds the running task instead of creating a new
 * helper.
 */
package com.telterel;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import asynctasks.PublishCommentTask;

import callbackmanager.ICallbackWithObject;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import controllers.MenusController;

import data.DataManager;

import enums.eActionbarDisplayStates;

import flurry.FlurryHelper;

import interfaces.IPostParamaterBundle;

import models.LoggedInNewCommentParams;
import models.User;

import networking.ConnectivityManager;
import networking.TaskDispatcherHolder;

import preferencesmanager.PreferenceManager;

public class LoggedInUserWriteCommentActivity extends Activity 
{
	/**
	 * Root of the inflated layout; the action bar is built on it, and its images are activated in
	 * onStart and deactivated in onStop.
	 */
	private RelativeLayout mMainLayoutRoot = null;
	private ImageView mPublishComment = null;
	/**
	 * Id of the post being commented on; it is null when the extra is absent and becomes "" only
	 * if reading the intent throws.
	 */
	private String mPostId = null;
	/**
	 * Owns the publish task and outlives rotation through ReturnedObject; it is created in
	 * onCreate only when no retained instance exists.
	 */
	private ActivityHelper mActivityHelper;
	private MenusController mMenusController = null;
	private EditText mComment;
	private TextView mUserName;

	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.comment_writing_loggedin);
	    
	    try
		{
	    	mPostId = getIntent().getStringExtra("postID");	
		}
		catch(Exception e)
		{
			mPostId = "";
		}
	    
	    // initFields has to run first because initControls calls mMenusController.initActionbar.
	    initFields();
		initControls();
	    
	    // Non-null only when this instance replaces one destroyed by a configuration change; it is
	    // the object returned by onRetainNonConfigurationInstance.
	    ReturnedObject returnedObject = (ReturnedObject) getLastNonConfigurationInstance();
		
		if(returnedObject == null)
		{
			mActivityHelper = new ActivityHelper();
			ConnectivityManager.RegisterObserver(mActivityHelper);
		}
		else
		{
			// Runs after initControls because handleRotation writes into mComment, which
			// initControls looks up.
			handleRotation(returnedObject);
		}
	}
	
	/*
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Paired with the unregister in onStop, so the helper observes connectivity only while the
		// screen is in the foreground.
		ConnectivityManager.RegisterObserver(mActivityHelper);
	}
	
	/*
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		
		PreferenceManager.ActivateImages(mMainLayoutRoot);
		
		FlurryHelper.startSession(this);
	}
	
	/*
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		
		PreferenceManager.DeActivateImages(mMainLayoutRoot);
		
		ConnectivityManager.UnRegisterObserver(mActivityHelper);
		
		FlurryHelper.stopSession(this);
	}
	
	private void initFields() 
	{
		mMenusController = new MenusController();
	}
	
	private void initControls()
	{
		mMainLayoutRoot = (RelativeLayout)findViewById(R.id.MainLayoutRoot);
		
		// Setting the title line of the activity
		mMenusController.initActionbar(mMainLayoutRoot, eActionbarDisplayStates.PUBLISH_ONLY);
		
		// Setting the title line
		mPublishComment = (ImageView)findViewById(R.id.title_newpost);
		mPublishComment.setOnClickListener(publishListener);
		// mutate() gives this icon its own drawable state, so tinting it with the app colour does
		// not recolour other views sharing the same drawable.
		mPublishComment.getDrawable().mutate()
				.setColorFilter(PreferenceManager.APPEARANCE.getApplicationGlobalColor(), PorterDuff.Mode.MULTIPLY);
		
		mUserName = (TextView)findViewById(R.id.username);
		
		// If no "User" object is stored, the name label keeps whatever text the layout gave it.
		User user = DataManager.GetObjByIdentifierWithCast("User", User.class, false); 
		if(user != null)
		{
			mUserName.setText(user.getNickname());
		}
		
		mComment = (EditText)findViewById(R.id.commentContent);
	}
	
	/**
	 * Returns false for empty or whitespace-only text such as "   "; the click listener then does
	 * nothing and shows no message.
	 */
	private boolean isCommentPublishingValid()
	{
		String comment = mComment.getText().toString();
		
		if(comment == null || comment.trim().equals(""))
			return false;
		
		return true;
	}
	
	private LoggedInNewCommentParams CreateLoggedInPublishParams()
	{
		String comment = mComment.getText() != null ? mComment.getText().toString() : null;
	
		LoggedInNewCommentParams commentParams = new LoggedInNewCommentParams();
		commentParams.setComment(comment);
		// The parent is fixed at "0", so this screen always posts a top-level comment, never a
		// reply.
		commentParams.setComment_parent("0");
		commentParams.setComment_post_ID(mPostId);
		
		return commentParams;
	}
	
	
	View.OnClickListener publishListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if(isCommentPublishingValid())
			{
				IPostParamaterBundle postParamaterBundle = CreateLoggedInPublishParams();
				PublishCommentTask publishCommentAsyncTask = new PublishCommentTask(LoggedInUserWriteCommentActivity.this, true);			
				publishCommentAsyncTask.AddCallback(mPublishCommentTaskCallback);
				// The task is stored in the helper before dispatch so that GetTask can return it
				// and so that it can be rebound after a rotation.
				mActivityHelper.SetTask(publishCommentAsyncTask);
				mActivityHelper.DispatchNewTaskWithConnectivityCheck(new TaskDispatcherHolder(LoggedInUserWriteCommentActivity.this, 
						mActivityHelper.GetTask(PublishCommentTask.class), 
						postParamaterBundle));
			}
			
		}
	};
	
	ICallbackWithObject mPublishCommentTaskCallback = new ICallbackWithObject() 
	{
		public void Callback()
		{
			// Tells the activity that started this one that a comment was published; the
			// one-argument Callback is ignored.
			LoggedInUserWriteCommentActivity.this.setResult(PostPageActivity.COMMENT_PUBLISHED_RESULT);
			finish();
		}
		
		public void Callback(Object obj)
		{
			
		}			
	};
	
	ICallbackWithObject mUpdateTaskAfterRotationCallback = new ICallbackWithObject()
	{
		public void Callback()
		{
			
		}
		
		public void Callback(Object asyncTask)
		{
			// Drops callbacks that point at the destroyed instance, then attaches this instance's
			// callback and context so that completion finishes the current screen.
			if(asyncTask != null && asyncTask instanceof AsyncTask && asyncTask instanceof PublishCommentTask)
			{
				((PublishCommentTask)asyncTask).RemoveCallbacks();
				((PublishCommentTask)asyncTask).AddCallback(mPublishCommentTaskCallback);
				((PublishCommentTask)asyncTask).setContext(LoggedInUserWriteCommentActivity.this);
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
		
		// Only the comment text is saved; the user name is reloaded from DataManager in
		// initControls.
		ControlBundle.putString("Comment", mComment.getText().toString());
    	
    	ReturnedObject returnedObject = new ReturnedObject();
    	returnedObject.ActivityHelper = mActivityHelper;
    	returnedObject.ControlBundle = ControlBundle;
    	
        return returnedObject;
    }
	
	private void handleRotation(ReturnedObject returnedObject)
	{
		Bundle ControlBundle = returnedObject.ControlBundle;
		
		mComment.setText(ControlBundle.getString("Comment"));
		
		mActivityHelper = returnedObject.ActivityHelper; 
		// Reuses the retained helper and passes it this activity together with the callback that
		// rebinds the running task.
		mActivityHelper.HandleTaskAfterRotation(this, mUpdateTaskAfterRotationCallback);
	}
	
	/*
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				// Records a "BackButton" flag in DataManager before default handling closes the
				// activity.
				DataManager.SetObjByClass("BackButton",true);				
				result = super.onKeyDown(keyCode, event);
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
	 * Carries saved control values and the helper from the old instance to the new one.
	 */
	private class ReturnedObject
	{
		private Bundle ControlBundle;
		private ActivityHelper ActivityHelper;
		
	}
}
