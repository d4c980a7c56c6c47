/*
 * Supplies the WordPress-specific requests, parsers and menus behind the platform manager
 * interface. Every listing request goes to the site's base URL with a posts_list_view query and a
 * set of hide flags chosen by the request type. getDataAlgorithm picks the parser for the same
 * type, so the two switches must stay in step: HOME and HOMEPAGE fetch posts, and every other type
 * fetches the sidebar. Comment posting and search go to fixed extensions of the same base URL, and
 * logging in and out go to UserManagment. Publishing a new post runs the publish task of whichever
 * activity the context is.
 */
package PlatformManager;

import android.content.Context;

import callbackmanager.ICallback;

import com.telterel.ActivityHelper;
import com.telterel.PostPreviewActivity;
import com.telterel.PostWritingActivity;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import dataalgorithms.HomePageDataAlgorithm;
import dataalgorithms.IDataAlgorithm;
import dataalgorithms.MainPageDataAlgorithm;
import dataalgorithms.SideBarDataAlgorithm;

import enums.eAsyncTaskRequestType;
import enums.eHttpMethodType;

import exceptions.MsaObjectNotFoundException;
import exceptions.NullInputStreamException;

import interfaces.IPostParamaterBundle;

import java.util.ArrayList;

import loginmanager.LoginCredentials;

import models.Mysiteapp;
import models.User;

import networking.NetworkRequestObject;

import org.xmlpull.v1.XmlPullParserException;

import preferencesmanager.PreferenceManager;

import usermanagment.UserManagment;

import utils.MSAResources;
import utils.SideMenuViewUtils;

/**
 * The default platform: a self-hosted WordPress site whose plugin answers in the app's own XML.
 */
public class WordPressPlatformManager extends AbstractPlatformManager {
	
	/**
	 * Starts the query string, so the base URL it is appended to must carry no query of its own.
	 */
	private static final String PREFS_POSTS_LISTS_STRING = "?posts_list_view=";
	
	@Override
	public NetworkRequestObject createNetworkRequestObject(
			eAsyncTaskRequestType state) {
		// Stays null while PreferenceManager has no preferences, so callers get null instead of a
		// request without a base URL.
		NetworkRequestObject networkRequestObject = null;
		if(PreferenceManager.hasPreferences()) {
			networkRequestObject = new NetworkRequestObject();
			// The base url already ends with "/".
			String mainPageUrl = PreferenceManager.DATA.getBaseUrl()
					+ WordPressPlatformManager.PREFS_POSTS_LISTS_STRING + PreferenceManager.APPEARANCE.getPostListView();
			
			// For base B/ and list view 2, HOME yields
			// B/?posts_list_view=2&sidebar_hide=1&posts_hide=0&refresh=1. Any type other than HOME
			// and HOMEPAGE hides the posts and asks for the sidebar only.
			switch(state) {
			case HOME:
				mainPageUrl += "&sidebar_hide=1&posts_hide=0&refresh=1";
				break;
			case HOMEPAGE:
				mainPageUrl += "&sidebar_hide=1&posts_hide=0" + PreferenceManager.DATA.getHomePageParams();
				break;
			default:
				mainPageUrl += "&sidebar_hide=0&posts_hide=1";
			}
			
			networkRequestObject.setHttpMethod(eHttpMethodType.Get);
			networkRequestObject.setUrl(mainPageUrl);
		}
		return networkRequestObject;
	}
	
	@Override
	public IDataAlgorithm getDataAlgorithm(eAsyncTaskRequestType state) {
		// Matches the three cases of createNetworkRequestObject, because the algorithm must parse
		// the response that request produced.
		IDataAlgorithm requestedAlgorithm;
		
		switch (state) {
		case HOME:
			requestedAlgorithm = new MainPageDataAlgorithm();
			break;
		case HOMEPAGE:
			requestedAlgorithm = new HomePageDataAlgorithm();
			break;
		default:
			requestedAlgorithm = new SideBarDataAlgorithm();
		}
		
		return requestedAlgorithm;
	}
	
	@Override
	public void prepareForComments() {
		
	}
	
	@Override
	public void returnFromComments() {
		
	}
	
	/**
	 * Returns each tag name unchanged.
	 */
	@Override
	public String getMatchingXMLTag(String input) {
		return input;
	}
	
	/**
	 * The plugin's XML already uses the app's model names.
	 */
	@Override
	public Mysiteapp MSAObjWorker(Mysiteapp input) {
		return input;
	}
	
	@Override
	public void WriteCommentBlog(Object... objects) {
		// The arguments are positional: a Context, the post id as a String and the request code as
		// an Integer. A different type throws ClassCastException, and fewer than three arguments
		// throw ArrayIndexOutOfBoundsException.
		Context ctx				= (Context)objects[0];
		String PostId 			= (String)objects[1];
		Integer requestCode 	= (Integer)objects[2];
		
		UserManagment.WriteCommmentBlog(ctx, PostId, requestCode);
	}
	
	@Override
	public User logUser(LoginCredentials creds) throws Exception {
		return UserManagment.LogUserToSite(creds);
	}
	
