package models;

/**
 * A page SidebarItem object.
 */
public class Page extends SidebarItem {

	/**
	 * Fixes the type to PAGE for every Page instance.
	 */
	public Page() {
		super();
		this.setType(SidebarItem.eSidebarItemType.PAGE);
	}
}
