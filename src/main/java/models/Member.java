/*
 * Author record of public string fields with matching accessors, plus a formatted name and an
 * avatar image object.
 */
package models;

import android.text.Spanned;

public class Member extends MSAObj implements Cloneable{

	public String mMember_link;	
	
	public String mAvatar;	
	
	public String mName;
	
	public String mThumb_url;
	
	// Spanned is not Serializable, so a serialized Member leaves it out.
	private transient Spanned mSpannedName;
	
	/**
	 * clone does not copy this, so a cloned Member starts with it null.
	 */
	private AvatarImage mAvatarImage;

	
	public String getThumb_url() {
		return mThumb_url;
	}

	public void setThumb_url(String mThumb_url) {
		this.mThumb_url = mThumb_url;
	}
	
	
	public String getAvatar() {
		return mAvatar;
	}

	public void setAvatar(String mAvatar) {
		this.mAvatar = mAvatar;
	}
	
	

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}
	

	public void setMember_link(String mMember_link) {
		this.mMember_link = mMember_link;
	}

	public String getMember_link() {
		return this.mMember_link;
	}
	
	public void setSpannedName(Spanned mSpannedName) {
		this.mSpannedName = mSpannedName;
	}

	public Spanned getSpannedName() {
		return this.mSpannedName ;
	}

	public void setAvatarImage(AvatarImage avatarImage) {
		this.mAvatarImage = avatarImage;
	}
	
	public AvatarImage getAvatarImage() {
		return this.mAvatarImage;
	}
	
	/**
	 * Builds a new Member from the four strings and the shared Spanned name; the avatar image, the
	 * MSAObj children and the ignore flag keep their defaults of null, none and false.
	 */
	public Member clone(){
		Member outclone = new Member();
		 
		outclone.setAvatar(this.getAvatar());
		outclone.setMember_link(this.getMember_link());
		outclone.setSpannedName(this.getSpannedName());	
		outclone.setName(this.getName());	
		outclone.setThumb_url(this.getThumb_url());	
				
		return outclone;		
	}

}
