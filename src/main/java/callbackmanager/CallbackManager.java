/*
 * Keeps an ordered list of ICallback listeners, created on the first add, and calls them in
 * insertion order. The object variant reaches only listeners that also implement
 * ICallbackWithObject. A clone carries no listeners.
 */
package callbackmanager;

import java.util.ArrayList;

public class CallbackManager implements Cloneable, ICallbackManager {
	private ArrayList<ICallback> mCallbackList = null;

	@Override
	public void AddCallback(ICallback theCallback) {
		if (mCallbackList == null) {
			mCallbackList = new ArrayList<ICallback>();
		}
		if (theCallback != null) {
			// Removing before adding moves an already registered callback to the end instead of
			// listing it twice, so it fires once per notification.
			mCallbackList.remove(theCallback);
			mCallbackList.add(theCallback);
		}
	}

	@Override
	public void NotifyCallbacks() {
		if (mCallbackList != null) {
		// The loop walks the live list, so a callback must not add or remove listeners on this
		// manager while it is being notified.
		for (ICallback callback : mCallbackList) {
			callback.Callback();
		}
		}
	}

	public void NotifyCallbacksWithObject(Object theObject) {
		if (mCallbackList != null) {
		for (ICallback callback : mCallbackList) {
			if (callback instanceof ICallbackWithObject) {
				((ICallbackWithObject) callback).Callback(theObject);
			}
		}
		}
	}

	@Override
	public void cleanUp() {
	}

	@Override
	public void RemoveCallbacks() {
		if (mCallbackList != null) {
			mCallbackList.clear();
		}
	}

	@Override
	public void RemoveCallback(ICallback theCallback) {
		if (mCallbackList != null) {
			mCallbackList.remove(theCallback);
		}
	}

	public Object clone() {
		// the clone starts with an empty callback list
		return new CallbackManager();

	}

	@Override
	public void AddCallbacks(ArrayList<ICallback> arrayListCallbacks) {
		if (mCallbackList == null) {
			mCallbackList = new ArrayList<ICallback>();
		}
		if (arrayListCallbacks != null) {
			// Unlike AddCallback, the bulk add does no duplicate check, so a callback already
			// registered is then notified twice.
			mCallbackList.addAll(arrayListCallbacks);
		}
	}
}
