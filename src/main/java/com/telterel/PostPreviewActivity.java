/*
 * Shows a preview of a post being written and sends it to the user's blog. onCreate reads the
 * preview parameters stored under "postPrevParams", turns them into a single PostController row
 * and shows it in the list. The publish icon calls postToWP, which hands publishCallback, the
 * helper and the requested action to the shared platform manager and opens a progress dialog. Each
 * task class reads the activity's newPostPreviewParamaters on a background thread and sends it its
 * own way. The inherited onPostExecute routes the result to the callback or to an alert.
 */
package com.telterel;

import PlatformManager.BloggerPlatformManager;
import PlatformManager.PlatformManagerWrapper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import callbackmanager.ICallback;

import com.google.gdata.client.GoogleService;
import com.google.gdata.data.Entry;
import com.google.gdata.data.PlainTextConstruct;
import com.google.gdata.util.ServiceException;
import com.telterel.PostWritingActivity.ePostType;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import controllers.ListCellController;
import controllers.MenusController;
import controllers.PostController;

import data.DataManager;

import enums.eActionbarDisplayStates;
import enums.eHttpMethodType;

import exceptions.NoHttpParamsException;
import exceptions.NullInputStreamException;

import flurry.FlurryHelper;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import models.Member;
import models.Mysiteapp;
import models.NewPostParamaters;
import models.NewPostPreviewParamaters;
import models.Post;
import models.Postedit;

import networking.NetworkRequestObject;
import networking.SpannedTextAsyncConverter;

import preferencesmanager.PreferenceManager;

import utils.AppUtils;
import utils.Constants;
import utils.MSAListAdapter;

import wrappers.PostViewFullWrapper;

public class PostPreviewActivity extends MSAActivity
{
	
	/**
	 * Background send for the site's own endpoints. params[0] must be an ePostType: it is the
	 * requested action and also the default result. The outcome is passed to onPostExecute. The
	 * task reads and writes the outer activity's newPostParamaters, mPostId and mLatestPost, so
	 * those values carry over between sends from the same activity.
	 */
	public class PostPublishTask extends AsyncTask<Object, Void, ePostType>
	{
		ICallback mCallback;
		ProgressDialog publishDialog;
		String mCurrentDisplayMsg;
		boolean connected = false;
		Context mCtx;

		public PostPublishTask(Context ctx)
		{
			mCtx = ctx;
		}

		/**
		 * Dismisses publishDialog before taking the new context. publishProgress then schedules
		 * onProgressUpdate on the UI thread.
		 */
		public void setContext(Context ctx)
		{
			publishDialog.dismiss();
			publishDialog = null;
			mCtx = ctx;
			publishProgress();
		}

		public void SetCallback(ICallback callback)
		{
			mCallback = callback;
		}

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected void onProgressUpdate(Void... progress)
		{
			if (publishDialog == null && mCtx != null)
			{
			}
		}

