package models;

import interfaces.IPostParamaterBundle;

import PlatformManager.WordPressDotComPlatformManager;

public class LoggedInNewCommentParams implements IPostParamaterBundle {

	private String mComment = null;
	private String mComment_parent = null;
	private String mComment_post_ID = null;
	
	/* (non-Javadoc)
	 * @see interfaces.IPostParamaterBundle#FieldsToHttpPostParamsString()
	 */
	@Override
	public String FieldsToHttpPostParamsString() {
		// The string begins with '&'. Values are URL-encoded, so '&', '+' or '%' in them stay part
		// of the value, and a null field appears as the literal text "null".
		return "&comment=" + WordPressDotComPlatformManager.encodeFormValue(this.getComment()) + "&comment_parent=" + WordPressDotComPlatformManager.encodeFormValue(this.getComment_parent()) + "&comment_post_ID=" + WordPressDotComPlatformManager.encodeFormValue(this.getComment_post_ID());
	}

	public void setComment(String comment) {
		this.mComment = comment;
	}

	public String getComment(){
		return this.mComment;
	}
	
	public void setComment_parent(String comment_parent) {
		this.mComment_parent = comment_parent;
	}

	public String getComment_parent(){
		return this.mComment_parent;
	}
	
	public void setComment_post_ID(String comment_post_ID) {
		this.mComment_post_ID = comment_post_ID;
	}

	public String getComment_post_ID(){
		return this.mComment_post_ID;
	}
	
	
}
