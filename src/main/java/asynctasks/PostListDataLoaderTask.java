/*
 * Downloads and parses a list of posts from one URL on a background thread, stores the result in
 * DataManager under "PostView", and then notifies registered callbacks on the UI thread. Progress
 * and failures both travel through publishProgress. Ordinary messages create or update a progress
 * dialog anchored at the bottom of the screen. The ERROR, XMLERROR and NOCONTENT markers instead
 * dismiss that dialog, show an alert and null the Context. The Context is also cleared after
 * onPostExecute, so setContext is the only way to give the task a Context again and redraw its
 * last message.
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

import data.DataManager;

import dataalgorithms.IDataAlgorithm;
import dataalgorithms.PostViewDataAlgorithm;

import enums.eHttpMethodType;

import exceptions.NullInputStreamException;

import interfaces.IClean;

import networking.NetworkRequestObject;

import org.xmlpull.v1.XmlPullParserException;

/**
 * PostListDataLoaderTask is an AsyncTask that downloads 
 * post list data from one url and notifies the registered callbacks
 *
 */
 public class PostListDataLoaderTask extends AsyncTask<Object, String, Boolean> implements IClean, IActivityHelperNotifier {

	/**
	 * Created lazily by the first ordinary progress message. It is dismissed by the error markers,
	 * by setContext and in onPostExecute.
	 */
	private ProgressDialog mProgressDialog;
	private boolean mIsProgressFeedbackEnable;
	private Context mCtx = null;
	private String mUrl;
	/**
	 * Parsed download result, handed to the object callbacks in onPostExecute. It stays null when
	 * the download fails or returns no content.
	 */
	private Object mNotifyWithThisObj = null;
	/**
	 * Last message published, kept so that setContext can replay it onto a new Context.
	 */
	private String mCurrentDialogMsg;
	/**
	 * Marker strings that onProgressUpdate compares against to choose an alert instead of a
	 * progress message. An ordinary message with the same text would also be shown as an alert.
	 */
	private static final String XMLERROR = "xml parse error";
	private static final String ERROR = "asyntask error";
	private static final String NOCONTENT = "No Content";
	private CallbackManager mCallbackManager = null;
	private ICallbackWithObject mActivityHelperNotifier = null;
	
	/**
	 * When true, neither onPreExecute nor doInBackground publishes a progress message, so no
	 * progress dialog appears.
	 */
	private boolean mIsPullToRefresh = false; 
	
	/**
	 * Optional parser. doInBackground falls back to a new PostViewDataAlgorithm when this is null.
	 */
	private IDataAlgorithm mDataAlgorithm;
	
	/**
	 * C'tor
	 * @param ctx
	 */
	public PostListDataLoaderTask(Context ctx) {
		this.mCtx = ctx;
	}
	
	/**
	 * C'tor
	 * @param userProgressFeedback
	 */
	public PostListDataLoaderTask(Context ctx, boolean userProgressFeedback) {
		this.mCtx = ctx;
		this.mIsProgressFeedbackEnable = userProgressFeedback;
	}

	/**
	 * C'tor
	 * @param userProgressFeedback
	 */
	public PostListDataLoaderTask(Context ctx, boolean userProgressFeedback, String url) {
		this.mCtx = ctx;
		this.mIsProgressFeedbackEnable = userProgressFeedback;
		this.mUrl = url;
	}
	
	/**
	 * C'tor
	 * @param userProgressFeedback
	 */
	public PostListDataLoaderTask(Context ctx, boolean userProgressFeedback, String url, boolean isPullToRefresh) {
		this.mCtx = ctx;
		this.mIsProgressFeedbackEnable = userProgressFeedback;
		this.mUrl = url;
		this.mIsPullToRefresh = isPullToRefresh;
	}

	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	protected void onPreExecute() {
		// Shows the downloading message on the UI thread before the background work starts.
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
		
		// Each error marker dismisses any progress dialog, shows its alert and drops the Context,
		// so later dialogs need setContext first.
		if (mCurrentDialogMsg.equals(PostListDataLoaderTask.ERROR)) {
			if (this.mProgressDialog != null){
				this.mProgressDialog.dismiss();
			}
			
			AlertDialog.Builder errorBuilder = new AlertDialog.Builder(mCtx);
			errorBuilder.setMessage(R.string.xmlDownloadingError);
			errorBuilder.show();
			mCtx = null;
			
		} else if (mCurrentDialogMsg.equals(PostListDataLoaderTask.NOCONTENT)) {			
			
			if (this.mProgressDialog != null){
				this.mProgressDialog.dismiss();
			}
			// The no-content alert uses a padded, centred TextView as its view instead of a plain
			// message.
			AlertDialog.Builder popupBuilder = new AlertDialog.Builder(mCtx);
			TextView myMsg = new TextView(this.mCtx);
			myMsg.setPadding(10, 10, 10, 10);
			myMsg.setText(R.string.noContent);
			myMsg.setGravity(Gravity.CENTER);
			popupBuilder.setView(myMsg);
			popupBuilder.show();
			mCtx = null;
		} else if (mCurrentDialogMsg.equals(PostListDataLoaderTask.XMLERROR)) {
			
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
		// Stays false unless parsed data comes back non-null, so errors and empty results both
		// report false.
		Boolean isDataDownloaded = false;
		Boolean doubleRefresh = false;
		
		// With no URL, nothing is downloaded or published and false is returned.
		if (mUrl != null) {
			// This message is published again from the background thread without checking
			// mIsProgressFeedbackEnable; it reaches onProgressUpdate on the UI thread.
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
				
				// The first execute argument is read as the double-refresh flag passed to
				// DataManager. With no arguments the array is empty, so param[0] throws and the
				// error is reported through the general ERROR alert.
				if (param != null) {
					doubleRefresh = (Boolean)param[0];
				}
				
				// Set the last url before downloading data
				PlatformManagerWrapper.getSharedManager().setLastURL(mUrl);
				// Performs the synchronous GET and parse with the chosen algorithm. A null result
				// leads to the NOCONTENT alert.
				this.mNotifyWithThisObj = DataManager.GetSyncDataWithDataManipulation(networkRequestObject, algo, doubleRefresh);
			 
				// If notifyWithThisObj != null then data was downloaded
				if (this.mNotifyWithThisObj != null){
					//Save parsed data to DataManager
					DataManager.SetSyncronizedObjByClass("PostView",this.mNotifyWithThisObj);
					// Holds the background thread for one second after storing the data and before
					// the ready message.
					Thread.sleep(1000);
					
					if (this.mIsProgressFeedbackEnable && !mIsPullToRefresh) {
						String msg = this.mCtx.getString(R.string.xmlDataReady);
						this.publishProgress(msg);
					}	
					
					//return success for update ui
					isDataDownloaded = true;
				}
				else {
					this.publishProgress( PostListDataLoaderTask.NOCONTENT);
				}

			} catch (NullInputStreamException e) {
				// Catch order matters: the specific exceptions must precede Exception. Only
				// XmlPullParserException gets the parsing alert; every other failure gets the
				// download alert.
				this.publishProgress( PostListDataLoaderTask.ERROR);
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				this.publishProgress( PostListDataLoaderTask.XMLERROR);
				e.printStackTrace();
			} catch (Exception e) {
				this.publishProgress( PostListDataLoaderTask.ERROR);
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
		// Runs on the UI thread. Any exception is swallowed, and when one occurs cleanUp is
		// skipped.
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
				// Passes this task's class so the receiver can tell which task finished.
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
		// Any dialog tied to the old Context is discarded, then the last message is replayed. The
		// matching progress dialog, or an error alert, is rebuilt on the new Context.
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
		// The manager is created on the first add only. RemoveAllCallbacks and RemoveCallback need
		// it to exist, so an AddCallback must come first.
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
	
	public void cleanUp() {
		this.mCtx = null;
	}
	
	/* (non-Javadoc)
	 * @see com.telterel.IActivityHelperNotifier#TaskFinishedNotifier(callbackmanager.ICallbackWithObject)
	 */
	public void TaskFinishedNotifier(ICallbackWithObject callback) {
		// The stored callback is invoked with this task's class at the end of onPostExecute.
		this.mActivityHelperNotifier = callback;
	}

	public void setDataAlgorithm(IDataAlgorithm mDataAlgorithm) {
		this.mDataAlgorithm = mDataAlgorithm;
	}

	public IDataAlgorithm getDataAlgorithm() {
		return mDataAlgorithm;
	}
	
}
