/*
 * Binds one Post to a list-row view and opens the post page when the row is tapped. SetBaseView
 * must come before Display, because every getter looks its view up once in mBaseView and caches it
 * in a field until cleanUp clears them. Display fills in the publisher, elapsed time, title and
 * comment count, and cuts the title to three lines after layout. It then requests the thumbnail
 * from the ImageDownloader passed in extra[0], and handleTopBottomItem shapes the rounded
 * background from the isLast/isFirst flags in extra[1] and extra[2]. executeThumbnailDownload is a
 * second thumbnail path, and each thumbnail callback checks the URL against the current post
 * before drawing.
 */
package wrappers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telterel.MainPageActivity;
import com.telterel.PostPageActivity;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import data.DataManager;

import interfaces.IDownloadThumb;

import models.MSAObj;
import models.Post;

import networking.ImageDownloader;
import networking.ScaleImageDownloaderListener;
import networking.SimpleImageDownloaderListener;

import preferencesmanager.PreferenceManager;

import utils.Constants;
import utils.MSAResources;
import utils.PostUtils;

public class PostTitleWrapper implements IWrapper,IDownloadThumb{

	/**
	 * Cache tag passed with every thumbnail request this wrapper makes, in both Display and
	 * executeThumbnailDownload.
	 */
	protected static final String WRAPPER_BITMAP_CACHE_TAG = "title";
	/**
	 * Paddings in dp, turned into pixels by multiplying by display density; for example, 5 at
	 * density 2.0 gives 10 px.
	 */
	protected static int TEXT_VIEWS_LEFT_RIGHT_PADDING = 5;
	protected static int THUMBNAIL_TOP_BOTTOM_PADDING = 10;
	

	protected Post mPost = null; 
	private String mPostPermalink = null ;
	private TextView postTitle = null;
	private RelativeLayout postThumbnailLayout = null;
	private ImageView postThumbnail = null;
	private ImageView innerShadow = null;	
	private ImageView topArrow = null;
	private View divider = null;
	private RelativeLayout mainPostLayout = null;
	private TextView publisherName = null;
	private TextView commentsNum = null;
	protected View mBaseView = null;
	protected int layoutId = 0;
	private View mBottomTransMargin = null;
	private TextView mDaysAgo = null;
	
	
	/**
	 * Computed once when the class is initialised, so MSAResources.Resources must already be set
	 * by then. It is the width parameter put into thumbnail URLs and the square size the scaling
	 * listener targets.
	 */
	protected static final int thumbDimen = MSAResources.Resources.getDimensionPixelSize(R.dimen.titleview_size);

