/*
 * Loads the main page data at startup and first logs a previously logged-in user back in. A
 * returned user whose ID is not "0" is stored in DataManager, and MSAActivity's logged-in and
 * post-writing flags are set from it. Any failure during that login is swallowed, and the
 * superclass load then runs as usual.
 */
package asynctasks;

import android.content.Context;

import callbackmanager.ICallbackManager;

import com.telterel.IActivityHelperNotifier;
import com.telterel.MSAActivity;

import data.DataManager;

import dataalgorithms.IDataAlgorithm;

import models.User;

import usermanagment.UserManagment;

public class SplashDataLoaderTask extends MainPageDataLoaderTask implements IActivityHelperNotifier, ICallbackManager
{

	public SplashDataLoaderTask( Context ctx )
	{
		super( ctx );
	}
	
	public SplashDataLoaderTask( Context ctx, boolean userProgressFeedback)
	{
		super( ctx, userProgressFeedback );
	}

	public SplashDataLoaderTask( Context ctx, boolean userProgressFeedback, IDataAlgorithm dataAlgorithm )
	{
		super( ctx, userProgressFeedback, dataAlgorithm );
	}
	
	@Override
	protected Boolean doInBackground( Object... params )
	{
		// If a user was logged in before, log the saved user in again.
		if(UserManagment.WasUserLoggedIn(getContext()))
		{
			try
			{
				User user = UserManagment.LogSavedUserToSite(getContext());
				
				// An ID of "0" is treated as no valid user, so nothing is stored or flagged.
				if(user != null && !(user.getID()).equals("0"))
				{
					DataManager.SetSyncronizedObjByClass("User", user);
					MSAActivity.setLoggedIn(true);
					MSAActivity.setCanWritePosts(UserManagment.IsAllowedToWriteNewPosts());
				}		
			}
			catch(Exception ex)
			{}
		} 
		// Runs whether or not the re-login succeeded.
		return super.doInBackground( params );
	}
}
