/*
 * Holds a link's rel, type, href and title as strings, each null until its setter runs; nothing
 * here checks or parses them.
 */
package models;

public class Link extends MSAObj {
	
	private String mRel;
	private String mType;
	private String mHref;
	private String mTitle;
	
	
	public String getRel() {
		return mRel;
	}
	
	public void setRel(String mRel) {
		this.mRel = mRel;
	}

	
	public String getType() {
		return mType;
	}

	public void setType(String mType) {
		this.mType = mType;
	}
	

	
	public String getHref() {
		return mHref;
	}

	public void setHref(String mHref) {
		this.mHref = mHref;
	}

	

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

}
