/*
 * Runs a search request on a background thread and reports results or failures through dialogs and
 * callbacks. The query string becomes a GET URL and the response passes through a data algorithm,
 * by default a SearchQueryDataAlgorithm built from the context class. Outcomes are sent as marker
 * strings through publishProgress (error, no results, XML parse error) or as plain progress text,
 * and onProgressUpdate turns each into a dialog on the UI thread. onPostExecute notifies callbacks
 * without and then with the result object, then the finished-task notifier, then cleanUp.
 * setContext replays the last message on a new context.
 */
package asynctasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Gravity;

import callbackmanager.CallbackManager;
import callbackmanager.ICallback;
import callbackmanager.ICallbackManager;
import callbackmanager.ICallbackWithObject;

import com.telterel.IActivityHelperNotifier;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import data.DataManager;

import dataalgorithms.IDataAlgorithm;
import dataalgorithms.SearchQueryDataAlgorithm;

import enums.eHttpMethodType;

import exceptions.NullInputStreamException;

import java.util.ArrayList;

import networking.NetworkRequestObject;

import org.xmlpull.v1.XmlPullParserException;

import utils.AppUtils;
import utils.MSAResources;

public class SearchQueryTask extends AsyncTask<Object, String, Boolean> implements ICallbackManager, IActivityHelperNotifier
{
	/**
	 * Marker strings are matched with equals in onProgressUpdate, so progress text equal to one of
	 * them is handled as that outcome.
	 */
	private static final String ERROR = "asyntask error";
	private static final String NO_RESULTS = "noSearchResr";
	private static final String XMLERROR = "xml parse error";
	
	private ProgressDialog mProgressDialog;
	private IDataAlgorithm mDataAlgorithm = null;
	private ICallbackManager mCallbackManager = null;
	private ICallbackWithObject mActivityHelperNotifier;
	private Object mNotifyWithThisObj = null;
	/**
	 * Decides in cleanUp whether the context is dropped; with no results it is kept for the
	 * no-results dialog.
	 */
	private boolean mGotResults = false;
	private Context mCtx;
	private String mCurrentDialogMsg;
	private boolean mIsProgressFeedbackEnable;

	public SearchQueryTask( Context ctx, boolean userProgressFeedback )
	{
		super();
		mCtx = ctx;
		mIsProgressFeedbackEnable = userProgressFeedback;
	}

	/**
	 * Leaves mCtx null, so setDataAlgorithm must be called first; otherwise getDataAlgorithm
	 * dereferences the null context and the request ends in ERROR.
	 */
	public SearchQueryTask()
	{

	}

