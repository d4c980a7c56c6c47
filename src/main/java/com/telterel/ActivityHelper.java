/*
 * Tracks one screen's background tasks in three stages, each keyed by task class so there is at
 * most one per class: holders queued for a connectivity check, stored task instances, and a list
 * of classes marked running. The observer methods move a class from the queue to running
 * (TaskDispatched) or drop it from running (TaskAllreadyDispatched). Tasks implementing
 * IActivityHelperNotifier get a handler that removes their class from the running list and task
 * map. HandleTaskAfterRotation passes each queued task, then each running task, to a callback and
 * re-dispatches the queued holders with a new context.
 */
package com.telterel;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import callbackmanager.ICallback;
import callbackmanager.ICallbackWithObject;

import controllers.ListCellController;

import interfaces.IClean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import networking.ConnectivityManager;
import networking.IConnectivityManagerObserver;
import networking.TaskDispatcherHolder;

public class ActivityHelper  implements IClean, IConnectivityManagerObserver{
	private Class<?> mActivityClass = null;
	private Map<Class<?>, AsyncTask> mTaskMap = null;
	private Map<Class<?>, ICallback> mTaskCallbacksMap = null;
	private ArrayList<Class<?>> mCurrentRunningTask = null;
	private Map<Class<?>,TaskDispatcherHolder> mPreRunningTasks = null;
	private ArrayList<ListCellController> mControllerList = null;
	private Activity mActivity = null;
	
	/**
	 * Shared detach handler: given a task class it removes it from the running list and the task
	 * map; the no-argument form does nothing.
	 */
	ICallbackWithObject mDetachTaskFromRunningList = new ICallbackWithObject() {
		
		@Override
		public void Callback() {
		}
		
		@Override
		public void Callback(Object taskClass) {
			if (taskClass instanceof Class && taskClass !=null && mCurrentRunningTask!=null) {
				mCurrentRunningTask.remove(taskClass);
				mTaskMap.remove(taskClass);
			}
		}
	};
	
	public Activity getActivity() {
		return mActivity;
	}

	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	public void setControllerList(ArrayList<ListCellController> controllerList) {
		this.mControllerList = controllerList;
	}
	
	public ArrayList<ListCellController> getControllerList() {
		if (mControllerList == null) {
			mControllerList = new ArrayList<ListCellController>();
		}
		return mControllerList;
	}
	
	public void setTaskMap(Map<Class<?>, AsyncTask> taskMap) {
		mTaskMap = taskMap;
	}

	public Map<Class<?>, AsyncTask> getTaskMap() {
		if (mTaskMap == null) {
			mTaskMap = new HashMap<Class<?>, AsyncTask>();
		}
		return mTaskMap;
	}
	
	public AsyncTask GetTask(Class<?> taskClass) {
		return getTaskMap().get(taskClass);
	}
	
	public void SetTask(AsyncTask theTask) {
		// Keyed by runtime class, so a second task of the same class is ignored until the detach
		// handler or cleanUp removes the stored one.
		if (theTask != null && ! getTaskMap().containsKey(theTask.getClass())) {
			getTaskMap().put(theTask.getClass(), theTask);
		}
	}

	public void SetTaskAsRunning(Class<?> theRunningTaskClass) {
		if (mCurrentRunningTask == null) {
			mCurrentRunningTask =new ArrayList<Class<?>>();
		}
		//a notifying task detaches itself from the running list when it finishes
		if (GetTask(theRunningTaskClass) instanceof IActivityHelperNotifier) {
			((IActivityHelperNotifier) GetTask(theRunningTaskClass)).TaskFinishedNotifier(mDetachTaskFromRunningList);
		}
		// The class is added even when no task of that class is stored, and without a duplicate
		// check; marking it twice lists it twice, and one detach removes only one entry.
		mCurrentRunningTask.add(theRunningTaskClass);
	}
	
	public void DispatchNewTaskWithConnectivityCheck(TaskDispatcherHolder holder) {
		// A class already waiting in the queue is not queued again, so a second dispatch of the
		// same class before TaskDispatched is dropped.
		if (holder != null && holder.getTask() != null && !getPreRunningTasks().containsKey(holder.getTask().getClass())) {
			getPreRunningTasks().put(holder.getTask().getClass(),holder);
			ConnectivityManager.DispatchNewTaskWithConnectivityCheck(holder);
		}
	}
	
