/*
 * A ListView that can freeze its measured size and make touch interception depend on a gesture
 * detector. Both flags are plain fields read on each measure or intercept, so a change takes
 * effect at the next pass.
 */
package utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The main and home page list. It can keep its size while the pull-to-refresh header moves, and
 * it can leave horizontal gestures to its rows (the home page pager).
 */
public class TelteRelListView extends ListView {

	private boolean mDontResize = false;
	private boolean mShouldInterceptTouches = false;
	private GestureDetector mGestureDetector;

	public TelteRelListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new YScrollDetector());
	}

	/**
	 * While set, a new measure keeps the list's last size; clearing it lays the list out again.
	 */
	public void setDontResize(boolean dontResize) {
		mDontResize = dontResize;
		if (!dontResize) {
			requestLayout();
		}
	}

	/**
	 * When set, the list takes over only vertical gestures, as SideMenuScrollView does for
	 * horizontal ones.
	 */
	public void setShouldInterceptTouches(boolean shouldInterceptTouches) {
		mShouldInterceptTouches = shouldInterceptTouches;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The first measure, while the height is still 0, always goes to super, so a frozen list
		// still gets a real size once.
		if (mDontResize && getMeasuredHeight() > 0) {
			setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The detector sees every event, so its scroll distances stay right.
		boolean isScrollingVertically = mGestureDetector.onTouchEvent(ev);
		boolean result = super.onInterceptTouchEvent(ev);
		// With the flag set, the list intercepts only when super wants to and the detector's
		// handler returned true for this event; otherwise super decides alone.
		return mShouldInterceptTouches ? result && isScrollingVertically : result;
	}
}
