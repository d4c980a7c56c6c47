package models;

import java.io.Serializable;

/**
 * One listed site. Push starts enabled and both splash flags start off until set. Most text fields
 * are public and start as null.
 */
public class Website extends MSAObj implements Serializable, Comparable<Website>
{
	public String mID = null;
	public String mName = null;
	public String mIcon = null;
	public String mLogo = null;
	public String mCategory_id = null;
	public String mCategory = null;
	private String mCategory_name = null;
	/**
	 * The favourite mark is held only in this object. Its setter and getter do no other work.
	 */
	private boolean mIsSelectedToFavorites = false;
	public String mUnread_posts = null;
	private boolean mIsPushEnabled = true;
	private boolean mShouldDownloadSplash = false;
	private boolean mShouldLaunchAfterSplashLoad = false;
	
	/**
	 * @param mID the mID to set
	 */
	public void setID(String mID) 
	{
		this.mID = mID;
	}
	
	/**
	 * @return the mID
	 */
	public String getID() 
	{
		return mID;
	}

	/**
	 * @param mUnread_posts the mUnread_posts to set
	 */
	public void setUnread_posts(String mUnread_posts) 
	{
		this.mUnread_posts = mUnread_posts;
	}
	
	/**
	 * @return the mUnread_posts
	 */
	public String getUnread_posts() 
	{
		return mUnread_posts;
	}
	
	/**
	 * @param mName the mName to set
	 */
	public void setName(String mName) 
	{
		this.mName = mName;
	}

	/**
	 * @return the mName
	 */
	public String getName() 
	{
		return mName;
	}
	
	/**
	 * @param mIcon the mIcon to set
	 */
	public void setIcon(String mIcon) 
	{
		this.mIcon = mIcon;
	}

	/**
	 * @return the mIcon
	 */
	public String getIcon() 
	{
		return mIcon;
	}

	/**
	 * @param mLogo the mLogo to set
	 */
	public void setLogo(String mLogo) 
	{
		this.mLogo = mLogo;
	}

	/**
	 * @return the mLogo
	 */
	public String getLogo() 
	{
		return mLogo;
	}
	
	/**
	 * @param mCategory_id the mCategory_id to set
	 */
	public void setCategory_id(String mCategory_id) 
	{
		this.mCategory_id = mCategory_id;
	}

	/**
	 * @return the mCategory_id
	 */
	public String getCategory_id() 
	{
		return mCategory_id;
	}

	/**
	 * @param mCategory the mCategory to set
	 */
	public void setCategory(String mCategory) 
	{
		this.mCategory = mCategory;
	}

	/**
	 * @return the mCategory
	 */
	public String getCategory() 
	{
		return mCategory;
	}

	/**
	 * @param mCategory_name the mCategory_name to set
	 */
	public void setCategory_name(String mCategory_name) 
	{
		this.mCategory_name = mCategory_name;
	}

	/**
	 * @return the mCategory_name
	 */
	public String getCategory_name() 
	{
		return mCategory_name;
	}
	
	
	public void setIsSelectedToFavorites(boolean mIsSelectedToFavorites)
	{
		this.mIsSelectedToFavorites = mIsSelectedToFavorites;
	}

	public boolean isIsSelectedToFavorites() 
	{
		return mIsSelectedToFavorites;
	}
	
	public void setIsPushEnabled(boolean val)
	{
		mIsPushEnabled = val;
	}
	
	public boolean isPushEnabled()
	{
		return mIsPushEnabled;
	}

	/**
	 * compare 2 websites by ID
	 */
	@Override
	public int compareTo(Website website) 
	{
		// Orders by ID text, not by number, so "10" sorts before "9". Both IDs must be non-null,
		// or this throws NullPointerException.
		return this.getID().compareTo(website.getID());
	}
	
	/**
	 * Two websites are equal when they have the same ID, as compareTo orders them.
	 */
	@Override
	public boolean equals(Object o) 
	{
		return o == this || (o instanceof Website && this.getID() != null && this.getID().equals(((Website) o).getID()));
	}
	
	@Override
	public int hashCode() 
	{
		return this.getID() == null ? 0 : this.getID().hashCode();
	}

	/**
	 * This flag and the launch-after-splash flag are plain stored booleans. Nothing in this class
	 * ties one to the other.
	 */
	public boolean shouldDownloadSplash() 
	{
		return mShouldDownloadSplash;
	}

	public void setShouldDownloadSplash(boolean mShouldDownloadSplash) 
	{
		this.mShouldDownloadSplash = mShouldDownloadSplash;
	}

	public boolean shouldLaunchAfterSplashLoad() {
		return mShouldLaunchAfterSplashLoad;
	}

	public void setShouldLaunchAfterSplashLoad(boolean mShouldLaunchAfterSplashLoad) {
		this.mShouldLaunchAfterSplashLoad = mShouldLaunchAfterSplashLoad;
	}
}
