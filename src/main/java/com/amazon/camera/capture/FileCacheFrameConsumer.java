package com.amazon.camera.capture;

import android.os.SystemClock;

import com.amazon.camera.callback.SnapshotMetadataInfo;
import com.amazon.camera.storage.StorageProvider;
import com.amazon.camera.utils.Exif;
import com.amazon.image.AmazonJPEG;
import com.amazon.image.metadata.AmazonImageCaptureData;
import com.amazon.image.metadata.AmazonJPEGMetadataSegment;

import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Concrete subclass of CachingFrameConsumer responsible for caching temporary files to flash while waiting for subclass
 * to determine which frame to write out
 */
//TODO: Remove this class
@Deprecated
public class FileCacheFrameConsumer implements CachingFrameConsumer<ImageDescriptor> {
    /**
     * Frame number and uptime millis are appended to keep names apart across repeated frame
     * numbers, e.g. frame 3 at uptime 120045 gives "cache_temp_frame_3120045".
     */
    protected static final String CACHE_FILENAME_PREFIX = "cache_temp_frame_";

    protected final SnapshotMetadataInfo mSnapshotInfo;
    protected final StorageProvider mStorageProvider;
    private final AmazonImageCaptureData.Photo.Builder mMetadataBuilder;

    /**
     * Cached descriptors in arrival order; the last entry is the one removeIntendedFrameFromCache
     * returns.
     */
    protected final Deque<ImageDescriptor> mImageCache;
    /**
     * Lets the caching thread find the descriptor for a file it has just written, so it can record
     * the saved state.
     */
    protected final Map<String, ImageDescriptor> mFileNameToImageMap;
    protected final ImageCacher mCachingThread;

    public FileCacheFrameConsumer(StorageProvider storageProvider,
            final SnapshotMetadataInfo snapshotInfo,
            final AmazonImageCaptureData.Photo.Builder metadataBuilder) {
        mSnapshotInfo = snapshotInfo;
        mMetadataBuilder = metadataBuilder;
        mStorageProvider = storageProvider;
        mImageCache = new LinkedList<ImageDescriptor>();
        mFileNameToImageMap = Collections.synchronizedMap(new HashMap<String, ImageDescriptor>());
        // Created here but only started when the first frame is cached.
        mCachingThread = new CachingThread();
    }

    /**
     * @return always true; the frame is queued for writing to flash. This will be the image that is retrieved
     *         later using removeIntendedFrameFromCache
     */
    @Override
    public boolean consume(int frameNumber, byte[] frameData) {
        // Orientation is read from the raw frame's EXIF, not from the rebuilt JPEG.
        int orientation = Exif.getOrientation(frameData);

        //Generate a metadata amazon jpeg, but don't necessarily write it out right now
        final AmazonJPEG amazonJpeg = generateAmazonJPEG(frameData);

        ImageDescriptor cacheImage = new ImageDescriptor(mSnapshotInfo.getLocation(), amazonJpeg.getWidth(),
                amazonJpeg.getHeight(), orientation, mSnapshotInfo.getTimestamp());
        cacheImage.setBitmapPreview(Exif.getThumbnailBitmap(frameData));

        setImageData(cacheImage, frameData);

        // Cache the image file to flash, even before this frame is determined to be the frame that will ultimately be saved
        putImageInCache(amazonJpeg, cacheImage, frameNumber);

        return true;
    }

    /**
     * The descriptor is registered under its path before the write is queued, because cacheImage
     * looks that path up in the map once the caching thread handles the request.
     */
    protected void putImageInCache(AmazonJPEG amazonJpeg, ImageDescriptor cacheImage, int frameNumber) {
        // Queue the image to be written out by the caching thread
        String title = mStorageProvider.generateImageFilePath(
                CACHE_FILENAME_PREFIX + frameNumber + SystemClock.uptimeMillis());

        cacheImage.setFilename(title);
        mFileNameToImageMap.put(title, cacheImage);
        mImageCache.add(cacheImage);

        mCachingThread.add(amazonJpeg, title);
        // Only the first call starts the thread; later frames are just queued for it.
        mCachingThread.startIfIdle();
    }

