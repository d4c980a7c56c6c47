/*
 * Binds one Post to a full-width list row: publisher, date, title, comment count, a feature
 * thumbnail, and the post body rendered as HTML in a WebView. SetBaseView must be called before
 * Display, because every view getter looks up its view under mBaseView on first use and caches it,
 * and cleanUp clears those caches. Display shrinks the title to fit once layout is done and passes
 * the thumbnail to setThumb, which records the chosen image URL in loadedImage so the same image
 * can be removed from the body. It then builds the HTML page and loads it once per wrapper. Taps
 * on the title, thumbnail or footer open the post page, and links inside the body are routed to
 * the gallery, the post page or a browser.
 */
package wrappers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Picture;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telterel.GalleryActivityWithPaging;
import com.telterel.PostPageActivity;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import data.DataManager;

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

import utils.AppUtils;
import utils.Constants;
import utils.MSAResources;
import utils.PostUtils;
import utils.RoundedImageView;

public class PostMainListFullWrapper implements IWrapper {
	/**
	 * Title font bounds in dp; the fitting loop in Display multiplies them by screen density to
	 * get pixels.
	 */
	private static final float MAX_FONT_SIZE = 20;
	private static final float MIN_FONT_SIZE = 16;

	private Post mPost = null;
	private TextView postTitle = null;
	private RoundedImageView post_thumbnail = null;
	private TextView publisherName = null;
	private TextView postDate  = null;
	private WebView postContent = null;
	private View mBaseView = null;
	private Bitmap mDefaultAvatar  = null ;
	private final static String WRAPPER_BITMAP_CACHE_TAG = "full";
	/**
	 * Pixel height used both as the height parameter added to the image URL and as the target
	 * height for scaling the downloaded bitmap.
	 */
	private static final int FEATURE_IMAGE_HEIGHT = MSAResources.Resources.getDimensionPixelSize(R.dimen.featureimage_size);
	private TextView commentsNum = null;
	private RelativeLayout footerLayout = null;
	/**
	 * Set by setThumb before the body is built; Display strips img tags with this source from the
	 * body, and the download callback compares against it.
	 */
	private String loadedImage = null;
	/**
	 * Becomes true after the first HTML load; later Display calls skip WebView setup and do not
	 * load content again.
	 */
	boolean loaded = false;
	/**
	 * Gallery image lists taken from the body by compileGalleryFromContent; the gallery number in
	 * an open-app-gallery link indexes into this array.
	 */
	private JSONArray mGalleryData = null;

