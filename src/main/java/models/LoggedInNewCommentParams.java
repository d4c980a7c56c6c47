package models;

import interfaces.IPostParamaterBundle;

public class LoggedInNewCommentParams implements IPostParamaterBundle {

	private String mComment = null;
	private String mComment_parent = null;
	private String mComment_post_ID = null;
	
	/* (non-Javadoc)
	 * @see interfaces.IPostParamaterBundle#FieldsToHttpPostParamsString()
	 */
	@Override
	public String FieldsToHttpPostParamsString() {
		// The string begins with '&'. Values are joined as given, without URL encoding, and a null
		// field appears as the literal text "null".
		return "&comment=" + this.getComment() + "&comment_parent=" + this.getComment_parent() + "&comment_post_ID=" + this.getComment_post_ID();
	}

	public void setComment(String kid) {
		this.mComment = kid;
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