    protected void setImageData(ImageDescriptor cacheImage, byte[] frameData) {
        Boolean isFlashImage = Exif.getIsFlashImage(frameData);
        Float exposureTime = Exif.getExposure(frameData);
        Integer iso = Exif.getIso(frameData);
        cacheImage.setImageSavedState(ImageDescriptor.ImageSavedState.UNSAVED);
        cacheImage.setIsFlashImage(isFlashImage);
        cacheImage.setExposureTime(exposureTime);
        cacheImage.setIso(iso);
    }

    protected AmazonJPEG generateAmazonJPEG(byte[] frameData) {
        AmazonJPEG amazonJpeg = AmazonJPEG.build(frameData);

        //Generate the metadata segment
        AmazonJPEGMetadataSegment metaSegment = new AmazonJPEGMetadataSegment(mMetadataBuilder);
        amazonJpeg.addAppSegment(metaSegment);
        return amazonJpeg;
    }

    @Override
    public void finish() {
        // This only signals the writer. It still drains every queued request before exiting, and
        // this call does not wait for that.
        mCachingThread.finish();
    }

    /**
     * @return The most recently cached frame
     */
    @Override
    public ImageDescriptor removeIntendedFrameFromCache() {
        // LinkedList.removeLast throws NoSuchElementException if no frame has been consumed.
        return mImageCache.removeLast();
    }

    @Override
    public Deque<ImageDescriptor> getImageCache() {
        // A copy of the deque, so callers can't reorder or drop cached entries; the descriptors
        // inside are still shared.
        LinkedList<ImageDescriptor> publishedCache = new LinkedList<ImageDescriptor>();
        publishedCache.addAll(mImageCache);
        return publishedCache;
    }

    /**
     * Writes the image to the given file and records the resulting saved state.
     */
    protected boolean cacheImage(AmazonJPEG image, String filename, int imageNumber) {
        // A failed write marks the descriptor ERROR rather than leaving it UNSAVED.
        boolean fileWritten = mStorageProvider.writeFile(filename, image);
        mFileNameToImageMap.get(filename)
                .setImageSavedState(
                        fileWritten ? ImageDescriptor.ImageSavedState.SAVED : ImageDescriptor.ImageSavedState.ERROR);
        return fileWritten;
    }

    private static class CacheRequest {
        public final AmazonJPEG mImage;
        public final String mTitle;

        public CacheRequest(AmazonJPEG image, String title) {
            mImage = image;
            mTitle = title;
        }
    }

    interface ImageCacher {
        public void add(AmazonJPEG image, String title);

        public void startIfIdle();

        public void finish();
    }

    /**
     * Single background writer that saves queued JPEGs in the order they were added.
     */
    private class CachingThread extends Thread implements ImageCacher {
        private boolean mIsRunning;
        private volatile boolean mHasMoreFrames = true;
        private int mCurrentImageNumber = 1;

        protected final BlockingQueue<CacheRequest> mFrameQueue = new LinkedBlockingQueue<CacheRequest>();

        public CachingThread() {
            super();
        }

        @Override
        public void run() {
            // Keeps running after finish until the queue is empty, so frames queued before finish
            // are still written; an interrupt never ends the loop.
            while (mHasMoreFrames || mFrameQueue.size() > 0) {
                CacheRequest cacheRequest;
                try {
                    // A timed poll lets the loop notice finish within about 50 ms even when no
                    // more frames arrive.
                    cacheRequest = mFrameQueue.poll(50, TimeUnit.MILLISECONDS);
                    if (cacheRequest == null) {
                        //Go around and wait again
                        continue;
                    }
                } catch (InterruptedException ie) {
                    //Swallow it and try again
                    continue;
                }

                // Image numbers start at 1 and rise by one per written request.
                cacheImage(cacheRequest.mImage, cacheRequest.mTitle, mCurrentImageNumber++);
            }
        }

        @Override
        public void add(AmazonJPEG image, String title) {
            CacheRequest r = new CacheRequest(image, title);
            mFrameQueue.add(r);
        }

        @Override
        public void startIfIdle() {
            //Make sure we're only starting this thread once
            boolean wasRunning;
            // Test-and-set under the lock, so concurrent callers start the thread at most once; a
            // second Thread.start would throw IllegalThreadStateException.
            synchronized (this) {
                wasRunning = mIsRunning;
                mIsRunning = true;
            }

            if (wasRunning == false) {
                super.start();
            }
        }

        @Override
        public void finish() {
            mHasMoreFrames = false;
        }
    }
}
