/*
 * Collects the six form fields for posting a comment without logging in, then joins them into one
 * URL-encoded form body in FieldsToHttpPostParamsString. The keys always come in the same order:
 * author, email, comment, comment_parent, comment_post_ID, website. Fields are read only when the
 * string is built, so callers set them first, and building again after a change gives the new
 * values. Unlike the logged-in bundle, the result starts with the author key, not with an
 * ampersand.
 */
package models;

import interfaces.IPostParamaterBundle;

import PlatformManager.WordPressDotComPlatformManager;

public class LoggedOutNewCommentParams implements IPostParamaterBundle {

	private String mAuthor= null;
	private String mEmail= null;
	private String mComment = null;
	private String mComment_parent = null;
	/**
	 * Id of the post that receives the comment, sent under the key comment_post_ID.
	 */
	private String mComment_post_ID = null;
	private String mWebsite = null;
	
	/* (non-Javadoc)
	 * @see interfaces.IPostParamaterBundle#FieldsToHttpPostParamsString()
	 */
	@Override
	public String FieldsToHttpPostParamsString() {
		// Values are URL-encoded, so '&', '=' or '+' in them stay part of the value. A null field,
		// for example an unset website, appears as "website=null".
		return "author=" + WordPressDotComPlatformManager.encodeFormValue(this.getAuthor()) + "&email=" + WordPressDotComPlatformManager.encodeFormValue(this.getEmail()) + "&comment=" + WordPressDotComPlatformManager.encodeFormValue(this.getComment()) + "&comment_parent=" + WordPressDotComPlatformManager.encodeFormValue(this.getComment_parent()) + "&comment_post_ID=" + WordPressDotComPlatformManager.encodeFormValue(this.getComment_post_ID()) + "&website=" + WordPressDotComPlatformManager.encodeFormValue(this.getWebsite());
	}
	
	public void setAuthor(String author) {
		this.mAuthor = author;
	}

	public String getAuthor(){
		return this.mAuthor;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public String getEmail(){
		return this.mEmail;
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
	
	public void setWebsite(String website){
		this.mWebsite = website;
	}
	
	public String getWebsite(){
		return this.mWebsite;
	}
	
}
