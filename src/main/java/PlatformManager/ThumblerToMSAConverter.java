/*
 * Turns the parsed Thumbler objects into a Mysiteapp tree and hands it to the shared platform
 * manager for paging. Each text or photo post becomes a Post with a Member child, and every "like"
 * note becomes a TumblrNote added to the root beside the posts. Other post types are skipped and
 * counted in the static removedCount, which the manager's MSAObjWorker reads right after. Helper
 * methods build each post's permalink with notes info, choose the thumbnail and photo HTML, and
 * cut a plain-text excerpt.
 */
package PlatformManager;

import android.text.Html;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import java.util.ArrayList;

import models.Member;
import models.Mysiteapp;
import models.Post;
import models.TumblrNote;

import preferencesmanager.PreferenceManager;

import sharemanager.Keys;

import thumbler.ThumblerNote;
import thumbler.ThumblerPhoto;
import thumbler.ThumblerPost;

import utils.AppUtils;
import utils.MSAResources;

/**
 * 
 * The main responsibility of this class is to convert a Thumbler specific
 * object into a list of corresponding MSA objects.
 * 
 */
public class ThumblerToMSAConverter {
	
	
	private static final String TEXT_CONTENT = "text";
	private static final String PHOTO_CONTENT = "photo";
	private static final String NOTE_TYPE_LIKE = "like";
	
	/**
	 * Static and shared by all callers. It is reset at the start of each conversion and read by
	 * ThumblerPlatformManager.MSAObjWorker to lower its full-page threshold.
	 */
	public static int removedCount = 0;
	
	
	/**
	 * An empty list leaves root null, and that null is what MSAObjWorker receives. Objects that
	 * are not ThumblerPost are ignored without being counted in removedCount.
	 */
	public static Mysiteapp convertArrayToMSA(ArrayList<Object> thumblerObjs){
		
		removedCount = 0;
		
		Mysiteapp root = null;
		ThumblerPost thumblerPost;

		if (thumblerObjs.size() > 0) {
			
			Post MSAPost;
			Member member;
			
			root = new Mysiteapp();
			
			for (Object obj : thumblerObjs) {
				if (obj instanceof ThumblerPost) {
				 
					thumblerPost = (ThumblerPost)obj;
					
					// Drop the posts we wouldn't be able to show right now
					if (!thumblerPost.getType().equals(PHOTO_CONTENT) &&
						!thumblerPost.getType().equals(TEXT_CONTENT)) {
						
						// Only posts dropped for their type are counted; ignored non-post objects
						// are not.
						removedCount++;
						continue;
					}
					
				
					MSAPost = new Post();
									
					MSAPost.setID(thumblerPost.getId());
					MSAPost.setComments_num(thumblerPost.getNote_count());
					MSAPost.setReblog_key(thumblerPost.getReblog_key());
					MSAPost.setUnix_time(thumblerPost.getTimestamp());
					MSAPost.setOriginal_link(thumblerPost.getPost_url());
					
					// A null or empty title falls back to the caption, which may itself be null.
					if (thumblerPost.getTitle() == null ||
							thumblerPost.getTitle().equals("")) {
						MSAPost.setTitle(thumblerPost.getCaption());
						
					} else {
						MSAPost.setTitle(thumblerPost.getTitle());
					}
					
					
					constructPermalink(thumblerPost,MSAPost);
					
					// Thumb & Content related methods:
					manipulatePhotos(thumblerPost, MSAPost, thumblerPost.getType());
					// Runs after manipulatePhotos, so a non-empty body replaces the img HTML set
					// for a photo post. An excerpt is made only when there is a body.
					if(thumblerPost.getBody() != null && 
							!thumblerPost.getBody().equals("")) {
						
						MSAPost.setContent(thumblerPost.getBody());
						MSAPost.setExcerpt(createExcerpt(thumblerPost.getBody()));
					}
					
					StringBuilder sb = new StringBuilder();
					MSAPost.setTime(AppUtils.parseTime(thumblerPost.getDate(), sb, "yyyy-MM-dd HH:mm:ss Z"));

					member = new Member();
					member.setName(thumblerPost.getBlog_name());
					
					// Comments are marked open on every converted post.
					MSAPost.setComments_open("true");
					
					MSAPost.AddChild(member);
					
					root.AddChild(MSAPost);
					
					// Notes go onto the root, not the post, so they sit among the posts in the
					// root's children; notes of other types are skipped.
					if (thumblerPost.getNotes() != null) {
						TumblrNote note;
						
						for (ThumblerNote thumblerNote : thumblerPost.getNotes()) {
							if (thumblerNote.getType().equals(NOTE_TYPE_LIKE)) {
								note = new TumblrNote();
								note.setUnix_time(thumblerNote.getTimestamp());
								note.setPublisher(thumblerNote.getBlog_name());
								note.setNote_time(AppUtils.UnixTimeToDateString(thumblerNote.getTimestamp()));
								root.AddChild(note);
							}
						}
					}
				} 
			}
		}
		// The tree goes to the current shared manager, which for this platform adds the paging
		// navigation entry.
		root = PlatformManagerWrapper.getSharedManager().MSAObjWorker(root);
        
		return root;
	}
	
	
	/**
	 * The permalink is base/ + post action + "?" + api key + key + "&" + notes info + "&" + id
	 * parameter + the post id, so opening it asks for that one post with its notes.
	 */
	private static void constructPermalink(ThumblerPost thumblerPost, Post MSAPost) {
		String baseUrl = PreferenceManager.DATA.getBaseUrl();
		
		if (!baseUrl.endsWith("/")) {
			baseUrl += "/";
		}
	
		baseUrl = baseUrl + MSAResources.Resources.getString(R.string.tumblr_post_action)  + "?"
			      + MSAResources.Resources.getString(R.string.api_key) 
			      + Keys.TUMBLR_CONSUMER_KEY + "&"
			      + MSAResources.Resources.getString(R.string.notes_info) + "&"
			      + MSAResources.Resources.getString(R.string.tumblr_id)
			      + thumblerPost.getId();
		
		MSAPost.setPermalink(baseUrl);
	}
	
