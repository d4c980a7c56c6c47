package controllers;

import models.Website;

/**
 * Controller class for the Website view.
 * Manage the Website model
 *
 */
public class WebsiteController extends ListCellController {
	
	private Website mWebsite = null;

	/**
	 * Display data is the Website model itself; it is null until setWebsite is called.
	 */
	@Override
	public Object GetDisplayData() {
		return mWebsite;
	}
	public void setWebsite(Website website) {
		mWebsite = website;
	}
	public Website getWebsite() {
		return mWebsite;
	}

}
