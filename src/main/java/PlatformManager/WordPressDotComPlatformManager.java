/*
 * Drives a WordPress.com site. List requests are GET URLs that switch between posts and sidebar
 * with query flags, and each chosen parser output goes through MSAObjWorker, which fills in post
 * excerpts and thumbnails. Comments are published by a POST to the site's comment page, with the
 * stored user's name and access token added when a User exists. Login goes through UserManagment.
 * Logout clears the shared HTTP client's cookies and the stored User. New posts are published by a
 * task built on whichever writing or preview activity calls.
 */
package PlatformManager;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import callbackmanager.ICallback;

import com.telterel.ActivityHelper;
import com.telterel.PostPreviewActivity;
import com.telterel.PostWritingActivity;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import data.DataManager;

import dataalgorithms.IDataAlgorithm;
import dataalgorithms.MainPageDataAlgorithm;
import dataalgorithms.SideBarDataAlgorithm;

import enums.eAsyncTaskRequestType;
import enums.eHttpMethodType;

import exceptions.MsaObjectNotFoundException;
import exceptions.NullInputStreamException;

import interfaces.IPostParamaterBundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import loginmanager.LoginCredentials;

import models.MSAObj;
import models.Mysiteapp;
import models.Post;
import models.User;

import networking.NetworkRequestObject;
import networking.NetworkingUtils;

import org.apache.http.impl.client.DefaultHttpClient;

import preferencesmanager.PreferenceManager;

import usermanagment.UserManagment;

import utils.AppUtils;
import utils.MSAResources;
import utils.SideMenuViewUtils;

public class WordPressDotComPlatformManager extends AbstractPlatformManager {
	
	/**
	 * Starts with "&" because it is appended to a base URL that already carries a query.
	 */
	private static final String PREFS_POSTS_LISTS_STRING = "&posts_list_view=";
	private static final String COMMENT_PAGE_WORDPRESS_COM = "/wp-comments-post.php";
	
	public WordPressDotComPlatformManager() {};
	
