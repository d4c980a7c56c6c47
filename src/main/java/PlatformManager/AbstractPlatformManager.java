/*
 * Declares what each platform-specific manager must supply so the app can work with one kind of
 * site: a NetworkRequestObject for each eAsyncTaskRequestType, the IDataAlgorithm that processes
 * that request's data, user login and logout, loading and publishing comments, side menu data and
 * the new-post task. Subclasses implement every abstract member. The only state held here is the
 * last URL, and post scheduling is refused by default.
 */
package PlatformManager;

import android.content.Context;

import callbackmanager.ICallback;

import com.telterel.ActivityHelper;
import com.telterel.PostWritingActivity;

import dataalgorithms.IDataAlgorithm;

import enums.eAsyncTaskRequestType;

import exceptions.MsaObjectNotFoundException;
import exceptions.NullInputStreamException;

import interfaces.IPostParamaterBundle;

import java.util.ArrayList;

import loginmanager.LoginCredentials;

import models.Mysiteapp;
import models.User;

import networking.NetworkRequestObject;

import org.xmlpull.v1.XmlPullParserException;

import utils.SideMenuViewUtils;

/**
 * Class which describes What will be the data management algorithm for a given app, which AsyncTasks Should be implemented and which data should
 * be exctracted from the networking requests. 
 */
public abstract class AbstractPlatformManager {
	/**
	 * Starts as an empty string rather than null, so getLastURL returns a non-null value before
	 * the first setLastURL call.
	 */
	protected String mLastURL = "";
	
	public abstract NetworkRequestObject createNetworkRequestObject(eAsyncTaskRequestType requestType);
	
	public abstract IDataAlgorithm getDataAlgorithm(eAsyncTaskRequestType requestType);
	
	public abstract boolean logoutUserFromSite( Context context ) throws NullInputStreamException, MsaObjectNotFoundException, XmlPullParserException;
	
	public abstract void WriteCommentBlog( final Object ... params );
	
	public abstract Mysiteapp MSAObjWorker(final Mysiteapp input);
	
	public abstract String getMatchingXMLTag(final String dataType);
	
	public abstract User logUser( final LoginCredentials loginCredentials ) throws Exception;
	
	public abstract int getMenuXML();
	
	public abstract ArrayList<SideMenuViewUtils.SideMenuDataItem> compileSideMenuData();
	
	public abstract void ExecuteNewPostTask( ICallback callback, ActivityHelper activityHelper, PostWritingActivity.ePostType postType, final Context context );
	
	public abstract NetworkRequestObject createCommentsNetworkRequestObject( final String postUrl );
	
	public abstract NetworkRequestObject createPublishCommentNetworkRequestObject( final IPostParamaterBundle bundle );
	
	public abstract void prepareForComments();
	
	public abstract void returnFromComments();

	/**
	 * Returns false unless a subclass overrides it.
	 */
	public boolean canScheduleNewPost() {
		return false;
	}
	
	public abstract String getSearchUri();
	
	public String getLastURL() {
		return mLastURL;
	}

	public void setLastURL(String mLastURL) {
		this.mLastURL = mLastURL;
	}
}
