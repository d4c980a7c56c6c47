/*
 * Fetches the app preferences from a server whose base URL is the first execute argument. It
 * extracts the Preferences node from the parsed response and downloads any images that differ from
 * the stored preferences. It then saves the new preferences and sets the platform type from them.
 * doInBackground needs a non-null Context for the package version and image storage. With the
 * no-argument constructor, setContext must be called before execute, otherwise the task fails and
 * returns false. The plain callback fires only on success, while the helper notifier fires every
 * time, and cleanUp then drops the Context and dialog.
 */
package asynctasks;

import PlatformManager.PlatformManagerWrapper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.view.Gravity;

import callbackmanager.ICallback;
import callbackmanager.ICallbackWithObject;

import com.telterel.IActivityHelperNotifier;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import data.DataManager;

import enums.eHttpMethodType;

import exceptions.MsaObjectNotFoundException;
import exceptions.NullInputStreamException;

import interfaces.IClean;

import java.util.Map;

import models.Mysiteapp;
import models.Preferences;
import models.Website;

import networking.NetworkRequestObject;

import preferencesmanager.PreferenceManager;

import utils.AppUtils;
import utils.MSAResources;

/**
 * PreferenceDownloadTask is an AsyncTask that downloads 
 * the preferences from a web server and stores them along with their images
 */
 public class PreferenceDownloadTask extends AsyncTask<Object, String, Boolean> implements IClean, IActivityHelperNotifier {

	private ProgressDialog mProgressDialog;
	private boolean mIsProgressFeedbackEnable;
	private Context mCtx = null;
	private String mCurrentDialogMsg;
	/**
	 * Suffixes appended to the caller's base URL together with the app version name.
	 */
	private static final String OPERATING_SYSTEM_EXTENSION = "&os_id=1";
	private static final String PREFS_VERSION_EXTENSION = "&ver=";
	
	private ICallbackWithObject mActivityHelperNotifier;
	/**
	 * Invoked only when doInBackground returns true.
	 */
	private ICallback mCallback;
	
	/**
	 * C'tor
	 */
	public PreferenceDownloadTask() {}
	
	/**
	 * C'tor
	 * @param userProgressFeedback
	 */
	public PreferenceDownloadTask(Context ctx, boolean userProgressFeedback) {
		this.mCtx = ctx;
		this.mIsProgressFeedbackEnable = userProgressFeedback;
	}

	/**
	 * Function updates the AsyncTask with updated Context
	 */
	public void setContext(Context ctx) {
		// The old dialog is dismissed before switching Context. The last message is replayed only
		// when feedback is enabled.
		if (this.mProgressDialog != null) {
			this.mProgressDialog.dismiss();		
			this.mProgressDialog = null;
		}
		
		this.mCtx = ctx;
		
		if (this.mIsProgressFeedbackEnable && this.mCurrentDialogMsg != null) {
			onProgressUpdate(this.mCurrentDialogMsg);
		}
	}
	
	/**
	 * Function sets a callback function in order to syncronize between 
	 * the thread and the main thread
	 * @param callback
	 */
	public void setCallback(ICallback callback) {
		this.mCallback = callback;
	}
	
	/**
	 * Called at the end of onPostExecute, so a finished task holds neither Context nor dialog.
	 */
	public void cleanUp() {
		this.mCallback = null;
		if (this.mProgressDialog != null)
			this.mProgressDialog.dismiss();
		this.mProgressDialog = null;
		
		this.mCtx = null;
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	protected void onProgressUpdate(String... values) {
		mCurrentDialogMsg = values[0];
		// A null Context skips the dialog instead of failing. The message is still recorded so
		// that setContext can show it later.
		if (this.mProgressDialog == null && mCtx != null) {
			this.mProgressDialog = ProgressDialog.show(mCtx, null, values[0], true, false);
			this.mProgressDialog.getWindow().setGravity(Gravity.BOTTOM);
		} else if (this.mProgressDialog != null) {
			this.mProgressDialog.setMessage(values[0]);
		}
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	protected void onPostExecute(Boolean result) {
		
		// The plain callback runs only after a successful download.
		if (this.mCallback != null && result) {
			// Notify the Main Activity callback
			this.mCallback.Callback();
		}
		
		if (mActivityHelperNotifier != null) {
			mActivityHelperNotifier.Callback(this.getClass());
		}

		cleanUp();
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
	@Override
	protected Boolean doInBackground(Object... param) {
		boolean isPreferencesDownloaded = false;
		try {
			// This first message is read from MSAResources, not from mCtx.
			if (this.mIsProgressFeedbackEnable) {
				String msg = MSAResources.Resources.getString(R.string.downloadingPreferences);
				this.publishProgress(msg);
			}

			// Create wrapper for the request that will be used by
			// DataManager
			NetworkRequestObject networkRequestObject = new NetworkRequestObject();

			// Throws when mCtx is null, for example after the no-argument constructor; the catch
			// below then returns false.
			PackageInfo pinfo = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0);
			String versionName = pinfo.versionName;
			
			// The suffixes are concatenated directly. A base of "x?id=5" with version "2.0"
			// becomes "x?id=5&os_id=1&ver=2.0".
			networkRequestObject.setUrl(param[0].toString() + OPERATING_SYSTEM_EXTENSION + PREFS_VERSION_EXTENSION + versionName);
			
			networkRequestObject.setHttpMethod(eHttpMethodType.Get);
			Mysiteapp msa = (Mysiteapp) DataManager.GetSyncData(networkRequestObject);
			// A null response or a missing Preferences node throws at the clone below, before
			// success is recorded, so the task returns false.
			Preferences preferences = (Preferences) AppUtils.GetFirstInstanceOfClassFromArray(Preferences.class, msa.GetChildren());
			

			Preferences tmpPreferences = preferences.clone();
			// Success is recorded once parsing succeeds, so later failures in image download,
			// saving or the platform id still return true.
			isPreferencesDownloaded = true;
		
			// Get preferences from the shared preference to find out
			// differences
			Preferences oldPrefs = PreferenceManager.GetPreferencesAndImagesFromSharedPreferences(mCtx);
			
			// Compare old preferences with new one and return a list of files
			// that needs to be downloaded
			Map<String, String> imagesToDownload = PreferenceManager.IsImageDownloadNeeded(tmpPreferences, oldPrefs, (Website) DataManager.GetSyncronizedObjByIdentifier("Website", false));

			// Images are downloaded before the new preferences are saved, and only when at least
			// one changed.
			if (imagesToDownload != null && imagesToDownload.size() > 0) {
				if (this.mIsProgressFeedbackEnable) {
					this.publishProgress(mCtx.getString(R.string.downloadingImages));
				}

				// Download the images
				PreferenceManager.DownloadImages(imagesToDownload, mCtx);
			}	

			if (tmpPreferences != null) {
				// Save the new preferences
				PreferenceManager.SetToSharedPreference(mCtx, tmpPreferences);
			}
			
			if (this.mIsProgressFeedbackEnable) {
				String msg = MSAResources.Resources.getString(R.string.preferenceReady);
				this.publishProgress(msg);
			}
			
			// A missing platform id defaults to 1. A non-numeric id throws NumberFormatException,
			// which is caught below with the result still true.
			if (tmpPreferences.getPlatform_id() == null) {
				PlatformManagerWrapper.setPlatformType(Integer.parseInt("1"));
			} else {
				PlatformManagerWrapper.setPlatformType(Integer.parseInt(tmpPreferences.getPlatform_id()));
			}
		} catch (NullInputStreamException e) {
			e.printStackTrace();
		} catch (MsaObjectNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isPreferencesDownloaded;
	}

	@Override
	public void TaskFinishedNotifier(ICallbackWithObject callback) {
		mActivityHelperNotifier = callback;
	}

}
