/*
 * Loads images for the UI with a shared memory cache and one download per key. getImage answers
 * from the cache when it can; otherwise it registers the listener and, for a key's first listener,
 * starts a BitmapDownloaderTask. The task calls back into executeStreamWorker, addBitmapToCache
 * and then onLoadingComplete or onLoadingFailed, and finally clearListeners and ClearCanceled. The
 * key is always the url followed by the id, so the cache, the listeners and the cancel marks must
 * be looked up with that same concatenation.
 */
package networking;

import android.graphics.Bitmap;

import asynctasks.BitmapDownloaderTask;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import utils.BitmapMemCache;

/**
 * Keeps pending listeners per url+id key. The first request for a key starts the download, and
 * later ones only join its listener list.
 */
public class ImageDownloader implements Serializable {
    private static final long serialVersionUID = 621899189855949938L;
    /**
     * An entry is created by a key's first listener and removed by clearListeners after the task
     * ends, or by clearCache.
     */
    private ConcurrentHashMap<String, Vector<SimpleImageDownloaderListener>> mListenersMap;
    /**
     * Keys canceled while their download runs; the task checks this list before and after the
     * network read.
     */
    private ArrayList<String> mCanceledList;

    /**
     * Shared by all instances. It must be assigned before any cache lookup, since lookups lock on
     * it.
     */
    public static BitmapMemCache softMemoryCache;

    /**
     * The listener map and cancel list are created lazily on first use.
     */
    public ImageDownloader() {
        mListenersMap = null;
        mCanceledList = null;
    }

    /**
     * Get an image on UI thread, listener is required.
     * Worker can perform more work before returning a bitmap
     * if pre-execution is required, use ScaleImageDownloaderListener or implement a custom listener.
     * @param url
     * @param id
     * @param onlyFromCache
     * @param listener
     */
    public void getImage(final String url, final String id,
                         final boolean onlyFromCache,
                         final SimpleImageDownloaderListener listener) {
        // With a null listener the call does nothing, not even a cache lookup.
        if( listener != null ) {
            if( isUrlLegal(url) ) {
                // The cache key is url concatenated with id, so one url cached under two ids is
                // held twice.
                final Bitmap bitmap = getBitmapFromCache(url+id);
                // A cache hit is delivered at once on the calling thread, and onLoadingStarted is
                // not called.
                if( bitmap != null ) {
                    listener.onLoadingComplete(bitmap, url);
                } else if( ! onlyFromCache ){
                    // Only the first registration for a key starts a task; the rest get the shared
                    // result through onLoadingComplete.
                    if( addListenerToMap(url+id, listener) ){
                        listener.onLoadingStarted();
                        startDownload(url, id, listener);
                    }
                } else {
                    // Reached only when onlyFromCache is set and the key is not cached; no
                    // download starts.
                    listener.onLoadingFailed( ImageDownloaderStaticStrings.BITMAP_NOT_IN_CACHE );
                }
            } else {
                listener.onLoadingFailed(ImageDownloaderStaticStrings.BAD_URL);
            }
        }
    }

    /**
     * Marks a key only while it still has pending listeners, and never adds it twice.
     */
    public synchronized void addCanceled( final String urlWithTag ) {
        if( mCanceledList == null ) {
            mCanceledList = new ArrayList<String>();
        }
        // A key with no pending listeners is ignored, so canceling before getImage or after the
        // task ends has no effect.
        if( mListenersMap!=null && mListenersMap.containsKey(urlWithTag) && ! mCanceledList.contains(urlWithTag) ){
            mCanceledList.add(urlWithTag);
        }
    }

    public synchronized boolean isCanceled( String urlWithTag ) {
        return mCanceledList != null && mCanceledList.contains(urlWithTag);
    }

    /**
     * Returns true only when this key had no list yet, meaning the caller must start the download.
     */
    private synchronized boolean addListenerToMap( final String urlWithTag, final SimpleImageDownloaderListener listener ){
        boolean returnVal=false;
        if( mListenersMap == null ) {
            mListenersMap = new ConcurrentHashMap<String, Vector<SimpleImageDownloaderListener>>();
        }
        Vector<SimpleImageDownloaderListener> vector = mListenersMap.get(urlWithTag);
        if( vector == null ) {
            vector = new Vector<SimpleImageDownloaderListener>();
            mListenersMap.put(urlWithTag, vector);
            returnVal=true;
        }
        // The listener is added in both cases, so a key's first listener is always element 0,
        // which executeStreamWorker relies on.
        vector.add(listener);
        return returnVal;
    }

    private void startDownload(final String url, final String id,final SimpleImageDownloaderListener listener) {
        BitmapDownloaderTask task = new BitmapDownloaderTask( this );
        // Runs on AsyncTask's executor; the task reads only the first two arguments.
        task.execute(url, id, null);
    }

