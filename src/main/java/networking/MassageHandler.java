/*
 * Keeps one static dialog and one weakly held context that every caller shares, so all share flows
 * write into the same dialog. Callers set the context first; showDialog then either retitles the
 * dialog already showing or builds a new one on that context, and dismissDialog drops it.
 */
package networking;

import android.app.AlertDialog;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Shows the status dialog of the share flows ("sharing...", then "published" or "failed") on the
 * activity that last called setNewContext. There is one dialog at a time: a new message replaces
 * the text of the one showing. The context is held weakly, so a destroyed activity is not kept.
 */
public class MassageHandler {
	private static WeakReference<Context> mContext = null;
	private static AlertDialog mDialog = null;

	/**
	 * A dialog belongs to the window of the context that showed it, so it goes when another
	 * context takes over.
	 */
	public static void setNewContext(Context ctx) {
		// A referent lost to garbage collection reads as null, which never equals a live ctx, so
		// the old dialog is dropped then too.
		if (mContext == null || mContext.get() != ctx) {
			dismissDialog(false);
			mContext = new WeakReference<Context>(ctx);
		}
	}

	public static void showDialog(String title, String message) {
		// Updating in place keeps a second dialog from stacking over the first.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.setTitle(title);
			mDialog.setMessage(message);
			return;
		}
		Context ctx = mContext == null ? null : mContext.get();
		if (ctx != null) {
			try {
				mDialog = new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).show();
			} catch (RuntimeException e) {
				// the activity's window is gone
				e.printStackTrace();
			}
		}
	}

	/**
	 * Activities pass true from onDestroy, where the window may be gone already; a dismiss that
	 * fails is ignored either way.
	 */
	public static void dismissDialog(boolean isActivityDestroyed) {
		if (mDialog != null) {
			try {
				mDialog.dismiss();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mDialog = null;
		}
	}
}
