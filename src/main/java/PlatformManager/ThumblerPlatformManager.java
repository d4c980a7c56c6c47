/*
 * Builds the request URLs for a Thumbler blog's post list and adds paging links to the converted
 * result. createNetworkRequestObject forms a GET URL from the stored base URL with a fixed page
 * size, and getDataAlgorithm picks the parser. After ThumblerToMSAConverter.convertArrayToMSA
 * builds the tree, it calls MSAObjWorker, which appends a "next" Navigation child. The paging
 * offset in mCurrentPagingIndex is shared state: it is reset by a HOME request and advanced each
 * time a full page is seen. MSAObjWorker also reads the converter's static removedCount, so it
 * must run straight after that conversion. executeLikeAction sends an OAuth-signed POST using
 * tokens kept in the default shared preferences.
 */
package PlatformManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ParseException;

import callbackmanager.ICallback;

import com.telterel.ActivityHelper;
import com.telterel.PostWritingActivity;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import dataalgorithms.IDataAlgorithm;
import dataalgorithms.MainPageDataAlgorithm;
import dataalgorithms.SideBarDataAlgorithm;

import enums.eAsyncTaskRequestType;
import enums.eHttpMethodType;

import exceptions.MsaObjectNotFoundException;
import exceptions.NullInputStreamException;

import interfaces.IPostParamaterBundle;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import loginmanager.LoginCredentials;
import loginmanager.OAuthTumblerLogin2;

import models.MSAObj;
import models.Mysiteapp;
import models.Navigation;
import models.Post;
import models.User;

import networking.NetworkRequestObject;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import preferencesmanager.PreferenceManager;

import sharemanager.Keys;

import utils.MSAResources;
import utils.SideMenuViewUtils;

public class ThumblerPlatformManager extends AbstractPlatformManager {

	/**
	 * Page size: the limit sent in the URLs, the step by which the paging offset grows, and the
	 * post count that marks a page as full.
	 */
	private final int POSTS_COUNT = 10;
	/**
	 * Both query fragments start with "&" because they are appended after the api key parameter,
	 * which already follows the "?".
	 */
	private final String THUMBLER_MAX_RESULT_STRING = "&limit=";
	private final String THUMBLER_START_INDEX_STRING = "&offset=";
	
	/**
	 * Offset of the next page to request. A HOME request sets it to 0, and MSAObjWorker raises it
	 * by POSTS_COUNT, so after one full page it is 10.
	 */
	private int mCurrentPagingIndex = 0;
	
	/**
	 * Returns null when no preferences are stored, so callers must handle a null request.
	 */
	@Override
	public NetworkRequestObject createNetworkRequestObject(
			eAsyncTaskRequestType state) {
		
		NetworkRequestObject networkRequestObject = null;

 		if(PreferenceManager.hasPreferences()) {
			networkRequestObject = new NetworkRequestObject();
			String mainPageUrl = PreferenceManager.DATA.getBaseUrl();
				// Makes sure exactly one slash separates the base URL from the post action path.
				if (!mainPageUrl.endsWith("/")) {
					mainPageUrl += "/";
				}
			
			// Only HOME resets the offset, so a fresh home load pages from the start again while
			// other states keep the current offset.
			switch(state) {
				case HOME:
					mCurrentPagingIndex = 0;
					break;
				default:
			}
			
			// Thumbler specific				
			mainPageUrl += MSAResources.Resources.getString(R.string.tumblr_post_action)  + "?"
				      + MSAResources.Resources.getString(R.string.api_key) 
				      + Keys.TUMBLR_CONSUMER_KEY
				      + THUMBLER_MAX_RESULT_STRING
				      + String.valueOf(POSTS_COUNT); 
			
			// The URL has the form base/ + post action + "?" + api key parameter + key +
			// "&limit=10"; it carries no offset, so it always asks for the first page.
			networkRequestObject.setUrl(mainPageUrl);
			networkRequestObject.setHttpMethod(eHttpMethodType.Get);

		}
		return networkRequestObject;
	}