	/**
	 * The routine is:
	 * 	1. If the post has photos, use the first one in its original size
	 * 	as the thumbnail. If this is a photo post, also create a single
	 * 	html of all of them as the content.
	 * 
	 * 	2. If not, parse the post's body, extract the first picture
	 * and use it for the thumbnail.
	 * 
	 * @param thumblerPost
	 * @param MSAPost
	 * @param contentType
	 */
	
	private static void manipulatePhotos(ThumblerPost thumblerPost, Post MSAPost, String contentType) {
		// The first photo always supplies the thumbnail. Without photos, the thumbnail comes from
		// the first img in the body.
		String manipulatedContent = "";
		boolean attachedThumbnail = false; 
		
		if (thumblerPost.getPhotos() != null) {
			for (ThumblerPhoto photo : thumblerPost.getPhotos()) {
				if (!attachedThumbnail) {
					MSAPost.setThumb_url(photo.getOriginal_size().getUrl());
					attachedThumbnail = true;
				}
				
				// If these are multiple pictures they'll be contained in
				// a single post, we have to create one HTML for them.
				 
				if (!contentType.equals(PHOTO_CONTENT)) {
					// Non-photo posts stop after the thumbnail, so they build no img HTML.
					break;
				}
				
				// Each photo adds one img tag followed by a br; two photos give two tags in order.
				manipulatedContent += ("<img src=\"" + photo.getOriginal_size().getUrl()
												+ "\">" + "<br>");
			}
			
			if (contentType.equals(PHOTO_CONTENT)) {
				MSAPost.setContent(manipulatedContent);
			}
			
		} else {
			// We'll still set the first picture as the thumb of the post:
			String image_src = AppUtils.extractFirstImgLinkFromHTML(thumblerPost.getBody());
			MSAPost.setThumb_url(image_src);
		}
	
	}
	
	/**
	 * Strips HTML to plain text and caps the length at 200, then skips the prefix counted by
	 * getNonEnglishPrefixSize. Example: 350 characters of text with a prefix of 3 copies
	 * characters 3 to 199, which is 197 characters, followed by "...".
	 */
	private static String createExcerpt(String body) {
		
		body = Html.fromHtml(body).toString();
		
		int length = 200;
		
		if (body.length() < length)
			length = body.length();
		
    	int nonEnglishPrefixSize = AppUtils.getNonEnglishPrefixSize(body);
    	int newLength = length - nonEnglishPrefixSize;
    	
    	char[] shorterStrinhBytes = body.toCharArray();
    	String shorterBody = String.copyValueOf(shorterStrinhBytes, nonEnglishPrefixSize, newLength) + "...";
    	return shorterBody;
    }
}
