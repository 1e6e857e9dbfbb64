package com.amazon.camera.capture;

import android.location.Location;

/**
 * An Image subclass for use in rewind snapshot modes. Can optionally store the frame index
 * for identification purposes.
 *
 */
public class RewindImage extends Image {

    /** The frame index to retrieve the image */
    protected int mFrameIndex;

    public RewindImage(Image image)
    {
        // Frame index, image type, flash, exposure and ISO are not carried over, so the type falls
        // back to SIMPLE.
        super(image.getImageData(), image.getLocation(), image.getWidth(), image.getHeight(), image.getOrientation(), image.getTimestamp());
    }

    public RewindImage(byte[] imageData, Location loc, long captureTimeMillis)
    {
        super(imageData, loc, captureTimeMillis);
    }

    /** Sets the frame index used in the filename suffix */
    public void setFrameIndex(int frameIndex)
    {
        // Only read by getSuffix, and only for REWIND_EXTRA images.
        this.mFrameIndex = frameIndex;
    }

    /**
     * Gets the suffix used in the filename. The suffix is '_rewind' for the primary image and
     * '_rewind.' otherwise. If it's a secondary image (REWIND_EXTRA) the frame index is appended to the suffix.
     */
    @Override
    public String getSuffix() {
        String result = mImageType.getFilenameSuffix();
        if (mImageType == ImageType.REWIND_EXTRA) {
            // For example, REWIND_EXTRA with index 7 gives "_rewind.7", while REWIND gives
            // "_rewind" with no index.
            result = result.concat(String.valueOf(mFrameIndex));
        }

        return result;
    }
}
