/*
 * Gates every task start on network state through one static entry point,
 * DispatchNewTaskWithConnectivityCheck. The check uses the service saved by SetConnectionManager,
 * so that must be called first; until then the check reports offline and every pending task leads
 * to the no-internet dialog. The dialog's retry and quit callbacks are shared static objects that
 * get the TaskDispatcherHolder back as their object.
 */
package networking;

import android.app.Activity;
import android.content.Context;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import callbackmanager.ICallbackWithObject;

import com.telterel.MSAActivity;

import controllers.NoInternetDialogController;

import java.util.ArrayList;

/**
 * Starts tasks only while the device is online, and tells the registered observers (the
 * ActivityHelpers and the list footer) which task classes it started. Offline, the no-internet
 * dialog offers to try again or to quit.
 */
public class ConnectivityManager {
	private static android.net.ConnectivityManager mConnectivityService = null;
	/**
	 * Guarded by the class lock, since every method that touches it is static synchronized.
	 */
	private static ArrayList<IConnectivityManagerObserver> mObservers = new ArrayList<IConnectivityManagerObserver>();

	/**
	 * "Try again" dispatches the holder again.
	 */
	private static ICallbackWithObject mRetryCallback = new ICallbackWithObject() {

		@Override
		public void Callback() {
		}

		@Override
		public void Callback(Object holder) {
			DispatchNewTaskWithConnectivityCheck((TaskDispatcherHolder) holder);
		}
	};

	/**
	 * "Quit" (or Back) finishes the holder's activity. The quit flag makes every MSAActivity that
	 * restarts afterwards finish as well.
	 */
	private static ICallbackWithObject mQuitCallback = new ICallbackWithObject() {

		@Override
		public void Callback() {
		}

		@Override
		public void Callback(Object holder) {
			MSAActivity.setQuitMessageSent(true);
			Context ctx = ((TaskDispatcherHolder) holder).getCtx();
			if (ctx instanceof Activity) {
				((Activity) ctx).finish();
			}
		}
	};

	/**
	 * Keeps the application's connectivity service for checks that come without a context.
	 */
	public static void SetConnectionManager(Context ctx) {
		mConnectivityService = (android.net.ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * ctx may be null; the service kept by SetConnectionManager answers then.
	 */
	public static boolean IsDeviceConnectedToInternet(Context ctx) {
		android.net.ConnectivityManager service = ctx == null ? mConnectivityService
				: (android.net.ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (service != null) {
			NetworkInfo netinfo = service.getActiveNetworkInfo();
			return netinfo != null && netinfo.isConnected();
		}
		return false;
	}

	public static synchronized void RegisterObserver(IConnectivityManagerObserver observer) {
		// Null and duplicate observers are ignored, so each observer hears a dispatch once.
		if (observer != null && !mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public static synchronized void UnRegisterObserver(IConnectivityManagerObserver observer) {
		mObservers.remove(observer);
	}

	/**
	 * A task that has not run yet is executed with the holder's params when the device is online,
	 * and the observers hear TaskDispatched; offline, the no-internet dialog shows on the holder's
	 * context. A task that was started before is not started again. The observers still hear
	 * TaskDispatched, which takes its class out of the ActivityHelper's pending tasks, and for a
	 * finished task also TaskAllreadyDispatched, which drops it from the helper so that a new task
	 * of its class can be set.
	 */
	public static void DispatchNewTaskWithConnectivityCheck(TaskDispatcherHolder holder) {
		AsyncTask task = holder.getTask();
		if (task == null) {
			return;
		}
		AsyncTask.Status status = task.getStatus();
		// Only a PENDING task is executed. For a RUNNING task the observers hear just
		// TaskDispatched, and for a FINISHED task they hear both messages.
		if (status == AsyncTask.Status.PENDING) {
			if (!IsDeviceConnectedToInternet(null)) {
				NoInternetDialogController dialog = new NoInternetDialogController(mRetryCallback,
						mQuitCallback);
				dialog.setReturnObject(holder);
				dialog.DisplayNoInternetDialogWithCallbacks(holder.getCtx());
				// Returns before the observers are told, so they hear of the task only once a
				// retry gets it started.
				return;
			}
			// AsyncTask.execute must be called on the UI thread, so this method must be as well.
			task.execute(holder.getParams());
		}

		for (IConnectivityManagerObserver observer : getObservers()) {
			observer.TaskDispatched(task.getClass());
		}
		if (status == AsyncTask.Status.FINISHED) {
			for (IConnectivityManagerObserver observer : getObservers()) {
				observer.TaskAllreadyDispatched(task.getClass());
			}
		}
	}

	/**
	 * A copy, so an observer may unregister while being notified.
	 */
	private static synchronized ArrayList<IConnectivityManagerObserver> getObservers() {
		return new ArrayList<IConnectivityManagerObserver>(mObservers);
	}
}
