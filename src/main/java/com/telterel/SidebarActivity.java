/*
 * Shows one sidebar list of pages, categories, archive or tags, chosen by the "sidebarList" intent
 * extra, within MSAActivity's layout with ads and pull-to-refresh. A MainPageDataLoaderTask is
 * dispatched with a request type mapped from that extra; its callback reads the controller list
 * from DataManager by the same extra and builds the adapter. An ActivityHelper kept across
 * configuration changes holds that list and the current activity. onNewIntent clears the list,
 * unregisters the old helper and starts a fresh fetch.
 */
package com.telterel;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import asynctasks.MainPageDataLoaderTask;

import callbackmanager.ICallback;
import callbackmanager.ICallbackWithObject;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import controllers.ListCellController;
import controllers.MenusController;

import data.DataManager;

import enums.eActionbarDisplayStates;
import enums.eAsyncTaskRequestType;

import flurry.FlurryHelper;

import interfaces.ISideMenuIdentifier;

import java.util.ArrayList;

import networking.ConnectivityManager;
import networking.TaskDispatcherHolder;

import preferencesmanager.PreferenceManager;

import pullToRefresh.PullToRefreshWrapper;

import utils.ActionbarDisplayer;
import utils.AppUtilStaticStrings;
import utils.MSAListAdapter;
import utils.MSAResources;

/**
 * ISideMenuIdentifier support returns the localized title picked from the extra.
 */
public class SidebarActivity extends MSAActivity implements PullToRefreshWrapper.RefreshListener, ISideMenuIdentifier{

    private MSAListAdapter mListAdapter = null;
    private ActivityHelper mActivityHelper;
    private ListView mMainPageList = null;
    private PullToRefreshWrapper mPullToRefresh = null;
    private LinearLayout mMainLayoutRoot = null;
    /**
     * Null until the extra matches one of the four list names; an unmatched value leaves the
     * previous id in place.
     */
    private String mActivityId;

    private View mActionbarLayout = null; 
    private MenusController mMenusController = null;  

    /**================================================================================
     *  callbacks
     *================================================================================*/
    ICallback mDataLoadingCallback = new ICallbackWithObject() {

        @Override
        public void Callback()
        {

        }

        @Override
        public void Callback(Object object) 
        {
            // The loaded rows are read from DataManager under the extra's value, not from the
            // callback argument.
            String list = getIntent().getStringExtra("sidebarList");
            mActivityHelper.setControllerList((ArrayList<ListCellController>) DataManager.GetSyncronizedObjByIdentifier(list, false));

            SidebarActivity.this.setList();
            // A pull's refresh ends with the new data.
            if(mPullToRefresh.isRefreshing())
            {
                mPullToRefresh.setUpdatedAt(0);
            }

            
            // A null result shows the empty view on the activity the helper currently points to.
            if(object == null)
            {
                ((SidebarActivity)mActivityHelper.getActivity()).mMainPageList.setEmptyView(mActivityHelper.getActivity().findViewById(R.id.empty));
            }
        }
    };


    /**================================================================================
     *  listeners
     *================================================================================*/
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Any scroll movement closes the options menu.
            if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            {
                mMenusController.CloseOptionsMenu();
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {

        }
    };


    /**================================================================================
     *  activity lifecycle and system events overrides
     *================================================================================*/

    //activity lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate, so the base class runs with this value already in place.
        withShare = false;
        super.onCreate(savedInstanceState);
        // mMenusController must exist, and initControls must find mMainLayoutRoot, before
        // createMenus uses both.
        initFields();
        initControls();
        createMenus();
        handleActivityId();

