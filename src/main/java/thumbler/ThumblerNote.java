/*
 * Read-only after deserialization: it has no setters, and timestamp stays text, so callers parse
 * it themselves.
 */
package thumbler;

/**
 * One note (like, reblog, ...) of a Tumblr post, filled by Gson from the post's "notes" array.
 */
public class ThumblerNote {
	
	private String type = null;
	private String timestamp = null;
	private String blog_name = null;

	public String getType() {
		return type;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getBlog_name() {
		return blog_name;
	}
}
