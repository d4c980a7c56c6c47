package models;

import android.graphics.Bitmap;

/**
 * Holds app-wide display, ad and service settings as strings. The fields are public, so writing
 * them directly skips the null and empty checks that some setters apply. clone() copies values
 * through those setters.
 */
public class Preferences extends MSAObj implements Cloneable
{
	public String mLast_update = null;	
	public String mDirection = null;
	public String mApp_name = null;
	public String mBase_url = null;
	public String mApp_icon_img_url = null;
	public String mLogo_img_url = null;
	public String mBackground_url = null;
	public String mBackground_color = null;
	/**
	 * This default colour stays until a non-empty value is set. The setter ignores null and "", so
	 * bad input never replaces it.
	 */
	public String mApplication_global_color = "#2680E4";
	public String mNavbar_background_url = null;
	public String mNavbar_background_color_top = null;
	public String mNavbar_tint_color = null;
	/**
	 * This is the only field held as a decoded image rather than text. clone() does not copy it.
	 */
	private Bitmap mNavbar_background_img = null;
	public String mFont_color = null;
	public String mTitle_font_color = null;
	public String mSubtitle_font_color = null;
	public String mSubtext_font_color = null;
	public String mPosts_index_view = null;
	public String mPosts_index_first_view = null;
	public String mPosts_list_view = null;
	public String mAds = null;	
	public String mAds_click_match = null;
	public String mAd_display = null;
	public String mFacebook_app_id = null;
	/**
	 * These placeholder strings stay until real non-empty keys arrive, because their setters drop
	 * null and empty input.
	 */
	public String mTwitter_app_key = "YOUR_TWITTER_APP_KEY";
	public String mTwitter_app_secret = "YOUR_TWITTER_APP_SECRET";
	public String mAnalytics_key = "YOUR_ANALYTICS_KEY";
	public String mHome_list_uri = null;
	public String mCache_suffix = null;
	public String mPlatform_id = null;
	public String mSite_url = null;
	public String mUse_google_search = null;
	public String mUrl_filter = null;
	public String mBody_filter = null;
	public String mAds_matomy_siteid = null;
	public String mAds_matomy_zoneid = null;
	public String mAd_state = null;
	public String mMenu_type = null;
	/**
	 * Kept as text with a non-null default, unlike most fields here. Nothing in this class parses
	 * it.
	 */
	public String mHas_homepage = "false";
	public String mHomepage_settings = null;
	
	/**
	 * @return the body filter as JSON string
	 */
	public String getBody_filter()
	{
		return mBody_filter;
	}

	/**
	 * @return the url filter as JSON string
	 */
	public String getUrl_filter()
	{
		return mUrl_filter;
	}

	/**
	 * @param body filter as a JSON string 
	 */
	public void setBody_filter(String jsonStr)
	{
		// Null is ignored, so an earlier filter is kept. An empty string is accepted and replaces
		// it.
		if (jsonStr != null)
		{
			mBody_filter = jsonStr;
		}		
	}

	/**
	 * @param url filter as a JSON string  
	 */
	public void setUrl_filter(String jsonStr)
	{
		// Same rule as the body filter: null keeps the old value, and "" overwrites it.
		if (jsonStr != null)
		{
			mUrl_filter = jsonStr;
		}		
	}	
	
	/**
	 * @return the mSite_url
	 */
	public String getSite_url()
	{
		return mSite_url;
	}

	/**
	 * @param mSite_url the mSite_url to set
	 */
	public void setSite_url(String mSite_url)
	{
		this.mSite_url = mSite_url;
	}
	
	
	
	/**
	 * @return the mUse_google_search
	 */
	public String getUse_google_search()
	{
		return mUse_google_search;
	}

	/**
	 * Only "true", in any letter case, gives true. Null, empty or any other text gives false; for
	 * example, "yes" gives false.
	 */
	public boolean isUse_google_search()
	{
		boolean res = false;
		try 
		{
			res = Boolean.parseBoolean(getUse_google_search()); 	
		}
		catch (Exception e)
		{
			res = false;
		}
		
		return res;		
	}
	
	/**
	 * @param google_search the mUse_google_search to set
	 */
	public void setUse_google_search(String google_search)
	{
		this.mUse_google_search = google_search;
	}	
	
	/**
	 * @return the mPlatform_id
	 */
	public String getPlatform_id()
	{
		return mPlatform_id;
	}

	/**
	 * @param mPlatform_id the mPlatform_id to set
	 */
	public void setPlatform_id(String val)
	{
		mPlatform_id = val;
	}
	
	/**
	 * @return the mHome_list_uri
	 */
	public String getHome_list_uri() 
	{
		return mHome_list_uri;
	}

