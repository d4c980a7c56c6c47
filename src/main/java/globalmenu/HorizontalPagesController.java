/*
 * Animates a row of page dots to follow the menu strip. Page indexes arrive through
 * Callback(Object), and an index that differs from the current one triggers a message to
 * dotAnimationHandler, which shrinks the current dot and enlarges the new one. The enlarge
 * animation writes the 1-based page number into the new dot when it starts. The shrink animation
 * clears the old dot's text when it ends and only then makes the new index current. mDotViews must
 * be filled in page order before StartFirstAnim or any callback.
 */
package globalmenu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callbackmanager.ICallbackWithObject;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import java.util.ArrayList;
import java.util.List;

public class HorizontalPagesController  implements ICallbackWithObject {

	private List<RelativeLayout>  mDotViews=new ArrayList<RelativeLayout>();
	
	private RelativeLayout currentDotPageView=null;
	
	private TextView dotText=null;	
	private TextView dotText2=null;
	private int mCurrentViewIndex=0;
	private int mNewViewIndex=0;
	
	
	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the
	 * controller; messages posted from the worker thread in Callback are handled there, where the
	 * dots are animated.
	 */
	Handler dotAnimationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mDotViews.get(getmCurrentViewIndex()).startAnimation(slideOutPageBubble);
			mDotViews.get(mNewViewIndex).startAnimation(slideInPageBubble);
		}
	};
	
	/**
	 * Replaced by the constructor before any use.
	 */
	private Animation slideInPageBubble = new ScaleAnimation(1.0f,2.2f,1.0f,2.2f,1.0f,1.0f);
	private Animation slideOutPageBubble;
	
	public HorizontalPagesController(Context c)
	{
		// Enlarges the dot of the newly shown page
		slideInPageBubble = new ScaleAnimation(1.0f,2.2f,1.0f,2.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		// Fill-after keeps the dot at 2.2x once the 150 ms animation ends, so the current page's
		// dot stays enlarged.
		slideInPageBubble.setFillAfter(true);
		slideInPageBubble.setFillEnabled(true);
		slideInPageBubble.setDuration(150);
		
		slideInPageBubble.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
				// Runs at start, so the number appears while the dot grows; page index 0 shows
				// "1".
				dotText = (TextView) mDotViews.get(mNewViewIndex).findViewById(R.id.dottxt2);
				dotText.setText("" + (mNewViewIndex + 1));				
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		
		// Shrinks the dot of the previously shown page
		slideOutPageBubble = new ScaleAnimation(2.2f,1.0f,2.2f,1.0f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		// Fill-after leaves the old dot at normal size after its 170 ms shrink.
		slideOutPageBubble.setFillAfter(true);
		slideOutPageBubble.setFillEnabled(true);
		slideOutPageBubble.setDuration(170);
		
		slideOutPageBubble.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {				
				// The old dot is cleared before mCurrentViewIndex advances, because both steps
				// depend on the old index; the handler has already read it to start this
				// animation.
				dotText2 = (TextView) mDotViews.get(getmCurrentViewIndex()).findViewById(R.id.dottxt2);
				dotText2.setText("");				
				setmCurrentViewIndex(mNewViewIndex);
			}
		});
		
	}
	
	public View BindMenuItemViewToMenu(View iBaseView) {
		return null;
	}

	public void DoAction() {

	}
	
	public void setmDotViews(List<RelativeLayout> mDotViews) {
		this.mDotViews = mDotViews;
	}

	public List<RelativeLayout> getDotViews() {
		return mDotViews;
	}
	public void setCurrentDotPageView(RelativeLayout currentDotPageView) {
		this.currentDotPageView = currentDotPageView;
	}

	

	public RelativeLayout getCurrentDotPageView() {
		return currentDotPageView;
	}

	public void setSlideInPageBubble(Animation slideInPageBubble) {
		this.slideInPageBubble = slideInPageBubble;
	}

	public Animation getSlideInPageBubble() {
		return slideInPageBubble;
	}

	public void setSlideOutPageBubble(Animation slideOutPageBubble) {
		this.slideOutPageBubble = slideOutPageBubble;
	}

	public Animation getSlideOutPageBubble() {
		return slideOutPageBubble;
	}

	public void setmCurrentViewIndex(int mCurrentViewIndex) {
		this.mCurrentViewIndex = mCurrentViewIndex;
	}

	public int getmCurrentViewIndex() {
		return mCurrentViewIndex;
	}

	public void setmNewViewIndex(int mNewViewIndex) {
		this.mNewViewIndex = mNewViewIndex;
	}

	public int getmNewViewIndex() {
		return mNewViewIndex;
	}

	public void StartFirstAnim()
	{
		// mNewViewIndex is still 0 here, so the start listener labels the first dot "1".
		mDotViews.get(0).startAnimation(slideInPageBubble);	
	}

	public void DoListenerAction() {
						
	}

	@Override
	public void Callback() {
		
	}

	@Override
	public void Callback(Object data) {
		// data must be an Integer page index within mDotViews, or the cast throws
		// ClassCastException. With current 0 and data 1, dot 0 shrinks and dot 1 grows labelled
		// "2"; once the shrink ends the current index becomes 1, so a repeated 1 does nothing.
		mNewViewIndex = (Integer)data;
		
		if(mNewViewIndex!=getmCurrentViewIndex()){
			// The thread only posts a message; the animations themselves start on the handler's
			// thread.
			Thread dotAnimThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {						
						dotAnimationHandler.sendMessage(dotAnimationHandler.obtainMessage());						
					} catch (Throwable t) {
						
					}
				}
			});		
			dotAnimThread.start();
		}
		
	}

		
}
