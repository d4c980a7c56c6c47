/*
 * Holds one post as plain strings (title, content, excerpt, links, comment data, times), along
 * with optional Spanned versions of title, content and excerpt and a Member. It is Serializable,
 * but the Spanned fields are transient and come back null. clone copies fields by hand through the
 * setters, and returnUnixTime turns mUnix_time into an int for IUnixTimeCounter.
 */
package models;

import android.text.Spanned;

import interfaces.IUnixTimeCounter;

import java.io.Serializable;

import utils.PostUtils;

public class Post extends MSAObj implements Serializable, Cloneable,
		IUnixTimeCounter {

	private static final long serialVersionUID = 6509569936015487189L;
	/**
	 * These fields are public, so they can be read directly as well as through the accessors.
	 * mComments_open and mFacebook_Comments default to the strings true and false rather than
	 * booleans, and every other field here starts null.
	 */
	public String mTime, mThumb_url, mTitle, mPermalink, mID, mComments_num,
			mComments_open = "true", mContent, mExcerpt,
			mComments_link, mImageUrl, mFacebook_Comments = "false",
			mUnix_time, mOriginal_link;
	private Member mMember;
	/**
	 * Spanned is not Serializable, so these are left out of a serialized Post and come back null.
	 */
	private transient Spanned mSpannedContent, mSpannedTitle, mSpannedExcerpt;
	/**
	 * Defaults to 0, and clone does not copy it.
	 */
	private int mScrollableHeight = 0;
	/**
	 * Starts null, is reached only through getReblog_key and setReblog_key, and is copied by
	 * clone.
	 */
	private String reblog_key = null;

	/**
	 * Param for image size.
	 */
	public enum UrlParamType {
		/**
		 * Chooses which dimension getThumb_url(int, UrlParamType) asks PostUtils to add to the
		 * thumbnail URL.
		 */
		ADD_WIDTH, ADD_HEIGHT
	}

	public String getTime() {
		return mTime;
	}

	public void setTime(String date) {
		this.mTime = date;
	}

	public String getThumb_url() {
		return mThumb_url;
	}

	public String getThumb_url(int size, UrlParamType urlParamType) {
		// Delegates to PostUtils.addSizeParamToString with the stored URL. mThumb_url itself is
		// not changed, since Strings are immutable.
		return PostUtils.addSizeParamToString(mThumb_url, urlParamType, size);
	}

	public void setThumb_url(String thumb_url) {
		this.mThumb_url = thumb_url;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getPermalink() {
		return mPermalink;
	}

	public void setPermalink(String permalink) {
		this.mPermalink = permalink;
	}

	public String getID() {
		return mID;
	}

	public void setID(String id) {
		this.mID = id;
	}

	public String getComments_num() {
		return mComments_num;
	}

	public void setComments_num(String comments_num) {
		this.mComments_num = comments_num;
	}

	public String getComments_open() {
		return mComments_open;
	}

	public void setComments_open(String comments_open) {
		this.mComments_open = comments_open;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
	}

	public String getExcerpt() {
		return mExcerpt;
	}

	public void setExcerpt(String excerpt) {
		this.mExcerpt = excerpt;
	}

	public String getComments_link() {
		return mComments_link;
	}

	public void setComments_link(String link) {
		this.mComments_link = link;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.mImageUrl = imageUrl;
	}

	public void setFacebook_comments(String s) {
		this.mFacebook_Comments = s;
	}

	public String getFacebook_comments() {
		return mFacebook_Comments;
	}

	@Override
	public Post clone() {
		// Builds a fresh Post through setters instead of calling super.clone. mMember and
		// mScrollableHeight are not copied, so the copy has a null member and a height of 0.
		// String and Spanned references are shared with the original.
		Post obj = new Post();

		obj.setComments_link(this.getComments_link());
		obj.setComments_num(this.getComments_num());
		obj.setComments_open(this.getComments_open());
		obj.setContent(this.getContent());
		obj.setExcerpt(this.getExcerpt());
		obj.setID(this.getID());
		obj.setImageUrl(this.getImageUrl());
		obj.setPermalink(this.getPermalink());
		obj.setThumb_url(this.getThumb_url());
		obj.setTime(this.getTime());
		obj.setTitle(this.getTitle());
		obj.setSpannedContent(this.getSpannedContent());
		obj.setSpannedExcerpt(this.getSpannedExcerpt());
		obj.setSpannedTitle(this.getSpannedTitle());
		obj.setFacebook_comments(this.getFacebook_comments());
		obj.setUnix_time(this.getUnix_time());
		obj.setOriginal_link(this.getOriginal_link());
		obj.setReblog_key(this.getReblog_key());

		return obj;
	}

	public void setUnix_time(String unix_time) {
		this.mUnix_time = unix_time;
	}

	public String getUnix_time() {
		return mUnix_time;
	}

	public void setSpannedTitle(Spanned mSpannedTitle) {
		this.mSpannedTitle = mSpannedTitle;
	}

	public Spanned getSpannedTitle() {
		return mSpannedTitle;
	}

	public void setSpannedContent(Spanned mSpannedContent) {
		this.mSpannedContent = mSpannedContent;
	}

	public Spanned getSpannedContent() {
		return mSpannedContent;
	}

	public void setSpannedExcerpt(Spanned mSpannedExcerpt) {
		this.mSpannedExcerpt = mSpannedExcerpt;
	}

	public Spanned getSpannedExcerpt() {
		return mSpannedExcerpt;
	}

	public void setMember(Member mMember) {
		this.mMember = mMember;
	}

	public Member getMember() {
		return mMember;
	}

	public String getOriginal_link() {
		return mOriginal_link;
	}

	public void setOriginal_link(String mOriginal_link) {
		this.mOriginal_link = mOriginal_link;
	}

	/**
	 * IUnixTimeCounter interface method
	 */
	@Override
	public int returnUnixTime() {
		// A null value gives 0. Otherwise the string must be a decimal integer within int range:
		// 1500 parses, but text with non-digits or a value above 2147483647 throws
		// NumberFormatException.
		return ((getUnix_time() != null) ? Integer.parseInt(getUnix_time())
				: 0);
	}

	/**
	 * Stores the scrollable height of the post view.
	 */
	public void setScrollableHeight(int height) {
		this.mScrollableHeight = height;
	}

	public int getScrollableHeight() {
		return mScrollableHeight;
	}

	/**
	 * Returns the reblog key of the post.
	 */
	public String getReblog_key() {
		return reblog_key;
	}

	public void setReblog_key(String key) {
		reblog_key = key;
	}

}
