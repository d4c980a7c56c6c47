/*
 * Callback variant that also receives the object passed to NotifyCallbacksWithObject.
 */
package callbackmanager;

public interface ICallbackWithObject extends ICallback {
	public void Callback(Object theObject);
}
