package controllers;

import models.ListTab;

public class ListTabController extends ListCellController
{
	private ListTab mListTab;
	
	/**
	 * Constructor
	 */
	public ListTabController() {
		
	}
	
	/**
	 * Constructor with parameter
	 */
	public ListTabController(ListTab listTab) {
		// The no-argument constructor leaves mListTab null. It must be set before either
		// UpdateCounter is called.
		mListTab = listTab;
	}
	
	/**
	 * Get the object that will display (data object)
	 */
	public Object GetDisplayData()
	{
		return mListTab;
	}

	/**
	 * Set the data object
	 */
	public void setListTab(ListTab listTab) {
		mListTab = listTab;
	}

	/**
	 * Get the data object
	 */
	public ListTab getListTab() {
		return mListTab;
	}
	
	/**
	 * Will set the value of counter for a specified tab
	 */
	public void UpdateCounter(int counterValue) 
	{
		mListTab.setTabCounter(counterValue);
	}
	
	/**
	 * will update the counter for a specified tab automatically (without adding a parameter) 
	 */
	public void UpdateCounter() {
		// Adds one, so 4 becomes 5.
		mListTab.setTabCounter(mListTab.getTabCounter()+1);
	}
}
