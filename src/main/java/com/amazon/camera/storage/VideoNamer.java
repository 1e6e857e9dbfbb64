package com.amazon.camera.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

/**
 * Thread which reserves a video file name.
 */
public class VideoNamer extends Thread {

    private static final String TAG = VideoNamer.class.getSimpleName();

    /** The Uri for the video. */
    private Uri mUri;

    /** Boolean flag to track if there is a pending request to get a Uri. */
    private boolean mRequestPending;

    /** Boolean flag for shutting down the Thread. */
    private boolean mStop;

    /** The values to create an entry in MediaStore. */
    private ContentValues mValues;

    /** The ContentResolver used to create a video entry in MediaStore. */
    private ContentResolver mResolver;

    /**
     * The thread starts in the constructor and runs until finish() is called.
     */
    public VideoNamer() {
        start();
    }

    /**
     * The values are copied, so the caller may reuse its object. Before inserting, the worker
     * deletes any earlier Uri that was never claimed.
     */
    public synchronized void prepareUri(ContentResolver resolver, ContentValues values) {
        mRequestPending = true;
        mResolver = resolver;
        mValues = new ContentValues(values);
        notifyAll();
    }

    /**
     * Returns the Uri for the video. Blocks until a value is available if one
     * has not been computed yet.
     * 
     * @return The Uri for the video.
     */
    public synchronized Uri getUri() {
        // Interrupts are swallowed and the wait resumes, so this returns only once the worker
        // clears the pending flag. With no request pending, it returns at once.
        while (mRequestPending) {
            try {
                wait();
            } catch (InterruptedException e) {
                // Do nothing.
            }
        }
        Uri uri = mUri;
        // Clearing mUri hands the entry to the caller, so cleanOldUri will not delete it later.
        mUri = null;
        return uri;
    }

    /**
     * The monitor is released only inside wait(). The MediaStore insert therefore runs while
     * prepareUri and getUri callers are blocked.
     */
    @Override
    public synchronized void run() {
        while (!mStop) {
            if (!mRequestPending) {
                try {
                    wait();
                    // Re-check the stop and pending flags after waking up
                    continue;
                } catch (InterruptedException e) {
                    // Regain lock and retry from the beginning of the loop
                    continue;
                }
            }
            cleanOldUri();
            generateUri();
            mRequestPending = false;
            notifyAll();
        }
        // An unclaimed Uri is deleted on exit, so no reserved MediaStore entry is left behind.
        cleanOldUri();
    }

    public synchronized void finish() {
        // The worker exits at its next check of mStop. A request still pending at that point is
        // not processed.
        mStop = true;
        notifyAll();
    }

    private void generateUri() {
        try {
            // Only UnsupportedOperationException is caught. On that failure mUri stays null, and
            // getUri returns null.
            mUri = mResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mValues);
        } catch (UnsupportedOperationException ex) {
            Log.e(TAG, "Failed to insert to MediaStore, MediaScanner will handle the insertion. " + ex);
        }
    }

    private void cleanOldUri() {
        if (mUri == null)
            return;
        mResolver.delete(mUri, null, null);
        mUri = null;
    }

}
