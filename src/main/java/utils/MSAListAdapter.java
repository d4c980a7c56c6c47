/*
 * Feeds a ListView from ListCellController items. Each controller creates an IWrapper that
 * inflates its layout, is kept as the row's tag for reuse and displays the controller's data with
 * one ImageDownloader per adapter. View types and the first/last flags passed to Display depend on
 * the display type, the hosting activity and appearance preferences. When a row holds a
 * HomePagePagerContainerWrapper, the adapter keeps it and advances its ViewPager once after a
 * delay and then on a Timer, managed by cancelTimer, startTimer and cleanUp.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telterel.HomePageActivity;
import com.telterel.MainPageActivity;
import com.telterel.PostPageActivity;

import controllers.ListCellController;
import controllers.SidebarItemController;

import enums.eListDisplayType;

import interfaces.IClean;
import interfaces.IDownloadThumb;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import models.MSAObj;

import networking.ImageDownloader;

import preferencesmanager.PreferenceManager;

import wrappers.HomePagePagerContainerWrapper;
import wrappers.IWrapper;

public class MSAListAdapter extends BaseAdapter implements IClean
{
    protected LayoutInflater mInflater = null;
    /**
     * Null with the single-argument constructor; getCount then reports 0.
     */
    protected ArrayList<ListCellController> mList;
    private final ImageDownloader imageDownloader = new ImageDownloader();

    /**
     * Read from preferences only by the list constructor and only when preferences exist; false
     * otherwise.
     */
    private boolean mIsFirstFullRestTitle;
    private boolean mIsFullTitles;
    private Timer mTimer = null;
    /**
     * Makes the two-second one-shot pager advance happen once per adapter, however often the pager
     * row is rebound.
     */
    private boolean mRunOnce = false;
    private eListDisplayType mDisplayType = eListDisplayType.ALL_SAME;

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException. It is
     * needed for runOnUiThread and the activity-type checks.
     */
    private Activity mActivity;

    /**
     * Last pager wrapper bound in getView; the timer tasks and startTimer read it.
     */
    HomePagePagerContainerWrapper mViewPagerWrapper = null;

    public MSAListAdapter(Context ctx)
    {

        mInflater = LayoutInflater.from(ctx);
        mActivity = (Activity) ctx;
    }

    public MSAListAdapter(Context ctx, ArrayList<ListCellController> list)
    {

        mList = list;

        mInflater = LayoutInflater.from(ctx);
        mActivity = (Activity) ctx;


		if (PreferenceManager.hasPreferences()) 
		{
			 
	        mIsFirstFullRestTitle = PreferenceManager.APPEARANCE.getPostListView().equals(Constants.LIST_VIEW_FIRST_FULL_REST_TITLE);
	        mIsFullTitles = PreferenceManager.APPEARANCE.getPostListView().equals(Constants.LIST_VIEW_TITLE);
		}
		
        System.gc();
    }

    /**
     * Also covers adapters wrapped in a HeaderViewListAdapter, the type ListView uses once header
     * or footer views are added.
     */
    public static void ClearImageDownloaderCache(ListView listView)
    {
        if (listView != null)
        {
            ListAdapter adapter = listView.getAdapter();

            if (adapter != null && adapter instanceof MSAListAdapter)
            {
                ((MSAListAdapter) adapter).getImageDownloader().clearCache();
            }
            else if (adapter != null && adapter instanceof HeaderViewListAdapter)
            {
                ListAdapter wrappedAdapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();

                if (wrappedAdapter != null && wrappedAdapter instanceof MSAListAdapter)
                {
                    ((MSAListAdapter) wrappedAdapter).getImageDownloader().clearCache();
                }
            }

        }
    }

    @Override
    public int getCount()
    {
        return (mList == null) ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null for every position; rows get their data from mList directly.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * FIRST_SECOND_DIFFERENT gives positions 0 and 1 their own types and all later rows type 2.
     * HOMEPAGE gives position 0 type 0, sidebar items type 1 and others type 2, so a sidebar item
     * at position 5 is type 1.
     */
    @Override
    public int getItemViewType(int position)
    {
        int type = 0;
        switch (mDisplayType)
        {
            case ALL_SAME:
                type = 0;
                break;

            case FIRST_SECOND_DIFFERENT:
                if (position == 0)
                    type = 0;
                else if (position == 1)
                    type = 1;
                else
                    type = 2;
                break;
            case HOMEPAGE:
                if (position == 0)
                    type = 0;
                else
                    type = (mList.get(position) instanceof SidebarItemController) ? 1 : 2;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Must exceed every value getItemViewType returns for the same mode: 3 for the two mixed
     * modes, 1 otherwise.
     */
    @Override
    public int getViewTypeCount()
    {
        int size = 1;
        switch (mDisplayType)
        {
            case FIRST_SECOND_DIFFERENT:
            case HOMEPAGE:
                size = 3;
                break; 
            default:
                break;
        }
        return size;
    }

    /**
     * A recycled row is reused only when its tag's class equals the wrapper class of this
     * position's controller; otherwise a new wrapper and row are built. Exceptions are printed,
     * and the row, possibly null or unbound, is still returned.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        IWrapper wrapper = null;
        View row = convertView;

        try
        {
            if (row == null)
            {
                wrapper = mList.get(position).CreateWrapperInstance();
                
                if(wrapper == null)
                    throw new Exception("Wrapper was not Initiated");
                
                row = mInflater.inflate(wrapper.GetLayoutId(), parent, false);

                wrapper.SetBaseView(row);

                row.setTag(wrapper);
            }
            else
            {
                try
                {
                    if (row.getTag().getClass().equals(mList.get(position).GetWrapperClass()))
                    {
                        wrapper = (IWrapper) mList.get(position).GetWrapperClass().cast(row.getTag());
                    }
                    else
                    {
                        wrapper = mList.get(position).CreateWrapperInstance();
                        row = mInflater.inflate(wrapper.GetLayoutId(), parent, false);

                        wrapper.SetBaseView(row);

                        row.setTag(wrapper);
                    }
                }
                catch(Exception e) 
                {
                    // Reached also when the recycled row has no tag, since getTag().getClass()
                    // then throws.
                    wrapper = mList.get(position).CreateWrapperInstance();
                    
                    if(wrapper == null)
                        throw new Exception("Wrapper was not Initiated");
                    
                    row = mInflater.inflate(wrapper.GetLayoutId(), parent, false);

                    wrapper.SetBaseView(row);

                    row.setTag(wrapper);
                }
            }

            if (wrapper != null)
            {
                InitCellDisplay(position, wrapper);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (row == null)
        {
            Log.i("MSAListAdapter", "row = null");
        }
        
        if (wrapper instanceof HomePagePagerContainerWrapper)
        {
            mViewPagerWrapper = ((HomePagePagerContainerWrapper) wrapper);
            if (!mRunOnce)
            {
                // Posted on the ViewPager, so it runs on the UI thread two seconds after the pager
                // row is first bound.
                mViewPagerWrapper.getPagerContainer().getViewPager().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mViewPagerWrapper != null)
                        {
                            int idx = mViewPagerWrapper.getPagerContainer().getViewPager().getCurrentItem();
                            mViewPagerWrapper.getPagerContainer().getViewPager().setCurrentItem(idx + 1, true);
                        }
                    }
                }, 2000);
                mRunOnce = true;
            }

			// An interval of 0 disables auto-paging. With 5 seconds the first advance comes after
			// 5 * 1000 + 3000 = 8000 ms, then one every 5000 ms.
			if (mTimer == null && PreferenceManager.DATA.getHomePageTimerInterval() != 0) 
			{
				mTimer = new Timer();
				mTimer.schedule(new TimerTask() 
				{
					@Override
					public void run() 
					{
						// TimerTask runs on the Timer's own thread, so the page change is handed
						// to the UI thread.
						mActivity.runOnUiThread(new Runnable() 
						{
							@Override
							public void run() {
								if (mViewPagerWrapper != null) {
									int idx = mViewPagerWrapper.getPagerContainer().getViewPager().getCurrentItem();
									mViewPagerWrapper.getPagerContainer().getViewPager().setCurrentItem(idx + 1, true);
								}
							}
						});
					}
				}, 
				PreferenceManager.DATA.getHomePageTimerInterval() * 1000 + 3000,
				PreferenceManager.DATA.getHomePageTimerInterval() * 1000);
			}
        }

        return row;
    }

    /**
     * Cancels and purges the timer, then nulls it so startTimer or getView can schedule a new one.
     */
    public void cancelTimer()
    {
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    public void startTimer()
    {
        // Restarts paging only after getView has bound a pager row; it uses the same delays as
        // getView.
        if ((mTimer == null) && (PreferenceManager.DATA.getHomePageTimerInterval() != 0) && mViewPagerWrapper != null)
        {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    mActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (mViewPagerWrapper != null)
                            {
                                int idx = mViewPagerWrapper.getPagerContainer().getViewPager().getCurrentItem();
                                mViewPagerWrapper.getPagerContainer().getViewPager().setCurrentItem(idx + 1, true);
                            }
                        }
                    });
                }
            }, (PreferenceManager.DATA.getHomePageTimerInterval() * 1000) + 3000, PreferenceManager.DATA.getHomePageTimerInterval() * 1000);
        }
    }

    public void InitCellDisplay(int position, IWrapper wrapper)
    {
        // Rows whose controller has no display data are left as they are.
        if (mList.get(position).GetDisplayData() != null)
        {
            boolean isLastItem = (position == mList.size() - 1);
            boolean isFirstItem = false;
            // With full titles on the main page, every row is flagged both first and last.
            if (mIsFullTitles && mActivity instanceof MainPageActivity)
            {
                isFirstItem = true;
                isLastItem = true;
            }
            else if (mActivity instanceof HomePageActivity)
            {
                isFirstItem = false;
                isLastItem = false;
                if (position == mList.size() - 1)
                    isLastItem = true;
                else if (mList.get(position + 1) instanceof SidebarItemController)
                    isLastItem = true;
            }
            else if (position <= 2)
            {
                isFirstItem = isFirstItem(position);
            }
            wrapper.Display(mList.get(position).GetDisplayData(), getImageDownloader(), isLastItem, isFirstItem);
        }
    }

    public void executeDownload(int position, View view)
    {
        if (position >= 0 && position < mList.size())
        {
            // The view's tag must be the wrapper class of this position's controller, or the cast
            // throws ClassCastException.
            IWrapper wrapper = (IWrapper) mList.get(position).GetWrapperClass().cast(view.getTag());
            if (wrapper instanceof IDownloadThumb)
            {
                ((IDownloadThumb) wrapper).executeThumbnailDownload((MSAObj) mList.get(position).GetDisplayData(), getImageDownloader());
            }
        }
    }

    /**
     * Main page: position 2 is first only with the first-full-rest-title preference. Post page:
     * position 2 is first. Any other activity: position 0 is first.
     */
    private boolean isFirstItem(int position)
    {
        boolean isFirstItem = false;
        if (mActivity instanceof MainPageActivity)
        {
            if (mIsFirstFullRestTitle && position == 2)
            {
                isFirstItem = true;
            }
        }
        else if (mActivity instanceof PostPageActivity)
        {
            if (position == 2)
            {
                isFirstItem = true;
            }
        }
        else if (position == 0)
        {
            isFirstItem = true;
        }
        return isFirstItem;
    }

    @Override
    public void cleanUp()
    {
        this.mInflater = null;
        // The timer is cancelled before mActivity is cleared, so no later scheduled run calls
        // runOnUiThread on it.
        cancelTimer();
        this.mViewPagerWrapper = null;
        this.mActivity = null;
        System.gc();
    }

    /**
     * Reaches only the rows currently attached to the list, not recycled views held elsewhere.
     */
    public void cleanListWrappers(AbsListView list)
    {
        for (int i = 0; i < list.getChildCount(); i++)
        {
            Object obj = list.getChildAt(i).getTag();
            if (obj instanceof IWrapper)
            {
                IWrapper wrapper = (IWrapper) obj;
                wrapper.cleanUp();
            }
        }
    }

    /**
     * @return the imageDownloader
     */
    public ImageDownloader getImageDownloader()
    {
        return imageDownloader;
    }

    @Override
    public void notifyDataSetChanged()
    {
        System.gc();
        super.notifyDataSetChanged();
    }

    public eListDisplayType getListDisplayType()
    {
        return mDisplayType;
    }

    public void setListDisplayType(eListDisplayType mDisplayType)
    {
        this.mDisplayType = mDisplayType;
    }

}
