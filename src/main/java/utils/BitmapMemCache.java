/*
 * Bounds the cache by pixel bytes, not by entry count: maxSizeBytes is compared with the sum of
 * sizeOf.
 */
package utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * The shared in-memory bitmap cache behind ImageDownloader, bounded in bytes. Evicted bitmaps are not
 * recycled: one may still be on screen, and ImageDownloader.recycleBitmapsRefs recycles explicitly.
 */
public class BitmapMemCache extends LruCache<String, Bitmap> {

	public BitmapMemCache(int maxSizeBytes) {
		super(maxSizeBytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		// Example: a 100 x 100 ARGB_8888 bitmap counts 400 x 100 = 40000 bytes.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