	/**
	 * Shared by the title, thumbnail and footer. A clone of the post is stored under "LastPost"
	 * before PostPageActivity starts, and the comment flag is added only when getComments_open is
	 * exactly "true".
	 */
	View.OnClickListener footerViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent myIntent = new Intent(mBaseView.getContext(), PostPageActivity.class);
			myIntent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NO_ANIMATION);
			if(mPost.getComments_open().equals("true")) {
				myIntent.putExtra(Constants.COMMENT_AVAILABLE, true);
			}
			DataManager.SetObjByClass("LastPost",mPost.clone());
			mBaseView.getContext().startActivity(myIntent);
		}
	};
	
	
	/**
	 * Each getter finds its view once under mBaseView and caches it, so SetBaseView must come
	 * first; cleanUp resets the cache to null so the next call looks the view up again.
	 */
	public TextView getPostDate() {
	    if (postDate  == null){
	        postDate = (TextView) mBaseView.findViewById(R.id.postDate);
	    }
	    return postDate;
	}

	
	public RelativeLayout getFooterLayout(){
	    if (footerLayout ==null){
	        footerLayout = (RelativeLayout) mBaseView.findViewById(R.id.postFooterLayout);
	    }
	    return footerLayout;
	}
	
	public TextView getCommentsText(){
	    if (commentsNum == null){
	        commentsNum = (TextView) mBaseView.findViewById(R.id.postCommentsBubble);
	    }
	    return commentsNum;
	}
	
	public TextView getPostPublisherName() {
		if (publisherName == null){
			publisherName = (TextView) mBaseView.findViewById(R.id.postPublisherName);
		}
		return publisherName;
	}
	public TextView getPostTitle() {
		if (postTitle == null){
			postTitle = (TextView) mBaseView.findViewById(R.id.postTitle);
		}
		return postTitle;
	}
	public RoundedImageView getPostThumbNail() {
		if (post_thumbnail == null){
			post_thumbnail = (RoundedImageView) mBaseView.findViewById(R.id.post_thumbnail);
		}
		return post_thumbnail;
	}
	public WebView getPostContent() {
		if (postContent  == null){
			postContent = (WebView) mBaseView.findViewById(R.id.postContent);
		}
		return postContent;
	}

	/**
	 * objectData must be a Post; if the first extra is an ImageDownloader, the thumbnail is loaded
	 * too.
	 */
	@Override
	public void Display(final Object objectData,final Object...extra) {
		Post post = (Post)objectData;
		mPost = post;
		getPostPublisherName().setText( mPost.getMember().getName());
		getPostDate().setText(post.getTime());
		getPostTitle().setText(post.getSpannedTitle());
		// Fitting waits for the first global layout, because the title's width and height are zero
		// before then; the listener removes itself so it runs once.
		getPostTitle().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	    @Override
	    public void onGlobalLayout() {
	        // Ensure you call it only once :
	        getPostTitle().getViewTreeObserver().removeGlobalOnLayoutListener(this);
	        // The context is cast to Activity only to read display metrics, whose density converts
	        // dp bounds to pixels.
	        Activity act = (Activity) getPostTitle().getContext(); 
	        DisplayMetrics dm = new DisplayMetrics();
	        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
	        float density = dm.density;
	         // Limit the text to 3 lines
        	int width = getPostTitle().getWidth() - getPostTitle().getPaddingLeft() - getPostTitle().getPaddingRight();
        	TextPaint paint = new TextPaint(); 
    		paint.setTypeface(getPostTitle().getPaint().getTypeface());
        	//start with maximal size that is allowed in order to make the text smaller if needed
        	float size = (MAX_FONT_SIZE + 2 )* density;
        	int newHeight=0;
        	StaticLayout layout = null;
        	// Size starts at MAX_FONT_SIZE + 2 and drops by 2 before each measurement, so the
        	// first size tried is 20dp. At density 2 the sizes are 40, 36 and 32 px; the loop
        	// stops once the layout fits the padded height, or at 32 px even if the text is still
        	// too tall.
        	do {
                size -= 2 ;
                try{
                	paint.setTextSize(size);
                	layout = new StaticLayout(getPostTitle().getText(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
                	newHeight = layout.getHeight();
                }
                catch (Exception e){
                	layout = null;
                	break; //An invalid text size can make the layout fail
                }
               
            } while(newHeight > getPostTitle().getHeight()- getPostTitle().getPaddingBottom() - getPostTitle().getPaddingTop() && size > MIN_FONT_SIZE * density); //decrease the text size
            
            // If the text still overflows at the smallest size and runs past three lines, it is
            // cut at the end of the third line, dropping three characters for the ellipsis.
            // Example: the third line ends at index 90, so characters 0 to 86 are kept and "..."
            // is appended.
            if (newHeight > getPostTitle().getHeight() && layout != null && layout.getLineCount()>3) {
               
                int end = layout.getLineEnd(2);
                // And substring it with a little room for the ellipsis
                String text = layout.getText().subSequence(0, end-3) + "...";
                getPostTitle().setText(text);
              
            } 
            // size is in pixels and setTextSize expects scaled units, so dividing by density turns
            // it back into a dp-sized value.
            getPostTitle().setTextSize(size/density);
        }
			
		});
		
		if (extra != null && extra[0] instanceof ImageDownloader){
		 setThumb(post,  (ImageDownloader) extra[0]); 
		}
		// The bubble text is formatted from the post's comment count.
		getCommentsText().setText( PostUtils.getCommentCounterString(mPost.getComments_num()) );
		
		getPostTitle().setOnClickListener(footerViewClickListener);
		getPostThumbNail().setOnClickListener(footerViewClickListener);
		getFooterLayout().setOnClickListener( footerViewClickListener);
		

		// WebView settings and clients are installed only before the first load of this wrapper.
		if (!loaded) {
			getPostContent().getSettings().setJavaScriptEnabled(true);
			getPostContent().getSettings().setNeedInitialFocus(false);

			getPostContent().addJavascriptInterface(null, "Android");
			getPostContent().setWebViewClient(new WebViewClient() {
					// Ensures the page function applyGalleryImages is called only on the first
					// finished load in this WebView.
					private boolean hasLoaded = false;
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (!hasLoaded) {
							view.loadUrl("javascript:applyGalleryImages()");
							hasLoaded = true;
                        }
                    }
				   // Every navigation is intercepted and returns true, so the WebView never leaves
				   // the post body itself.
				   @Override  
				   public boolean shouldOverrideUrlLoading(WebView view, String url) {
					   	if (url.contains("open-app-gallery")) {
							// Gallery links end in "~galleryIndex~picIndex". For example,
							// "...open-app-gallery~1~4" selects gallery 1 and opens it at picture
							// 4.
							String picIndex = url.split("~")[url.split("~").length-1];
							String galleryIndex = url.split("~")[url.split("~").length-2];
							
							ArrayList<GalleryPhoto> photos = new ArrayList<GalleryPhoto>();
							
							JSONArray galleryArray = null;
							try {
								// galleryIndex selects one photo list from mGalleryData.
								galleryArray = mGalleryData.getJSONArray(Integer.parseInt(galleryIndex));
							} catch (NumberFormatException e1) {
								e1.printStackTrace();
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

							boolean hasThumbs = false;
							for (int i=0;i< galleryArray.length(); i++) {
								GalleryPhoto photo = new GalleryPhoto();
								
								try {
									photo.setSource(galleryArray.getJSONObject(i).getString("src"));
									photo.setCaption(galleryArray.getJSONObject(i).getString("title"));	
									// Thumbnails are detected from the first photo only. Once
									// found, every photo's "thumb" is read; a JSONException is
									// logged, and the photo is still added with the fields already
									// set.
									if (i == 0 && galleryArray.getJSONObject(0).has("thumb")) {
										hasThumbs = true;
									}
									if (hasThumbs) {
										photo.setThumb(galleryArray.getJSONObject(i).getString("thumb"));
									}
								} catch (JSONException e) {
									Log.d("Gallery init","Problem with json: " + e.getMessage());
									e.printStackTrace();
								}
								photos.add(photo);
							}
							
							// Log FlurryEvent for gallery link clicked
							FlurryHelper.updateWebLinkCounter("gallery", url);
							Intent galleryIntent = new Intent(mBaseView.getContext(), GalleryActivityWithPaging.class);
							galleryIntent.putExtra("photos",photos);
							galleryIntent.putExtra("hasThumbs", hasThumbs);
							// The extra named galleryIndex carries the picture index to start
							// from.
							galleryIntent.putExtra("galleryIndex", Integer.parseInt(picIndex));
							mBaseView.getContext().startActivity(galleryIntent);
						
					   	} //not gallery
						else if (AppUtils.IsInSameDomain(url, PreferenceManager.DATA.getBaseUrl())) {
						// Same-domain links open in PostPageActivity through a Post holding only
						// the permalink, passed through "LastPost" like a footer tap.
						Post fakePost = new Post();
						fakePost.setPermalink(url);
						// Log FlurryEvent for opening internal link
						FlurryHelper.updateWebLinkCounter("internal", url);
						Intent myIntent = new Intent(mBaseView.getContext(), PostPageActivity.class);
						DataManager.SetObjByClass("LastPost",fakePost.clone());
						mBaseView.getContext().startActivity(myIntent);

					   }
					   else {
						   // Log FlurryEvent for opening external link
						   FlurryHelper.updateWebLinkCounter("external", url);
						   // Any other link is handed to an external browsable activity.
						   Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						   browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
						   view.getContext().startActivity(browserIntent);  
					   }
					   return true;
					}

			  });
			  // The picture listener is installed but has an empty body.
			  getPostContent().setPictureListener(new WebView.PictureListener() {
				  @Override
				  public void onNewPicture(WebView view, Picture picture) {
				  }        
			  });	
		 }
		
		String postContent = mPost.getContent();

		/* Remove the featured image from content */

		if (loadedImage != null && 
				postContent != null 
				&& !postContent.equals("")) {
					// Each img match whose first group equals loadedImage, ignoring case, is
					// replaced with nothing unless loadedImage contains "youtube". Other matches
					// are copied unchanged by the next appendReplacement or by appendTail.
					StringBuffer newContent = new StringBuffer();
					Matcher imageMatcher = PostUtils._htmlImgTag.matcher(postContent);
					while (imageMatcher.find()) {
					   if(imageMatcher.group(1).equalsIgnoreCase(loadedImage) && !loadedImage.contains("youtube")) {
					    imageMatcher.appendReplacement(newContent, "");
					   }
					}
					imageMatcher.appendTail(newContent);
					postContent = newContent.toString();
		}

		if (postContent != null && !postContent.equals("")) {
			// Body filters run first, then gallery compilation. obj[0] is the rewritten body and
			// obj[1] the gallery data; when obj is null, the content and any earlier gallery data
			// stay as they were.
			postContent = PostUtils.bodyFiltersWorker(postContent);
			
			Object[] obj = PostUtils.compileGalleryFromContent(postContent);
			
			if (obj != null) {
				postContent = (String) obj[0];
				mGalleryData = (JSONArray)obj[1];
			}

			// A body made only of "<br>" tags counts as empty and is not loaded.
			if ( postContent.replaceAll("<br>", "").equals("") || loaded) {
				return;
			}
			
		    // Wraps the body with a script that shows elements named playbutton on load. The CSS
		    // sets text direction from appearance preferences, forces 13px text and caps media
		    // widths at 100%.
		    String html =   "<html><head><script type=\"text/javascript\" language=\"JavaScript\">"+
			   "function make_playbutton_visible(){" + 
			   "var hotspots = document.getElementsByName('playbutton');" + 
			   "for (var i = 0; i < hotspots.length; i++){" + 
			   "hotspots[i].style.display = 'inline-block';" + 
			   "}" + 
			   "}" + 
			   "</script><style> body{ direction:" + PreferenceManager.APPEARANCE.getTextDirectionString()+ "; background-color: transparent; font-family:Helvetica,Arial,Verdana; font-size:13px; line-height:18px;margin-left:0px;margin-right:0px;min-height:24px;} " +
			   "img{   max-width: 100%; width: auto; height: auto; horizontal-align:text-bottom;text-align:center; margin-right:5px}" + 
			   "iframe { max-width:100%; width:auto; }" + 
			   "object{max-width: 100%; width: auto; height: auto; horizontal-align:text-bottom;text-align:center;}" +  
			   "div { max-width:100%; width:auto; } " + 
			   "*[style] { text-align: inherit !important; font-size: 13px !important } .wp-caption { text-align: center !important; }" +
			   ".alignleft, div[align=\"left\"] { float:left; padding-right:0px; max-width:60%; margin-right:10px; } .alignright, div[align=\"right\"] { float:right; padding-left:0px; max-width:60%; margin-left:10px;}" +
			   " .wp-caption-text { max-width:100% !important; padding-right:0px; text-align: center;} div.wp-caption { max-width:95% !important; background:#ccc; padding:5px; border-radius:4px; margin-bottom:4px; clear:both;}" +
			   " div.wp-caption p { max-width:100% !important; padding:2px 0px 2px 0px; margin:0; padding-right:0px; } div.wp-caption img { margin: 0 !important; max-width: 95% !important; text-align:center; padding:5px 0px 5px 0px; } " +
			   "div.youtube-wrapper img { margin: 0px; }" +
			   "</style></head>" + 
			   "<body onload=\"make_playbutton_visible()\">"+
			   postContent +
			   "</body></html>";
			    // The site base URL lets relative links and images in the body resolve against the
			    // site.
			    getPostContent().loadDataWithBaseURL(PreferenceManager.DATA.getBaseUrl(), html, "text/html", "utf-8", null);
		    loaded = true;
	    }
	}
	/**
	 * Holds a context and shows a short toast with the given text.
	 */
	public class JavaScriptInterface {
	    Context mContext;

	    /** Instantiate the interface and set the context */
	    JavaScriptInterface(Context c) {
	        mContext = c;
	    }

	    public void showToast(String toast) {
	        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	    }

	}
	/**
	 * Right-to-left appearance selects the mirrored row layout.
	 */
	@Override
	public int GetLayoutId() {
		return PreferenceManager.APPEARANCE.isRTL() ? R.layout.post_full_index_he : R.layout.post_full_index;
	}
	@Override
	public void SetBaseView(View baseView) {
		mBaseView = baseView;
	}
	/**
	 * Only views and the placeholder bitmap are dropped; mPost, loadedImage, mGalleryData and
	 * loaded stay set. SetBaseView must be called again before the next Display.
	 */
	@Override
	public void cleanUp(){
		mBaseView =  null; 
		mDefaultAvatar = null ; 
		postTitle = null;
		post_thumbnail = null;
		publisherName = null;
		postDate  = null;
		postContent = null;
		commentsNum = null;
		footerLayout = null;
	}
	
	private void setThumb(final Post post, final ImageDownloader imageDownloader)
	{
		// The placeholder is decoded once and reused on later calls.
		if (mDefaultAvatar == null){
			mDefaultAvatar = BitmapFactory.decodeResource(MSAResources.Resources, R.drawable.placeholder);
		}
		getPostThumbNail().setVisibility(View.VISIBLE);
		// A post with no thumbnail URL gets a rounded title background; nothing here resets it for
		// a later post.
		if (post.getThumb_url() == null
				|| post.getThumb_url().trim().length() == 0) {
			// No thumbnail url for the post
			getPostTitle().setBackgroundResource(R.drawable.title_text_rounded);
		}
		// When the post has content, the image is guessed from it; otherwise the post's thumbnail
		// URL is used. mPost and post are the same object here, because Display assigns mPost
		// first.
		if (post.getContent() != null
		    && !post.getContent().equals("")) {
            // Guess the image from the post content
            loadedImage = PostUtils.GuessImageUrl(post);
        }
        else {
            loadedImage = mPost.getThumb_url();
        }

		if (loadedImage != null
		    && loadedImage.trim().length() != 0) {
            // Adds the feature height to the URL, so the requested image matches the scaling
            // target.
            loadedImage = PostUtils.addSizeParamToString(loadedImage, Post.UrlParamType.ADD_HEIGHT, FEATURE_IMAGE_HEIGHT);
		}

		// Downloads are cached under the "full" tag and scaled to the thumbnail's current width
		// and FEATURE_IMAGE_HEIGHT.
		imageDownloader.getImage(loadedImage, WRAPPER_BITMAP_CACHE_TAG, false,
			new ScaleImageDownloaderListener(getPostThumbNail().getWidth(), FEATURE_IMAGE_HEIGHT) {
			    @Override
			    public void onLoadingComplete(Bitmap bitmap, String url) {
			        // A bitmap is shown only if its URL still equals loadedImage, so a result
			        // requested for an earlier post bound to this row is ignored.
			        if (loadedImage.equals(url)) {
			            getPostThumbNail().setImageBitmap(bitmap);
			        }
			    }
			}
        );
	}

}
