package controllers;

import models.Homepage;

/**
 * Displays the Homepage passed to setData. It is null until then.
 */
public class ListViewPagerController extends ListCellController 
{	
	private Homepage mData;

	/**
	 * Set the data object
	 */
	public void setData(Homepage data) 
	{
		mData = data;
	}
	
	/**
	 * Get the object that will display (data object)
	 */
	public Object GetDisplayData() 
	{
		return mData;
	}
}
