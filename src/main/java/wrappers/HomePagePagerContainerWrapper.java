/*
 * Binds a Homepage to a ViewPager held in a PagerContainer. The first Display builds the adapter
 * from the homepage's children and the ImageDownloader in extra[0], sizes the page indicator and
 * swaps in a fixed-speed scroller. Later Display calls only refresh the adapter, and only when
 * given a different Homepage object. SetBaseView must come first, since the container is looked up
 * under the base view.
 */
package wrappers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import homepage.HomePagePagerAdapter;
import homepage.PagerContainer;

import java.lang.reflect.Field;

import models.Homepage;

import networking.ImageDownloader;

public class HomePagePagerContainerWrapper implements IWrapper {

	private Homepage mViewPagerData = null;

	/**
	 * Makes every scroll animation last mDuration milliseconds, ignoring any duration the caller
	 * asks for.
	 */
	public class FixedSpeedScroller extends Scroller {

		private int mDuration = 1000;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator _interpolator) {
			super(context, _interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

	}

	private PagerContainer mContainer = null;
	private HomePagePagerAdapter mAdapter = null;
	private View mBaseView = null;

	@Override
	public void cleanUp() {
		mBaseView = null;
		mContainer = null;
		mAdapter = null;
		mViewPagerData = null;
	}

	public PagerContainer getPagerContainer() {
		if (mContainer == null) {
			mContainer = (PagerContainer) mBaseView
					.findViewById(R.id.pager_container);
		}
		return mContainer;
	}

	@Override
	public void Display(Object objectData, Object... extra) {

		boolean shouldNotify = false;
		// Compares references, not contents: an equal but distinct Homepage still triggers a
		// refresh, while the same instance is skipped.
		if (mViewPagerData != (Homepage) objectData) {
			shouldNotify = true;
		}

		mViewPagerData = (Homepage) objectData;

		if (mAdapter == null) {

			// Replaces ViewPager's private mScroller through reflection; if the field is missing
			// or cannot be set, the pager keeps its own scroller and setup carries on.
			try {
				Field mScroller;
				mScroller = ViewPager.class.getDeclaredField("mScroller");
				mScroller.setAccessible(true);
				FixedSpeedScroller scroller = new FixedSpeedScroller(
						mBaseView.getContext());
				mScroller.set(getPagerContainer().getViewPager(), scroller);
			} catch (NoSuchFieldException | IllegalArgumentException
					| IllegalAccessException e) {
			}

			getPagerContainer().initPageIndicator(
					mViewPagerData.GetChildren().size());
			mAdapter = new HomePagePagerAdapter(mViewPagerData.GetChildren(),
					(ImageDownloader) extra[0]);
			ViewPager pager = getPagerContainer().getViewPager();

			pager.setAdapter(mAdapter);

			// Keeps two pages alive on each side and spaces pages 20 pixels apart; with
			// clipChildren false, content can draw beyond the pager's bounds.
			pager.setOffscreenPageLimit(2);
			pager.setPageMargin(20);

			// Starts far from position zero: with 4 children the pager opens at item 1200.
			pager.setCurrentItem(mViewPagerData.GetChildren().size() * 300);
			pager.setClipChildren(false);

		} else {
			if (shouldNotify) {
				// Swaps the adapter data between startUpdate and finishUpdate, then notifies the
				// adapter so existing pages are rebuilt.
				mAdapter.startUpdate(mContainer);
				mAdapter.setData(mViewPagerData.GetChildren());
				mAdapter.finishUpdate(mContainer);
				mAdapter.notifyDataSetChanged();
				getPagerContainer().invalidate();
				// Jumps without animation; with 4 children it lands on item 1216.
				getPagerContainer().getViewPager().setCurrentItem(
						mViewPagerData.GetChildren().size() * 304, false);
			}
		}

	}

	@Override
	public int GetLayoutId() {
		return R.layout.homepage_pagercontainer;
	}

	@Override
	public void SetBaseView(View baseView) {
		mBaseView = baseView;
	}

}
