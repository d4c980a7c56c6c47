/*
 * Downloads and parses the data for one request type off the UI thread and hands the result to
 * registered callbacks. doInBackground gets a request object and a data algorithm for the type
 * from the shared platform manager. It stores the parsed list in mNotifyWithThisObj and saves a
 * summed timestamp in DataManager. A Blogger archive request instead builds the manager's archive
 * list. Failures are sent as sentinel progress strings, which onProgressUpdate turns into alerts.
 * onPostExecute passes mNotifyWithThisObj to the callback manager on success, tells the helper
 * notifier, and then cleanUp dismisses the dialog, drops the context and empties the callbacks.
 */
package asynctasks;

import PlatformManager.BloggerPlatformManager;
import PlatformManager.PlatformManagerWrapper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.TextView;

import callbackmanager.CallbackManager;
import callbackmanager.ICallback;
import callbackmanager.ICallbackManager;
import callbackmanager.ICallbackWithObject;

import com.telterel.IActivityHelperNotifier;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import data.DataManager;

import dataalgorithms.IDataAlgorithm;

import enums.eAsyncTaskRequestType;
import enums.ePlatformTypes;

import exceptions.NullInputStreamException;

import java.util.ArrayList;
import java.util.List;

import networking.NetworkRequestObject;

import org.xmlpull.v1.XmlPullParserException;

import preferencesmanager.PreferenceManager;

import utils.AppUtils;
import utils.GenericXmlParserClass;

