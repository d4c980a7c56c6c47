package utils;

import android.content.res.Resources;

/**
 * Wrapper class for Android.res.Resources
 * 
 * No need for Context to use
 * 
 */
public class MSAResources
{
	/**
	 * Set in MSAApplication.onCreate; null before that.
	 */
	public static Resources Resources;
}