	@Override
	public boolean logoutUserFromSite(Context ctx)
			throws NullInputStreamException, MsaObjectNotFoundException, XmlPullParserException {
		// ctx is not used; the log out goes through UserManagment alone.
		return UserManagment.LogOutUserFromSite();
	}
	
	@Override
	public NetworkRequestObject createPublishCommentNetworkRequestObject(
			IPostParamaterBundle bundleParams) {
		// A POST to the base URL plus the comment extension, with the bundle's fields encoded as
		// the request body.
		NetworkRequestObject networkRequestObject = new NetworkRequestObject();
		networkRequestObject.setUrl(PreferenceManager.DATA.getBaseUrl() + MSAResources.Resources.getString(R.string.commentExtension));
		networkRequestObject.setHttpMethod(eHttpMethodType.Post);
		networkRequestObject.setHttpPostParams(bundleParams.FieldsToHttpPostParamsString());
		
		return networkRequestObject;
	}
	
	@Override
	public NetworkRequestObject createCommentsNetworkRequestObject(
			String PostUrl) {
		return null;
	}
	
	@Override
	public int getMenuXML() {
		// The menu with a home page entry is used only when the appearance settings say the site
		// has a home page.
		return PreferenceManager.APPEARANCE.hasHomePage() ? R.menu.global_menu_wp_with_homepage : R.menu.global_menu;
	}
	
	@Override
	public void ExecuteNewPostTask(ICallback callback, ActivityHelper helper,
			PostWritingActivity.ePostType action, Context ctx) {
		
		// Any context that is not a PostWritingActivity is cast to PostPreviewActivity, so another
		// type throws ClassCastException. Each task is an inner class and needs that activity
		// instance to be created.
		if (ctx instanceof PostWritingActivity) {
			PostWritingActivity.PostPublishTask publishTask = ((PostWritingActivity)ctx).new PostPublishTask(ctx);
			
			publishTask.SetCallback(callback);
			// The task is handed to the helper first, and execute then runs whatever task of that
			// class the helper returns.
			helper.SetTask(publishTask);
			helper.GetTask(PostWritingActivity.PostPublishTask.class).execute(action);
		}
		else {
			PostPreviewActivity.PostPublishTask publishTask = ((PostPreviewActivity)ctx).new PostPublishTask(ctx);
			
			publishTask.SetCallback(callback);
			helper.SetTask(publishTask);
			helper.GetTask(PostPreviewActivity.PostPublishTask.class).execute(action);
		}
	}
	
	@Override
	public boolean canScheduleNewPost() {
		return true;
	}
	
	@Override
	public String getSearchUri() {
		return PreferenceManager.DATA.getBaseUrl() + MSAResources.Resources.getString(R.string.searchExtension);
	}
	
	/**
	 * The same order as the other platforms: log in, then settings, then about.
	 */
	@Override
	public ArrayList<SideMenuViewUtils.SideMenuDataItem> compileSideMenuData() {
		// Capacity 10 leaves room beyond the eight items. add(index) with consecutive indexes 0 to
		// 7 appends in order; an index past the current size throws IndexOutOfBoundsException, so
		// a new item must keep the sequence unbroken.
		ArrayList<SideMenuViewUtils.SideMenuDataItem> sideMenuDataItems = new ArrayList<SideMenuViewUtils.SideMenuDataItem>(10);
		
		// Each item pairs a label, an icon and the menu item id it is matched by.
		sideMenuDataItems.add(0, new SideMenuViewUtils.SideMenuDataItem(
				MSAResources.Resources.getString(R.string.home),
				R.drawable.ic_left_home,
				R.id.home_menuitem));
		
		sideMenuDataItems.add(1, new SideMenuViewUtils.SideMenuDataItem(
				MSAResources.Resources.getString(R.string.pages),
				R.drawable.ic_left_pages,
				R.id.pages_menuitem));
		
		sideMenuDataItems.add(2, new SideMenuViewUtils.SideMenuDataItem(
				MSAResources.Resources.getString(R.string.categories),
				R.drawable.ic_left_categ,
				R.id.categories_menuitem));
		
		sideMenuDataItems.add(3, new SideMenuViewUtils.SideMenuDataItem(
				MSAResources.Resources.getString(R.string.tags),
				R.drawable.ic_left_tags,
				R.id.tags_menuitem));
		
		sideMenuDataItems.add(4, new SideMenuViewUtils.SideMenuDataItem(
				MSAResources.Resources.getString(R.string.archive),
				R.drawable.ic_left_time,
				R.id.archive_menuitem));
		
		sideMenuDataItems.add(5, new SideMenuViewUtils.SideMenuDataItem(
				MSAResources.Resources.getString(R.string.log_in),
				R.drawable.ic_left_login,
				R.id.login_menuitem));
		
		sideMenuDataItems.add(6, new SideMenuViewUtils.SideMenuDataItem(
				MSAResources.Resources.getString(R.string.settings),
				R.drawable.ic_left_settings,
				R.id.pref_menuitem));
		
		sideMenuDataItems.add(7, new SideMenuViewUtils.SideMenuDataItem(
				MSAResources.Resources.getString(R.string.about),
				R.drawable.ic_left_about,
				R.id.about_menuitem));
		
		return sideMenuDataItems;
	}
}
