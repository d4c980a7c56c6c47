/*
 * Full-screen photo viewer: reads a photo list, a thumbs flag and a start index from the launching
 * intent, and shows one photo per page in a ViewPager. When thumbs exist, a Gallery strip is kept
 * in step with the pager in both directions: picking a thumb moves the pager, and a page change
 * moves the thumb selection and caption. Large images and thumbs come through one ImageDownloader
 * under two cache tags, and onDestroy hands the URLs of every photo to the downloader to recycle
 * before dropping the data. The header shows a "Photo n of m" counter in place of the logo.
 */
package com.telterel;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import controllers.MenusController;

import data.DataManager;

import enums.eActionbarDisplayStates;

import flurry.FlurryHelper;

import gallery.GalleryFragmentAdapter;
import gallery.GalleryPhoto;

import java.util.ArrayList;

import models.Post;

import networking.ImageDownloader;
import networking.SimpleImageDownloaderListener;

import preferencesmanager.PreferenceManager;

import utils.AppUtils;
import utils.MSAResources;
import utils.PostUtils;

/*
 * Gallery with thumbs and paging
 */
public class GalleryActivityWithPaging extends FragmentActivity
{
	private Gallery mGallery;
	private ArrayList<GalleryPhoto> mRawData=null;
	private GalleryFragmentAdapter mFragmentAdapter;
	private ImageAdapter mImageAdapter;
	private ViewPager mPager;
	private int mStartIndex;
	private TextView mCaption;
	private TextView mAppNameTextView;
	private RelativeLayout mMainLayoutRoot;
	private boolean mHasThumbs=false;
	/**
	 * Read once when the class loads; every large-image URL carries this pixel width, so
	 * onPageSelected and cleanUp build matching URLs from it.
	 */
	private static final int SCREEN_WIDTH = MSAResources.Resources.getDisplayMetrics().widthPixels;
	/**
	 * The two tags keep thumb and page bitmaps apart in the downloader; the page tag is also
	 * appended to URLs when marking requests cancelled.
	 */
	private static final String GALLERY_THUMB_BITMAP_CACHE_TAG="gallery_thumb";
	private static final String GALLERY_FRAGMENT_BITMAP_CACHE_TAG="gallery_fragmet";
	private ImageDownloader mImageDownloader=new ImageDownloader();
	private MenusController mMenusController;
	
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);       
        setContentView(R.layout.gallery_pager);
        
        Intent intent=getIntent();

		// The extras must hold "photos" as an ArrayList of GalleryPhoto; "hasThumbs" defaults to
		// false and "galleryIndex" to 0.
		mRawData=(ArrayList<GalleryPhoto>)intent.getExtras().get("photos");
        mHasThumbs=intent.getBooleanExtra("hasThumbs", false);
        mStartIndex=intent.getIntExtra("galleryIndex", 0);

		initFields();
	}
    
    @Override
    protected void onStart() {
    	super.onStart();
    	FlurryHelper.startSession(this);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	FlurryHelper.stopSession(this);
    }
    
    @Override
	protected void onDestroy(){
    	// Bitmaps are released before the superclass tears the activity down.
    	cleanUp();
    	super.onDestroy();
    }
    
    private void cleanUp(){
    	ArrayList<String> big_urls=new ArrayList<String>();
    	ArrayList<String> thumbs_urls=null;
    	
    	if(mHasThumbs)
    		thumbs_urls=new ArrayList<String>();

    	// Large URLs are built exactly as in onPageSelected, with the screen width added, so they
    	// match those used for the pages; thumb URLs are used as stored.
    	for(GalleryPhoto photo: mRawData){
    		big_urls.add(PostUtils.addSizeParamToString(photo.getSource(), Post.UrlParamType.ADD_WIDTH, SCREEN_WIDTH));
    		if(mHasThumbs)
    			thumbs_urls.add(photo.getThumb());
    	}

    	mImageDownloader.recycleBitmapsRefs(big_urls, GALLERY_FRAGMENT_BITMAP_CACHE_TAG);

    	if(mHasThumbs)
    		mImageDownloader.recycleBitmapsRefs(thumbs_urls, GALLERY_THUMB_BITMAP_CACHE_TAG);
    	
    	// After this the downloader and photo list are gone, so no listener or adapter may touch
    	// them once onDestroy has run.
    	mImageDownloader=null;

    	mRawData=null;

    	System.gc();
    }
    
    private void initFields()
    {       
    	mAppNameTextView=(TextView)findViewById(R.id.appName);
    	// Posting defers the first counter text to the UI message queue; onPageSelected overwrites
    	// it on every page change. With start index 0 and 5 photos it reads "Photo 1 of 5".
    	mAppNameTextView.post(new Runnable() {
			
			@Override
			public void run() {
				mAppNameTextView.setText("Photo "+(mStartIndex +1)+" of "+mRawData.size()); 
			}
		});
		ImageView appLogoImageView=(ImageView)findViewById(R.id.appLogo);
		
		mAppNameTextView.setVisibility(View.VISIBLE);
		appLogoImageView.setVisibility(View.GONE);
		mAppNameTextView.setTextColor(PreferenceManager.APPEARANCE.getApplicationGlobalColor());

    	mImageAdapter=new ImageAdapter(this);
        mGallery=(Gallery)findViewById(R.id.Gallery);
        
	    if(mHasThumbs){
        	//we have thumbs so let us add the gallery	
	        mGallery.setAdapter(mImageAdapter);
	        // Picking a thumb moves the pager and sets the caption; the pager's listener then
	        // finds the Gallery already at that position and leaves it alone, which keeps the two
	        // from calling each other in a loop.
	        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
	                mPager.setCurrentItem(position);            
	                mCaption.setText(AppUtils.stripHtml(mRawData.get(position).getCaption()));
	            }
	
				public void onNothingSelected(AdapterView<?> parent) { }
	        });
        }
        
        // The adapter gets this activity's downloader, so the cancellations in onPageSelected and
        // the recycling in cleanUp use the same instance the pages load through.
        mFragmentAdapter=new GalleryFragmentAdapter(getSupportFragmentManager(), mRawData, mImageDownloader);
        
        mPager=(ViewPager)findViewById(R.id.viewpager);
        mPager.setAdapter(mFragmentAdapter);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				String url="";
				// Requests two pages away from the selected page are marked cancelled: selecting
				// page 5 cancels pages 3 and 7; selecting page 0 cancels only page 2, and only
				// when there are at least 3 photos.
				int dist=2;

				if(position-dist>=0){
					url=PostUtils.addSizeParamToString(mRawData.get(position-dist).getSource(), Post.UrlParamType.ADD_WIDTH, SCREEN_WIDTH);
					mImageDownloader.addCanceled(url+GALLERY_FRAGMENT_BITMAP_CACHE_TAG);
				}
				
				if(position+dist <mRawData.size()){
					url=PostUtils.addSizeParamToString(mRawData.get(position+dist).getSource(), Post.UrlParamType.ADD_WIDTH, SCREEN_WIDTH);
					mImageDownloader.addCanceled(url+GALLERY_FRAGMENT_BITMAP_CACHE_TAG);	
				}
				
				// Counter is one-based: position 4 of 10 photos shows "Photo 5 of 10".
				mAppNameTextView.setText("Photo "+(position+1)+" of "+mRawData.size());
				
				// The Gallery and caption are updated only when thumbs exist and the strip is not
				// already on this page; without thumbs the caption keeps its start text.
				if (mHasThumbs && mGallery.getSelectedItemPosition() != position) {
					mGallery.setSelection(position,false);
					mCaption.setText(AppUtils.stripHtml(mRawData.get(position).getCaption()));
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
        
        mCaption=(TextView)findViewById(R.id.GalleryCatpion);
        // mStartIndex must be a valid index into the photo list, since the caption for the start
        // photo is read here, with its HTML stripped as with later captions.
        mCaption.setText(AppUtils.stripHtml(mRawData.get(mStartIndex).getCaption()));

        mMainLayoutRoot=(RelativeLayout)findViewById(R.id.GalleryLayout);
        // Both the thumb strip and the pager open on the intent's start index.
        mGallery.setSelection(mStartIndex,false);

        mPager.setCurrentItem(mStartIndex);
        
        //actionbar controller
		mMenusController = new MenusController();
		// The action bar is set up on the gallery's root layout with display state NONE.
		mMenusController.initActionbar(mMainLayoutRoot,
				eActionbarDisplayStates.NONE);

    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean toReturn=false; 
        switch(keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
        	// As in the about screen, the back flag is stored before the superclass handles the
        	// key.
        	DataManager.SetObjByClass("BackButton", true);
        	toReturn=super.onKeyDown(keyCode, event);
        	break;
        default:
        	toReturn=super.onKeyDown(keyCode, event);
                break;
        }
        return toReturn;
	}
    
    /**
     * Thumb strip adapter: one item per photo, where the item is the thumb URL and the id is the
     * position.
     */
    public class ImageAdapter extends BaseAdapter
    {
        int mGalleryItemBackground;
        private Context mContext;

        public ImageAdapter(Context context) 
        {
            mContext=context;
            // The item background comes from the GalleryTheme styleable, 0 when the theme sets
            // none; the TypedArray is recycled once it is read.
            TypedArray typedArray=obtainStyledAttributes(R.styleable.GalleryTheme);
            mGalleryItemBackground=typedArray.getResourceId(R.styleable.GalleryTheme_android_galleryItemBackground, 0);
            typedArray.recycle();
        }
        
        public int getItemViewType(int position)
        {
        	return 1;
        }
        
        public int getViewTypeCount()
        {
        	return 1;
        }

        public int getCount() {return mRawData.size();}

        public String getItem(int position) {return mRawData.get(position).getThumb();}

        public long getItemId(int position) {return position;	}

        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	// convertView is never reused: every call builds a new ImageView and calls getImage
        	// again, including when the strip scrolls back to a thumb.
        	final ImageView imageView=new ImageView(mContext);
        	
        	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundResource(mGalleryItemBackground);
            
            mImageDownloader.getImage(getItem(position), GALLERY_THUMB_BITMAP_CACHE_TAG, new SimpleImageDownloaderListener(){

				@Override
				public void onLoadingStarted() {
					// A placeholder is decoded from resources each time loading starts, then
					// replaced by the downloaded bitmap when loading completes.
					imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gallery_placeholder));
				}
				
				@Override
				public void onLoadingComplete(Bitmap loadedImage, String imageUrl) {
					imageView.setImageBitmap(loadedImage);
				}
            	
            });
            
            return imageView;
        }
    }
}
