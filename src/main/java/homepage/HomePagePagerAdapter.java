/*
 * Supplies the home page's pager with post cards that repeat endlessly. Each card shows a post
 * title shrunk to fit its label, a thumbnail loaded through the ImageDownloader with a placeholder
 * and a pressed overlay, and opens the post page on click. The clicked post is handed over through
 * DataManager rather than the intent. destroyItem removes the page and drops its click listener.
 */
package homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.PagerAdapter;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telterel.PostPageActivity;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import data.DataManager;

import java.util.ArrayList;

import models.MSAObj;
import models.Post;

import networking.ImageDownloader;
import networking.ScaleImageDownloaderListener;

import preferencesmanager.PreferenceManager;

import utils.BitmapUtils;
import utils.Constants;
import utils.MSAResources;
import utils.RoundedViewGroup;

public class HomePagePagerAdapter extends PagerAdapter {

	private static final String POST_FRAGMENT_BITMAP_CACHE_TAG = "post_fragmet";
	/**
	 * Read once when the class loads, so MSAResources.Resources must be set before the adapter is
	 * first used.
	 */
	private static int pagerWidth = MSAResources.Resources.getDimensionPixelSize(R.dimen.homepage_pager_width);
	private static int pagerHeight = MSAResources.Resources.getDimensionPixelSize(R.dimen.homepage_pager_height);
	private static final float MIN_FONT_SIZE = 13;
	private static final float MAX_FONT_SIZE = 17;
	private ArrayList<MSAObj> mData = null;
	private Bitmap SHADOW_BITMAP = BitmapFactory.decodeResource(MSAResources.Resources,R.drawable.feature_press);
	private Bitmap PLACE_HOLDER = BitmapFactory.decodeResource(MSAResources.Resources,R.drawable.car_place_holder2);
	private ImageDownloader mImageDownloader;
	private int mTitleColor;
	
	public HomePagePagerAdapter(ArrayList<MSAObj> data, ImageDownloader id) {
		mData = data;
		mImageDownloader = id;
		int colorNoAlpha = PreferenceManager.APPEARANCE.getApplicationGlobalColor();
		// Title background is the app's global color with alpha 200 of 255.
		mTitleColor = Color.argb(200, Color.red(colorNoAlpha), Color.green(colorNoAlpha), Color.blue(colorNoAlpha));
	}
	
	public void setData(ArrayList<MSAObj> data) {
		mData = data;
	}
	
