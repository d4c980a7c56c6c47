/*
 * Holds the image address of a feed author's avatar, read and written only through its accessors.
 */
package models;

/**
 * The author's picture in a Blogger feed (gd:image); the parser sets src from its attribute.
 */
public class AvatarImage extends MSAObj {
	
	private String mSrc;

	
	public void setSrc(String src) {
		this.mSrc = src;
	}

	
	public String getSrc() {
		return this.mSrc;
	}

}
