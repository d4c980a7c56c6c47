/*
 * Fetches the next page of a list in the background and hands the result to callbacks on the UI
 * thread. Callers must set the class key and the data algorithm and add callbacks before execute,
 * since doInBackground reads those fields. After onPostExecute the task drops its callbacks and
 * algorithm and tells the finish notifier its own class.
 */
package asynctasks;

import android.os.AsyncTask;

import callbackmanager.CallbackManager;
import callbackmanager.ICallback;
import callbackmanager.ICallbackManager;
import callbackmanager.ICallbackWithObject;

import com.telterel.IActivityHelperNotifier;

import data.DataManager;

import dataalgorithms.IDataAlgorithm;

import enums.eHttpMethodType;

import exceptions.NullInputStreamException;

import java.util.ArrayList;

import networking.NetworkRequestObject;

import org.xmlpull.v1.XmlPullParserException;

import pagemanager.PageManager;

/**
 * Loads the next page of a list. The URL is PageManager's next page for the class set by
 * setNextPageClassKey, and the IDataAlgorithm turns the page into controllers (and moves that URL on).
 * params is not read.
 */
public class LoadMoreTask extends AsyncTask<Object, Void, Object>
		implements IActivityHelperNotifier, ICallbackManager {

	private Class<?> mNextPageClassKey = null;
	private IDataAlgorithm mDataAlgorithm = null;
	private ICallbackManager mCallbackManager = null;
	private ICallbackWithObject mActivityHelperNotifier = null;

	@Override
	protected Object doInBackground(Object... params) {
		NetworkRequestObject networkRequestObject = new NetworkRequestObject();
		networkRequestObject.setUrl(PageManager.GetSyncronizedNextPageUrl(mNextPageClassKey));
		networkRequestObject.setHttpMethod(eHttpMethodType.Get);
		try {
			return DataManager.GetSyncDataWithDataManipulation(networkRequestObject, mDataAlgorithm);
		} catch (NullInputStreamException e) {
			// Stream and parse failures are only logged; null then goes to the object callbacks.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Runs after a failure too: the plain callbacks let the footer load again, the object callbacks
	 * get the new controllers or null, and the task then leaves its ActivityHelper, which keeps only
	 * the first task of a class.
	 */
	@Override
	protected void onPostExecute(Object result) {
		try {
			// With no callback ever added, nobody is notified, but the finish notifier still runs.
			if (mCallbackManager != null) {
				NotifyCallbacks();
				NotifyCallbacksWithObject(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mActivityHelperNotifier != null)
			mActivityHelperNotifier.Callback(this.getClass());

		// Dropping the manager and the algorithm here means this instance cannot deliver again;
		// the next page needs a fresh task.
		cleanUp();
	}

	public void setNextPageClassKey(Class<?> nextPageClassKey) {
		mNextPageClassKey = nextPageClassKey;
	}

	public void setDataAlgorithm(IDataAlgorithm dataAlgorithm) {
		mDataAlgorithm = dataAlgorithm;
	}

	/**
	 * Identical to RemoveCallbacks.
	 */
	public void RemoveAllCallbacks() {
		RemoveCallbacks();
	}

	@Override
	public void cleanUp() {
		RemoveCallbacks();
		mCallbackManager = null;
		mDataAlgorithm = null;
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
	public void NotifyCallbacksWithObject(Object obj) {
		mCallbackManager.NotifyCallbacksWithObject(obj);
	}

	@Override
	public void AddCallback(ICallback callback) {
		// The manager is created on the first callback, so a task with no callbacks skips
		// notification.
		if (mCallbackManager == null)
			mCallbackManager = new CallbackManager();

		mCallbackManager.AddCallback(callback);
	}

	@Override
	public void AddCallbacks(ArrayList<ICallback> callbackList) {
		if (mCallbackManager == null)
			mCallbackManager = new CallbackManager();

		mCallbackManager.AddCallbacks(callbackList);
	}

	@Override
	public void RemoveCallback(ICallback callback) {
		if (mCallbackManager != null)
			mCallbackManager.RemoveCallback(callback);
	}

	@Override
	public void RemoveCallbacks() {
		if (mCallbackManager != null)
			mCallbackManager.RemoveCallbacks();
	}
}
