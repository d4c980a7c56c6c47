/*
 * Binds a Post to the full-post header view. It fills the title, publisher, date and feature
 * image, decides whether the comment footer and skip-to-comments row appear, and renders the post
 * body as HTML in a WebView. SetBaseView must run before Display, because every view getter finds
 * its view lazily in mBaseView and caches it; cleanUp drops those caches. Display sets up the
 * WebView and loads the HTML only once, guarded by loaded, while title sizing and the thumbnail
 * run on every call. Links tapped in the body open a native gallery, another post page, or an
 * outside app.
 */
package wrappers;

import PlatformManager.PlatformManagerWrapper;
import PlatformManager.ThumblerPlatformManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telterel.GalleryActivityWithPaging;
import com.telterel.PostPageActivity;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import data.DataManager;

import enums.ePlatformTypes;

import flurry.FlurryHelper;

import gallery.GalleryPhoto;

import java.util.ArrayList;
import java.util.regex.Matcher;

import models.Post;

import networking.ImageDownloader;
import networking.ScaleImageDownloaderListener;

import org.json.JSONArray;
import org.json.JSONException;

import preferencesmanager.PreferenceManager;

import usermanagment.UserManagment;

import utils.AppUtils;
import utils.MSAResources;
import utils.PostUtils;
import utils.RoundedImageView;

/**
 * The Class PostViewFullWrapper. 
 * This is basically the wrapper of the Post.
 */
public class PostViewFullWrapper implements IWrapper {
	private static final String WRAPPER_BITMAP_CACHE_TAG = "full";
	/**
	 * Title font bounds in sp; the fitting loop in Display multiplies them by screen density so it
	 * can work in pixels.
	 */
	private static final float MAX_FONT_SIZE = 20;
	private static final float MIN_FONT_SIZE = 16;
	/**
	 * Pixel height requested for the feature image, both as a URL parameter and in the scaling
	 * listener.
	 */
	private static final int FEATURE_IMAGE_HEIGHT = MSAResources.Resources.getDimensionPixelSize(R.dimen.featureimage_size);
	
	/**
	 * Post shown by the last Display call; the click listeners read its ID, permalink and comment
	 * settings from here.
	 */
	private Post mPost = null;
		
	// Views
	private TextView postTitle = null;
	private RoundedImageView post_thumbnail = null;
	private TextView publisherName = null;
	private TextView postDate = null;
	private TextView postReadMoreLabel = null;
	private WebView postExcerpt = null;
	private RelativeLayout footerLayout = null;
	private View divider3 = null;
	private RelativeLayout  mainLayout = null;
	private RelativeLayout skipToCommentsLayout = null;
	private View mBaseView = null;
	private Bitmap mDefaultAvatar = null;
	private int layoutId = 0;
	/**
	 * URL guessed for the feature image by setThumb; Display strips matching img tags from the
	 * body so the image is not shown twice.
	 */
	private String loadedImage = null;
	/**
	 * loadedImage with the height parameter added; the download callback compares against it to
	 * drop results of an older request.
	 */
	private String loadedScaledImage = null;
	
	private LinearLayout topFrame = null;
	private ImageView leftTop = null;
	private ImageView rightTop = null;
	private View midTopBG = null;
	/**
	 * Set once body HTML has been loaded; after that, Display skips WebView setup and does not
	 * reload the page.
	 */
	private boolean loaded = false;
	
	/**
	 * Per-gallery JSON arrays taken from the post body; gallery links pick an entry from it by
	 * index.
	 */
	private JSONArray mGalleryData = null;
	/**
	 * Dialog shown after a like attempt; a two-second timer dismisses it.
	 */
	public ProgressDialog mDialog;
	
	
	/**
	 * Retrieves the mid top background view.
	 *
	 * @return the mid top view
	 */
	public View getMidTop() {
		// Like the other view getters, this looks the view up in mBaseView on first use and caches
		// it, so SetBaseView must have been called; after cleanUp the next call looks it up again.
		if( midTopBG == null ){
			midTopBG = mBaseView.findViewById( R.id.topMargin);
		}
		
		return midTopBG;
	}
	