		@Override
		protected ePostType doInBackground(Object... params)
		{
			Log.d("ConnectToInternetCheckTask", "doInBackground");			
			ePostType pStatusToSet = (ePostType)params[0];			
			try
			{					
				// nl2br is applied before the length check below, so the check tests the converted
				// content.
				String postContent = AppUtils.nl2br(newPostPreviewParamaters.getContent());
				String postTitle = newPostPreviewParamaters.getTitle();
				String postTags = newPostPreviewParamaters.getTags();
				
				// check if there's content to post, if none - abort
				if (postContent.length() > 0 && postTitle.length() > 0)
				{
					// Holds the response of the init request and later the response of the publish
					// request.
					Mysiteapp mysiteapp;
					// if this is a new post, first get the data
					if (mPostId == null)
					{
						// Runs only while mPostId is null, so only on this activity's first send.
						// A GET to the init endpoint returns a Postedit whose fields seed
						// newPostParamaters.
						NetworkRequestObject networkRequestObject = new NetworkRequestObject();
						networkRequestObject.setUrl(PreferenceManager.DATA.getBaseUrl() + getResources().getString(R.string.newpostInitDataExtension));
						networkRequestObject.setHttpMethod(eHttpMethodType.Get);
						mysiteapp = (Mysiteapp) DataManager.GetSyncData(networkRequestObject);
						
						Postedit postEdit = (Postedit) AppUtils.GetFirstInstanceOfClassFromArray(Postedit.class, mysiteapp.GetChildren());
						newPostParamaters = NewPostParamaters.populateNewPostParamatersFromPostEditObj(postEdit);
						
						// make sure the post doesn't already have an ID
						mPostId = "";
					}					
					
					// Seconds are fixed at "00". The other parts are built by string
					// concatenation, so minute 5 is sent as "5", not "05".
					newPostParamaters.setTimeDateParameters("00", "" + newPostPreviewParamaters.getmMinute(), "" + newPostPreviewParamaters.getmHour(), 
															"" + newPostPreviewParamaters.getmDay(), "" + newPostPreviewParamaters.getmMonth(), "" + newPostPreviewParamaters.getmYear());
					
					String postType;
					// PREVIEW and DRAFT both send "draft". Any other action returns at once with
					// the value it came with, and no publish request is sent.
					switch (pStatusToSet)
					{						
						case PREVIEW:
						case DRAFT:
							postType = "draft";
							break;
						case PUBLISH:							
							postType = "publish";
							break;
						default:
							return pStatusToSet;						
					}
					
					// Holds "" for a first post, or the post_ID from an earlier successful
					// response, so a later send carries the same id.
					newPostParamaters.setTemp_ID(mPostId);					
					newPostParamaters.setHidden_post_password("");
					newPostParamaters.setHidden_post_sticky("");
					newPostParamaters.setHidden_post_visibility("public");
					newPostParamaters.setHidden_post_status(postType);					
					newPostParamaters.setPost_status(postType);					
					newPostParamaters.setSticky("");
					newPostParamaters.setVisibility("public");
					newPostParamaters.setContent(postContent);
					newPostParamaters.setPost_title(postTitle);
					newPostParamaters.setTags_input(postTags);					
										
					// Second request: the whole field set is posted form-encoded to the publish
					// endpoint.
					NetworkRequestObject networkRequestObject = new NetworkRequestObject();
					networkRequestObject.setUrl(PreferenceManager.DATA.getBaseUrl() + getResources().getString(R.string.newpostPublishExtension));
					networkRequestObject.setHttpMethod(eHttpMethodType.Post); 
					networkRequestObject.setHttpPostParams(newPostParamaters.FieldsToHttpPostParamsString());
					
					mysiteapp = (Mysiteapp) DataManager.GetSyncData(networkRequestObject);
	
					// A null response becomes FAILED by way of the generic catch below.
					if (mysiteapp == null)
					{
						pStatusToSet = ePostType.FAILED;
						throw new Exception();
					}
					
					//Set the latest Post here
					Postedit postEdit = (Postedit) AppUtils.GetFirstInstanceOfClassFromArray(Postedit.class, mysiteapp.GetChildren());
					// The first Postedit child of the response is kept. Its post_ID and the sent
					// status are reused by the next send.
					mLatestPost = postEdit;
					
					//Set the post ID 
					mPostId = mLatestPost.post_ID;
					
					//set original_post_status
					newPostParamaters.setOriginal_post_status(postType);
				}
				else
				{
					pStatusToSet = ePostType.NOT_VALID;					
				}
			}
			catch (NoHttpParamsException j)
			{
				pStatusToSet = ePostType.FAILED;
			}
			catch (NullInputStreamException j)
			{
				pStatusToSet = ePostType.FAILED;
			}
			catch (Exception e)
			{
				// Any other exception also ends as FAILED, including a failed cast or a missing
				// Postedit child.
				pStatusToSet = ePostType.FAILED;
			}
			return pStatusToSet;			
		}
		

