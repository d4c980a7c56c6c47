/*
 * Downloads and parses a single post page from one URL on a background thread, stores it in
 * DataManager under "PostView", and notifies registered callbacks on the UI thread. On the Blogger
 * platform, when the first parsed item is a post with comments, a second request fetches the
 * comments and appends them to the same list. Progress and errors flow through publishProgress
 * into a bottom progress dialog or an alert, in the same way as the list loader. A null result
 * returns false silently, without an alert. setContext moves the dialogs to a new Context after
 * the old one is dropped.
 */
package asynctasks;

import PlatformManager.PlatformManagerWrapper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import callbackmanager.CallbackManager;
import callbackmanager.ICallback;
import callbackmanager.ICallbackWithObject;

import com.telterel.IActivityHelperNotifier;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import controllers.ListCellController;
import controllers.PostController;

import data.DataManager;

import dataalgorithms.IDataAlgorithm;
import dataalgorithms.PostViewDataAlgorithm;

import enums.eHttpMethodType;
import enums.ePlatformTypes;

import exceptions.NullInputStreamException;

import interfaces.IClean;

import java.util.ArrayList;

import networking.NetworkRequestObject;

import org.xmlpull.v1.XmlPullParserException;

/**
 * PostPageDataLoaderTask is an AsyncTask that downloads 
 * post page data from one url and notifies the registered callbacks
 *
 */
 public class PostPageDataLoaderTask extends AsyncTask<Object, String, Boolean> implements IClean, IActivityHelperNotifier {

	/**
	 * Created by the first ordinary progress message and dismissed on error markers, on setContext
	 * and in onPostExecute.
	 */
	private ProgressDialog mProgressDialog;
	private boolean mIsProgressFeedbackEnable;
	private Context mCtx = null;
	private String mUrl;
	/**
	 * Post result, plus any appended comments. It is passed to the object callbacks and stays null
	 * on failure.
	 */
	private Object mNotifyWithThisObj = null;
	/**
	 * Last published message, replayed by setContext.
	 */
	private String mCurrentDialogMsg;
	/**
	 * Markers compared by onProgressUpdate to choose an alert over a progress message.
	 */
	private static final String XMLERROR = "xml parse error";
	private static final String ERROR = "asyntask error";
	private static final String NOCONTENT = "No Content";
	private CallbackManager mCallbackManager = null;
	private ICallbackWithObject mActivityHelperNotifier = null;
	
	private ICallbackWithObject mUpdateLayoutCallback;
	/**
	 * When true, progress messages are suppressed in both onPreExecute and doInBackground.
	 */
	private boolean mIsPullToRefresh = false; 

	/**
	 * Optional parser, defaulting to PostViewDataAlgorithm. The same algorithm is used for both
	 * the post request and the comment request.
	 */
	private IDataAlgorithm mDataAlgorithm;
	
	/**
	 * C'tor
	 * @param ctx
	 */
	public PostPageDataLoaderTask(Context ctx) {
		this.mCtx = ctx;
	}
	
	/**
	 * C'tor
	 * @param userProgressFeedback
	 */
	public PostPageDataLoaderTask(Context ctx, boolean userProgressFeedback) {
		this.mCtx = ctx;
		this.mIsProgressFeedbackEnable = userProgressFeedback;
	}

	/**
	 * C'tor
	 * @param userProgressFeedback
	 */
	public PostPageDataLoaderTask(Context ctx, boolean userProgressFeedback, String url) {
		this.mCtx = ctx;
		this.mIsProgressFeedbackEnable = userProgressFeedback;
		this.mUrl = url;
	}
	
	/**
	 * C'tor
	 * @param userProgressFeedback
	 */
	public PostPageDataLoaderTask(Context ctx, boolean userProgressFeedback, String url, boolean isPullToRefresh) {
		this.mCtx = ctx;
		this.mIsProgressFeedbackEnable = userProgressFeedback;
		this.mUrl = url;
		this.mIsPullToRefresh = isPullToRefresh;
	}

	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	protected void onPreExecute() {
		// Shows the downloading message before background work starts, unless feedback is off or
		// this is a pull-to-refresh.
		if (this.mIsProgressFeedbackEnable && !mIsPullToRefresh) {
			String msg = this.mCtx.getString(R.string.downloadingData);
			this.publishProgress(msg);
		}

	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	protected void onProgressUpdate(String... values) {
		// Dismiss current dialog if any
		mCurrentDialogMsg = values[0];
		
		// Every error marker dismisses the dialog, shows an alert and nulls mCtx, so later dialogs
		// need setContext.
		if (mCurrentDialogMsg.equals(PostPageDataLoaderTask.ERROR)) {
			
			if (this.mProgressDialog != null){
				this.mProgressDialog.dismiss();
			}
			
			AlertDialog.Builder errorBuilder = new AlertDialog.Builder(mCtx);
			errorBuilder.setMessage(R.string.xmlDownloadingError);
			errorBuilder.show();
			mCtx = null;
			
		} else if (mCurrentDialogMsg.equals(PostPageDataLoaderTask.NOCONTENT)) {			
			
			if (this.mProgressDialog != null){
				this.mProgressDialog.dismiss();
			}
			// The no-content alert uses a horizontally centred TextView with no padding.
			AlertDialog.Builder popupBuilder = new AlertDialog.Builder(mCtx);
			TextView myMsg = new TextView(this.mCtx);
			myMsg.setText(R.string.noContent);;
			myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
			popupBuilder.setView(myMsg);
			popupBuilder.show();
			mCtx = null;
		} else if (mCurrentDialogMsg.equals(PostPageDataLoaderTask.XMLERROR)) {
			
			if (this.mProgressDialog != null)
				this.mProgressDialog.dismiss();
			
			AlertDialog.Builder parseBuilder = new AlertDialog.Builder(mCtx);
			parseBuilder.setMessage(R.string.xmlParsingError);
			parseBuilder.show();
			mCtx = null;
			
		} else if (this.mProgressDialog == null ) {
			this.mProgressDialog = ProgressDialog.show(mCtx, null, values[0], true, false);
			this.mProgressDialog.getWindow().setGravity(Gravity.BOTTOM);
		} else {			
			this.mProgressDialog.setMessage(values[0]);
		}
	}	

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
	@Override
	protected Boolean doInBackground(Object... param) {
		// Becomes true only when a non-null result is stored.
		Boolean isDataDownloaded = false;
		Boolean doubleRefresh = false;
		
		// With no URL, the task does nothing and returns false.
		if (mUrl != null) {
			// Published even when mIsProgressFeedbackEnable is false, as long as this is not a
			// pull-to-refresh.
			if (!mIsPullToRefresh) {
				String msg = this.mCtx.getString(R.string.downloadingData);
				this.publishProgress(msg);
			}

			Log.i("PostPageDataLoaderTask",	"starting doBackground");

			// Create wrapper for the request that will be used by
			// DataManager
			NetworkRequestObject networkRequestObject = new NetworkRequestObject();
			
			networkRequestObject.setUrl(this.mUrl);
			networkRequestObject.setHttpMethod(eHttpMethodType.Get);
			
			try {

				IDataAlgorithm algo = getDataAlgorithm();
				if (algo == null) {
					algo = new PostViewDataAlgorithm();
				}
				
				// The first execute argument is cast to the double-refresh flag. An empty argument
				// array throws here and ends in the ERROR alert.
				if (param != null) {
					doubleRefresh = (Boolean)param[0];
				}
				
				// The synchronous GET and parse of the post itself.
				this.mNotifyWithThisObj = DataManager.GetSyncDataWithDataManipulation(networkRequestObject, algo, doubleRefresh);

				// Download comments
				if (PlatformManagerWrapper.getPlatformType() == ePlatformTypes.BLOGGER) {
					ArrayList<ListCellController> postsControllers = (ArrayList<ListCellController>)this.mNotifyWithThisObj;
					if (postsControllers.get(0) != null && postsControllers.get(0) instanceof PostController) {
						PostController pc = (PostController)postsControllers.get(0);
						// Only the first item is examined. A comment count of "3" triggers the
						// comment request, while "0" skips it.
						if (!pc.getPost().mComments_num.equals("0")) {
							
							// The comment request is derived from the same post URL by the
							// platform manager.
							networkRequestObject = PlatformManagerWrapper.getSharedManager().createCommentsNetworkRequestObject(mUrl);
							
							// The comments request is made between prepareForComments and
							// returnFromComments, with the same algorithm and refresh flag as the
							// post request. A failed request returns from comments too.
							PlatformManagerWrapper.getSharedManager().prepareForComments();
							Object commentsControllerList;
							try {
								commentsControllerList = DataManager.GetSyncDataWithDataManipulation(networkRequestObject, algo, doubleRefresh);
							} finally {
								PlatformManagerWrapper.getSharedManager().returnFromComments();
							}
							
							// Comments parsed to null are skipped. Otherwise they are appended
							// after the post, so the post stays at index 0.
							if (commentsControllerList != null) {
								((ArrayList<ListCellController>)this.mNotifyWithThisObj).addAll((ArrayList<ListCellController>)commentsControllerList);
							}
						}
					}
				}
				
				// If notifyWithThisObj != null then data was downloaded
				if (this.mNotifyWithThisObj != null){
					//Save parsed data to DataManager
					DataManager.SetSyncronizedObjByClass("PostView",this.mNotifyWithThisObj);
					// One-second pause after storing the data, before the ready message is
					// published.
					Thread.sleep(1000);
					
					if (this.mIsProgressFeedbackEnable && !mIsPullToRefresh) {
						String msg = this.mCtx.getString(R.string.xmlDataReady);
						this.publishProgress(msg);
					}	
					
					//return success for update ui
					isDataDownloaded = true;
				}
				else {
					// A null result returns false straight away. No NOCONTENT marker is published,
					// so no alert appears and the finished log line is skipped.
					return isDataDownloaded;
				}

			} catch (NullInputStreamException e) {
				// The specific catches must precede Exception. Only XML parse failures get the
				// parsing alert.
				this.publishProgress( PostPageDataLoaderTask.ERROR);
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				this.publishProgress( PostPageDataLoaderTask.XMLERROR);
				e.printStackTrace();
			} catch (Exception e) {
				this.publishProgress( PostPageDataLoaderTask.ERROR);
				e.printStackTrace();
			}

			Log.i("PostPageDataLoaderTask",	"finished doBackground");
		}
		
		return isDataDownloaded;
	}

	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	protected void onPostExecute(Boolean result) {
		// Exceptions here are swallowed, and cleanUp is then skipped.
		try {
			Log.i("PostPageDataLoaderTask",	"onPostExecute progress dialog dismiss");
			
			if (this.mProgressDialog != null){
				this.mProgressDialog.dismiss();		
			}
			
			if (this.mCallbackManager != null) {	
				// Notify all callbacks
				this.mCallbackManager.NotifyCallbacks();
				this.mCallbackManager.NotifyCallbacksWithObject(mNotifyWithThisObj);
			}
			
			if (this.mActivityHelperNotifier != null) {
				this.mActivityHelperNotifier.Callback(this.getClass());
			}

			cleanUp();
		} catch (Exception e) {
			// ignore
		}
	}
	
	/**
	 * Function updates the task with a new Context and restores the current dialog
	 */
	public void setContext(Context ctx) {
		// Replaces the Context, drops the old dialog and replays the last message, including error
		// alerts.
		this.mCtx = ctx;
		if (mProgressDialog != null) {
			this.mProgressDialog.dismiss();			
			this.mProgressDialog = null;
		}
		
		if (this.mCurrentDialogMsg != null) {
			onProgressUpdate(mCurrentDialogMsg);
		}
	}
	

	/**
	 * Function adds ICallbackWithObject to callbacks list
	 * @param callback
	 */
	public void AddCallback(ICallbackWithObject callback) {
		// The manager is created lazily. The two remove methods assume AddCallback ran first.
		if (mCallbackManager == null) {
			this.mCallbackManager = new CallbackManager();
		}
		this.mCallbackManager.AddCallback(callback);
	}
	
	/**
	 * Function removes all stored ICallback
	 */
	public void RemoveAllCallbacks() {
		this.mCallbackManager.RemoveCallbacks();
	}
	
	/**
	 * Function removes specific ICallback given
	 * @param callback
	 */
	public void RemoveCallback(ICallback callback) {
		this.mCallbackManager.RemoveCallback(callback);
	}
	
	/**
	 * Releases the Context and the layout callback after the task ends or when its owner asks.
	 */
	public void cleanUp() {
		this.mCtx = null;
		this.mUpdateLayoutCallback = null;
	}

	/* (non-Javadoc)
	 * @see com.telterel.IActivityHelperNotifier#TaskFinishedNotifier(callbackmanager.ICallbackWithObject)
	 */
	public void TaskFinishedNotifier(ICallbackWithObject callback) {
		// The stored callback receives this task's class when onPostExecute finishes.
		this.mActivityHelperNotifier = callback;
	}

	public void setDataAlgorithm(IDataAlgorithm mDataAlgorithm) {
		this.mDataAlgorithm = mDataAlgorithm;
	}

	public IDataAlgorithm getDataAlgorithm() {
		return mDataAlgorithm;
	}

	
}
