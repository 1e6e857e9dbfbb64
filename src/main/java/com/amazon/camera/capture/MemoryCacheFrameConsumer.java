package com.amazon.camera.capture;

import com.amazon.camera.callback.SnapshotMetadataInfo;
import com.amazon.camera.utils.Exif;

import java.util.Deque;
import java.util.LinkedList;

/**
 * Concrete subclass of CachingFrameConsumer responsible for caching temporary frames in-memory
 * while waiting for subclass to determine which frame to write out.
 */
public class MemoryCacheFrameConsumer implements CachingFrameConsumer<Image> {
    /**
     * Frames stay here until a caller removes them.
     */
    protected final SnapshotMetadataInfo mSnapshotInfo;
    protected final LinkedList<Image> mImageCache;

    public MemoryCacheFrameConsumer(final  SnapshotMetadataInfo snapshotInfo) {
        mSnapshotInfo = snapshotInfo;
        mImageCache = new LinkedList<Image>();
    }

    /**
     * @return true if successful in storing the Image in memory. This will be the image that is retrieved
     * later using removeIntendedFrameFromCache
     */
    @Override
    public boolean consume(int frameNumber, byte[] frameData) {
        // Every frame is kept in memory with its full JPEG bytes. Building the Image decodes the
        // bounds and reads EXIF on the calling thread.
        Image cacheImage = new Image(frameData, mSnapshotInfo.getLocation(), mSnapshotInfo.getTimestamp());
        cacheImage.setBitmapPreview(Exif.getThumbnailBitmap(frameData));

        cacheImage.setImageSavedState(ImageDescriptor.ImageSavedState.UNSAVED);

        /* Cache the image data in memory, even before this frame is determined to be the frame that will
         * ultimately be saved.
         */
        mImageCache.add(cacheImage);

        // Always true, because every frame is cached.
        return true;
    }


    @Override
    public void finish() {
        // Nothing to do here, everything is in memory with no extra threads
    }

    @Override
    public Image removeIntendedFrameFromCache() {
        // Returns the most recent frame; throws NoSuchElementException if the cache is empty.
        return mImageCache.removeLast();
    }

    @Override
    public Deque<Image> getImageCache() {
        // Returns the live list rather than a copy, so changes made by callers alter the cache
        // itself.
        return mImageCache;
    }
}