        if ((mActivityHelper = (ActivityHelper) getLastNonConfigurationInstance()) == null)
        {
            handleFreshActivity();
        }
        else
        {
            // setActivity runs before handleRotation because setList reads the activity from the
            // helper.
            mActivityHelper.setActivity(this);
            handleRotation();
        }
    }

    private void handleActivityId()
    {
        String modifier = getIntent().getStringExtra("sidebarList");
        
        if(modifier != null)
        {
        
        if(modifier.equals("PageList"))
        {
            mActivityId = MSAResources.Resources.getString(R.string.pages);
        }
        else if(modifier.equals("CategoryList"))
        {
            mActivityId = MSAResources.Resources.getString(R.string.categories);
        }
        else if(modifier.equals("ArchiveList"))
        {
            mActivityId = MSAResources.Resources.getString(R.string.archive);
        }
        else if(modifier.equals("TagsList"))
        {
            mActivityId = MSAResources.Resources.getString(R.string.tags);
        }
        }
        
    
    }
    
    
    

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // The old list is dropped before the fetch for the new extra: rows nulled, adapter
        // notified and released, empty view and adapter removed.
        SidebarActivity act = (SidebarActivity)mActivityHelper.getActivity();
        mActivityHelper.setControllerList(null);

        if(act.mListAdapter != null)
        {
            act.mListAdapter.notifyDataSetChanged();
            act.mListAdapter = null;
        }

        act.mMainPageList.setEmptyView(null);
        act.mMainPageList.setAdapter(null);

        setIntent(intent);
        handleActivityId();
        // The old helper stops observing before a fresh one is made.
        ConnectivityManager.UnRegisterObserver(mActivityHelper);
        // Makes and registers a new helper and starts the fetch using the new intent's extra.
        handleFreshActivity();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(mActivityHelper != null)
        {
            ConnectivityManager.RegisterObserver(mActivityHelper);
        }
    }

    @Override
    public void setLayout()
    {
        // The layout resource follows the ads position; a state not listed sets none.
        switch(PreferenceManager.APPEARANCE.getAdsState())
        {
        case NONE:
            setLayoutResource(R.layout.main_ad_none);
            break;
        case TOP:
            setLayoutResource(R.layout.main_ad_top);
            break;
        case BOTTOM:
            setLayoutResource(R.layout.main_ad_bottom);
            break;
        }
    }

    @Override
    protected void onPause()
    {
        Log.i("PostListActivity", "onPause");
        super.onPause();
        // A menu left open is closed when the activity pauses.
        mMenusController.CloseOptionsMenu();
    }

    @Override 
    protected void onStart()
    {
        super.onStart();    
        FlurryHelper.startSession(this);
        PreferenceManager.ActivateImages(mMainLayoutRoot);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        PreferenceManager.DeActivateImages(mMainLayoutRoot);

        FlurryHelper.stopSession(this);

        if(mActivityHelper != null)
        {
            // Paired with the register in onResume.
            ConnectivityManager.UnRegisterObserver(mActivityHelper);
        }
    }


    @Override
    public void onRefresh() {
        // A pull starts a fetch marked as pull-to-refresh, which the callback ends.
        startDataFetchingAsyncTask(true);
    }


    /**================================================================================
     *  initializers
     *================================================================================*/

    private void initFields()
    {
        mMenusController = new MenusController();
    }

    private void createMenus() 
    {
        mMenusController.initActionbar(mMainLayoutRoot, eActionbarDisplayStates.NONE);
        mMenusController.attachGlobalMenu(mMainLayoutRoot);
    }

    private void initControls() 
    {
        mMainPageList = (ListView)findViewById(R.id.OtherPageList);
        mMainPageList.setEmptyView(null);
        mPullToRefresh = PullToRefreshWrapper.setupPullToRefreshWrapper(this, this);

        mMainLayoutRoot = (LinearLayout) findViewById(R.id.MainLayoutRoot);
        InitUppAds(mMainPageList, mMainLayoutRoot);
        this.mActionbarLayout = findViewById(R.id.action_bar_cell);
        ActionbarDisplayer.DisplayActionbar(mActionbarLayout, eActionbarDisplayStates.NONE);
        
    }

    @Override
    public Object onRetainNonConfigurationInstance() {

        // The helper is handed to the instance created after a configuration change.
        return mActivityHelper;
    }


    private void setList()
    {
        // An adapter is built only for a non-empty list; the activity comes from the helper, so a
        // late callback updates the instance now on screen.
        if(mActivityHelper.getControllerList() != null && mActivityHelper.getControllerList().size() > 0)
        {
            final SidebarActivity act = (SidebarActivity)mActivityHelper.getActivity();

            act.mListAdapter = new MSAListAdapter(act, mActivityHelper.getControllerList());
            act.mMainPageList.setAdapter(act.mListAdapter);
            act.mMainPageList.setOnScrollListener(act.mOnScrollListener);
        }
    }

    private void handleRotation() {

        setList();
    }

    private void handleFreshActivity()
    {
        mActivityHelper = new ActivityHelper();
        mActivityHelper.setActivity(this);
        ConnectivityManager.RegisterObserver(mActivityHelper);

        // Any exception from starting the fetch is swallowed.
        try {

            startDataFetchingAsyncTask(false);
        } catch (Exception e) {
        }  
    }


    /**================================================================================
     *  Overrides from base class
     *================================================================================*/

    @Override
    protected AbsListView getMainListView()
    {
        return mMainPageList;
    }

    @Override
    protected MSAListAdapter getListAdapter()
    {
        return mListAdapter;
    }


    /**================================================================================
     *  data fetching
     *================================================================================*/

    private void startDataFetchingAsyncTask(boolean isPullToRefresh) {

        MainPageDataLoaderTask sideBarDataTask = new MainPageDataLoaderTask(this, true, isPullToRefresh);
        sideBarDataTask.AddCallback(mDataLoadingCallback);

        // The same extra that names the list in DataManager picks the request type.
        eAsyncTaskRequestType state = AppUtilStaticStrings.asyncTaskEnumConvMap.get(getIntent().getStringExtra("sidebarList"));
        mActivityHelper.SetTask(sideBarDataTask);

        mActivityHelper.DispatchNewTaskWithConnectivityCheck(new TaskDispatcherHolder(this, mActivityHelper.GetTask(MainPageDataLoaderTask.class),state));
    }

    @Override
    public String getActivityId() {
        return mActivityId;
    }
}
