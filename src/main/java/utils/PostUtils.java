/*
 * Rewrites post HTML for display and derives display strings for posts. Video embeds become
 * thumbnail-plus-link blocks, and body filters from the stored preferences run in sequence.
 * Gallery markers become three-image previews, and their JSON is returned alongside the new HTML
 * so the app can open each gallery by index. GuessImageUrl picks a full-size image for a post,
 * either from its content or by stripping a size suffix from its thumbnail; addSizeParamToString
 * appends the width or height query parameter used by the gallery builder. All methods are static
 * and keep no state beyond the compiled patterns.
 */
package utils;

import PlatformManager.PlatformManagerWrapper;

import android.text.TextUtils;
import android.util.Log;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import enums.ePlatformTypes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import models.BodyFilterPair;
import models.Post;

import org.json.JSONArray;
import org.json.JSONException;
import org.ocpsoft.prettytime.PrettyTime;

import preferencesmanager.PreferenceManager;

public class PostUtils {
	/**
	 * Group 1 is the video id from the embed/, v/, p/ or watch?v= form of the URL; DOTALL lets the
	 * iframe span several lines.
	 */
	private static Pattern YOUTUBE_PATTERN_IFRAME = Pattern.compile(
			"<iframe[^>]*youtube.com/(?:v/|embed/|p/|watch\\?v=)([a-zA-Z0-9\\-_]+)[^>]*?>.*?</iframe>", Pattern.DOTALL
					| Pattern.MULTILINE);
	/**
	 * Same id capture for object embeds, where the URL sits in a param tag that follows any number
	 * of other params.
	 */
	private static Pattern YOUTUBE_PATTERN_OBJECT = Pattern.compile(
			"<object[^>]*>(?:<param[^>]*>)*<param.*?youtube.com/(?:v/|embed/|p/|watch\\?v=)([a-zA-Z0-9\\-_]+)[^>]*?>.*?</object>",
			Pattern.DOTALL | Pattern.MULTILINE);
	/**
	 * Splits a size suffix off a file name: for "img-2-300x200.png" the greedy group 1 takes
	 * "img-2", group 2 is "300", and group 3 is ".png" plus anything after it.
	 */
	private static Pattern _imgSizeSuffixPattern = Pattern.compile("(.*)(?:-)(\\d{1,4})(?:[_x\\-]\\d{1,4})?(\\.[a-zA-Z]{1,4}.*)",
            Pattern.DOTALL);
	/**
	 * Group 1 is the src value of an img tag, quoted with either quote mark.
	 */
	public static Pattern _htmlImgTag = Pattern.compile("<img[^>]+src=[\"'](.+?)[\"'][^>]*>",
			Pattern.DOTALL);
	/**
	 * Group 3 holds a width value and group 5 a height value; each find yields only one of the
	 * two.
	 */
	public static Pattern _htmlImgTagWidthOrHeight = Pattern.compile("((width\\s*=\\s*['\"]([0-9]+)['\"])|(height\\s*=\\s*['\"]([0-9]+)['\"]))",
			Pattern.DOTALL);
	
	/**
	 * Replaces every match with a thumbnail image for the video id and a hidden play-button link
	 * to its watch page. Matches are searched in the text as first given, and each matched string
	 * is replaced wherever it occurs.
	 */
	private static String correctYoutube(String content, Pattern pattern)
	{	
		Matcher match = pattern.matcher(content);
		while (match.find())
		{
			String youtubeId = match.group(1);
			String replacement = "<div class=\"youtube-wrapper\"><span style=\"position:relative;\">" +
		            "<img src=\"http://img.youtube.com/vi/" + youtubeId  + "/0.jpg\"/><span id=\"playbutton\" name=\"playbutton\" style=\"position:absolute;bottom:0px; left:0px; display:none;\">" +
		            "<a href=\"http://www.youtube.com/watch?v=" + youtubeId + "\"><img src=\"file:///android_asset/video_play_button_layer_transparent.png\"/></a></span></span></div>";
			content = content.replace(match.group(0), replacement);
		}
		return content;
	}
	
	/**
	 * Iframe embeds are converted first, then object embeds are converted in the already converted
	 * text.
	 */
	public static synchronized String switchYouTubeObjects(String content)
	{
		String newContent =  correctYoutube(content, YOUTUBE_PATTERN_IFRAME);
		newContent = correctYoutube(newContent, YOUTUBE_PATTERN_OBJECT);
		return newContent;
	}

