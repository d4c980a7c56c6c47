/*
 * Lets an anonymous user comment on the post whose id arrives in the "postID" intent extra by
 * entering a name, email, optional website and text. On a click of the publish icon,
 * getCommentParamsErrors runs the name, email and comment checks into one message; if any check
 * fails, that message is shown as a centred toast, and otherwise the fields are packed into
 * LoggedOutNewCommentParams and a PublishCommentTask is dispatched through an ActivityHelper after
 * a connectivity check. When the task succeeds, its no-argument callback sets
 * COMMENT_PUBLISHED_RESULT and finishes. On a configuration change, all four field values and the
 * helper are retained and restored, and the running task is rebound to the new instance.
 */
package com.telterel;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import asynctasks.PublishCommentTask;

import callbackmanager.ICallbackWithObject;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import controllers.MenusController;

import data.DataManager;

import enums.eActionbarDisplayStates;

import flurry.FlurryHelper;

import interfaces.IPostParamaterBundle;

import models.LoggedOutNewCommentParams;

import networking.ConnectivityManager;
import networking.TaskDispatcherHolder;

import preferencesmanager.PreferenceManager;

import utils.AppUtils;
import utils.MSAResources;

/**
 * The Class LoggedOutUserWriteCommentActivity.
 */
public class LoggedOutUserWriteCommentActivity extends Activity 
{
	/**
	 * Root layout used for the action bar and for image activation in onStart and deactivation in
	 * onStop.
	 */
	private RelativeLayout mMainLayoutRoot = null;
	private ImageView mPublishComment = null;
	/**
	 * Survives rotation through ReturnedObject; it is created fresh in onCreate only when nothing
	 * was retained.
	 */
	private ActivityHelper mActivityHelper;
	/**
	 * Sent as the comment's post id; it is null if the extra is missing and "" if reading the
	 * intent throws.
	 */
	private String mPostId; 
	private MenusController mMenusController = null;
	private EditText mComment;
	private EditText mEmail;
	private EditText mWebsite;
	private EditText mUserName;

	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.comment_writing_loggedout);
	    
	    try
		{
	    	mPostId = getIntent().getStringExtra("postID");	
		}
		catch(Exception e)
		{
			mPostId = "";
		}
	    
	    // initFields must precede initControls, which uses mMenusController to build the action
	    // bar.
	    initFields();
		initControls();
	    
	    // Non-null only after a configuration change; it carries the values saved by
	    // onRetainNonConfigurationInstance.
	    ReturnedObject returnedObject = (ReturnedObject) getLastNonConfigurationInstance();
		
		if(returnedObject == null)
		{
			mActivityHelper = new ActivityHelper();
			ConnectivityManager.RegisterObserver(mActivityHelper);
		}
		else
		{
			// handleRotation runs after initControls because it fills the EditTexts that
			// initControls looks up.
			handleRotation(returnedObject);
		}
	}

	private void initFields()
	{
		mMenusController = new MenusController();
	}

	/*
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// The null guard covers the case where no helper was assigned; registration is undone in
		// onStop.
		if(mActivityHelper != null)
			ConnectivityManager.RegisterObserver(mActivityHelper);
	}
	
	/*
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		
		FlurryHelper.startSession(this);
		PreferenceManager.ActivateImages(mMainLayoutRoot);
	}
	
	/*
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		
		PreferenceManager.DeActivateImages(mMainLayoutRoot);
		FlurryHelper.stopSession(this);
		
		if(mActivityHelper != null)
			ConnectivityManager.UnRegisterObserver(mActivityHelper);
	}
	
	private void initControls()
	{
		mMainLayoutRoot = (RelativeLayout)findViewById(R.id.MainLayoutRoot);
		
		// Setting the title line of the activity
		mMenusController.initActionbar(mMainLayoutRoot, eActionbarDisplayStates.PUBLISH_ONLY);
		
		// Setting the title line
		mPublishComment = (ImageView)findViewById(R.id.title_newpost);
		
		// mutate() keeps the colour filter on this drawable instance only, so other users of the
		// same drawable are not tinted.
		mPublishComment.getDrawable().mutate()
				.setColorFilter(PreferenceManager.APPEARANCE.getApplicationGlobalColor(), PorterDuff.Mode.MULTIPLY);
		mPublishComment.setOnClickListener(publishListener);
		
		mUserName = (EditText)findViewById(R.id.name);
		mEmail = (EditText)findViewById(R.id.email);
		mWebsite = (EditText)findViewById(R.id.website);
		mComment = (EditText)findViewById(R.id.commentContent);
	}
	
	/**
	 * Returns null when every check passes and otherwise returns all failures in one string; for
	 * example, a blank name and blank text with a valid email give the name error, a newline, then
	 * the content error.
	 */
	private String getCommentParamsErrors()
	{
		String username = mUserName.getText().toString();
		String email = mEmail.getText().toString();
		String comment = mComment.getText().toString();
		StringBuilder msg = new StringBuilder();

		validName(username, msg);
		validEmail(email, msg);
		validComment(comment, msg);
		
		// The builder is never null, so an empty builder is what marks valid input.
		if(msg == null || msg.length() <= 0)
		{
			return null;
		}
		
		{
			return msg.toString();
		}
		
	}
	
	/**
	 * Fails on empty or whitespace-only names; as the first check, it never needs a separator.
	 */
	private void validName(String name, StringBuilder errorMsgBuilder)
	{
		if(name == null || name.trim().equals(""))
		{
			errorMsgBuilder.append(MSAResources.Resources.getString(R.string.commentNameError));
		}
	}
	
	private void validEmail(String email, StringBuilder errorMsgBuilder)
	{
		// AppUtils.validateEmail decides validity; a newline is added only when an earlier message
		// exists, so the text never starts with a blank line.
		if (!AppUtils.validateEmail(email)) 
		{
			if(errorMsgBuilder.toString().length() > 0)
				errorMsgBuilder.append("\n");
				errorMsgBuilder.append(MSAResources.Resources.getString(R.string.commentEmailError));
		}
	}
	
	private void validComment(String comment, StringBuilder errorMsgBuilder)
	{
		// Whitespace-only text counts as empty, so a comment of "  " is rejected.
		if(comment == null || comment.trim().equals(""))
		{
			if(errorMsgBuilder.toString().length() > 0)
				errorMsgBuilder.append("\n");
				errorMsgBuilder.append(MSAResources.Resources.getString(R.string.commentContentError));
		}
	}
	
	private LoggedOutNewCommentParams CreateLoggedOutPublishParams()
	{
		String username = mUserName.getText() != null ? mUserName.getText().toString() : null; 
		String email = mEmail.getText() != null ? mEmail.getText().toString() : null;
		String comment = mComment.getText() != null ? mComment.getText().toString() : null;
		// The website is sent as typed and no check is run on it, so it may be empty.
		String website = mWebsite.getText() != null ? mWebsite.getText().toString() : null;
	
		LoggedOutNewCommentParams commentParams = new LoggedOutNewCommentParams();
		commentParams.setAuthor(username);
		commentParams.setEmail(email);
		commentParams.setComment(comment);
		commentParams.setWebsite(website);
		// The parent is fixed at "0", so the comment is always posted at top level rather than as
		// a reply.
		commentParams.setComment_parent("0");
		commentParams.setComment_post_ID(mPostId);
		
		return commentParams;
	}
	
	
	View.OnClickListener publishListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			String errorToastString = getCommentParamsErrors();
		   
			if (errorToastString == null) 
			{
				IPostParamaterBundle postParamaterBundle = CreateLoggedOutPublishParams();
				PublishCommentTask publishCommentAsyncTask = new PublishCommentTask(LoggedOutUserWriteCommentActivity.this, true);			
				publishCommentAsyncTask.AddCallback(mPublishCommentTaskCallback);
				// Storing the task in the helper lets GetTask retrieve it for the dispatcher and
				// lets it be rebound after rotation.
				mActivityHelper.SetTask(publishCommentAsyncTask);
				mActivityHelper.DispatchNewTaskWithConnectivityCheck(new TaskDispatcherHolder(LoggedOutUserWriteCommentActivity.this, 
						mActivityHelper.GetTask(PublishCommentTask.class), 
						postParamaterBundle));
			}
			else 
			{
				// A failed check never starts a task; the combined messages are shown instead.
				Toast toast = Toast.makeText(v.getContext(), errorToastString, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				// Right-aligns the message for RTL layouts; this relies on the toast's default
				// view being a LinearLayout whose first child is the message TextView.
				if (PreferenceManager.APPEARANCE.isRTL()) {
					((TextView)((LinearLayout)toast.getView()).getChildAt(0)).setGravity(Gravity.RIGHT);
				}
				toast.show();
			}
		}
	};
	
	ICallbackWithObject mPublishCommentTaskCallback = new ICallbackWithObject() 
	{
		public void Callback()
		{
			// Reports success to the activity that started this one; the one-argument Callback is
			// a no-op.
			setResult(PostPageActivity.COMMENT_PUBLISHED_RESULT);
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
			// Replaces callbacks and context that belong to the destroyed instance with this
			// instance's, so completion closes the current screen.
			if(asyncTask != null && asyncTask instanceof AsyncTask && asyncTask instanceof PublishCommentTask)
			{
				((PublishCommentTask)asyncTask).RemoveCallbacks();
				((PublishCommentTask)asyncTask).AddCallback(mPublishCommentTaskCallback);
				((PublishCommentTask)asyncTask).setContext(LoggedOutUserWriteCommentActivity.this);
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
		
		// All four inputs are saved because this layout recreates them empty after rotation.
		ControlBundle.putString("UserName", mUserName.getText().toString());
		ControlBundle.putString("Email", mEmail.getText().toString());
		ControlBundle.putString("Website", mWebsite.getText().toString());
		ControlBundle.putString("Comment", mComment.getText().toString());
    	
    	ReturnedObject returnedObject = new ReturnedObject();
    	returnedObject.ActivityHelper = mActivityHelper;
    	returnedObject.ControlBundle = ControlBundle;
    	
        return returnedObject;
    }
	
	private void handleRotation(ReturnedObject returnedObject)
	{
		Bundle ControlBundle = returnedObject.ControlBundle;
		
		mUserName.setText(ControlBundle.getString("UserName"));
		mEmail.setText(ControlBundle.getString("Email"));
		mWebsite.setText(ControlBundle.getString("Website"));
		mComment.setText(ControlBundle.getString("Comment"));
		
		mActivityHelper = returnedObject.ActivityHelper; 
		// Adopts the retained helper rather than creating one, passing it this activity and the
		// rebinding callback.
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
				// Sets a "BackButton" flag in DataManager before the default back handling closes
				// the screen.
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
	 * Transfer object between the destroyed instance and its replacement.
	 */
	private class ReturnedObject
	{
		private Bundle ControlBundle;
		private ActivityHelper ActivityHelper;
		
	}
}
