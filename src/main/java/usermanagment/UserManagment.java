package usermanagment;

import PlatformManager.BloggerPlatformManager;
import PlatformManager.PlatformManagerWrapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.util.Log;

import com.google.gdata.client.GoogleService;
import com.google.gdata.data.Entry;
import com.google.gdata.data.Feed;
import com.google.gdata.util.AuthenticationException;
import com.google.gdata.util.ServiceException;
import com.telterel.LoggedInUserWriteCommentActivity;
import com.telterel.LoggedOutUserWriteCommentActivity;
import com.telterel.MSAActivity;
import com.telterel.WebViewActivity;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import data.DataManager;

import exceptions.MsaObjectNotFoundException;
import exceptions.NullInputStreamException;

import flurry.FlurryHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import loginmanager.LoginCredentials;
import loginmanager.LoginManager;

import models.Logout;
import models.MSAObj;
import models.Mysiteapp;
import models.User;

import networking.NetworkingUtils;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParserException;

import preferencesmanager.PreferenceManager;

import utils.AppUtilStaticStrings;
import utils.AppUtils;

public class UserManagment {

	private static final String LOGIN_PAGE_WORDPRESS_COM = "wp-login.php";

	/**
	 * check if the user is loged in and starts the WriteCommentBlog .
	 * 
	 * @param ctx
	 *            - context of calling class .
	 * @param postID
	 *            - postID to comment .
	 * @param resultCode
	 *            - resultCode to intent .
	 * 
	 */
	public static void WriteCommmentBlog(Context ctx, String postID,
			int resultCode) {

		// ctx must be an Activity because both branches cast it to start the activity for a
		// result; any other Context throws ClassCastException.
		User user = (User) DataManager.GetSyncronizedObjByIdentifier(
				AppUtilStaticStrings.USER, false);

		// A missing stored user and a user whose ID is "0" both count as logged out. Both screens
		// get the same "postID" extra and request code.
		if (user == null || user.getID().equals("0")) {
			Intent loggin_user_comment = new Intent(ctx,
					LoggedOutUserWriteCommentActivity.class);
			loggin_user_comment.putExtra("postID", postID);
			((Activity) ctx).startActivityForResult(loggin_user_comment, resultCode);
		} else {
			Intent loggin_user_comment = new Intent(ctx,
					LoggedInUserWriteCommentActivity.class);
			loggin_user_comment.putExtra("postID", postID);
			((Activity) ctx).startActivityForResult(loggin_user_comment, resultCode);
		}

	}

	/**
	 * start Activity for the facebook web view .
	 * 
	 * @param ctx
	 *            - context of calling class .
	 * @param permalink
	 *            - postermalink to facebook activity.
	 * @param resultCode
	 *            - resultCode to intent .
	 * 
	 */
	private static void WriteFacebook(Context ctx, String permalink,
			int resultCode) {
		String fbAppID = PreferenceManager.DATA.getFacebookAppId();
		String facebookCommentUrl = PreferenceManager.DATA
				.getBaseUrl() + "?msa_facebook_comment_page=1&url=" + permalink
				+ "&app=" + fbAppID;
		// The Facebook comment counter is updated before the web view opens, so it counts attempts
		// whether or not a comment is posted.
		FlurryHelper.updateNewCommentCounter("facebook", permalink);
		Intent facebookCommentIntent = new Intent(ctx, WebViewActivity.class);
		facebookCommentIntent.putExtra("url", facebookCommentUrl); // Data/pass
																	// param.
		facebookCommentIntent.putExtra("comment", "facebookWP"); // Data/pass
																	// param.
		((Activity) ctx).startActivityForResult(facebookCommentIntent, resultCode);

	}

