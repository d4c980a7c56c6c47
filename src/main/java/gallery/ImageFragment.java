/*
 * Shows one gallery image in a pager page, with a progress bar while it downloads. The adapter
 * fills url and position and supplies a shared ImageDownloader; a fragment rebuilt by the system
 * instead creates its own downloader and reads url and position back from the bundle written in
 * onSaveInstanceState. onCreateView starts the download, and the listener swaps the progress bar
 * for the image once the bitmap for the current url arrives.
 */
package gallery;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import callbackmanager.ICallback;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import networking.ImageDownloader;
import networking.SimpleImageDownloaderListener;

public class ImageFragment extends Fragment {
    private final static String GALLERY_FRAGMENT_BITMAP_CACHE_TAG = "gallery_fragmet";
    
    private FrameLayout mFragmentLayout = null;
    private ImageView mImageView = null;
    private ProgressBar mProgressBar = null;
    private ImageDownloader mImageDownloader = null;

    /**
     * Set directly by GalleryFragmentAdapter right after construction, before the view is created.
     */
    String url = "";
    Integer position = 0;
    boolean downloaded = false;
    
    
    /**
     * Empty constructor as per the Fragment documentation
     */
    public ImageFragment() {
        // Retained across configuration changes, so url and the downloader survive a rotation on
        // the same instance.
        setRetainInstance(true);
    }
    
    /**
     * Used by the adapter, which passes the same downloader to every page it creates.
     */
    public ImageFragment(ImageDownloader id) {
        mImageDownloader = id;
        setRetainInstance(true);
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the fragment manager through the empty constructor after the process was
        // killed: the page takes its url back from its saved state and gets its own downloader.
        if (mImageDownloader == null) {
            mImageDownloader = new ImageDownloader();
            if (savedInstanceState != null) {
                url = savedInstanceState.getString("url");
                position = savedInstanceState.getInt("position");
            }
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads when the fragment is rebuilt.
        outState.putString("url", url);
        outState.putInt("position", position);
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so inflate applies no parent layout params to the root view.
        mFragmentLayout = (FrameLayout) inflater.inflate(R.layout.gallery_image_layout, null);
        mImageView = (ImageView)mFragmentLayout.findViewById(R.id.gallery_image);
        mProgressBar = (ProgressBar)mFragmentLayout.findViewById(R.id.gallery_loading);
        
        mImageDownloader.getImage(url, GALLERY_FRAGMENT_BITMAP_CACHE_TAG, false, new SimpleImageDownloaderListener() {

            @Override
            public void onLoadingStarted() {
                mImageView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(Bitmap bitmap, String url) {
                // ignore results for a url this fragment no longer shows
                if (ImageFragment.this.url.equals(url)) {
                    mImageView.setImageBitmap(bitmap);
                    mImageView.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
        
        return mFragmentLayout;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Shows the image view and hides the progress bar without setting a bitmap, so it reveals
     * whatever image the view already holds.
     */
    ICallback mDownloadTaskCallback = new ICallback() {
        @Override
        public void Callback() {
            // view changes must run on the UI thread
            ImageFragment.this.getActivity().runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   mImageView.setVisibility(View.VISIBLE);
                   mProgressBar.setVisibility(View.GONE);
               }
            });
        }
    };
}
