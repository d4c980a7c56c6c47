/*
 * Pages horizontally between three pages: index 0 is the main menu, 1 the app page and 2 the share
 * menu. initViews must run first: it adds the pages, builds the gesture detector used by
 * onInterceptTouchEvent and registers a one-shot layout listener that sizes the pages, stores the
 * scroll offsets and jumps to the start page. Touches flow from onTouchEvent, which measures raw
 * finger travel, into scrollToPage, which shows or hides the menu views, smooth-scrolls to a
 * stored offset and toggles the list and the activity's pager timer. setEditTextRef must be called
 * before any switch to page 1 or closeMenu, since both read the keyboard's window token from that
 * field.
 */
package globalmenu.sidemenu;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import com.telterel.HomePageActivity;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import controllers.MainMenuController;

import utils.MSAResources;
import utils.SideMenuViewUtils;
import utils.YScrollDetector;

/**
 * A replacement for the HorizontalScrollView that pages between the main menu, the app page and the share menu.
 *
 */

public class SideMenuScrollView extends HorizontalScrollView{

    private GestureDetector mGestureDetector;
    /**
     * Pixels of raw horizontal travel that separate a page switch from a snap back to the current
     * page.
     */
    private final static int MIN_FACTOR = 50;
    /**
     * 0 main menu, 1 app page, 2 share menu; starts on the app page.
     */
    private int mActiveItem = 1;
    /**
     * Raw screen x of the last UP or CANCEL.
     */
    private float currentScrollX;
    private ListView mList;
	private  EditText mSearchEditText;
	
	public SideMenuScrollView(Context context) {
		super(context);
        init(context);
	}