	/**
	 * Only the first img tag of the content counts. If it declares a width or height from 1 to 9,
	 * e.g. width="1", it is treated as a pixel rather than a picture and the thumbnail URL is
	 * kept. For WORDPRESS platform posts the thumbnail's size suffix is then dropped:
	 * "photo-300x200.jpg" becomes "photo.jpg". A suffix under 50, as in "photo-20.jpg", leaves the
	 * URL as it was.
	 */
	public static String GuessImageUrl(Post post) {
		String url = post.getThumb_url();
		boolean foundOriginal = false;
		Log.d("AppUtils.GuessImageUrl", "Trying to search original for " + url);
		Matcher match = _htmlImgTag.matcher(post.getContent());
		if (match.find())
		{
			String fullFind = match.group(0);
			Matcher sizeMatch = _htmlImgTagWidthOrHeight.matcher(fullFind);
			boolean shouldTakeThumb = true;
			while (sizeMatch.find())
			{
				String width = sizeMatch.group(3);
				if (width != null && Integer.valueOf(width) > 0 && Integer.valueOf(width) < 10)
					shouldTakeThumb = false;
				String height = sizeMatch.group(5);
				if (height != null && Integer.valueOf(height) > 0 && Integer.valueOf(height) < 10)
					shouldTakeThumb = false;
			}
			if (shouldTakeThumb)
			{
				url = match.group(1);
				Log.d("AppUtils.GuessImageUrl", "Found " + url + " from content");
				foundOriginal = true;
			}
		}
		if (url != null && !foundOriginal && PlatformManagerWrapper.getPlatformType() == ePlatformTypes.WORDPRESS)
		{
			match = _imgSizeSuffixPattern.matcher(url);
			if (match.find())
			{	

				if (Integer.valueOf(match.group(2)) < 50)
				{
					url = match.group(0);
				}
				else {
					url = match.group(1) + match.group(3);
				}
				Log.d("AppUtils.GuessImageUrl", "Found " + url + " from: " + post.getThumb_url());
			}
		}
		return url;
	}
	
	/**
	 * True when any stored URL filter matches the whole permalink, since matches() is used rather
	 * than find(); with no filter list it returns false.
	 */
	public static boolean shouldIgnorePermalink(String permalink) {
		boolean matched = false;
		ArrayList<Pattern> urlFilters = PreferenceManager.DATA.getUrlFilters();
		if (urlFilters != null)
		{
			for (Pattern pattern : urlFilters)
			{
				if (pattern.matcher(permalink).matches())
				{
					matched = true;
					break;
				}
			}
		}
		return matched;
	}
	
	/**
	 * Filters run in list order, each on the output of the previous one, so an earlier filter can
	 * create or remove text that a later one sees. The replace string goes through
	 * appendReplacement, so $n group references are expanded, and a literal $ or backslash must be
	 * escaped.
	 */
	public static String bodyFiltersWorker(String content) {
		ArrayList<BodyFilterPair> bodyFilters = PreferenceManager.DATA.getBodyFilters();
		if (bodyFilters != null)
		{
			for (int i=0 ; i<bodyFilters.size() ; ++i) {
				BodyFilterPair currentPair = bodyFilters.get(i);
				Pattern regex = currentPair.getPattern();
				String replace = currentPair.getReplaceString();
				StringBuffer newContentSB = new StringBuffer();
				Matcher matcher = regex.matcher(content);
				while (matcher.find()) 
				{
					matcher.appendReplacement(newContentSB, replace);
				}
				matcher.appendTail(newContentSB);
				content = newContentSB.toString();
			}
		}
		return content;
	}
	
