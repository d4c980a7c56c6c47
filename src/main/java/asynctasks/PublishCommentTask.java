/*
 * Publishes a comment on a background thread and shows progress and failure in dialogs tied to a
 * context. doInBackground asks the shared platform manager for a request built from the parameter
 * bundle and sends it through DataManager. Progress text and the in-band ERROR marker go through
 * publishProgress to onProgressUpdate on the UI thread. onPostExecute notifies registered
 * callbacks and then cleanUp drops the dialog, callbacks and context, while setContext lets a new
 * context rebuild the last dialog. AddCallback must run before execution, because onPostExecute
 * and the delegating methods use mCallbackManager without a null check.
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

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import data.DataManager;

import enums.ePlatformTypes;

import exceptions.NullInputStreamException;

import interfaces.IPostParamaterBundle;

import java.util.ArrayList;

import networking.NetworkRequestObject;

import preferencesmanager.PreferenceManager;

import utils.MSAResources;

public class PublishCommentTask extends AsyncTask<Object, String, Boolean> implements ICallbackManager
{
	/**
	 * Compared with equals in onProgressUpdate, so any progress message equal to this text is
	 * treated as a failure rather than shown.
	 */
	private static final String ERROR = "asyntask error";
	
	private ProgressDialog mProgressDialog;
	private ICallbackManager mCallbackManager = null;
	private Context mCtx;
	/**
	 * Last message seen by onProgressUpdate, kept so setContext can replay it on a new context.
	 */
	private String mCurrentDialogMsg;
	/**
	 * Gates only the publishing and data-ready messages; ERROR is published whatever this holds.
	 */
	private boolean mIsProgressFeedbackEnable;

	public PublishCommentTask( Context ctx, boolean userProgressFeedback )
	{
		super();
		mCtx = ctx;
		mIsProgressFeedbackEnable = userProgressFeedback;
	}

	/**
	 * Leaves mCtx null and feedback off, so no progress dialog is requested and an ERROR alert is
	 * skipped until setContext supplies a context and replays it.
	 */
	public PublishCommentTask()
	{
		super();	
	}

    @Override
    protected void onProgressUpdate(String... values) {
        mCurrentDialogMsg = values[0];
        // ERROR is an in-band marker, not display text. It replaces the progress dialog with an
        // error alert and drops the context. Without a context the alert waits for setContext.
        if (mCurrentDialogMsg.equals(ERROR)) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (mCtx != null)
                new AlertDialog.Builder(mCtx)
                        .setMessage(R.string.xmlDownloadingError).show();
            mCtx = null;
        }
        else if (mProgressDialog == null) {
            // Indeterminate and not cancelable, so the user cannot close it; it goes away only
            // through dismiss here, in onPostExecute or in setContext.
            mProgressDialog = ProgressDialog.show(mCtx, null, values[0], true, false);
            mProgressDialog.getWindow().setGravity(Gravity.BOTTOM);
        } else
            mProgressDialog.setMessage(values[0]);
    }

	@Override
	protected Boolean doInBackground( Object... params )
	{
		// Stays false when no preferences exist; the request is then skipped but callbacks still
		// run in onPostExecute.
		Boolean isDataDownloaded = false;

		// params[0] must be an IPostParamaterBundle; any other type throws ClassCastException
		// outside the try.
		IPostParamaterBundle postParamaterBundle = ( IPostParamaterBundle ) params[0];
		
		if(PreferenceManager.hasPreferences())
		{
			NetworkRequestObject networkRequestObject = PlatformManagerWrapper.getSharedManager().createPublishCommentNetworkRequestObject(postParamaterBundle);
			try
			{
				DataManager.GetSyncData( networkRequestObject );
				if ( mIsProgressFeedbackEnable )
				{
					// mCtx is read on the background thread, so feedback needs the constructor
					// that takes a context.
					publishProgress( mCtx.getString( R.string.xmlDataReady ) );
				}			
				isDataDownloaded = true;
			}
			catch ( NullInputStreamException e )
			{
				// On the WordPress.com platform an empty response stream still counts as success;
				// on other platforms it is reported as an error.
				if(PlatformManagerWrapper.getPlatformType() == ePlatformTypes.WORDPRESSDOTCOM)
				{
					isDataDownloaded = true;
				}
				else
				{
					publishProgress( ERROR );
					e.printStackTrace();
				}
			}
			catch ( Exception e )
			{
				publishProgress( ERROR );
				e.printStackTrace();
			}
		}

		return isDataDownloaded;
	}

	@Override
	protected void onPostExecute( Boolean result )
	{
		if ( mProgressDialog != null )
		{
			mProgressDialog.dismiss();
		}
		// Callbacks run after the dialog is gone and before cleanUp clears the manager they are
		// held in.
		mCallbackManager.NotifyCallbacks();
		cleanUp();
	}

	@Override
	protected void onPreExecute()
	{
		if ( mIsProgressFeedbackEnable )
		{
			// Routed through onProgressUpdate, which creates the progress dialog on this first
			// message.
			publishProgress( MSAResources.Resources.getString( R.string.publishing_comment ) );
		}
	};

	@Override
	public void NotifyCallbacks()
	{
		mCallbackManager.NotifyCallbacks();
	}

	@Override
	public void RemoveCallback( ICallback callback )
	{
		mCallbackManager.RemoveCallback( callback );
	}

	@Override
	public void NotifyCallbacksWithObject( Object obj )
	{
	}

	@Override
	public void AddCallback( ICallback callback )
	{
		if ( mCallbackManager == null )
		{
			mCallbackManager = new CallbackManager();
		}
		mCallbackManager.AddCallback( callback );
	}

	@Override
	public void RemoveCallbacks()
	{
		mCallbackManager.RemoveCallbacks();
	}

	@Override
	public void AddCallbacks( ArrayList<ICallback> callbackList )
	{
	}

	@Override
	public void cleanUp()
	{
		// Only the reference is cleared here; onPostExecute has already dismissed the dialog.
		mProgressDialog = null;
		RemoveCallbacks();
		mCallbackManager = null;
		mCtx = null;
	}

    /**
     * Rebinds the task to a new context. The dialog owned by the old context is dismissed and
     * rebuilt from the last message, if any, on the new one.
     */
    public void setContext(Context ctx) {
        // The old dialog belongs to the previous context, so it is dismissed and nulled first; the
        // replay then finds no dialog and builds a new one on ctx.
        mCtx = ctx;
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (mCurrentDialogMsg != null)
            onProgressUpdate(mCurrentDialogMsg);
    }
}
