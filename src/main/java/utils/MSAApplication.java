/*
 * Sets up process-wide state at startup: it stores the package name, resources and locale date
 * format in static fields and registers this context with ConnectivityManager. It flags Hebrew
 * locales and sizes the shared bitmap cache used by ImageDownloader. On low memory it empties that
 * cache.
 */
package utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.util.Locale;

import networking.ConnectivityManager;
import networking.ImageDownloader;

/**
 * 
 * This class should be registered in Android Manifest in Application section
 * 
 * 
 */
public class MSAApplication extends Application
{
    public static DateFormat DateFormat = null;

    public static boolean HEBREW_LOCALE = false;
    
    public static boolean LANDSCAPE;
    
    
    @Override
    public void onCreate()
    {
        super.onCreate();

        Constants.PACKAGE_NAME = getPackageName();
        MSAResources.Resources = getResources();
        DateFormat = android.text.format.DateFormat.getDateFormat(this);

        ConnectivityManager.SetConnectionManager(this);

        // Java may report Hebrew as either he or iw, so both codes are checked.
        if (Locale.getDefault().getLanguage().equals("he") || Locale.getDefault().getLanguage().equals("iw"))
        {
            HEBREW_LOCALE = true;
        }

        initCache();
    }

    private void initCache()
    {

        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = activityManager.getMemoryClass();

        // getMemoryClass is in megabytes; with 64 MB the cache gets 64 * 1024 * 1024 / 4 =
        // 16777216 bytes.
        int size = 1024 * 1024 * memoryClass / 4;

        // Use 1/4th of the available memory for this memory cache.
        ImageDownloader.softMemoryCache = new BitmapMemCache(size);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();

        Log.i("MSAApplication", "MSAApplication - onLowMemory !!!");

        // The cache exists once onCreate has run initCache.
        ImageDownloader.softMemoryCache.evictAll();
        System.gc();
    }
}
