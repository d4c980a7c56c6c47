package controllers;

import java.io.Serializable;

import wrappers.IWrapper;

/**
 * Abstract class implementing base functionality for all list cell controllers, can be extended
 * in case more functionality is required
 */
public abstract class ListCellController implements Serializable
{
	/**
	 * Must name an IWrapper class with a public no-argument constructor. Otherwise
	 * CreateWrapperInstance yields null.
	 */
	private Class<?> mWrapperClass = null;
	
	/**
	 * Get the wrapper's class
	 */
	public Class<?> GetWrapperClass() {
		return mWrapperClass;
	}
	
	/**
	 * Set the wrapper's class
	 */
	public void SetWrapperClass(Class<?> mWrapperClass) {
		this.mWrapperClass = mWrapperClass;
	}

	/**
	 * Display the data on the wrapper
	 */
	public void Display(Object dataObj, IWrapper wrapper) {
		// The wrapper must be non-null.
		wrapper.Display(dataObj);
	}

	/**
	 * Create wrapper instance from the saved class type
	 */
	public IWrapper CreateWrapperInstance() 
	{
		IWrapper wrapper = null;
		try {
			// Gives null if no class is set or if instantiation or the cast fails. Errors are
			// swallowed.
			wrapper = null == mWrapperClass ? null : (IWrapper)mWrapperClass.newInstance();
		} catch (Exception e) {
		}
		
		return wrapper;
	}
	
	/**
	 * Abstract method which will return the object which is going to be displayed
	 */
	public abstract Object GetDisplayData();
}
