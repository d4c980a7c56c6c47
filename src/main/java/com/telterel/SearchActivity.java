/*
 * Runs a text search and shows the results as a scrolling list, loading more results when the user
 * reaches the end. onCreate reads an optional "searchText" extra, finds the views, wires the
 * search controls and action bar, then either creates a new ActivityHelper or reuses the one kept
 * across a rotation. search() URL-encodes the text, appends it to the platform search URI and
 * dispatches a SearchQueryTask through the helper. Its callback replaces the helper's controller
 * list, which backs the list adapter, while the load-more callback appends to that same list.
 * Thumbnails are fetched only for visible rows, after focus changes, idle scrolls and list
 * updates.
 */
package com.telterel;

import PlatformManager.PlatformManagerWrapper;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import asynctasks.SearchQueryTask;

import callbackmanager.ICallbackWithObject;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import controllers.ListCellController;
import controllers.ListFooterController;
import controllers.MenusController;

import dataalgorithms.SearchQueryDataAlgorithm;

import enums.eActionbarDisplayStates;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import networking.ConnectivityManager;
import networking.TaskDispatcherHolder;

import preferencesmanager.PreferenceManager;

import utils.MSAListAdapter;

public class SearchActivity extends MSAActivity  {
	/**
	 * Holds the running task and the result list; it outlives a rotation through
	 * onRetainNonConfigurationInstance and is a connectivity observer from onResume until onStop.
	 */
	protected ActivityHelper mActivityHelper = null;
	protected EditText mSearchEditTextView= null;
	private ImageView mCancelSearch = null;
	private ImageView mSearchButton = null;
	
	protected MSAListAdapter mListAdapter = null;
	protected ListView mMainPageList = null;
		
	private ListFooterController mFooterController = null;
	
	protected RelativeLayout mMainLayoutRoot = null;
	protected MenusController mMenusController = null;
	
	private String mSearchText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
						
		try
		{
			// getStringExtra returns null when the extra is absent, which the check further down
			// allows for.
			mSearchText = this.getIntent().getStringExtra("searchText");
		}
		catch(Exception e)
		{
			mSearchText= "";
		}
		// initControls must run first, because initFields and createMenus use the views it finds.
		initControls();
		initFields();
		createMenus();
		
		
		// Non-null only when an earlier instance handed back its helper during a configuration
		// change.
		if((mActivityHelper =  (ActivityHelper)getLastNonConfigurationInstance()) == null)
		{
			handleFreshActivity();
		} 
		else
		{
			handleRotation();
		}
		