	protected void HandleTaskAfterRotation(Context ctx, ICallbackWithObject callback) {
		Map<Class<?>, TaskDispatcherHolder> saved = getPreRunningTasks();
		// Queued tasks are reported before being dispatched again; GetTask can return null for a
		// running class whose task was never stored with SetTask.
		if (saved.size()>0) {
			for (Map.Entry<Class<?>, TaskDispatcherHolder> entry : saved
					.entrySet()) {
				callback.Callback(entry.getValue().getTask());
			}
			reDispatchQueuedTasksWithConnectivityCheck(ctx);
		}
		
		ArrayList<Class<?>> runningTaskArray = GetRunningTasks();
		for (Class<?> theTaskClass : runningTaskArray) {
			callback.Callback(GetTask(theTaskClass));
		}
	}
	
	private void reDispatchQueuedTasksWithConnectivityCheck(Context ctx) {
		for (Map.Entry<Class<?>, TaskDispatcherHolder> entry : getPreRunningTasks().entrySet()) {
			// Each holder gets the passed context before dispatch instead of the one it was queued
			// with.
			entry.getValue().setCtx(ctx);
			ConnectivityManager.DispatchNewTaskWithConnectivityCheck(entry.getValue());
		}
	}
	
	public boolean IsTaskRunning(Class<?> runningTask) {
		// A null list means nothing was marked running, so this answers false without allocating.
		return mCurrentRunningTask == null ? false: mCurrentRunningTask.contains(runningTask);
	}
	
	public ArrayList<Class<?>> GetRunningTasks() {
		if (mCurrentRunningTask == null) {
			mCurrentRunningTask =new ArrayList<Class<?>>();
		}
		return mCurrentRunningTask;
	}

	@Override
	public void cleanUp() {
		if (mTaskMap != null) {
			mTaskMap.clear();
		}
		
		if (mTaskCallbacksMap!=null) {
			mTaskCallbacksMap.clear();
		}
		
		if (mCurrentRunningTask!=null) {
			mCurrentRunningTask.clear();
		}
		
		getControllerList().clear();
		
		mTaskMap = null;
		mCurrentRunningTask = null;
		mTaskCallbacksMap = null;
		mControllerList = null;
	}

	public void setTaskCallbacksMap(Map<Class<?>, ICallback> taskCallbacksMap) {
		mTaskCallbacksMap = taskCallbacksMap;
	}
	
	public Map<Class<?>, ICallback> getTaskCallbacksMap() {
		// Unlike the other getters this may return null until AddCallbackToTask or the setter
		// creates the map.
		return mTaskCallbacksMap;
	}
	
	
	public void AddCallbackToTask(Class<?> clazz, ICallback theCallback) {
		AsyncTask theTask = GetTask(clazz);
		// A callback is recorded only when a task of that class is stored; a later call for the
		// same class replaces the earlier callback.
		if (theTask!=null) {
			if (mTaskCallbacksMap == null) {
				mTaskCallbacksMap = new HashMap<Class<?>, ICallback>();
			}
			
			mTaskCallbacksMap.put(clazz, theCallback);
		}
	}

	public void setActivityClass(Class<?> activityClass) {
		mActivityClass = activityClass;
	}
	
	public Class<?> getActivityClass() {
		return mActivityClass;
	}

	@Override
	public void TaskDispatched(Class<?> dispatchedTask) {
		// Removing from the queue first keeps a class out of both stages at once and lets a later
		// dispatch of the same class be queued again.
		getPreRunningTasks().remove(dispatchedTask);
		SetTaskAsRunning(dispatchedTask);
	}

	public void setPreRunningTasks(Map<Class<?>, TaskDispatcherHolder> preRunningTasks) {
		this.mPreRunningTasks = preRunningTasks;
	}
	
	/**
	 * Only the lazy creation runs under the lock; the initial capacity of 3 only sizes the
	 * HashMap.
	 */
	public synchronized Map<Class<?>, TaskDispatcherHolder> getPreRunningTasks() {
		if (mPreRunningTasks == null) {
			mPreRunningTasks = new HashMap<Class<?>, TaskDispatcherHolder>(3);
		}
		
		return mPreRunningTasks;
	}

	@Override
	public void TaskAllreadyDispatched(Class<?> clazz) {
		// Handled like a finished task: the class leaves the running list and task map, but any
		// queued holder for it stays in the pre-running map.
		mDetachTaskFromRunningList.Callback(clazz);
	}
}
