/*
 * Turns options-menu selections into navigation. Each item id is matched to a private handler that
 * records a counter through FlurryHelper and starts the target activity, with two exceptions:
 * logout, which dispatches a background task, and an unmatched id, which does nothing. The
 * archive, tags, pages and category items all open the same sidebar activity and differ only in
 * the list name passed as an extra. The home and posts handlers also set the "BackButton" value in
 * DataManager before leaving.
 */
package controllers;

import PlatformManager.PlatformManagerWrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import asynctasks.LogoutAsyncTask;

import com.telterel.AboutActivity;
import com.telterel.ActivityHelper;
import com.telterel.HomePageActivity;
import com.telterel.ISupportActivityHelper;
import com.telterel.LoginActivity;
import com.telterel.MainPageActivity;
import com.telterel.PostWritingActivity;
import com.telterel.PreferencesActivity;
import com.telterel.SidebarActivity;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import data.DataManager;

import enums.ePlatformTypes;

import flurry.FlurryHelper;

import loginmanager.OAuthTumblerLogin2;

import networking.ConnectivityManager;
import networking.TaskDispatcherHolder;

import preferencesmanager.PreferenceManager;

public class MainMenuController
{
	
	private void sidebarActivity(Context ctx, String activityName)
	{
		FlurryHelper.updateTabCounter(activityName);
		Intent intent = new Intent(ctx, SidebarActivity.class);
		// SINGLE_TOP reuses a SidebarActivity already on top instead of stacking another, so the
		// "sidebarList" extra is what tells it which list to show.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("sidebarList", activityName);
        ctx.startActivity(intent);
	}
	
	private void archiveItemSelected(Context ctx)
	{
		sidebarActivity(ctx, "ArchiveList");		
	}
	
   	private void tagItemSelected(Context ctx) {
   		sidebarActivity(ctx, "TagsList");		
	}
   	
   	private void pagesItemSelected(Context ctx) {
   		sidebarActivity(ctx, "PageList");		
	}
   	
    private void categoryItemSelected(Context ctx)
    {
    	sidebarActivity(ctx, "CategoryList");		
    }
    
    private void prefItemSelected(Context ctx) {
		FlurryHelper.updateTabCounter("Preferences");
    	Intent intent = new Intent(ctx, PreferencesActivity.class);
        ctx.startActivity(intent);
	}
    
   	private void loginItemSelected(Context ctx) {
   			   		
		FlurryHelper.updateTabCounter("login");
   		
   		// The Tumblr-type platform logs in through an OAuth activity and first stores the calling
   		// context under "LastActivity"; other platforms skip storing it.
   		if (PlatformManagerWrapper.getPlatformType() == ePlatformTypes.THUMBLER)
    	{
   			DataManager.SetObjByClass("LastActivity", ctx);
    		Intent intent = new Intent(ctx, OAuthTumblerLogin2.class);
    		ctx.startActivity(intent);
    	}
    	else
    	{
           	Intent intent = new Intent(ctx, LoginActivity.class);
           	ctx.startActivity(intent);
    	}
   	}
   	
   	private void logoutItemSelected(Context ctx)
   	{
   		// A context without ISupportActivityHelper makes logout a silent no-op, and no counter is
   		// recorded.
   		if (ctx instanceof ISupportActivityHelper)
   		{
   			FlurryHelper.updateTabCounter("logout");
   			
   			ActivityHelper ah = ((ISupportActivityHelper)ctx).GetActivityHelper();
   			// The task is registered on the helper first and then read back by class, so the
   			// dispatched instance is the one the helper holds; it runs with null arguments behind
   			// a connectivity check.
   			ah.SetTask(new LogoutAsyncTask(ctx, true));
   			ConnectivityManager.DispatchNewTaskWithConnectivityCheck(new TaskDispatcherHolder(ctx, ah.GetTask(LogoutAsyncTask.class), (Object[])null));
   		}   		
   	}
   	
    private void newpostItemSelected(Context ctx) {
		
		FlurryHelper.updateTabCounter("new_post");
		
		// Unlike the other handlers, this one casts to Activity, so the context must be an
		// Activity.
		Intent intent = new Intent(ctx, PostWritingActivity.class);
		((Activity) ctx).startActivity(intent);
		
	}
    
    private void aboutItemSelected(Context ctx) {
		
		FlurryHelper.updateTabCounter("about");
    	
	    Intent intent = new Intent(ctx, AboutActivity.class);
        ctx.startActivity(intent);
	}
    
   	private void homeItemSelected(Context ctx) {
		FlurryHelper.updateTabCounter("home");
        // When the appearance settings report a home page, "home" opens HomePageActivity;
        // otherwise it lands on the same posts list as the posts item.
        Class pageClass = PreferenceManager.APPEARANCE.hasHomePage() ? HomePageActivity.class : MainPageActivity.class;
    	DataManager.SetObjByClass("BackButton", true);        
       	Intent skipIntent_toPostsList = new Intent(ctx, pageClass);
       	// CLEAR_TOP with SINGLE_TOP removes the activities above an existing instance and reuses
       	// it rather than creating a new one.
       	skipIntent_toPostsList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
       	ctx.startActivity(skipIntent_toPostsList);
    }   	
    
    private void postsItemSelected(Context ctx) {
		FlurryHelper.updateTabCounter("posts");
    	DataManager.SetObjByClass("BackButton", true);
       	Intent skipIntent_toPostsList = new Intent(ctx, MainPageActivity.class);
       	skipIntent_toPostsList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
       	ctx.startActivity(skipIntent_toPostsList);
    }    
    
    
    public boolean onMenuItemSelected(MenuItem item, Context ctx)
    {
    	// The int overload's result is ignored here; both overloads return true.
    	onMenuItemSelected(item.getItemId(), ctx);  	
    	return true;
    }
    
    public boolean onMenuItemSelected(int itemId, Context ctx)
    {
    	// An id matching none of these items falls through with no action, yet the method still
    	// returns true.
    	if (itemId == R.id.home_menuitem )		
			homeItemSelected(ctx);
    	else if (itemId == R.id.posts_menuitem )		
			postsItemSelected(ctx);
    	else if (itemId == R.id.archive_menuitem)
    		archiveItemSelected(ctx);
    	else if (itemId == R.id.pages_menuitem)
    		pagesItemSelected(ctx);
    	else if (itemId == R.id.tags_menuitem)
    		tagItemSelected(ctx);
    	else if (itemId == R.id.categories_menuitem)
    		categoryItemSelected(ctx);
    	else if (itemId == R.id.pref_menuitem)    		
			prefItemSelected(ctx);
    	else if (itemId == R.id.login_menuitem)    		
			loginItemSelected(ctx);
    	else if (itemId == R.id.logout_menuitem)    		
			logoutItemSelected(ctx);
    	else if (itemId == R.id.newpost_menuitem)    		
			newpostItemSelected(ctx);
    	else if (itemId == R.id.about_menuitem)    		   		
			aboutItemSelected(ctx);
    	
    	return true;
    }
}