		// This runs only after the helper is set up, because search() dispatches through
		// mActivityHelper. After a rotation the retained helper already holds the results.
		if(mSearchText != "" && mSearchText != null)
		{
			// The keyboard stays hidden because the box is being filled from the extra.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		    mSearchEditTextView.setText(mSearchText);
			if(getLastNonConfigurationInstance() == null)
				search(mSearchText);
		}
	}
	
	

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Paired with DeActivateImages in onStop.
		PreferenceManager.ActivateImages(mMainLayoutRoot);
		
		if(mActivityHelper != null)
		{
			// Paired with UnRegisterObserver in onStop.
			ConnectivityManager.RegisterObserver(mActivityHelper);
		}
				
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus)
		{
			// Regaining focus can leave visible rows without images, so they are requested again.
			LoadVisibleThumbnails();
		}

	
	}

	@Override
	public void setLayout() {	
		setLayoutResource(R.layout.search_layout);
	}



	@Override
	protected void onStop() {
		super.onStop();
		
		PreferenceManager.DeActivateImages(mMainLayoutRoot); 
		
		if(mActivityHelper != null)
		{
			ConnectivityManager.UnRegisterObserver(mActivityHelper);
		}
	}

	
	
	/**
	 * The search button and the keyboard's search action both search the current text; the cancel
	 * image only clears the box and leaves results and any running task untouched.
	 */
	private void initFields() {
		mFooterController = new ListFooterController();
		
		mSearchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search(mSearchEditTextView.getText().toString());
			}
		});

		mCancelSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view)
			{
				mSearchEditTextView.setText("");
			}
		});

		mSearchEditTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mSearchEditTextView.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
			    // Returning true consumes only the search action; any other action falls through
			    // to default handling.
			    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			    	search(mSearchEditTextView.getText().toString());
			    	handled = true;
			    }
			    return handled;
			}
		});
	}
	
	
	
	/*
	 * 
	 * Starts a search for the given text, e.g. when the user presses the search image or the
	 * keyboard's search action, or when the activity is opened with a search text
	 * 
	 */
	protected void search(String pSearchValue)
	{
		// Empty input returns before any task is made, so the previous results stay on screen.
		if(pSearchValue == null || pSearchValue.equals(""))
		{
			return;
		}

		SearchQueryTask searchAsyncTask = new SearchQueryTask(this, true);
		
		searchAsyncTask.AddCallback(mSearchTaskCallback);
		
		// Replace previous search task with current, new one
		mActivityHelper.SetTask(searchAsyncTask);
		
		try {
			// Encoding keeps the query valid in a URL, e.g. "red car" becomes "red+car"; if
			// encoding fails, the raw text is appended.
			pSearchValue = URLEncoder.encode(pSearchValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String searchQuery = PlatformManagerWrapper.getSharedManager().getSearchUri() + pSearchValue;
		
		// The task is read back from the helper by class, which yields the one just set.
		mActivityHelper.DispatchNewTaskWithConnectivityCheck(new TaskDispatcherHolder(SearchActivity.this, 
					 mActivityHelper.GetTask(SearchQueryTask.class), searchQuery));
	}

	
	/**
	 * Appends the next page to the existing results instead of replacing them; null or non-list
	 * results are ignored.
	 */
	protected ICallbackWithObject mLoadMoreSearchTaskCallback = new ICallbackWithObject() {
		
		@Override
		public void Callback(Object result) {
			try
			{
				if(result != null && result instanceof ArrayList<?>)
				{
						final ArrayList<ListCellController> returnedListItemsList = (ArrayList<ListCellController>) result;
						
						// The shared list is changed on the callback's thread, and the adapter is
						// only told afterwards on the UI thread.
						mActivityHelper.getControllerList().addAll(returnedListItemsList);
	
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								mFooterController.HandleLoadMoreFooter(mMainPageList, SearchActivity.class);
								
								mListAdapter.notifyDataSetChanged();
								
								// Posting delays the thumbnail load until the list has laid out
								// the new rows.
								mMainPageList.post(new Runnable() {
									
									@Override
									public void run() {
										LoadVisibleThumbnails();
										
									}
								});
							}
						});	
											
						
				
				}
			}
			catch(Exception e)
			{
				// Any failure while handling the page is logged and swallowed.
				Log.i("DynamicLayoutUpdate", e.getMessage());
			}
		}
		
		@Override
		public void Callback() 
		{
		}
	};
	
	
	/**
	 * Closes the global menu once scrolling starts while it is shown, and loads thumbnails when
	 * scrolling stops.
	 */
	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(mMenusController != null)
			{
				if(mMenusController.IsGlobalMenuVisible())
				{
					if(scrollState != SCROLL_STATE_IDLE)
					mMenusController.CloseOptionsMenu();
				}
			}
			
			if(scrollState == SCROLL_STATE_IDLE)
			{
				LoadVisibleThumbnails();
			}

		}
	
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	        // Reached the end of the list, load more results
	        if(((firstVisibleItem + visibleItemCount) == totalItemCount))
	        {
	        	mFooterController.HandleLoadMoreFooterAction(mActivityHelper, new SearchQueryDataAlgorithm(SearchActivity.class), mLoadMoreSearchTaskCallback, SearchActivity.this);
	        }
			
		}
		
		
	};
	
	/**
	 * Child views are indexed from the first visible row, so child i matches adapter position
	 * start+i; with rows 20 to 24 visible, j is 4 and children 0 to 4 map to positions 20 to 24.
	 */
	public void LoadVisibleThumbnails()
	{
		int start = mMainPageList.getFirstVisiblePosition();
		
		for(int i=0, j = (mMainPageList.getLastVisiblePosition() - mMainPageList.getFirstVisiblePosition());i<=j;i++){ 
	         int position = start+i;
	         View tempChild = mMainPageList.getChildAt(i);
	         
	         mListAdapter.executeDownload(position, tempChild);
	    } 
	}

	
	protected ICallbackWithObject mSearchTaskCallback = new ICallbackWithObject()
	{

		@Override
		public void Callback() {
		}

		@Override
		public void Callback(Object result) 
		{
			handleSearchTaskCallback(result);	
		}		
	};


	/**
	 * Clears the list before filling it, so a new search replaces the old results rather than
	 * adding to them.
	 */
	protected void handleSearchTaskCallback(Object result) {
		try
		{
			if(result != null && result instanceof ArrayList<?>)
			{
					final ArrayList<ListCellController> returnedListItemsList = (ArrayList<ListCellController>) result;
					
					
					mActivityHelper.getControllerList().clear();
					
					mActivityHelper.getControllerList().addAll(returnedListItemsList);

					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							// The keyboard is hidden once results arrive so the list is not
							// covered.
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mSearchEditTextView.getWindowToken(), 0); 

							
							mFooterController.HandleLoadMoreFooter(mMainPageList, SearchActivity.class);
							
							
							// After a fresh start the list has no adapter until the first results
							// come back, so the adapter and scroll listener are attached once
							// here.
							if(mMainPageList.getAdapter() == null)
							{
								mMainPageList.setAdapter(mListAdapter);
								mMainPageList.setOnScrollListener(mOnScrollListener);
							}
							
							
							mListAdapter.notifyDataSetChanged();
							
							mMainPageList.post(new Runnable() {
								
								@Override
								public void run() {
									LoadVisibleThumbnails();
									
								}
							});
						}
					});	
										
					
			
			}
		}
		catch(Exception e)
		{
			Log.i("DynamicLayoutUpdate", e.getMessage());
		}
		
	}

	/**
	 * The action bar is built on the root layout found in initControls, in the NONE display state.
	 */
	protected void createMenus() {
		mMenusController = new MenusController();
		mMenusController.initActionbar(mMainLayoutRoot, eActionbarDisplayStates.NONE);	
	}




	private void initControls() {
		
		
		
		mMainPageList = (ListView)findViewById(R.id.MainPageList);
		
		
		
		mMainLayoutRoot = (RelativeLayout)findViewById(R.id.MainLayoutRoot);
		
		// The search box may sit inside the side menu view rather than the main layout.
		if(mSideMenuAppView != null)
			mSearchEditTextView= (EditText)mSideMenuAppView.findViewById(R.id.searchBox);
		else
			mSearchEditTextView= (EditText)findViewById(R.id.searchBox);

		mSearchButton = (ImageView)findViewById(R.id.search_image); 
		mCancelSearch = (ImageView)findViewById(R.id.cancel_search); 
		
		
	}
	
	 @Override
		public Object onRetainNonConfigurationInstance() {	 
			// Whatever is returned here comes back from getLastNonConfigurationInstance in the
			// next onCreate.
			return mActivityHelper;
		}	 
		 
		/**
		 * Rebuilds the adapter over the retained list so earlier results show at once, then lets
		 * the helper hand any running task back.
		 */
		protected void handleRotation()
		{
			if(mActivityHelper.getControllerList() != null)
			{
				mListAdapter = new  MSAListAdapter(SearchActivity.this, mActivityHelper.getControllerList());
				
				mMainPageList.setAdapter(mListAdapter);
				mMainPageList.setOnScrollListener(mOnScrollListener);
			}
			
			mActivityHelper.HandleTaskAfterRotation(this, mUpdateTaskAfterRotationCallback);
			
		}
		
		/**
		 * The adapter is built over the empty list but stays detached from the ListView until the
		 * first search result arrives.
		 */
		protected void handleFreshActivity() {
			
			// no retained data, start with an empty list
			mActivityHelper = new ActivityHelper();
	
			if(mActivityHelper != null)
			{
				ConnectivityManager.RegisterObserver(mActivityHelper);
			}
	
			mActivityHelper.setControllerList(new ArrayList<ListCellController>());
			 mListAdapter = new  MSAListAdapter(SearchActivity.this, mActivityHelper.getControllerList());
		}	 
		
		/**
		 * A retained SearchQueryTask still reports to the old instance, so its callbacks are
		 * dropped, this instance's callback is added and its context is pointed here; other
		 * AsyncTask types are left unchanged.
		 */
		ICallbackWithObject mUpdateTaskAfterRotationCallback = new ICallbackWithObject() {
			
			@Override
			public void Callback(Object result) {
				if(result != null)
				{
					if(result instanceof AsyncTask<?, ?, ?>)
					{
						// A running search task has to report to this new activity instance
						if(result instanceof SearchQueryTask)
						{
							SearchQueryTask task = (SearchQueryTask)result;
							task.RemoveCallbacks();
							task.AddCallback(mSearchTaskCallback);
							task.setContext(SearchActivity.this);
						}
					}
				}
			}
			
			@Override
			public void Callback() {
			}
		};
	
}