	/**
	 * HOME is parsed as the main page; every other request type gets the sidebar algorithm.
	 */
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
	public NetworkRequestObject createCommentsNetworkRequestObject(String PostUrl) {
		return null;
	}

	@Override
	public void prepareForComments() {
		
	}

	@Override
	public void returnFromComments() {
		
	}

	@Override
	public String getMatchingXMLTag(String input) {
		return null;
	}

	/**
	 * Decides whether a "next" link is shown. A page counts as full when the kept posts number at
	 * least POSTS_COUNT minus the posts the converter dropped. Example: 10 fetched and 3 dropped
	 * leaves 7, and 7 >= 10 - 3, so the offset goes from 0 to 10 and a shown link is added; 5 kept
	 * with none dropped adds a hidden link.
	 */
	@Override
	public Mysiteapp MSAObjWorker(Mysiteapp input) {
		
		
		// Same prefix as the list request but without the limit, which is appended after the
		// offset below.
		String url = PreferenceManager.DATA.getBaseUrl() + (PreferenceManager.DATA.getBaseUrl().endsWith("/") ? "" : "/")
			      + MSAResources.Resources.getString(R.string.tumblr_post_action)  + "?"
			      + MSAResources.Resources.getString(R.string.api_key) 
			      + Keys.TUMBLR_CONSUMER_KEY;	

		int postCounter = 0;
		
			
			Mysiteapp msa = input;
			
			// A null input, which the converter passes on for an empty list, becomes an empty tree
			// with no navigation child.
			if (msa == null) {
				msa = new Mysiteapp();
			} else if (msa.GetChildren() != null) {
				
				for (MSAObj obj : msa.GetChildren()) {
					if (obj instanceof Post) {
						postCounter++;
					}
				}
				
				// removedCount is static and reset by each conversion, so it only matches these
				// children when this runs right after convertArrayToMSA.
				if (postCounter >= (POSTS_COUNT - ThumblerToMSAConverter.removedCount)) {
					// The offset is advanced before the URL is built, so the link points at the
					// next page rather than the current one.
					increaseCurrentPagingIndex();
					
					Navigation navNext = new Navigation();
					navNext.setType("next");				
					
					navNext.setShow("true");
					// Example result: base/ + post action + "?" + api key + "&offset=10&limit=10".
					navNext.setUrl(url + THUMBLER_START_INDEX_STRING + String.valueOf(mCurrentPagingIndex)
								+ THUMBLER_MAX_RESULT_STRING +  String.valueOf(POSTS_COUNT));
					msa.AddChild(navNext);	
				} else {
					// A hidden navigation entry with an empty URL is still added, so the tree
					// always carries an explicit "next" marker when it has children.
					Navigation navNext = new Navigation();
					navNext.setType("next");				
					
					navNext.setShow("false");
					navNext.setUrl("");
					msa.AddChild(navNext);	
				
				}
				
			}	
		
		return msa;
	}
	
	/**
	 * Any extra call shifts the offset of the next link by a further page.
	 */
	public void increaseCurrentPagingIndex(){
		mCurrentPagingIndex = mCurrentPagingIndex + POSTS_COUNT;
	}

	@Override
	public void WriteCommentBlog(Object... objects) {

	}

	@Override
	public User logUser(LoginCredentials creds) throws Exception {
		return null;
	}

	@Override
	public NetworkRequestObject createPublishCommentNetworkRequestObject(
			IPostParamaterBundle bundleParams) {
		return null;
	}

	/**
	 * Returns true whenever OAuthTumblerLogin2.logout returns without throwing.
	 */
	@Override
	public boolean logoutUserFromSite(Context ctx)
			throws NullInputStreamException, MsaObjectNotFoundException {
		OAuthTumblerLogin2.logout(ctx);
		
		return true;
	}

	@Override
	public int getMenuXML() {
		return R.menu.global_menu_thumbler;
	}

	@Override
	public void ExecuteNewPostTask(ICallback callback, ActivityHelper helper,
			PostWritingActivity.ePostType action, Context ctx) {
		
	}
	
