/*
 * Loads carousel thumbnails for image media off the UI thread and shares them through the
 * adapter's static LruCache, keyed by URI. updateBitmap tracks only the latest task per provider
 * and cancels the previous one before starting another on the thread pool. The task tries the EXIF
 * thumbnail first. If that fails, it falls back to a downscaled bitmap loaded from disk by
 * BitmapUtils. Each non-null result is cached before it is returned, and the image view is updated
 * only if the task was not cancelled.
 */
package com.amazon.missioncontrol.poc.ui.filmstrip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;

import com.amazon.camera.R;
import com.amazon.camera.utils.BitmapUtils;
import com.amazon.missioncontrol.poc.adapters.CarouselHorizListAdapter;
import com.amazon.missioncontrol.poc.interfaces.ImageInterface;
import com.amazon.missioncontrol.poc.utilities.FileUtils;

import java.io.IOException;

public abstract class ImageFilmstripViewProvider extends FilmstripViewProvider {

    private static final String TAG = ImageFilmstripViewProvider.class.getSimpleName();

    protected ImageBitmapWorkerTask mLoadImageWorkerTask;

    public ImageFilmstripViewProvider(Context context) {
        super(context);
    }

    /**
     * Synchronized on the same monitor as the task's reset in onPostExecute, so clearing the field
     * and starting a new task cannot interleave.
     */
    @Override
    protected synchronized void updateBitmap() {
        if (mLoadImageWorkerTask != null) {
            mLoadImageWorkerTask.cancel(true);
        }
        mLoadImageWorkerTask = new ImageBitmapWorkerTask();
        mLoadImageWorkerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (ImageInterface) mMedia);
    }

    protected class ImageBitmapWorkerTask extends AsyncTask<ImageInterface, Void, Bitmap> {

        /**
         * Read when the task is created, so the size chosen follows the media bound at that moment
         * even if mMedia changes later.
         */
        private final boolean mPortrait = mMedia.isPortrait();

        @Override
        protected Bitmap doInBackground(ImageInterface... args) {

            final LruCache<Uri, Bitmap> memoryCache = CarouselHorizListAdapter.getCache();
            Bitmap bitmap;
            ImageInterface mediaObject = args[0];
            try {
                // An IOException while opening the EXIF data is only logged, and loading continues
                // from disk.
                ExifInterface exif =
                        new ExifInterface(FileUtils.getAbsolutePathFromUri(mContext, mediaObject.getUri()));
                // try to use thumbnail from EXIF data first
                if (exif.hasThumbnail()) {
                    byte[] thumbnailBytes = exif.getThumbnail();
                    bitmap = BitmapFactory.decodeByteArray(thumbnailBytes, 0, thumbnailBytes.length);
                    // A thumbnail that fails to decode also falls through to the disk load.
                    if (bitmap != null) {
                        memoryCache.put(mediaObject.getUri(), bitmap);
                        return bitmap;
                    }
                }
            } catch (IOException e) {
                Log.w(TAG, "Could not create EXIF Interface", e);
            }

            // ExifInterface didn't have a thumbnail, so load bitmap from disk
            final int reqWidth;
            final int reqHeight;
            // Portrait: the width is fixed and the height follows the aspect ratio, e.g. 200 px
            // wide for a 3000x4000 image gives 266 high. Landscape: a 400 px frame gives reqHeight
            // 200, and a 4000x3000 image gives 200*4/3 = 266 wide.
            if (mPortrait) {
                reqWidth = mContext.getResources().getDimensionPixelSize(R.dimen.carousel_portrait_width);
                reqHeight = (int) (reqWidth * mediaObject.getHeight() / (double) mediaObject.getWidth());
            } else {
                reqHeight = (int) (mContext.getResources().getDimensionPixelSize(R.dimen.carousel_frame_height) * DOWNSCALE_FACTOR);
                reqWidth = (int) (reqHeight * mediaObject.getWidth() / (double) mediaObject.getHeight());
            }

            bitmap = BitmapUtils.loadOrientedBitmapFromDisk(mContext, mediaObject, reqWidth, reqHeight);
            // Null results are not cached, so the next bind tries the load again.
            if (bitmap != null) {
                memoryCache.put(mediaObject.getUri(), bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The bitmap is shown only for a task that was not cancelled, which keeps a rebound
            // cell from showing older media; the bitmap was still cached in doInBackground.
            if (!isCancelled()) {
                super.onPostExecute(bitmap);
                updateImage(bitmap);

                synchronized (ImageFilmstripViewProvider.this) {
                    mLoadImageWorkerTask = null;
                }
            }
        }
    }
}
