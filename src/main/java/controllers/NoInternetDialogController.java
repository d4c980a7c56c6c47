/*
 * Shows a network-error dialog and reports the user's choice through one of two callbacks given to
 * the constructor. The try-again button fires the retry callback. The quit button and cancelling
 * the dialog both fire the cancel callback. Each callback receives the object stored with
 * setReturnObject.
 */
package controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import callbackmanager.ICallbackWithObject;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import utils.MSAResources;

/**
 * Controller class for the NoInternetDialog
 * 
 */
public class NoInternetDialogController {
	
	private ICallbackWithObject mRetryCallback = null;
	private ICallbackWithObject mCancelCallback = null;
	/**
	 * Passed unchanged to whichever callback fires. It is read when the user acts, not when the
	 * dialog is built, so calling setReturnObject after the dialog is shown still changes what the
	 * callback receives.
	 */
	private Object mReturnObject = null;
	/**
	 * Constructor
	 * receives the callback classes that will be triggered
	 * @param callback
	 * @param cancelCallback
	 */
	public NoInternetDialogController(ICallbackWithObject callback,ICallbackWithObject cancelCallback)
	{
		mRetryCallback = callback;
		mCancelCallback = cancelCallback;
	}
	/**
	 * The method that displays the dialog, attaches to it the triggering of the callbacks
	 * @param ctx
	 */
	public void DisplayNoInternetDialogWithCallbacks(Context ctx)
	{
		// With a null context nothing is shown and neither callback will ever fire.
		if(ctx!=null)
		{
			AlertDialog.Builder noInternetDialog = new AlertDialog.Builder(ctx);
			noInternetDialog.setTitle(MSAResources.Resources.getString(R.string.networkError));
			noInternetDialog.setMessage(MSAResources.Resources.getString(R.string.noInternetConnection));
			noInternetDialog.setPositiveButton(MSAResources.Resources.getString(R.string.tryAgain), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mRetryCallback.Callback(mReturnObject);
					
				}});
			noInternetDialog.setNegativeButton(MSAResources.Resources.getString(R.string.quit), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mCancelCallback.Callback(mReturnObject);
					
				}
				
			});
			// Cancelling the dialog, for example with the back key, goes to the same cancel
			// callback as the quit button, so callers only have to handle two outcomes.
			noInternetDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog) {
					mCancelCallback.Callback(mReturnObject);
					
				}				
			});
			// show() returns at once; the callbacks run later, when the user responds.
			noInternetDialog.show();
		}
		
	}
	public void setReturnObject(Object mReturnObject) {
		this.mReturnObject = mReturnObject;
	}
	public Object getReturnObject() {
		return mReturnObject;
	}
}
