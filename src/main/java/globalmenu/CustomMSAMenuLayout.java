/*
 * A horizontally paging menu strip. setFeatureItems places the given views side by side, each at
 * least one window width wide, and installs touch handling that keeps the strip aligned to whole
 * pages. A fling moves one page left or right, clamped to the first and last page. Releasing or
 * cancelling a touch without a fling snaps to the nearest page. After a fling or a release, the
 * scroll target divided by the window width is passed as a page index to every registered
 * listener. mActiveFeature is the page index that both paths read and update.
 */
package globalmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import callbackmanager.ICallbackWithObject;

import java.util.ArrayList;
import java.util.List;

public class CustomMSAMenuLayout extends HorizontalScrollView {

	private List<ICallbackWithObject> mViewListeners=null;
	
	private int mActiveFeature = 0;

	private GestureDetector mGestureDetector;

	/**
	 * Minimum horizontal travel in pixels, and minimum horizontal speed as reported by
	 * GestureDetector, for onFling to count a swipe.
	 */
	private static final int SWIPE_MIN_DISTANCE = 5;

	private static final int SWIPE_THRESHOLD_VELOCITY = 300;

	/**
	 * Used both as each page's minimum width and as the divisor for the listener page index; it
	 * stays 0 with the two XML constructors.
	 */
	private int mWindowWidth=0;

	/**
	 * The height argument is accepted but not stored.
	 */
	public CustomMSAMenuLayout(Context c, int iWindowHight,int iWindowWidth) {
		super(c);		
		mWindowWidth=iWindowWidth;
	}

	public CustomMSAMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomMSAMenuLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
	}

	private int mItemCount;

	/**
	 * Call this once with the page views: a HorizontalScrollView hosts only one direct child, so
	 * the pages are wrapped in a single horizontal LinearLayout, and a second call would add a
	 * second child.
	 */
	public void setFeatureItems(List<View> iAddedViews) {

		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));		

		this.setHorizontalScrollBarEnabled(false);
		this.setHorizontalFadingEdgeEnabled(false);
		this.setFillViewport(true);

		LinearLayout internalWrapper = new LinearLayout(getContext());
		internalWrapper.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
		addView(internalWrapper);
		mItemCount = iAddedViews.size();
		for (int i = 0; i < iAddedViews.size(); i++) {
			// Giving each page at least the window width makes page boundaries fall at multiples
			// of that width.
			iAddedViews.get(i).setMinimumWidth(mWindowWidth);
			internalWrapper.addView(iAddedViews.get(i));
		}
		this.setOnTouchListener(new View.OnTouchListener() {
			int viewToPage=0;
			public boolean onTouch(View v, MotionEvent event) {
				// onTouchEvent returns true only when onFling reports a matched swipe, so all
				// other releases fall through to snapping.
				if (mGestureDetector.onTouchEvent(event)) {					
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					int scrollX = getScrollX();
					int featureWidth = v.getMeasuredWidth();
					// Rounds to the nearest page: with scrollX 700 and width 480, (700 + 240) /
					// 480 = 1, so the strip settles at 480.
					mActiveFeature = ((scrollX + (featureWidth / 2)) / featureWidth);
					int scrollTo = mActiveFeature * featureWidth;
					smoothScrollTo(scrollTo, 0);
					viewToPage=scrollTo / mWindowWidth;
					invokeListeners(viewToPage);		
					return true;
				} else {
					// Returning false lets HorizontalScrollView handle the drag itself.
					return false;
				}
			}
		});
		mGestureDetector = new GestureDetector(new MyGestureDetector());		
	}

	public void AddMSAListener(ICallbackWithObject iListener)
	{
		if(mViewListeners==null)
		{
			mViewListeners=new ArrayList<ICallbackWithObject>();
		}
		mViewListeners.add(iListener);
	}

	public void invokeListeners(Object data)
	{
		for(ICallbackWithObject vl : mViewListeners)
		{
			vl.Callback(data);
		}
	}


	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		int viewToPage=0;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			boolean returnVal=false;
			try {	
				// e1 is the down event, so a positive e1 minus e2 means the finger moved left,
				// toward the next page.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					int featureWidth = getMeasuredWidth();					
					// Advances one page but never past the last index, mItemCount - 1.
					mActiveFeature = (mActiveFeature < (mItemCount - 1))? mActiveFeature + 1:mItemCount -1;
					int scrollTo = mActiveFeature * featureWidth;

					smoothScrollTo(scrollTo, 0);
					viewToPage=scrollTo / mWindowWidth;
					returnVal=true;			

				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					int featureWidth = getMeasuredWidth();
					// Steps back one page but never below 0.
					mActiveFeature = (mActiveFeature > 0)? mActiveFeature - 1:0;
					int scrollTo = mActiveFeature * featureWidth;
					smoothScrollTo(scrollTo, 0);
					viewToPage=scrollTo / mWindowWidth;
					returnVal=true;

				} 
			} catch (Exception e) {
				Log.e("Fling", "There was an error processing the Fling event:"  + e.getMessage());
			}	
			// Listeners are notified even when no swipe matched; viewToPage then still holds the
			// value from the last matched fling, or 0 if none has matched.
			invokeListeners(viewToPage);
			return returnVal;			
		}

	}
}
