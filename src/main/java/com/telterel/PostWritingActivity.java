/*
 * An Android screen for writing a blog post (title, body and comma- or semicolon-separated tags
 * across three tab panes) and sending it as a preview, draft, immediate post or scheduled post.
 * The Post and Cancel buttons open option dialogs whose choices lead to postToWP, which hands the
 * requested ePostType, publishCallback and a fresh ActivityHelper to the shared platform manager
 * and shows a progress dialog. The nested PostPublishTask subclasses do the network work in
 * doInBackground, and onPostExecute maps the result to navigation or an alert. The ActivityHelper
 * is kept across configuration changes so a running publish task can be reattached in onCreate.
 */
package com.telterel;

import PlatformManager.BloggerPlatformManager;
import PlatformManager.PlatformManagerWrapper;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import callbackmanager.ICallback;

import com.google.gdata.client.GoogleService;
import com.google.gdata.data.Entry;
import com.google.gdata.data.PlainTextConstruct;
import com.google.gdata.util.ServiceException;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import controllers.MenusController;

import data.DataManager;

import enums.eActionbarDisplayStates;
import enums.eHttpMethodType;

import exceptions.NoHttpParamsException;
import exceptions.NullInputStreamException;

import flurry.FlurryHelper;

import interfaces.ISideMenuIdentifier;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import models.Member;
import models.Mysiteapp;
import models.NewPostParamaters;
import models.NewPostPreviewParamaters;
import models.Postedit;
import models.User;

import networking.ConnectivityManager;
import networking.NetworkRequestObject;

import preferencesmanager.PreferenceManager;

import utils.AppUtils;
import utils.Constants;
import utils.MSAResources;

public class PostWritingActivity extends MSAActivity implements	ISideMenuIdentifier {
	Button postItButton = null;
	Button cancelItButton = null;

	LinearLayout postTitle = null;
	LinearLayout postBodyContent = null;
	LinearLayout postTags = null;
	LinearLayout tabBottomSeperator = null;

	/**
	 * Tags collected from the tag field by the text watcher; the list view shows this list, and
	 * entries are only ever appended.
	 */
	List<String> tags = new ArrayList<String>();
	/**
	 * Offset in the tag text where the next tag begins; after a tag is added it equals the text
	 * length at that moment.
	 */
	int startTagIndex = 0;
	/**
	 * Maps each tab label view to its content pane; mTabSeperators maps the same label to its
	 * separator bar, so both maps must hold the same keys for initTabs to work.
	 */
	Map<View, View> mTabs = new HashMap<View, View>();
	Map<View, View> mTabSeperators = new HashMap<View, View>();

	CharSequence[] postingOptions = null;
	CharSequence[] cancelOptions = null;

	EditText mPostTitleEditText = null;
	EditText mPostContentEditText = null;
	EditText mPostTagsEditText = null;
	ListView tagsListView = null;
	AlertDialog.Builder builder;
	TextView postTitleTab;
	TextView postBodyTab;
	TextView postTagsTab;
	/**
	 * The m-prefixed date fields take the picker's choice and feed the post time and the preview;
	 * the s-prefixed ones start at the current time and are the values the pickers open on and the
	 * schedule parameters.
	 */
	private int mYear;
	private int sYear;
	private int mMonth;
	private int sMonth;
	private int mDay;
	private int sDay;
	private int mHour;
	private int sHour;
	private int mMinute;
	private int sMinute;
	private Postedit mLatestPost;
	private ActivityHelper mActivityHelper;
	private ProgressDialog mProgressDialog;
	/**
	 * Null until the first request fetches the new-post form data, then an empty string, then the
	 * post_ID the server returned, which is sent as the temp ID on later requests.
	 */
	private String mPostId;
	private boolean turnRTL = false;
	NewPostParamaters newPostParamaters;
	/**
	 * Set once a date is picked; it relabels the second Post option and makes callBackListener
	 * send SCHEDULE_POST instead of PUBLISH.
	 */
	private boolean isSCPost =false;

	private RelativeLayout mMainLayoutRoot = null;
	private MenusController mMenusController = null;

	View.OnClickListener onPostItClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Index 1 always exists because initFields builds the options with two or three
			// entries; only its label changes here.
			if( isSCPost){
				postingOptions[1]=getString(R.string.post_writing_Post_Scheduled);
			}else{
				postingOptions[1]=getString(R.string.post_writing_Post_Now);
			}
			