		@Override
		protected void onPostExecute(ePostType postType)
		{
			Log.d("ConnectToInternetCheckTask", "onPostExecute");
			// Runs on the UI thread and is shared by every subclass, because none of them
			// overrides it. For PUBLISH the callback dismisses the dialog. NOT_VALID and FAILED
			// dismiss mProgressDialog here and show an alert built on mCtx. PREVIEW and DRAFT
			// reach the default branch and leave the dialog open.
			switch (postType)
			{		
				case PUBLISH:
					mCallback.Callback();
					break;
				case NOT_VALID:
					mProgressDialog.dismiss();
					new AlertDialog.Builder(mCtx).setMessage(R.string.post_writing_not_valid)
												 .setPositiveButton(getResources().getString(R.string.ok), null).show();
					break;					
				case FAILED:
					mProgressDialog.dismiss();
					new AlertDialog.Builder(mCtx).setMessage(R.string.post_publishing_failed)
							 .setPositiveButton(getString(R.string.ok), null).show();
					break;
				default:
					break;
			}
		}

	}
	
	/**
	 * Sends title, content and tags in a single POST to the blog's post-new.php page. It reuses
	 * the parent's onPostExecute.
	 */
	public class DotComPostPublishTask extends PostPublishTask
	{
		private final String NEW_POST_POSTFIX_DOT_COM = "post-new.php";
		ICallback mCallback;
		ProgressDialog publishDialog;
		String mCurrentDisplayMsg;
		boolean connected = false;
		Context mCtx;

		public DotComPostPublishTask(Context ctx)
		{
			super(ctx);
		}
		
		@Override
		protected ePostType doInBackground(Object... params) {
			ePostType pStatusToSet = (ePostType)params[0];			
			String postContent = AppUtils.nl2br(newPostPreviewParamaters.getContent());
			String postTitle = newPostPreviewParamaters.getTitle();
			String postTags = newPostPreviewParamaters.getTags();
			try
			{					
				String baseUrl = PreferenceManager.DATA.getBaseUrl();
				String postUrl = null;
				String blogName = null;
				
				if(baseUrl != null){
					blogName = baseUrl.split("\\?")[0];
				}
				
				if(!blogName.endsWith("/")){
					blogName += "/";
				}
				
				// The base URL is read again here. If it has no '?', index 1 throws, and if it is
				// null the endsWith call above throws. Both cases are caught below and give
				// FAILED.
				baseUrl = PreferenceManager.DATA.getBaseUrl().split("\\?")[1];
				
				if (baseUrl.endsWith("/"))
				{
					baseUrl = baseUrl.substring(0, baseUrl.length()-1);
				}
				
				postUrl = blogName + NEW_POST_POSTFIX_DOT_COM + "?" + baseUrl;
													
				NetworkRequestObject networkRequestObject = new NetworkRequestObject();
				networkRequestObject.setUrl(postUrl);
				networkRequestObject.setHttpMethod(eHttpMethodType.Post); 
				// Each value is URL-encoded as UTF-8, and every pair, the first included, starts
				// with '&'.
				networkRequestObject.setHttpPostParams("&post_title=" + URLEncoder.encode(postTitle, "UTF-8") + "&content=" + URLEncoder.encode(postContent, "UTF-8")
						+ "&tags_input=" + URLEncoder.encode(postTags, "UTF-8"));
										
				DataManager.GetSyncData(networkRequestObject);	
				
			}

			catch (Exception e)
			{
				Log.d("TelteRel", "There was an error when writing a post");
				e.printStackTrace();
				pStatusToSet = ePostType.FAILED;
			}
			// The response is not inspected. The requested status is returned unless building or
			// sending the request throws, which gives FAILED.
			return pStatusToSet;			
		}
	}
	
	/**
	 * Creates a GData Entry with plain-text title and content and inserts it into the feed at the
	 * base URL. It uses the GoogleService held by the shared manager, which must be a
	 * BloggerPlatformManager. Tags are not sent.
	 */
	public class BloggerPostPublishTask extends PostPublishTask
	{
		ICallback mCallback;
		ProgressDialog publishDialog;
		String mCurrentDisplayMsg;
		boolean connected = false;
		Context mCtx;

