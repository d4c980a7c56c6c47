package models;

import android.text.Spanned;

import java.io.Serializable;

/**
 * One sidebar entry, whose kind is given by eSidebarItemType. mType stays null until set, as a
 * subclass such as Tag does in its constructor.
 */
public class SidebarItem extends MSAObj implements Serializable, Cloneable
{
	public enum eSidebarItemType
	{
		PAGE,
		ARCHIVE,
		TAG,
		CATEGORY
	}
	private eSidebarItemType mType = null;
	public String mTitle = null;
	private Spanned mSpannedTitle = null; 
	public String mPermalink = null;
	
	/**
	 * @return the mTitle
	 */
	public String getTitle()
	{
		return mTitle;
	}
	
	/**
	 * @param title the mTitle to set
	 */
	public void setTitle(String title)
	{
		this.mTitle = title;
	}
	
	/**
	 * @return the mPermalink
	 */
	public String getPermalink()
	{
		return mPermalink;
	}
	
	/**
	 * @param permalink the mPermalink to set
	 */
	public void setPermalink(String permalink)
	{
		this.mPermalink = permalink;
	}

	
    /**
     * @param type the type to set
     */
    public void setType(eSidebarItemType type)
	{
	    this.mType = type;
	}

	/**
	 * @return the type
	 */
	public eSidebarItemType getType()
	{
	    return mType;
	}    
    
	/**
	 * @param spannedTitle the mSpannedTitle to set
	 */
	public void setSpannedTitle(Spanned spannedTitle)
	{
		this.mSpannedTitle = spannedTitle;
	}

	/**
	 * @return the mSpannedTitle
	 */
	public Spanned getSpannedTitle()
	{
		return mSpannedTitle;
	}

	/**
	 * Always returns a plain SidebarItem, even when called on a Tag, with the type copied over.
	 * The Spanned title is the same object, not a copy.
	 */
	@Override
	public SidebarItem clone() 
	{		
		SidebarItem retVal = new SidebarItem();
		retVal.setPermalink(this.getPermalink());
		retVal.setSpannedTitle(this.getSpannedTitle());
		retVal.setTitle(this.getTitle());
		retVal.setType(this.getType());
		return retVal;
	}
}