	/**
	 * Stores a clone of the bound post under "LastPost" before starting PostPageActivity. The
	 * comment extra is added only when getComments_open() is exactly the string "true".
	 * REORDER_TO_FRONT brings an already running post page forward instead of stacking a new one.
	 */
	View.OnClickListener titleViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mBaseView.getContext(),
					PostPageActivity.class);
			
			DataManager.SetObjByClass("LastPost", mPost.clone());
			if (mPost.getComments_open().equals("true"))
				intent.putExtra(Constants.COMMENT_AVAILABLE, true);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			mBaseView.getContext().startActivity(intent);

		}

	};
	
	
	
	/**
	 * Each getter below follows one pattern: find the view in mBaseView on first use, then return
	 * the cached field. Calling any of them before SetBaseView throws on the null mBaseView.
	 */
	public ImageView getTopArrow(){
		if (topArrow == null)
		{
			topArrow = (ImageView) mBaseView.findViewById(R.id.topArrow);
		}
		return topArrow;
		
	}
	
	public RelativeLayout getMainPostLayout(){
		if(mainPostLayout == null){
			mainPostLayout = (RelativeLayout) mBaseView.findViewById(R.id.titleMainLayout);
		}
		return mainPostLayout;
	}
	
	public TextView getDaysAgoTextView()
	{
		if (mDaysAgo == null)
		{
			mDaysAgo = (TextView) mBaseView.findViewById(R.id.postDaysAgo);
		}
		return mDaysAgo;
	}

	public TextView getPostPublisherName()
	{
		if (publisherName == null)
		{
			publisherName = (TextView) mBaseView
					.findViewById(R.id.postPublisherName);
		}
		return publisherName;
	}

	public TextView getCommentsNum()
	{
		if (commentsNum == null)
		{
			commentsNum = (TextView) mBaseView.findViewById(R.id.postCommentsBubble);
		}
		return commentsNum;
	}

	public TextView getPostTitle()
	{
		if (postTitle == null)
		{
			postTitle = (TextView) mBaseView.findViewById(R.id.postTitle);
		}
		return postTitle;
	}

	public RelativeLayout getPostThumbNailLayout()
	{
		if (postThumbnailLayout == null)
		{
			postThumbnailLayout = (RelativeLayout) mBaseView
					.findViewById(R.id.photoLayout);
		}
		return postThumbnailLayout;
	}

	public ImageView getPostInnerShadow()
	{
		if (innerShadow == null)
		{
			innerShadow = (ImageView) mBaseView.findViewById(R.id.inner_shadow);
		}
		return innerShadow;
	}
	
	public View getDivider(){
		if (divider == null)
		{
			divider = mBaseView.findViewById(R.id.theSeperator);
		}
		return divider;
	}
	
	public ImageView getPostThumbNail()
	{
		if (postThumbnail == null)
		{
			postThumbnail = (ImageView) mBaseView
					.findViewById(R.id.post_thumbnail);

		}

		return postThumbnail;
	}
	
	// those are part of rectangle background(not hide arrow and divider area)
	private ImageView topRightCorner = null;
	private ImageView topShort = null;
	private ImageView topLong = null;
	private ImageView topLeftCorner = null;
	
	/**
	 * Pieces of the rounded card's top edge; setTopVisibility toggles them together with the
	 * arrow.
	 */
	private ImageView getTopRightCorner()
	{
		if (topRightCorner == null)
		{
			topRightCorner = (ImageView) mBaseView.findViewById(R.id.topRightCorner);
		}
		return topRightCorner;
	}
	private ImageView getTopShort()
	{
		if (topShort == null)
		{
			topShort = (ImageView) mBaseView.findViewById(R.id.topMarginSmall);
		}
		return topShort;
	}
	private ImageView getTopLong()
	{
		if (topLong == null)
		{
			topLong = (ImageView) mBaseView.findViewById(R.id.topMarginLong);
		}
		return topLong;
	}
	private ImageView getTopLeftCorner()
	{
		if (topLeftCorner == null)
		{
			topLeftCorner = (ImageView) mBaseView.findViewById(R.id.topLeftCorner);
		}
		return topLeftCorner;
	}
	
	/**
	 * Pieces of the card's bottom edge, toggled together by setBottomVisibility.
	 */
	private ImageView bottomRightCorner = null;
	private ImageView bottomMargin = null;
	private ImageView bottomLeftCorner = null;
	private ImageView getBottomRightCorner()
	{
		if (bottomRightCorner == null)
		{
			bottomRightCorner = (ImageView) mBaseView.findViewById(R.id.bottomRightCorner);
		}
		return bottomRightCorner;
	}
	private ImageView getBottom()
	{
		if (bottomMargin == null)
		{
			bottomMargin = (ImageView) mBaseView.findViewById(R.id.bottomMargin);
		}
		return bottomMargin;
	}
	private ImageView getBottomLeftCorner()
	{
		if (bottomLeftCorner == null)
		{
			bottomLeftCorner = (ImageView) mBaseView.findViewById(R.id.bottomLeftCorner);	
		}
		return bottomLeftCorner;
	}
	
	/**
	 * This view can be absent from a layout, in which case findViewById returns null, nothing is
	 * cached and the lookup repeats on every call; setBottomVisibility checks for that.
	 */
	private View getBottomMargin()
	{
		if (mBottomTransMargin == null)
		{
			mBottomTransMargin = mBaseView.findViewById(R.id.bottomTransMargin);	
		}
		return mBottomTransMargin;
	}
	

	/**
	 * objectData must be a Post. Row views can be reused, so every visible part is set here,
	 * including the thumbnail's visibility and a cleared bitmap, so that nothing from a previous
	 * post remains.
	 */
	@Override
	public void Display(Object objectData, Object... extra)
	{

		mPost = (Post) objectData;

		mPostPermalink = mPost.getPermalink();

		getPostPublisherName().setText(mPost.getMember().getName());
		
		getDaysAgoTextView().setText(PostUtils.getDateStringSince(mPost.getTime()));
		// A null or zero-length title both fall back to the no-title string.
		if (mPost.getSpannedTitle() != null)
		{
			if (mPost.getSpannedTitle().length() > 0)
			{
				getPostTitle().setText(mPost.getSpannedTitle());
			} else
			{
				getPostTitle().setText(R.string.no_title_in_post);
			}
		} else
		{
			getPostTitle().setText(R.string.no_title_in_post);
		}

		getCommentsNum()
				.setText(PostUtils.getCommentCounterString(mPost.getComments_num()));
		
		// Use to slice the title to 3 lines if more then 3
		 getPostTitle().getViewTreeObserver().addOnGlobalLayoutListener(
				      new ViewTreeObserver.OnGlobalLayoutListener() {

				       @Override
				       public void onGlobalLayout() {
				    	   // Removes itself first so the trim runs once per Display; the setText
				    	   // below triggers another layout pass that would otherwise call this
				    	   // again.
				    	   getPostTitle().getViewTreeObserver().removeGlobalOnLayoutListener( this);
				        
				        if (getPostTitle().getLineCount() > 3)
				        {
				        	// getLineEnd(2) is the character offset where the third line ends.
				        	// Three characters are dropped and "..." appended, so a third line
				        	// ending at offset 90 keeps 87 characters plus the dots. The result is
				        	// a plain String, so spans in the title are lost.
				        	int to = getPostTitle().getLayout().getLineEnd(2);
				        	String finalString = getPostTitle().getText().subSequence(0, to - 3)+"...";
				        	getPostTitle().setText(finalString);
				        }
				       }

				      });

		// extra[0] must be an ImageDownloader whenever the post has a thumbnail URL; otherwise
		// the cast throws.
		if (mPost.getThumb_url() != null
				&& mPost.getThumb_url().length() != 0)
		{
			getPostThumbNail().setVisibility(View.VISIBLE);
			getPostInnerShadow().setVisibility(View.VISIBLE);
			// Clears any bitmap left from an earlier binding while the new image loads.
			getPostThumbNail().setImageBitmap(null);
			
			
			((ImageDownloader) extra[0]).getImage(
					mPost.getThumb_url(thumbDimen,Post.UrlParamType.ADD_WIDTH),
					WRAPPER_BITMAP_CACHE_TAG,true, new SimpleImageDownloaderListener() {
						

						
						@Override
						public void onLoadingFailed(String error) {
							// Only this exact error message swaps in the empty-thumbnail drawable;
							// any other failure leaves the image blank.
							if (error.equals("Bitmap was not found in cache"))
							{
								getPostThumbNail().setImageDrawable(MSAResources.Resources.getDrawable(R.drawable.thumb_empty));	
							}
						}

						@Override
						public void onLoadingComplete(Bitmap loadedImage,
								String currentUrl) {
							// The row may have been rebound to another post before the image
							// arrived, so a bitmap is drawn only if its URL still matches the
							// current post's URL.
							if (mPost.getThumb_url(thumbDimen,Post.UrlParamType.ADD_WIDTH).equals(
									currentUrl))
							{
								getPostThumbNail().setImageBitmap(loadedImage);
							}
						}
					});
		} else
		{
			getPostThumbNail().setVisibility(View.GONE);
			getPostInnerShadow().setVisibility(View.GONE);
		}
		
		// Passes all extras on; handleTopBottomItem reads index 1 as isLast and index 2 as
		// isFirst.
		handleTopBottomItem(extra);
		getMainPostLayout().setOnClickListener(titleViewClickListener);
	}
	
	public void setPostPermalink(String mPostPermalink) {
		this.mPostPermalink = mPostPermalink;
	}

	public String getPostPermalink() {
		return mPostPermalink;
	}

	@Override
	public int GetLayoutId() {
		// Picked once per instance from the RTL preference; a later change to that preference does
		// not affect this instance.
		if(layoutId == 0){
			layoutId = PreferenceManager.APPEARANCE.isRTL() ? R.layout.post_title_he : R.layout.post_title;
		}
		return layoutId;
	}
	
	@Override
	public void SetBaseView(View baseView) {
		mBaseView = baseView;

	}
	
	@Override
	public void cleanUp() {
		mBaseView = null;
		postThumbnail  = null;
		postTitle  = null;
		postThumbnailLayout  = null;
		postThumbnail  = null;
		innerShadow  = null;
		topArrow  = null;
		divider  = null;
		mainPostLayout  = null;
		publisherName  = null;
		commentsNum  = null;
		topRightCorner = null;
		topShort = null;

		topLong = null;
		topLeftCorner = null;
		
		bottomRightCorner = null;
		bottomMargin = null;
		bottomLeftCorner = null;
		mBottomTransMargin = null;
		mDaysAgo = null;
	}
	
	/**
	 * In the title-only list on MainPageActivity, each row is drawn as its own card with both
	 * edges showing. Otherwise consecutive rows form one card: the first row gets the top edge,
	 * the last row the bottom edge, and rows in between get neither, with the divider separating
	 * them. Paddings are dp values times density.
	 */
	private void handleTopBottomItem(Object ... param){
		float dpi = MSAResources.Resources.getDisplayMetrics().density;
		
		if((PreferenceManager.APPEARANCE.getPostListView().equals(Constants.LIST_VIEW_TITLE) &&
			mBaseView.getContext() instanceof MainPageActivity)){
				
					getDivider().setVisibility(View.GONE);
					setBottomVisibility(View.VISIBLE);
					setTopVisibility(View.VISIBLE);
					// there is not arrow in main page
					getTopArrow().setVisibility(View.GONE);	
					
			}else{
					
					

					// Without both flags the method returns early, so a reused view keeps whatever
					// visibility and padding it had before.
					if(param == null || param[1] == null || param[2] == null)
						return;
					
					Boolean isLast = (Boolean)param[1];
					Boolean isFirst = (Boolean)param[2];
					
					if(isLast && isFirst){ //List have one item
						getDivider().setVisibility(View.GONE);
						setBottomVisibility(View.VISIBLE);
						setTopVisibility(View.VISIBLE);
						// setTopVisibility above also shows the arrow, so this override must come
						// after it. The arrow stays visible only on MainPageActivity in the
						// first-full-rest-title list mode.
						if(mBaseView.getContext() instanceof MainPageActivity && PreferenceManager.APPEARANCE.getPostListView().equals(Constants.LIST_VIEW_FIRST_FULL_REST_TITLE)){
							getTopArrow().setVisibility(View.VISIBLE);
						}else{
							getTopArrow().setVisibility(View.GONE);
						}
						
						getDaysAgoTextView().setPadding((int)(TEXT_VIEWS_LEFT_RIGHT_PADDING*dpi), 0, (int)(TEXT_VIEWS_LEFT_RIGHT_PADDING*dpi), 0);
						getPostThumbNailLayout().setPadding(0, 0, 0, 0);
						getCommentsNum().setPadding((int)(TEXT_VIEWS_LEFT_RIGHT_PADDING*dpi), 0, (int)(TEXT_VIEWS_LEFT_RIGHT_PADDING*dpi), 0);
						getPostPublisherName().setPadding(0, 0, 0, 0);
					}else if(isLast){
						// The last row has no top edge, so the texts and the thumbnail get 10 dp
						// of top padding instead.
						getDivider().setVisibility(View.GONE);					
						setBottomVisibility(View.VISIBLE);
						setTopVisibility(View.GONE);
						
						getDaysAgoTextView().setPadding((int)(TEXT_VIEWS_LEFT_RIGHT_PADDING*dpi), (int)(10*dpi), (int)(TEXT_VIEWS_LEFT_RIGHT_PADDING*dpi), 0);
						getPostPublisherName().setPadding((int)(TEXT_VIEWS_LEFT_RIGHT_PADDING*dpi), (int)(10*dpi), (int)(TEXT_VIEWS_LEFT_RIGHT_PADDING*dpi), 0);
						getPostThumbNailLayout().setPadding(0, (int)(THUMBNAIL_TOP_BOTTOM_PADDING*dpi), 0, 0);
						getCommentsNum().setPadding((int)(TEXT_VIEWS_LEFT_RIGHT_PADDING*dpi), 0, (int)(TEXT_VIEWS_LEFT_RIGHT_PADDING*dpi), 0);
						
					}else if(isFirst){
						// The first row keeps the top edge and divider; the comments view gets 10
						// dp of bottom padding above the divider.
						getDivider().setVisibility(View.VISIBLE);
						setBottomVisibility(View.GONE);
						setTopVisibility(View.VISIBLE);
						if(mBaseView.getContext() instanceof MainPageActivity && PreferenceManager.APPEARANCE.getPostListView().equals(Constants.LIST_VIEW_FIRST_FULL_REST_TITLE)){
							getTopArrow().setVisibility(View.VISIBLE);
						}else{
							getTopArrow().setVisibility(View.GONE);
						}
						getDaysAgoTextView().setPadding((int)(TEXT_VIEWS_LEFT_RIGHT_PADDING*dpi), 0, (int)(TEXT_VIEWS_LEFT_RIGHT_PADDING*dpi), 0);
						getPostThumbNailLayout().setPadding(0, 0, 0, 0);
						getCommentsNum().setPadding((int)(TEXT_VIEWS_LEFT_RIGHT_PADDING*dpi), 0, (int)(TEXT_VIEWS_LEFT_RIGHT_PADDING*dpi), (int)(10*dpi));
						getPostPublisherName().setPadding((int)(TEXT_VIEWS_LEFT_RIGHT_PADDING*dpi), 0, (int)(TEXT_VIEWS_LEFT_RIGHT_PADDING*dpi), 0);
					}else{
						// A middle row shows neither edge; it pads 10 dp at the top and bottom and
						// keeps the divider.
						getDivider().setVisibility(View.VISIBLE);
						setBottomVisibility(View.GONE);
						setTopVisibility(View.GONE);
						getPostPublisherName().setPadding((int)(TEXT_VIEWS_LEFT_RIGHT_PADDING*dpi), (int)(10*dpi), (int)(TEXT_VIEWS_LEFT_RIGHT_PADDING*dpi), 0);
						getDaysAgoTextView().setPadding((int)(TEXT_VIEWS_LEFT_RIGHT_PADDING*dpi), (int)(10*dpi), (int)(TEXT_VIEWS_LEFT_RIGHT_PADDING*dpi), 0);
						getPostThumbNailLayout().setPadding(0, (int)(THUMBNAIL_TOP_BOTTOM_PADDING*dpi), 0, 0);
						getCommentsNum().setPadding((int)(TEXT_VIEWS_LEFT_RIGHT_PADDING*dpi), 0, (int)(TEXT_VIEWS_LEFT_RIGHT_PADDING*dpi), (int)(10*dpi));
					}
			}
	}
	
	
	/**
	 * Also sets the arrow, so callers that want a different arrow state set it afterwards.
	 */
	private void setTopVisibility(int visability){
		getTopLeftCorner().setVisibility(visability);
		getTopLong().setVisibility(visability);
		getTopShort().setVisibility(visability);
		getTopArrow().setVisibility(visability);
		getTopRightCorner().setVisibility(visability);
		
	}
	
	private void setBottomVisibility(int visability){

		getBottomLeftCorner().setVisibility(visability);
		getBottom().setVisibility(visability);
		getBottomRightCorner().setVisibility(visability);
		// Skipped when the current layout has no such view.
		if (getBottomMargin() != null)
			getBottomMargin().setVisibility(visability);
		
	}
	

	@Override
	public void executeThumbnailDownload(MSAObj dataModel,ImageDownloader imageDownloader) {
		// Runs only while a view is bound and Display has shown the thumbnail, which happens only
		// when the post has a thumbnail URL. The request uses dataModel's URL, but the callback
		// compares against mPost's URL, so an image that arrives for another post is dropped.
		if(mBaseView != null && getPostThumbNail().getVisibility() == View.VISIBLE){
			imageDownloader.getImage(((Post)dataModel).getThumb_url(thumbDimen, Post.UrlParamType.ADD_WIDTH), WRAPPER_BITMAP_CACHE_TAG, false, new ScaleImageDownloaderListener(thumbDimen, thumbDimen) {
				

				
				@Override
				public void onLoadingComplete(Bitmap loadedImage,
						String currentUrl) {
					// mBaseView is checked again because cleanUp may run before the download
					// finishes.
					if (mPost.getThumb_url(thumbDimen, Post.UrlParamType.ADD_WIDTH).equals(currentUrl) && mBaseView != null){
						getPostThumbNail().setImageBitmap(loadedImage);
					}
				}
				
				
			});
		}
	}

	

}
