/*
 * A LinearLayout that puts a header view above one wrapped ListView or ScrollView and lets the
 * user drag that header down to ask for a refresh. Touches are taken from the child in
 * onInterceptTouchEvent and handled in onTouchEvent, which either forwards them to the child or
 * uses them to move the header by changing its top padding. Header padding runs from
 * -containerHeight (hidden) to containerHeight, and every padding change is applied through the
 * Handler, either as one delayed update or as a stepped animation toward a target. The state moves
 * NONE, PULL, RELEASE, REFRESHING, and the listener fires when a finger lifts in RELEASE.
 */
package pullToRefresh;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import utils.TelteRelListView;

public class PullToRefreshWrapper extends LinearLayout implements Handler.Callback {

	/**
	 * NONE means hidden, PULL means dragging with padding at or below 0, RELEASE means padding
	 * above 0 so lifting starts a refresh, and REFRESHING means the header is held open with the
	 * progress view.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_PULL = 1;
	public static final int STATE_RELEASE = 2;
	public static final int STATE_REFRESHING = 3;
	private int state = STATE_NONE;

  /**
   * Set by setEnabled(false): while true, every touch is swallowed and the listener is cleared.
   */
  private boolean refreshingFromBG = false;

	private static final String PULLTOREFRESHTIME = "PullToRefreshTime";
	private static SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy h:mm a");

	// it's clicked when it has been 10 pixels or less from start to up point and it's dispatched to children
	private static final int CLICK_THRESHOLD = 10;
	/**
	 * Handler message codes. The timeout is the milliseconds between animation frames and the
	 * speed is in pixels per second, so a 15 ms frame moves round(150 * 15 / 1000) = round(2.25) =
	 * 2 px.
	 */
	private static final int WHAT_UPDATE_PADDING = 1;
	private static final int WHAT_ANIMATE_TO_PADDING = 2;
	private static final int WHAT_ANIMATE_TO_PADDING_TIMEOUT = 15;
	private static final double WHAT_ANIMATE_TO_PADDING_SPEED = 150;
	private boolean touchesDisabled = false;

	private View wrappedView;
	private View pullToRefreshLayout;
	private View icon;
	private View progress;
	private TextView statusText;
	private TextView updatedText;
	private Handler handler;
	private Animation mFlipAnimation;
	private Animation mReverseFlipAnimation;

	/**
	 * Measured height of the header container, so a padding of -containerHeight hides the header
	 * exactly.
	 */
	private int containerHeight;
	/**
	 * Y where the current drag reference was taken; 0 means no reference, and the next qualifying
	 * move takes a new one.
	 */
	private float referenceY;
	/**
	 * Y of the previous qualifying move, used to work out the list overscroll delta.
	 */
	private float historyY;
	/**
	 * Y of the last down event, used for the click threshold.
	 */
	private float thresholdY;
	private int lastTopPadding;
	/**
	 * Set once a drag moves the header, so nothing is forwarded to the child until the finger
	 * lifts.
	 */
	private boolean blockMotionEvents;

	/**
	 * Animation loop flag, timestamp of the last frame, and target padding.
	 */
	private boolean animating;
	private double animateToPaddingLastTime;
	private double animateToPaddingVal;

	private RefreshListener listener;

	public PullToRefreshWrapper(Context context) {
		super(context);
	}

	public PullToRefreshWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		// Needs exactly one child, which must be a ListView or ScrollView.
		super.onFinishInflate();
		// checks
		if (getChildCount() != 1) throw new RuntimeException("PullToRefreshWrapper must contain only one list or scroll view");
		this.wrappedView = getChildAt(0);
		if (!(wrappedView instanceof ListView) && !(wrappedView instanceof ScrollView))
			throw new RuntimeException("PullToRefreshWrapper is not implemented only for list and scroll views");

