/*
 * Collects shared string constants, some of which serve as identifiers passed to DataManager,
 * together with HTML fragments that wrap post content for display and a lookup map from list
 * identifiers to async task request types. The HTML strings fit together in one order:
 * OPEN_HTML_PREFIX, then a direction value, then OPEN_HTML_POST_RTL_PREFIX, then the post body,
 * then CLOSE_HTML_SUFFIX. The map is built once when the class is loaded and is read through the
 * static field.
 */
package utils;

import enums.eAsyncTaskRequestType;

import java.util.HashMap;
import java.util.Map;

public abstract class AppUtilStaticStrings {
	
	public static final String POST_LIST    =  "PostList";
	public static final String POST_LIST_HOMEPAGE = "PostListHomePage";
	public static final String POST_VIEW    =  "PostView";
	public static final String CATEGORY_LIST=  "CategoryList";
	public static final String TAG_LIST     =  "TagsList";
	public static final String ARCHIVE_LIST =  "ArchiveList";
	public static final String HOME_LIST    =  "HomeList";
	public static final String WEBSITE      =  "Website";

	/**
	 * The value equals the literal "LoginUrl" that DotComLogin passes to
	 * DataManager.SetObjByClass, so both write the same stored entry; changing only one of them
	 * would split it into two entries.
	 */
	public static final String LOGIN_URL    =  "LoginUrl";
	/**
	 * Identifier of the stored User; when writing a comment, a missing entry or a user whose ID is
	 * "0" is treated as logged out.
	 */
	public static final String USER         =  "User";
	public static final String LOGOUT_URL   =  "LogoutUrl";
	public static final String LAST_POST    =  "LastPost";
	public static final String LAST_ACTIVITY = "LastActivity";
	public static final String NOTIF_POST    = "NotifPost";
	public static final String POST_LIST_IN_APP    = "PostListInApp";
	
	public static final String ACTIVITY_HELPER =  "ActivityHelper";
	public static final String BACK_BUTTON     =  "BackButton";
	public static final String PAGE_LIST       =  "PageList";


	public static final String QUIET_TIME_CHECKBOX     = "quietTimeCheckBox";	
	public static final String QUIET_TIME_STARTTIME    = "quietTimeStartTime";
	public static final String QUIET_TIME_ENDTIME      = "quietTimeEndBox";
	public static final String STARTUP_PREF            = "STARTUP_PREF";
	public static final String REFRESH_POST_UNIX_TIME  = "RefreshPostUnixTime";
	public static final String REFRESH_POST_UNIX_TIME_HOMEPAGE  = "RefreshPostUnixTimeHomePage";
    public static final String IsNewPostPublish  = "IsNewPostPublish";

	public static final String PHOTOS_EXTRAS     = "photos";
	public static final String HAS_THUMB_EXTRAS  = "hasThumbs";


	public static final String GALLERY_START_INDEX = "galleryIndex";
	public static final String GALLERY_URL_STRING =  "open-app-gallery";
	public static final String JSON_GALLERY_KEY_SRC = "src";
	public static final String JSON_GALLERY_KEY_TITLE = "title";
	public static final String JSON_GALLERY_KEY_THUMB = "thumb";
	
	public static final String HEBREW_LOCAL = "HebrewLocale";
	
	/**
	 * Continues right after the body direction value: it ends the body rule, caps images, iframes,
	 * objects, divs and captions at the page width, closes the style and head tags, and opens a
	 * body whose onload calls make_playbutton_visible.
	 */
	public static final String OPEN_HTML_POST_RTL_PREFIX  = "; background-color: transparent; font-family:Helvetica,Arial,Verdana; font-size:13px; line-height:18px;" +
			"margin-left:0px;margin-right:0px;min-height:24px;} " +
			"img{   max-width: 100%; width: auto; height: auto; horizontal-align:text-bottom;text-align:center; margin-right:5px}" +
			"iframe { max-width:100%; width:auto; }" +
			"object{max-width: 100%; width: auto; height: auto; horizontal-align:text-bottom;text-align:center;}" +
			"div { max-width:100%; width:auto; }" +
			" *[style] { text-align: inherit !important; font-size: 13px !important } " +
			".wp-caption { text-align: center !important; }" +
			".alignleft, div[align=\"left\"] { float:left; padding-right:0px; max-width:60%; margin-right:10px; } " +
			".alignright, div[align=\"right\"] { float:right; padding-left:0px; max-width:60%; margin-left:10px;} " +
			".wp-caption-text { max-width:100% !important; padding-right:0px; text-align: center;} " +
			"div.wp-caption { max-width:95% !important; background:#ccc; padding:5px; border-radius:4px; margin-bottom:4px; clear:both;} " +
			"div.wp-caption p { max-width:100% !important; padding:2px 0px 2px 0px; margin:0; padding-right:0px; } " +
			"div.wp-caption img { margin: 0 !important; max-width: 95% !important; text-align:center; padding:5px 0px 5px 0px; } " +
			"div.youtube-wrapper img { margin: 0px; }" +
			"</style></head><body onload=\"make_playbutton_visible()\">" ;
	
	/**
	 * Defines make_playbutton_visible, which sets every element named playbutton to inline-block,
	 * and opens a style block ending in "body{ direction:" with no value, so a direction must be
	 * appended before OPEN_HTML_POST_RTL_PREFIX.
	 */
	public static final String OPEN_HTML_PREFIX  = "<html><head><script type=\"text/javascript\" language=\"JavaScript\">function make_playbutton_visible()"
			+"{var hotspots = document.getElementsByName('playbutton');for (var i = 0; i < hotspots.length; i++)" 
			+"{hotspots[i].style.display = 'inline-block';}}</script>" +
			"<style> body{ direction:";
	
	
	/**
	 * The same make_playbutton_visible script as in OPEN_HTML_PREFIX, but without the style
	 * opening.
	 */
	public static final String JAVASCRIPT_FUNCTION  = "<script type=\"text/javascript\" language=\"JavaScript\">function make_playbutton_visible()"
			+"{var hotspots = document.getElementsByName('playbutton');for (var i = 0; i < hotspots.length; i++)" 
			+"{hotspots[i].style.display = 'inline-block';}}</script>";



	/**
	 * Closes the body and html tags opened by OPEN_HTML_POST_RTL_PREFIX and OPEN_HTML_PREFIX.
	 */
	public static final String CLOSE_HTML_SUFFIX = "</body></html>";
	

	/**
	 * Only ARCHIVE_LIST, CATEGORY_LIST, PAGE_LIST and TAG_LIST have entries, so looking up any
	 * other identifier, such as POST_LIST, returns null.
	 */
	public static final Map<String, eAsyncTaskRequestType> asyncTaskEnumConvMap;
	static {
		// maps list identifiers to their async task request types
				Map<String, eAsyncTaskRequestType> aMap = new HashMap<String, eAsyncTaskRequestType>();
				aMap.put(AppUtilStaticStrings.ARCHIVE_LIST, eAsyncTaskRequestType.ARCHIVE);
				aMap.put(AppUtilStaticStrings.CATEGORY_LIST, eAsyncTaskRequestType.CATEGORIES);
				aMap.put(AppUtilStaticStrings.PAGE_LIST, eAsyncTaskRequestType.PAGES);
				aMap.put(AppUtilStaticStrings.TAG_LIST, eAsyncTaskRequestType.TAGS);

				// The final field is assigned only after every entry is put, so readers never see
				// a partly filled map.
				asyncTaskEnumConvMap = aMap;
	}

}