public class MainPageDataLoaderTask extends AsyncTask<Object, String, Boolean>
		implements IActivityHelperNotifier, ICallbackManager {

	private Context mCtx = null;
	/**
	 * Each of these three sentinel strings maps to its own alert in onProgressUpdate. Any other
	 * string is shown in the progress dialog.
	 */
	private static final String NOCONTENT = "No Content";
	private static final String ERROR = "asyntask error";
	private static final String XMLERROR = "xml parse error";
	private ProgressDialog mProgressDialog = null;
	private String mCurrentDialogMsg = null;
	private boolean mIsProgressFeedbackEnable = false;

	private IDataAlgorithm mDataAlgorithm = null;
	private ICallbackManager mCallbackManager = null;
	private ICallbackWithObject mDynamicBuildingCallback = null;
	private ICallbackWithObject mActivityHelperNotifier = null;

	/**
	 * Parsed result from DataManager and the object the callbacks receive. It stays null for a
	 * Blogger archive request or when the download fails.
	 */
	private Object mNotifyWithThisObj = null;
	private long sumOfUnixTime = 0;
	/**
	 * Pull to refresh suppresses the progress dialog messages but not the error alerts.
	 */
	private boolean mIsPullToRefresh = false;

	public MainPageDataLoaderTask(Context ctx) {
		mCtx = ctx;
	}

	// ctx - el contexto de la clase que lo lanza, se lo usa para mostrar el
	// progreso
	public MainPageDataLoaderTask(Context ctx, boolean userProgressFeedback) {
		mCtx = ctx;
		mIsProgressFeedbackEnable = userProgressFeedback;
	}

	public MainPageDataLoaderTask(Context ctx, boolean userProgressFeedback,
			IDataAlgorithm dataAlgorithm) {
		mCtx = ctx;
		mIsProgressFeedbackEnable = userProgressFeedback;
		mDataAlgorithm = dataAlgorithm;
	}

	public MainPageDataLoaderTask(Context ctx, boolean userProgressFeedback,
			boolean isPullToRefresh) {
		mIsPullToRefresh = isPullToRefresh;
		mCtx = ctx;
		mIsProgressFeedbackEnable = userProgressFeedback;
	}

	@Override
	protected void onPreExecute() {

		if (mIsProgressFeedbackEnable && !mIsPullToRefresh) {
			publishProgress(new String[] { mCtx
					.getString(R.string.downloadingData) });
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		mCurrentDialogMsg = values[0];
		// Each alert branch dismisses the dialog and then nulls mCtx, so later messages and the
		// context replay have no context to use.
		if (mCurrentDialogMsg.equals(ERROR)) {
			if (mProgressDialog != null)
				mProgressDialog.dismiss();

			new AlertDialog.Builder(mCtx).setMessage(R.string.xmlDownloadingError)
					.show();

			mCtx = null;
		} else if (mCurrentDialogMsg.equals(NOCONTENT)) {
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			AlertDialog.Builder popupBuilder = new AlertDialog.Builder(mCtx);
			TextView myMsg = new TextView(mCtx);
			myMsg.setText(R.string.noContent);
			myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
			popupBuilder.setView(myMsg);
			popupBuilder.show();

			mCtx = null;
		} else if (mCurrentDialogMsg.equals(XMLERROR)) {
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			new AlertDialog.Builder(mCtx).setMessage(R.string.xmlParsingError)
					.show();

			mCtx = null;

		} else {
			if (mProgressDialog == null)

			{
				// If showing the dialog fails, the error is printed and mProgressDialog stays
				// null, so the next message tries to create it again.
				try {
					mProgressDialog = ProgressDialog.show(mCtx, null,
							values[0], true, false);
					mProgressDialog.getWindow().setGravity(Gravity.BOTTOM);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else
				mProgressDialog.setMessage(values[0]);

		}
	}

	@Override
	protected Boolean doInBackground(Object... params) {

		// params[0] must be an eAsyncTaskRequestType. Any other value throws here, outside the try
		// below, so it never becomes an alert.
		eAsyncTaskRequestType requestCameFrom = (eAsyncTaskRequestType) params[0];

		Boolean isDataDownloaded = false;
		if (PreferenceManager.hasPreferences()) {
			NetworkRequestObject networkRequestObject = PlatformManagerWrapper
					.getSharedManager().createNetworkRequestObject(
							requestCameFrom);

			// A null request object ends the task with false and no alert.
			if (networkRequestObject != null) {

				IDataAlgorithm algorithm = PlatformManagerWrapper
						.getSharedManager().getDataAlgorithm(requestCameFrom);

				try {
					// A Blogger archive request only builds the manager's archive list.
					// mNotifyWithThisObj stays null, so the timestamp step is skipped.
					if (requestCameFrom == eAsyncTaskRequestType.ARCHIVE
							&& PlatformManagerWrapper.getPlatformType() == ePlatformTypes.BLOGGER) {
						BloggerPlatformManager manager = (BloggerPlatformManager) PlatformManagerWrapper
								.getSharedManager();
						manager.createArchiveControllerList();
					} else

					{
						mNotifyWithThisObj = DataManager
								.GetSyncDataWithDataManipulation(
										networkRequestObject, algorithm);
					}
					if (mIsProgressFeedbackEnable && !mIsPullToRefresh) {
						publishProgress(new String[] { mCtx
								.getString(R.string.xmlDataReady) });
					}

					// The result is true from this point on, even if the timestamp step below
					// throws and publishes an error.
					isDataDownloaded = true;

					if (mNotifyWithThisObj != null) {
						// The result is cast to List here. For a HOMEPAGE request the sum is
						// stored under RefreshPostUnixTimeHomePage, and for any other type under
						// RefreshPostUnixTime.
						sumOfUnixTime = AppUtils
								.getSumOfUnixTime((List) mNotifyWithThisObj);
						DataManager
								.SetSyncronizedObjByClass(
										requestCameFrom == eAsyncTaskRequestType.HOMEPAGE ? "RefreshPostUnixTimeHomePage"
												: "RefreshPostUnixTime",
										sumOfUnixTime);
					}
				} catch (NullInputStreamException e) {
					publishProgress(new String[] { ERROR });
					e.printStackTrace();

				} catch (XmlPullParserException e) {

					// Parse failures publish their own sentinel, so the user sees the parsing
					// alert rather than the download alert.
					publishProgress(new String[] { XMLERROR });
					e.printStackTrace();
				} catch (Exception e) {
					publishProgress(new String[] { ERROR });
					e.printStackTrace();
				}
			}
		}
		return isDataDownloaded;
	}

	private String getRequestURL() {
		return null;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Exceptions from the callbacks or cleanUp are printed here, so they never reach the UI
		// thread's caller.
		try {
			// Callbacks are notified only when the download succeeded and a manager exists.
			if (result && mCallbackManager != null) {

				NotifyCallbacks();

				NotifyCallbacksWithObject(mNotifyWithThisObj);
			}

			if (mActivityHelperNotifier != null)
				mActivityHelperNotifier.Callback(this.getClass());

			cleanUp();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Changes the context and re-shows the current progress message on it
	public void setContext(Context ctx) {
		// Unlike the login and logout tasks, this replay does not check the feedback flag, so any
		// stored message is shown again, including an alert.
		mCtx = ctx;
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (mCurrentDialogMsg != null) {
			onProgressUpdate((new String[] { mCurrentDialogMsg }));
		}
	}

	public Context getContext() {
		return mCtx;
	}

	public void setDynamicCallbackWhileParsing(ICallbackWithObject callback) {
		// The parser registration happens only when the callback changes, so passing the same
		// callback twice does not register it twice.
		if (mDynamicBuildingCallback != callback) {
			mDynamicBuildingCallback = callback;
			GenericXmlParserClass
					.AddCallbackAfterObjectBuild(mDynamicBuildingCallback);
		}
	}

	/**
	 * Replaces any manager that AddCallback created. cleanUp later empties whichever manager is
	 * set here, including a shared one.
	 */
	public void SetCallbackManager(ICallbackManager callbackManager) {
		mCallbackManager = callbackManager;
	}

	@Override
	public void cleanUp() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();

		mProgressDialog = null;
		mCtx = null;
		// RemoveCallbacks must run before the manager is nulled, because it goes through that
		// manager, and only when there is one.
		if (mCallbackManager != null)
			RemoveCallbacks();
		mCallbackManager = null;
		mDynamicBuildingCallback = null;

	}

	@Override
	public void TaskFinishedNotifier(ICallbackWithObject callback) {

		mActivityHelperNotifier = callback;
	}

	@Override
	public void NotifyCallbacks() {

		mCallbackManager.NotifyCallbacks();

	}

	@Override
	public void RemoveCallback(ICallback callback) {
		mCallbackManager.RemoveCallback(callback);

	}

	@Override
	public void NotifyCallbacksWithObject(Object obj) {

		// Always sends mNotifyWithThisObj, whatever obj is passed in.
		mCallbackManager.NotifyCallbacksWithObject(mNotifyWithThisObj);

	}

	@Override
	public void AddCallback(ICallback callback) {

		if (mCallbackManager == null)
			mCallbackManager = new CallbackManager();

		mCallbackManager.AddCallback(callback);

	}

	@Override
	public void RemoveCallbacks() {

		// Requires a manager, either created by AddCallback or set through SetCallbackManager.
		mCallbackManager.RemoveCallbacks();
	}

	@Override
	public void AddCallbacks(ArrayList<ICallback> callbackList) {

	}

}
