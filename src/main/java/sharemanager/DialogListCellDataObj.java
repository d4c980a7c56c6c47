/*
 * A mutable bean filled through its setters; both fields stay null until set, and the getters
 * return exactly what was stored.
 */
package sharemanager;

import android.graphics.drawable.Drawable;

/**
 * One row of the share chooser: a label and an icon.
 */
public class DialogListCellDataObj {
	private String mTitle;
	private Drawable mSideImage;
	
	public void setTitle(String title) {
		this.mTitle = title;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setSideImage(Drawable sideImage) {
		this.mSideImage = sideImage;
	}
	public Drawable getSideImage() {
		return mSideImage;
	}
}
