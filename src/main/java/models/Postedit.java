/*
 * Holds a post's edit data as plain strings that all start null: the user, wpnonce and other
 * nonces, action fields, post state values, categories, permalink, post_ID and the success and
 * is_revision values. NewPostParamaters.populateNewPostParamatersFromPostEditObj reads user_ID,
 * wpnonce, action, originalaction, referredby, the three hidden_ fields and four nonces from it.
 * The other fields are reached only through the accessors here or directly, since every field is
 * public.
 */
package models;

import java.io.Serializable;

public class Postedit extends MSAObj implements Serializable {

	/**
	 * Because these fields are public, they can be assigned directly without the setters. The
	 * factory does not read post_type, post_author or original_post_status; it writes fixed values
	 * for those into NewPostParamaters.
	 */
	public String 
		user_ID = null,
		wpnonce = null,
		original_post_status = null,
		action = null,
		originalaction = null,
		post_type = null,
		post_author = null,
		referredby = null,
		hidden_post_status = null, 
		hidden_post_password = null, 
		hidden_post_sticky = null,
		autosavenonce = null,
		closedpostboxesnonce = null,
		getpermalinknonce = null,
		samplepermalinknonce = null,
		meta_box_order_nonce = null,
		categories = null,
		success = null,
		is_revision = null,
		permalink = null,
		post_ID = null;

	/**
	 * Values are stored exactly as given. Nothing here parses or checks them, so success and
	 * is_revision keep whatever text they were set to.
	 */
	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getPost_ID() {
		return post_ID;
	}

	public void setPost_ID(String post_ID) {
		this.post_ID = post_ID;
	}

	public String getIs_revision() {
		return is_revision;
	}

	public void setIs_revision(String is_revision) {
		this.is_revision = is_revision;
	}

	public String getPermalink() {
		return permalink;
	}

	public void setPermalink(String permalink) {
		this.permalink = permalink;
	}

	/**
	 * @return the meta_box_order_nonce
	 */
	public String getMeta_box_order_nonce() {
		return meta_box_order_nonce;
	}

	/**
	 * @param meta_box_order_nonce the meta_box_order_nonce to set
	 */
	public void setMeta_box_order_nonce(String meta_box_order_nonce) {
		this.meta_box_order_nonce = meta_box_order_nonce;
	}

	public String getUser_ID() {
		return user_ID;
	}

	public void setUser_ID(String user_ID) {
		this.user_ID = user_ID;
	}

	/**
	 * Named without the leading underscore. The factory passes this value to
	 * NewPostParamaters.set_wpnonce.
	 */
	public String getWpnonce() {
		return wpnonce;
	}

	public void setWpnonce(String wpnonce) {
		this.wpnonce = wpnonce;
	}

	public String getOriginal_post_status() {
		return original_post_status;
	}

	public void setOriginal_post_status(String original_post_status) {
		this.original_post_status = original_post_status;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getOriginalaction() {
		return originalaction;
	}

	public void setOriginalaction(String originalaction) {
		this.originalaction = originalaction;
	}

	public String getPost_type() {
		return post_type;
	}

	public void setPost_type(String post_type) {
		this.post_type = post_type;
	}

	public String getPost_author() {
		return post_author;
	}

	public void setPost_author(String post_author) {
		this.post_author = post_author;
	}

	public String getReferredby() {
		return referredby;
	}

	public void setReferredby(String referredby) {
		this.referredby = referredby;
	}

	public String getHidden_post_status() {
		return hidden_post_status;
	}

	public void setHidden_post_status(String hidden_post_status) {
		this.hidden_post_status = hidden_post_status;
	}

	public String getHidden_post_password() {
		return hidden_post_password;
	}

	public void setHidden_post_password(String hidden_post_password) {
		this.hidden_post_password = hidden_post_password;
	}

	public String getHidden_post_sticky() {
		return hidden_post_sticky;
	}

	public void setHidden_post_sticky(String hidden_post_sticky) {
		this.hidden_post_sticky = hidden_post_sticky;
	}

	public String getAutosavenonce() {
		return autosavenonce;
	}

	public void setAutosavenonce(String autosavenonce) {
		this.autosavenonce = autosavenonce;
	}

	public String getClosedpostboxesnonce() {
		return closedpostboxesnonce;
	}

	public void setClosedpostboxesnonce(String closedpostboxesnonce) {
		this.closedpostboxesnonce = closedpostboxesnonce;
	}

	public String getGetpermalinknonce() {
		return getpermalinknonce;
	}

	public void setGetpermalinknonce(String getpermalinknonce) {
		this.getpermalinknonce = getpermalinknonce;
	}

	public String getSamplepermalinknonce() {
		return samplepermalinknonce;
	}

	public void setSamplepermalinknonce(String samplepermalinknonce) {
		this.samplepermalinknonce = samplepermalinknonce;
	}

	/**
	 * categories is one string that nothing here splits, and the factory does not copy it into
	 * post_category.
	 */
	public String getCategories() {
		return categories;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}
}
