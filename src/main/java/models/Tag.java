/*
 * A sidebar item whose type is set to TAG on construction.
 */
package models;

public class Tag extends SidebarItem
{
	public Tag()
	{
		setType(SidebarItem.eSidebarItemType.TAG);
	}
}
