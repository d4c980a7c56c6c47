/*
 * Works in the background for one image. It skips the request if the key is already canceled,
 * reads the body, and decodes and caches it through ImageDownloader. Then, on the UI thread, it
 * reports success or failure to the key's listeners.
 */
package asynctasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import enums.eHttpMethodType;

import java.io.InputStream;

import networking.ImageDownloader;
import networking.ImageDownloaderStaticStrings;
import networking.NetworkRequestObject;
import networking.NetworkingUtils;

/**
 * Downloads one image for an ImageDownloader. params[0] is the url and params[1] the cache tag; url+tag
 * keys the listeners, the cancel mark and the cached bitmap.
 */
public class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

	private ImageDownloader mImageDownloader = null;
	private String mUrl = null;
	private String mTag = null;
	/**
	 * The default reason covers both a null decode and any exception; it changes only when the key
	 * was canceled.
	 */
	private String mFailReason = ImageDownloaderStaticStrings.BITMAP_DID_NOT_DECODE;

	public BitmapDownloaderTask(ImageDownloader imageDownloader) {
		mImageDownloader = imageDownloader;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		mUrl = params[0];
		mTag = params[1];
		String urlWithTag = mUrl + mTag;
		Bitmap bitmap = null;

		if (!mImageDownloader.isCanceled(urlWithTag)) {
			NetworkRequestObject networkRequestObject = new NetworkRequestObject();
			networkRequestObject.setUrl(mUrl);
			networkRequestObject.setHttpMethod(eHttpMethodType.Get);
			try {
				// CreateRequest reads the whole body, so the listener's worker can mark and reset
				// the stream.
				InputStream in = NetworkingUtils.CreateRequest(networkRequestObject);
				// Checked again after the network read, so a key canceled in the meantime is
				// neither decoded nor cached.
				if (!mImageDownloader.isCanceled(urlWithTag)) {
					bitmap = mImageDownloader.executeStreamWorker(in, urlWithTag);
					mImageDownloader.addBitmapToCache(urlWithTag, bitmap);
				}
			} catch (Exception e) {
				// Any failure leaves bitmap null and is reported as a failed load, not rethrown.
				e.printStackTrace();
			}
		}

		if (bitmap == null && mImageDownloader.isCanceled(urlWithTag)) {
			mFailReason = ImageDownloaderStaticStrings.BITMAP_DOWNLOAD_CANCELED;
		}
		return bitmap;
	}

	/**
	 * The key's listeners and cancel mark are cleared afterwards, so a later request starts fresh.
	 */
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		String urlWithTag = mUrl + mTag;
		if (bitmap != null) {
			mImageDownloader.onLoadingComplete(bitmap, mUrl, mTag);
		} else {
			mImageDownloader.onLoadingFailed(mFailReason, urlWithTag);
		}
		mImageDownloader.clearListeners(urlWithTag);
		mImageDownloader.ClearCanceled(urlWithTag);
	}
}