	/**
	 * Returns {new HTML, JSONArray of galleries}, or null for null or empty content. Each
	 * ***GALLERY:[...]*** marker whose JSON array holds more than two images becomes a preview of
	 * its first three. Markers with two or fewer images, or with invalid JSON, stay in the text as
	 * written, because appendReplacement is not called for them and the later copy keeps them.
	 */
	public static Object[] compileGalleryFromContent(String content)
	{
	    if (content == null || content.length() == 0)
	        return null;	    

		Pattern galleryRegex = Pattern.compile("\\*\\*\\*GALLERY:(.*?)\\*\\*\\*", Pattern.MULTILINE | Pattern.DOTALL);
		StringBuffer newContentSB = new StringBuffer();
		Matcher matcher = galleryRegex.matcher(content);
		
		JSONArray jsonGalleries = new JSONArray();
		
		// didLoad sizes each gallery i. With a document width of 400, the gallery area is 380 wide
		// and the main image 243 wide ((380-15)*2/3), with its height scaled from its natural
		// size. Each small image is 121 wide and half the main height minus 5. applyGalleryImages
		// swaps each placeholder src for the real URL kept in other_src, and hooks didLoad to the
		// load of the first gallery's main image.
		String newGalleryJavaScript = "<script type='text/javascript'>" +
		        "function didLoad(force){" +
		        "window.onresize=didLoad;" +
		        "for (var i=0; document.getElementsByClassName('gallery-small-img-' + i).length > 0; i++) {" +
	            	"var smallImg = document.getElementsByClassName('gallery-small-img-' + i);" +
	            	"var wrapper = document.getElementsByClassName('gallery-caption-' + i)[0];" +
        			"var galleryMainWidth = document.width * 0.95;" +
        			"var mainImgImg = document.getElementsByClassName('gallery-main-img-' + i)[0];" +
        			"var supposedMainImgWidth = (galleryMainWidth - 15) * (2/3);" +
        			"var childWidth = (galleryMainWidth - 15) * (1/3);" +
        			"if (mainImgImg.orig_height == undefined || force) { var newImg = document.createElement('img'); newImg.src = mainImgImg.src; mainImgImg.orig_height = newImg.height; }" +
        			"if (mainImgImg.orig_width == undefined || force) { var newImg = document.createElement('img'); newImg.src = mainImgImg.src; mainImgImg.orig_width = newImg.width; }" +
		            "mainImgImg.height = mainImgImg.style.height = parseInt((supposedMainImgWidth / mainImgImg.orig_width) * mainImgImg.orig_height);" +
        			"mainImgImg.width = mainImgImg.style.width = parseInt(supposedMainImgWidth);" +
        			"var childHeight = (mainImgImg.height - 5) / 2;" +
	            	"for (var j=0; j<smallImg.length; j++) {" +
		            	"smallImg[j].width = smallImg[j].style.width = parseInt(childWidth);" +
		            	"smallImg[j].height = smallImg[j].style.height = parseInt(childHeight);" +
	            	"}" +
	            "}" +
	        "};" +
	
	        "function applyGalleryImages() {" +
            "var elems = document.getElementsByClassName('upp-gallery-thumbs');" +
            "for (var i in elems) {" +
              "var elem = elems[i];" +
              "if (elem.getAttribute('other_src') != null && elem.getAttribute('other_src') != undefined) {" +
              "if (elem.getAttribute('is_main_0') != null && elem.getAttribute('is_main_0') != undefined) { elem.onload = didLoad };" +
              "elem.src = elem.getAttribute('other_src');" +
              "elem.removeAttribute('other_src');" +
              "};" +
            "}" +
	        "}" + 
		        "didLoad();" +
	        "</script>";

		// Counts only replaced galleries, so n in the open-app-gallery~n~k links equals that
		// gallery's position in jsonGalleries.
		int galleryIndex = 0;
		// Thumbnails are requested at half the display width
        int THUMB_WIDTH = MSAResources.Resources.getDisplayMetrics().widthPixels / 2;
        
		while (matcher.find())
		{
			String matchedGalleryString = matcher.group(1);
			try {
				JSONArray json = new JSONArray(matchedGalleryString);
				// Sized and HTML-encoded before it goes into an attribute; on a 1080-pixel-wide
				// display the URL gets w=540.
				String firstImageRef = TextUtils.htmlEncode(addSizeParamToString(json.getJSONObject(0).getString("src"), Post.UrlParamType.ADD_WIDTH, THUMB_WIDTH));
				if (json.length() > 2)
				{
    				String secondImageRef = TextUtils.htmlEncode(addSizeParamToString(json.getJSONObject(1).getString("src"), Post.UrlParamType.ADD_WIDTH, THUMB_WIDTH));
                    String thirdImageRef = TextUtils.htmlEncode(addSizeParamToString(json.getJSONObject(2).getString("src"), Post.UrlParamType.ADD_WIDTH, THUMB_WIDTH));
				    String placeholderImg = "file:///android_res/drawable/gallery_placeholder.png";
				    // Build a 3-image gallery preview that links to the full gallery
	                String replaceGalleryString = "<div class=\"gallery-caption-" + galleryIndex + " alignnone\" style=\"overflow: hidden; margin: 0px auto; padding: 5px; background: gray; border-radius: 5px 5px 0 0; width: 95%;\">" +
	                        "<div class=\"gallery-main\" style=\"float: left; overflow: hidden;\">" +
	                            "<a href=\"open-app-gallery~" + galleryIndex + "~0\" style=\"display: block\"> " +
	                                "<img class=\"upp-gallery-thumbs gallery-main-img-" + galleryIndex + "\" src=\"" + placeholderImg + "\" other_src=\"" + firstImageRef + "\" style=\"box-sizing: border-box;\" is_main_" + galleryIndex + "=\"1\"/>" +
	                            "</a>" +
	                        "</div>" +
	                        "<div class=\"gallery-small\" style=\"float: left; overflow: hidden; margin: 0 0 5px;\">" +
	                            "<a href=\"open-app-gallery~" + galleryIndex + "~1\" style=\"display: block\"> " +
	                                "<img class=\"upp-gallery-thumbs gallery-small-img-" + galleryIndex + "\" src=\"" + placeholderImg + "\" other_src=\"" + secondImageRef + "\" style=\"box-sizing: border-box; margin: 0 0 0 5px;\" />" +
	                            "</a>" +
	                        "</div>" +
	                        "<div class=\"gallery-small\" style=\"float: left; overflow: hidden; margin: 0 0 5px;\">" +
	                            "<a href=\"open-app-gallery~" + galleryIndex + "~2\" style=\"display: block\"> " +
	                                "<img class=\"upp-gallery-thumbs gallery-small-img-" + galleryIndex + "\" src=\"" + placeholderImg + "\" other_src=\"" + thirdImageRef + "\" style=\"box-sizing: border-box; margin: 0 0 0 5px;\" />" +
	                            "</a>" +
	                        "</div>" +
	                    "</div>" +
	                    "<a href=\"open-app-gallery~" + galleryIndex + "~0\" style=\"display: block\"><p class=\"gallery-caption-text\" style=\"width: 95%; text-align: center; padding: 0 5px 5px; margin: 0px auto; clear: both; background: gray; border-radius: 0 0 5px 5px;\">Click to open Gallery</p></a>";
	                
					// quoteReplacement keeps any $ or backslash in the built HTML literal.
					matcher.appendReplacement(newContentSB, Matcher.quoteReplacement(replaceGalleryString));
					galleryIndex++;
					jsonGalleries.put(json);
				}
			} catch (JSONException e) {
				 Log.d("Gallery Compilation", "Problem with regex: " + e.getMessage());
				 e.printStackTrace();
			}
			 Log.d("FOUND", "FOUND");
		}
		matcher.appendTail(newContentSB);
		// The script is appended even when no gallery was found.
		newContentSB.append(newGalleryJavaScript);
		return new Object[]{newContentSB.toString(), jsonGalleries};
	}
	
