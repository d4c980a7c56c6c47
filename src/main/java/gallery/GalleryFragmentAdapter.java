/*
 * Pager adapter that turns a list of gallery photos into one ImageFragment per page. Each page
 * gets the photo's source URL with a width parameter set to the screen width, plus the single
 * downloader handed to this adapter.
 */
package gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import models.Post;

import networking.ImageDownloader;

import utils.MSAResources;
import utils.PostUtils;

public class GalleryFragmentAdapter extends FragmentPagerAdapter {
    
    /**
     * Read once when the class loads, so a later rotation does not change the width requested.
     */
    private final static int SCREEN_WIDTH = MSAResources.Resources.getDisplayMetrics().widthPixels;

    ArrayList<GalleryPhoto> mData = null;
    ImageDownloader mImageDownloader = null;
    
    public GalleryFragmentAdapter(FragmentManager fm, ArrayList<GalleryPhoto> data, ImageDownloader imageDownloader) {
        super(fm);
        
        mData = data;
        mImageDownloader = imageDownloader;
    }

    @Override
    public Fragment getItem(int position) {
        
        ImageFragment f = new ImageFragment(mImageDownloader);
        f.url = PostUtils.addSizeParamToString(mData.get(position).getSource(), Post.UrlParamType.ADD_WIDTH ,SCREEN_WIDTH);
        f.position = position;
        
        return f;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

}