		// setup pull refresh layout
		this.pullToRefreshLayout = inflate(getContext(), R.layout.pull_to_refresh, null);
		setOrientation(VERTICAL);
		// Index 0 in a vertical layout puts the header above the wrapped view.
		addView(pullToRefreshLayout, 0);
		// The icon and progress are searched across this whole view tree, while the two texts are
		// searched only inside the header.
		this.icon = findViewById(R.id.pull_to_refresh_image);
		this.progress = findViewById(R.id.pull_to_refresh_progress);
		this.statusText = (TextView) pullToRefreshLayout.findViewById(R.id.pull_to_refresh_status);
		this.updatedText = (TextView) pullToRefreshLayout.findViewById(R.id.pull_to_refresh_updated_at);
		statusText.setTextColor(Color.DKGRAY);
		View container = pullToRefreshLayout.findViewById(R.id.container);
		// Measured with UNSPECIFIED to get its natural height before any layout pass, then fixed
		// as its layout height so the padding arithmetic uses a stable value.
		container.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		containerHeight = container.getMeasuredHeight();
		LinearLayout.LayoutParams params = (LayoutParams) container.getLayoutParams();
		params.height = containerHeight;
		container.setLayoutParams(params);
		createAnimations();
		// Messages run on the looper of the thread that calls onFinishInflate.
		handler = new Handler(this);
		// Starts hidden. Like every padding change, this takes effect 10 ms later through the
		// handler.
		resetPullToRefreshLayout();
	}

	private void createAnimations() {
		mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);
		mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);
	}

	/**
	 * Check if list or scrollview is at top position.
	 */
	private boolean checkScrollPosition() {
		// For a ListView this is true only when position 0 is showing and its view's top is at or
		// below the list top. An empty list gives false.
		boolean ret = false;
		if (wrappedView instanceof ListView) {
			int position = ((ListView) wrappedView).getFirstVisiblePosition();
			if (position == 0) {
				View item = ((ListView) wrappedView).getChildAt(0);
				if (item == null) return false;
				Rect r = new Rect();
				item.getHitRect(r);
				ret = r.top >= 0;
			}
		} else if (wrappedView instanceof ScrollView) {
			ret = wrappedView.getScrollY() <= 0;
		}
		return ret;
	}

	private boolean isPullToRefreshVisible() {
		// True as soon as any part of the header shows.
		return pullToRefreshLayout.getPaddingTop() > -containerHeight;
	}

	/**
	 * Takes a drag reference only when the child is at its top, so a drag starting mid-list cannot
	 * open the header.
	 */
	private void updateLastDownY(MotionEvent event, boolean scrollPosition) {
		if (scrollPosition) {
			referenceY = event.getY();
			lastTopPadding = pullToRefreshLayout.getPaddingTop();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshingFromBG) return true;
		if (touchesDisabled) return true;

		// The event goes to the child by default only while the header is fully hidden.
		boolean passToChild = !isPullToRefreshVisible();
		boolean scrollPosition = checkScrollPosition();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				thresholdY = event.getY();
				updateLastDownY(event, scrollPosition);
				if (!isPullToRefreshVisible()) passToChild = true;
				break;
			case MotionEvent.ACTION_UP:
				if (!isPullToRefreshVisible()) passToChild = true;
				// Without a listener the refresh is not started and the state stays RELEASE.
				if (state == STATE_RELEASE) {
					if (listener != null) {
						listener.onRefresh();
						setState(STATE_REFRESHING);
					}
				} else if (state != STATE_REFRESHING) {
					setState(STATE_NONE);
				} else {
					// While refreshing, a drag ends snapped to either fully open or hidden. For
					// example, padding -20 animates to -containerHeight and padding 5 animates to
					// 0.
					animateToPadding(pullToRefreshLayout.getPaddingTop() < 0 ? -containerHeight : 0);
				}
				referenceY = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// A move counts only once the header shows or the finger is more than 10 px below
				// the down point. Smaller moves still reach the child while the header is hidden.
				if (isPullToRefreshVisible() || event.getY() - thresholdY > CLICK_THRESHOLD) {
					updateMotionEventIfOverscrolled(event);
					historyY = event.getY();
					// First qualifying move at the top: take the reference and keep this event
					// from the child.
					if (!isPullToRefreshVisible() && scrollPosition && referenceY == 0) {
						passToChild = false;
						updateLastDownY(event, scrollPosition);
					} else if (!scrollPosition || referenceY - event.getY() >= 0 && !isPullToRefreshVisible()) {
						referenceY = 0;
					} else {
						// Otherwise this is a header drag: stop any animation, block forwarding,
						// and move the header.
						animating = false;
						passToChild = false;
						blockMotionEvents = true;
						calculateHeaderPadding(event);
						fixListViewOverscroll(event);
						if (state == STATE_NONE) setState(STATE_PULL);
					}
				}
				break;
			default:
				break;
		}

		if (passToChild && !blockMotionEvents && !refreshingFromBG && !touchesDisabled) wrappedView.dispatchTouchEvent(event);
		// Cleared only after the up event has been handled, so the next gesture can reach the
		// child.
		if (blockMotionEvents && event.getAction() == MotionEvent.ACTION_UP) blockMotionEvents = false;

		// Always consumed, so the child sees only the events forwarded above.
		return true;
	}

	/**
	 * Scrolls the list back to the top and sends it a CANCEL so it drops its own tracking of the
	 * gesture. The event object itself is changed to CANCEL.
	 */
	private void fixListViewOverscroll(MotionEvent event) {
		if (wrappedView instanceof ListView) {
			((ListView) wrappedView).smoothScrollToPosition(0);
			event.setAction(MotionEvent.ACTION_CANCEL);
			wrappedView.dispatchTouchEvent(event);
		}
	}

	@Override
	protected synchronized void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	public synchronized boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Assumes a ListView; returns 0 when the list has no children.
	 */
	private int getFirstItemTop() {
		int ret = 0;
		View item = ((ListView) wrappedView).getChildAt(0);
		if (item != null) {
			Rect r = new Rect();
			item.getHitRect(r);
			ret = r.top;
		}
		return ret;
	}

	/**
	 * When the first list item has been pushed from its rest position, shifts the event by dy +
	 * top. For example, historyY 100, y 110 and top 20 give z = 30, so the event y becomes 140.
	 */
	private void updateMotionEventIfOverscrolled(MotionEvent event) {
		// only list views can be overscrolled this way
		if (!(wrappedView instanceof ListView)) return;
		float y = event.getY();
		float dy = y - historyY;
		int pos = ((ListView) wrappedView).getFirstVisiblePosition();
		int top = getFirstItemTop();
		float z = dy + top;
		if (pos == 0 && z > 0 && top != 0) event.offsetLocation(0, z);
	}

	/**
	 * Sets pull to refresh to the right state and animates if necessary
	 */
	public void setState(int state) {
		int prev = this.state;
		this.state = state;
		switch (state) {
			case STATE_NONE:
				// A header shown by pulling or refreshing animates closed. From RELEASE or NONE it
				// jumps straight to hidden.
				if (prev == STATE_PULL || prev == STATE_REFRESHING) {
					animateToPadding(-containerHeight);
				} else
					resetPullToRefreshLayout();
				break;
			case STATE_PULL:
				progress.setVisibility(GONE);
				// Moving back from RELEASE turns the arrow back. Otherwise the arrow is shown
				// unrotated.
				if (prev == STATE_RELEASE) icon.startAnimation(mReverseFlipAnimation);
				else {
					icon.setVisibility(VISIBLE);
					icon.clearAnimation();
				}
				// Leaving REFRESHING for PULL, as setUpdatedAt does, animates the header closed.
				if (prev == STATE_REFRESHING) animateToPadding(-containerHeight);
				statusText.setText(getContext().getResources().getString(R.string.pull_to_refresh_pull_text));
				break;

			case STATE_RELEASE:
				statusText.setText(getContext().getResources().getString(R.string.pull_to_refresh_release_text));
				icon.clearAnimation();
				icon.startAnimation(mFlipAnimation);
				break;

			case STATE_REFRESHING:
				icon.clearAnimation();
				icon.setVisibility(GONE);
				progress.setVisibility(VISIBLE);
				statusText.setText(getContext().getResources().getString(R.string.pull_to_refresh_refreshing_text));
				animateToPadding(0);
				break;

			default:
				break;
		}
	}

  /**
   * Opens the header with the progress view and hidden status text, or closes it again, without
   * changing state.
   */
  public void startAnimationForRefreshFromBG(boolean close) {
    if (close) {
      animateToPadding(-containerHeight);
      progress.setVisibility(GONE);
      icon.setVisibility(View.VISIBLE);
    } else {
      statusText.setVisibility(GONE);
      progress.setVisibility(VISIBLE);
      icon.setVisibility(View.GONE);
      animateToPadding(0);
    }
  }

	public boolean isRefreshing() {
		return state == STATE_REFRESHING;
	}

	private void resetPullToRefreshLayout() {
		setHeaderTopPadding(-containerHeight);
	}

	/**
	 * A call during a running animation only retargets it and resets the frame clock. Only the
	 * first call posts a message, so one loop runs at a time.
	 */
	private void animateToPadding(int paddingTop) {
		animateToPaddingLastTime = System.currentTimeMillis();
		animateToPaddingVal = paddingTop;
		if (!animating) {
			animating = true;
			handler.sendEmptyMessage(WHAT_ANIMATE_TO_PADDING);
		}
	}

	private void calculateHeaderPadding(MotionEvent e) {
		float y = e.getY();
		// Padding is lastTopPadding plus the finger's travel, clamped to ±containerHeight. With
		// height 60, lastTopPadding -60, referenceY 100 and y 190, the padding is 30, which moves
		// PULL to RELEASE.
		float dY = y - referenceY;
		int padding = (int) (lastTopPadding + dY);
		if (padding < -containerHeight) padding = -containerHeight;
		else if (padding > containerHeight) padding = containerHeight;

		if (padding > 0 && state == STATE_PULL) setState(STATE_RELEASE);
		else if (padding <= 0 && state == STATE_RELEASE) setState(STATE_PULL);

		setHeaderTopPadding(padding);
	}

	private void setHeaderTopPadding(long paddingTop) {
		final Message m = handler.obtainMessage(WHAT_UPDATE_PADDING);
		m.arg1 = (int) paddingTop;
		// Applied 10 ms later in handleMessage; the long is cut to int.
		handler.sendMessageDelayed(m, 10);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true takes every gesture from the child, so the child gets only the events
		// onTouchEvent forwards explicitly.
		return touchesDisabled ? true : onTouchEvent(ev);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == WHAT_UPDATE_PADDING) {
			// Passes to setDontResize whether the header showed before this update.
			if (wrappedView instanceof TelteRelListView && !refreshingFromBG) ((TelteRelListView) wrappedView).setDontResize(isPullToRefreshVisible());
			pullToRefreshLayout.setPadding(pullToRefreshLayout.getPaddingLeft(), msg.arg1, pullToRefreshLayout.getPaddingRight(), pullToRefreshLayout.getPaddingBottom());
			if (!refreshingFromBG) pullToRefreshLayout.invalidate();
		} else if (msg.what == WHAT_ANIMATE_TO_PADDING) {
			if (wrappedView instanceof TelteRelListView) ((TelteRelListView) wrappedView).setDontResize(true);
			int paddingTop = pullToRefreshLayout.getPaddingTop();
			// A frame is stepped only while the padding differs from the target and the loop has
			// not been stopped by a drag.
			if (paddingTop != animateToPaddingVal && animating) {
				long nextVal;
				final double now = System.currentTimeMillis();
				// Pixels to move, from the elapsed time since the last frame.
				final int progress = (int) (Math.round(WHAT_ANIMATE_TO_PADDING_SPEED * (now - animateToPaddingLastTime) / 1000));

				if (paddingTop > animateToPaddingVal) {
					nextVal = paddingTop - progress;
					// Clamped so a frame never moves past the target.
					if (nextVal < animateToPaddingVal) nextVal = Math.round(animateToPaddingVal);
				} else {
					nextVal = paddingTop + progress;
					if (nextVal > animateToPaddingVal) nextVal = Math.round(animateToPaddingVal);
				}
				setHeaderTopPadding(nextVal);
				animateToPaddingLastTime = now;
				// Each frame posts the next one after 15 ms, until the target is reached.
				handler.sendEmptyMessageDelayed(WHAT_ANIMATE_TO_PADDING, WHAT_ANIMATE_TO_PADDING_TIMEOUT);
			} else {
				if (wrappedView instanceof TelteRelListView && !refreshingFromBG) ((TelteRelListView) wrappedView).setDontResize(false);
				animating = false;
			}
		}
		// Returning false lets Handler.handleMessage run as well, which does nothing for a plain
		// Handler.
		return false;
	}

	public void setRefreshListener(RefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Moves to PULL, which closes the header if it was refreshing. It then shows the given time,
	 * or now when time is 0 or less, and stores the label text in shared preferences.
	 */
	public void setUpdatedAt(long time) {
		setState(STATE_PULL);
		if (updatedText != null) {
			if (time <= 0) updatedText.setText(getContext().getResources().getString(R.string.pull_to_refresh_updated_text) + " " + df.format(new Date()));
			else updatedText.setText(getContext().getResources().getString(R.string.pull_to_refresh_updated_text) + " " + df.format(new Date(time)));
			SharedPreferences mPrefs = getContext().getSharedPreferences(PULLTOREFRESHTIME, Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = mPrefs.edit();
			prefEditor.putString(PULLTOREFRESHTIME, updatedText.getText().toString());
			prefEditor.commit();
		}
	}

  /**
   * An overload, not View.setEnabled. False swallows touches and drops the listener; true restores
   * the given listener and the status text.
   */
  public void setEnabled(boolean enable, RefreshListener oldListener) {
    if (enable) {
      setRefreshListener(oldListener);
      statusText.setVisibility(View.VISIBLE);
      refreshingFromBG = false;
      if (wrappedView instanceof TelteRelListView) ((TelteRelListView)wrappedView).setDontResize(false);
    } else {
      refreshingFromBG = true;
      setRefreshListener(null);
    }
  }

  /**
   * While set, every touch is intercepted and swallowed.
   */
  public void disableTouches(boolean disable) {
    this.touchesDisabled = disable;
  }

	/**
	 * Puts a wrapper in place of the activity's list (R.id.OtherPageList), with the list inside it,
	 * and makes the listener its refresh listener.
	 */
	public static PullToRefreshWrapper setupPullToRefreshWrapper(Activity activity, RefreshListener listener) {
		View list = activity.findViewById(R.id.OtherPageList);
		ViewGroup parent = (ViewGroup) list.getParent();
		int index = parent.indexOfChild(list);
		ViewGroup.LayoutParams params = list.getLayoutParams();
		PullToRefreshWrapper o = new PullToRefreshWrapper(activity);
		// The list must leave its parent before the wrapper can take it.
		parent.removeViewAt(index);
		o.addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Called by hand because a wrapper built in code is never inflated, and the header setup
		// runs only here.
		o.onFinishInflate();
		// Reusing the list's index and layout params puts the wrapper in the list's place.
		parent.addView(o, index, params);
		o.setRefreshListener(listener);
		return o;
	}

	/**
	 * onRefresh runs on the touch thread when the finger lifts in RELEASE, before the state
	 * becomes REFRESHING.
	 */
	public interface RefreshListener {
		void onRefresh();
	}

}
