/*
 * Sidebar entry tagged with the archive type, carrying a result count that stays zero until a
 * caller sets it.
 */
package models;

public class Archive extends SidebarItem {
	
	private int mTotal_results_blogger;

	public Archive() {
		super();
		mTotal_results_blogger = 0;
		this.setType(eSidebarItemType.ARCHIVE);
	}
	
	public int getTotal_results_blogger() {
		return mTotal_results_blogger;
	}

	public void setTotal_results_blogger(int total_results_blogger) {
		this.mTotal_results_blogger = total_results_blogger;
	}
	
}