	/**
	 * @param mHome_list_uri the mHome_list_uri to set
	 */
	public void setHome_list_uri(String mHome_list_uri) 
	{
		this.mHome_list_uri = mHome_list_uri;
	}
	/**
	 * @return the mLast_update
	 */
	public String getLast_update()
	{
		return mLast_update;
	}

	/**
	 * @param mLast_update the mLast_update to set
	 */
	public void setLast_update(String last_update)
	{		
		this.mLast_update = last_update;
	}

	/**
	 * @return the mDirection
	 */
	public String getDirection()
	{
		return mDirection;
	}

	/**
	 * @param mDirection the mDirection to set
	 */
	public void setDirection(String direction)
	{
		this.mDirection = direction;
	}

	/**
	 * @return the mApp_name
	 */
	public String getApp_name()
	{
		return mApp_name;
	}

	/**
	 * @param mApp_name the mApp_name to set
	 */
	public void setApp_name(String app_name)
	{
		this.mApp_name = app_name;
	}

	/**
	 * @return the mBase_url
	 */
	public String getBase_url()
	{
		return mBase_url;
	}
	
	/**
	 * @param mBase_url the mBase_url to set
	 */
	public void setBase_url(String base_url)
	{
		this.mBase_url = base_url;
	}
	
	/**
	 * @return the mApp_icon_img_url
	 */
	public String getApp_icon_img_url()
	{
		return mApp_icon_img_url;
	}
	
	/**
	 * @param mApp_icon_img_url the mApp_icon_img_url to set
	 */
	public void setApp_icon_img_url(String app_icon_img_url)
	{
		this.mApp_icon_img_url = app_icon_img_url;
	}
	
	/**
	 * @return the mLogo_img_url
	 */
	public String getLogo_img_url()
	{
		return mLogo_img_url;
	}

	/**
	 * @param mLogo_img_url the mLogo_img_url to set
	 */
	public void setLogo_img_url(String logo_img_url)
	{
		this.mLogo_img_url = logo_img_url;
	}

	/**
	 * @return the mBackground_url
	 */
	public String getBackground_url()
	{
		return mBackground_url;
	}

	/**
	 * @param mBackground_url the mBackground_url to set
	 */
	public void setBackground_url(String background_url)
	{
		this.mBackground_url = background_url;
	}

	/**
	 * @return the mBackground_color
	 */
	public String getBackground_color()
	{
		return mBackground_color;
	}

	/**
	 * @param mBackground_color the mBackground_color to set
	 */
	public void setBackground_color(String background_color)
	{
		this.mBackground_color = background_color;
	}	

	/**
	 * @param application_global_color application_global_color to set
	 */
	public void setApplication_global_color(String application_global_color)
	{
		// Both null and "" are rejected, so this setter never loses the default. For example,
		// passing "" leaves "#2680E4" in place.
		if (application_global_color != null)
		{
			if (!application_global_color.equals(""))
			{
				mApplication_global_color = application_global_color;	
			}			
		}
	}

	/**
	 * @return the application_global_color
	 */
	public String getApplication_global_color()
	{		
		return mApplication_global_color;
	}
	
	/**
	 * @return the mNavbar_background_url
	 */
	public String getNavbar_background_url()
	{
		return mNavbar_background_url;
	}

	/**
	 * @param mNavbar_background_url the mNavbar_background_url to set
	 */
	public void setNavbar_background_url(String navbar_background_url) 
	{
		this.mNavbar_background_url = navbar_background_url;
	}

	/**
	 * @return the mNavbar_background_img
	 */
	public Bitmap getNavbar_background_img()
	{
		return mNavbar_background_img;
	}

	/**
	 * @param bitmap - the mNavbar_background_img to set
	 */
	public void setNavbar_background_img(Bitmap bitmap)
	{
		mNavbar_background_img = bitmap;
	}

	/**
	 * @param mNavbar_tint_color the mNavbar_tint_color to set
	 */
	public void setNavbar_tint_color(String navbar_tint_color) 
	{
		mNavbar_tint_color = navbar_tint_color;
	}

	/**
	 * @return the mNavbar_tint_color
	 */
	public String getNavbar_tint_color()
	{
		return mNavbar_tint_color;
	}
		
	/**
	 * @return the mNavbar_background_color_top
	 */
	public String getNavbar_background_color_top()
	{
		return mNavbar_background_color_top;
	}

	/**
	 * @param mNavbar_background_color_top the mNavbar_background_color_top to set
	 */
	public void setNavbar_background_color_top(String navbar_background_color_top)
	{
		this.mNavbar_background_color_top = navbar_background_color_top;
	}

	/**
	 * @return the mFont_color
	 */
	public String getFont_color()
	{
		return mFont_color;
	}

