package com.amazon.camera.storage;

import android.app.Activity;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.amazon.camera.UtilitiesProvider;
import com.amazon.camera.callback.OnImageSavedListener;
import com.amazon.camera.capture.Image;
import com.amazon.camera.capture.ImageSavedListener;
import com.amazon.camera.config.CameraServiceRegistryKeys;
import com.amazon.camera.metrics.ITraceLogger;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.utils.Streamable;
import com.ixtator.identifies.ServiceRegistry;

import java.util.ArrayList;

/**
 * Handles the saving of images asynchronously, via queue.
 */
public class ImageSaver extends Thread {

    /** Holds information about a save request */
    private static class SaveRequest extends Image {
        ImageSavedListener listener;
        final Streamable mImageStream;

        /**
         * A new instance of SaveRequest
         * 
         * @param imageStream - the image stream
         * @param location the location associated with the image
         * @param imageWidth - the image width.
         * @param imageHeight - the image height
         * @param orientation - the image orientation
         */
        public SaveRequest(Streamable imageStream, Location location, int imageWidth,
                int imageHeight, int orientation) {
            // The image data travels in mImageStream, so the base is built with null as its first
            // argument.
            super(null, location, imageWidth, imageHeight, orientation);
            mImageStream = imageStream;
        }
    }

    /** Determines the number of SaveRequests that can be in flight */
    private static final int QUEUE_LIMIT = 3;
    
    private static final String TAG = ImageSaver.class.getSimpleName();

    /** Our current list of SaveRequests */
    private ArrayList<SaveRequest> mQueue;

    /** Used to hold the metrics logger */
    private Metrics mMetrics;

    /** Whether we are in normal operation or about to destroy the object */
    private boolean mStop;

    private StorageProvider mStorageProvider;
    private UtilitiesProvider mUtilitiesProvider;

    private Activity mActivity;
    private final ITraceLogger tlog;

    /**
     * A new instance of ImageSaver
     * 
     * @param metrics metrics logger to keep track of all the metrics for the saving images
     * @param activity activity used to create the storage provider
     * @param tlog used to report perf-related metrics
     */
    public ImageSaver(Metrics metrics, Activity activity, ITraceLogger tlog) {
        mMetrics = metrics;
        mStorageProvider = ServiceRegistry
                .getService(CameraServiceRegistryKeys.STORAGE_PROVIDER_FACTORY)
                .createStorageProvider(activity);
        mUtilitiesProvider = new UtilitiesProvider.DefaultUtilitiesProvider();
        mActivity = activity;

        mQueue = new ArrayList<SaveRequest>();
        this.tlog = tlog;
        // The saver thread starts in the constructor. It runs until finish() sets mStop.
        start();
    }

    /**
     * Saves the image passed.
     * 
     * @param imageStream - the image stream
     * @param uri The content URI used for storing the image. Could be null.
     * @param title the title of the image
     * @param location the location associated with the image
     * @param imageWidth - the image width.
     * @param imageHeight - the image height
     * @param orientation - the image orientation
     */
    public void addImage(Streamable imageStream, Uri uri, String title, Location location,
            int imageWidth, int imageHeight, int orientation) {

        addImage(imageStream, uri, title, location, imageWidth, imageHeight, orientation,
                new OnImageSavedListener());
    }

    /**
     * Saves the image passed.
     * 
     * @param imageStream - the image stream
     * @param uri The content URI used for storing the image. Could be null.
     * @param title the title of the image
     * @param location the location associated with the image
     * @param imageWidth - the image width.
     * @param imageHeight - the image height
     * @param orientation - the image orientation
     * @param listener an object that will receive an event notification when image is saved to disk
     */
    public void addImage(Streamable imageStream, Uri uri, String title, Location location,
            int imageWidth, int imageHeight, int orientation, ImageSavedListener listener) {
        // The location is copied, so later changes by the caller do not reach the queued request.
        Location loc = (location == null) ? null : new Location(location);
        SaveRequest r = new SaveRequest(imageStream, loc, imageWidth, imageHeight, orientation);
        r.setUri(uri);
        r.setFilename(title);
        // The listener is never null, so run() calls it without a check.
        r.listener = listener == null ? new OnImageSavedListener() : listener;
        synchronized (this) {
            // This blocks the caller while QUEUE_LIMIT (3) requests are pending. Interrupts are
            // swallowed and the wait resumes.
            while (mQueue.size() >= QUEUE_LIMIT) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    // We don't really care
                }
            }
            mQueue.add(r);
            // This wakes the saver thread. waitDone waiters also wake, then re-check the queue.
            notifyAll(); // Tell saver thread there is new work to do
        }
    }

    @Override
    public void run() {
        while (true) {
            SaveRequest r;
            synchronized (this) {
                if (mQueue.isEmpty()) {
                    // mStop is checked only when the queue is empty, so every pending request is
                    // saved before the thread exits.
                    notifyAll(); // notify main thread in waitDone
                    if (mStop) {
                        break;
                    }
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                        // ignore.
                    }
                    // The queue is re-checked after waking, because the wakeup may be for stop or
                    // spurious.
                    continue;
                }
                // The request is read, not removed. It stays counted by QUEUE_LIMIT and waitDone
                // until its save and callback finish.
                r = mQueue.get(0);
            }
            // Saving and the callback run outside the lock, so addImage and waitDone are not
            // blocked on the monitor during the save.
            storeImage(r);
            // The listener is called whether or not the save succeeded, and also when the stream
            // is null.
            r.listener.onImageSaved(r, r.getUri(), r.getTitle());

            synchronized (this) {
                // Only this thread removes entries, so index 0 is still the request just handled.
                mQueue.remove(0);
                notifyAll(); // the main thread may wait in addImage
            }
        }
    }

    /** Waits until the queue of pending requests is empty. */
    public void waitDone() {
        synchronized (this) {
            while (!mQueue.isEmpty()) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    // ignore.
                }
            }
        }
    }

    /**
     * Finishes all of our image processing
     */
    public void finish() {
        // The order is drain, then stop, then join. Setting mStop first would still save the
        // pending requests, but only after this point.
        waitDone();
        synchronized (this) {
            mStop = true;
            notifyAll();
        }
        try {
            join();
        } catch (InterruptedException ex) {
            // ignore.
        }
    }

    /**
     * Handles storing the image
     * 
     * @param r the {@link SaveRequest} containing the information we need to store the image
     */
    private void storeImage(SaveRequest r) {
        // With a null stream nothing is stored and no metric is recorded, though the listener is
        // still called.
        if ((r != null) && (r.mImageStream != null)) {
            boolean ok = mStorageProvider.updateImage(r.getUri(), r.getFilename(),
                    r.getLocation(), r.getOrientation(), r.mImageStream, 
                    r.getWidth(), r.getHeight());

            if (ok) {
                mUtilitiesProvider.broadcastNewPicture(mActivity, r.getUri());
                mMetrics.onImageSaved();
            } else {
                mMetrics.onImageUpdateFailed();
            }
            
            // The trace is logged on both success and failure.
            tlog.l(tlog.getTraceId("PictureSaved"));
            
        } else {
            Log.v(TAG, "image stream null");
        }
    }
}
