/*
 * Signs a user in off the UI thread from a user name, password and remember flag. It shows each
 * stage in a bottom progress dialog and shows an alert on failure. doInBackground logs in through
 * the shared platform manager, stores the User in DataManager and sets MSAActivity's logged-in and
 * write-posts flags. Every failure becomes the ERROR progress message, which onProgressUpdate, on
 * the UI thread, turns into an alert. onPostExecute may greet the user, notifies callbacks on
 * success, tells the helper notifier, and then cleanUp releases the dialog and the context.
 */
package asynctasks;

import PlatformManager.PlatformManagerWrapper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;

import callbackmanager.CallbackManager;
import callbackmanager.ICallback;
import callbackmanager.ICallbackManager;
import callbackmanager.ICallbackWithObject;

import com.google.gdata.util.AuthenticationException;
import com.telterel.IActivityHelperNotifier;
import com.telterel.MSAActivity;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import data.DataManager;

import exceptions.MsaObjectNotFoundException;
import exceptions.NullInputStreamException;

import flurry.FlurryHelper;

import java.util.ArrayList;

import loginmanager.LoginCredentials;
import loginmanager.LoginManager;

import models.User;

import preferencesmanager.PreferenceManager;

import usermanagment.UserManagment;

import utils.MSAResources;

public class LoginAsyncTask extends AsyncTask<Object, String, Boolean>
		implements IActivityHelperNotifier, ICallbackManager {

	/**
	 * Sentinel progress value. When onProgressUpdate receives a message equal to this, it shows
	 * the login-failed alert instead of displaying the text.
	 */
	private static final String ERROR = "asyntask error";
	private Context mCtx = null;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Last message published, kept so that setContext can show it again on a new context.
	 */
	private String mCurrentDialogMsg = null;
	private boolean mIsProgressFeedbackEnable = false;

	/**
	 * Created lazily by AddCallback. The delegating methods below need it to be non-null.
	 */
	private ICallbackManager mCallbackManager = null;
	private ICallbackWithObject mActivityHelperNotifier = null;

	public LoginAsyncTask() {
	}

	// ctx - el contexto de la clase que lo lanza, se lo usa para mostrar el
	// progreso
	public LoginAsyncTask(Context ctx, boolean userProgressFeedback) {
		mCtx = ctx;
		mIsProgressFeedbackEnable = userProgressFeedback;
	}

	/**
	 * Moves the feedback to a new context: the old dialog is dismissed and the last message is
	 * replayed through onProgressUpdate. If that message was ERROR, the alert is shown again.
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
		Boolean isLogginSuccessfull = false;
		try {
			// Without preferences nothing runs, and false is returned with no alert.
			if (PreferenceManager.hasPreferences()) {
				LoginCredentials credentials = new LoginCredentials();
				// params[0] is the user name, params[1] the password and params[2] a Boolean
				// remember flag. Missing params throw inside the try and end as ERROR.
				credentials.setUserName(params[0].toString());
				credentials.setPassword(params[1].toString());
				User user = PlatformManagerWrapper.getSharedManager().logUser(
						credentials);
				if (mIsProgressFeedbackEnable) {
					publishProgress(new String[] { MSAResources.Resources
							.getString(R.string.loginAsyncTaskStringConfirmation) });
				}

				// Pauses 300 ms so the confirmation message stays visible before the result is
				// handled.
				Thread.sleep(300);

				// A null user or an ID of "0" counts as a failed login. The thrown Exception
				// reaches the last catch, which publishes ERROR.
				if (user == null || user.getID().equals("0")) {
					throw (new Exception());
				} else {

					DataManager.SetSyncronizedObjByClass("User", user);
					FlurryHelper.updateLoginCounter(params[0].toString());
					MSAActivity.setLoggedIn(true);
					MSAActivity
							.setCanWritePosts(UserManagment
									.IsAllowedToWriteNewPosts());

					// The credentials are saved to shared preferences only when the third param is
					// true.
					if (((Boolean) params[2]) == true) {

						LoginManager.SetLoginCredentialsToSharedPreference(
								mCtx, params[1].toString(),
								params[0].toString());
					}

					isLogginSuccessfull = true;
				}
			}
		} catch (NullInputStreamException e) {
			publishProgress(new String[] { ERROR });
			e.printStackTrace();
		} catch (MsaObjectNotFoundException e) {
			publishProgress(new String[] { ERROR });
			e.printStackTrace();
		} catch (AuthenticationException e) {
			publishProgress(new String[] { ERROR });
			e.printStackTrace();
		} catch (Exception e) {
			publishProgress(new String[] { ERROR });
			e.printStackTrace();
		}
		return isLogginSuccessfull;

	}

	@Override
	protected void onProgressUpdate(String... values) {
		mCurrentDialogMsg = values[0];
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
		// The welcome text reads back the User that doInBackground stored in DataManager.
		if (result) {
			Object user = DataManager.GetSyncronizedObjByIdentifier("User",
					false);
			if (user != null && mIsProgressFeedbackEnable) {
				publishProgress(new String[] { MSAResources.Resources
						.getString(R.string.loginAsyncTaskStringWelcomeString)
						+ ((User) user).getNickname() });
			}
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

		// Callbacks run only on success. NotifyCallbacksWithObject receives the Boolean result,
		// which is always true at this point.
		if (result && mCallbackManager != null) {
			NotifyCallbacks();
			NotifyCallbacksWithObject(result);
		}

		// The helper notifier is told whether or not the login succeeded.
		if (mActivityHelperNotifier != null)
			mActivityHelperNotifier.Callback(this.getClass());

		cleanUp();
	}

	@Override
	protected void onPreExecute() {
		if (mIsProgressFeedbackEnable) {
			publishProgress(new String[] { MSAResources.Resources
					.getString(R.string.loginAsyncTaskStringLoggin) });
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
