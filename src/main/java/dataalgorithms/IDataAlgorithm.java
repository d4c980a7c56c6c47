/*
 * Declares the conversion that DataManager applies to a parsed response, as chosen by the platform
 * manager.
 */
package dataalgorithms;

/**
 * Turns a parsed root object into what its screen's list needs. The implementations here return a
 * list of cell controllers or null.
 */
public interface IDataAlgorithm {
	public Object HandleDataObject(Object o);
}
