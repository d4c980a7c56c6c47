/*
 * Runs a search screen in which a search intent's query is either shown as a site-restricted web
 * search in a WebView or sent as a SearchQueryTask whose list of ListCellController rows fills the
 * ListView through MSAListAdapter. onCreate builds the layout, with or without the reveal side
 * menu, then the action bar and menu controllers. It then either starts fresh with a new
 * ActivityHelper and handles the launching intent, or reuses the helper kept across a
 * configuration change. The helper owns the controller list that both the first-search callback
 * and the load-more callback write into and that the adapter reads. Thumbnails are requested for
 * the visible rows when scrolling stops, on window focus, and after results arrive.
 */
package com.telterel;

import PlatformManager.PlatformManagerWrapper;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import asynctasks.SearchQueryTask;

import callbackmanager.ICallbackWithObject;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import controllers.ListCellController;
import controllers.ListFooterController;
import controllers.MainMenuController;
import controllers.MenusController;

import data.DataManager;

import dataalgorithms.SearchQueryDataAlgorithm;

import enums.eActionbarDisplayStates;
import enums.eMenuType;

import flurry.FlurryHelper;

import globalmenu.sidemenu.SideMenuScrollView;

import interfaces.IRevealSupport;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import models.Post;

import networking.ConnectivityManager;
import networking.MassageHandler;
import networking.TaskDispatcherHolder;

import preferencesmanager.PreferenceManager;

import utils.AppUtils;
import utils.Constants;
import utils.MSAListAdapter;
import utils.SideMenuViewUtils;

/**
 * Implements IRevealSupport so the reveal side menu can reach its scroll view through
 * getRevealScrollView.
 */
public class SearchableActivity extends ListActivity implements IRevealSupport
{
    private View mActionbarLayout;

    /**
     * Set only in REVEAL mode, from the hidden main menu of side_menu_layout.
     */
    private LinearLayout mSideMenu;

    private View mSideMenuAppView;

    /**
     * Looked up in attachMenu from the inflated side_menu_layout whatever the menu type, so
     * handleIntent can call closeMenu on it and getRevealScrollView can return it.
     */
    private SideMenuScrollView mSideMenuScrollView;

    private LinearLayout mSideShareMenu;

    /**================================================================================
     *  variables
     *================================================================================*/

    protected LinearLayout mMainLayoutRoot = null;

    /**
     * Created in initControls; it adds, updates and removes the list's load-more footer, and is
     * cleaned up in onRetainNonConfigurationInstance.
     */
    private ListFooterController mFooterController = null;

    /**
     * Passed on across configuration changes; it holds the controller list, the running task and
     * the current activity, which the callbacks read instead of using this.
     */
    protected ActivityHelper mActivityHelper = null;

    /**
     * Built over the helper's controller list, so changes made to that list show up after
     * notifyDataSetChanged.
     */
    private MSAListAdapter mListAdapter = null;
    
    protected MenusController mMenusController = null; 
    
    private ImageView mSearchActionItem = null;
    /**
     * Receives every options-item selection in onOptionsItemSelected.
     */
    protected MainMenuController mNewMenuController = null;


    /**================================================================================
     *  listeners 
     *================================================================================*/
    
