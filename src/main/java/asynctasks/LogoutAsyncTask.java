/*
 * doInBackground asks the shared platform manager to log out using mCtx. On success it clears the
 * stored credentials and resets MSAActivity's logged-in and write-posts flags. Any exception
 * becomes the ERROR progress message, which onProgressUpdate turns into an alert and which also
 * drops mCtx. The progress dialog, the setContext replay and the callback delegation work as in
 * the login task.
 */
package asynctasks;

import PlatformManager.PlatformManagerWrapper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;

import callbackmanager.CallbackManager;
import callbackmanager.ICallback;
import callbackmanager.ICallbackManager;
import callbackmanager.ICallbackWithObject;

import com.telterel.HomePageActivity;
import com.telterel.IActivityHelperNotifier;
import com.telterel.MSAActivity;
import com.telterel.MainPageActivity;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import exceptions.MsaObjectNotFoundException;
import exceptions.NullInputStreamException;

import java.util.ArrayList;

import loginmanager.LoginManager;

import preferencesmanager.PreferenceManager;

import utils.MSAResources;

/**
 * Logs the user out off the UI thread. It then opens the home page, or the main page when there is
 * none, unless an error alert was shown. params is not read.
 */
public class LogoutAsyncTask extends AsyncTask<Object, String, Boolean>
		implements IActivityHelperNotifier, ICallbackManager {

	private Context mCtx = null;
	private ProgressDialog mProgressDialog = null;
	private String mCurrentDialogMsg = null;
	private boolean mIsProgressFeedbackEnable = false;

	/**
	 * Sentinel progress value. onProgressUpdate shows an alert for it instead of displaying it as
	 * text.
	 */
	private static final String ERROR = "asyntask error";
	private ICallbackManager mCallbackManager = null;
	private ICallbackWithObject mActivityHelperNotifier = null;

	public LogoutAsyncTask() {
	}

	// ctx - el contexto de la clase que lo lanza, se lo usa para mostrar el
	// progreso
	public LogoutAsyncTask(Context ctx, boolean userProgressFeedback) {
		mCtx = ctx;
		mIsProgressFeedbackEnable = userProgressFeedback;
	}

	/**
	 * Dismisses the dialog shown on the old context and replays the last message on the new one,
	 * re-showing the alert if that message was ERROR.
	 */
	public void setContext(Context ctx) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		mCtx = ctx;
		if (mIsProgressFeedbackEnable && mCurrentDialogMsg != null) {
			onProgressUpdate(new String[] { mCurrentDialogMsg });
		}
	}

	@Override
	public void TaskFinishedNotifier(ICallbackWithObject callback) {

		mActivityHelperNotifier = callback;
	}

	@Override
	public void cleanUp() {

		mCallbackManager = null;

		if (mProgressDialog != null)
			mProgressDialog.dismiss();

		mCtx = null;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		// Stays false if logoutUserFromSite throws. A plain false return, with no exception, shows
		// no alert.
		Boolean isLoggoutSuccessfull = false;
		try {
			// mCtx is read here on the background thread, so it must still be set when the task
			// starts.
			isLoggoutSuccessfull = PlatformManagerWrapper.getSharedManager()
					.logoutUserFromSite(mCtx);
			if (isLoggoutSuccessfull) {
				// Passing null for both values replaces the saved login credentials.
				LoginManager.SetLoginCredentialsToSharedPreference(mCtx, null,
						null);
				MSAActivity.setLoggedIn(false);
				MSAActivity.setCanWritePosts(false);
			}
		} catch (NullInputStreamException e) {
			publishProgress(new String[] { ERROR });
			e.printStackTrace();
		} catch (MsaObjectNotFoundException e) {
			publishProgress(new String[] { ERROR });
			e.printStackTrace();
		} catch (Exception e) {
			publishProgress(new String[] { ERROR });
			e.printStackTrace();
		}
		return isLoggoutSuccessfull;

	}

	@Override
	protected void onProgressUpdate(String... values) {
		mCurrentDialogMsg = values[0];
		// In the error branch, mCtx is nulled after the alert is shown, so onPostExecute skips
		// opening a page.
		if (mCurrentDialogMsg.equals(ERROR)) {
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			AlertDialog.Builder error = new AlertDialog.Builder(mCtx)
					.setMessage(R.string.loginFailedString);

			error.setPositiveButton(
					MSAResources.Resources.getString(R.string.ok), null)
					.show();
			mCtx = null;
		} else {
			if (mProgressDialog == null) {
				mProgressDialog = ProgressDialog.show(mCtx, null, values[0],
						true, false);
				mProgressDialog.getWindow().setGravity(Gravity.BOTTOM);
			} else
				mProgressDialog.setMessage(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {

		// The result is not checked here. The helper is notified and the page is opened whether or
		// not logout succeeded, unless the error alert released the context, and registered
		// callbacks are not notified.
		if (mActivityHelperNotifier != null)
			mActivityHelperNotifier.Callback(this.getClass());

		// HomePageActivity is chosen when the appearance settings report a home page; otherwise
		// MainPageActivity is used.
		Class activityToLaunch = null;
		if (PreferenceManager.APPEARANCE.hasHomePage())
			activityToLaunch = HomePageActivity.class;
		else
			activityToLaunch = MainPageActivity.class;

		// mCtx is null here after the error alert, or if cleanUp has already run, and in that case
		// nothing is launched.
		if (mCtx != null) {
			Intent intent = new Intent(mCtx, activityToLaunch);
			// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of the
			// target in the task and brings that instance to the front.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mCtx.startActivity(intent);
		}
		cleanUp();
	}

	@Override
	protected void onPreExecute() {
		if (mIsProgressFeedbackEnable) {
			publishProgress(new String[] { MSAResources.Resources
					.getString(R.string.logoutAsyncTaskStringLoggin) });
		}

	}

	/**
	 * AddCallback must have run first, because otherwise mCallbackManager is null.
	 */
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
		mCallbackManager.NotifyCallbacksWithObject(obj);

	}

	@Override
	public void AddCallback(ICallback callback) {

		if (mCallbackManager == null)
			mCallbackManager = new CallbackManager();

		mCallbackManager.AddCallback(callback);

	}

	@Override
	public void RemoveCallbacks() {

		mCallbackManager.RemoveCallbacks();
	}

	@Override
	public void AddCallbacks(ArrayList<ICallback> callbackList) {

	}

}
