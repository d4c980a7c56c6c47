/*
 * Wraps the home page pager so the neighbouring pages stay visible and can be swiped, and keeps a
 * row of dots in step with the pager. Inflation finds the pager and the dot holder and makes the
 * container the pager's page listener. initPageIndicator must then be called with the real page
 * count, because onPageSelected maps positions onto the dots by that count.
 */
package homepage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

/**
 * Holds the home page ViewPager, narrower than the screen so the neighbouring pages show beside
 * it, and the row of dots that marks the current page.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

	private ViewPager mPager = null;
	private ViewGroup mIndicatorHolder = null;
	private int mPageCount = 0;

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The neighbouring pages are drawn outside the pager's bounds.
		setClipChildren(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View pager = findViewById(R.id.viewpager);
		// Falls back to the first child when R.id.viewpager is missing or is not a ViewPager; if
		// that child is not one either, the cast throws.
		mPager = (ViewPager) (pager instanceof ViewPager ? pager : getChildAt(0));
		mPager.setOnPageChangeListener(this);
		mIndicatorHolder = (ViewGroup) findViewById(R.id.indicatorHolder);
	}

	public ViewPager getViewPager() {
		return mPager;
	}

	/**
	 * One dot a page; pager_selector shows the selected dot apart from the others.
	 */
	public void initPageIndicator(int pageCount) {
		mPageCount = pageCount;
		mIndicatorHolder.removeAllViews();
		// The margin goes on both sides, so adjacent dots sit two margins apart.
		int margin = getResources().getDimensionPixelSize(R.dimen.pager_margin);
		for (int i = 0; i < pageCount; i++) {
			ImageView dot = new ImageView(getContext());
			dot.setImageResource(R.drawable.pager_selector);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			mIndicatorHolder.addView(dot, params);
		}
		onPageSelected(mPager.getCurrentItem());
	}

	/**
	 * Touches on the neighbouring pages, outside the pager, still swipe it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Moves the event into the pager's coordinates: with the pager's left at 40, a touch at x
		// 30 reaches the pager as x -10.
		ev.offsetLocation(-mPager.getLeft(), -mPager.getTop());
		return mPager.dispatchTouchEvent(ev);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The neighbours outside the pager are redrawn only through the container.
		invalidate();
	}

	/**
	 * The adapter repeats the pages without end, so the dot is the position modulo the page count.
	 */
	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < mIndicatorHolder.getChildCount(); i++) {
			// With 3 pages, position 7 selects dot 1. After initPageIndicator(0) the holder is
			// empty, so the modulo never runs.
			mIndicatorHolder.getChildAt(i).setSelected(i == position % mPageCount);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