	/**
	 * Sends a form POST with the post id and reblog_key, signed with the consumer key and secret
	 * plus the user's stored token and secret. It blocks on the network call and returns false
	 * when tokens are missing or no response or body is obtained.
	 */
	public boolean executeLikeAction(Post post, Context ctx) {
		String likeUrl = "http://api.tumblr.com/v2/user/like";
		HttpPost post_method = new HttpPost(likeUrl);
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		// Note: id is the post id
		nameValuePairs.add(new BasicNameValuePair("id", post.getID()));
		nameValuePairs.add(new BasicNameValuePair("reblog_key", post.getReblog_key()));
		
		try {
			// If the encoding fails, the request goes on without a form body.
			post_method.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(ctx);
		String oauth_token = prefs.getString("TUMBLR_OAUTH_TOKEN", "");
		String oauth_secret = prefs.getString("TUMBLR_OAUTH_TOKEN_SECRET", "");
		
		// Missing or empty tokens end the call before any network traffic.
		if (oauth_token == null || oauth_token.isEmpty() || oauth_secret == null || oauth_secret.isEmpty()) {
			return false;
		} else {
			CommonsHttpOAuthConsumer mConsumer = new CommonsHttpOAuthConsumer( 
		        	Keys.TUMBLR_CONSUMER_KEY,
		        	Keys.TUMBLR_CONSUMER_SECRET);
			
			mConsumer.setTokenWithSecret(oauth_token, oauth_secret);
			
			try {
				// Signing errors are printed, and the request is still sent.
				mConsumer.sign(post_method);
			} catch (OAuthMessageSignerException e) {
				e.printStackTrace();
			} catch (OAuthExpectationFailedException e) {
				e.printStackTrace();
			} catch (OAuthCommunicationException e) {
				e.printStackTrace();
			}
			
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = null;
			try {
				response = httpClient.execute(post_method);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// A null response means execute threw and the exception was only printed.
			if (response == null) {
				return false;
			}
			
			String resultString = null;
			try {
				resultString = EntityUtils.toString(response.getEntity());
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Success means the response text contains "200" anywhere; a body that could not be
			// read counts as failure.
			if (resultString != null && resultString.contains("200")) {
				return true;
			} else {
				return false;
			}
			
		}
		
		
	}
	
	/**
	 * Returns a prefix ending in "&tag=", so the caller appends the search tag value directly; the
	 * stored base URL is used as it is, with no slash added.
	 */
	@Override
	public String getSearchUri() {
		String baseSearchUri = PreferenceManager.DATA.getBaseUrl() + MSAResources.Resources.getString(R.string.tumblr_post_action)  + "?"
			      + MSAResources.Resources.getString(R.string.api_key) 
			      + Keys.TUMBLR_CONSUMER_KEY 
			      + "&tag=";
		
		return baseSearchUri;
	}

	/**
	 * Three entries for this platform: home, log in and about, at positions 0 to 2; the capacity
	 * of 7 is only the initial size.
	 */
	@Override
	public ArrayList<SideMenuViewUtils.SideMenuDataItem> compileSideMenuData() {
		ArrayList<SideMenuViewUtils.SideMenuDataItem> sideMenuDataItems = new ArrayList<SideMenuViewUtils.SideMenuDataItem>(7);
		
		sideMenuDataItems.add(0, new SideMenuViewUtils.SideMenuDataItem(
				MSAResources.Resources.getString(R.string.home),
				R.drawable.ic_left_home,
				R.id.home_menuitem));
		
		sideMenuDataItems.add(1, new SideMenuViewUtils.SideMenuDataItem(
				MSAResources.Resources.getString(R.string.log_in),
				R.drawable.ic_left_login,
				R.id.login_menuitem));
		
		sideMenuDataItems.add(2, new SideMenuViewUtils.SideMenuDataItem(
				MSAResources.Resources.getString(R.string.about),
				R.drawable.ic_left_about,
				R.id.about_menuitem));
		
		
		return sideMenuDataItems;
	}

}