    public SideMenuScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SideMenuScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        // Disable fading edges.
        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
    }

    public void setListView(ListView lv)
    {
    	mList = lv;
    }
    
    public void initViews(View[] children, int scrollToViewIdx, SizeCallback sizeCallback, View menu,View shareMenu) {
        mGestureDetector = new GestureDetector(getContext(), new YScrollDetector());
        
        // HorizontalScrollView holds one direct child, which must already be a ViewGroup; the
        // pages become its children.
        ViewGroup parent = (ViewGroup) getChildAt(0);
   	    
        // Add the views invisible as AppPage, MainPage, ShareMenu
        for (int i = 0; i < children.length; i++) {
            children[i].setVisibility(View.INVISIBLE);
            parent.addView(children[i]);
        }
        
        //refresh the reference to the list
        mList  = (ListView)children[1].findViewById(R.id.OtherPageList);
        mainMenu = menu;
        this.shareMenu = shareMenu;
        ViewTreeObserver.OnGlobalLayoutListener listener =  
        		new SideMenuOnGlobalLayoutListener(parent,children,scrollToViewIdx,sizeCallback,menu,shareMenu);
        // Sizes are only known after measuring, so the real layout is done in this listener.
        getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }
    
    // sizes and re-adds the pages once the scroll view has been measured
    class  SideMenuOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener 
    {
    	ViewGroup parent;
        View[] children;
        int scrollToViewIdx;
        SizeCallback sizeCallback;
        View menu;
        View shareMenu;
        int scrollToViewPos = 0;
    	public SideMenuOnGlobalLayoutListener(ViewGroup parent,View[] children,int scrollToViewIdx,
    																					  SizeCallback sizeCallback,View menu,View shareMenu)
    	{
   	     this.parent = parent;
   	     this.children = children;
   	     this.scrollToViewIdx = scrollToViewIdx;
   	     this.sizeCallback = sizeCallback;
   	     this.menu = menu;
   	     this.shareMenu  = shareMenu;
    	}
		@Override
		public void onGlobalLayout() {
			SideMenuScrollView me = SideMenuScrollView.this;
			// too make sure the callback will be called only once
        	me.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            // The listener is removed first because the views re-added below trigger further
            // layouts that would otherwise call it again.
            sizeCallback.onGlobalLayout();
            
        	// Removes the pages added invisibly in initViews so they can be re-added with explicit
        	// sizes.
        	parent.removeViewsInLayout(0, children.length);
        	
        	boolean isLandscape = MSAResources.Resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            int w = me.getMeasuredWidth();
            int h = me.getMeasuredHeight();
            int[] dims = new int[2];
            scrollToViewPos = 0;
            for (int i = 0; i < children.length; i++) {
                // Gets the size of the new view to be added
            	if (isLandscape) {
                    // In landscape the measured width and height are passed swapped, so the
                    // callback always receives them in portrait order.
                    sizeCallback.getViewSize(i, h, w, dims);
            	} else {
                    sizeCallback.getViewSize(i, w, h, dims);
            	}
            	
            	// The width reported for page 0 sets the menu width and both scroll targets.
            	// Example: w=480, dims[0]=400 gives appPageOffset 400, sharePageOffset 880 and
            	// share menu left padding 80.
            	if (i == 0) {
                     ViewGroup.LayoutParams params; 
                     
                     //here we set the menu width
            		 menu.setVisibility(View.VISIBLE);
            		 if (shareMenu != null)
            		 {
            		 shareMenu.setVisibility(View.VISIBLE);
            		 }
            		 params = menu.getLayoutParams();
                     params.width = dims[0];
					 menu.setLayoutParams(params);
                     
                     me.setXPointsToScroll(dims[0],dims[0]+w);
                     if (shareMenu != null)
                     {	 
	                    shareMenu.setPadding(w-dims[0], 0, 0, 0);
	                    shareMenu.setVisibility(View.GONE);
                     }
                    menu.setVisibility(View.GONE);   
            	}

                children[i].setVisibility(View.VISIBLE);
                
                if (isLandscape) {
                	// In landscape the app page takes the full measured size and the other pages
                	// take the reported width with full height.
                	if (i == 1)
                		parent.addView(children[i], w, h);
                	else
                		parent.addView(children[i], dims[0], h);
            	} else {
                    parent.addView(children[i], dims[0], dims[1]);
            	}
                // Sums the widths of the pages before the start page; for scrollToViewIdx 1 this
                // is dims[0], the app page.
                if (i < scrollToViewIdx) {
                	scrollToViewPos += dims[0];
                	
                }
            }
            
            Handler handler = new Handler();
			final SideMenuScrollView view = me;
	
            // Posted so the scroll runs after the current layout pass, once the re-added pages are
            // in place.
            handler.post(new Runnable() {
                    public void run() {
                            view.scrollTo(scrollToViewPos, 0);
                    }
            });
		}
    }

    		
    /**
     * Set by initViews; mainMenu is used without a null check, while shareMenu is optional and
     * always checked.
     */
    private View mainMenu = null;
    private View shareMenu = null;
    
    /**
     * Stores the x offsets that scrollToPage and closeMenu scroll to for the app page and the
     * share menu.
     */
    public  void setXPointsToScroll(float xAppPage , float xShareX)
    {
    	appPageOffset = xAppPage;
    	sharePageOffset = xShareX;
    }
    private float appPageOffset = 0;
    private float sharePageOffset = 0;
    
    public int getActivePage()
    {
    	return mActiveItem;
    }
    
	/**
	 * Acts only when a menu is open: returns to the app page, hides the keyboard, then on a later
	 * pass of the message queue runs the selected item's handler, hides both menus and re-enables
	 * the list.
	 */
	public void closeMenu(final MainMenuController menuCont,final int itemid) {
		
		if (mActiveItem != 1)
    	{
    		mActiveItem = 1;
			InputMethodManager imm = (InputMethodManager) 
			getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(),0);
				
    		smoothScrollTo((int) appPageOffset, 0);
    		post(new Runnable() {
				public void run() {
					if (menuCont != null)
					{
						menuCont.onMenuItemSelected(itemid,getContext());
					}
					if (shareMenu != null)
					{
					shareMenu.setVisibility(View.GONE);
					}
					mainMenu.setVisibility(View.GONE);
					if (mList != null)
					{
						mList.setEnabled(true);
						SideMenuViewUtils.enableDisableViewGroup(mList,true);
					}
				}
			});
    	}
	}
	
	
	/**
	 * Makes the target menu visible before scrolling and disables the list while a menu is open,
	 * so the app page ignores input underneath. Leaving a menu hides the menus after the scroll
	 * starts and restarts the pager timer; opening one stops it.
	 */
	public void scrollToPage(int pageNumber) {
		switch(pageNumber)
		{
		case 2:
			Log.v("TOMER","Recieved here");
			if (shareMenu != null)
			{
	    		 shareMenu.setVisibility(View.VISIBLE);
	    		 // The scroll is posted on the menu so it runs after the visibility change takes
	    		 // effect.
	    		 shareMenu.post(new Runnable() {
					public void run() {
						smoothScrollTo((int) sharePageOffset, 0);
						if (getContext() instanceof HomePageActivity)
						{
							HomePageActivity act =  (HomePageActivity)getContext();
							act.stopPagerTimer();
						}
						
					}
				});
	    		 mainMenu.setVisibility(View.GONE);
	    		 if (mList != null)
	    		 {
	    			 SideMenuViewUtils.enableDisableViewGroup(mList,false);
	    			 mList.setEnabled(false);
	    		 }
			}
			break;
		case 0:
			if (shareMenu != null)
			{
				shareMenu.setVisibility(View.GONE);
			}
			mainMenu.setVisibility(View.VISIBLE);
			mainMenu.post(new Runnable() {
				public void run() {
					smoothScrollTo(0, 0);
					if (getContext() instanceof HomePageActivity)
					{
						HomePageActivity act =  (HomePageActivity)getContext();
						act.stopPagerTimer();
					}
					
				}
			});
			if (mList != null)
			{
				SideMenuViewUtils.enableDisableViewGroup(mList,false);
				mList.setEnabled(false);
			}
			break;
		case 1:
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(),0);
			smoothScrollTo((int)appPageOffset, 0);
			    		
			post(new Runnable() {
				public void run() {
					if (shareMenu != null)
					{
					shareMenu.setVisibility(View.GONE);
					}
					mainMenu.setVisibility(View.GONE);
					if (mList != null)
					{
						mList.setEnabled(true);
						SideMenuViewUtils.enableDisableViewGroup(mList,true);
					}
					if (getContext() instanceof HomePageActivity)
					{
						HomePageActivity act =  (HomePageActivity)getContext();
						act.startPagerTimer();
					}
				}
			});
			break;
		}
		// Recorded for every call, including page 2 when no share menu exists.
		mActiveItem = pageNumber;
	}

    /**
     * shouldRecordStartX makes the next MOVE record the starting x. shouldChooseMenuSide makes the
     * following MOVE choose which menu to reveal. ACTION_UP and ACTION_CANCEL reset both.
     */
    private boolean shouldRecordStartX = true;
    private boolean shouldChooseMenuSide = true;
    /**
     * Raw screen x recorded at the first MOVE of a gesture; the UP or CANCEL compares against it.
     */
    private float prevScrollX = 0;
    
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
	    	boolean result = false;
	    	// Raw screen coordinates stay fixed while the view scrolls, so distances measure
	    	// finger travel only.
	    	int x = (int) ev.getRawX();
	    	switch(ev.getAction())
	    	{
		    	case MotionEvent.ACTION_MOVE:
		    		if(shouldRecordStartX)
		    		{
		    			prevScrollX = x;
		    			shouldRecordStartX = false;
		    		}
		    		else if (shouldChooseMenuSide == true)
			    	{
			    		// on the first move, show the menu on the side the user drags toward
			    		if (mActiveItem == 1)
			    		{
			    			// A rightward drag reveals the main menu on the left; any other
			    			// direction reveals the share menu.
			    			if ((x-prevScrollX)>0)
			    			{
			    			if (shareMenu != null)
			    			{
			    				shareMenu.setVisibility(View.GONE);
			    			}
			    			mainMenu.setVisibility(View.VISIBLE);
			    			}
			    			else
			    			{
			    				mainMenu.setVisibility(View.GONE);
			    				if (shareMenu != null)
			    				{
			    					shareMenu.setVisibility(View.VISIBLE);
			    				}
			    			}
			    		}
			    		shouldChooseMenuSide = false;
			    	}
			    	
			    	// Every MOVE is passed on so the content follows the finger before the snap on
			    	// UP.
			    	super.onTouchEvent(ev);
			    	result = true;
		    		break;
		    	case MotionEvent.ACTION_CANCEL:
		    	case MotionEvent.ACTION_UP:
		    		shouldRecordStartX = true;
		    		shouldChooseMenuSide = true;
		    		currentScrollX = x ;
		    		
		    		// Example with start x 300: UP at 200 (travel 100 left) goes forward, 0 to 1
		    		// or 1 to 2; UP at 380 (80 right) goes back, 2 to 1 or 1 to 0.
		    		if (prevScrollX - currentScrollX > MIN_FACTOR)
	    			{
		    			// user requests to move to next view
	    			    if (mActiveItem == 0) {
	    			        scrollToPage(1);
	    			        result = true;
	    			    }
	    			    else if (mActiveItem == 1) {
	    					scrollToPage(2);
	    					result = true;
	    			    }
	    			}
		    		else if(currentScrollX - prevScrollX > MIN_FACTOR)
		    		{
		    			// user requests to move to previous view
		    			if (mActiveItem == 2) {
	    			        scrollToPage(1);
	    			        result = true;
	    			    }
	    			    else if (mActiveItem == 1) {
	    					scrollToPage(0);
	    					result = true;
	    			    }
		    		}
		    		else if (prevScrollX - currentScrollX <= MIN_FACTOR && prevScrollX - currentScrollX >= 0)
		    		{
		    			// user requests to cancel to move the current view
		    			if (mActiveItem == 0) {
	    			        scrollToPage(0);
	    			        result = true;
	    			    }
	    			    else if (mActiveItem == 1) {
	    					scrollToPage(1);
	    					result = true;
	    			    }
		    		}
		    		else if (currentScrollX - prevScrollX <= MIN_FACTOR && currentScrollX - prevScrollX >= 0)
		    		{
		    			if (mActiveItem == 2) {
		    				Log.d("SideMenuLog", "mActiveItem2 scrollToPage(2);");
	    			        scrollToPage(2);
	    			        result = true;
	    			    }
	    			    else if (mActiveItem == 1) {
	    					scrollToPage(1);
	    					result = true;
	    			    }
		    		}
		    		
		    		break;
		    		
	    	}
	    	
	    	// Returns false for DOWN and for an UP that matched no case.
	    	return  result;
    }
    	
  @Override
   public boolean onInterceptTouchEvent(MotionEvent ev) {
       boolean result = super.onInterceptTouchEvent(ev);
       
       // When the detector returns true, interception is declined so the child keeps the gesture.
       if (mGestureDetector.onTouchEvent(ev)) {
           result = false;
       }
       return result;
 }
  
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {

      if (mList != null)
      {
      // Focus is cleared on the list before each layout.
      mList.clearFocus();
      }
      super.onLayout(changed,l ,t,r,b);
  }
  
  public  void setEditTextRef(EditText editText)
  {
	  mSearchEditText = editText;
  }
    
  /**
   * dims[0] receives the page width and dims[1] its height.
   */
  public interface SizeCallback {

        /**
         * Fills dims with the size of the view added, with padding if any.
         */
        void getViewSize(int idx, int w, int h, int[] dims);
        
        /**
         * Callback to tell the parent layout when to layout the SideMenuView.
         */
        void onGlobalLayout();

  }

}
