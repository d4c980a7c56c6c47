package thumbler;

import java.util.ArrayList;

/**
 * Plain holder for one photo's caption and sizes. Every field starts null and stays null until its
 * setter is called, so callers must check the getters' results before use.
 */
public class ThumblerPhoto {
	
	private String caption = null;
	
	/**
	 * The setter stores the caller's list itself, so later changes to that list show through
	 * getAlt_sizes.
	 */
	private ArrayList<ThumblerPhotoDesc> alt_sizes = null;
	
	private ThumblerPhotoDesc original_size = null;

	/**
	 * @return the caption
	 */
	public String getCaption() {
		return caption;
	}

	/**
	 * @param caption the caption to set
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * @return the alt_sizes
	 */
	public ArrayList<ThumblerPhotoDesc> getAlt_sizes() {
		return alt_sizes;
	}

	/**
	 * @param alt_sizes the alt_sizes to set
	 */
	public void setAlt_sizes(ArrayList<ThumblerPhotoDesc> alt_sizes) {
		this.alt_sizes = alt_sizes;
	}

	/**
	 * @return the original_size
	 */
	public ThumblerPhotoDesc getOriginal_size() {
		return original_size;
	}

	/**
	 * @param thumblerPhotoDesc the original_size to set
	 */
	public void setOriginal_size(ThumblerPhotoDesc thumblerPhotoDesc) {
		this.original_size = thumblerPhotoDesc;
	}
}