	@Override
	public int getCount() {
		// A very large count lets the user swipe almost without end; positions wrap onto the data
		// below.
		return 99999999;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
    public Object instantiateItem(ViewGroup container, int position) {
		Context ctx = container.getContext();
		final RelativeLayout layout = (RelativeLayout)LayoutInflater.from(ctx).inflate(R.layout.homepage_fragment, null);
		final RoundedViewGroup pageLayout = (RoundedViewGroup)layout.findViewById(R.id.roundedLayout);;
		final TextView textLabel = (TextView)pageLayout.findViewById(R.id.fragment_text);
		// Wraps the position onto the list: with 5 posts, position 12 shows post 2. The list must
		// hold at least one item, and each item is cast to Post.
		final Post post = (Post)mData.get(position % mData.size());
		
		textLabel.setText(post.getSpannedTitle());
		if (PreferenceManager.APPEARANCE != null)
		{
			textLabel.setGravity(PreferenceManager.APPEARANCE.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
		}
		// The label's width and height are only known after layout, so font fitting waits for this
		// callback, which removes itself to run once.
		textLabel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		
		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			textLabel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		
			Activity act = (Activity)textLabel.getContext();
			DisplayMetrics dm = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			float density = dm.density;
			int width = textLabel.getWidth() - textLabel.getPaddingLeft() - textLabel.getPaddingRight();
			int measureHeight = 0;
			
			TextPaint paint = new TextPaint();
			paint.setTypeface(textLabel.getPaint().getTypeface());
			StaticLayout sl = null;
			// Sizes are in pixels. With density 2 the loop tries 34, 32, 30, 28 and 26, stopping
			// when the text fits the label height or the size reaches 13 times density.
			float size = MAX_FONT_SIZE * density + 2;
			do {
				size -= 2;
				try {
					paint.setTextSize(size);
					sl = new StaticLayout(textLabel.getText(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
					measureHeight = sl.getHeight();
				} catch (Exception e) {
					sl = null;
					break;
				}
			} while (measureHeight > textLabel.getHeight() && size > MIN_FONT_SIZE * density);
			
			// Text that is still too tall at the smallest size is cut to three lines: three
			// characters are removed from the end of the third line and an ellipsis is appended.
			if (measureHeight > textLabel.getHeight() && sl != null && sl.getLineCount() > 3) {
				int lineEndIndex = sl.getLineEnd(2);
				String text = sl.getText().subSequence(0, lineEndIndex-3) + "...";
				textLabel.setText(text);
			}
			
			// setTextSize without a unit takes scaled units, so the pixel size is divided back by
			// density.
			textLabel.setTextSize(size/density);
		}});
		textLabel.setBackgroundColor(mTitleColor);
		
		layout.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final Intent intent = new Intent(v.getContext(),PostPageActivity.class);
			// The activity reads the post from DataManager under "LastPost"; a clone is stored, so
			// changes there do not reach this card.
			DataManager.SetObjByClass("LastPost", post.clone());
			if (post.getComments_open().equals("true"))
			{
				intent.putExtra(Constants.COMMENT_AVAILABLE, true);
			}
			// Reuses an existing post page instance and brings it to the front instead of stacking
			// a new one.
			intent.setFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			v.getContext().startActivity(intent);
		}});

		if (mImageDownloader != null) { 
			mImageDownloader.getImage(post.getThumb_url(pagerWidth,Post.UrlParamType.ADD_WIDTH), POST_FRAGMENT_BITMAP_CACHE_TAG,false,new ScaleImageDownloaderListener(pagerWidth,pagerHeight) {
				@Override
				public void onLoadingComplete(Bitmap bitmap,String url) {
					// Applies the bitmap only when the URL matches this post's thumbnail, so a
					// result for another URL is not shown on this card.
					if (post.getThumb_url(pagerWidth,Post.UrlParamType.ADD_WIDTH).equals(url))
					{
						Bitmap newBitmap = BitmapUtils.createBitmapOverlay(bitmap, SHADOW_BITMAP);
						BitmapDrawable originalDraw = new BitmapDrawable(bitmap);
						BitmapDrawable overLayDraw = new BitmapDrawable(newBitmap);
						// Pairs the plain bitmap with its shadow-overlay version so the card looks
						// different when pressed.
						StateListDrawable stateDrawable = BitmapUtils.createStateDrawable(originalDraw, overLayDraw);
						pageLayout.setBackgroundDrawable(stateDrawable);
					}
				} 
					
				@Override
				public void onLoadingStarted() {
					BitmapDrawable bitmapDraw = new BitmapDrawable(PLACE_HOLDER);
					pageLayout.setBackgroundDrawable(bitmapDraw);
				}
					
				@Override
				public void onLoadingFailed(String failReason)
				{
					// On failure the placeholder gets the same pressed overlay as a loaded image.
					Bitmap newBitmap = BitmapUtils.createBitmapOverlay(PLACE_HOLDER, SHADOW_BITMAP);
					BitmapDrawable originalDraw = new BitmapDrawable(PLACE_HOLDER);
					BitmapDrawable overLayDraw = new BitmapDrawable(newBitmap);
					StateListDrawable stateDrawable = BitmapUtils.createStateDrawable(originalDraw, overLayDraw);
					pageLayout.setBackgroundDrawable(stateDrawable);
				}});
		}
		
		container.addView(layout);
		return layout;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	((View)object).setOnClickListener(null);
    	container.removeView((View)object);
    }
}
