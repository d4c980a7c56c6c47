/*
 * Static wrapper around FlurryAgent that opens and closes analytics sessions and logs app events.
 * Each update method builds a new string map whose keys and event names come from
 * FlurryStaticStrings, then hands it to logEvent. The only shared state is the stored app key:
 * setFlurryAPIKey must run before startSession for that key to be sent, otherwise the default
 * constant is used. Page visits are logged as timed events, so each new link closes the previous
 * page timer before opening the next one.
 */
package flurry;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryHelper {
	/**
	 * developer key
	 */
	public static final String FLURRY_DEFAULT_API_KEY = "YOUR_FLURRY_API_KEY";
	/**
	 * Stays null until setFlurryAPIKey runs; startSession then uses FLURRY_DEFAULT_API_KEY
	 * instead.
	 */
	private static String FLURRY_APP_API_KEY = null;

	/**
	 * Application Flurry Start Session
	 * 
	 * @param ctx
	 *            application context
	 */
	public static void startSession(Context ctx) {
		String key = (FLURRY_APP_API_KEY == null) ? FLURRY_DEFAULT_API_KEY : FLURRY_APP_API_KEY;
		FlurryAgent.onStartSession(ctx, key);
	}

	/**
	 * Application Flurry Stop Session
	 */
	public static void stopSession(Context ctx) {
		FlurryAgent.onEndSession(ctx);
	}

	public static void setFlurryAPIKey(String key) {
		// The agent's logging, crash capture and location options are set only here, so calling
		// startSession without ever setting a key leaves them untouched by this class.
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setCaptureUncaughtExceptions(false);
		FlurryAgent.setReportLocation(false);
		FLURRY_APP_API_KEY = key;
	}

	/**
	 * Update WebView link load
	 * 
	 * @param link
	 *            link
	 */
	public static void updateLinkCounter(String link) {
		// Closes the page_enter timer that the previous call opened with the true flag below, so
		// each page's duration runs until the next link is loaded.
		FlurryAgent.endTimedEvent(FlurryStaticStrings.EVENT_PAGE_ENTER);
		FlurryAgent.onPageView();

		Map<String, String> params = new HashMap<String, String>();
		params.put(FlurryStaticStrings.EVENT_KEY_LINK, link);
		// params filled and  use flag to start timed events
		FlurryAgent.logEvent(FlurryStaticStrings.EVENT_PAGE_ENTER, params, true);
	}

	/**
	 * Update Change tab
	 * 
	 * @param tabName
	 */
	public static void updateTabCounter(String tabName) {
		// params filled
		Map<String, String> params = new HashMap<String, String>();
		params.put(FlurryStaticStrings.EVENT_KEY_TAB_CHANGE, tabName);
		FlurryAgent.logEvent(FlurryStaticStrings.EVENT_TAB_CHANGE, params);
	}

	/**
	 * Update ads click
	 * 
	 */
	public static void updateAdsClicked(String adsType, String link) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(FlurryStaticStrings.EVENT_KEY_ADS_TYPE, adsType);
		params.put(FlurryStaticStrings.EVENT_KEY_LINK, link);

		FlurryAgent.logEvent(FlurryStaticStrings.EVENT_ADS_CLICKED, params);
	}

	/**
	 * Update User Login
	 * 
	 * @param username
	 */
	public static void updateLoginCounter(String username) {
		// parameters filled
		Map<String, String> params = new HashMap<String, String>();
		params.put(FlurryStaticStrings.EVENT_KEY_USER_LOGIN, username);
		FlurryAgent.logEvent(FlurryStaticStrings.EVENT_USER_LOGIN, params);
	}

	/**
	 * Whatever the caller passes, permalink or post id, is stored under the same url key that page
	 * and ad events use.
	 */
	public static void updateNewCommentCounter(String commentType, String postPermalinkOrPostId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(FlurryStaticStrings.EVENT_KEY_COMMENT_TYPE, commentType);
		params.put(FlurryStaticStrings.EVENT_KEY_LINK, postPermalinkOrPostId);
		FlurryAgent.logEvent(FlurryStaticStrings.EVENT_NEW_COMMENT, params);
	}

	/**
	 * @param shareType
	 * @param postPermalink
	 * @param wasSuccessfull
	 */
	public static void updateShareCounter(String shareType, String postPermalink, boolean wasSuccessfull) {
		// parameters filled
		Map<String, String> params = new HashMap<String, String>();
		params.put(FlurryStaticStrings.EVENT_KEY_SHARE_TYPE, shareType);
		params.put(FlurryStaticStrings.EVENT_KEY_LINK, postPermalink);
		// Event parameters are a string map, so the flag is sent as YES or NO, for example false
		// becomes NO.
		params.put(FlurryStaticStrings.EVENT_KEY_SUCCESS, getBoolString(wasSuccessfull));
		FlurryAgent.logEvent(FlurryStaticStrings.EVENT_SHARE_POST, params);
	}

	/**
	 * @param postId
	 * @param wasSuccessfull
	 */
	public static void updateNewPostCounter(String postId, boolean wasSuccessfull) {
		// parameters filled
		Map<String, String> params = new HashMap<String, String>();
		params.put(FlurryStaticStrings.EVENT_KEY_POST_ID, postId);
		params.put(FlurryStaticStrings.EVENT_KEY_SUCCESS, getBoolString(wasSuccessfull));
		FlurryAgent.logEvent(FlurryStaticStrings.EVENT_NEW_POST, params);
	}

	/**
	 * @param searchTerm
	 */
	public static void updateSearchCounter(String searchTerm) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(FlurryStaticStrings.EVENT_KEY_SEARCH_QUERY, searchTerm);
		FlurryAgent.logEvent(FlurryStaticStrings.EVENT_SEARCH_QUERY, params);
	}

	/**
	 * Uses the link_type and external_links keys rather than the shared url key, so these links
	 * are reported apart from page loads.
	 */
	public static void updateWebLinkCounter(String weblinkType,String url){
		Map<String, String> params = new HashMap<String, String>();
		params.put(FlurryStaticStrings.EVENT_KEY_LINK_TYPE, weblinkType);
		params.put(FlurryStaticStrings.EVENT_KEY_EXTERNAL_LINK, url);
		FlurryAgent.logEvent(FlurryStaticStrings.EVENT_EXTERNAL_LINK, params);
	}
	
	/**
	 * Turns true into YES and false into NO for the string-only parameter map.
	 */
	private static String getBoolString(boolean val) {
		return val ? "YES" : "NO";
	}
	
}
