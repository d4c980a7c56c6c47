/*
 * Contract for registering, removing and notifying callbacks; extending IClean adds cleanUp, which
 * CallbackManager leaves empty.
 */
package callbackmanager;

import interfaces.IClean;

import java.util.ArrayList;

public interface ICallbackManager extends IClean {
	public void AddCallback(ICallback theCallback);
	public void AddCallbacks(ArrayList<ICallback> arrayListCallbacks);
	public void NotifyCallbacks();
	public void NotifyCallbacksWithObject(Object theObject);
	public void RemoveCallbacks();
	public void RemoveCallback(ICallback theCallback);
}