    View.OnClickListener mSearchOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Asks the platform to start a search; handleIntent acts on the ACTION_SEARCH intents
            // that arrive.
            onSearchRequested();
        }
    };
    
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Thumbnails load only once the list settles, not on every scroll frame.
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            {
                LoadVisibleThumbnails();
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {

            // True when the last row is visible, e.g. first 10 + 5 visible == 15 total; the footer
            // controller then handles loading more, and its results go to
            // mLoadMoreSearchTaskCallback.
            if( firstVisibleItem + visibleItemCount == totalItemCount)
            {
                mFooterController.HandleLoadMoreFooterAction(mActivityHelper, new SearchQueryDataAlgorithm() , mLoadMoreSearchTaskCallback, SearchableActivity.this);
            }
        }
    };
    
    /**================================================================================
     *  callbacks
     *================================================================================*/
    protected ICallbackWithObject mSearchTaskCallback = new ICallbackWithObject() {

        public void Callback() {
        }

        public void Callback(Object object) {
            
            // Routed through the protected handleSearchTaskCallback so a subclass can change how
            // first results are applied.
            handleSearchTaskCallback(object);
        }
    };
    
    
    /**
     * Appends a further page of results, whereas the first search replaces the list.
     */
    protected ICallbackWithObject mLoadMoreSearchTaskCallback = new ICallbackWithObject() {
        
                public void Callback() {}
        
                public void Callback(Object object) {
        
        
                    try
                    {
                        if(object != null && object instanceof ArrayList<?>)
                        {
                            ArrayList<ListCellController> controllers = (ArrayList<ListCellController>)object;
                            // Appending before posting to the UI thread means the adapter already
                            // sees the new rows when notifyDataSetChanged runs.
                            mActivityHelper.getControllerList().addAll(controllers);
        
                            // The activity comes from the helper, so a callback that arrives after
                            // a rotation updates the instance now showing the list.
                            final SearchableActivity act = (SearchableActivity)mActivityHelper.getActivity();
        
                            act.runOnUiThread(new Runnable() {
        
                                @Override
                                public void run() {
                                    
                                    act.mFooterController.HandleLoadMoreFooter(act.getListView(), SearchableActivity.class);
                                    act.mListAdapter.notifyDataSetChanged();
                                    
                                    // Posted to the list so thumbnails are requested after the new
                                    // rows are laid out; an immediate call would use the old
                                    // visible range.
                                    act.getListView().post(new Runnable() {
                                        
                                        @Override
                                        public void run() {
                                            
                                            act.LoadVisibleThumbnails();
                                        }
                                    });
                                    
                                }
                            });
        
                        }
                    }catch(Exception e)
                    {
                        // Any exception here is logged under this tag and otherwise swallowed.
                        Log.i("DynamicLayoutUpdate", e.getMessage());
                    }
                }
            };
        
            
            
        /**================================================================================
         *  activity lifecycle and system events overrides
         *================================================================================*/
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            MSAActivity.repopulatePrefsIfNeeded(this);
            // attachMenu sets the content view, so it must run before initControls and createMenus
            // look up views.
            attachMenu();
            initControls();            
            createMenus();
            
            // Returns the helper from onRetainNonConfigurationInstance after a configuration
            // change, and null on a fresh start.
            if ((mActivityHelper = (ActivityHelper)getLastNonConfigurationInstance()) == null)
            {
                handleFreshActivity();
                // Only a fresh start acts on the launching intent; after a rotation the results
                // are already in the helper's list.
                handleIntent(getIntent());
            }
            else
            {
                handleRotation();
                mActivityHelper.setActivity(this);   
            }
        }

        @Override
        public Object onRetainNonConfigurationInstance() {
            
            if(mFooterController != null)
            {
                // The footer controller is cleaned up before the helper is handed over.
                mFooterController.cleanUp();
            }

            return mActivityHelper;
        }

        private void handleRotation()
        {

            // An adapter is rebuilt only when there are rows; with an empty list the view keeps no
            // adapter, and the first search callback attaches one.
            if(mActivityHelper.getControllerList() != null && mActivityHelper.getControllerList().size() > 0)
            {
                mListAdapter= new MSAListAdapter(this, mActivityHelper.getControllerList());

                if(mFooterController != null )
                {   
                    // The footer step runs before setAdapter, the same order used in
                    // handleSearchTaskCallback.
                    mFooterController.HandleLoadMoreFooter(getListView(), SearchableActivity.class);
                }
                
                getListView().setAdapter(mListAdapter);
                getListView().setOnScrollListener(mOnScrollListener);
            }
        }


        
        /**
         * Chooses the content view by menu type: REVEAL wraps searchable_layout inside the
         * side-menu frame, REGULAR uses searchable_layout directly, and any other value sets no
         * content view.
         */
        private void attachMenu()
        {
         LayoutInflater inflater = LayoutInflater.from(this) ;

         FrameLayout mainLayout = (FrameLayout)inflater.inflate(R.layout.side_menu_layout, null);
         mSideMenuScrollView = (SideMenuScrollView)mainLayout.findViewById(R.id.sideMenuScrollView);

            if (PreferenceManager.APPEARANCE.getMenuType() == eMenuType.REVEAL)
            {
                // Defaults to false when the intent lacks the extra.
                boolean shouldAddComment = getIntent().getBooleanExtra(Constants.COMMENT_AVAILABLE, false);
                mSideShareMenu = (LinearLayout)mainLayout.findViewById(R.id.hiddenShareMenu);
                mSideMenu = (LinearLayout)mainLayout.findViewById(R.id.hiddenMainMenu);

                mSideMenuAppView = inflater.inflate(R.layout.searchable_layout, null);

                SideMenuViewUtils.initSideMenuFacebook(this, mSideMenu, mSideShareMenu, mSideMenuAppView, mSideMenuScrollView, shouldAddComment, false);
                setContentView(mainLayout);

                // getListView is called only after setContentView; ListActivity would otherwise
                // install its own default layout.
                mSideMenuScrollView.setListView(getListView());
            }
            else if(PreferenceManager.APPEARANCE.getMenuType() == eMenuType.REGULAR)
            {
                setContentView(R.layout.searchable_layout);
            }
        }


        @Override
        protected void onNewIntent(Intent intent) {
            // Keeps getIntent in step with the newest search intent.
            setIntent(intent);
            handleIntent(intent);
        }

        
        private void handleIntent(Intent intent) 
        {
            // Any open side menu is closed before new results are shown.
            mSideMenuScrollView.closeMenu(null, 0);
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

                String query = intent.getStringExtra(SearchManager.QUERY);
                // A missing or empty query only shows the empty view; nothing is searched.
                if(query == null || query.equals(""))
                {
                    getListView().setEmptyView(findViewById(R.id.empty));
                    return;
                }
                
                FlurryHelper.updateSearchCounter(query);
                
                if(PreferenceManager.DATA.shouldUseGoogleSearch())
                {
                    // Uri.encode escapes just the query, e.g. "red car" becomes "red%20car", while
                    // the " site:" part and the base URL are appended as they are.
                    final String googleSearchString = "http://google.com/search?q=" + Uri.encode(query) + " site:" + PreferenceManager.DATA.getBaseUrl();

                    WebView webview = (WebView)findViewById(R.id.searchWebview);

                    // The web view takes the list's place on screen.
                    getListView().setVisibility(View.GONE);
                    webview.setVisibility(View.VISIBLE);
                    webview.setWebViewClient(new WebViewClient(){

                        // Returning true stops the WebView from loading the URL itself, and
                        // returning false lets it load the URL.
                        public boolean shouldOverrideUrlLoading(WebView view,
                                String url) {
                            boolean retVal = true;
                                        

                            if(AppUtils.IsInSameDomain(url, PreferenceManager.DATA.getBaseUrl()))
                            {                               
                                // A Post with only its permalink set stands for the clicked page;
                                // a clone is stored under the "LastPost" key.
                                Post fakePost = new Post();
                                fakePost.setPermalink(url);
                                
                                FlurryHelper.updateWebLinkCounter("internal", url);
                                
                                Intent intent = new Intent(SearchableActivity.this, PostPageActivity.class);

                                DataManager.SetObjByClass("LastPost", fakePost.clone());
                                // SINGLE_TOP with REORDER_TO_FRONT brings an existing
                                // PostPageActivity forward instead of stacking another.
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                            
                            }
                            else
                            {
                                FlurryHelper.updateWebLinkCounter("external", url);
                                retVal = false;
                            }


                            return retVal;
                        }

                    });

                    webview.loadUrl(googleSearchString);
                }
                else
                {
                    // Without web search, the query goes to the site's own search through a task.
                    search(query);
                }
                
            }
        }

        @Override
        protected void onResume()
        {
            super.onResume();
            // Each resume hands this activity to MassageHandler as its context.
            MassageHandler.setNewContext(this);

            if(mActivityHelper != null)
            {
                // Paired with the unregister in onStop, so the helper observes connectivity only
                // while the activity is visible.
                ConnectivityManager.RegisterObserver(mActivityHelper);
            }
        }


        
        
        @Override
        protected void onStart()
        {
            super.onStart();    
            FlurryHelper.startSession(this);
            // Images under the root layout are activated between onStart and onStop.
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
                ConnectivityManager.UnRegisterObserver(mActivityHelper);
            }
        }
        
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            
            if(hasFocus)
            {
                // Regaining focus, e.g. after the search dialog closes, reloads visible
                // thumbnails.
                LoadVisibleThumbnails();
            }
        }
        
        
        @Override
        public boolean onPrepareOptionsMenu(Menu menu) 
        {
        // When logged in, the login item is swapped for a logout item at the same order, plus a
        // new-post item at order 7 if posting is allowed; since login is removed on the first
        // pass, later calls find null and add no duplicates.
        if(MSAActivity.isLoggedIn())
        {
        MenuItem login = menu.findItem(R.id.login_menuitem);

        if(login!= null)
        {
        
        menu.removeItem(login.getItemId());
        menu.add(R.id.login_menugroup, R.id.logout_menuitem, login.getOrder(), R.string.logOut).setIcon(R.drawable.menu_logout_selector);

        if(MSAActivity.isCanWritePosts())
            {
            menu.add(R.id.login_menugroup, R.id.newpost_menuitem, 7, R.string.new_post).setIcon(R.drawable.menu_new_post_selector);
        }
        }

        }
        return super.onPrepareOptionsMenu(menu);
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu)
        {
            MenuInflater inflater = getMenuInflater();
            // The menu resource is chosen by the platform manager rather than fixed here.
            int menuID = PlatformManagerWrapper.getSharedManager().getMenuXML();
            inflater.inflate(menuID, menu);            
            return true;
        }


        /**
         * Selection is delegated to MainMenuController, whose result is returned unchanged.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item){

            // Handle item selection
            return mNewMenuController.onMenuItemSelected(item, this);
        }        

/**================================================================================
 *  initializers
 *================================================================================*/
        private void initControls() 
        {
            // Runs after attachMenu, so these views exist in the chosen layout.
            mMainLayoutRoot = (LinearLayout) findViewById(R.id.MainLayoutRoot);
            mFooterController = new ListFooterController();
            
            this.mActionbarLayout = findViewById(R.id.action_bar_cell);
            if(PreferenceManager.APPEARANCE.getMenuType() == eMenuType.REVEAL)
            {
                //set menu button
                ImageView btnSlide = (ImageView) mActionbarLayout.findViewById(R.id.menuButton);
                btnSlide.setVisibility(View.VISIBLE);
                // mutate keeps the tint from changing other users of the same drawable.
                btnSlide.getDrawable().mutate().setColorFilter(PreferenceManager.APPEARANCE.getApplicationGlobalColor(), PorterDuff.Mode.MULTIPLY);
            }

            mNewMenuController = new MainMenuController();
            
        }
        
        protected void createMenus()
        {
            mSearchActionItem = (ImageView)findViewById(R.id.searchButton);
            mSearchActionItem.setOnClickListener(mSearchOnClick);
            mSearchActionItem.getDrawable().mutate().setColorFilter(PreferenceManager.APPEARANCE.getApplicationGlobalColor(), PorterDuff.Mode.MULTIPLY);

            mMenusController =  new MenusController();

            // In REVEAL mode the action bar shows nothing extra; otherwise it shows only search.
            if (PreferenceManager.APPEARANCE.getMenuType() == eMenuType.REVEAL)
            {
                mMenusController.initActionbar(mMainLayoutRoot, eActionbarDisplayStates.NONE);
            }
            else
            {
                mMenusController.initActionbar(mMainLayoutRoot, eActionbarDisplayStates.SEARCH_ONLY); 
            }
        }
        
        protected void handleFreshActivity() {

            
            // A new helper is made for this instance, registered for connectivity, and given an
            // empty controller list.
            mActivityHelper = new ActivityHelper();
            mActivityHelper.setActivity(this);

            if(mActivityHelper != null)
            {
                
                ConnectivityManager.RegisterObserver(mActivityHelper);
            }
            
            mActivityHelper.setControllerList(new ArrayList<ListCellController>());   
            // The adapter is created but not yet set on the list; handleSearchTaskCallback
            // attaches it when results arrive.
            mListAdapter = new MSAListAdapter(this, mActivityHelper.getControllerList());
        }

        
        /**================================================================================
         *  SEARCH
         *================================================================================*/
        protected void search(String query) {

            if (query == null || query.equals(""))
            {
                return;
            }

            SearchQueryTask searchAsyncTask = new SearchQueryTask(this, true);
            searchAsyncTask.AddCallback(mSearchTaskCallback);
            // The helper stores the task so GetTask can return it for dispatch below.
            mActivityHelper.SetTask(searchAsyncTask);

            try {
                // Form-encodes the query, e.g. "red car" becomes "red+car"; UTF-8 is a charset
                // every Java platform must support, so the catch path is not expected.
                query = URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String searchQuery = PlatformManagerWrapper.getSharedManager().getSearchUri() + query;
            
            // The task is dispatched through the helper with a connectivity check and the full
            // search URL.
            mActivityHelper.DispatchNewTaskWithConnectivityCheck(new TaskDispatcherHolder(this, mActivityHelper.GetTask(SearchQueryTask.class), searchQuery));
        }

        /**================================================================================
         *  DOWNLOAD
         *================================================================================*/
        public void LoadVisibleThumbnails()
        {
            // Child view i of the ListView is the row at adapter position start + i; e.g. first 4
            // and last 9 gives i = 0..5 and positions 4..9.
            int start = getListView().getFirstVisiblePosition();

            for(int i=0, j=getListView().getLastVisiblePosition()- getListView().getFirstVisiblePosition(); i<=j;i++){

                int adapterIndex = i + start;

                mListAdapter.executeDownload(adapterIndex, getListView().getChildAt(i));

            }
        }
        
        /**
         * First results replace the list: it is cleared, then filled.
         */
        protected void handleSearchTaskCallback(Object object) {

            try{

                if (object != null && object instanceof ArrayList<?>) 
                {
                    ArrayList<ListCellController> controllers = (ArrayList<ListCellController>) object;

                    mActivityHelper.getControllerList().clear();
                    mActivityHelper.getControllerList().addAll(controllers);

                    final SearchableActivity act = (SearchableActivity) mActivityHelper.getActivity();

                    act.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // No adapter means none was attached yet (a fresh start, or a rotation
                            // with no rows), so footer, adapter and scroll listener are attached
                            // once here.
                            if(act.getListView().getAdapter() == null)
                            {
                                act.mFooterController.HandleLoadMoreFooter(act.getListView(), SearchableActivity.class);
                                act.mListAdapter = new MSAListAdapter(act, mActivityHelper.getControllerList());
                                act.getListView().setAdapter(act.mListAdapter);
                                act.getListView().setOnScrollListener(act.mOnScrollListener);
                            }

                            act.mListAdapter.notifyDataSetChanged();

                            // Loaded now and again 1000 ms later, to catch rows laid out after the
                            // data change.
                            act.LoadVisibleThumbnails();
                            act.mMainLayoutRoot.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    act.LoadVisibleThumbnails();
                                }
                            }, 1000);
                            
                        }
                    });
                }
                else
                {
                    // A result that is not a list empties the rows and removes the footer.
                    mActivityHelper.getControllerList().clear();
                    mFooterController.RemoveListViewFooter(getListView());
                    mListAdapter.notifyDataSetChanged();
                }

            }catch(Exception e)
            {
                Log.i("DynamicLayoutUpdate", e.getMessage());
            }
        }

		@Override
		public SideMenuScrollView getRevealScrollView()
		{
			return this.mSideMenuScrollView;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			switch (keyCode) {

			case KeyEvent.KEYCODE_BACK:
				
				// The back key stores true under "BackButton" in DataManager, then gets default
				// handling.
				DataManager.SetObjByClass("BackButton", true);
				return super.onKeyDown(keyCode, event);

			default:
				return super.onKeyDown(keyCode, event);
			}

		}
		
	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	            super.onConfigurationChanged(newConfig);

	            // Called on the same instance, so the adapter is rebuilt from the helper's list
	            // without recreating the activity.
	            handleRotation();
	    }
}