	@Override
	public NetworkRequestObject createNetworkRequestObject(
			eAsyncTaskRequestType state) {
		NetworkRequestObject networkRequestObject = null;
		if(PreferenceManager.hasPreferences()) {
			networkRequestObject = new NetworkRequestObject();
			String mainPageUrl = PreferenceManager.DATA.getBaseUrl();
				// The base URL is followed directly by query parameters, so a trailing slash is
				// removed here rather than added.
				if (mainPageUrl.endsWith("/")) {
					mainPageUrl = mainPageUrl.substring(0, mainPageUrl.length() - 1);
				}
			mainPageUrl += WordPressDotComPlatformManager.PREFS_POSTS_LISTS_STRING + PreferenceManager.APPEARANCE.getPostListView();
			
			// HOME asks for posts only, with the sidebar hidden and refresh set; every other state
			// asks for the sidebar only.
			switch(state) {
			case HOME:
				mainPageUrl += "&sidebar_hide=1&posts_hide=0&refresh=1";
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
		IDataAlgorithm requestedAlgorithm;
		
		switch (state) {
		case HOME:
			requestedAlgorithm = new MainPageDataAlgorithm();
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
	@Override
	public String getMatchingXMLTag(String input) {
		return input;
	}

	/**
	 * The input must not be null, as GetChildren is called on it directly. The same instance is
	 * changed in place and returned.
	 */
	@Override
	public Mysiteapp MSAObjWorker(Mysiteapp input) {
		Mysiteapp msa = input;
		
		if (msa.GetChildren() != null) {
			for (MSAObj obj : msa.GetChildren()) {
				if (obj instanceof Post) {
					MSAPostObjWorker((Post)obj);
				}
			}
		}
		
		return input;
	}
	
	/**
	 * Makes an excerpt only when none exists, from the content's plain text: 150 characters are
	 * kept whole, while 500 are cut to 200, and "..." is added in both cases. The thumbnail is
	 * always reset from the content's first img.
	 */
	private void MSAPostObjWorker(Post input) {
		// When we have content but no excerpt, we'll create an excerpt
		// from the content.
		
		if (input.getExcerpt() == null || input.getExcerpt().equals("")) {
			
			String body = input.getContent();
			body = Html.fromHtml(body).toString();
			
			int length;
			
			if (body.length() > 200) {
				length = 200;
			} else {
				length = body.length();
			}
			
	    	char[] shorterStrinhBytes = body.toCharArray();
	    	String  shorterBody = String.copyValueOf(shorterStrinhBytes, 0, length) + "...";
			
			input.setExcerpt(shorterBody);
	    }
	
		// Extract First Image from Body for Thumb:
		String image_src = AppUtils.extractFirstImgLinkFromHTML(input.getContent());
		input.setThumb_url(image_src);

	}

	@Override
	public void WriteCommentBlog(Object... objects) {
		// The arguments are read by position as Context, post id and request code; wrong types
		// throw ClassCastException, and fewer than three throw ArrayIndexOutOfBoundsException.
		Context ctx				= (Context)objects[0];
		String PostId 			= (String)objects[1];
		Integer requestCode 	= (Integer)objects[2];
		
		UserManagment.WriteCommmentBlog(ctx, PostId, requestCode);

	}

	@Override
	public User logUser(LoginCredentials creds) throws Exception {
		return UserManagment.DotComLogin(creds);
	}

	@Override
	public boolean logoutUserFromSite(Context ctx)
			throws NullInputStreamException, MsaObjectNotFoundException {
		
		// Returns true only when clearing cookies and removing the User both finish; any exception
		// is logged and gives false.
		boolean loggedOut = false;
		try{
			DefaultHttpClient client = NetworkingUtils.getMSAHttpClient();
			client.getCookieStore().clear();
			
			DataManager.RemoveSyncronizedObjByClass("User");
					
			loggedOut = true;
		}catch(Exception e){
			Log.i("logout","");
		}
		
		return loggedOut;
	}

	@Override
	public NetworkRequestObject createPublishCommentNetworkRequestObject(
			IPostParamaterBundle bundleParams) {
		
		User user = DataManager.GetObjByIdentifierWithCast("User", User.class, false);
		String additionForDotCom = "";
		
		String url = PreferenceManager.DATA.getSiteUrl();
		if (!url.contains("http")) {
			url = "http://" + url;
		}
		
		url = url + COMMENT_PAGE_WORDPRESS_COM;
		
		// Without a stored User, only the bundle's fields are sent; with one, the author,
		// hc_post_as and access token are added, URL-encoded.
		if (user != null) {
			additionForDotCom = "&author="+encodeFormValue(user.getName())
					+"&hc_post_as=wordpress"+
					"&wp_access_token="+encodeFormValue(user.getAccess_token());
		}
		
		NetworkRequestObject networkRequestObject = new NetworkRequestObject();
		networkRequestObject.setUrl(url);
		networkRequestObject.setHttpMethod(eHttpMethodType.Post);
		networkRequestObject.setHttpPostParams(bundleParams.FieldsToHttpPostParamsString() + additionForDotCom);
		
		return networkRequestObject;
	}
	
	public static String encodeFormValue(String value) {
		// String.valueOf turns null into the text "null" before encoding; if UTF-8 were
		// unsupported, the raw text would be returned.
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	@Override
	public NetworkRequestObject createCommentsNetworkRequestObject(
			String PostUrl) {
		return null;
	}

	@Override
	public int getMenuXML() {
		return R.menu.global_menu_wpdotcom;
	}

	@Override
	public void ExecuteNewPostTask(ICallback callback, ActivityHelper helper,
			PostWritingActivity.ePostType action, Context ctx) {
		

		// The context must be a PostWritingActivity or a PostPreviewActivity; anything else throws
		// ClassCastException in the else branch.
		if (ctx instanceof PostWritingActivity) {
			PostWritingActivity act = (PostWritingActivity)ctx; 
			PostWritingActivity.DotComPostPublishTask publishTask = act.new DotComPostPublishTask(ctx);
			
			publishTask.SetCallback(callback);
			// The task is registered with the helper and fetched back from it before execute, so
			// the helper holds the running task.
			helper.SetTask(publishTask);
			PostWritingActivity.DotComPostPublishTask p = (PostWritingActivity.DotComPostPublishTask) helper.GetTask(PostWritingActivity.DotComPostPublishTask.class);
			p.execute(action);
		}
		else {
			PostPreviewActivity act = (PostPreviewActivity)ctx; 
			PostPreviewActivity.DotComPostPublishTask publishTask = act.new DotComPostPublishTask(ctx);
			
			publishTask.SetCallback(callback);
			helper.SetTask(publishTask);
			PostPreviewActivity.DotComPostPublishTask p = (PostPreviewActivity.DotComPostPublishTask) helper.GetTask(PostPreviewActivity.DotComPostPublishTask.class);
			p.execute(action);
		}
		
	}

	@Override
	public String getSearchUri() {
		return null;
	}

	@Override
	public ArrayList<SideMenuViewUtils.SideMenuDataItem> compileSideMenuData() {
		// Five entries: home, pages, log in, settings and about, at positions 0 to 4.
		ArrayList<SideMenuViewUtils.SideMenuDataItem> sideMenuDataItems = new ArrayList<SideMenuViewUtils.SideMenuDataItem>(7);
		
		sideMenuDataItems.add(0, new SideMenuViewUtils.SideMenuDataItem(
				MSAResources.Resources.getString(R.string.home),
				R.drawable.ic_left_home,
				R.id.home_menuitem));
		
        sideMenuDataItems.add(1, new SideMenuViewUtils.SideMenuDataItem(
        		MSAResources.Resources.getString(R.string.pages),
        		R.drawable.ic_left_pages,
        		R.id.pages_menuitem));
        
        sideMenuDataItems.add(2, new SideMenuViewUtils.SideMenuDataItem(
        		MSAResources.Resources.getString(R.string.log_in),
        		R.drawable.ic_left_login,
        		R.id.login_menuitem));
        
        sideMenuDataItems.add(3, new SideMenuViewUtils.SideMenuDataItem(
        		MSAResources.Resources.getString(R.string.settings),
        		R.drawable.ic_left_settings,
        		R.id.pref_menuitem));
        
        sideMenuDataItems.add(4, new SideMenuViewUtils.SideMenuDataItem(
        		MSAResources.Resources.getString(R.string.about),
        		R.drawable.ic_left_about,
        		R.id.about_menuitem));
        
        return sideMenuDataItems;
	}
}
