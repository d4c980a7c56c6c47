/*
 * Holds the event names, parameter keys and parameter values that FlurryHelper sends to
 * FlurryAgent. EVENT_ constants name events, EVENT_KEY_ constants are map keys, and TYPE_
 * constants are values callers pass as type arguments. The class is abstract and holds only static
 * constants, so it is not meant to be instantiated.
 */
package flurry;

public abstract class FlurryStaticStrings {

	public static final String EVENT_PAGE_ENTER = "page_enter";
	/**
	 * Shared key: FlurryHelper puts page, ad, comment and share links under it.
	 */
	public static final String EVENT_KEY_LINK = "url";

	public static final String EVENT_TAB_CHANGE = "changed_tab";
	public static final String EVENT_KEY_TAB_CHANGE = "tab_name";
	
	public static final String EVENT_NEW_COMMENT = "new_comment";
	public static final String EVENT_ADS_CLICKED = "ads_clicked";
	public static final String EVENT_KEY_ADS_TYPE = "type";
	public static final String TYPE_ADS_WEBVIEW = "webview";
	public static final String TYPE_ADS_MATOMY = "matomy";

	public static final String EVENT_USER_LOGIN = "user_login";
	public static final String EVENT_KEY_USER_LOGIN = "username";
	
	public static final String EVENT_KEY_COMMENT_TYPE = "comment_type";
	public static final String TYPE_COMMENT_FACEBOOK = "facebook";
	public static final String TYPE_COMMENT_BLOGGER = "blogger_comment";
	public static final String TYPE_COMMENT_WPCOM = "wp_com_comment";
	public static final String TYPE_COMMENT_WPORG = "wp_comment";
	public static final String TYPE_COMMENT_TUMBLR_LIKE = "tumblr_like";
	public static final String EVENT_KEY_SHARE_TYPE = "share_type";
	/**
	 * Same string as TYPE_COMMENT_FACEBOOK; the event name, not this value, tells shares apart
	 * from comments.
	 */
	public static final String TYPE_SHARE_FACEBOOK = "facebook";
	public static final String TYPE_SHARE_TWITTER = "twitter";
	public static final String TYPE_SHARE_EMAIL = "email";
	public static final String EVENT_SHARE_POST = "share_post";

	public static final String EVENT_KEY_POST_ID = "post_id";
	public static final String EVENT_KEY_SUCCESS = "was_successful";
	public static final String EVENT_NEW_POST = "new_post";

	public static final String EVENT_KEY_SEARCH_QUERY = "query";
	public static final String EVENT_SEARCH_QUERY = "search_query";
	
	public static final String EVENT_EXTERNAL_LINK = "external_link";
	public static final String EVENT_KEY_LINK_TYPE = "link_type";
	/**
	 * Key for the URL in external_link events, kept separate from EVENT_KEY_LINK.
	 */
	public static final String EVENT_KEY_EXTERNAL_LINK = "external_links";
	public static final String TYPE_WEBVIEW_LINK_INTERNAL = "internal";
	public static final String TYPE_WEBVIEW_LINK_EXTERNAL = "external";
	public static final String TYPE_WEBVIEW_LINK_GALLERY = "gallery";
}
