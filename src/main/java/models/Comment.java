/*
 * Comment record whose fields are plain strings, except for the formatted Spanned text and the
 * author Member; clone makes a copy that shares the Spanned text but gets its own Member.
 */
package models;

import android.text.Spanned;

public class Comment extends MSAObj implements Cloneable {

	private String mID;
	private String mPost_ID;
	private String mIsApproved;
	private String mPermalink;
	private String mTime;
	private String mUnix_time;
	private String mText;
	private Member mMember;
	private String mCommentDate;
	/**
	 * Formatted form of the comment text, kept alongside mText; clone passes this same reference,
	 * not a copy.
	 */
	private Spanned mSpannedText;

	
	public void setID(String id) {
		mID = id;
	}

	public String getID() {
		return mID;
	}

	public void setPost_ID(String post_ID) {
		this.mPost_ID = post_ID;
	}

	public String getPost_ID() {
		return mPost_ID;
	}
	
	public void setIsApproved(String isApproved) {
		mIsApproved = isApproved;
	}

	public String getIsApproved() {
		return mIsApproved;
	}
	
	public void setPermalink(String permalink) {
		mPermalink = permalink;
	}

	public String getPermalink() {
		return mPermalink;
	}
	

	public void setTime(String time) {
		mTime = time;
	}

	public String getTime() {
		return mTime;
	}
	

	public void setUnix_time(String unix_time) {
		mUnix_time = unix_time;
	}

	public String getUnix_time() {
		return mUnix_time;
	}
	
	public void setText(String text) {
		this.mText = text;
	}

	public String getText() {
		return mText;
	}

	
	public void setCommentDate(String commentDate) {
		this.mCommentDate = commentDate;
	}

	public String getCommentDate() {
		return mCommentDate;
	}

	public void setSpannedText(Spanned mSpannedText) {
		this.mSpannedText = mSpannedText;
	}

	public Spanned getSpannedText() {
		return mSpannedText;
	}
	
	
	public void setMember(Member member){
		this.mMember = member;
	}
	
	public Member getMember(){
		return this.mMember;
	}

	/**
	 * Copies every string field and the Spanned reference into a new Comment; the MSAObj children
	 * and ignore flag are not copied, so the clone starts with no children and the flag false.
	 */
	public Comment clone(){
		Comment outClone = new Comment();
		outClone.setCommentDate(this.getCommentDate());
		outClone.setID(this.getID());
		outClone.setIsApproved(this.getIsApproved());
		outClone.setPermalink(this.getPermalink());
		outClone.setPost_ID(this.getPost_ID());
		outClone.setSpannedText(this.getSpannedText());
		outClone.setText(this.getText());
		outClone.setTime(this.getTime());
		outClone.setUnix_time(this.getUnix_time());
		// A null member stays null on the clone; otherwise Member.clone gives it a separate
		// Member, so setting names or links on the clone's member leaves this one unchanged.
		if (this.getMember() != null){
			outClone.setMember(this.getMember().clone());
		}
		return outClone;
	}


}
