/*
 * Navigation entry of three public strings, type, show and url, kept as raw text with no checks;
 * each stays null until set.
 */
package models;

public class Navigation extends MSAObj {

	public String mType;
	
	public String mShow;
	
	public String mUrl;
	
	public String getType() {
		return mType;
	}

	public void setType(String mType) {
		this.mType = mType;
	}
	
	public String getShow() {
		return mShow;
	}

	public void setShow(String show) {
		this.mShow = show;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

}
