/*
 * Shows posts on the home page using the title wrapper's views, with the thumbnail shown or hidden
 * according to the home-page thumbnail preference. Display runs the parent binding first and then
 * sets the visibility of the thumbnail, its layout and the inner shadow. executeThumbnailDownload
 * asks for a square bitmap under the "title" cache tag only while a base view is set and
 * thumbnails are on. GetLayoutId picks the RTL or LTR home-page layout once.
 */
package wrappers;

import android.graphics.Bitmap;
import android.view.View;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import models.MSAObj;
import models.Post;

import networking.ImageDownloader;
import networking.ScaleImageDownloaderListener;

import preferencesmanager.PreferenceManager;

public class PostHomePageTitleWrapper extends PostTitleWrapper {

    @Override
    public void Display(Object objectData, Object... extra) {
        super.Display(objectData, extra);
        // Applied after the parent's Display so this preference decides the final visibility.
        if (PreferenceManager.DATA.homePageHasThumbs()) {
            getPostThumbNailLayout().setVisibility(View.VISIBLE);
            getPostThumbNail().setVisibility(View.VISIBLE);
            getPostInnerShadow().setVisibility(View.VISIBLE);
        } else {
            getPostThumbNailLayout().setVisibility(View.GONE);
            getPostThumbNail().setVisibility(View.GONE);
            getPostInnerShadow().setVisibility(View.GONE);
        }
    }

    @Override
    public void executeThumbnailDownload(MSAObj dataModel, ImageDownloader imageDownloader) {
        if (mBaseView != null) {

            // Hides the image and skips the request when the preference is off, even if Display
            // earlier showed it.
            if (!PreferenceManager.DATA.homePageHasThumbs()) {
                getPostThumbNail().setVisibility(View.GONE);
            }
            else {
                getPostThumbNail().setVisibility(View.VISIBLE);
                imageDownloader.getImage(((Post) dataModel).getThumb_url(thumbDimen, Post.UrlParamType.ADD_WIDTH),
                        "title",
                        false,
                        new ScaleImageDownloaderListener(thumbDimen, thumbDimen) {
                            public void onLoadingComplete(Bitmap loadedImage, String requestedUrl) {

                                // A late bitmap is applied only if the URL still matches the
                                // current post and cleanUp has not cleared the base view.
                                if (mPost.getThumb_url(PostTitleWrapper.thumbDimen, Post.UrlParamType.ADD_WIDTH).equals(requestedUrl)
                                        && mBaseView != null) {
                                    getPostThumbNail().setImageBitmap(loadedImage);
                                }
                            }
                        });
            }
        }
    }

    @Override
    public int GetLayoutId() {
        if(layoutId==0){
        	layoutId =(PreferenceManager.APPEARANCE.isRTL()) ?
        			R.layout.post_homepage_title_he :
        				R.layout.post_homepage_title;
        }
        return layoutId;

    }
}
