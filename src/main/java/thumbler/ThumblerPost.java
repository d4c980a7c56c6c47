/*
 * A read-only view of one deserialized post: no setters exist, so every value comes from the JSON,
 * and which fields are filled depends on what that post's JSON carries.
 */
package thumbler;

import java.util.ArrayList;

/**
 * One post of a Tumblr API v2 posts answer, filled by Gson: the fields carry the JSON keys' names,
 * and numbers arrive as their text. Fields missing from the JSON stay null.
 */
public class ThumblerPost {
	
	private String id = null;
	private String type = null;
	/**
	 * Kept as text, so callers convert it before any arithmetic.
	 */
	private String note_count = null;
	private String reblog_key = null;
	private String timestamp = null;
	private String post_url = null;
	private String title = null;
	private String caption = null;
	private String body = null;
	private String date = null;
	private String blog_name = null;
	/**
	 * Null, not empty, when the key is absent. The getters hand out these lists themselves, so a
	 * change by one caller is seen by every other reader.
	 */
	private ArrayList<ThumblerNote> notes = null;
	private ArrayList<ThumblerPhoto> photos = null;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getNote_count() {
		return note_count;
	}

	public String getReblog_key() {
		return reblog_key;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getPost_url() {
		return post_url;
	}

	public String getTitle() {
		return title;
	}

	public String getCaption() {
		return caption;
	}

	public String getBody() {
		return body;
	}

	/**
	 * @return the date as "yyyy-MM-dd HH:mm:ss Z"
	 */
	public String getDate() {
		return date;
	}

	public String getBlog_name() {
		return blog_name;
	}

	public ArrayList<ThumblerNote> getNotes() {
		return notes;
	}

	public ArrayList<ThumblerPhoto> getPhotos() {
		return photos;
	}
}
