package networking;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * Callbacks for one image request. onLoadingStarted fires only for the request that starts a
 * download, not for later requests sharing the same url and id.
 */
public interface IImageDownloaderListener {
    public void onLoadingStarted();

    /**
     * Is called when an error is occured during image loading
     *
     * @param failReason
     *            image path and error message (if it's possible)
     */
    public void onLoadingFailed( String failReason );

    /**
     * Is called when image is loaded and cached
     *
     * @param loadedImage
     *            the bitmap that was generated
     * @param url
     *            The url that was loaded
     */
    public void onLoadingComplete( Bitmap loadedImage, String url );

    /**
     * Is called when task was canceled
     *
     */
    public void onLoadingCancelled();
    
    /**
     * Used to execute external logic on the retrieved bitmap, e.g, scaling
     * @param inputStream
     * @return A modified bitmap using the retrieved stream. e.g., a scaled bitmap
     */
    public Bitmap executeStreamWorker(final InputStream inputStream);
}
