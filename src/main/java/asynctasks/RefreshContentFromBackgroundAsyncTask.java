/*
 * Refreshes list content in the background for the home page or main page and tells the caller
 * whether it changed. The request type picks both the network request and the data algorithm, and
 * a List result is reduced to a sum of unix times. onPostExecute compares that sum with the one
 * stored under a key per request type; if none is stored or it differs, it stores the new sum and
 * passes the data to the callback, otherwise it passes null. setCallback must be called before
 * execution.
 */
package asynctasks;

import PlatformManager.PlatformManagerWrapper;

import android.os.AsyncTask;

import callbackmanager.ICallbackWithObject;

import com.telterel.IActivityHelperNotifier;

import controllers.ListCellController;

import data.DataManager;

import dataalgorithms.HomePageDataAlgorithm;
import dataalgorithms.IDataAlgorithm;
import dataalgorithms.MainPageDataAlgorithm;

import enums.eAsyncTaskRequestType;

import exceptions.NullInputStreamException;

import interfaces.IClean;

import java.util.List;

import models.Mysiteapp;

import networking.NetworkRequestObject;

import utils.AppUtils;

public class RefreshContentFromBackgroundAsyncTask extends AsyncTask<Object, Void, Void> implements IActivityHelperNotifier, IClean
{	
	private ICallbackWithObject mDynamicBuildingCallback = null;
	private ICallbackWithObject mActivityHelperNotifier = null;
	private Object mNotifyWithThisObj = null;
	/**
	 * Stays 0 when the fetch fails or the result is not a List, so a failed fetch is compared as a
	 * sum of 0.
	 */
	private long sumOfUnixTime = 0;
	private eAsyncTaskRequestType mRequestCameFrom;
	
	@Override
	protected Void doInBackground( Object... params )
	{
		// params[0] must be an eAsyncTaskRequestType; it is kept because onPostExecute chooses its
		// storage key from it.
		mRequestCameFrom = (eAsyncTaskRequestType) params[0];
		NetworkRequestObject networkRequestObject = PlatformManagerWrapper.getSharedManager().createNetworkRequestObject(mRequestCameFrom);
	
		try
		{
			IDataAlgorithm algo;
			// Every type other than HOMEPAGE uses the main page algorithm.
			if(mRequestCameFrom == eAsyncTaskRequestType.HOMEPAGE)
			{
				algo = new HomePageDataAlgorithm();
			}
			else
			{
				algo = new MainPageDataAlgorithm();
			}
			
			mNotifyWithThisObj = DataManager.GetSyncDataWithDataManipulation( networkRequestObject, algo);
		}
		catch ( NullInputStreamException e )
		{
			e.printStackTrace();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		if (mNotifyWithThisObj != null && mNotifyWithThisObj instanceof List<?>) {			
			sumOfUnixTime = AppUtils.getSumOfUnixTime( (List) mNotifyWithThisObj );
		}

		return null;
	}

	@Override
	protected void onPostExecute( Void result )
	{
		try
		{			
			String objName;
			// Separate keys keep the home page and main page sums from overwriting each other.
			if(mRequestCameFrom == eAsyncTaskRequestType.HOMEPAGE)
			{
				objName = "RefreshPostUnixTimeHomePage";
			}
			else
			{
				objName = "RefreshPostUnixTime";
			}
			Object RefreshPostUnixTimeObject = DataManager.GetSyncronizedObjByIdentifierWithCast( objName, Long.class, false );
			
			// Example: stored 1000 and new sum 1000 gives Callback(null) with no store; new sum
			// 1200 stores 1200 and passes the list. Exceptions here are printed and do not stop
			// the notifier below.
			if(RefreshPostUnixTimeObject == null || (RefreshPostUnixTimeObject != null && sumOfUnixTime != (Long) RefreshPostUnixTimeObject ) )
			{
				DataManager.SetSyncronizedObjByClass( objName, sumOfUnixTime );
			
				mDynamicBuildingCallback.Callback( mNotifyWithThisObj );				
			}
			else
			{
				mDynamicBuildingCallback.Callback(null);
			}				
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		if ( mActivityHelperNotifier != null )
		{
			// Passes this task's class so the receiver can tell which task finished.
			mActivityHelperNotifier.Callback( getClass() );
		}
		cleanUp();
	}

	public void setCallback( ICallbackWithObject callbackWithObject )
	{
		mDynamicBuildingCallback = callbackWithObject;
	}

	@Override
	public void TaskFinishedNotifier( ICallbackWithObject callback )
	{
		mActivityHelperNotifier = callback;
	}

	public class RefreshFromBackgroundContent
	{
		List<ListCellController> mPostList;
		Mysiteapp msaController;
		Long sumOfUnixTime;
	}

	@Override
	public void cleanUp() {
		// Only the content callback is cleared; the finished-task notifier stays set.
		mDynamicBuildingCallback = null;
	}
}