	/**
	 * Retrieves the left top corner image view.
	 *
	 * @return the corner
	 */
	public ImageView getLeftTop() {
		if( leftTop == null ){
			leftTop = (ImageView) mBaseView.findViewById( R.id.topLeftCorner);
		}
		
		return leftTop;
	}
	
	/**
	 * Retrieves the right top corner image view.
	 *
	 * @return the corner
	 */
	public ImageView getRightTop() {
		if( rightTop == null ){
			rightTop = (ImageView) mBaseView.findViewById( R.id.topRightCorner);
		}
		
		return rightTop;
	}
	
	/**
	 * Retrieves the Top frame or layout.
	 *
	 * @return the top frame
	 */
	public LinearLayout getTopFrame(){
		if(topFrame == null){
			topFrame = (LinearLayout) mBaseView.findViewById(R.id.topFrame);
		}
		return topFrame;
	}

	
	/**
	 * Gets the post date.
	 *
	 * @return the post date
	 */
	public TextView getPostDate(){
		if(postDate == null){
			postDate = (TextView) mBaseView.findViewById(R.id.postDate);
		}
		return postDate;
	}

	/**
	 * Gets the post publisher name.
	 *
	 * @return the post publisher name
	 */
	public TextView getPostPublisherName(){
		if(publisherName == null){
			publisherName = (TextView) mBaseView.findViewById(R.id.postPublisherName);
		}
		return publisherName;
	}
	
	/**
	 * Gets the post title.
	 *
	 * @return the post title
	 */
	public TextView getPostTitle(){		
		if(postTitle == null){
			postTitle = (TextView) mBaseView.findViewById(R.id.postTitle);
		}
		return postTitle;
	}

	/**
	 * Gets the post thumb nail.
	 *
	 * @return the post thumb nail
	 */
	public RoundedImageView getPostThumbNail(){
		if(post_thumbnail == null){
			post_thumbnail = (RoundedImageView) mBaseView.findViewById(R.id.post_thumbnailOfFullView);
			
		}
		return post_thumbnail;
	}
	
	/**
	 * Gets the divider3.
	 *
	 * @return the divider3
	 */
	public View getDivider3(){
		if(divider3 == null){
			divider3 = mBaseView.findViewById(R.id.theSeperator3);
		}
		return divider3;
	}
	
	/**
	 * Gets the main post layout.
	 *
	 * @return the main post layout
	 */
	public RelativeLayout getMainLayout(){
		if(mainLayout == null){
			mainLayout = (RelativeLayout) mBaseView.findViewById(R.id.mainPostLayout);
		}
		return mainLayout;
	}
	
	/**
	 * Retrieves skipToCommentsLayout layout.
	 *
	 * @return the skip to comments layout
	 */
	public RelativeLayout getSkipToCommentsLayout(){
		if(skipToCommentsLayout == null){
			skipToCommentsLayout = (RelativeLayout) mBaseView.findViewById(R.id.skipToCommentsLayout);
		}
		return skipToCommentsLayout;
	}
	
	/**
	 * Gets the post read more label.
	 *
	 * @return the post read more label
	 */
	public TextView getReadMoreLabel(){
		if(postReadMoreLabel == null){
			postReadMoreLabel = (TextView) mBaseView.findViewById(R.id.postReadMoreLabel);
		}
		return postReadMoreLabel;
	}
	
    /**
     * Gets the footer layout.
     *
     * @return the footer layout
     */
    public RelativeLayout getFooterLayout(){
    	if(footerLayout == null){    		
   	     footerLayout = (RelativeLayout) mBaseView.findViewById(R.id.postFooterLayout);
    	}
    	
    	return footerLayout;
    }
    
    /**
	 * Gets the post content web view.
	 *
	 * @return the post content
	 */
	public WebView getPostContent(){
		if(postExcerpt == null){
			postExcerpt = (WebView) mBaseView.findViewById(R.id.postContent);
		}
		return postExcerpt;
	}
	
	public JSONArray getGalleryData() {
		return mGalleryData;
	}

	public void setGalleryData(JSONArray mGalleryData) {
		this.mGalleryData = mGalleryData;
	}
	