			builder = new AlertDialog.Builder(PostWritingActivity.this)
			.setTitle(getString(R.string.post_writing_Post_label))
			.setItems(postingOptions, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Choice 0 previews locally, 1 posts only when a connection is found, and 2
					// starts date then time picking; option 2 exists only when the platform allows
					// scheduling.
					if(which==0)
						previewCallback();
					else if(which==1) {
						if (ConnectivityManager.IsDeviceConnectedToInternet(null))
							callBackListener.Callback();
					}
					else if( which==2)
						startScheduledPublish();
				}
			});
			builder.show();
		}

	};
	/**
	 * Chooses the request type from isSCPost, so after a date was picked the same "post" option
	 * sends a scheduled post.
	 */
	ICallback callBackListener =new ICallback() {

		@Override
		public void Callback() {
			if(!isSCPost)
				postToWP(ePostType.PUBLISH);
			else
				postToWP(ePostType.SCHEDULE_POST);
		}
	};

	View.OnClickListener onCancelItClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			builder = new AlertDialog.Builder(PostWritingActivity.this)
			.setTitle(getString(R.string.cancel))
			.setItems(cancelOptions, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Choice 0 sends the text as a draft; choice 1 asks for confirmation and then
					// just closes the screen without any request.
					if(which==0)
						postToWP(ePostType.DRAFT);
					else if(which==1)
					{
						new AlertDialog.Builder(PostWritingActivity.this)
						.setTitle(getResources().getString(R.string.are_you_sure_question))
						.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						})
						.setNegativeButton(getResources().getString(R.string.cancel), null).show();
					}
				}
			});
			builder.show();
		}

	};



	/**
	 * PREVIEW, DRAFT, PUBLISH and SCHEDULE_POST are requested actions, which a task returns
	 * unchanged on success; NOT_VALID and FAILED are only produced as task results.
	 */
	public enum ePostType {
		PREVIEW,
		DRAFT,
		PUBLISH,
		NOT_VALID,
		FAILED,
		SCHEDULE_POST
	};

	/**
	 * Runs from onPostExecute after a PUBLISH or SCHEDULE_POST result; it closes the progress
	 * dialog, flags the new post both as an intent extra and in DataManager, and returns to the
	 * main page.
	 */
	ICallback publishCallback = new ICallback() {

		@Override
		public void Callback() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mProgressDialog.dismiss();
				}
			});
			Intent intent = new Intent(PostWritingActivity.this, MainPageActivity.class);
			intent.putExtra(Constants.NEW_POST_ADDED, true);
			// REORDER_TO_FRONT brings an existing main page instance forward instead of stacking a
			// new one on top of this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			DataManager.SetSyncronizedObjByClass(Constants.NEW_POST_ADDED, 1);
			startActivity(intent);
			finish();
		}

	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			initTabs(v);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.new_post_writing);
		// initControls must come before createMenus, since the action bar is built on the root
		// layout it looks up.
		initControls();
		initFields();
		createMenus();
		LinearLayout tabBottomSeperatorPostTitle = (LinearLayout) findViewById(R.id.tabBottomSeperatorPostTitle);
		LinearLayout postTitle = (LinearLayout) findViewById(R.id.writePost_PostTitleTab);									
		postTitleTab= (TextView) findViewById(R.id.tabPostTitle);
		postTitleTab.setText(R.string.post_writing_title_tab_label);
		mPostTitleEditText = (EditText) findViewById(R.id.writePost_title_content);
		// The title pane follows the app's RTL appearance setting, while the body and tag panes
		// follow turnRTL.
		if(PreferenceManager.APPEARANCE.isRTL())
			mPostTitleEditText.setGravity(Gravity.RIGHT);
		mPostTitleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// The keyboard's "next" action on the title moves to the body tab, and on the body
				// moves to the tags tab.
				if (actionId == EditorInfo.IME_ACTION_NEXT){
					initTabs(postBodyTab);
					handled = true;
				}
				return handled;
			}
		});
		mTabs.put(postTitleTab, postTitle);
		mTabSeperators.put(postTitleTab, tabBottomSeperatorPostTitle);

		LinearLayout tabBottomSeperatorPostBody = (LinearLayout) findViewById(R.id.tabBottomSeperatorPostBody);
		LinearLayout postBodyContent = (LinearLayout) findViewById(R.id.writePost_PostBodyTab);

		postBodyTab= (TextView) findViewById(R.id.tabPostBody);
		postBodyTab.setText(R.string.post_writing_content_tab_label);
		mPostContentEditText = (EditText) findViewById(R.id.writePost_body_content);
		if(turnRTL)
			mPostContentEditText.setGravity(Gravity.RIGHT);
		mPostContentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT){
					initTabs(postTagsTab);
					handled = true;
				}
				return handled;
			}
		});
		mTabs.put(postBodyTab, postBodyContent);
		mTabSeperators.put(postBodyTab,tabBottomSeperatorPostBody);

		LinearLayout tabBottomSeperatorPostTags= (LinearLayout) findViewById(R.id.tabBottomSeperatorPostTags);
		LinearLayout postTags = (LinearLayout) findViewById(R.id.writePost_tagTab);

		postTagsTab= (TextView) findViewById(R.id.tabPostTags);
		postTagsTab.setText(R.string.post_writing_tags_tab_label);
		mPostTagsEditText = (EditText) findViewById(R.id.writePost_tag_content);
		if(turnRTL)
			mPostTagsEditText.setGravity(Gravity.RIGHT);
		mPostTagsEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.v("TAG", "onTextChanged");
				// Fires when the text ends in ',' or ends in ';' with at least two characters (&&
				// binds before ||); the startTagIndex check skips a call whose length equals the
				// end of the last added tag.
				if(s!=null&&s.length()>0&&((s.charAt(s.length()-1)==',')||s.charAt(s.length()-1)==';'&&s.length()>1))
					if(startTagIndex!=s.length()){
						// Text deleted back past the last tag: the tag starts after the last
						// separator left before the one just typed.
						if(startTagIndex>s.length())
							startTagIndex = Math.max(s.toString().lastIndexOf(',', s.length()-2), s.toString().lastIndexOf(';', s.length()-2)) + 1;
						// The tag is the text between startTagIndex and the separator; e.g. with
						// "a,b," and startTagIndex 2 this yields "b" and then moves startTagIndex
						// to 4.
						Spanned sTag  = (Spanned) s.subSequence(startTagIndex, s.length()-1);
						String tag = sTag.toString();
						tags.add(tag);
						startTagIndex = s.length();
						if(tagsListView.getChildCount()>0)
							tagsListView.removeViews(0, tagsListView.getChildCount()-1);
						// A new adapter over the whole tags list replaces the old one, so the list
						// always shows every collected tag.
						tagsListView.setAdapter(new ArrayAdapter<String>(PostWritingActivity.this, android.R.layout.simple_list_item_1, tags));
					}

			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.v("TAG", "afterTextChanged");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.v("TAG", "beforeTextChanged");
			}
		});
		mTabs.put(postTagsTab, postTags);
		tagsListView = (ListView) findViewById(R.id.tag_list);
		mTabSeperators.put(postTagsTab,tabBottomSeperatorPostTags);

		// HashMap order is not defined, so initTabSelection focuses whichever pane comes first;
		// initTabs(postTitleTab) afterwards makes the title tab the selected one regardless.
		initTabSelection();
		// Must run after all three tabs are put in mTabs, since it only attaches listeners to keys
		// already present.
		attachListenersToTabs();
		initTabs(postTitleTab);

		// Both date sets start at the moment the screen is created; Calendar.MONTH is zero-based,
		// so March is stored as 2.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		sYear = c.get(Calendar.YEAR);
		sMonth = c.get(Calendar.MONTH);
		sDay = c.get(Calendar.DAY_OF_MONTH);
		sHour = c.get(Calendar.HOUR_OF_DAY);
		sMinute = c.get(Calendar.MINUTE);

		cancelItButton = (Button) findViewById(R.id.posting_cancel_button);
		postItButton = (Button) findViewById(R.id.posting_button);
		postItButton.setOnClickListener(onPostItClickListener);
		cancelItButton.setOnClickListener(onCancelItClickListener);


		// After a rotation the retained helper is handed back; a still-running publish task gets
		// the new screen's callback and the progress dialog is shown again.
		mActivityHelper = (ActivityHelper)getLastNonConfigurationInstance();		
		if (mActivityHelper == null)
			mActivityHelper = new ActivityHelper();
		else {
			ArrayList<Class<?>> runningTasks = mActivityHelper.GetRunningTasks();
			for (Class<?> currentRunningTask : runningTasks) {
				// Matches only when the registered class is exactly PostPublishTask, not one of
				// its subclasses.
				if (currentRunningTask == PostPublishTask.class) {
					((PostPublishTask)mActivityHelper.GetTask(currentRunningTask)).SetCallback(publishCallback);
					mProgressDialog = ProgressDialog.show(this, null, getString(R.string.post_writing_publishing_dialog_title), true, false);
				}
			}
		}

	}

	private void initFields() {
		mMenusController = new MenusController();		
		// The third "scheduled publish" choice is offered only when the current platform manager
		// reports it can schedule.
		if (PlatformManagerWrapper.getSharedManager().canScheduleNewPost()) {
			postingOptions = new  CharSequence[] {getString(R.string.post_writing_Preview),getString(R.string.post_writing_Post_Now), getString(R.string.post_writing_Scheduled_Publish)};
		} else {
			postingOptions = new  CharSequence[] {getString(R.string.post_writing_Preview),getString(R.string.post_writing_Post_Now)};
		}
		cancelOptions = new  CharSequence[] {getString(R.string.post_writing_Save_draft), getString(R.string.post_writing_Delete_draft)};		
	}

	private void createMenus() {
		mMenusController.initActionbar(mMainLayoutRoot, eActionbarDisplayStates.NONE);
	}

	private void initControls() {
		mMainLayoutRoot = (RelativeLayout) findViewById(R.id.MainLayoutRoot);		
	}

	/**
	 * Each call replaces the helper with a new one, so onRetainNonConfigurationInstance keeps the
	 * helper of the latest request.
	 */
	private void postToWP(ePostType action){
		mActivityHelper = new ActivityHelper();
		PlatformManagerWrapper.getSharedManager().ExecuteNewPostTask(publishCallback, mActivityHelper, action, this);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The progress dialog is not cancelable; it is dismissed by publishCallback or by
				// the DRAFT, FAILED or NOT_VALID branches of onPostExecute.
				mProgressDialog = ProgressDialog.show(PostWritingActivity.this, null, getString(R.string.post_writing_publishing_dialog_title), true, false);				
			}
		});
	}

	private void savePostAsDraft() {
		// The positive button has no listener, so it only closes the dialog and leaves the editor
		// open for another post; the negative button finishes the screen.
		new AlertDialog.Builder(this).setTitle("Save as Draft").setMessage(getString(R.string.post_writing_Save_As_draft))
		.setPositiveButton(getString(R.string.post_writing_Write_another_post), null)
		.setNegativeButton(getString(R.string.post_writing_to_homepage), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).show();
	}

	private void previewCallback(){
		NewPostPreviewParamaters newPostPreviewParamaters = collectNewPostPreviewParamaters();
		// Preview needs a non-empty title and body; the body is measured after nl2br, which the
		// check treats like the raw text.
		if ((newPostPreviewParamaters.getTitle().length() > 0) && (newPostPreviewParamaters.getContent().length() > 0)) {
			Intent intent = new Intent(this, PostPreviewActivity.class);
			// The preview data travels through DataManager under a fixed key rather than as intent
			// extras.
			DataManager.SetObjByClass("postPrevParams", newPostPreviewParamaters);
			startActivity(intent);
		} else {
			new AlertDialog.Builder(this).setMessage(R.string.post_writing_not_valid) 
			.setPositiveButton(getResources().getString(R.string.ok), null).show();								
		}
	}

	private void startScheduledPublish() {
		createDatePickerDialog();
	}

	private void createTimePickerDialog() {
		boolean is24Hours = DateFormat.is24HourFormat(this);
		new TimePickerDialog(this, mTimeSetListener, sHour, sMinute, is24Hours).show();
	}

	private void createDatePickerDialog() {
		new DatePickerDialog(this, mDateSetListener, sYear, sMonth, sDay).show();
	}


	/**
	 * Picking a date stores it, opens the time picker at once and marks the post as scheduled,
	 * even if the time dialog is then dismissed.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =  new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			createTimePickerDialog();
			isSCPost =true;
		}

	};

	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
			new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
		}
	};

	/**
	 * Base publish task for the site's own form endpoints; it reads the three edit fields, and
	 * subclasses override only doInBackground, sharing onPostExecute.
	 */
	public class PostPublishTask extends AsyncTask<Object, Void, ePostType> {
		boolean connected = false;
		ICallback mCallback;
		ProgressDialog publishDialog;
		String mCurrentDisplayMsg;
		Context mCtx;

		public PostPublishTask(Context ctx) {
			mCtx = ctx;
		}

		public void setContext(Context ctx) {
			publishDialog.dismiss();
			publishDialog = null;
			mCtx = ctx;
			publishProgress();
		}

		/**
		 * Must be called before a PUBLISH or SCHEDULE_POST result reaches onPostExecute, which
		 * invokes this callback without a null check.
		 */
		public void SetCallback(ICallback publishCallback) {
			mCallback = publishCallback;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Void... values) {
			if (mCtx == null)
				return;
		}

		@Override
		protected ePostType doInBackground(Object... arg0) {
			Log.d("ConnectToInternetCheckTask",
					"doInBackground");

			ePostType type = (ePostType) arg0[0];
			try {
				String postContent = AppUtils
						.nl2br(mPostContentEditText.getText().toString());
				String postTitle = mPostTitleEditText.getText().toString();
				String postTags = mPostTagsEditText.getText().toString();
				// Title and post-nl2br content must both be non-empty; otherwise no request is
				// made and NOT_VALID is returned.
				if (postContent.length() > 0 && postTitle.length() > 0) {
					// Only the first request of this screen fetches the form defaults; if that GET
					// returns null, GetChildren throws, the catch yields FAILED and mPostId stays
					// null, so the next attempt fetches again.
					if (mPostId == null) {
						NetworkRequestObject networkRequestObject = new NetworkRequestObject();
						networkRequestObject
						.setUrl(PreferenceManager.DATA
								.getBaseUrl()
								+ getResources()
								.getString(
										R.string.newpostInitDataExtension));
						networkRequestObject
						.setHttpMethod(eHttpMethodType.Get);
						Mysiteapp mysiteapp = (Mysiteapp) DataManager
								.GetSyncData(networkRequestObject);
						Postedit postEdit = (Postedit) AppUtils
								.GetFirstInstanceOfClassFromArray(Postedit.class,
										mysiteapp.GetChildren());
						newPostParamaters = NewPostParamaters
								.populateNewPostParamatersFromPostEditObj(postEdit);
						// The empty string marks the defaults as loaded and is sent as the temp ID
						// until the server returns a real post_ID.
						mPostId = "";
					}
					// Sets the date and time parameters- taken from a Date
					// and Time picker
					newPostParamaters.setTimeDateParameters("00",
							"" + mMinute, "" + mHour, "" + mDay, ""
									+ (mMonth + 1), "" + mYear);

					Log.d("POST_TIME", "00" + mMinute + ":"
							+ mHour + " " + mDay + "/" + mMonth + "/"
							+ mYear);
					String postStatus;
					String publish = null;

					// SCHEDULE_POST has no break: it sets the schedule fields and then shares the
					// "draft" status with PREVIEW and DRAFT, while publish stays null for every
					// other type.
					switch (type) {
					case PUBLISH:
						postStatus = "publish";
						break;
					case SCHEDULE_POST:
						publish = "Schedule";
						newPostParamaters.setOriginal_post_status("auto-draft");
						// Unlike setTimeDateParameters above, the month here is passed without
						// adding one.
						newPostParamaters.setTimeDateParametersForSC("00", ""  + sMinute, ""  + sHour, ""+ sDay, ""  + sMonth, "" + sYear);
					case PREVIEW:
					case DRAFT:
						postStatus = "draft";
						break;
					default:
						return type;
					}
					newPostParamaters.setTemp_ID(mPostId);
					newPostParamaters.setHidden_post_password("");
					newPostParamaters.setHidden_post_sticky("");
					newPostParamaters
					.setHidden_post_visibility("public");
					newPostParamaters.setHidden_post_status(postStatus);
					newPostParamaters.setPost_status(postStatus);
					newPostParamaters.setSticky("");
					newPostParamaters
					.setVisibility("public");
					newPostParamaters.setContent(postContent);
					newPostParamaters.setPost_title(postTitle);
					newPostParamaters.setTags_input(postTags);
					newPostParamaters.setPublish(publish);							

					// Collects all the fields to a String that will
					// be sent as part of the post request to WordPress
					NetworkRequestObject networkRequestObject = new NetworkRequestObject();
					networkRequestObject.setUrl(PreferenceManager.DATA.getBaseUrl() + getResources().getString(R.string.newpostPublishExtension));
					networkRequestObject.setHttpMethod(eHttpMethodType.Post);
					networkRequestObject.setHttpPostParams(newPostParamaters
							.FieldsToHttpPostParamsString());
					Mysiteapp mysiteapp = (Mysiteapp) DataManager
							.GetSyncData(networkRequestObject);
					// A null response is turned into an exception so it goes through the same
					// catch that yields FAILED.
					if (mysiteapp == null) {
						type = ePostType.FAILED;
						throw new Exception();
					}
					mLatestPost = (Postedit) AppUtils
							.GetFirstInstanceOfClassFromArray(
									Postedit.class, mysiteapp.GetChildren());
					// Keeping the returned post_ID and status means a later save or publish from
					// this screen refers to the same server-side post.
					mPostId = mLatestPost.post_ID;
					newPostParamaters.setOriginal_post_status(postStatus);
				} else {
					type = ePostType.NOT_VALID;
					return type;
				}


			} catch (NoHttpParamsException e) {
				e.printStackTrace();
				type = ePostType.FAILED;
			} catch (NullInputStreamException e) {
				e.printStackTrace();
				type = ePostType.FAILED;
			} catch (Exception e) {
				e.printStackTrace();
				type = ePostType.FAILED;
			}

			// Any exception, the null-response case included, makes the result FAILED.
			return type;
		}

		@Override
		protected void onPostExecute(ePostType postType) {
			Log.d("ConnectToInternetCheckTask", "onPostExecute");
			// PUBLISH records a successful post and then falls through to the callback that
			// SCHEDULE_POST also uses; the callback dismisses the progress dialog itself.
			switch (postType) {
			case PUBLISH:
				FlurryHelper.updateNewPostCounter(mPostId,true);
			case SCHEDULE_POST:
				mCallback.Callback();
				break;
			case DRAFT:
				mProgressDialog.dismiss();
				savePostAsDraft();
				break;
			case FAILED:
				mProgressDialog.dismiss();
				FlurryHelper.updateNewPostCounter(mPostId,false);
				// The alert is built on the task's stored context, which is the context passed to
				// its constructor.
				new AlertDialog.Builder(mCtx)
				.setMessage(R.string.post_publishing_failed)
				.setPositiveButton(
						PostWritingActivity.this.getString(R.string.ok),
						null).show();
				break;
			case NOT_VALID:
				new AlertDialog.Builder(mCtx)
				.setMessage(R.string.post_writing_not_valid)
				.setPositiveButton(
						PostWritingActivity.this.getResources().getString(
								R.string.ok), null)
								.show();
				// Only this branch releases the task from the helper.
				mProgressDialog.dismiss();
				mActivityHelper.TaskDispatched(this.getClass());
				break;
			case PREVIEW:
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Variant for hosted blogs that posts title, body and tags straight to the hosted new-post
	 * form and ignores the response body; success returns the requested type unchanged.
	 */
	public class DotComPostPublishTask extends PostPublishTask {
		boolean connected = false;
		ICallback mCallback;
		ProgressDialog publishDialog;
		String mCurrentDisplayMsg;
		Context mCtx;

		private final String NEW_POST_POSTFIX_DOT_COM = "post-new.php";

		public DotComPostPublishTask(Context ctx) {
			super(ctx);
		}

		@Override
		protected ePostType doInBackground(Object... arg0) {

			ePostType type = (ePostType) arg0[0];
			String postContent = AppUtils
					.nl2br(mPostContentEditText.getText().toString());
			String postTitle = mPostTitleEditText.getText().toString();
			String postTags = mPostTagsEditText.getText().toString();
			if (postContent.length() > 0 && postTitle.length() > 0) {
				try {
					// The base URL is split at '?': e.g. "A/B?c=1/" gives root "A/B/" and prefix
					// "c=1", so the target becomes "A/B/post-new.php?c=1"; a base URL without '?'
					// throws here and yields FAILED.
					String url = PreferenceManager.DATA.getBaseUrl().split("\\?")[0];
					if (!url.endsWith("/")) {
						url = url + "/";
					}
					String blog_prefix = PreferenceManager.DATA.getBaseUrl()
							.split("\\?")[1];
					if (blog_prefix.endsWith("/"))
						blog_prefix = blog_prefix.substring(0,
								blog_prefix.length() - 1);
					url = url + NEW_POST_POSTFIX_DOT_COM + "?" + blog_prefix;

					NetworkRequestObject networkRequestObject = new NetworkRequestObject();
					networkRequestObject.setUrl(url);
					networkRequestObject.setHttpMethod(eHttpMethodType.Post);
					// Values are form-encoded so that '&' or '=' in the text cannot split the parameters
					networkRequestObject.setHttpPostParams("&post_title="
							+ URLEncoder.encode(postTitle, "UTF-8") + "&content=" + URLEncoder.encode(postContent, "UTF-8")
							+ "&tags_input=" + URLEncoder.encode(postTags, "UTF-8"));
					DataManager.GetSyncData(networkRequestObject);
				} catch (Exception e) {
					Log.d("BlogWriter",
							"There was an error when writing a post");
					e.printStackTrace();
					type = ePostType.FAILED;
				}

			} else {
				type = ePostType.NOT_VALID;
			}
			return type;
		}

	}

	/**
	 * Variant that inserts the post through the Google data client of the Blogger platform
	 * manager; tags are not sent, and success returns the requested type.
	 */
	public class BloggerPostPublishTask extends PostPublishTask {

		boolean connected = false;
		ICallback mCallback;
		ProgressDialog publishDialog;
		String mCurrentDisplayMsg;
		Context mCtx;

		public BloggerPostPublishTask(Context ctx) {
			super(ctx);
		}

		@Override
		protected ePostType doInBackground(Object... arg0) {
			ePostType type = (ePostType) arg0[0];
			String postContent = AppUtils
					.nl2br(mPostContentEditText.getText().toString());
			String postTitle = mPostTitleEditText.getText().toString();

			if (postContent.length() > 0 && postTitle.length() > 0) {
				Entry myEntry = new Entry();
				myEntry.setTitle(new PlainTextConstruct(postTitle));
				myEntry.setContent(new PlainTextConstruct(postContent));
				// The cast requires the shared manager to be a BloggerPlatformManager; it happens
				// before the try, so a mismatch is not turned into FAILED.
				GoogleService myService = ((BloggerPlatformManager)PlatformManagerWrapper.getSharedManager()).getGoogleServiceInstance();
				try {
					// The base URL is used as the feed address; a malformed URL is an IOException
					// and yields FAILED.
					URL postUrl = new URL(PreferenceManager.DATA.getBaseUrl());
					// An insert failure makes the result FAILED.
					myService.insert(postUrl, myEntry);
				} catch (ServiceException e) {
					Log.d("BlogWriter", String.valueOf(e.getMessage()));
					e.printStackTrace();
					type = ePostType.FAILED;
				} catch (IOException e) {
					Log.d("BlogWriter", String.valueOf(e.getMessage()));
					e.printStackTrace();
					type = ePostType.FAILED;
				} catch (Exception e) {
					Log.d("BlogWriter", String.valueOf(e.getMessage()));
					e.printStackTrace();
					type = ePostType.FAILED;
				}

			} else {
				type = ePostType.NOT_VALID;
			}
			return type;
		}

	}

	@Override
	protected void onRestart() {
		Log.d(toString(), "onRestart");
		super.onRestart();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onStart() {
		super.onStart();		
		// onStop undoes these two steps in reverse order, keeping the analytics session and image
		// activation paired with the visible period.
		FlurryHelper.startSession(this);	
		PreferenceManager.ActivateImages(mMainLayoutRoot);
	}

	protected void onStop() {
		super.onStop();
		PreferenceManager.DeActivateImages(mMainLayoutRoot);
		FlurryHelper.stopSession(this);		
	}

	protected void onDestroy() {
		super.onDestroy();				
	}



	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(toString(), "onCreateOptionsMenu");
		// Returning false tells Android not to show an options menu for this screen.
		return false;
	}

	@Override
	public void setLayout() {

	}





	/******** Tabs selection **********/
	private void attachListenersToTabs() {
		for(Map.Entry<View, View> entry : mTabs.entrySet())  
			entry.getKey().setOnClickListener(clickListener);
	}

	/**
	 * Every other tab is dimmed and its pane and separator hidden, then the chosen tab is
	 * highlighted and its pane shown and focused; the view must be one of the mTabs keys or the
	 * map lookups return null.
	 */
	private void initTabs(View selectedTab) {

		for(Map.Entry<View, View> entry : mTabs.entrySet())  
		{
			if(!entry.getKey().equals(selectedTab)){
				entry.getValue().setVisibility(View.GONE);
				entry.getKey().setBackgroundResource(R.drawable.roundshape_commentwriting_tab_background);
				((TextView)entry.getKey()).setTextColor(Color.WHITE);
				mTabSeperators.get(entry.getKey()).setVisibility(View.GONE);
			}
		}
		selectedTab.setBackgroundResource(R.drawable.roundshape_commentwriting_tab);
		((TextView)selectedTab).setTextColor(Color.BLACK);
		mTabs.get(selectedTab).setVisibility(View.VISIBLE);	
		mTabs.get(selectedTab).requestFocus();
		mTabSeperators.get(selectedTab).setVisibility(View.VISIBLE);
	}

	/**
	 * Leaves the first iterated pane focused and styles all other tabs as unselected without
	 * hiding their panes; initTabs does the hiding.
	 */
	private void initTabSelection() {
		boolean firstTabFocused = false;
		for(Map.Entry<View, View> entry : mTabs.entrySet())  
		{
			if(!firstTabFocused)
			{
				firstTabFocused = true;
				entry.getValue().requestFocus();
			}
			else
			{
				entry.getKey().setBackgroundResource(R.drawable.roundshape_commentwriting_tab_background);
				((TextView)entry.getKey()).setTextColor(Color.WHITE);
				mTabSeperators.get(entry.getKey()).setVisibility(View.GONE);
			}
		}
	}
	/********end-of Tabs selection **********/

	public Object onRetainNonConfigurationInstance () {
		// Android hands this object back through getLastNonConfigurationInstance in the recreated
		// screen, which onCreate uses to find a running task.
		return mActivityHelper;
	}

	private NewPostPreviewParamaters collectNewPostPreviewParamaters() {		
		NewPostPreviewParamaters newPostPreviewParamaters = new NewPostPreviewParamaters();
		String postContent = AppUtils.nl2br(mPostContentEditText.getText().toString());
		String postTitle = mPostTitleEditText.getText().toString();
		String postTags = mPostTagsEditText.getText().toString();
		// The user object is read from DataManager; its name and avatar appear as the author in
		// the preview.
		User user = DataManager.GetObjByIdentifierWithCast("User", User.class, false);
		Member member = new Member();
		member.setName(user.getName());
		member.setAvatar(user.getAvatar());
		newPostPreviewParamaters.setContent(postContent);
		newPostPreviewParamaters.setTitle(postTitle);
		newPostPreviewParamaters.setTags(postTags);
		newPostPreviewParamaters.setMember(member);		
		// The preview receives the picked date fields with a zero-based month, as stored by the
		// picker.
		newPostPreviewParamaters.setmMinute(mMinute);
		newPostPreviewParamaters.setmHour(mHour);
		newPostPreviewParamaters.setmDay(mDay);
		newPostPreviewParamaters.setmMonth(mMonth);
		newPostPreviewParamaters.setmYear(mYear);
		return newPostPreviewParamaters ;
	}

	//MARK: not implemented yet
	public void displayActivity() {
	}

	@Override
	public String getActivityId() {
		// The identifier is the localized "new post" string, read through the app's shared
		// resources.
		return MSAResources.Resources.getString(R.string.new_post);
	}

	DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(PostWritingActivity.this, PostPageActivity.class);
			// Opens the page of the last post the server returned, so it depends on a successful
			// request having set mLatestPost.
			intent.putExtra("url", mLatestPost.permalink);
			startActivity(intent);
			finish();
		}

	};

	DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Goes to the main page without the new-post flag that publishCallback adds, then
			// closes this screen.
			Intent intent = new Intent(PostWritingActivity.this, MainPageActivity.class);
			startActivity(intent);
			finish();
		}

	};
	//MARK: not implemented yet
	DialogInterface.OnClickListener neutralButtonListener = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {

		}

	};}
