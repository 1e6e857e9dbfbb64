package com.amazon.camera.capture;

import com.amazon.camera.callback.SnapshotMetadataInfo;
import com.amazon.camera.utils.Exif;

/**
 * Concrete subclass of MemoryCacheFrameConsumer responsible for determining which frame index should be saved to flash.
 */
public class RewindFrameConsumer extends MemoryCacheFrameConsumer{

    /**
     * Counts calls to consume, independent of the frameNumber argument.
     */
    private int mFramesConsumed;

    public RewindFrameConsumer(final SnapshotMetadataInfo snapshotInfo) {
        super(snapshotInfo);
        mFramesConsumed = 0;
    }

    /**
     * @return true if this is the intended (second) frame, which is the image that is retrieved
     * later using removeIntendedFrameFromCache
     */
    @Override
    public boolean consume(int frameNumber, byte[] frameData) {
        mFramesConsumed++;
        //Rewind Feature captures 3 images. We need the center Image.
        boolean isIntendedFrame = (mFramesConsumed == 2);

        RewindImage cacheImage = new RewindImage(frameData, mSnapshotInfo.getLocation(), mSnapshotInfo.getTimestamp());

        //Only set the bitmap if it is the intended rewind frame - otherwise just leave the value null to save memory
        if(!isIntendedFrame) {
            cacheImage.setImageType(ImageType.REWIND_EXTRA);
        } else {
            cacheImage.setImageType(getIntendedImageType());
            cacheImage.setBitmapPreview(Exif.getThumbnailBitmap(frameData));
        }

        cacheImage.setImageSavedState(ImageDescriptor.ImageSavedState.UNSAVED);
        // Stores the camera's frame number, not the consume count; it becomes part of the extra
        // frames' file name suffix.
        cacheImage.setFrameIndex(frameNumber);

        /* Cache the image data in memory, even before this frame is determined to be the frame that will
         * ultimately be saved.
         */
        mImageCache.add(cacheImage);

        return isIntendedFrame;
    }

    /**
     * @return the type given to the intended frame
     */
    protected ImageType getIntendedImageType() {
        return ImageType.REWIND;
    }

    /*
     * This method removes second image from the list as thats the one we want to keep from burst of 3
     * @see com.amazon.camera.capture.MemoryCacheFrameConsumer#removeIntendedFrameFromCache()
     */
    @Override
    public Image removeIntendedFrameFromCache() {
        // we keep the middle (2nd of 3) image and throw away any other captured frame
        return mImageCache != null && (mImageCache.size() - 1) >= 1 ? mImageCache.remove(1) : null;
    }
}