		public BloggerPostPublishTask(Context ctx)
		{
			super(ctx);
		}

		@Override
		protected ePostType doInBackground(Object... params)
		{
			ePostType pStatusToSet = (ePostType)params[0];			
			String postContent = AppUtils.nl2br(newPostPreviewParamaters.getContent());
			String postTitle = newPostPreviewParamaters.getTitle();
			
			Entry myEntry = new Entry();
			
			myEntry.setTitle(new PlainTextConstruct(postTitle));
			myEntry.setContent(new PlainTextConstruct(postContent));
			
			GoogleService myService = ((BloggerPlatformManager)PlatformManagerWrapper.getSharedManager()).getGoogleServiceInstance();							
			try
			{
				// A malformed base URL throws MalformedURLException, an IOException, and so gives
				// FAILED.
				URL postUrl = new URL(PreferenceManager.DATA.getBaseUrl());
				myService.insert(postUrl, myEntry);
			}
			catch (ServiceException e)
			{
				Log.d("TelteRel", String.valueOf(e.getMessage()));
				e.printStackTrace();
				pStatusToSet = ePostType.FAILED;
			}
			catch (IOException e)
			{
				Log.d("TelteRel", String.valueOf(e.getMessage()));
				e.printStackTrace();
				pStatusToSet = ePostType.FAILED;
			}
			catch (Exception e)
			{
				Log.d("TelteRel", String.valueOf(e.getMessage()));
				e.printStackTrace();
				pStatusToSet = ePostType.FAILED;
			}	
			return pStatusToSet;			
		}
	}
	
	Post post;
	
	/**
	 * Built from the init response on the first send of the site task, then changed in place and
	 * reused by each later send.
	 */
	NewPostParamaters newPostParamaters;
	
	/**
	 * Loaded in onCreate and read by every task when it sends.
	 */
	NewPostPreviewParamaters newPostPreviewParamaters;
	
	private LinearLayout mMainLayout;	
	private ActivityHelper mActivityHelper;
	
	private ProgressDialog mProgressDialog;
	
	private Postedit mLatestPost;
	
	/**
	 * Stays null until the site task's first send. After that it holds "" or the post_ID returned
	 * by the server.
	 */
	private String mPostId;
	
	
	/**
	 * Run on PUBLISH by a task that received it through SetCallback. Dismissal goes through
	 * runOnUiThread because the caller's thread is not assumed. NEW_POST_ADDED is set both on the
	 * intent and in DataManager before the main page opens and this activity finishes.
	 */
	ICallback publishCallback = new ICallback()
	{
		@Override	
		public void Callback()
		{
			runOnUiThread(new Runnable()
			{
				
				@Override
				public void run()
				{
					mProgressDialog.dismiss();					
				}
			});		
						
			final Intent i = new Intent(PostPreviewActivity.this, MainPageActivity.class);
					
			i.putExtra(Constants.NEW_POST_ADDED, true);			
			DataManager.SetSyncronizedObjByClass(Constants.NEW_POST_ADDED, 1);
			
			startActivity(i);			
			finish();
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the root layout so onStart and onStop can turn its images on and off.
		mMainLayout = (LinearLayout) findViewById(R.id.MainLayoutRoot);
		
		LinearLayout mainLayoutRoot = (LinearLayout) findViewById(R.id.MainLayoutRoot);
		
		MenusController menusController = new MenusController();
		menusController.initActionbar(mainLayoutRoot, eActionbarDisplayStates.PUBLISH_ONLY);
			
		// The action bar is set up in PUBLISH_ONLY state, and its new-post icon acts as the
		// publish button.
		ImageView publishPostIcon = (ImageView)findViewById(R.id.title_newpost);
		publishPostIcon.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{				
				postToWP(ePostType.PUBLISH);
			}
		});
		
		ListView list = (ListView) findViewById(R.id.OtherPageList);
		
