/*
 * Keeps the single shared platform manager and the platform type it is built for. setPlatformType
 * maps a preference code to a type, drops the current manager and saves its non-empty last URL.
 * getSharedManager then lazily builds the manager for the current type, and only a Blogger manager
 * receives that saved URL, once.
 */
package PlatformManager;

import enums.ePlatformTypes;

import java.util.HashMap;
import java.util.Map;

public class PlatformManagerWrapper
{
	private PlatformManagerWrapper()
	{
		
	}
	
	private static Map<Integer, ePlatformTypes> platformTypeToEnum;
	
	static
	{
		// Keys are numeric platform codes from preferences. A code not listed here gives the default,
		// WORDPRESS, as a missing code does.
		platformTypeToEnum = new HashMap<Integer, ePlatformTypes>();
		
		platformTypeToEnum.put(1, ePlatformTypes.WORDPRESS);
		platformTypeToEnum.put(5, ePlatformTypes.BLOGGER);
		platformTypeToEnum.put(6, ePlatformTypes.WORDPRESSDOTCOM);
		platformTypeToEnum.put(8, ePlatformTypes.THUMBLER);
	}
	
	protected static AbstractPlatformManager sharedManagerInstance = null;
	private static ePlatformTypes mPlatformType = ePlatformTypes.WORDPRESS;
	private static String mLastURLThatWasSaved = null;
	
	public static AbstractPlatformManager getSharedManager()
	{
		if(sharedManagerInstance == null)
		{
			switch (mPlatformType)
			{
			case WORDPRESS:
				sharedManagerInstance = new WordPressPlatformManager();
				break;
				
			case WORDPRESSDOTCOM:
				sharedManagerInstance = new WordPressDotComPlatformManager();
				break;
			
			case BLOGGER:
				sharedManagerInstance = new BloggerPlatformManager();
				// The saved URL is cleared only after a Blogger manager takes it; other platforms
				// leave it kept for a later Blogger manager.
				if(mLastURLThatWasSaved != null)
				{
					((BloggerPlatformManager)sharedManagerInstance).setLastURL(mLastURLThatWasSaved);
					mLastURLThatWasSaved = null;
				}
				break;
			
			case THUMBLER:
				sharedManagerInstance = new ThumblerPlatformManager();
				break;
	
			default:
				break;
			}
		}
		return sharedManagerInstance;
	}

	public static ePlatformTypes getPlatformType()
	{
		return mPlatformType;
	}
	
	public static void setPlatformType(int typeFromPrefs)
	{
		if (sharedManagerInstance != null && sharedManagerInstance.getLastURL() != null && !sharedManagerInstance.getLastURL().equals(""))
		{
			mLastURLThatWasSaved = sharedManagerInstance.getLastURL();
		}
		sharedManagerInstance = null;
		// For example, code 5 gives BLOGGER and an unlisted code such as 3 gives WORDPRESS.
		mPlatformType = platformTypeToEnum.containsKey(typeFromPrefs) ? platformTypeToEnum.get(typeFromPrefs) : ePlatformTypes.WORDPRESS;
	}
	
	//Resets the platform type to the default and drops the shared manager instance
	public static void cleanup()
	{
		// The saved last URL is not cleared here.
		mPlatformType = ePlatformTypes.WORDPRESS;
		sharedManagerInstance = null;
	}
}
