/*
 * Declares a single time source that implementers provide.
 */
package interfaces;

public interface IUnixTimeCounter {
	/**
	 * This call returns an int that represents the UNIX time elapsed
	 * @return int
	 */
	int returnUnixTime();
}
