/*
 * Single no-argument notification hook that CallbackManager calls on each registered listener.
 */
package callbackmanager;

public interface ICallback {
	public void Callback();
}
