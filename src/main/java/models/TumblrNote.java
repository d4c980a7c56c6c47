package models;

/**
 * Both times are kept as strings exactly as given. Nothing here parses or checks them.
 */
public class TumblrNote extends MSAObj implements Cloneable {

	private String note_time = null;
	private String publisher = null;
	private String unix_time = null;
	/**
	 * @return the note_time
	 */
	public String getNote_time() {
		return note_time;
	}
	/**
	 * @param note_time the note_time to set
	 */
	public void setNote_time(String note_time) {
		this.note_time = note_time;
	}
	/**
	 * @return the publisher
	 */
	public String getPublisher() {
		return publisher;
	}
	/**
	 * @param publisher the publisher to set
	 */
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	/**
	 * @return the unix_time
	 */
	public String getUnix_time() {
		return unix_time;
	}
	/**
	 * @param unix_time the unix_time to set
	 */
	public void setUnix_time(String unix_time) {
		this.unix_time = unix_time;
	}
	
	/**
	 * Copies all three fields into a new note, so the copy matches the source fully.
	 */
	@Override
	public TumblrNote clone() 
	{
		TumblrNote retVal = new TumblrNote();
		retVal.setNote_time(this.getNote_time());
		retVal.setUnix_time(this.getUnix_time());
		retVal.setPublisher(this.getPublisher());
		return retVal;
	}

	
}
