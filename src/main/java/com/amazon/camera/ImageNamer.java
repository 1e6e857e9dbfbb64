/*
 * Creates a title and a storage URI for each captured image and deletes URIs that were generated
 * but never collected. prepareUri records the capture time and size, and generateFutureNamerResult
 * copies them into a NamerJob. While the single-thread executor is running, the job runs there and
 * the caller gets a FutureNamerResult that blocks until the job finishes; after shutdown, the job
 * runs on the caller's thread. Each job adds its URI to a shared unclaimed set, and getUri on the
 * result removes it. finish queues one pass that deletes whatever is still in the set. All access
 * to the set goes through methods synchronized on this instance.
 */
package com.amazon.camera;

import android.net.Uri;
import android.util.Log;

import com.amazon.camera.capture.ImageType;
import com.amazon.camera.storage.StorageProvider;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ImageNamer {
    private static final String TAG = "ImageNamer";

    private final StorageProvider mStorageProvider;
    private final ExecutorService mExecutorService;
    private final HashSet<Uri> mUnclaimedGeneratedUris;

    /**
     * Copied into each NamerJob when it is created, so a later prepareUri does not change jobs
     * already queued.
     */
    private long mDateTaken;
    private int mWidth;
    private int mHeight;

    public interface NamerResult {
        public String getTitle();

        public Uri getUri();
    }

    public ImageNamer(StorageProvider storageProvider) {
        this(storageProvider, new HashSet<Uri>(), Executors.newSingleThreadExecutor());
    }

    ImageNamer(StorageProvider storageProvider, HashSet<Uri> unclaimedGeneratedUris,
            ExecutorService executorService) {
        mStorageProvider = storageProvider;
        mUnclaimedGeneratedUris = unclaimedGeneratedUris;
        mExecutorService = executorService;
    }

    /**
     * @param dateTaken
     *            the time the image was taken
     * @param width
     *            the image width
     * @param height
     *            the image height
     * @param orientation
     *            this will determine if the height/width need to be swapped before generating the name
     */
    public synchronized void prepareUri(final long dateTaken, final int width, int height, final int orientation) {
        int correctedWidth = width;
        // if the image is portrait, then swap height/width
        if (orientation % 180 != 0) {
            int tmp = correctedWidth;
            correctedWidth = height;
            height = tmp;
        }
        mDateTaken = dateTaken;
        mWidth = correctedWidth;
        mHeight = height;
    }

    /**
     * This method should be called at the end of the capturing session. This will cleanup all non-claimed URIs.
     */
    public synchronized void finish() {
        // Have the background thread remove all URIs created but not claimed
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                cleanupUnclaimedUris();
            }
        });
        mExecutorService.shutdown();
    }

    protected void waitUntilFinish(long timeToWait) throws InterruptedException {
        // Returns either when the executor terminates or when timeToWait milliseconds pass, and
        // does not report which happened.
        mExecutorService.awaitTermination(timeToWait, TimeUnit.MILLISECONDS);
    }

    private synchronized void cleanupUnclaimedUris() {
        // This runs on the background thread after earlier naming jobs, holding the lock that guards the set.
        Log.i(TAG, String.format("Cleaning up %d unclaimed Uris", mUnclaimedGeneratedUris.size()));
        Iterator<Uri> iter = mUnclaimedGeneratedUris.iterator();
        while (iter.hasNext()) {
            Uri uri = iter.next();
            // The URI is removed before it is deleted, so a later getUri() can no
            // longer claim it.
            iter.remove();
            // Runs on the current thread while the lock is held, so claimUri calls wait until
            // every deletion is done.
            new CleanUpUriJob(uri).run();
        }
    }

    private synchronized void registerUnclaimedUri(Uri uri) {
        mUnclaimedGeneratedUris.add(uri);
    }

    /**
     * Returns true only for the first claim of a URI that is still in the set. getUri ignores the
     * result.
     */
    private synchronized boolean claimUri(Uri uri) {
        return mUnclaimedGeneratedUris.remove(uri);
    }

    public synchronized NamerResult generateFutureNamerResult(ImageType suffix, String suffixValue) {
        NamerJob namerJob = new NamerJob(suffix, mDateTaken, mWidth, mHeight, suffixValue);
        NamerResult namerResult = null;
        // After finish, the job runs on the caller's thread, and any checked or unchecked failure
        // is rethrown wrapped in a RuntimeException.
        if (mExecutorService.isShutdown()) {
            try {
                namerResult = namerJob.call();
            } catch (Exception e) {
                throw new RuntimeException("Exception in synchronous namer call.", e);
            }

        } else {
            namerResult = new FutureNamerResult(mExecutorService.submit(namerJob));
        }
        return namerResult;
    }

    public synchronized NamerResult generateFutureNamerResult(ImageType suffix) {
        // Passes a null suffixValue on to Util.createJpegName.
        return generateFutureNamerResult(suffix, null);
    }

    private class CleanUpUriJob implements Runnable {
        private final Uri mUri;

        CleanUpUriJob(Uri uri) {
            mUri = uri;
        }

        @Override
        public void run() {
            // HashSet accepts null, so a null URI can be registered; it is skipped here instead of
            // being passed to deleteImage.
            if (mUri != null) {
                mStorageProvider.deleteImage(mUri);
            }
        }
    }

    /**
     * NamerJob is just a Callable that will return a NamerResult on a single threaded background task
     * runner.
     */
    private class NamerJob implements Callable<NamerResult> {
        private final ImageType mSuffix;
        private final long mDateTaken;
        private final int mWidth;
        private final int mHeight;
        private final String mSuffixValue;

        public NamerJob(ImageType suffix, long dateTaken, int width, int height, String suffixValue) {
            this.mSuffix = suffix;
            this.mDateTaken = dateTaken;
            this.mWidth = width;
            this.mHeight = height;
            this.mSuffixValue = suffixValue;
        }

        @Override
        public NamerResult call() throws Exception {
            String title = Util.createJpegName(mDateTaken, mSuffix, mSuffixValue);
            Uri uri = null;
            // REWIND_EXTRA images are created from the title alone. All other types also pass the
            // date and the corrected size.
            if (mSuffix == ImageType.REWIND_EXTRA) {
                uri = mStorageProvider.newRewindImage(title);
            } else {
                uri = mStorageProvider.newImage(title, mDateTaken, mWidth, mHeight);
            }
            // Registered before the result exists, so the URI counts as unclaimed until someone
            // calls getUri.
            registerUnclaimedUri(uri);
            return getNamerResult(title, uri);
        }

        protected NamerResult getNamerResult(final String title, final Uri uri) {
            NamerResult namerResult = new NamerResult() {
                @Override
                public String getTitle() {
                    return title;
                }

                @Override
                public Uri getUri() {
                    // Only getUri claims the URI; getTitle does not. So a result whose URI is
                    // never read has its URI deleted at finish.
                    claimUri(uri);
                    return uri;
                }
            };
            return namerResult;
        }
    }

    private static class FutureNamerResult implements NamerResult {
        private final Future<NamerResult> mFutureNamerResult;

        public FutureNamerResult(Future<NamerResult> futureNamerResult) {
            mFutureNamerResult = futureNamerResult;
        }

        @Override
        public String getTitle() {
            // Future.get blocks with no timeout. An interruption, a cancellation or a failure
            // inside the job all surface as AsyncNamerResultException.
            try {
                return mFutureNamerResult.get().getTitle();
            } catch (Exception e) {
                throw new AsyncNamerResultException("An Exception occurred while getting a Future NamerResult Title", e);
            }
        }

        @Override
        public Uri getUri() {
            try {
                return mFutureNamerResult.get().getUri();
            } catch (Exception e) {
                throw new AsyncNamerResultException("An Exception occurred while getting a Future NamerResult Uri", e);
            }
        }
    }

    public static class AsyncNamerResultException extends RuntimeException {

        protected AsyncNamerResultException(String message, Throwable cause) {
            super(message, cause);
        }

    }
}
