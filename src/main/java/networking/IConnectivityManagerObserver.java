/*
 * Declares the two notices that ConnectivityManager sends its observers about each dispatched
 * task.
 */
package networking;

/**
 * Hears from ConnectivityManager which task classes it started, or found started already.
 */
public interface IConnectivityManagerObserver {
	public void TaskDispatched(Class<?> taskClass);
	public void TaskAllreadyDispatched(Class<?> taskClass);
}
