/*
 * Binds one Post to a list-item view: Display fills the publisher, date, comment-count, excerpt
 * and title views, trims the title to three lines once it is laid out, and sets up the thumbnail
 * when an ImageDownloader is passed. Each view is looked up lazily from the base view given to
 * SetBaseView, so that call must come before Display, and cleanUp drops both the base view and the
 * cached lookups. A thumbnail is requested once from setThumb with the cache flag on, and again in
 * executeThumbnailDownload scaled to the view's size. Tapping the title or footer stores a clone
 * of the post and opens the post page.
 */
package wrappers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class PostExcerptWrapper implements IWrapper, IDownloadThumb {

    private static final float MIN_FONT_SIZE = 13;
    private static final float MAX_FONT_SIZE = 17;


    private static final String WRAPPER_BITMAP_CACHE_TAG = "excerpt";
    /**
     * Read once at class load and used both as the width value in the thumbnail URL and to rebuild
     * that URL when a bitmap arrives.
     */
    protected static final int thumbDimen = MSAResources.Resources.getDimensionPixelSize(R.dimen.titleview_size);
    private int mResourceId;
    private Post mPost = null;
    private TextView postTitle = null, postContent = null;
    private ImageView post_thumbnail = null;
    private TextView publisherTitle = null, publisherName = null, postDate = null, commentsNum = null, postExcerpt = null;
    private RelativeLayout footerLayout = null;

    private View mBaseView = null;
    private int layoutId = 0;
    private ImageView innerShadow = null;

    /**
     * Each getter finds its view in mBaseView on first use and keeps it until cleanUp.
     */
    public TextView getPostDate() {
        if (postDate == null) {
            postDate = (TextView) mBaseView.findViewById(R.id.postDate);
        }
        return postDate;
    }

    public TextView getPostPublisherName() {
        if (publisherName == null)
            publisherName = (TextView) mBaseView.findViewById(R.id.postPublisherName);

        return publisherName;
    }

    public TextView getCommentsNum() {
        if (commentsNum == null) {
            commentsNum = (TextView) mBaseView.findViewById(R.id.postCommentsBubble);
        }
        return commentsNum;
    }

    public TextView getPostTitle() {
        if (postTitle == null) {
            postTitle = (TextView) mBaseView.findViewById(R.id.postTitle);
        }
        // Runs on every call so links in the spanned title stay clickable.
        postTitle.setMovementMethod(LinkMovementMethod.getInstance());
        return postTitle;
    }

    public ImageView getPostThumbNail() {
        if (post_thumbnail == null) {

            post_thumbnail = (ImageView) mBaseView.findViewById(R.id.post_thumbnail);
        }

        return post_thumbnail;
    }

    public RelativeLayout getFooterLayout() {
        if (footerLayout == null) {
            footerLayout = (RelativeLayout) mBaseView.findViewById(R.id.postFooterLayout);


        }
        return footerLayout;
    }

    public TextView getPostExcerpt() {
        if (postExcerpt == null) {

            postExcerpt = (TextView) mBaseView.findViewById(R.id.postContent);
        }
        return postExcerpt;
    }

    public ImageView getPostExcerptInnerShadow() {
        if (innerShadow == null) {
            innerShadow = (ImageView) mBaseView.findViewById(R.id.inner_shadow);
        }
        return innerShadow;
    }

    @Override
    public void Display(Object objectData, Object... extra) {
        // mPost is replaced on each call, so callbacks from earlier requests compare against the
        // post shown now.
        Post post = (Post) objectData;

        mPost = post;

        getPostPublisherName().setText(mPost.getMember().getSpannedName());
        getPostDate().setText(post.getTime());
        getCommentsNum().setText(PostUtils.getCommentCounterString(mPost.getComments_num()));
        getPostExcerpt().setText(post.getSpannedExcerpt());

        getPostTitle().setText(post.getSpannedTitle());

        // cut the title to three lines, ending with an ellipsis
        getPostTitle().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                // Removed first because the setText below triggers another layout pass, which
                // would otherwise call this again.
                getPostTitle().getViewTreeObserver().removeGlobalOnLayoutListener(this);

                if(getPostTitle().getLineCount()>3){
                    // getLineEnd(2) is the end offset of the third line; if it is 90, characters 0
                    // to 86 are kept and "..." added, so the text is again 90 characters long.
                    int lineEndIndex = getPostTitle().getLayout().getLineEnd(2);
                    String text = getPostTitle().getText().subSequence(0, lineEndIndex-3)+"...";
                    getPostTitle().setText(text);
                }
            }
        });

        getPostTitle().setOnClickListener(footerViewClickListener);
        getFooterLayout().setOnClickListener(footerViewClickListener);

        // set Thumb
        if (extra != null && extra.length > 0 && extra[0] instanceof ImageDownloader) {
            setThumb(post, (ImageDownloader) extra[0]);
        }
    }

    View.OnClickListener footerViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mBaseView.getContext(), PostPageActivity.class);
            // Brings an existing post page to the front instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if (mPost.getComments_open().equals("true")){
                intent.putExtra(Constants.COMMENT_AVAILABLE, true);
            }

            // The post page has no post in the intent, so the clone must be stored before the
            // activity starts.
            DataManager.SetObjByClass("LastPost", mPost.clone());
            mBaseView.getContext().startActivity(intent);


        }};

    private void setThumb(Post post, ImageDownloader imageDownloader) {
        if (post.getThumb_url() != null && post.getThumb_url().length() > 0) {

            // With a thumbnail the title may use three lines; without one it is held to two.
            getPostTitle().setMaxLines(3);
            getPostThumbNail().setImageBitmap(null);

            imageDownloader.getImage(post.getThumb_url(thumbDimen, Post.UrlParamType.ADD_WIDTH),
                    WRAPPER_BITMAP_CACHE_TAG,
                    true,
                    new SimpleImageDownloaderListener() {

                        @Override
                        public void onLoadingFailed(String message) {
                            // Only this exact message clears the image; other failures leave it as
                            // is.
                            if (message.equals("Bitmap was not found in cache")) {
                                getPostThumbNail().setImageBitmap(null);
                            }
                        }

                        public void onLoadingComplete(Bitmap loadedImage, String requestedUrl) {

                            // Drops a bitmap that arrives after Display has moved on to a post
                            // with a different URL.
                            if (mPost.getThumb_url(thumbDimen, Post.UrlParamType.ADD_WIDTH).equals(requestedUrl)) {
                                getPostThumbNail().setImageBitmap(loadedImage);
                            }
                        }
                    });

            getPostThumbNail().setVisibility(View.VISIBLE);
            getPostExcerptInnerShadow().setVisibility(View.VISIBLE);

        }
        else// if has no thumb
        {
            getPostTitle().setMaxLines(2);
            getPostThumbNail().setVisibility(View.GONE);
            getPostExcerptInnerShadow().setVisibility(View.GONE);
        }
    }

    @Override
    public int GetLayoutId() {

        // The RTL preference is read on the first call only; later changes do not alter this
        // instance's layout.
        if (layoutId == 0) {
            layoutId = (PreferenceManager.APPEARANCE.isRTL()) ?
                    R.layout.post_excerpt_he :
                    R.layout.post_excerpt;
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
        post_thumbnail = null;
        postTitle = null;
        postContent = null;
        post_thumbnail = null;
        publisherTitle = null;
        publisherName = null;
        postDate = null;
        commentsNum = null;
        postExcerpt = null;
        footerLayout = null;
        innerShadow = null;

    }

    @Override
    public void executeThumbnailDownload(MSAObj dataModel, ImageDownloader imageDownloader) {

        // Does nothing once cleanUp has run, or when Display hid the thumbnail (no thumbnail URL).
        if (mBaseView != null && getPostThumbNail().getVisibility() == View.VISIBLE) {

            imageDownloader.getImage(((Post) dataModel).getThumb_url(thumbDimen, Post.UrlParamType.ADD_WIDTH),
                    WRAPPER_BITMAP_CACHE_TAG,
                    false,
                    new ScaleImageDownloaderListener(getPostThumbNail().getWidth(), getPostThumbNail().getHeight()) {

                        public void onLoadingComplete(Bitmap loadedImage, String requestedUrl) {

                            if (mPost.getThumb_url(thumbDimen, Post.UrlParamType.ADD_WIDTH).equals(requestedUrl)
                                    && mBaseView != null) {
                                getPostThumbNail().setImageBitmap(loadedImage);
                            }
                        }
                    });

        }

    }

}
