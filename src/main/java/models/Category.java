/*
 * Sidebar entry tagged with the category type, holding a term that stays null until set.
 */
package models;

public class Category extends SidebarItem {

	public String mTerm;
	
	public Category() {
		mTerm = null;
		this.setType(eSidebarItemType.CATEGORY);

	}
	
	public String getTerm() {
		return mTerm;
	}

	public void setTerm(String category_term) {
		this.mTerm = category_term;
	}
	
}