	/**
	 * The singular string is used only for a count of exactly 1; "0" and "2" take the plural.
	 * THUMBLER posts use the note strings instead of the comment strings. A non-numeric count
	 * makes parseInt throw NumberFormatException.
	 */
	public static String getCommentCounterString(String comments_num){
	    if(PlatformManagerWrapper.getPlatformType() == ePlatformTypes.THUMBLER){
	        return Integer.parseInt(comments_num)==1?comments_num + " " + MSAResources.Resources.getString(R.string.tumblr_note):comments_num + " " + MSAResources.Resources.getString(R.string.tumblr_notes);
	    }else{
	        return Integer.parseInt(comments_num)==1?comments_num + " " + MSAResources.Resources.getString(R.string.comment):comments_num + " " + MSAResources.Resources.getString(R.string.comments);
	    }
	}
	
    /**
     * Reads the date as UTC in MM/dd/yy HH:mm form, e.g. "03/15/12 14:30", and returns
     * PrettyTime's relative text for it; a date that fails to parse gives an empty string.
     */
    public static String getDateStringSince(String date) {
         SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yy HH:mm");
         simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
         Date myDate ;
         String s ="";
        try {
            myDate = simpleDateFormat.parse(date);
           } catch (ParseException e) {
            return s;
           }
        PrettyTime p = new PrettyTime();
        s = p.format(myDate);
        return s;
    }
    
    /**
     * Adds w= or h= with the size as a query parameter: "a.jpg" with ADD_WIDTH and 540 gives
     * "a.jpg?w=540", and "a.jpg?s=1" gives "a.jpg?s=1&w=540". A type not handled by the switch
     * keeps the default w=.
     */
    public static String addSizeParamToString(String url, Post.UrlParamType type, int size)
    {
        String add = "w=";
        switch (type)
        {
            case ADD_WIDTH :
                add = "w=";
                break;
            case ADD_HEIGHT :
                add = "h=";
                break;
        }
        
        if (url.contains("?")) {
            url += "&" + add + size;
        } else {
            url += "?" + add + size;
        }
        return url;
    }
}