    @Override
    protected void onProgressUpdate(String... values) {
        mCurrentDialogMsg = values[0];
        // A separate if, so after this branch an ERROR message still goes on through the chain
        // below.
        if (mCurrentDialogMsg.equals(ERROR)) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (mCtx != null) {
                new AlertDialog.Builder(mCtx)
                        .setMessage(R.string.xmlDownloadingError).show();
            }
            mCtx = null;
        }
        if (mCurrentDialogMsg.equals(NO_RESULTS)) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (mCtx != null) {
                // The dismiss listener casts mCtx to Activity, so the context must be an Activity;
                // it sets the BackButton flag and finishes the activity.
                Dialog d = AppUtils.createDialogDismissableByClick(mCtx, null, R.string.searchAsyncFeedbackNoResultError);
                d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Activity act = (Activity)mCtx;
                        DataManager.SetObjByClass("BackButton", true);
                        act.finish();
                        mCtx = null;
                    }
                });
                d.show();
            }
        } else if (mCurrentDialogMsg.equals(XMLERROR)) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (mCtx != null) {
                new AlertDialog.Builder(mCtx)
                        .setMessage(R.string.xmlParsingError).show();
            }
            mCtx = null;
        } else if (mProgressDialog == null) {
            // Without a context the message is only remembered in mCurrentDialogMsg until
            // setContext replays it.
            if (mCtx != null) {
                mProgressDialog = ProgressDialog.show(mCtx, null, values[0], true, false);
                mProgressDialog.getWindow().setGravity(Gravity.BOTTOM);
            }
        } else
            mProgressDialog.setMessage(values[0]);
    }

	@Override
	protected Boolean doInBackground( Object... params )
	{
		Boolean isDataDownloaded = false;

		// params[0] is the full request URL; only spaces are encoded, so "a b" becomes "a%20b".
		String query = params[0].toString().replace( " ", "%20" );
		NetworkRequestObject networkRequestObject = new NetworkRequestObject();
		networkRequestObject.setUrl( query );

		networkRequestObject.setHttpMethod( eHttpMethodType.Get );

		try
		{
			 mNotifyWithThisObj = DataManager.GetSyncDataWithDataManipulation( networkRequestObject, getDataAlgorithm() );
			// A null result from the algorithm counts as no results, so the task returns false and
			// cleanUp keeps the context.
			if ( mNotifyWithThisObj == null )
			{
				publishProgress( NO_RESULTS );
			}
			else
			{
				if ( mIsProgressFeedbackEnable )
				{
					// mCtx is read on the background thread, so feedback needs a context.
					publishProgress( mCtx.getString( R.string.xmlDataReady ) );
				}			
				isDataDownloaded = true;
			}
		}
		catch ( NullInputStreamException e )
		{
			publishProgress( ERROR );
			e.printStackTrace();
		}
		catch ( XmlPullParserException e )
		{
			publishProgress( XMLERROR );
			e.printStackTrace();
		}
		catch ( Exception e )
		{
			publishProgress( ERROR );
			e.printStackTrace();
		}

		return isDataDownloaded;
	}

	@Override
	protected void onPostExecute( Boolean result )
	{		
		try
		{		
			// Set before cleanUp, which reads it to decide whether to drop the context.
			mGotResults = result;

			// Needs AddCallback before execution; a failure here is swallowed by the empty catch
			// and skips the notifier and cleanUp.
			mCallbackManager.NotifyCallbacks();
			mCallbackManager.NotifyCallbacksWithObject(mNotifyWithThisObj);
			
			if ( mActivityHelperNotifier != null )
			{
				mActivityHelperNotifier.Callback( getClass() );
			}
			
			cleanUp();
		}
		catch ( Exception e )
		{

		}
	}

	@Override
	protected void onPreExecute()
	{
		if ( mIsProgressFeedbackEnable )
		{
			publishProgress( MSAResources.Resources.getString( R.string.searchAsyncFeedback ) );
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
		if ( mProgressDialog != null )
		{
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		RemoveCallbacks();
		
		mCallbackManager = null;
		// With no results the context is kept because the no-results dialog's dismiss listener
		// still needs it to finish the activity.
		if ( mGotResults )
		{
			mCtx = null;
		}
	}

	public void setContext( Context ctx )
	{
		mCtx = ctx;
		// The old dialog belongs to the previous context, so it is dismissed and nulled before the
		// replay builds one on ctx.
		if ( mProgressDialog != null )
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if(mCurrentDialogMsg != null)
		{
			onProgressUpdate( mCurrentDialogMsg );
		}
	}

	@Override
	public void TaskFinishedNotifier( ICallbackWithObject callback )
	{
		mActivityHelperNotifier = callback;
	}

	
	/**
	 * Set before execution to replace the default search algorithm.
	 */
	public void setDataAlgorithm( IDataAlgorithm mDataAlgorithm )
	{
		this.mDataAlgorithm = mDataAlgorithm;
	}

	public IDataAlgorithm getDataAlgorithm()
	{
		// Without a set algorithm a new default is built on each call from the current context's
		// class.
		return mDataAlgorithm == null ? new SearchQueryDataAlgorithm(mCtx.getClass()) : mDataAlgorithm;
	}	
}
