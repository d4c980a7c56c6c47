/*
 * A serializable holder for a share's title, message and link. Being serializable lets it travel
 * as the "twitt" extra to the OAUTH activity.
 */
package sharemanager;

import java.io.Serializable;

public class ShareInfo implements Serializable {
	private String mShareTitle;
	private String mShareMsg;
	private String mShareLink;
	
	public ShareInfo(){
		
	}
	
	/**
	 * Copies the three string references; a null argument throws NullPointerException.
	 */
	public ShareInfo(ShareInfo f_ShareInfo){
		mShareLink = f_ShareInfo.getShareLink();
		mShareMsg = f_ShareInfo.getShareMsg();
		mShareTitle = f_ShareInfo.getShareTitle();
	}
	
	
	public void setShareTitle(String f_mShareTitle) {
		this.mShareTitle = f_mShareTitle;
	}
	public String getShareTitle() {
		return mShareTitle;
	}
	public void setShareMsg(String f_mShareMsg) {
		this.mShareMsg = f_mShareMsg;
	}
	public String getShareMsg() {
		return mShareMsg;
	}
	public void setShareLink(String f_mShareLink) {
		this.mShareLink = f_mShareLink;
	}
	public String getShareLink() {
		return mShareLink;
	}
}