		// Any failure while loading the stored preview or building the row closes the activity.
		// This includes a wrong type under "postPrevParams" and a preview with no member.
		try
		{	
			newPostPreviewParamaters = DataManager.GetObjByIdentifierWithCast("postPrevParams", NewPostPreviewParamaters.class, false);
			
			PostController mainPostController = collectNewPostDataAndReturnPostController(newPostPreviewParamaters);	
			
			ArrayList<ListCellController> listItems = new ArrayList<ListCellController>();
			listItems.add(mainPostController);
			
			list.setAdapter(new MSAListAdapter(this, listItems));
		}
		catch (ClassCastException e)
		{
			finish();
		}
		catch (UnsupportedOperationException e)
		{
			finish();
		} 
		catch (Exception e1)
		{
			finish();
		} 
	}
	

	public void displayActivity()
	{
				
	}
	
	@Override
	protected void onResume()
	{
	    super.onResume();	    
	}
	
	public void ShowMenu()
	{
	}
	

	@Override
	public void setLayout()
	{
		// The ads placement chooses the layout resource. Any state other than NONE, TOP or BOTTOM
		// leaves the layout unset.
		switch (PreferenceManager.APPEARANCE.getAdsState())
		{
		case NONE:
			setLayoutResource(R.layout.main_ad_none);
			break;
		case TOP:
			setLayoutResource(R.layout.main_ad_top);
			break;
		case BOTTOM:
			setLayoutResource(R.layout.main_ad_bottom);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Starts the analytics session and turns on the layout's images. onStop reverses both in the
	 * opposite order.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryHelper.startSession(this);	
		PreferenceManager.ActivateImages(mMainLayout);
	}
	
	@Override
	protected void onStop() 
	{
	   super.onStop();	
	   PreferenceManager.DeActivateImages(mMainLayout);
	   FlurryHelper.stopSession(this);
	}
	
	/********** Execute ATASK ************/	
	private void postToWP(ePostType action)
	{
		// The helper is created once on first publish and reused on later taps.
		if (mActivityHelper == null)
		{
			mActivityHelper = new ActivityHelper();
		}	
		
		//Wrap the publishing in the required method
		PlatformManagerWrapper.getSharedManager().ExecuteNewPostTask(publishCallback, mActivityHelper, action, this);		
		
		 // The dialog is indeterminate and not cancelable, so it stays up until the callback, or
		 // onPostExecute on NOT_VALID or FAILED, dismisses it.
		 runOnUiThread(new Runnable() {
		        public void run() {
		        	mProgressDialog = ProgressDialog.show(PostPreviewActivity.this, null, getString(R.string.post_writing_publishing_dialog_title), true, false); 
		        }
		 });
	}
	
	/**
	 * Builds a Post used only for display. It has no thumbnail, zero comments and comments closed,
	 * and its time is the current local time in the "MM/dd/yy hh:mm aaa" format rather than a time
	 * from the preview.
	 */
	private PostController collectNewPostDataAndReturnPostController(NewPostPreviewParamaters newPostPreviewParamaters)
	{	
		String postContent = newPostPreviewParamaters.getContent();
		String postTitle = newPostPreviewParamaters.getTitle();
		
		Post post = new Post();
		
		post.setContent(postContent);	
		post.setTitle(postTitle);
		post.setSpannedTitle(SpannedTextAsyncConverter.ParseStringToSpanned(postTitle));
		post.setThumb_url("");
		post.setComments_num("0");
		post.setComments_open("false");
		
		Member userInfo;		
		// The member must be non-null. Otherwise the next line throws, and onCreate then finishes
		// the activity.
		userInfo = newPostPreviewParamaters.getMember();		
		userInfo.setSpannedName(SpannedTextAsyncConverter.ParseStringToSpanned(userInfo.getName()));
		// The member is attached both as a child and as the post's member. Its name is first
		// converted to spanned text for the row.
		post.AddChild(userInfo);
		post.setMember(userInfo);
		
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy hh:mm aaa");
		post.setTime(sdf.format(cal.getTime()));
			
		PostController pController = new PostController();
		pController.setPost(post);
		pController.SetWrapperClass(PostViewFullWrapper.class);
		
		return pController;
	}	


}
