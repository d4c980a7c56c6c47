/*
 * Decodes a downloaded image at reduced size when both a target width and height are given, and
 * otherwise falls back to the parent's full-size decode. The stream is read twice: once for bounds
 * only, then rewound to its mark and decoded with the computed sample size.
 */
package networking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class ScaleImageDownloaderListener extends SimpleImageDownloaderListener {
    private int mDesiredHeight = 0;
    private int mDesiredWidth = 0;

    public ScaleImageDownloaderListener(final int desiredWidth, final int desiredHeight) {
        mDesiredHeight = desiredHeight;
        mDesiredWidth = desiredWidth;
    }

    @Override
    public synchronized Bitmap executeStreamWorker(InputStream inputStream) {
        Bitmap bitmap;
        // Requiring both sizes to be positive also keeps computeImageScale from dividing by zero.
        if( mDesiredWidth > 0 && mDesiredHeight > 0 ) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            try {
                options.inSampleSize = computeImageScale(true, inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            bitmap = BitmapFactory.decodeStream(inputStream,null,options);
        } else {
            bitmap = super.executeStreamWorker(inputStream);
        }
        return bitmap;
    }

    private int computeImageScale(final boolean shouldUseExactRatio,InputStream imageStream) throws IOException {
        final BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        if (!imageStream.markSupported()) {
            Log.v("Tomer","mark not supported");
        }
        // Marking before the bounds pass lets reset() rewind the stream so the real decode starts
        // from the image header.
        imageStream.mark(imageStream.available());

        BitmapFactory.decodeStream(imageStream,null, o);

        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        imageStream.reset();
        int width_ratio = width_tmp / mDesiredWidth;
        int height_ratio = height_tmp / mDesiredHeight;
        // Example with a 1000x800 image and a 200x200 target: the ratios are 5 and 4, so this
        // branch picks 4. The halving loop also ends at 4 (500x400, then 250x200, then 125 is
        // below 200). executeStreamWorker always passes true.
        if (shouldUseExactRatio) {
            scale = Math.min(width_ratio, height_ratio);
        } else {
            while (true) {
                if ((width_tmp / 2 < mDesiredWidth) || (height_tmp / 2 < mDesiredHeight))
                    break;
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
        }
        // An image smaller than the target gives a ratio of 0, which is raised to 1.
        if (scale < 1)
            scale = 1;

        return scale;
    }

}