	/* (non-Javadoc)
	 * @see wrappers.IWrapper#Display(java.lang.Object)
	 */
	@Override
	public void Display(Object objectData,Object...extra) {
    
		// Display expects a Post; any other object fails here with a ClassCastException.
		mPost = (Post)objectData;
	
		// Any exception in this block, such as a non-numeric comment count, is printed and
		// skipped, so date, title and body are still set below.
		try {			
			if(mPost.getMember() != null){				
				getPostPublisherName().setText(mPost.getMember().getSpannedName());
			}
			
			// Comments count as closed only when the flag is exactly the string false; any other
			// value makes the footer clickable.
			if (!mPost.getComments_open().equals("false")) {
				// Write a comment Layout or like layout.
				getFooterLayout().setOnClickListener(writeCommentToMainPostListener);
				if (PlatformManagerWrapper.getPlatformType() == ePlatformTypes.THUMBLER) {
					// This replaces the comment listener set just above, since a view keeps only
					// one click listener; on the Thumbler platform the footer likes the post
					// instead.
					getFooterLayout().setOnClickListener(thumblerAddNotesClickListener);
					getReadMoreLabel().setText("Like!");
				}
			} else {
				// Remove the Write a comment Layout
				getFooterLayout().setClickable(false);
				getFooterLayout().findViewById(R.id.postReadMoreLabel).setVisibility(View.INVISIBLE);
			}
			
			// A missing count also shows the row; only a parsed count of 0 or less hides it and
			// its divider. Example: null or 3 shows the row, 0 hides it.
			if (mPost.getComments_num() == null || Integer.parseInt(mPost.getComments_num()) > 0) {
				// Show Comments Count layout
				getSkipToCommentsLayout().setVisibility(View.VISIBLE);
				getDivider3().setVisibility(View.VISIBLE);
				getSkipToCommentsLayout().setOnClickListener(skipToCommentsLayoutOnClickListener);
			} else {
				// Hide comments count layout
				getSkipToCommentsLayout().setVisibility(View.GONE);
				getDivider3().setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		getPostDate().setText(mPost.getTime());
		getPostTitle().setText(mPost.getSpannedTitle());
		
		// In case we get a big title, shrink the font and cut it to fit the title view
		getPostTitle().getViewTreeObserver().addOnGlobalLayoutListener
	    (
      	   new ViewTreeObserver.OnGlobalLayoutListener() { 
          	@Override 
                public void onGlobalLayout() {                
        			// The listener removes itself on the first layout, so fitting runs once per
        			// Display call; title width and height are only known after layout.
        			getPostTitle().getViewTreeObserver().removeGlobalOnLayoutListener(this);
			        Activity act = (Activity) getPostTitle().getContext();
			        
				    DisplayMetrics dm = new DisplayMetrics();
					act.getWindowManager().getDefaultDisplay().getMetrics(dm);
					
				    float density = dm.density;
			        int width = getPostTitle().getWidth() - getPostTitle().getPaddingLeft() - getPostTitle().getPaddingRight();
			        
			        TextPaint paint = new TextPaint();
			        paint.setTypeface(getPostTitle().getPaint().getTypeface());			        			      
			        // Starting value in pixels; the loop subtracts 2 before its first measurement.
			        // At density 2 this starts at 44, so the first size tried is 42.
			        float size = (MAX_FONT_SIZE*density ) + (2*density); // make room for title
			        int measureHeight = 0;
			        StaticLayout measure = null;
			        // The loop shrinks the size until the laid-out text fits the title's inner
			        // height or the size reaches MIN_FONT_SIZE in pixels. At density 2 it tries
			        // 42, 40, down to 32, then stops because 32 is not above 32.
			        do
			        {
			           // The step is 2 pixels, not 2 scaled units.
			           size = size-2;
			           try
			           {			        	   
			              paint.setTextSize(size);
			              measure = new StaticLayout(getPostTitle().getText(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
			              measureHeight = measure.getHeight();
			           }
			           catch (Exception e)
			           {
			              //size is too small
			              measure = null;
			              // If StaticLayout throws for this width or size, measuring stops and the
			              // truncation below is skipped.
			              break;
			           }
			        }
			        while( measureHeight > getPostTitle().getHeight()-getPostTitle().getPaddingBottom()-getPostTitle().getPaddingTop() &&  size > MIN_FONT_SIZE*density );
			        
			        // If we have a smaller then minimal size
			        if(measureHeight > getPostTitle().getHeight() && measure != null){    	
			        	// if we have more then 3 line we need to cut it some more
			        	if(measure.getLineCount() > 3){
			        		// The cut falls after the third line (index 2) and drops 3 more
			        		// characters to make room for the ellipsis. Example: if the third line
			        		// ends at index 90, characters 0 to 87 plus three dots are shown.
			        		int lineEndIndex = measure.getLineEnd(2);    				        		
			            	String text = measure.getText().subSequence(0, lineEndIndex - 3) + "...";
			            	getPostTitle().setText(text);	
			        	}			            	
			        }
			        
			        // Converts pixels back to sp, the default unit of setTextSize; a size of 32 at
			        // density 2 gives 16.
			        getPostTitle().setTextSize(size/density);
               }
          });
		
	
		// WebView settings and the client are installed only before the first successful load.
		if(!loaded){
			// Set the WebView Totally
			getPostContent().getSettings().setJavaScriptEnabled(true);
			getPostContent().getSettings().setNeedInitialFocus(false);
			
			// Before Froyo, plugins are switched on with the boolean setter; later versions use
			// PluginState.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO  ){
				getPostContent().getSettings().setPluginsEnabled(true);
			}else{
				getPostContent().getSettings().setPluginState(WebSettings.PluginState.ON);
			}			
			
			getPostContent().getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			// The body is loaded as data; LOAD_NO_CACHE makes the WebView fetch embedded resources
			// from the network instead of its cache.
			getPostContent().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			
			// The Android JavaScript object is registered only on API 17 and later; the second
			// call registers the interface instance under that name.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				getPostContent().addJavascriptInterface(null, "Android");
				getPostContent().addJavascriptInterface(new JavaScriptInterface(mBaseView.getContext()), "Android");
			}
			// Every tapped link is handled here and returns true, so the WebView never navigates
			// away from the post body itself.
			getPostContent().setWebViewClient(new WebViewClient() {
			
				private boolean hasLoaded = false;
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {						
						
						if (url.contains("open-app-gallery")) {
							// Gallery links carry indexes after ~ separators: the last piece is
							// the photo to open and the one before it is the gallery. Example: a
							// URL ending in ~1~4 opens photo 4 of gallery 1 in mGalleryData.
							String picIndex = url.split("~")[url.split("~").length - 1];
							String galleryIndex = url.split("~")[url.split("~").length - 2];
							
							ArrayList<GalleryPhoto> photos = new ArrayList<GalleryPhoto>();
							JSONArray galleryArray = null;					

							try {
								galleryArray = mGalleryData.getJSONArray(Integer.parseInt(galleryIndex));
							} catch (NumberFormatException e1) {
								e1.printStackTrace();
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							boolean hasThumbs = false;
							for (int i = 0; i < galleryArray.length(); i++) {
								GalleryPhoto photo = new GalleryPhoto();
								try {
									photo.setSource(galleryArray.getJSONObject(i).getString("src"));
									photo.setCaption(galleryArray.getJSONObject(i).getString("title"));
									// Thumbnails are read for every photo only when the first
									// photo has a thumb key.
									if(i == 0 && galleryArray.getJSONObject(0).has("thumb")) hasThumbs = true;
									if(hasThumbs) photo.setThumb(galleryArray.getJSONObject(i).getString("thumb"));
								} catch (JSONException e) {
									// A photo whose keys are missing is still added, with whatever
									// fields were set before the failure.
									Log.d("Gallery init", "Problem with json: " + e.getMessage());
									e.printStackTrace();
								}
								photos.add(photo);
							}
							FlurryHelper.updateWebLinkCounter("gallery", url);
							Intent intent = new Intent(mBaseView.getContext(), GalleryActivityWithPaging.class);
							intent.putExtra("photos", photos);
							intent.putExtra("hasThumbs", hasThumbs);
							intent.putExtra("galleryIndex", Integer.parseInt(picIndex));
							mBaseView.getContext().startActivity(intent);
						} else if (AppUtils.IsInSameDomain(url,PreferenceManager.DATA.getBaseUrl())) {
							// Links on the site's own domain open in PostPageActivity. That
							// activity gets a Post holding only the permalink through
							// DataManager's LastPost slot, not through the intent.
							Post fakePost = new Post();
							fakePost.setPermalink(url);
							
							FlurryHelper.updateWebLinkCounter("internal", url);
							
							Intent intent = new Intent(mBaseView.getContext(),PostPageActivity.class);			
							DataManager.SetObjByClass("LastPost", fakePost.clone());
							
							mBaseView.getContext().startActivity(intent);
						} else {
							FlurryHelper.updateWebLinkCounter("external", url);
							// Any other link goes to whichever app handles ACTION_VIEW for that
							// URL.
							view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
						
						return true;
				};
				
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					
					// onPageFinished can fire more than once; this flag calls the page's
					// applyGalleryImages only on the first finish for this client.
					if (!hasLoaded) {
						view.loadUrl("javascript:applyGalleryImages()");
						hasLoaded = true;
					}
				};
				
			});
		}
		
		//Enable Gestures
		getPostContent().setFocusableInTouchMode(true);
		// Makes the body WebView focusable and takes focus so touch gestures reach it.
		getPostContent().requestFocusFromTouch();
		
		String postContent = mPost.getContent();
		
		// The filtered body is written back into the Post before the duplicate image is removed,
		// so the Post keeps that image tag.
		postContent = PostUtils.bodyFiltersWorker(postContent);
		mPost.setContent(postContent);
		
		// An ImageDownloader passed as the first extra loads the feature image; this must run
		// before the duplicate removal below, which reads the loadedImage that setThumb sets.
		if(extra != null ){
			if(extra[0] instanceof ImageDownloader){	
				setThumb(mPost, (ImageDownloader) extra[0]);
			}			
		}
		
		if(! loaded){

		// replace the loadedImage.
		if (loadedImage != null) {
			// loadedImage , same image in body and head, so remove
			// this img from text.
			StringBuffer newContent = new StringBuffer();
			Matcher imageMatcher = PostUtils._htmlImgTag.matcher(postContent);

			// Each img tag whose first captured group equals loadedImage, ignoring case, is
			// replaced with nothing unless the image URL contains youtube; appendTail then copies
			// the rest of the text.
			while (imageMatcher.find()) {

				if (imageMatcher.group(1).equalsIgnoreCase(loadedImage)) {
					if(!loadedImage.contains("youtube")){
						imageMatcher.appendReplacement(newContent, "");
					}
				}
			}

			imageMatcher.appendTail(newContent);

			postContent = newContent.toString();
		}
		}
		
			// Computed from the body before nl2br; when it returns an array, element 0 becomes the
			// body to show and element 1 becomes the gallery data used by gallery links.
			Object[] obj = PostUtils.compileGalleryFromContent(postContent);
			postContent = AppUtils.nl2br(postContent);
		
			if(obj != null){
				postContent = (String) obj[0];
				mGalleryData = (JSONArray) obj[1];
			}
	
			// A body made only of <br> tags counts as empty. The WebView and comment row are
			// hidden and loaded stays false, so a later Display tries again.
			if (postContent.replaceAll("<br>", "").equals("")) {
				
				getPostContent().setVisibility(View.GONE);
				getPostContent().invalidate();
				getSkipToCommentsLayout().setVisibility(View.GONE);
				getDivider3().setVisibility(View.GONE);
				
			} else {
				// Once loaded, later calls stop here and leave the existing page in place.
				if (loaded)
					return;
				
				getPostContent().setVisibility(View.VISIBLE);
				getPostContent().invalidate();
				if(mPost.getComments_num() == null || Integer.parseInt(mPost.getComments_num()) > 0){
					getSkipToCommentsLayout().setVisibility(View.VISIBLE);
					getDivider3().setVisibility(View.VISIBLE);
					getSkipToCommentsLayout().setOnClickListener(skipToCommentsLayoutOnClickListener);
				} else{
					getSkipToCommentsLayout().setVisibility(View.GONE);
					getDivider3().setVisibility(View.GONE);
				}

				// The page makes elements named playbutton visible on load, takes its text
				// direction from preferences, and limits images, iframes and captions to the view
				// width.
				String html = "<html><head><script type=\"text/javascript\" language=\"JavaScript\">function make_playbutton_visible(){var hotspots = document.getElementsByName('playbutton');for (var i = 0; i < hotspots.length; i++){hotspots[i].style.display = 'inline-block';}}</script><style> body{ direction:"
						+ PreferenceManager.APPEARANCE.getTextDirectionString()
						+ "; background-color: transparent; font-family:Helvetica,Arial,Verdana; font-size:13px; line-height:18px;margin-left:0px;margin-right:0px;min-height:24px;} img{   max-width: 100%; width: auto; height: auto; horizontal-align:text-bottom;text-align:center; margin-right:5px}iframe { max-width:100%; width:auto; }object{max-width: 100%; width: auto; height: auto; horizontal-align:text-bottom;text-align:center;}div { max-width:100%; width:auto; } *[style] { text-align: inherit !important; font-size: 13px !important } .wp-caption { text-align: center !important; }.alignleft, div[align=\"left\"] { float:left; padding-right:0px; max-width:60%; margin-right:10px; } .alignright, div[align=\"right\"] { float:right; padding-left:0px; max-width:60%; margin-left:10px;} .wp-caption-text { max-width:100% !important; padding-right:0px; text-align: center;} div.wp-caption { max-width:95% !important; background:#ccc; padding:5px; border-radius:4px; margin-bottom:4px; clear:both;} div.wp-caption p { max-width:100% !important; padding:2px 0px 2px 0px; margin:0; padding-right:0px; } div.wp-caption img { margin: 0 !important; max-width: 95% !important; text-align:center; padding:5px 0px 5px 0px; } div.youtube-wrapper img { margin: 0px; }</style></head><body onload=\"make_playbutton_visible()\">"
						+ postContent + "</body></html>";
				
				// The site base URL resolves relative links and images; resolved links then pass
				// the same-domain check in shouldOverrideUrlLoading.
				getPostContent().loadDataWithBaseURL(PreferenceManager.DATA.getBaseUrl(), html, "text/html", "utf-8",null);
				
				loaded = true;
			}		
	}	
	
	/**
	 * Gets the layout id.
	 *
	 * @return the layout id
	 */
	public int GetLayoutId() {
		// 0 means not yet chosen; the RTL check is made on the first call and the result is kept
		// for this wrapper's lifetime.
		if(layoutId == 0){
			layoutId = (PreferenceManager.APPEARANCE.isRTL())? R.layout.post_full_view_he : R.layout.post_full_view;
		}
        return layoutId;
	}

	/* (non-Javadoc)
	 * @see wrappers.IWrapper#SetBaseView(android.view.View)
	 */
	public void SetBaseView(View baseView) {
		mBaseView = baseView;
	}
	
	/**
	 * Java script interface.
	 *
	 */
	public class JavaScriptInterface { 
	    /**
	     * Holds only the context; it is registered as Android in the body WebView on API 17 and
	     * later.
	     */
	    Context mContext;
	    /** Instantiate the interface and set the context */
	    JavaScriptInterface(Context c) {
	        mContext = c;
	    }
	}
	
	/* (non-Javadoc)
	 * @see wrappers.IWrapper#cleanUp()
	 */
	@Override
	public void cleanUp() {
		// Drops the post, views and bitmap so they can be collected; the getters look views up
		// again after a new SetBaseView. loaded, loadedImage and mGalleryData are kept.
		mBaseView = null;
		post_thumbnail = null;
		mDefaultAvatar = null;
		mPost = null;
		postTitle = null;
		post_thumbnail = null;
		publisherName = null;
		postDate = null;
		postReadMoreLabel = null;
		postExcerpt = null;
		footerLayout = null;
		divider3 = null;
		mainLayout = null;
		skipToCommentsLayout = null;
		mBaseView = null;
		mDefaultAvatar = null;
		
		topFrame = null;
		leftTop = null;
		rightTop = null;
		midTopBG = null;
	}
	
	// ***************************************
	// Image Methods
	// ***************************************
	
	/**
	 * Sets the thumb nail.<br>
	 * The feature image height is added to the image url before downloading it.
	 *
	 * @param post the post to take the image from
	 * @param imageDownloader the downloader to load the image with
	 */
	private void setThumb(Post post,ImageDownloader imageDownloader) {
		if( mDefaultAvatar == null ){
			// Decoded once and kept until cleanUp.
			mDefaultAvatar = BitmapFactory.decodeResource(MSAResources.Resources, R.drawable.placeholder);
		}
		
		getPostThumbNail().setVisibility(View.VISIBLE);
		
		loadedImage = PostUtils.GuessImageUrl(post);
		
		// With no usable URL, the title gets the rounded background and a 7-pixel top margin, and
		// the thumbnail is hidden.
		if( loadedImage == null || loadedImage.trim().length() == 0 ){           
        	// Title with no mid picture.
			getPostTitle().setBackgroundResource(R.drawable.title_text_rounded);
			((RelativeLayout.LayoutParams) getPostTitle().getLayoutParams()).topMargin = 7;
			getPostThumbNail().setVisibility(View.GONE);
		}else{			
			// Adds FEATURE_IMAGE_HEIGHT as a height parameter; the resulting URL is also the key
			// the callback checks.
			loadedScaledImage = PostUtils.addSizeParamToString(loadedImage,Post.UrlParamType.ADD_HEIGHT,FEATURE_IMAGE_HEIGHT);
		}	
		
		
		// The listener scales the image to the thumbnail's current width and the feature image
		// height.
		imageDownloader.getImage(loadedScaledImage, WRAPPER_BITMAP_CACHE_TAG, false,new ScaleImageDownloaderListener(getPostThumbNail().getWidth(), FEATURE_IMAGE_HEIGHT){

			@Override
			public void onLoadingComplete(final Bitmap bitmap, String url ) {
				
				// Ignores a bitmap for any URL other than the latest request, and any bitmap
				// arriving after cleanUp has cleared mBaseView.
				if( loadedScaledImage.equals(url) && mBaseView != null ){
					getPostThumbNail().setImageBitmap(bitmap);
				}
			}
							
			@Override
			public void onLoadingFailed(String failReason) {
				// hide the thumbnail view and show the title without it
				getPostTitle().setBackgroundResource(R.drawable.title_text_rounded);
				((RelativeLayout.LayoutParams) getPostTitle().getLayoutParams()).topMargin = 7;
				// A failed download falls back to the same title layout as a post with no image.
				getPostThumbNail().setVisibility(View.GONE);            	
			
			};
			
		});
		
	}
	
	// END OF - Image Methods
		
	// ***************************************
	// Events 
	// ***************************************
	
	/**
	 * Handles the event - to write a comment.
	 */
	View.OnClickListener writeCommentToMainPostListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the comment flow with the post's ID, Facebook comment setting and permalink
			// from the current mPost.
			UserManagment.WriteComment(
					mBaseView.getContext(), mPost.getID(), 1, mPost.getFacebook_comments(), mPost.getPermalink());
		}
	};	
	
	View.OnClickListener skipToCommentsLayoutOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Expects this view to sit directly inside a ListView, and scrolls that list to
			// position 2.
			ListView parent = (ListView) mBaseView.getParent();
			parent.setSelection(2);
		}
	};	
	
	/**
	 * Handle the event to like a tumblr post.
	 */
	View.OnClickListener thumblerAddNotesClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String title, msg;
			ThumblerPlatformManager mgr = (ThumblerPlatformManager) PlatformManagerWrapper.getSharedManager();
			// The result only chooses the message; the dialog is shown either way.
			boolean hasSuccess = mgr.executeLikeAction(mPost, mBaseView.getContext());
			if (hasSuccess) {
				title ="Like!";
				msg="Your like will be updated shortly";
				
				// Flurry
				FlurryHelper.updateNewCommentCounter("tumblr_like", mPost.getPermalink());
		    } else { 				
				title ="Like!";
				msg="Your like had failed posting";				
			}
			
			mDialog = ProgressDialog.show(mBaseView.getContext(), title, msg, true, false);
			// Runs 2000 ms in total with 1000 ms ticks; only onFinish acts, dismissing the dialog
			// about two seconds later.
			new CountDownTimer(2000,1000){

				@Override
				public void onFinish() {
					mDialog.dismiss();
				}
				@Override
				public void onTick(long millisUntilFinished) {}
			}.start();
		}
	};
	
	// END OF - Events
	// ******************************
}
