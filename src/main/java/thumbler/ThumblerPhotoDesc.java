/*
 * Only the url key is mapped; Gson skips the other keys of a size.
 */
package thumbler;

/**
 * One size of a Tumblr photo, filled by Gson from "original_size" or an "alt_sizes" entry.
 */
public class ThumblerPhotoDesc {
	
	private String url = null;

	public String getUrl() {
		return url;
	}
}
