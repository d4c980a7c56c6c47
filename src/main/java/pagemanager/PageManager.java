package pagemanager;

import java.util.HashMap;
import java.util.Map;

import models.Navigation;

/**
 * Keeps the next page URL for each activity, used for pagination.
 */
public class PageManager 
{
	
	private static Map<Class<?>,String> mNextPageUrlMap = new HashMap<Class<?>,String>();
	
	private PageManager() {}

	/**
	 * Updates the next page url for the given activity
	 */
	public static void UpdateNextPageUrl(Navigation navigation, Class<?> activityClassKey)
	{		
		// Only "next" navigation entries change the map; other types keep the previous value.
		if (navigation.getType().equals("next"))	
		{
			// Stays empty unless a URL is present and show is "true" or "1", so a hidden next link
			// resets the entry to "".
			String nextPageUrl = "";
			if (navigation.getUrl() != null)
			{
				// Only should show for true or 1 value of show.
				if( navigation.getShow().equals("true") || navigation.getShow().equals("1") ){
					nextPageUrl = navigation.getUrl();
				}
			}
			mNextPageUrlMap.put(activityClassKey, nextPageUrl);
		}
	}
	
	public static void UpdateNextPageUrl(String url, Class<?> activityClassKey)
	{
		mNextPageUrlMap.put(activityClassKey, url);
	}
	
	/**
	 * 	Get the next page URL for the given activity
 	 */
	public synchronized static String GetSyncronizedNextPageUrl(Class<?> activityClassKey) 
	{
		// A missing key yields "", so callers never receive null.
		return mNextPageUrlMap.get(activityClassKey) != null ? mNextPageUrlMap.get(activityClassKey): ""; 
	}

	public static String GetNextPageUrl(Class<?> activityClassKey)
	{
		return mNextPageUrlMap.get(activityClassKey) != null ? mNextPageUrlMap.get(activityClassKey): "";
	}

	/**
	 * Returns true if the next page url is exist for the given activity
	 */
	public static boolean isNextPageExist(Class<?> activityClassKey)
	{
		// True only for a stored non-empty URL; the "" written for hidden links counts as no next
		// page.
		return (mNextPageUrlMap != null && mNextPageUrlMap.get(activityClassKey) != null && !mNextPageUrlMap.get(activityClassKey).equals("") )? true :  false; 
	}
	
	
	public synchronized static void ClearPageMapForActivity(Class<?> activityClassKey)
	{
		mNextPageUrlMap.remove(activityClassKey);
	} 
}