    private Bitmap getBitmapFromCache( final String url ) {
        // Locked so that a lookup cannot interleave with the check-then-put in addBitmapToCache.
        synchronized (softMemoryCache) {
            return softMemoryCache.get(url);
        }
    }

    /**
     * For use by Download Task ONLY
     * @param url
     * @param bitmap
     */
    public void addBitmapToCache( final String url, final Bitmap bitmap ) {
        if( bitmap != null ) {
            synchronized ( softMemoryCache ) {
                // The first bitmap stored for a key wins; later ones are dropped. The nested lock
                // on softMemoryCache is reentrant.
                if( getBitmapFromCache(url) == null ) {
                    softMemoryCache.put(url, bitmap);
                }
            }
        }
    }

    /**
     * Get an image on UI thread, not limited to the cache.
     * This method Identical to getImage(url, id, false, listener);
     * @param url
     * @param id
     */
    public void getImage( final String url,final String id, final SimpleImageDownloaderListener listener ) {
        getImage( url, id, false, listener );
    }


    /**
     * The query string is dropped before the suffix check, which is case-sensitive. "a/b.png?s=1"
     * passes, "a/b.PNG" fails, and "?s=1" leaves an empty path and fails.
     */
    private boolean isUrlLegal( final String url ) {
        boolean returnVal=false;
        if( (url!= null) && (!url.equals("")) ) {
            final String absoluteUrl = url.split("\\?")[0];
            if( absoluteUrl != null && (! absoluteUrl.equals("")) ) {
                if(	absoluteUrl.endsWith("png") ||
                        absoluteUrl.endsWith("jpg") ||
                        absoluteUrl.endsWith("jpeg") ||
                        absoluteUrl.contains("gravatar") ) {
                    returnVal=true;
                }
            }
        }
        return returnVal;
    }

    /**
     * Clears pending listeners, cancel marks and cached bitmaps, each only if it exists.
     */
    public void clearCache() {
        if( mListenersMap != null )
            mListenersMap.clear();
        if( mCanceledList != null )
            mCanceledList.clear();
        if( softMemoryCache != null )
            softMemoryCache.evictAll();
    }

    /**
     * Only the first registered listener's worker decodes; every listener for the key gets that
     * one bitmap.
     */
    public Bitmap executeStreamWorker(final InputStream bufferedInputStream, final String urlWithTag) {
        Bitmap bitmap = null;
        if( mListenersMap.containsKey(urlWithTag) ){
            bitmap = mListenersMap.get(urlWithTag).get(0).executeStreamWorker(bufferedInputStream);
        }
        return bitmap;
    }
    /**
     * Notifies every listener for the key, in registration order.
     */
    public void onLoadingFailed( final String failReason, final String urlWithTag ) {
        if( mListenersMap.containsKey(urlWithTag) ){
            for (int i=0; i < mListenersMap.get(urlWithTag).size(); i++) {
                mListenersMap.get(urlWithTag).get(i).onLoadingFailed(failReason);
            }
        }
    }

    public void onLoadingComplete( final Bitmap bitmap,final String url,final String tag ) {
        // Listeners get the bare url, not the url+tag key.
        if( mListenersMap.containsKey(url+tag) ){
            for (int i=0; i < mListenersMap.get(url+tag).size(); i++) {
                mListenersMap.get(url+tag).get(i).onLoadingComplete(bitmap,url);
            }
        }
    }


    public void ClearCanceled( String urlWithTag ) {
        if( mCanceledList != null && mCanceledList.contains(urlWithTag) ) {
            // remove(Object) takes out one occurrence, and addCanceled never adds a key twice, so
            // the mark is fully gone.
            mCanceledList.remove(urlWithTag);
        }
    }

    /**
     * Once removed, the next getImage for this key starts a fresh download.
     */
    public void clearListeners(String urlWithTag){
        if(mListenersMap.containsKey(urlWithTag)){
            // Clearing the Vector first also empties it for any caller still holding a reference
            // to it.
            mListenersMap.get(urlWithTag).clear();
            mListenersMap.remove(urlWithTag);
        }
    }

    /**
     * Recycled bitmaps cannot be drawn afterwards, including any already handed to listeners.
     */
    public synchronized void recycleBitmapsRefs( final ArrayList<String> listToRecycle, final String tag ) {
        for( final String s:listToRecycle ){
            // Each key is a listed string followed by tag, matching the url+id keys that getImage
            // caches under.
            Bitmap bitmap = softMemoryCache.get(s+tag);
            if( bitmap != null )
                bitmap.recycle();
            // Removed even when no bitmap was found, so no recycled bitmap stays cached under
            // these keys.
            softMemoryCache.remove(s+tag);
        }
    }
}
