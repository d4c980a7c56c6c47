/*
 * Declares a single no-argument cleanUp call for implementers to define.
 */
package interfaces;

public interface IClean {
	void cleanUp();
}
