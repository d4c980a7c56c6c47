/*
 * Carries one draft from the writing screen to the preview screen as plain fields with getters and
 * setters; nothing is checked or derived.
 */
package models;

/**
 * The draft handed from the writing screen to the preview screen: content, title, tags, author
 * and the chosen publish time.
 */
public class NewPostPreviewParamaters {
	
	private String mContent;
	private String mTitle;
	private String mTags;
	private Member mMember;
	/**
	 * The publish time is kept as five separate ints, stored as given with no range check. They
	 * mean something only together and read 0 until set.
	 */
	private int mMinute;
	private int mHour;
	private int mDay;
	private int mMonth;
	private int mYear;
	
	public String getContent() {
		return mContent;
	}
	
	public void setContent(String content) {
		this.mContent = content;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void setTitle(String title) {
		this.mTitle = title;
	}
	
	public String getTags() {
		return mTags;
	}
	
	public void setTags(String tags) {
		this.mTags = tags;
	}
	
	public Member getMember() {
		return mMember;
	}
	
	public void setMember(Member member) {
		this.mMember = member;
	}
	
	public int getmMinute() {
		return mMinute;
	}
	
	public void setmMinute(int mMinute) {
		this.mMinute = mMinute;
	}
	
	public int getmHour() {
		return mHour;
	}
	
	public void setmHour(int mHour) {
		this.mHour = mHour;
	}
	
	public int getmDay() {
		return mDay;
	}
	
	public void setmDay(int mDay) {
		this.mDay = mDay;
	}
	
	public int getmMonth() {
		return mMonth;
	}
	
	public void setmMonth(int mMonth) {
		this.mMonth = mMonth;
	}
	
	public int getmYear() {
		return mYear;
	}
	
	public void setmYear(int mYear) {
		this.mYear = mYear;
	}
}