	/**
	 * @param mFont_color the mFont_color to set
	 */
	public void setFont_color(String font_color)
	{
		this.mFont_color = font_color;
	}

	/**
	 * @return the mTitle_font_color
	 */
	public String getTitle_font_color()
	{
		return mTitle_font_color;
	}

	/**
	 * @param mTitle_font_color the mTitle_font_color to set
	 */
	public void setTitle_font_color(String title_font_color)
	{
		this.mTitle_font_color = title_font_color;
	}

	/**
	 * @return the mSubtitle_font_color
	 */
	public String getSubtitle_font_color()
	{
		return mSubtitle_font_color;
	}

	/**
	 * @param mSubtitle_font_color the mSubtitle_font_color to set
	 */
	public void setSubtitle_font_color(String subtitle_font_color)
	{
		this.mSubtitle_font_color = subtitle_font_color;
	}

	/**
	 * @return the mSubtext_font_color
	 */
	public String getSubtext_font_color()
	{
		return mSubtext_font_color;
	}

	/**
	 * @param mSubtext_font_color the mSubtext_font_color to set
	 */
	public void setSubtext_font_color(String subtext_font_color)
	{
		this.mSubtext_font_color = subtext_font_color;
	}	
	

	/**
	 * @return the Posts_list_view
	 */
	public String getPosts_list_view()
	{
		return mPosts_list_view;
	}

	/**
	 * @param posts_list_view - the Posts_list_view to set
	 */
	public void setPosts_list_view(String posts_list_view)
	{
		this.mPosts_list_view = posts_list_view;
	}

	/**
	 * @return the mAds
	 */
	public String getAds()
	{
		return mAds;
	}

	/**
	 * @param ads the mAds to set
	 */
	public void setAds(String ads)
	{
		this.mAds = ads;
	}
	
	/**
	 * @return the mAds Click match
	 */
	public String getAds_click_match() {
		return mAds_click_match;
	}

	/**
	 * @param mAds_click_match the mAds Click match to set
	 */
	public void setAds_click_match(String mAds_click_match) {
		this.mAds_click_match = mAds_click_match;
	}
	
	/**
	 * @return the mFacebook_app_id
	 */
	public String getFacebook_app_id()
	{
		return mFacebook_app_id;
	}

	/**
	 * @param mFacebook_app_id the mFacebook_app_id to set
	 */
	public void setFacebook_app_id(String facebook_app_id)
	{
		this.mFacebook_app_id = facebook_app_id;
	}

	/**
	 * @return the mTwitter_app_key
	 */
	public String getTwitter_app_key()
	{
		return mTwitter_app_key;
	}

	/**
	 * @param mTwitter_app_key the mTwitter_app_key to set
	 */
	public void setTwitter_app_key(String twitter_app_key)
	{
		// Null or empty input leaves the placeholder or an earlier key in place. The secret and
		// analytics setters below follow the same rule.
		if (twitter_app_key != null)
		{
			if (!twitter_app_key.equals(""))
			{
				mTwitter_app_key = twitter_app_key;	
			}			
		}		
	}

	/**
	 * @return the mTwitter_app_secret
	 */
	public String getTwitter_app_secret()
	{
		return mTwitter_app_secret;
	}

	/**
	 * @param mTwitter_app_secret the mTwitter_app_secret to set
	 */
	public void setTwitter_app_secret(String twitter_app_secret)
	{
		if (twitter_app_secret != null)
		{
			if (!twitter_app_secret.equals(""))
			{
				mTwitter_app_secret = twitter_app_secret;			
			}				
		}		
	}

	/**
	 * @return the mAnalytics_key
	 */
	public String getAnalytics_key()
	{
		return mAnalytics_key;
	}

	/**
	 * @param mAnalytics_key the mAnalytics_key to set
	 */
	public void setAnalytics_key(String analytics_key)
	{
		if (analytics_key != null)
		{
			if (!analytics_key.equals(""))
			{
				mAnalytics_key = analytics_key;
			}			
		}
	}
	
	/**
	 * @param ad_display the mAd_display to set
	 */
	public void setAd_display(String ad_display) 
	{
		this.mAd_display = ad_display;
	}

	/**
	 * @return the mAd_display
	 */
	public String getAd_display()
	{
		return mAd_display;
	}

	/**
	 * @return the mCache_suffix
	 */
	public String getCache_suffix()
	{
		return mCache_suffix;
	}

	/**
	 * @param mCache_suffix the mCache_suffix to set
	 */
	public void setCache_suffix(String cache_suffix) 
	{
		mCache_suffix = cache_suffix;
	}
	
	/**
	 * @return the matomy ads siteid
	 */
	public String getAds_matomy_siteid()
	{
		return mAds_matomy_siteid;
	}
	
