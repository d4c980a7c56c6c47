/*
 * Base listener whose callbacks do nothing, so subclasses override only the events they need. Its
 * stream worker decodes the full image.
 */
package networking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class SimpleImageDownloaderListener implements IImageDownloaderListener {
    @Override
    public void onLoadingStarted() {
    }

    @Override
    public void onLoadingFailed(String failReason) {
    }

    @Override
    public void onLoadingComplete(Bitmap loadedImage, String url) {
    }

    @Override
    public void onLoadingCancelled() {
    }

    @Override
    public synchronized Bitmap executeStreamWorker(final InputStream inputStream) {
        Bitmap bitmap = null;
        try {
            // The mark lets the retry after an out-of-memory error decode from the same position.
            inputStream.mark(inputStream.available());
            bitmap = BitmapFactory.decodeStream(inputStream);
        }catch (OutOfMemoryError e) {
            // Free the memory cache and retry decoding from the marked position
            e.printStackTrace();
            // Clears the shared memory cache and requests garbage collection before a single
            // retry. An error thrown by the retry itself is not caught here.
            ImageDownloader.softMemoryCache.evictAll();
            System.gc();
            try {
                inputStream.reset();
            } catch (IOException e1) {
                e1.printStackTrace();
                Log.v("TEST","FALLBACK IO");
            }
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            Log.v("TEST","FALLBACK IO-2");
        }
        return bitmap;
    }

}
