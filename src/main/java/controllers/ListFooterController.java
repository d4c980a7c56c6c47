/*
 * Manages a ListView's "load more" footer and makes sure only one LoadMoreTask runs at a time.
 * HandleLoadMoreFooter adds or removes the footer depending on whether PageManager reports a next
 * page for a class key. HandleLoadMoreFooterAction starts a task only when none is starting or
 * active and a next page exists. mIsTaskStarting is set when a task is requested, and
 * TaskDispatched clears it by marking the task active. When the task ends, the post-load callback
 * unregisters this observer and clears the active flag.
 */
package controllers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import asynctasks.LoadMoreTask;

import callbackmanager.ICallback;
import callbackmanager.ICallbackWithObject;

import com.telterel.ActivityHelper;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import dataalgorithms.IDataAlgorithm;

import interfaces.IClean;

import networking.ConnectivityManager;
import networking.IConnectivityManagerObserver;
import networking.TaskDispatcherHolder;

import pagemanager.PageManager;

/**
 * Class that handles list footer holding the loading view
 */
public class ListFooterController implements IClean, IConnectivityManagerObserver
{
	/**
	 * Inflated once and reused across add and remove calls until cleanUp drops it.
	 */
	private View mFooterView = null;
	private boolean mHasNextPage = true;
	private boolean mIsTaskActive = false;
	private boolean mIsTaskStarting = false;
	
	/**
	 * Added as the task's second callback, after the caller's callback.
	 */
	ICallback mPostLoadMoreCallback = new ICallback() {  
        public void Callback() {  
        		ConnectivityManager.UnRegisterObserver(ListFooterController.this);
        		setIsTaskActive(false);
        }  
    };

	/**
	 * Add the footer view to the list
	 */
	public void AddListViewFooter(ListView list) {
		if(null != list)
		{
			// Only adds when the list has no footer at all, so any other footer also blocks adding
			// this one.
			if(list.getFooterViewsCount() == 0)
			{
				if(null == mFooterView)
				{
				    mFooterView = LayoutInflater.from(list.getContext()).inflate(R.layout.footer_loading_view, null);
				}
				
				try {
					list.addFooterView(mFooterView);						
				} catch (Exception ex) {

				}
			}
		}
	}

	/**
	 * Remove the footer view from the list
	 */
	public void RemoveListViewFooter(ListView list)
	{
		if(null != list && list.getFooterViewsCount() > 0)
		{
			if(null != mFooterView)
			{
				try {
					list.removeFooterView(mFooterView);
				} catch (Exception e) {
					Log.i("ListFooterController",e.getMessage());
				}
			}
		}
	}

	public void HandleLoadMoreFooter(ListView list, Class<?> pageManagerClassKey) 
	{		
		if(PageManager.isNextPageExist(pageManagerClassKey))
		{
			AddListViewFooter(list);
			setHasNextPage(true);
		}
		else 
		{
			RemoveListViewFooter(list);
		}
	}

	public void HandleLoadMoreFooterAction(ActivityHelper activityHelper, IDataAlgorithm algoManage, ICallbackWithObject callbackWithObject, Activity activity) 
	{		
		// isNextPageExist runs last and may ask PageManager again, resetting mHasNextPage.
		if(!isIsTaskActive() && !mIsTaskStarting && isNextPageExist(activity.getClass()))
		{
			mIsTaskStarting = true;
			OnFooterClickAction(activityHelper,algoManage,callbackWithObject,activity);
		}
	}
	
	/**
	 * After this, the next AddListViewFooter inflates a new view.
	 */
	public void cleanUp() {
		mFooterView = null;
	}

	public boolean isNextPageExist(Class<?> nextPageClassKey) {		
		if(isHasNextPage())
		{
			setHasNextPage(PageManager.isNextPageExist(nextPageClassKey));			
		}
		
		// Both branches return the current value. Once it is false, PageManager is not asked again
		// until HandleLoadMoreFooter sets it back to true.
		return isHasNextPage() ? isHasNextPage() : setHasNextPage(false);
	}

	public void setIsTaskActive(boolean isTaskActive) 
	{
		mIsTaskActive = isTaskActive;
		// Only true clears the starting flag; false leaves it unchanged.
		if(isTaskActive) {
			mIsTaskStarting = false;
		}
	}

	public boolean isIsTaskActive() {
		return mIsTaskActive;
	}

	public boolean setHasNextPage(boolean hasNextPage) {
		mHasNextPage = hasNextPage;
		return mHasNextPage;
	}

	public boolean isHasNextPage() 
	{
		return mHasNextPage;
	}

	public void OnFooterClickAction(ActivityHelper activityHelper, IDataAlgorithm algoManage, ICallback callback, Context ctx) 
	{		
		LoadMoreTask loadMoreTask = new LoadMoreTask();
		loadMoreTask.AddCallback(callback);
		loadMoreTask.AddCallback(mPostLoadMoreCallback);
		// ctx must be an Activity because of this cast; its class is the page key.
		loadMoreTask.setNextPageClassKey(((Activity)ctx).getClass());
		loadMoreTask.setDataAlgorithm(algoManage);		
				
		activityHelper.SetTask(loadMoreTask);
		// Registered before dispatch so that TaskDispatched can mark the task active.
		ConnectivityManager.RegisterObserver(this);
		activityHelper.DispatchNewTaskWithConnectivityCheck(new TaskDispatcherHolder(ctx,activityHelper.GetTask(LoadMoreTask.class),(Object[])null));
	}

	public void TaskDispatched(Class<?> taskClass) {	
		setIsTaskActive(true);
	}

	public void TaskAllreadyDispatched(Class<?> taskClass) {

	}
}