	/**
	 * @return the matomy ads zoneid
	 */
	public String getAds_matomy_zoneid()
	{
		return mAds_matomy_zoneid;
	}
	
	/**
	 * @param matomy ads siteid
	 */
	public void setAds_matomy_siteid(String siteid)
	{
		mAds_matomy_siteid = siteid;
	}
	
	/**
	 * @param matomy ads zoneid
	 */
	public void setAds_matomy_zoneid(String zonid)
	{
		mAds_matomy_zoneid = zonid;
	}

	public void setAd_state(String ad_state)
	{
		mAd_state = ad_state;
	}

	/**
	 * get the state of the ads
	 */
	public String getAd_state()
	{
		return mAd_state;
	}

	/**
	 * set the menu type
	 */
	public void setMenu_type(String menu_type)
	{
		mMenu_type = menu_type;
	}

	/**
	 * get the menu type
	 */
	public String getMenu_type()
	{
		return mMenu_type;
	}

/**
	 * set has_homepage
	 */
	public void setHas_homepage(String has_homepage)
	{
		mHas_homepage = has_homepage;
	}

	/**
	 * get has_homepage
	 */
	public String getHas_homepage()
	{
		return mHas_homepage;
	}

	/**
	 * set homepage settings, ignored when null
	 */
	public void setHomepage_settings(String settings)
	{
		// Null keeps the earlier settings. Unlike the colour and key setters, "" is stored.
		if (settings != null)
		{			
			mHomepage_settings = settings;
		}
	}

	/**
	 * get homepage settings
	 */
	public String getHomepage_settings()
	{
		return mHomepage_settings;
	}

	/**
	 * Builds a new Preferences field by field through the setters rather than calling
	 * super.clone(), so a subclass still gets a plain Preferences back. The navbar image is not
	 * set here and stays at its initial value in the copy. A new field must be added to this list
	 * to be copied.
	 */
	@Override
	/**
	 * clone the object
	 */
	public Preferences clone() {

		// The fresh object starts with the class defaults. Where a guarded setter skips null or
		// empty input, the copy keeps its default instead of the source value.
		Preferences retVal = new Preferences();
		
		// The copy holds the same String references. Strings are immutable, so reassigning a field
		// on either object leaves the other unchanged.
		retVal.setAd_display(this.getAd_display());
		retVal.setAds(this.getAds());
		retVal.setAds_click_match(this.getAds_click_match());
		retVal.setApp_icon_img_url(this.getApp_icon_img_url());
		retVal.setApp_name(this.getApp_name());
		retVal.setAnalytics_key(this.getAnalytics_key());
		retVal.setBackground_color(this.getBackground_color());
		retVal.setApplication_global_color(this.getApplication_global_color());
		retVal.setBackground_url(this.getBackground_url());
		retVal.setBase_url(this.getBase_url());
		retVal.setDirection(this.getDirection());
		retVal.setFacebook_app_id(this.getFacebook_app_id());
		retVal.setFont_color(this.getFont_color());
		retVal.setLast_update(this.getLast_update());
		retVal.setLogo_img_url(this.getLogo_img_url());
		retVal.setNavbar_tint_color(this.getNavbar_tint_color());
		retVal.setNavbar_background_url(this.getNavbar_background_url());
		retVal.setNavbar_background_color_top(this.getNavbar_background_color_top());
		retVal.setSubtext_font_color(this.getSubtext_font_color());
		retVal.setSubtitle_font_color(this.getSubtitle_font_color());
		retVal.setTitle_font_color(this.getTitle_font_color());
		retVal.setTwitter_app_key(this.getTwitter_app_key());
		retVal.setTwitter_app_secret(this.getTwitter_app_secret());
		retVal.setHome_list_uri(this.getHome_list_uri());
		retVal.setCache_suffix(this.getCache_suffix());
		retVal.setPosts_list_view(this.getPosts_list_view());
		retVal.mPosts_index_view = this.mPosts_index_view;
		retVal.mPosts_index_first_view = this.mPosts_index_first_view;
		retVal.setPlatform_id(this.getPlatform_id());
		retVal.setSite_url(this.getSite_url());
		retVal.setUrl_filter(this.getUrl_filter());
		retVal.setBody_filter(this.getBody_filter());
		retVal.setUse_google_search(this.getUse_google_search());
		retVal.setAds_matomy_siteid(this.getAds_matomy_siteid());
		retVal.setAds_matomy_zoneid(this.getAds_matomy_zoneid());
		retVal.setAd_state(this.getAd_state());
		retVal.setMenu_type(this.getMenu_type());
		retVal.setHas_homepage(this.getHas_homepage());
		retVal.setHomepage_settings(this.getHomepage_settings());

		return retVal;
	}
}