	/**
	 * WriteComment - main function for comment .
	 * 
	 * @param ctx
	 *            - context of calling class .
	 * @param postID
	 *            - postID to comment .
	 * @param resultCode
	 *            - resultCode to intent .
	 * @param facebook_comments
	 *            - (boolean value (true/false)) if enabled (true) open dialog
	 *            with 2 actions: Proceed to blog , Proceed to Facebook .
	 * @param permalink
	 *            - postermalink to facebook activity.
	 * 
	 */
	@SuppressWarnings("deprecation")
	public static void WriteComment(final Context ctx, final String postID,
			final int resultCode, String facebook_comments, final String permalink) {
		// Only the exact string "false" skips the chooser. Any other value, such as "true", "0" or
		// "False", shows it, and a null value throws NullPointerException.
		if (!facebook_comments.equals("false")) {
			CharSequence[] items;

			// Display facebook comment option
			items = new CharSequence[2];
			items[0] = ctx.getString(R.string.commentViaBlog);
			items[1] = ctx.getString(R.string.commentViaFacebook);

			AlertDialog dialog;
			dialog = new AlertDialog.Builder(ctx)
					.setTitle(R.string.commentDialogTitle)
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// which is the index into items: 0 is the blog and 1 is Facebook. Any
							// other index does nothing.
							switch (which) {
							case 0:
								PlatformManagerWrapper.getSharedManager().WriteCommentBlog(ctx, postID,
										resultCode);
								break;
							case 1:
								WriteFacebook(ctx, permalink, resultCode);
								break;
							}

						}
					}).create();
			dialog.show();

		} else {// comments without facebook option

			PlatformManagerWrapper.getSharedManager().WriteCommentBlog(ctx, postID,
					resultCode, null);
		}
	}
	
	/**
	 * check whether user credentials are saved in the shared preferences.
	 * 
	 * @return - true if both user name and password were saved.
	 */
	public static boolean WasUserLoggedIn(Context ctx) {
		LoginCredentials loginCredentialsFromSharedPreference = LoginManager.GetLoginCredentialsFromSharedPreference(ctx);
		// Both values must be non-null. Empty strings still count as saved credentials.
		if (loginCredentialsFromSharedPreference.getPassword() != null && loginCredentialsFromSharedPreference.getUserName() != null){
			return true;
		} else {
			return false;
		}

	}
	
	
	
	/**
	 * to be used by the main Activity and look if the user logged in and if the logged in user has Editor/Author permissions
	 * @return true if the user has the permissions others fales
	 */
	public static boolean IsAllowedToWriteNewPosts(){
		
		User user = DataManager.GetSyncronizedObjByIdentifierWithCast(AppUtilStaticStrings.USER, User.class, false);
		
		// The && stops before the user is read when nobody is logged in. A role flag counts only
		// if it parses as "true" (any case), and a null flag counts as false.
		return LoginManager.IsUserLoggedIn() && ( Boolean.parseBoolean(user.getIs_administrator()) || Boolean.parseBoolean(user.getIs_editor()) || Boolean.parseBoolean(user.getIs_author()) );
	}
	

	
	/**
	 * Static synchronized methods lock the class, so this and every other static synchronized
	 * method here (the logins, logout and URL extraction) run one at a time.
	 */
	private static synchronized User logUser(LoginCredentials loginCredentials)
			throws NullInputStreamException, MsaObjectNotFoundException,
			XmlPullParserException {
		Mysiteapp logMsa = LoginManager.LogUser(loginCredentials);
		return (User) AppUtils
				.GetFirstInstanceOfClassFromArray(User.class,
						logMsa.GetChildren());
	}
	
	
	/**
	 * make the login action for blogger sites
	 * using the google blogger feed of the user's blogs.
	 */
	public synchronized static User bloggerLogin(LoginCredentials loginCredentialsFromSharedPreference) throws AuthenticationException {
		  // Bad credentials surface as AuthenticationException from setUserCredentials, before any
		  // feed is requested.
		  GoogleService myService = new GoogleService("blogger", "exampleCo-exampleApp-1");

		  myService.setUserCredentials(loginCredentialsFromSharedPreference.getUserName(), loginCredentialsFromSharedPreference.getPassword());

		  // Request the feed
		    Feed resultFeed = null;
		    try {
		        URL feedUrl;
		        feedUrl = new URL("https://www.blogger.com/feeds/default/blogs");
		        resultFeed = myService.getFeed(feedUrl, Feed.class);
		    } catch (MalformedURLException e) {
		        e.printStackTrace();
		    } catch (IOException e) {
		        e.printStackTrace();
		    } catch (ServiceException e) {
		        e.printStackTrace();
		    }
		    
		    boolean flBlogFound = false;

		    // A feed that could not be read finds no blog, so the login fails below.
		    for (int i = 0; resultFeed != null && i < resultFeed.getEntries().size(); i++) {
		      Entry entry = resultFeed.getEntries().get(i);
		      // The blog matches only if the site URL is exactly equal to the blog's HTML link,
		      // including scheme and trailing slash.
		      if(PreferenceManager.DATA.getSiteUrl().equals(entry.getHtmlLink().getHref())){
		    	  flBlogFound = true;
		    	  break;
		      }
		    }
		    
		    if(flBlogFound){
		    	//User has permissions to write posts to blogger blog
		    	((BloggerPlatformManager)PlatformManagerWrapper.getSharedManager()).setGoogleServiceInstance(myService);
		    	// Builds a user with ID "1" and every role flag set to "true", so
		    	// IsAllowedToWriteNewPosts passes for it.
		    	User loggedInUser= new User();
		    	loggedInUser.setEmail(loginCredentialsFromSharedPreference.getUserName());
		    	loggedInUser.setID("1");
		    	loggedInUser.setIs_administrator("true");
		    	loggedInUser.setIs_author("true");
		    	loggedInUser.setIs_contributor("true");
		    	loggedInUser.setIs_editor("true");
		    	loggedInUser.setName(loginCredentialsFromSharedPreference.getUserName());
		    	loggedInUser.setNickname(loginCredentialsFromSharedPreference.getUserName());
		    	MSAActivity.setCanWritePosts(true);
		    	MSAActivity.setLoggedIn(true);
		    	return loggedInUser;
		    } else {
		    	//User doesn't have permissions to write posts to the blogger blog
		    	throw new AuthenticationException("Bad user name or password");
		    }
	}

	/**
	 * function will try to perform wordpress.com login.
	 * 
	 * @param loginCredentialsFromSharedPreference
	 *            - credentials to login
	 * @return the logged in user, or null if the second login failed and no
	 *         wpc_wpc cookie was set.
	 * @throws MsaObjectNotFoundException
	 * @throws NullInputStreamException
	 * @throws XmlPullParserException 
	 */
	public synchronized static User DotComLogin(
			LoginCredentials loginCredentialsFromSharedPreference)
			throws NullInputStreamException, MsaObjectNotFoundException, XmlPullParserException {

		// attempting to login user to wordpress.com blog
		String baseUrl = PreferenceManager.DATA.getBaseUrl()
				.split("\\?")[0];
		if (!baseUrl.endsWith("/")) {
			baseUrl += "/";
		}
		String getRequest = PreferenceManager.DATA.getBaseUrl().split("\\?")[1];

		if (getRequest.endsWith("/")) {
			getRequest = getRequest.substring(0, getRequest.length() - 1);
		}

		// log in with the request part of the url
		baseUrl += LOGIN_PAGE_WORDPRESS_COM + "?" + getRequest;
		// "LoginUrl" has the same value as AppUtilStaticStrings.LOGIN_URL. Each LogUser call below
		// follows a store of its target URL under this key.
		DataManager.SetObjByClass("LoginUrl", baseUrl);

		// load the user from the login response

		// Failures of this first login are not caught and propagate to the caller.
		Mysiteapp logMsa = LoginManager
				.LogUser(loginCredentialsFromSharedPreference);
		User loggedInUser = (User) AppUtils
				.GetFirstInstanceOfClassFromArray(User.class,
						logMsa.GetChildren());

		// try logging without the request part of the url
		// this will succeed if the site is .com based.
		baseUrl = PreferenceManager.DATA.getSiteUrl()
				+ "/wp-login.php";
		DataManager.SetObjByClass("LoginUrl", baseUrl);
		// The response of this second login is not read. Only whether it throws decides the
		// result, and the user always comes from the first login.
		try {
			logMsa = LoginManager
					.LogUser(loginCredentialsFromSharedPreference);
		
		} catch (Exception e) {
			// If the second login throws, the first login's user is kept only when the shared HTTP
			// client holds a cookie named "wpc_wpc". Otherwise the method returns null.
			DefaultHttpClient msaHttpClient = NetworkingUtils.getMSAHttpClient();
			// get the http client and find the cookie.
			List<Cookie> cookies = msaHttpClient.getCookieStore().getCookies();
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals("wpc_wpc")) {
					return loggedInUser;
				}
			}
			return null;
		}
		return loggedInUser;
	}

	
	
	public synchronized static User LogSavedUserToSite(Context ctx)
			throws Exception {
		LoginCredentials loginCredentials = LoginManager.GetLoginCredentialsFromSharedPreference(ctx);		
		// Credentials come from shared preferences. The login itself is left to the current
		// platform manager, and its exceptions propagate.
		return PlatformManagerWrapper.getSharedManager().logUser(loginCredentials);
	}
	
	

	public synchronized static boolean ExtractUserLogoutUrlFromMSAObj(
			MSAObj msaObj) {
		// Returns false for a null msaObj or when no User child is found. In either case nothing
		// is stored.
		boolean success = false;
		User loggedInUser = null;
		if (msaObj != null) {
			try {
				loggedInUser = (User) AppUtils.GetFirstInstanceOfClassFromArray(
						User.class, msaObj.GetChildren());
				if (loggedInUser.getLogin_url() == null) {
					loggedInUser.setLogin_url(PreferenceManager.DATA.getBaseUrl()
							+ LOGIN_PAGE_WORDPRESS_COM
							+ "?");
				}
				// Html.fromHtml turns HTML entities such as "&amp;" back into plain characters, so
				// the plain URL text is stored.
				DataManager.SetObjByClass(
						AppUtilStaticStrings.LOGIN_URL,
						Html.fromHtml(loggedInUser.getLogin_url()).toString());
				DataManager.SetObjByClass(
						AppUtilStaticStrings.LOGOUT_URL,
						Html.fromHtml(loggedInUser.getLogout_url()).toString());
				success = true;
			} catch (MsaObjectNotFoundException e) {
				e.printStackTrace();
			}	
		}
		return success;
	}

	/**
	 * function user login to site
	 * 
	 * @param loginCredentials
	 * 
	 * @return
	 * @throws MsaObjectNotFoundException
	 * @throws NullInputStreamException
	 * @throws XmlPullParserException
	 */
	public synchronized static User LogUserToSite(
			LoginCredentials loginCredentials) throws NullInputStreamException,
			MsaObjectNotFoundException, XmlPullParserException {
		
		return logUser(loginCredentials);
	}

	
	public synchronized static boolean LogOutUserFromSite()
			throws NullInputStreamException, MsaObjectNotFoundException, XmlPullParserException {
		boolean success = false;
		Mysiteapp logoutMsa = LoginManager.LogOutUserFromSite();
		Logout logout = (Logout) AppUtils.GetFirstInstanceOfClassFromArray(
				Logout.class, logoutMsa.GetChildren());
		// Only the success value "1" removes the stored user. If the removal throws, only a log
		// line is written and false is returned.
		if (logout.getSuccess().equals("1")) {
			try {
				DataManager.RemoveSyncronizedObjByClass(AppUtilStaticStrings.USER);
				success = true;
			} catch (Exception e) {
				Log.i("logout", "");
			}
		}
		return success;

	}

}
