/*
 * Holds one SidebarItem for a list cell; GetDisplayData hands the adapter that same item, or null
 * until setSidebarItem is called.
 */
package controllers;

import models.SidebarItem;

/**
 * Controller class for Sidebar view.
 * Manages the SidebarItem model
 * 
 */
public class SidebarItemController extends ListCellController {
	
	public SidebarItemController()
	{
		super();
	}
	
	private SidebarItem mSidebarItem = null;

	@Override
	public Object GetDisplayData() {
		return getSidebarItem();
	}
	public void setSidebarItem(SidebarItem sidebarItem) {
		mSidebarItem = sidebarItem;
	}
	public SidebarItem getSidebarItem() {
		return mSidebarItem;
	}
}
