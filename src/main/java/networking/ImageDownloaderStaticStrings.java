/*
 * Fixed texts describing why an image load failed: cache miss, invalid URL, null decode result or
 * cancellation.
 */
package networking;

public abstract class ImageDownloaderStaticStrings {
    public static final String BITMAP_NOT_IN_CACHE = "Bitmap was not found in cache";
    public static final String BAD_URL = "Url failed validity check";
    public static final String BITMAP_DID_NOT_DECODE = "Decoding stream returned null";
    public static final String BITMAP_DOWNLOAD_CANCELED = "download canceled";
}
