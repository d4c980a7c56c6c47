/*
 * Every field is fixed at construction except the context, which setCtx can swap while the task
 * waits.
 */
package networking;

import android.content.Context;
import android.os.AsyncTask;

/**
 * One task waiting for ConnectivityManager: the context that shows the no-internet dialog, the
 * task, and the params it is executed with.
 */
public class TaskDispatcherHolder {
	private Context mCtx = null;
	private AsyncTask mTask = null;
	private Object[] mParams = null;

	public TaskDispatcherHolder(Context ctx, AsyncTask task, Object... params) {
		mCtx = ctx;
		mTask = task;
		// The varargs array is kept as passed, so getParams returns that same array.
		mParams = params;
	}

	public AsyncTask getTask() {
		return mTask;
	}

	public Context getCtx() {
		return mCtx;
	}

	public void setCtx(Context ctx) {
		mCtx = ctx;
	}

	public Object[] getParams() {
		return mParams;
	}
}
